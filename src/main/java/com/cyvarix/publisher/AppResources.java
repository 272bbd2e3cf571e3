/*
 * Copies resource ids of the app's generated R class into constants grouped as layouts, view ids
 * and strings, so library code names them without importing the app's R. Each value is read when
 * the class is initialized, and every field keeps the name of its R entry; renaming or removing a
 * resource in the app means changing the matching line here.
 */
package com.cyvarix.publisher;

import com.valdevo.kubattery.R;

/**
 * The app's resource ids under the names this library uses.
 */
public class AppResources {

    /**
     * Layout ids, one field per layout resource, each named exactly as its R.layout entry.
     */
    public static class LayoutIds {
        public static final int activity_bat_app_wall = R.layout.activity_bat_app_wall;
        public static final int activity_fullscreen_ad = R.layout.activity_fullscreen_ad;
        public static final int card_fullscreen_ad = R.layout.card_fullscreen_ad;
        public static final int container_fullscreen_ad = R.layout.container_fullscreen_ad;
        public static final int item_app_list = R.layout.item_app_list;
        public static final int native_bat_button_bottom = R.layout.native_bat_button_bottom;
        public static final int native_bat_home_bottom = R.layout.native_bat_home_bottom;
        public static final int native_fb_button_bottom = R.layout.native_fb_button_bottom;
        public static final int native_fb_home_bottom = R.layout.native_fb_home_bottom;
    }

    /**
     * View ids are plain ints, so nothing here ties an id to a layout; a lookup only finds the
     * view if the inflated layout contains it.
     */
    public static class ViewIds {
        public static final int btn_native_call_to_action = R.id.btn_native_call_to_action;
        public static final int fl_ad_container = R.id.fl_ad_container;
        public static final int iv_ad_banner = R.id.iv_ad_banner;
        public static final int iv_ad_icon = R.id.iv_ad_icon;
        public static final int iv_ad_rating = R.id.iv_ad_rating;
        public static final int iv_app_icon = R.id.iv_app_icon;
        public static final int iv_btn_app_download = R.id.iv_btn_app_download;
        public static final int iv_close_btn = R.id.iv_close_btn;
        public static final int iv_native_icon = R.id.iv_native_icon;
        public static final int layout_ad_icons = R.id.layout_ad_icons;
        public static final int list_appwall = R.id.list_appwall;
        public static final int media_group = R.id.media_group;
        public static final int mediaview_banner = R.id.mediaview_banner;
        public static final int rl_ad_container = R.id.rl_ad_container;
        public static final int tv_ad_action = R.id.tv_ad_action;
        public static final int tv_ad_desc = R.id.tv_ad_desc;
        public static final int tv_ad_title = R.id.tv_ad_title;
        public static final int tv_app_name = R.id.tv_app_name;
        public static final int tv_app_summary = R.id.tv_app_summary;
        public static final int tv_native_body = R.id.tv_native_body;
        public static final int tv_native_title = R.id.tv_native_title;
    }

    /**
     * Only one string is mapped; a new one is added here the same way as the entries above.
     */
    public static class StringIds {
        public static final int install = R.string.install;
    }
}
