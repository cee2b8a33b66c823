package com.ss.android.account.ug_sdk_bus;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f100051;

        private string() {
        }
    }
}
