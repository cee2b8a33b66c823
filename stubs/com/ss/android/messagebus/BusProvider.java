// Stands in for the message bus's BusProvider: post hands an event, on the posting thread, to each
// @Subscriber method of the registered objects whose argument type takes it.
package com.ss.android.messagebus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BusProvider {
    private static final List<Object> sSubscribers = new CopyOnWriteArrayList<>();

    private BusProvider() {
    }

    public static void register(Object subscriber) {
        if (!sSubscribers.contains(subscriber)) {
            sSubscribers.add(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        sSubscribers.remove(subscriber);
    }

    public static void post(Object event) {
        for (Object subscriber : sSubscribers) {
            for (Method method : subscriber.getClass().getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscriber.class) && params.length == 1 && params[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
