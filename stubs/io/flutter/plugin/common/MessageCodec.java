// Stands in for the Flutter engine's io.flutter.plugin.common.MessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Turns messages of type T into bytes and back. A null message is a null buffer.
 */
public interface MessageCodec<T> {

    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
