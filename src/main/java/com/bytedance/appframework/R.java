package com.bytedance.appframework;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int content_view_wrapper = 2131296419;

        private id() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755089;

        private string() {
        }
    }

    public static final class attr {
        public static final int auto_aspectRatio = 2130968630;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int AutoLayout_Layout_auto_aspectRatio = 0;
        public static final int[] AutoLayout_Layout = new int[]{R.attr.auto_aspectRatio};

        private styleable() {
        }
    }
}
