// Stands in for the effect manager's Host: a base URL of the effect server.
package com.ss.android.ugc.effectmanager.link.model.host;

public class Host {
    final String mUrl;

    public Host(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
