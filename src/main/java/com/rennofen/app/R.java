package com.rennofen.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int app_icon = 0x7f040001;
        public static int ic_launcher = 0x7f040008;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f080001;
    }

    public static final class style {
        private style() {}
        public static int Theme_ParseVideo = 0x7f090008;
    }
}
