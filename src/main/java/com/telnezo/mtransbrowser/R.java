package com.telnezo.mtransbrowser;

/** @noinspection all*/
public final class R {
    private R() {}

    public static final class drawable {
        public static int main_logo_background = 2131165348;

        private drawable() {}
    }

    public static final class id {
        public static int changeButton = 2131230831;
        public static int errorTextInMainLayout = 2131230900;
        public static int expired = 2131230905;
        public static int go = 2131230925;
        public static int main = 2131230966;
        public static int urlContainer = 2131231206;
        public static int urlInput = 2131231207;
        public static int webView = 2131231218;

        private id() {}
    }

    public static final class layout {
        public static int activity_launcher = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_url = 2131427358;

        private layout() {}
    }

    public static final class mipmap {
        public static int front_logo = 2131558400;
        public static int ic_launcher = 2131558401;
        public static int kkkk = 2131558402;
        public static int logoo = 2131558403;
        public static int m_trans_logo = 2131558404;
        public static int sss = 2131558405;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class xml {
        public static int network_security_config = 2131886080;

        private xml() {}
    }
}
