/*
 * Browser screen registered with the router under its own portrait route.
 */
package com.ss.android.newmedia.activity.browser;

import com.bytedance.router.annotation.RouteUri;

@RouteUri("//browser/PortraitBrowserActivity")
public class PortraitBrowserActivity extends BrowserActivity {
}
