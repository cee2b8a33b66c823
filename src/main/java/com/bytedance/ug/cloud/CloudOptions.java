package com.bytedance.ug.cloud;

import android.content.Context;

/**
 * The reporting SDK's name and version; in debug, handleTypeIfError picks what a failed action
 * does: 1 shows a toast, 2 throws.
 */
public class CloudOptions {
    public final Context context;
    public final String sdkName;
    public final String sdkVersion;
    public boolean debug;
    public int handleTypeIfError;

    public CloudOptions(Context context, String sdkName, String sdkVersion) {
        this.context = context;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
    }
}
