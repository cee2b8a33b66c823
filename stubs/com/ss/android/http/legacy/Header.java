// Stands in for the legacy HTTP lib's Header (an Apache HttpClient copy).
package com.ss.android.http.legacy;

public interface Header {
    String getName();

    String getValue();
}
