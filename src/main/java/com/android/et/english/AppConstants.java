/*
 * Fixed app id, passed to StcSDKFactory by MainActivity, plus a version string.
 */
package com.android.et.english;

public class AppConstants {
    public static final int APP_ID = 1555;
    public static final String APP_VERSION = "2.2.6";
}
