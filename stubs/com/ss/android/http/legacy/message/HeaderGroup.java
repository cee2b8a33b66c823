// Stands in for the legacy HTTP lib's message.HeaderGroup: a list of headers.
package com.ss.android.http.legacy.message;

import com.ss.android.http.legacy.Header;

import java.util.ArrayList;
import java.util.List;

public class HeaderGroup {
    private final List<Header> mHeaders = new ArrayList<>();

    public void addHeader(Header header) {
        if (header != null) {
            mHeaders.add(header);
        }
    }
}
