// Stands in for the legacy HTTP lib's message.BasicNameValuePair.
package com.ss.android.http.legacy.message;

public class BasicNameValuePair {
    private final String mName;
    private final String mValue;

    /**
     * A null name is kept here, unlike Apache HttpClient's BasicNameValuePair, which throws on it.
     */
    public BasicNameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
