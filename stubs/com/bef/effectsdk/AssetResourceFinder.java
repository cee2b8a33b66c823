// Stands in for the effect SDK's AssetResourceFinder: where the renderer finds its model files.
package com.bef.effectsdk;

import android.content.res.AssetManager;

public class AssetResourceFinder {
    public AssetResourceFinder(AssetManager assets, String dir) {
    }
}
