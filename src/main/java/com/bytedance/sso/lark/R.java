package com.bytedance.sso.lark;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int lark_sso_ic_back = 0x7f0800d3;

        private drawable() {
        }
    }

    public static final class id {
        public static final int back = 0x7f090064;
        public static final int lark_sso_bottom_bar = 0x7f090123;
        public static final int lark_sso_go_lark = 0x7f090124;
        public static final int lark_sso_guide = 0x7f090125;
        public static final int lark_sso_title_bar = 0x7f090126;
        public static final int lark_sso_webview = 0x7f090127;
        public static final int title = 0x7f090221;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_lark_sso = 0x7f0c001f;

        private layout() {
        }
    }

    public static final class string {
        public static final int lark_sso_activity_title = 0x7f100100;
        public static final int lark_sso_dialog_confirm = 0x7f100101;
        public static final int lark_sso_dialog_desc = 0x7f100102;
        public static final int lark_sso_dialog_title = 0x7f100103;
        public static final int lark_sso_error_unknown = 0x7f100104;
        public static final int lark_sso_start_lark_failed = 0x7f100105;

        private string() {
        }
    }

    public static final class dimen {
        public static final int lark_sso_title_bar_height = 0x7f0700ae;

        private dimen() {
        }
    }
}
