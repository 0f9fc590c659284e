/*
 * Holds int constants that stand for string resource ids, grouped in the nested StringIds class.
 * NotificationBroadcast reads StringIds.app_name and passes it to Context.getString for the
 * notification title. getString looks up whatever resource has that id, so these values only work
 * while they match the ids of the resources built into the running app. Apart from app_name, every
 * field is a compile-time constant, so other classes that read those fields copy the number when
 * they are compiled. After a constant changes, the classes that read it must be compiled again.
 * The nested class has no instances and holds no state besides these fields.
 */
package com.example.android.localnotification;

/**
 * Provides access to application resource constants.
 */
public final class AppResources {

    /**
     * String Resources
     */
    public static final class StringIds {
        /** R.string.abc_action_bar_home_description */
        public static final int abc_action_bar_home_description = 2131623936;
        /** R.string.abc_action_bar_up_description */
        public static final int abc_action_bar_up_description = 2131623937;
        /** R.string.abc_action_menu_overflow_description */
        public static final int abc_action_menu_overflow_description = 2131623938;
        /** R.string.abc_action_mode_done */
        public static final int abc_action_mode_done = 2131623939;
        /** R.string.abc_activity_chooser_view_see_all */
        public static final int abc_activity_chooser_view_see_all = 2131623940;
        /** R.string.abc_activitychooserview_choose_application */
        public static final int abc_activitychooserview_choose_application = 2131623941;
        /** R.string.abc_capital_off */
        public static final int abc_capital_off = 2131623942;
        /** R.string.abc_capital_on */
        public static final int abc_capital_on = 2131623943;
        /** R.string.abc_font_family_body_1_material */
        public static final int abc_font_family_body_1_material = 2131623944;
        /** R.string.abc_font_family_body_2_material */
        public static final int abc_font_family_body_2_material = 2131623945;
        /** R.string.abc_font_family_button_material */
        public static final int abc_font_family_button_material = 2131623946;
        /** R.string.abc_font_family_caption_material */
        public static final int abc_font_family_caption_material = 2131623947;
        /** R.string.abc_font_family_display_1_material */
        public static final int abc_font_family_display_1_material = 2131623948;
        /** R.string.abc_font_family_display_2_material */
        public static final int abc_font_family_display_2_material = 2131623949;
        /** R.string.abc_font_family_display_3_material */
        public static final int abc_font_family_display_3_material = 2131623950;
        /** R.string.abc_font_family_display_4_material */
        public static final int abc_font_family_display_4_material = 2131623951;
        /** R.string.abc_font_family_headline_material */
        public static final int abc_font_family_headline_material = 2131623952;
        /** R.string.abc_font_family_menu_material */
        public static final int abc_font_family_menu_material = 2131623953;
        /** R.string.abc_font_family_subhead_material */
        public static final int abc_font_family_subhead_material = 2131623954;
        /** R.string.abc_font_family_title_material */
        public static final int abc_font_family_title_material = 2131623955;
        /** R.string.abc_search_hint */
        public static final int abc_search_hint = 2131623956;
        /** R.string.abc_searchview_description_clear */
        public static final int abc_searchview_description_clear = 2131623957;
        /** R.string.abc_searchview_description_query */
        public static final int abc_searchview_description_query = 2131623958;
        /** R.string.abc_searchview_description_search */
        public static final int abc_searchview_description_search = 2131623959;
        /** R.string.abc_searchview_description_submit */
        public static final int abc_searchview_description_submit = 2131623960;
        /** R.string.abc_searchview_description_voice */
        public static final int abc_searchview_description_voice = 2131623961;
        /** R.string.abc_shareactionprovider_share_with */
        public static final int abc_shareactionprovider_share_with = 2131623962;
        /** R.string.abc_shareactionprovider_share_with_application */
        public static final int abc_shareactionprovider_share_with_application = 2131623963;
        /** R.string.abc_toolbar_collapse_description */
        public static final int abc_toolbar_collapse_description = 2131623964;
        /** R.string.app_name */
        public static final int app_name;
        /** R.string.search_menu_title */
        public static final int search_menu_title = 2131624071;
        /** R.string.status_bar_notification_info_overflow */
        public static final int status_bar_notification_info_overflow = 2131624079;

        static {
            // app_name is assigned in this static block, not where it is declared, so it is not a
            // compile-time constant. Other classes therefore read the field at run time, which
            // initializes StringIds on first use, and they do not keep a copy of the number. As a
            // blank final field it must be assigned exactly once, here, before the class finishes
            // initializing. Any other initializer added to this block runs in the order the code
            // is written.
            app_name = 2131623965;
        }
    }
}
