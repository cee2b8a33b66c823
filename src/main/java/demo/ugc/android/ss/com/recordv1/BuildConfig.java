package demo.ugc.android.ss.com.recordv1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "demo.ugc.android.ss.com.recordv1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from the variant
  public static final boolean ENABLE_AUDIO = true;
  public static final boolean ENABLE_CAMERA = true;
  public static final boolean ENABLE_LOGTOFILE = true;
  public static final boolean ENABLE_YUV = true;
  public static final boolean ENABLE_OPENSSL = true;
  public static final boolean ENABLE_FFMPEG = true;
  public static final boolean ENABLE_FDKAAC = true;
  public static final boolean DISABLE_LIBOPUS = true;
  public static final boolean ENABLE_LIBX264 = true;
  public static final boolean ENABLE_IMAGE_SYS = true;
  public static final boolean ENABLE_IMAGE_JPEG = true;
  public static final boolean ENABLE_IMAGE_PNG = true;
  public static final boolean ENABLE_MEDIALIB = true;
  public static final boolean ENABLE_RECORDER = true;
  public static final boolean ENABLE_CAMERA_HW = true;
  public static final boolean ENABLE_MONITOR = true;
  public static final boolean ENABLE_FFMPEG_MAIN = true;
  public static final boolean INCLUDE_VEHOOK = false;
  public static final boolean ENABLE_CAMERA_SYS = true;
  public static final boolean ENABLE_CAMERA_XM = true;
  public static final boolean ENABLE_BENCHMARK = true;
  public static final boolean ENABLE_AUDIO_EFFECT = true;
  public static final boolean ENABLE_EFFECT_SDK = true;
  public static final boolean ENABLE_EFFECT_DEBUG = false;
  public static final boolean ENABLE_TT265DEC = true;
  public static final boolean ENABLE_SDL = true;
  public static final String USE_CLOUD_CONFIG = "on";
  public static final boolean ENABLE_EDITOR = true;
  public static final boolean ENABLE_UTILS = true;
  public static final boolean ENABLE_LLVM_STL = true;
  public static final boolean ENABLE_EDITOR_UNITS = true;
  public static final String EFFECT_SDK_VERSION = "6.4.0_rel_4_douyin_info_202003121955_2c5df40e80";
  public static final String AAR_VERSION_NAME = "6.4.0.17_et";
  public static final String AAR_POM_ARTIFACT_ID = "vesdk";
  public static final String PRODUCT = "common";
  public static final String REGION = "global";
  public static final boolean PRODUCT_IS_DOUYIN = true;
  public static final boolean DISABLE_VEIMAGE = true;
  public static final boolean DISABLE_OAUTH = true;
  public static final boolean ENABLE_TINY_SO = true;
}
