// Stand-in for the Flutter embedding (not served; no engine): only the members the app calls.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Keeps each channel's handler; send(...) plays the Dart side. */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** Hands the call to the channel's handler, or answers notImplemented if there is none. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
