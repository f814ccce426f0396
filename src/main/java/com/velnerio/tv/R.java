package com.velnerio.tv;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int banner = 2131034113;
        public static int velnerio_logo = 2131034201;
        public static int splash_blank = 2131034215;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131361792;
    }
    public static final class raw {
        private raw() {}
        public static int splash = 2131492864;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131558401;
    }
    public static final class style {
        private style() {}
        public static int Theme_VelnerioTV = 2131623981;
    }
}
