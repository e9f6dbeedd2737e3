// Stand-in for the UC game SDK: the parameters of a call.
package cn.gundam.sdk.shell.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
