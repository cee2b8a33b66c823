package com.bytedance.article.common.setting;

public final class R {
    
    private R(){}

    
    public static final class string {

        public static final int hours_ago = 2131755247;
        public static final int just_now = 2131755256;
        public static final int minutes_ago = 2131755285;

        private string() {}
    }
}
