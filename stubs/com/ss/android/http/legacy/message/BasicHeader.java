// Stands in for the legacy HTTP lib's message.BasicHeader.
package com.ss.android.http.legacy.message;

import com.ss.android.http.legacy.Header;

public class BasicHeader implements Header {
    private final String mName;
    private final String mValue;

    /**
     * A null name is kept here, unlike Apache HttpClient's BasicHeader, which throws on it.
     */
    public BasicHeader(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
