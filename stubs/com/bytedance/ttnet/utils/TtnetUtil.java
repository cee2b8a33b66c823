// Stands in for TTNet's utils.TtnetUtil.
package com.bytedance.ttnet.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class TtnetUtil {
    private TtnetUtil() {
    }

    public static String outputThrowableStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
