// Stands in for the Flutter engine's io.flutter.plugin.common.EventChannel.
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A stream of events on a named channel. The Dart side's "listen" and "cancel" calls reach the
 * StreamHandler; while a stream is listened to, its sink sends each event to the Dart side as a
 * success or error envelope, and endOfStream as a null message. A sink whose stream was cancelled
 * sends nothing.
 */
public final class EventChannel {
    private static final String TAG = "EventChannel";
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        final AtomicReference<EventSink> activeSink = new AtomicReference<>();
        final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            try {
                if ("listen".equals(call.method)) {
                    EventSink sink = new EventSink() {
                        @Override
                        public void success(Object event) {
                            send(codec.encodeSuccessEnvelope(event));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            send(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void endOfStream() {
                            send(null);
                        }

                        private void send(ByteBuffer event) {
                            if (activeSink.get() == this) {
                                messenger.send(name, event);
                            }
                        }
                    };
                    activeSink.set(sink);
                    handler.onListen(call.arguments, sink);
                } else if ("cancel".equals(call.method)) {
                    activeSink.set(null);
                    handler.onCancel(call.arguments);
                } else {
                    reply.reply(null);
                    return;
                }
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                Log.e(TAG + "#" + name, "Failed to " + call.method, e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
