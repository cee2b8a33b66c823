package com.ss.android.applog;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ss.android.applog";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String appLogVersionName = "2.13.0-rc.3";
}
