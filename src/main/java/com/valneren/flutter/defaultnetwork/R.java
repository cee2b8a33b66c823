package com.valneren.flutter.defaultnetwork;

public final class R {
    private R() {
    }

    public static final class string {
        public final static int app_name = 2131755089;

        public final static int hours_ago = 2131755247;

        public final static int just_now = 2131755256;

        public final static int minutes_ago = 2131755285;

        private string() {
        }
    }

    public static final class layout {
        public static final int network_ttnet_inner_debug_activity = 2131492941;

        private layout() {
        }
    }

    public static final class id {

        public static final int log_switcher = 2131296571;

        public static final int x86_support = 2131296873;

        private id() {
        }
    }
}
