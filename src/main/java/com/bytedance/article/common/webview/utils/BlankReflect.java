/*
 * Small reflection wrapper that holds either a Class or an instance and reads named fields from
 * it, walking up the superclass chain when the field is not public. Lookups go on(...) →
 * field()/get() → findField() → accessible(), and each returned value is wrapped again so reads
 * can be chained. Every reflection failure is rethrown as the unchecked BlankReflectException.
 */
package com.bytedance.article.common.webview.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

public class BlankReflect {
    private final Object object;
    private final boolean isClass;

    /**
     * Loads the class by name through forName, so a ClassNotFoundException or a failed static
     * initializer arrives as BlankReflectException.
     */
    public static BlankReflect on(String name) throws BlankReflectException {
        return on(forName(name));
    }

    private static Class<?> forName(String name) throws BlankReflectException {
        try {
            return Class.forName(name);
        } catch (Exception e) {
            throw new BlankReflectException(e);
        }
    }

    public static BlankReflect on(Class<?> clazz) {
        return new BlankReflect(clazz);
    }

    public static BlankReflect on(Object obj) {
        return new BlankReflect(obj);
    }

    /**
     * Public members of public classes are returned unchanged; anything else gets
     * setAccessible(true) so private or protected fields can be read. A null argument gives null.
     */
    public static <T extends AccessibleObject> T accessible(T accessible) {
        if (accessible == null) {
            return null;
        }

        if (accessible instanceof Member) {
            Member member = (Member) accessible;

            if (Modifier.isPublic(member.getModifiers()) &&
                   Modifier.isPublic(member.getDeclaringClass().getModifiers())) {

                return accessible;
            }
        }

        if (!accessible.isAccessible()) {
            accessible.setAccessible(true);
        }

        return accessible;
    }

    /**
     * With isClass true, type() returns this Class itself, and field() passes the Class object to
     * Field.get, which only succeeds for static fields.
     */
    private BlankReflect(Class<?> type) {
        this.object = type;
        this.isClass = true;
    }

    private BlankReflect(Object object) {
        this.object = object;
        this.isClass = false;
    }

    public <T> T get() {
        return (T) object;
    }

    /**
     * Reads the field's value and unwraps it from the intermediate wrapper that field() builds.
     */
    public <T> T get(String name, Class<?>... type) throws BlankReflectException {
        return field(name, type).get();
    }

    /**
     * Field.get returns Object, so on(Object) is chosen and the result is always an instance
     * wrapper, even when the value is a Class. Any lookup or access exception becomes
     * BlankReflectException.
     */
    public BlankReflect field(String name, Class<?>... type) throws BlankReflectException {
        try {
            Field field = findField(name, type);
            return on(field.get(object));
        } catch (Exception e) {
            throw new BlankReflectException(e);
        }
    }

    /**
     * With a type hint, only type[0] is used and a field must match both the name and the exact
     * type name; a field declared as a subclass of the hinted type does not match. Without a hint,
     * a public field, including an inherited one, is tried first, then declared fields of each
     * class up to the root.
     */
    private Field findField(String name, Class<?>... type) throws BlankReflectException {
        Class<?> clazz = type();
        if (type != null && type.length > 0) {
            do {
                try {
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field field : fields) {
                        Class<?> t = field.getType();
                        if (t != null && t.getName().equals(type[0].getName())) {
                            if (field.getName().equals(name))
                                return accessible(field);
                        }
                    }
                } catch (Exception ex) {
                }
                // A class whose fields cannot be listed is skipped, and the search continues in
                // its superclass.
                clazz = clazz.getSuperclass();
            } while (clazz != null);
            // Reached only after the hierarchy is exhausted, once getSuperclass returns null.
            throw new BlankReflectException("NoSuchFieldException");
        }

        try {
            return clazz.getField(name);
        } catch (NoSuchFieldException e) {
            do {
                try {
                    return accessible(clazz.getDeclaredField(name));
                } catch (NoSuchFieldException ignore) {
                }
                clazz = clazz.getSuperclass();
            } while (clazz != null);
            // The cause is the NoSuchFieldException from the first getField call, not from the
            // declared-field search.
            throw new BlankReflectException(e);
        }
    }

    /**
     * Hash and equality delegate to the wrapped object, so two wrappers of equal objects are
     * equal.
     */
    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BlankReflect) {
            return object.equals(((BlankReflect) obj).get());
        }
        return false;
    }

    @Override
    public String toString() {
        return object.toString();
    }

    /**
     * Returns the wrapped value for a BlankReflect and the argument itself otherwise.
     */
    private static Object unwrap(Object object) {
        if (object instanceof BlankReflect) {
            return ((BlankReflect) object).get();
        }
        return object;
    }

    public Class<?> type() {
        if (isClass) {
            return (Class<?>) object;
        } else {
            return object.getClass();
        }
    }

    /**
     * Unchecked, so the throws clauses above are informative only and callers are not forced to
     * catch it.
     */
    static class BlankReflectException extends RuntimeException {

        private static final long serialVersionUID = -2243843843843438438L;

        public BlankReflectException(String msg, Throwable cause) {
            super(msg, cause);
        }

        public BlankReflectException(String msg) {
            super(msg);
        }

        public BlankReflectException(Throwable cause) {
            super(cause);
        }

        public BlankReflectException() {
        }
    }
}
