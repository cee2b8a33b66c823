package com.valneren.flutter.networkprotocol;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755089;

        private string() {
        }
    }
}
