package com.nineoldandroids;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f0201be;
        public static final int ic_launcher=0x7f0201c0;
    }
    public static final class string {
        public static final int app_name=0x7f0a0068;
    }
    public static final class style {
        public static final int AppTheme=0x7f0d00e8;
    }
}
