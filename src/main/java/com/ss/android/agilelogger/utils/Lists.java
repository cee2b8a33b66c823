/*
 * True when the list is null or has no elements.
 */
package com.ss.android.agilelogger.utils;

import java.util.List;

public class Lists {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
