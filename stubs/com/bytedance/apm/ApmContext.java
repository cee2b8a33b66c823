// Stands in for the APM SDK's ApmContext: the header that goes with each upload to the monitor
// server, an analytics upload service that is not rebuilt. The header is only kept.
package com.bytedance.apm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApmContext {
    private static final Map<String, String> sHeader = new ConcurrentHashMap<>();

    private ApmContext() {
    }

    /** A null value drops the key. */
    public static void extendHeader(String key, String value) {
        if (value == null) {
            sHeader.remove(key);
        } else {
            sHeader.put(key, value);
        }
    }
}
