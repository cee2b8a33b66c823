package com.android.et.english;

import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.view.FlutterView;

/**
 * The Dart side's place for tests: calls the plugins registered on a FlutterView and collects what
 * the platform sends back.
 */
public final class DartSide {
    /** What invoke returns when the platform answers notImplemented or nothing handles the channel. */
    public static final Object NOT_IMPLEMENTED = new Object() {
        @Override
        public String toString() {
            return "NOT_IMPLEMENTED";
        }
    };
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;

    private DartSide() {
    }

    /** An error answer of the platform. */
    public static class PlatformException extends RuntimeException {
        public final String code;
        public final Object details;

        public PlatformException(String code, String message, Object details) {
            super(code + ": " + message);
            this.code = code;
            this.details = details;
        }
    }

    /** Calls method on channel and waits (idling the main looper) up to 5 s for the answer. */
    public static Object invoke(FlutterView view, String channel, String method, Object arguments) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        view.dispatchFromDart(channel, CODEC.encodeMethodCall(new MethodCall(method, arguments)),
                reply -> answer.set(new Object[]{reply}));
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (answer.get() == null) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("No answer to " + method + " on " + channel);
            }
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
        }
        return answer((ByteBuffer) answer.get()[0]);
    }

    /** The value of the platform's reply; an error answer is thrown as PlatformException. */
    public static Object answer(ByteBuffer reply) {
        if (reply == null) {
            return NOT_IMPLEMENTED;
        }
        List<Object> result = decode(reply);
        if (result.get(0) instanceof PlatformException) {
            throw (PlatformException) result.get(0);
        }
        return result.get(0);
    }

    /** Listens to the event channel; the list fills with its events, errors as PlatformException. */
    public static List<Object> listen(FlutterView view, String channel, Object arguments) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        view.setDartMessageHandler(channel, (message, reply) -> {
            if (message != null) {
                events.addAll(decode(message));
            }
            reply.reply(null);
        });
        invoke(view, channel, "listen", arguments);
        return events;
    }

    /** Collects the method calls that the platform invokes on channel, answering each with null. */
    public static List<MethodCall> calls(FlutterView view, String channel) {
        List<MethodCall> calls = Collections.synchronizedList(new ArrayList<>());
        view.setDartMessageHandler(channel, (message, reply) -> {
            calls.add(CODEC.decodeMethodCall(message));
            reply.reply(CODEC.encodeSuccessEnvelope(null));
        });
        return calls;
    }

    private static List<Object> decode(ByteBuffer envelope) {
        List<Object> out = new ArrayList<>();
        CODEC.decodeEnvelope(envelope, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                out.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                out.add(new PlatformException(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void notImplemented() {
            }
        });
        return out;
    }
}
