package com.valvavio.plugin.adwidget;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int half_transparent = 0x7f060000;
        public static final int pop_panel_rec_title = 0x7f060001;
        public static final int quantum_panel_text_color = 0x7f060002;
        public static final int recommend_content_color = 0x7f060003;
        public static final int recommend_divider_color = 0x7f060004;
        public static final int recommend_install_normal_color = 0x7f060005;
        public static final int recommend_install_pressed_color = 0x7f060006;
        public static final int recommend_name_color = 0x7f060007;
        public static final int workspace_icon_text_color = 0x7f060008;
    }

    public static final class dimen {
        public static final int dynamic_grid_icon_drawable_padding = 0x7f050001;
        public static final int folder_bottom_height = 0x7f050002;
        public static final int folder_cell_height = 0x7f050003;
        public static final int folder_cell_width = 0x7f050004;
        public static final int folder_icon_margin_top = 0x7f050005;
        public static final int folder_icon_size = 0x7f050006;
        public static final int folder_like_padding = 0x7f050007;
        public static final int folder_padding_top = 0x7f050008;
        public static final int menu_like_height = 0x7f050009;
        public static final int menu_like_padding = 0x7f05000a;
        public static final int menu_like_width_min = 0x7f05000b;
        public static final int pop_menu_item_height = 0x7f05000c;
        public static final int pop_menu_item_width = 0x7f05000d;
        public static final int popmenu_recommend_view_height = 0x7f05000e;
        public static final int popmenu_recommend_view_width = 0x7f05000f;
        public static final int recommend_actionbar_height = 0x7f050010;
        public static final int recommend_divider_height = 0x7f050011;
        public static final int recommend_icon_size = 0x7f050012;
        public static final int recommend_install_height = 0x7f050013;
        public static final int recommend_install_width = 0x7f050014;
        public static final int recommend_name_size = 0x7f050015;
        public static final int recommend_title_height = 0x7f050016;
        public static final int refresh_padding = 0x7f050017;
        public static final int title_padding = 0x7f050000;
    }

    public static final class drawable {
        public static final int actionbar_back = 0x7f020000;
        public static final int ad_desk = 0x7f020001;
        public static final int ad_folder_close = 0x7f020002;
        public static final int ad_folder_refresh = 0x7f020003;
        public static final int ad_open = 0x7f020004;
        public static final int ad_reload = 0x7f020005;
        public static final int ad_reload_mask = 0x7f020006;
        public static final int app_picks = 0x7f020007;
        public static final int close = 0x7f020008;
        public static final int close_pressed = 0x7f020009;
        public static final int close_state = 0x7f02000a;
        public static final int ic_allapps = 0x7f02000b;
        public static final int list_item_color_bg = 0x7f02000c;
        public static final int menu_like_refresh = 0x7f02000d;
        public static final int pay = 0x7f02000e;
        public static final int pop_menu_only = 0x7f02000f;
        public static final int pop_menu_only_focus = 0x7f020010;
        public static final int pop_menu_only_normal = 0x7f020011;
        public static final int popmenu_category = 0x7f020012;
        public static final int popmenu_icon = 0x7f020013;
        public static final int recommend_install_bg = 0x7f020014;
        public static final int tips = 0x7f020015;
    }

    public static final class id {
        public static final int custom_actionbar = 0x7f08001b;
        public static final int edt_title = 0x7f080002;
        public static final int folder_container = 0x7f080005;
        public static final int grid_folder = 0x7f080004;
        public static final int header = 0x7f080001;
        public static final int icon = 0x7f080008;
        public static final int img_close = 0x7f080006;
        public static final int img_icon = 0x7f080017;
        public static final int img_refresh = 0x7f080003;
        public static final int img_widget = 0x7f08000c;
        public static final int main_container = 0x7f080000;
        public static final int menu_like = 0x7f080007;
        public static final int popmenu_recommend_category = 0x7f080014;
        public static final int popmenu_recommend_icon = 0x7f080010;
        public static final int popmenu_recommend_icon_seat = 0x7f08000f;
        public static final int popmenu_recommend_name = 0x7f080012;
        public static final int popmenu_recommend_refresh = 0x7f080013;
        public static final int popmenu_recommend_size = 0x7f080016;
        public static final int popmenu_recommend_star = 0x7f080015;
        public static final int popmenu_recommend_tips = 0x7f080011;
        public static final int popmenu_recommend_title = 0x7f08000e;
        public static final int popmenu_recommend_view = 0x7f08000d;
        public static final int preview_background = 0x7f08000b;
        public static final int recommend_recyclerview = 0x7f08001e;
        public static final int tips = 0x7f080009;
        public static final int title = 0x7f08001c;
        public static final int txt_content = 0x7f08001a;
        public static final int txt_install = 0x7f080019;
        public static final int txt_name = 0x7f080018;
        public static final int txt_title = 0x7f08000a;
        public static final int up = 0x7f08001d;
    }

    public static final class layout {
        public static final int ad_activity = 0x7f030000;
        public static final int ad_folder_like_activity = 0x7f030001;
        public static final int ad_item = 0x7f030002;
        public static final int ad_menu_like_activity = 0x7f030003;
        public static final int ad_widget_1x1 = 0x7f030004;
        public static final int menu_like_item = 0x7f030005;
        public static final int popmenu_recomment = 0x7f030006;
        public static final int recommend_item = 0x7f030007;
        public static final int theme_recommend = 0x7f030008;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int folder_name_hint = 0x7f040001;
        public static final int folder_recommend_config = 0x7f040009;
        public static final int menu_like_tip = 0x7f040002;
        public static final int menu_recommend_config = 0x7f04000a;
        public static final int play_store_not_found = 0x7f040003;
        public static final int popmenu_recommend_config = 0x7f04000b;
        public static final int popmenu_recommend_title = 0x7f040008;
        public static final int recommend_install = 0x7f040004;
        public static final int recommend_lable = 0x7f040005;
        public static final int recommend_title = 0x7f040006;
        public static final int theme_recommend_shortcut_config = 0x7f04000c;
        public static final int vir_folder_shortcut_config = 0x7f04000d;
        public static final int vir_folder_widget_config = 0x7f04000e;
        public static final int widget_name = 0x7f040007;
    }

    public static final class style {
        public static final int Icon = 0x7f070000;
        public static final int Theme = 0x7f070001;
    }
}
