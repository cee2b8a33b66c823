// Stands in for the Flutter engine's io.flutter.plugin.common.MethodChannel.
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Method calls on a named channel, encoded with StandardMethodCodec. A handler's answer goes back as
 * an envelope; notImplemented answers null.
 */
public final class MethodChannel {
    private static final String TAG = "MethodChannel";
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** callback gets the Dart side's answer; a null answer is notImplemented. */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        messenger.send(name, message, callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
            } else {
                StandardMethodCodec.INSTANCE.decodeEnvelope(reply, callback);
            }
        });
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // A handler that throws answers the call with an error instead of ending the app.
                Log.e(TAG + "#" + name, "Failed to handle method call", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
