// Stands in for the base utility library's reflect.Reflect: reads and writes a named field of an
// object, looked up in its class and the classes above it.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Field;

public final class Reflect {
    private final Object mObject;

    private Reflect(Object object) {
        mObject = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    public <T> T get(String name, Class<T> type) throws ReflectiveOperationException {
        return type.cast(field(name).get(mObject));
    }

    public Reflect set(String name, Object value) throws ReflectiveOperationException {
        field(name).set(mObject, value);
        return this;
    }

    private Field field(String name) throws NoSuchFieldException {
        for (Class<?> c = mObject.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
