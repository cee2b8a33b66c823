package com.valneren.flutter.commonprotocol;

public final class R {
    private R() {
    }

    public static final class string {
        public final static int app_name = 2131755089;

        private string() {
        }
    }
}
