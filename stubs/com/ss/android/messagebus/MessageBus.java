// Stands in for the message bus's MessageBus: registration hands on to BusProvider, whose post
// reaches the registered objects' @Subscriber methods.
package com.ss.android.messagebus;

public final class MessageBus {
    private static final MessageBus INSTANCE = new MessageBus();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        BusProvider.register(subscriber);
    }

    public void unregister(Object subscriber) {
        BusProvider.unregister(subscriber);
    }
}
