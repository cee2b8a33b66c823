/*
 * Collects string keys for passing chooser settings, selections, paths and entrance names between
 * screens. It also holds int codes for where a preview came from, which media the chooser shows,
 * and default limits. Chooser modes are single bits: photo 1, video 2, all 4 and music 8, so "all"
 * is its own bit rather than photo | video.
 */
package com.bytedance.mediachooser.common;

public interface ImageChooserConstants {

    String KEY_MEDIA_CHOOSER_CONFIG = "media_chooser_config";
    String KEY_CHOOSE_TYPE = "choose_type";
    String KEY_MAX_IMAGE_COUNT = "max_image_count";
    String KEY_IMAGES_LIST = "images_list";
    String KEY_IMAGES_IN_DELEGATE = "images_in_delegate";
    String KEY_INDEX = "extra_index";
    String KEY_SELECTED_IMAGES = "selected_images";
    String KEY_PREVIEW_FROM = "preview_from";
    String KEY_FROM_QR_SCAN = "from_qr_scan";
    String KEY_TOAST_SHOWN = "toast_shown";
    String KEY_ENTER_TYPE = "enter_type";
    String KEY_AUDIO_PATH = "audio_path";
    String KEY_VIDEO_PATH = "video_path";
    String KEY_VIDEO_DURATION = "video_duration";
    String KEY_VIDEO_ORIGINAL_DURATION = "video_original_duration";
    String KEY_HIDE_CAPTURE_BAR = "hide_capture_bar";
    String KEY_CONCERN_ID = "concern_id";
    String KEY_STATUS_BAR_TYPE = "status_bar_type";
    String KEY_MEDIA_MULTI_SELECT = "media_multi_select";
    String EXTRA_JSON = "gd_ext_json";
    String EXTRA_TERM = "term";
    String KEY_EVENT_NAME = "event_name";
    String KEY_ENTRANCE = "entrance";
    String KEY_ENTRANCE_MAIN = "main";
    String KEY_ENTRANCE_CONCERN = "concern";

    String EXTRA_IMAGES = "extra_images";

    String EXTRA_MEDIA_ATTACHMENT_LIST = "media_attachment_list";

    /**
     * -1 marks an unknown source; the known preview origins follow as 0 to 3.
     */
    int PREVIEW_FROM_UNKNOWN = -1;
    /** 选择图片后的预览 **/
    int PREVIEW_FROM_SELECT_IMAGE = 0;
    /** 拍照后的预览 **/
    int PREVIEW_FROM_TAKE_PICTURE = 1;
    /** 点击编辑后的预览 **/
    int PREVIEW_FROM_EDITOR = 2;
    /** 点击预览后的预览 **/
    int PREVIEW_FROM_PUBLISHER = 3;

    /** 图片 **/
    int CHOOSER_MODE_PHOTO = 1;
    /** 视频 **/
    int CHOOSER_MODE_VIDEO = 1 << 1;
    /** 本地音频 **/
    int CHOOSE_MUSIC = 1 << 3;
    /** 全部 **/
    int CHOOSER_MODE_ALL = 1 << 2;

    //default configs start
    int DEFAULT_IMAGE_COUNT = 9;
    /**
     * The default caps 9, 1 and 9 match the initial image, video and mixed limits in
     * ImageChooserConfig and its builder.
     */
    int DEFAULT_VIDEO_COUNT = 1;
    int DEFAULT_MIX_COUNT = 9;
    //毫秒
    int DEFAULT_VIDEO_MAX_DURATION = 15 * 60 * 1000;
    //毫秒
    int WENDA_VIDEO_MAX_DURATION = 5 * 60 * 1000;
    //毫秒
    int DEFAULT_VIDEO_MIN_DURATION = 3000;
    //大小限制 250m
    int DEFAULT_VIDEO_MAX_LENGTH = 250 * 1024 * 1024;
    //default configs end
}
