package com.zalritix.videoplus.client.jxsdk;

public final class R {
    public static final class string {
        public static final int app_name = 2131230910;
    }
    public static final class raw {
        public static final int ystenssl = 2131165191;
    }
}
