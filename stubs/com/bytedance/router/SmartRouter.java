// Stands in for the router SDK's SmartRouter: an activity's intent is converted once into the
// router's form, a copy that carries the router's mark; buildRoute opens a route through the table
// that @RouteUri makes.
package com.bytedance.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class SmartRouter {
    private static final String KEY_SMART = "smart_router_intent";
    /** Route ("//host/path") to activity, as the router's annotation processor lists @RouteUri. */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("//mediachooser/chooser", "com.bytedance.mediachooser.MediaChooserActivity");
        ROUTES.put("//mediachooser/imagepreview", "com.bytedance.mediachooser.image.ImagePreviewActivity");
        ROUTES.put("//mediachooser/videopreview", "com.bytedance.mediachooser.video.VideoPreviewActivity");
        ROUTES.put("//scan_code", "com.bytedance.smash.journeyapps.barcodescanner.CaptureActivity");
        ROUTES.put("//browser/PortraitBrowserActivity", "com.ss.android.newmedia.activity.browser.PortraitBrowserActivity");
    }

    private SmartRouter() {
    }

    public static boolean isSmartIntent(Intent intent) {
        return intent == null || intent.getBooleanExtra(KEY_SMART, false);
    }

    public static Intent smartIntent(Intent intent) {
        return new Intent(intent).putExtra(KEY_SMART, true);
    }

    public static Route buildRoute(Context context, String url) {
        return new Route(context, url);
    }

    public static final class Route {
        private final Context mContext;
        private final String mUrl;

        Route(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        /**
         * The intent for the activity of the url's route, whatever its scheme, with the url's query
         * parameters as string extras; null for a route not in the table.
         */
        public Intent buildIntent() {
            Uri uri = Uri.parse(mUrl);
            String activity = ROUTES.get("//" + uri.getAuthority() + (uri.getPath() == null ? "" : uri.getPath()));
            if (activity == null) {
                return null;
            }
            Intent intent = new Intent().setClassName(mContext, activity);
            for (String name : uri.getQueryParameterNames()) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
            return intent;
        }
    }
}
