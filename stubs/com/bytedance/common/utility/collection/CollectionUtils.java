// Stands in for the base utility library's collection.CollectionUtils.
package com.bytedance.common.utility.collection;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
