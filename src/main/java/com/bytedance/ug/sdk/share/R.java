package com.bytedance.ug.sdk.share;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755089;

        public static final int share_sdk_action_copy_url = 2131755387;

        public static final int share_sdk_action_system_share = 2131755390;

        public static final int share_sdk_cancel = 2131755393;

        public static final int share_sdk_clip_failed = 2131755394;

        public static final int share_sdk_clip_sucess = 2131755395;

        public static final int share_sdk_confirm = 2131755396;

        public static final int share_sdk_file_share_save_failed = 2131755397;

        public static final int share_sdk_image_share_save_failed = 2131755398;

        public static final int share_sdk_label_cancel_share = 2131755399;

        public static final int share_sdk_pic_had_saved_to_album = 2131755400;

        public static final int share_sdk_pic_save_failed = 2131755401;

        public static final int share_sdk_share_anyway = 2131755402;

        public static final int share_sdk_share_cancel = 2131755403;

        public static final int share_sdk_share_channel_invalid = 2131755404;

        public static final int share_sdk_share_tip = 2131755405;

        public static final int share_sdk_ss_error_api_error = 2131755406;

        public static final int share_sdk_system_share_fmt_new2 = 2131755407;

        public static final int share_sdk_timeline_non_sdk_share_click_to_see = 2131755408;

        public static final int share_sdk_timeline_non_sdk_share_click_to_see_video = 2131755409;

        public static final int share_sdk_video_share_save_failed = 2131755412;

        public static final int status_bar_notification_info_overflow = 2131755457;
    }
    public static final class xml {
        private xml() {
        }

        public static final int ug_sdk_share_filepaths = 2131951619;
    }
    public static final class dimen {
        private dimen() {
        }

        public static final int notification_large_icon_height = 2131165416;

        public static final int notification_large_icon_width = 2131165417;

        public static final int notification_main_column_padding_top = 2131165418;

        public static final int notification_media_narrow_margin = 2131165419;

        public static final int notification_right_icon_size = 2131165420;

        public static final int notification_right_side_padding_top = 2131165421;

        public static final int notification_small_icon_background_padding = 2131165422;

        public static final int notification_small_icon_size_as_large = 2131165423;

        public static final int notification_subtext_size = 2131165424;

        public static final int notification_top_pad = 2131165425;

        public static final int notification_top_pad_large_text = 2131165426;

        public static final int compat_control_corner_material = 2131165283;

        public static final int compat_button_inset_horizontal_material = 2131165279;

        public static final int compat_button_inset_vertical_material = 2131165280;

        public static final int compat_button_padding_horizontal_material = 2131165281;

        public static final int compat_button_padding_vertical_material = 2131165282;

        public static final int notification_action_icon_size = 2131165412;

        public static final int notification_action_text_size = 2131165413;

        public static final int notification_big_circle_margin = 2131165414;

        public static final int notification_content_margin_start = 2131165415;
    }
    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = { 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871 };

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968864, 2130968872, 2130968873, 2130968874, 2130969230 };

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
    }
    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131361817;
    }
    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification_Info = 2131820848;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131820850;

        public static final int TextAppearance_Compat_Notification_Time = 2131820853;

        public static final int TextAppearance_Compat_Notification_Title = 2131820855;

        public static final int Widget_Compat_NotificationActionContainer = 2131821037;

        public static final int Widget_Compat_NotificationActionText = 2131821038;

        public static final int TextAppearance_Compat_Notification = 2131820847;
    }


    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131492959;

        public static final int notification_action_tombstone = 2131492960;

        public static final int notification_template_custom_big = 2131492967;

        public static final int notification_template_icon_group = 2131492968;

        public static final int notification_template_part_chronometer = 2131492972;

        public static final int notification_template_part_time = 2131492973;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131296308;

        public static final int action_divider = 2131296310;

        public static final int action_image = 2131296311;

        public static final int action_text = 2131296317;

        public static final int actions = 2131296318;

        public static final int async = 2131296349;

        public static final int blocking = 2131296360;

        public static final int chronometer = 2131296405;

        public static final int forever = 2131296488;

        public static final int icon = 2131296522;

        public static final int icon_group = 2131296523;

        public static final int info = 2131296535;

        public static final int italic = 2131296537;

        public static final int line1 = 2131296562;

        public static final int line3 = 2131296563;

        public static final int normal = 2131296593;

        public static final int notification_background = 2131296594;

        public static final int notification_main_column = 2131296598;

        public static final int notification_main_column_container = 2131296599;

        public static final int right_icon = 2131296666;

        public static final int right_side = 2131296668;

        public static final int tag_transition_group = 2131296776;

        public static final int text = 2131296781;

        public static final int text2 = 2131296783;

        public static final int time = 2131296800;

        public static final int title = 2131296801;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131230983;

        public static final int notification_bg = 2131230984;

        public static final int notification_bg_low = 2131230985;

        public static final int notification_bg_low_normal = 2131230986;

        public static final int notification_bg_low_pressed = 2131230987;

        public static final int notification_bg_normal = 2131230988;

        public static final int notification_bg_normal_pressed = 2131230989;

        public static final int notification_icon_background = 2131230990;

        public static final int notification_template_icon_bg = 2131230991;

        public static final int notification_template_icon_low_bg = 2131230992;

        public static final int notification_tile_bg = 2131230993;

        public static final int notify_panel_notification_icon_bg = 2131230994;

        public static final int report_icon_svg = 2131231005;

        public static final int share_sdk_doneicon_popup_textpage = 2131231032;

        public static final int share_sdk_close_popup_textpage = 2131231031;

        public static final int share_sdk_share_icon_copylink = 2131231034;

        public static final int share_sdk_share_icon_system = 2131231037;
    }

    public static final class attr {
        private attr() {
        }


        //font
        public static final int font = 2130968864;

        //font provider certs
        public static final int fontProviderCerts = 2130968867;

        //font provider fetch strategy
        public static final int fontProviderFetchStrategy = 2130968868;

        //font provider authority
        public static final int fontProviderAuthority = 2130968866;

        //font style
        public static final int fontStyle = 2130968872;

        //font weight
        public static final int fontWeight = 2130968874;

        //font provider package
        public static final int fontProviderPackage = 2130968870;

        //font provider fetch timeout
        public static final int fontProviderFetchTimeout = 2130968869;

        //font provider query
        public static final int fontProviderQuery = 2130968871;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099832;

        public static final int notification_icon_bg_color = 2131099833;

        public static final int ripple_material_light = 2131099854;

        public static final int secondary_text_default_material_light = 2131099860;

    }

}
