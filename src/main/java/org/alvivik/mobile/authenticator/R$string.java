/*
 * Maps names to the integer identifiers of string resources. These cover toolkit labels for action
 * bars, menus, keyboard shortcuts, search and sharing, plus the app's own text for pattern
 * registration, authentication, deregistration, errors and dialog buttons. Each field is a
 * compile-time constant, so Java inlines its value into any class that reads it. Such classes must
 * be recompiled before they see a changed value.
 */
package org.alvivik.mobile.authenticator;

public final class R$string {
    /**
     * Identifiers with the abc_ prefix name action bar, menu shortcut, search view and share
     * provider labels, and rise by exactly one per entry up to abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131623995;
    public static final int abc_action_bar_up_description = 2131623996;
    public static final int abc_action_menu_overflow_description = 2131623997;
    public static final int abc_action_mode_done = 2131623998;
    public static final int abc_activity_chooser_view_see_all = 2131623999;
    public static final int abc_activitychooserview_choose_application = 2131624000;
    public static final int abc_capital_off = 2131624001;
    public static final int abc_capital_on = 2131624002;
    public static final int abc_menu_alt_shortcut_label = 2131624003;
    public static final int abc_menu_ctrl_shortcut_label = 2131624004;
    public static final int abc_menu_delete_shortcut_label = 2131624005;
    public static final int abc_menu_enter_shortcut_label = 2131624006;
    public static final int abc_menu_function_shortcut_label = 2131624007;
    public static final int abc_menu_meta_shortcut_label = 2131624008;
    public static final int abc_menu_shift_shortcut_label = 2131624009;
    public static final int abc_menu_space_shortcut_label = 2131624010;
    public static final int abc_menu_sym_shortcut_label = 2131624011;
    public static final int abc_prepend_shortcut_label = 2131624012;
    public static final int abc_search_hint = 2131624013;
    public static final int abc_searchview_description_clear = 2131624014;
    public static final int abc_searchview_description_query = 2131624015;
    public static final int abc_searchview_description_search = 2131624016;
    public static final int abc_searchview_description_submit = 2131624017;
    public static final int abc_searchview_description_voice = 2131624018;
    public static final int abc_shareactionprovider_share_with = 2131624019;
    public static final int abc_shareactionprovider_share_with_application = 2131624020;
    public static final int abc_toolbar_collapse_description = 2131624021;
    /**
     * From here on the values skip between entries, so no identifier can be derived by adding an
     * offset to another; refer to each by its field name.
     */
    public static final int app_name = 2131624025;
    public static final int cancel = 2131624030;
    public static final int confirm = 2131624121;
    public static final int default_err_message_no_retry = 2131624123;
    public static final int default_err_message_with_retry = 2131624124;
    public static final int err_miss_permission = 2131624141;
    public static final int err_unprocessable = 2131624142;
    /**
     * Despite the millis suffix, this field holds a resource identifier, not a duration; any delay
     * value lives in the referenced resource itself.
     */
    public static final int kftc_pattern_path_visible_delay_millis = 2131624195;
    public static final int ok = 2131624229;
    public static final int password = 2131624230;
    /**
     * The pattern_ex_ entries name failure messages for pattern input, and the pattern_guide_
     * entries name prompts for drawing it.
     */
    public static final int pattern_ex_lack_node = 2131624238;
    public static final int pattern_ex_not_exist = 2131624239;
    public static final int pattern_ex_not_match = 2131624240;
    public static final int pattern_ex_not_match_cnt = 2131624241;
    public static final int pattern_ex_not_match_reg_again = 2131624242;
    public static final int pattern_guide_etc = 2131624243;
    public static final int pattern_guide_reg = 2131624244;
    public static final int pattern_guide_reg_again = 2131624245;
    /**
     * Titles for the authentication, deregistration and registration pattern screens, each matched
     * by a success_ message further down.
     */
    public static final int pattern_title_auth = 2131624246;
    public static final int pattern_title_dereg = 2131624247;
    public static final int pattern_title_reg = 2131624248;
    public static final int search_menu_title = 2131624286;
    public static final int status_bar_notification_info_overflow = 2131624298;
    public static final int success_auth = 2131624299;
    public static final int success_dereg = 2131624300;
    public static final int success_reg = 2131624301;
    
    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * holder of static constants.
     */
    private R$string() {
    }
}
