/*
 * Gathers the parameter names, route paths, request and result codes and operation kinds that the
 * media chooser and media maker pages share. Keys are plain strings, so a sender and a receiver
 * match only when both use the same constant. Routes are path strings that start with a double
 * slash. Codes are ints grouped by hex range: 0x1001 to 0x1003 for requests, 0x1004 to 0x1008 for
 * results, and 0x2000 to 0x2003 for internal steps.
 */
package com.bytedance.mediachooser.common;

/**
 * 图选器参数
 */
public class ImageChooserParam {
    /**
     * Names for returned media and video data, followed by two display flags.
     */
    public static final String RETURN_MEDIA_DATA = "return_media_data";
    public static final String RETURN_VIDEO_DATA = "return_video_data";
    public static final String HAS_RECOMMEND_IMAGE = "has_recommend_image";
    public static final String SHOW_EAST_IC = "show_east_ic";
    /**
     * Chooser and preview routes inside mediachooser; the SR_ entries below point at mediamaker
     * pages.
     */
    public static final String MEDIA_CHOOSER_ROUTE = "//mediachooser/chooser";
    public static final String VIDEO_PREVIEW_ROUTE = "//mediachooser/videopreview";
    public static final String IMAGE_PREVIEW_ROUTE = "//mediachooser/imagepreview";
    public static final String SR_CUT_VIDEO = "//mediamaker/cutvideo";
    /**
     * Some mediamaker routes contain a doubled slash inside the path. The text must be used
     * exactly as written, because a version with a single slash is a different string.
     */
    public static final String SR_VIDEO_AUDIO_PREVIEW = "//mediamaker//videoprocess";
    public static final String SR_VIDEO_CAPTURE = "//mediamaker/videocapture";
    public static final String SR_VIDEO_CHOOSER = "//mediamaker//videochooser";
    public static final String SR_VIDEO_PREVIEW = "//mediamaker//videopreview";
    public static final String SR_IMAGE_PREVIEW = "//mediamaker/imagepreview";
    public static final String IS_AUTO_CUT_COVER = "is_auto_cut_cover";
    public static final String PUBLISH_MENTION_ACTIVITY = "//publish/mention";
    public static final String FROM_COMMENT_IMAGE = "comment";

    /**
     * EXT_ names carry capture and album options such as media type, output uri, button texts,
     * camera choice and selection counts.
     */
    public static final String EXT_MEDIA_TYPE = "media_type";
    public static final String EXT_IS_USE_CAMERA = "is_use_camera";
    public static final String EXT_OUTPUT = "out_put_uri";
    public static final String EXT_EDIT_LEFT_BUTTON_TEXT = "left_button_text";
    public static final String EXT_EDIT_RIGHT_BUTTON_TEXT = "right_button_text";
    public static final String EXT_PHOTO_SELECT_NUMBER = "album_select_number";
    public static final String EXT_IS_OPEN_BACK_CAMERA = "is_open_back_camera";
    public static final String EXT_IS_FROM_CUSTOM_CAMERA = "is_from_custom_camera";
    public static final String EXT_DEFAULT_SHOW_CAPTURE_MEDIA_TYPE = "default_show_capture_media_type";
    public static final String EXT_EDIT_IS_SHOW_DELETE_BUTTON = "edit_is_show_delete_button";
    public static final String EXT_MEDIA_REQUEST_DATA = "media_request_data";
    public static final String EXT_IS_IGNORE_SELECTED_PIC_AFTER_CAPTURE = "is_ignore_selected_pic_after_capture";
    public static final String EXT_ALBUM_ACTION_NEXT_BUTTON_TEXT = "album_action_next_button_text";
    public static final String EXT_IS_DEFAULT_SHOW_VIDEO_DIR = "is_default_show_video_dir";
    public static final String EXT_IS_VIDEO_SHOW_TITLE_BAR_COUNT = "is_video_show_title_bar_count";
    public static final String EXT_VIDEO_PREVIEW_ATTACHMENT = "video_preview_attachment";
    public static final String EXT_PHOTO_PREVIEW_ATTACHMENT = "photo_preview_attachment";
    public static final String EXT_PHOTO_IS_SHOW_SEND_ORIGINAL = "photo_is_show_send_original";
    public static final String EXT_PHOTO_IS_SHOW_CAMERA_ICON = "photo_is_show_camera_icon";
    public static final String EXT_SELECT_RECENT_PIC_NUMBER = "select_recent_pic_number";
    /**
     * The key text begins with a space, so it matches only lookups that use this constant, not a
     * retyped key.
     */
    public static final String EXT_CAMERA_VIDEO_BITRATE = " video_bitrate";
    public static final String EXT_UGC_USER_UPLOAD_DISABLED = "ugc_user_upload_disabled";

    /**
     * Publisher tab options: a default tab index, or a flag to reuse the last tab.
     */
    public static final String EXTRA_PUBLISHER_DEFAULT_TAB_INDEX = "extra_publisher_default_tab_index";
    public static final String EXTRA_PUBLISHER_USE_LAST_TAB = "extra_use_last_tab";
    public static final String EXTRAS_VIDEO_COMPATIBLE_ATTACHMENT = "video_compatible_attachment";

    /**
     * EXTRAS_ names carry video publishing context such as challenge, topic, music, sticker, group
     * and task identifiers.
     */
    public static final String EXTRAS_VIDEO_STYLE = "video_style";
    public static final String EXTRAS_VIDEO_CHALLENGE_CONTENT = "video_challenge_content";
    public static final String EXTRAS_CHALLENGE_ID = "challenge_id";
    public static final String EXTRAS_TT_REFER = "video_tt_refer";
    public static final String EXTRAS_TT_EXT_JSON = "video_ext_json";  //ext_json
    public static final String EXTRAS_CAN_CHANGE_DEFAULT_MUSIC = "can_change_default_music";
    public static final String EXTRAS_VIDEO_MUSIC_ID = "video_music_id";
    public static final String EXTRAS_VIDEO_TITLE_TOPIC_NAME = "video_title_topic_name";
    public static final String EXTRAS_VIDEO_TITLE_TOPIC_ID = "video_title_topic_id";
    public static final String EXTRAS_VIDEO_TITLE_TOPIC_SCHEMA = "video_title_topic_schema";
    public static final String EXTRAS_VIDEO_STICKER_ID = "video_sticker_id";
    public static final String EXTRAS_DEST_INTENT = "video_capture_dest_intent";
    public static final String EXTRAS_DELAY_SHOW_TOAST = "video_edit_page_delay_show_toast";
    public static final String EXTRAS_TT_NEED_SHOW_TOAST = "video_edit_page_need_show_toast"; //上个页面需要显示toast
    public static final String EXTRAS_TT_PROFILE = "video_tt_profile";
    public static final String EXTRAS_GROUP_ID = "group_id";
    public static final String EXTRAS_TASK_ID = "task_id";
    public static final String EXTRAS_TASK_OWNER_KEY = "task_owner_key";
    public static final String EXTRAS_VIDEO_ATTACHMENT = "video_attachment";
    public static final String EXTRA_AUDIO_INPUT_PATH = "audio_input_path";
    public static final String EXTRA_VIDEO_INPUT_PATH = "video_input_path";
    public static final String ANSWER_EDITOR = "answer_editor";
    public static final String ANSWER_EDITOR_SHORT_VIDEO = "answer_editor_short_video";
    /**
     * Media type bits: MEDIA_TYPE_ALL is 0x3 = 0x1 | 0x2, so type & MEDIA_TYPE_PHOTO is nonzero
     * for both photo and all.
     */
    public static final int MEDIA_TYPE_PHOTO = 0x1;
    public static final int MEDIA_TYPE_VIDEO = 0x2;
    public static final int MEDIA_TYPE_ALL = 0x3;

    /** 拍摄时的requestCode **/
    public static final int REQUEST_CODE_CAPTURE = 0x1002;
    /** 选图时的requestCode **/
    public static final int REQUEST_CODE_PICK = 0x1001;
    /** 预览时的requestCode **/
    public static final int REQUEST_CODE_PREVIEW = 0x1003;
    /** 删除图片的resultCode **/
    public static final int RESULT_CODE_DELETE_PHOTO = 0x1004;
    /** 删除视频的resultCode **/
    public static final int RESULT_CODE_DELETE_VIDEO = 0x1005;
    /** 由相册中切到相机的resultCode **/
    public static final int RESULT_CODE_SWITCH_FROM_CAMERA = 0x1006;
    /** 相册中切到相机界面从系统相机拍摄视频时的resultCode **/
    public static final int RESULT_CODE_START_SYSTEM_CAMERA = 0x1007;
    /** 发送/完成 finish activity resultCode **/
    public static final int RESULT_CODE_FINISH_ACTIVITY = 0x1008;

    /** 拍摄操作标记 **/
    public static final int REQUEST_CODE_INTERNAL_CAPTURE = 0x2002;
    /** 预览操作标记 **/
    public static final int REQUEST_CODE_INTERNAL_PHOTO_PREVIEW = 0x2000;
    /** 播放视频标记 **/
    public static final int REQUEST_CODE_INTERNAL_VIDEO_PLAY = 0x2001;

    /**
     * Continues the internal 0x200x series, which stays apart from the 0x100x request and result
     * codes, so a code check can tell the two groups apart.
     */
    public static final int REQUEST_CODE_INTERNAL_ALBUM = 0x2003;
    /** 操作类型 目前有 拍摄,选择,编辑 **/
    public enum OperationType {
        CAPTURE(0x01),
        PICK(0x02),
        EDIT(0x03);

        /**
         * Read directly by callers; in the code shown, only the constructor sets it.
         */
        public int id;

        OperationType(int id){
            this.id = id;
        }
    }
}
