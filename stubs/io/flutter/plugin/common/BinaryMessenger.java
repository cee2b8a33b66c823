// Stands in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Carries binary messages between the platform and the Dart side, one handler per channel name.
 */
public interface BinaryMessenger {

    void send(String channel, ByteBuffer message);

    /** reply gets the Dart side's answer, or null when nothing answers on that channel. */
    void send(String channel, ByteBuffer message, BinaryReply reply);

    /** Sets the platform handler for messages the Dart side sends on channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
