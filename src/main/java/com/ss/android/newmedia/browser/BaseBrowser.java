package com.ss.android.newmedia.browser;

import android.content.Context;

/** An installed browser app that can be handed a URL. */
public abstract class BaseBrowser {
    /** Hands the http(s) URL to the browser; false when it isn't installed or can't take it. */
    public abstract boolean openUrl(Context context, String url);

    /** The event label that tells which browser opened a URL. */
    public abstract String getEventLable();
}
