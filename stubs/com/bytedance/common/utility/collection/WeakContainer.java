// Stands in for the base utility library's collection.WeakContainer: a set of weakly held items;
// iteration gives those still alive.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakContainer<T> implements Iterable<T> {
    private final Map<T, Boolean> mItems = Collections.synchronizedMap(new WeakHashMap<>());

    public void add(T item) {
        if (item != null) {
            mItems.put(item, Boolean.TRUE);
        }
    }

    public void remove(T item) {
        if (item != null) {
            mItems.remove(item);
        }
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void clear() {
        mItems.clear();
    }

    /** Iterates over a copy, so items may be added or removed meanwhile. */
    @Override
    public Iterator<T> iterator() {
        List<T> copy;
        synchronized (mItems) {
            copy = new ArrayList<>(mItems.keySet());
        }
        return copy.iterator();
    }
}
