package com.bytedance.share_qq;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 0x7f040120;
        public static final int fontProviderAuthority = 0x7f040122;
        public static final int fontProviderCerts = 0x7f040123;
        public static final int fontProviderFetchStrategy = 0x7f040124;
        public static final int fontProviderFetchTimeout = 0x7f040125;
        public static final int fontProviderPackage = 0x7f040126;
        public static final int fontProviderQuery = 0x7f040127;
        public static final int fontStyle = 0x7f040128;
        public static final int fontWeight = 0x7f04012a;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0600b8;
        public static final int notification_icon_bg_color = 0x7f0600b9;
        public static final int ripple_material_light = 0x7f0600ce;
        public static final int secondary_text_default_material_light = 0x7f0600d4;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07005f;
        public static final int compat_button_inset_vertical_material = 0x7f070060;
        public static final int compat_button_padding_horizontal_material = 0x7f070061;
        public static final int compat_button_padding_vertical_material = 0x7f070062;
        public static final int compat_control_corner_material = 0x7f070063;
        public static final int notification_action_icon_size = 0x7f0700e4;
        public static final int notification_action_text_size = 0x7f0700e5;
        public static final int notification_big_circle_margin = 0x7f0700e6;
        public static final int notification_content_margin_start = 0x7f0700e7;
        public static final int notification_large_icon_height = 0x7f0700e8;
        public static final int notification_large_icon_width = 0x7f0700e9;
        public static final int notification_main_column_padding_top = 0x7f0700ea;
        public static final int notification_media_narrow_margin = 0x7f0700eb;
        public static final int notification_right_icon_size = 0x7f0700ec;
        public static final int notification_right_side_padding_top = 0x7f0700ed;
        public static final int notification_small_icon_background_padding = 0x7f0700ee;
        public static final int notification_small_icon_size_as_large = 0x7f0700ef;
        public static final int notification_subtext_size = 0x7f0700f0;
        public static final int notification_top_pad = 0x7f0700f1;
        public static final int notification_top_pad_large_text = 0x7f0700f2;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f080107;
        public static final int notification_bg = 0x7f080108;
        public static final int notification_bg_low = 0x7f080109;
        public static final int notification_bg_low_normal = 0x7f08010a;
        public static final int notification_bg_low_pressed = 0x7f08010b;
        public static final int notification_bg_normal = 0x7f08010c;
        public static final int notification_bg_normal_pressed = 0x7f08010d;
        public static final int notification_icon_background = 0x7f08010e;
        public static final int notification_template_icon_bg = 0x7f08010f;
        public static final int notification_template_icon_low_bg = 0x7f080110;
        public static final int notification_tile_bg = 0x7f080111;
        public static final int notify_panel_notification_icon_bg = 0x7f080112;
        public static final int report_icon_svg = 0x7f08011d;
        public static final int share_sdk_close_popup_textpage = 0x7f080137;
        public static final int share_sdk_doneicon_popup_textpage = 0x7f080138;
        public static final int share_sdk_share_icon_copylink = 0x7f08013a;
        public static final int share_sdk_share_icon_qq = 0x7f08013b;
        public static final int share_sdk_share_icon_qzone = 0x7f08013c;
        public static final int share_sdk_share_icon_system = 0x7f08013d;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 0x7f090034;
        public static final int action_divider = 0x7f090036;
        public static final int action_image = 0x7f090037;
        public static final int action_text = 0x7f09003d;
        public static final int actions = 0x7f09003e;
        public static final int async = 0x7f09005d;
        public static final int blocking = 0x7f090068;
        public static final int chronometer = 0x7f090095;
        public static final int forever = 0x7f0900e8;
        public static final int icon = 0x7f09010a;
        public static final int icon_group = 0x7f09010b;
        public static final int info = 0x7f090117;
        public static final int italic = 0x7f090119;
        public static final int line1 = 0x7f090132;
        public static final int line3 = 0x7f090133;
        public static final int normal = 0x7f090151;
        public static final int notification_background = 0x7f090152;
        public static final int notification_main_column = 0x7f090156;
        public static final int notification_main_column_container = 0x7f090157;
        public static final int right_icon = 0x7f09019a;
        public static final int right_side = 0x7f09019c;
        public static final int tag_transition_group = 0x7f090208;
        public static final int text = 0x7f09020d;
        public static final int text2 = 0x7f09020f;
        public static final int time = 0x7f090220;
        public static final int title = 0x7f090221;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0a0019;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c005f;
        public static final int notification_action_tombstone = 0x7f0c0060;
        public static final int notification_template_custom_big = 0x7f0c0067;
        public static final int notification_template_icon_group = 0x7f0c0068;
        public static final int notification_template_part_chronometer = 0x7f0c006c;
        public static final int notification_template_part_time = 0x7f0c006d;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f100051;
        public static final int status_bar_notification_info_overflow = 0x7f1001c1;

        /**
         * Share SDK Menu Action
         */
        public static final int share_sdk_action_qq_share = 0x7f10017c;
        public static final int share_sdk_action_qzone_share = 0x7f10017d;
        public static final int share_sdk_action_system_share = 0x7f10017e;
        public static final int share_sdk_action_copy_url = 0x7f10017b;


        /**
         * Share SDK Common
         */
        public static final int share_sdk_confirm = 0x7f100184;
        public static final int share_sdk_cancel = 0x7f100181;


        /**
         * SS Error
         */
        public static final int share_sdk_ss_error_api_error = 0x7f10018e;


        public static final int share_sdk_image_share_save_failed = 0x7f100186;
        public static final int share_sdk_video_share_save_failed = 0x7f100194;
        public static final int share_sdk_file_share_save_failed = 0x7f100185;

        public static final int share_sdk_system_share_fmt_new2 = 0x7f10018f;
        public static final int share_sdk_clip_failed = 0x7f100182;
        public static final int share_sdk_clip_sucess = 0x7f100183;
        public static final int share_sdk_toast_qq_not_install = 0x7f100192;

        public static final int share_sdk_share_channel_invalid = 0x7f10018c;

        public static final int share_sdk_timeline_non_sdk_share_click_to_see = 0x7f100190;

        public static final int share_sdk_share_tip = 0x7f10018d;
        public static final int share_sdk_pic_save_failed = 0x7f100189;
        public static final int share_sdk_share_anyway = 0x7f10018a;
        public static final int share_sdk_share_cancel = 0x7f10018b;
        public static final int share_sdk_label_cancel_share = 0x7f100187;
        public static final int share_sdk_pic_had_saved_to_album = 0x7f100188;
        public static final int share_sdk_timeline_non_sdk_share_click_to_see_video = 0x7f100191;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f11012f;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110130;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110132;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110135;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f110137;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1101ed;
        public static final int Widget_Compat_NotificationActionText = 0x7f1101ee;

        private style() {
        }
    }

    public static final class xml {
        public static final int ug_sdk_share_filepaths = 0x7f130003;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {
                0x7f040122, 0x7f040123, 0x7f040124, 0x7f040125,
                0x7f040126, 0x7f040127
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040120,
                0x7f040128, 0x7f040129, 0x7f04012a, 0x7f04028e
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }
}
