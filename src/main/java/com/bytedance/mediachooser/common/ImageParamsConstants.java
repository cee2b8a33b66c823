/*
 * Holds storage paths, recording and cut limits, bitrates, time units, grid sizes and posting
 * action codes for media capture and selection. The external storage root is resolved once, when
 * the class initializes, and the video cache paths are built from it.
 */
package com.bytedance.mediachooser.common;

import android.os.Environment;

public class ImageParamsConstants {
    public static final String SPKEY_MEDIAMAKER_FIRSTENTRY = "mediamaker_first_entry";
    /**
     * Evaluated during class initialization through Environment, so the value stays fixed for the
     * process after the first use of this class.
     */
    public static final String SDCARD_EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    // 写入sdcard的cache目录名
    public static final String SDCARD_CACHE_DIR = "/news_article/";
    public static final String VIDEO_CACHE_DIR = SDCARD_EXTERNAL_PATH + "/news_article/.ssvideo/";
    public static final String VIDEO_CACHE_TMP_DIR = SDCARD_EXTERNAL_PATH + "/news_article/.ssvideo_cache/";
    public static final String CAMERA_SAVE_FORLDER_PATH = "/DCIM/Camera/";
    /**
     * Yields /news_article/.pic with no trailing slash, unlike the audio cache path below, so a
     * separator is needed before a file name.
     */
    public static final String ORI_PIC_DIR_SUFFIX = SDCARD_CACHE_DIR + ".pic";
    public static final String ORI_CHAT_DIR_SUFFIX = SDCARD_CACHE_DIR + ".audio_cache/";
    /**
     * Not final, so this is shared mutable state: any assignment changes the value every reader
     * sees.
     */
    public static int DEFAULT_IMAGE_COUNT = 9;           // 一次最多能选取的图片数
    public static final int DEFAULT_MAX_DURATION = 5 * 60 * 1000;  //视频最大拍摄默认时间ms
    /**
     * Bytes: 10 * 1024 * 1024 = 10485760.
     */
    public static final int MIN_SDCARD_SPACE = 10 * 1024 * 1024;//最小可存储空间
    public static final int MAX_SELECT_PIC_NUMBER = 9;//最大选择图片数
    public static final int MAX_RECORD_TIME = 5 * 60 * 1000;//最大录制时间ms
    public static final int MIN_RECORD_TIME = 3000;//最小录制时间ms
    /**
     * Integer.MAX_VALUE puts no practical cap on cut length.
     */
    public static final int MAX_CUT_TIME = Integer.MAX_VALUE;//最大剪辑时间
    public static final int MAX_CUT_SIZE = 250 * 1024 * 1024;//250M
    public static final int MAX_VOICE_TIME = 60 * 1000;//1分钟
    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 480;
    public static final int VIDEO_RATIO_WIDTH = 3;
    public static final int VIDEO_RATIO_HEIGHT = 4;
    /**
     * In kbits, so 2400 equals VIDEO_BITRATE_HIGH below.
     */
    public static final int DEFAULT_VIDEO_BITRATE = 2400; //kbits
    public static final int DEFAULT_AUDIO_BITRATE = 64000;
    public static final int VIDEO_BITRATE_HIGH = 2400;
    public static final int VIDEO_BITRATE_NORMAL = 1200;
    public static final int VIDEO_BITRATE_MEDIUM = 1800;
    public static final int VIDEO_BITRATE_LOW = 600;
    public static final int ONE_SECOND = 1000;
    public static final int ONE_MIN = 60 * 1000;
    /**
     * Milliseconds: 60 * 60000 = 3600000.
     */
    public static final int ONE_HOUR = 60 * ONE_MIN;
    public static final boolean DEFAULT_CAMERA_LOCATION = true;
    public static final int VIDEO_GRID_COLUMN_COUNT = 3;
    public static final int GRID_COLUMN_COUNT = 4;
    public static final int AUDIO_SAMPLERATE = 44100; //HZ

    /**
     * Action codes take distinct values from 1 to 8.
     */
    public static final int ACTION_POST_WEITOUTIAO = 1;
    public static final int ACTION_POST_IMAGE = 2;
    public static final int ACTION_POST_VIDEO = 3;
    public static final int ACTION_ASK_QUESTION = 4;
    public static final int ACTION_POST_IMAGE_AND_TEXT = 5;
    public static final int ACTION_POST_SHORT_VIDEO = 6;
    public static final int ACTION_XIGUA_LIVE = 7;
    public static final int ACTION_POST_VIDEO_CLIP_SHORT_VIDEO = 8;
}
