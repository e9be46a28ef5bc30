package com.fendara.maps;

public final class R {
    public static final class array {
        public static final int days_of_the_week=0x7f090000;
        public static final int line_colors=0x7f090002;
        public static final int line_names=0x7f090001;
    }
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
        public static final int background=0x7f020001;
        public static final int fade_overlay=0x7f020005;
        public static final int ic_alert_add=0x7f020007;
        public static final int ic_alert_delete=0x7f020008;
        public static final int ic_alert_edit=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int ic_stat_status=0x7f02000d;
        public static final int ic_status=0x7f02000e;
        public static final int ic_status_alert=0x7f02000f;
        public static final int ic_status_alert_2=0x7f020010;
        public static final int list_divider=0x7f020011;
        public static final int rect_button=0x7f020017;
        public static final int rect_button_default=0x7f020018;
        public static final int rect_button_pressed=0x7f020019;
        public static final int rect_button_selected=0x7f02001a;
        public static final int rect_button_text_colo=0x7f02001b;
        public static final int route_1=0x7f02001c;
        public static final int route_2=0x7f02001d;
        public static final int route_3=0x7f02001e;
        public static final int route_4=0x7f02001f;
        public static final int route_5=0x7f020020;
        public static final int route_6=0x7f020021;
        public static final int route_7=0x7f020022;
        public static final int route_a=0x7f020023;
        public static final int route_b=0x7f020024;
        public static final int route_c=0x7f020025;
        public static final int route_d=0x7f020026;
        public static final int route_e=0x7f020027;
        public static final int route_f=0x7f020028;
        public static final int route_g=0x7f020029;
        public static final int route_j=0x7f02002a;
        public static final int route_l=0x7f02002b;
        public static final int route_m=0x7f02002c;
        public static final int route_n=0x7f02002d;
        public static final int route_q=0x7f02002e;
        public static final int route_r=0x7f02002f;
        public static final int route_s=0x7f020030;
        public static final int route_sir=0x7f020031;
        public static final int route_z=0x7f020032;
        public static final int tab_button=0x7f020033;
        public static final int tab_default=0x7f020034;
        public static final int tab_divider=0x7f020035;
        public static final int tab_pressed=0x7f020036;
        public static final int tab_selected=0x7f020037;
    }
    public static final class id {
        public static final int alert_entry=0x7f0a0001;
        public static final int alert_lines=0x7f0a0003;
        public static final int alert_time=0x7f0a0002;
        public static final int arrival_time=0x7f0a001e;
        public static final int cancelButton=0x7f0a0012;
        public static final int configure_alert_viewgroup=0x7f0a0000;
        public static final int days_of_the_week_text=0x7f0a0010;
        public static final int delete_button=0x7f0a0005;
        public static final int direction_holder=0x7f0a001f;
        public static final int edit_button=0x7f0a0004;
        public static final int end_text=0x7f0a000f;
        public static final int intervalAlert=0x7f0a000b;
        public static final int interval_all_day=0x7f0a000c;
        public static final int line=0x7f0a0029;
        public static final int lineNumbers=0x7f0a0015;
        public static final int line_status=0x7f0a0013;
        public static final int linesButton=0x7f0a0009;
        public static final int okButton=0x7f0a0011;
        public static final int pager=0x7f0a0027;
        public static final int path_entry=0x7f0a001c;
        public static final int path_fragement_container=0x7f0a0020;
        public static final int route_indicator=0x7f0a0014;
        public static final int start_end_time_section=0x7f0a000d;
        public static final int start_text=0x7f0a000e;
        public static final int station_identifier=0x7f0a001d;
        public static final int status=0x7f0a0016;
        public static final int subway_status=0x7f0a0028;
        public static final int tabs=0x7f0a0026;
        public static final int timeOfDayAlert=0x7f0a000a;
        public static final int timetext=0x7f0a0008;
    }
    public static final class layout {
        public static final int alert_entry=0x7f030000;
        public static final int configure_alert=0x7f030002;
        public static final int line_status=0x7f030003;
        public static final int path_entry=0x7f030005;
        public static final int pathfinding_activity=0x7f030006;
        public static final int status=0x7f030008;
        public static final int subway_status=0x7f030009;
        public static final int tab_button=0x7f03000a;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int bt_tab=0x7f070004;
        public static final int bus_tab=0x7f070005;
        public static final int hello=0x7f070001;
        public static final int rails_tab=0x7f070003;
        public static final int subway_exit=0x7f070008;
        public static final int subway_tab=0x7f070002;
        public static final int subway_take=0x7f070006;
        public static final int subway_toward=0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int EnfieldNormal=0x7f080002;
        public static final int EnfieldNormal_Light=0x7f080004;
        public static final int EnfieldNormal_White=0x7f080003;
        public static final int EnfieldTabButton=0x7f080005;
        public static final int TimeDateDialogTheme=0x7f080006;
    }
}
