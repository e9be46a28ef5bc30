package com.fendara.androidcore;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int bright_blue=0x7f06000a;
        public static final int bright_red=0x7f06000b;
        public static final int dark=0x7f06000d;
        public static final int light=0x7f06000c;
        public static final int route_123=0x7f060007;
        public static final int route_456=0x7f060008;
        public static final int route_7=0x7f060009;
        public static final int route_ACE=0x7f060000;
        public static final int route_BDFM=0x7f060001;
        public static final int route_G=0x7f060002;
        public static final int route_JZ=0x7f060003;
        public static final int route_L=0x7f060004;
        public static final int route_NQR=0x7f060005;
        public static final int route_S=0x7f060006;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02000a;
        public static final int tab_button=0x7f020033;
        public static final int tab_default=0x7f020034;
        public static final int tab_divider=0x7f020035;
        public static final int tab_pressed=0x7f020036;
        public static final int tab_selected=0x7f020037;
    }
    public static final class layout {
        public static final int tab_button=0x7f03000a;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int EnfieldNormal=0x7f080002;
        public static final int EnfieldNormal_Light=0x7f080004;
        public static final int EnfieldNormal_White=0x7f080003;
        public static final int EnfieldTabButton=0x7f080005;
    }
}
