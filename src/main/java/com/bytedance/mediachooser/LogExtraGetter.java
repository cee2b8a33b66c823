package com.bytedance.mediachooser;

import org.json.JSONObject;

/**
 * A host screen that hands its log parameters to the chooser fragments.
 */
public interface LogExtraGetter {
    JSONObject getExtJson();
}
