// Stand-in for the Flutter embedding (not served; no engine): only the members the app calls.
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Reads key from a Map or JSONObject argument; null if absent. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        return null;
    }
}
