package com.ss.android.image;

import java.util.HashMap;
import java.util.Map;

/**
 * Caller context of an image request: the position of each url among the image's candidate urls
 * (0 for a single url, from 1 for several).
 */
public class TTCallerContext {
    private final Map<String, Integer> mUrlIndexes = new HashMap<>();

    public void setUrlIndex(String url, int index) {
        mUrlIndexes.put(url, index);
    }
}
