// Stand-in for the JD sign-in and billing server (http://api.game-sdk.example/index.php?r=ROUTE&...), which can't be had here.
// It serves on 127.0.0.1; the JVM's http.proxyHost/http.proxyPort point the app's HTTP at it. Each route reads the request's
// own parameters and answers {"code":1,"result":...}, or {"code":0,"message":"..."} when one that it needs is missing or empty.
// Orders are unpaid; only a test's own call to setPaying makes order/check answer paid.
package jdserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class JDServer {
    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();
    private volatile boolean paying;

    public JDServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP at the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** For tests: the player pays in the cashier, so order/check answers paid. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        byte[] body = answer(params.getOrDefault("r", ""), params).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String route, Map<String, String> p) {
        switch (route) {
            case "game/setting":
                return need(p, "game_id", "package_id") ? ok("{}") : missing();
            case "user/getuserforandroid":
                return need(p, "sid", "gameid") ? ok("{\"accountid\":\"" + DigestUtils.md5Hex(p.get("sid")).substring(0, 12) + "\"}") : missing();
            case "auth/Authorize":
                if (!need(p, "username", "password", "game_id", "package_id")) {
                    return missing();
                }
                return ok("{\"access_token\":\"" + UUID.randomUUID().toString().replace("-", "")
                        + "\",\"gameuserkey\":\"" + DigestUtils.md5Hex(p.get("username") + p.get("game_id")) + "\"}");
            case "order/orderCreate":
                return need(p, "access_token", "game_id", "package_id", "Amount")
                        ? ok("{\"order_no\":\"JD" + System.currentTimeMillis() + orders.incrementAndGet() + "\"}") : missing();
            case "order/payLinkforUcNew":
                if (!need(p, "cpOrderId", "amount", "accountId", "access_token")) {
                    return missing();
                }
                Map<String, String> signed = new TreeMap<>(p);
                signed.remove("r");
                return "{\"code\":1,\"result\":\"" + DigestUtils.md5Hex(signed.toString()) + "\"}";
            case "order/check":
                if (!need(p, "order_no", "access_token")) {
                    return missing();
                }
                return paying ? ok("{}") : "{\"code\":0,\"message\":\"unpaid\"}";
            case "pay/upGradeGameRoles":
                return need(p, "sign") ? ok("{}") : missing();
            default:
                return "{\"code\":0,\"message\":\"unknown route\"}";
        }
    }

    private static boolean need(Map<String, String> p, String... names) {
        for (String name : names) {
            String value = p.get(name);
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static String ok(String result) {
        return "{\"code\":1,\"result\":" + result + "}";
    }

    private static String missing() {
        return "{\"code\":0,\"message\":\"missing parameter\"}";
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
