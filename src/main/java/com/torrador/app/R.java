package com.torrador.app;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int app_icon = 2131099649;
        public static int ic_google_logo = 2131099677;
        public static int ic_launcher_foreground = 2131099678;
        public static int ic_verified = 2131099682;
        public static int support_icon = 2131099696;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;
    }
    public static final class style {
        private style() {}
        public static int Theme_FinWallet = 2131492874;
    }
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2130968591;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131427331;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131623936;
    }
}
