// Stands in for the app-downloader SDK's ResourceUtils: the app's resource ids, by name.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }
}
