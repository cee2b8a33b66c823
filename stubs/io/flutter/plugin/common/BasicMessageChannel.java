// Stands in for the Flutter engine's io.flutter.plugin.common.BasicMessageChannel.
package io.flutter.plugin.common;

/**
 * Messages of type T sent to the Dart side on a named channel, encoded with the channel's codec.
 */
public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) {
        messenger.send(name, codec.encodeMessage(message));
    }
}
