package xin.sparkle.brightness.library;

public final class R {

    public static final class attr {
        public static final int sp_key_brightness_color = 2130771969;
        public static final int sp_key_brightness__quick_colors = 2130771968;
        public static final int sp_key_brightness_switch = 2130771970;
    }

    public static final class color {
        public static final int colorPrimary = 2130837504;
    }

    public static final class drawable {
        public static final int bg_rect = 2130903040;
        public static final int bg_round = 2130903041;
        public static final int btn_selector = 2130903042;
        public static final int ic_brightness = 2130903043;
    }

    public static final class id {
        public static final int about_tips = 2130968576;
        public static final int accessibility_overlay = 2130968577;
        public static final int add_my_colors = 2130968578;
        public static final int add_quick_setting = 2130968579;
        public static final int add_submit = 2130968580;
        public static final int alpha_bar = 2130968581;
        public static final int alpha_title = 2130968582;
        public static final int blue_bar = 2130968583;
        public static final int blue_title = 2130968584;
        public static final int green_bar = 2130968585;
        public static final int green_title = 2130968586;
        public static final int image_view = 2130968587;
        public static final int info_preview = 2130968588;
        public static final int ku_provided = 2130968589;
        public static final int more = 2130968590;
        public static final int preview = 2130968591;
        public static final int qs_tile_tips = 2130968592;
        public static final int quick_setting_items = 2130968593;
        public static final int quick_setting_root = 2130968594;
        public static final int red_bar = 2130968595;
        public static final int red_title = 2130968596;
        public static final int result = 2130968597;
        public static final int switch_btn = 2130968599;
        public static final int sys_brightness_bar = 2130968600;
        public static final int sys_brightness_title = 2130968601;
        public static final int tips = 2130968602;
    }

    public static final class layout {
        public static final int activity_brightness_home = 2131034112;
        public static final int activity_brightness_more = 2131034113;
        public static final int layout_brightness_quick_item = 2131034114;
    }

    public static final class string {
        public static final int brightness_about = 2131165185;
        public static final int brightness_qs_tile_tips = 2131165186;
        public static final int brightness_qs_tile_title = 2131165187;
        public static final int brightness_setting_tips = 2131165188;
    }

    public static final class style {
        public static final int BrightnessEachModule = 2131230720;
    }
}
