// Stands in for the base SDK's callback.CallbackCenter: callbacks kept by type, each called with
// the values notified for its type.
package com.ss.android.common.callback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackCenter {
    private static final Map<TYPE, List<SSCallback>> sCallbacks = new ConcurrentHashMap<>();

    private CallbackCenter() {
    }

    public static final class TYPE {
        private final String mName;

        public TYPE(String name) {
            mName = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TYPE && ((TYPE) o).mName.equals(mName);
        }

        @Override
        public int hashCode() {
            return mName.hashCode();
        }
    }

    public static void addCallback(TYPE type, SSCallback callback) {
        List<SSCallback> list = sCallbacks.get(type);
        if (list == null) {
            sCallbacks.put(type, list = new CopyOnWriteArrayList<>());
        }
        list.add(callback);
    }

    public static void notifyCallback(TYPE type, Object... params) {
        List<SSCallback> list = sCallbacks.get(type);
        if (list != null) {
            for (SSCallback callback : list) {
                callback.onCallback(params);
            }
        }
    }
}
