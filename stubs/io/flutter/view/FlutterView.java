// Stands in for the Flutter engine's io.flutter.view.FlutterView.
package io.flutter.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The view that shows the Flutter UI and the messenger between the platform handlers and the Dart
 * side. In the stand-in the Dart side's place is a caller of dispatchFromDart (calls from Dart to
 * the platform) and the handlers set with setDartMessageHandler (messages from the platform to Dart).
 */
public class FlutterView extends View implements IFlutterView {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final List<FirstFrameListener> firstFrameListeners = new CopyOnWriteArrayList<>();
    private final AtomicLong nextTextureId = new AtomicLong();
    private boolean firstFramePosted;

    public FlutterView(Context context) {
        super(context);
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    /** The first frame is drawn once the view is attached and laid out. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!firstFramePosted) {
            firstFramePosted = true;
            post(this::onFirstFrame);
        }
    }

    @Override
    public void onFirstFrame() {
        for (FirstFrameListener listener : firstFrameListeners) {
            listener.onFirstFrame();
        }
    }

    @Override
    public void resetAccessibilityTree() {
        // The stand-in exposes no accessibility nodes.
    }

    /** No Dart code runs in the stand-in. */
    @Override
    public DartExecutor getDartExecutor() {
        return null;
    }

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final SurfaceTexture texture = new SurfaceTexture(false);
        final long id = nextTextureId.getAndIncrement();
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** Delivers a platform message to the Dart side's handler on channel; with none, the reply is null. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        deliver(dartHandlers.get(channel), message, reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        put(platformHandlers, channel, handler);
    }

    /** A message from the Dart side: goes to the platform handler on channel; with none, the reply is null. */
    public void dispatchFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        deliver(platformHandlers.get(channel), message, reply);
    }

    /** Sets what the platform's messages on channel are delivered to; null removes it. */
    public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
        put(dartHandlers, channel, handler);
    }

    private static void deliver(BinaryMessageHandler handler, ByteBuffer message, BinaryReply reply) {
        BinaryReply answer = reply != null ? reply : r -> { };
        if (handler == null) {
            answer.reply(null);
        } else {
            handler.onMessage(message, answer);
        }
    }

    private static void put(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public interface FirstFrameListener {
        void onFirstFrame();
    }
}
