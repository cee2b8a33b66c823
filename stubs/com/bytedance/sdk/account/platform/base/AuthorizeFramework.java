// Stands in for the account SDK's AuthorizeFramework: the registered sign-in services by type.
package com.bytedance.sdk.account.platform.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthorizeFramework {
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    private AuthorizeFramework() {
    }

    public static <T> void registerService(Class<T> type, T service) {
        sServices.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(sServices.get(type));
    }
}
