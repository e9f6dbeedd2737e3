// Stand-in for the UC game SDK (sign-in and billing), which can't be had here: it answers each call
// with the event that the app waits for, on the main thread, to the receivers' @Subscribe methods.
// Its cashier closes unpaid; only a test's own call makes it answer "exit canceled".
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean exitCanceled;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo game = params == null ? null : (ParamInfo) params.get("gameParams");
        if (game != null && game.getGameId() > 0) {
            post(1, null);
        } else {
            post(2, "game id missing");
        }
    }

    /**
     * Ignores activity and params and shows no screen, answering at once with a fresh random sid,
     * while the real SDK's login first opens its own sign-in screen.
     */
    public void login(Activity activity, SDKParams params) {
        post(4, "sid" + UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Opens no cashier and always reports pay way 0 with an empty name, while the real SDK first
     * shows its cashier screen to the player.
     */
    public void pay(Activity activity, SDKParams params) {
        OrderInfo order = new OrderInfo((String) params.get("cpOrderId"),
                Float.parseFloat((String) params.get("amount")), 0, "");
        post(8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        Log.d("UCGameSdk", "submitRoleData " + params);
    }

    /**
     * Shows no exit dialog; the answer comes only from setExitCanceled, while the real SDK waits
     * for the player's choice in its own dialog.
     */
    public void exit(Activity activity, SDKParams params) {
        post(exitCanceled ? 16 : 15, null);
    }

    /** For tests: the player cancels the exit dialog (event 16). */
    public void setExitCanceled(boolean exitCanceled) {
        this.exitCanceled = exitCanceled;
    }

    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe == null || subscribe.event() != event) {
                            continue;
                        }
                        try {
                            method.setAccessible(true);
                            method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : new Object[]{arg});
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        });
    }
}
