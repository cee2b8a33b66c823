package com.bytedance.hidden_watermark;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.hidden_watermark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int HIDDEN_WATERMARK_VERSION_CODE = 2;
  public static final String HIDDEN_WATERMARK_VERSION = "2.0.0-alpha.1";
}
