package xin.sparkle.brightness;

public final class R {
    public static final class xml {
        public static final int config=0x7f090000;
    }
    public static final class style {
        public static final int BrightnessEachModule=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int brightness_about=0x7f070001;
        public static final int brightness_qs_tile_tips=0x7f070002;
        public static final int brightness_qs_tile_title=0x7f070003;
        public static final int brightness_setting_tips=0x7f070004;
        public static final int share=0x7f070005;
    }
    public static final class menu {
        public static final int menu_setting=0x7f060000;
    }
    public static final class layout {
        public static final int activity_brightness_home=0x7f050000;
        public static final int activity_brightness_more=0x7f050001;
        public static final int layout_brightness_quick_item=0x7f050002;
    }
    public static final class id {
        public static final int about_tips=0x7f040000;
        public static final int accessibility_overlay=0x7f040001;
        public static final int add_my_colors=0x7f040002;
        public static final int add_quick_setting=0x7f040003;
        public static final int add_submit=0x7f040004;
        public static final int alpha_bar=0x7f040005;
        public static final int alpha_title=0x7f040006;
        public static final int blue_bar=0x7f040007;
        public static final int blue_title=0x7f040008;
        public static final int green_bar=0x7f040009;
        public static final int green_title=0x7f04000a;
        public static final int image_view=0x7f04000b;
        public static final int info_preview=0x7f04000c;
        public static final int ku_provided=0x7f04000d;
        public static final int more=0x7f04000e;
        public static final int preview=0x7f04000f;
        public static final int qs_tile_tips=0x7f040010;
        public static final int quick_setting_items=0x7f040011;
        public static final int quick_setting_root=0x7f040012;
        public static final int red_bar=0x7f040013;
        public static final int red_title=0x7f040014;
        public static final int result=0x7f040015;
        public static final int share=0x7f040016;
        public static final int switch_btn=0x7f040017;
        public static final int sys_brightness_bar=0x7f040018;
        public static final int sys_brightness_title=0x7f040019;
        public static final int tips=0x7f04001a;
    }
    public static final class drawable {
        public static final int bg_rect=0x7f030000;
        public static final int bg_round=0x7f030001;
        public static final int btn_selector=0x7f030002;
        public static final int ic_brightness=0x7f030003;
    }
    public static final class color {
        public static final int colorPrimary=0x7f020000;
    }
    public static final class attr {
        public static final int sp_key_brightness__quick_colors=0x7f010000;
        public static final int sp_key_brightness_color=0x7f010001;
        public static final int sp_key_brightness_switch=0x7f010002;
    }
}
