/*
 * Maps view and element names to int identifiers, which code can use to find or compare elements
 * by a static read. Most fields are compile-time constants taken from integer literals, rising in
 * declaration order from 2131296316 to 2131296707. Three fields are blank finals set in the static
 * initializer, so they are read when the program runs. One of them, fsc_btn_alert_negative, is
 * declared out of value order.
 */
package org.alvivik.mobile.authenticator.fingerprint;

public final class R$id {
    /**
     * The private constructor blocks instances; the class only carries static fields.
     */
    private R$id() { }

    /**
     * This is the smallest identifier in the class. The literal-valued fields after it grow by at
     * least 1 each, so no two of them share a value.
     */
    public static final int action0 = 2131296316;
    public static final int action_bar = 2131296317;
    public static final int action_bar_activity_content = 2131296318;
    public static final int action_bar_container = 2131296319;
    public static final int action_bar_root = 2131296320;
    public static final int action_bar_spinner = 2131296321;
    public static final int action_bar_subtitle = 2131296322;
    public static final int action_bar_title = 2131296323;
    public static final int action_container = 2131296324;
    public static final int action_context_bar = 2131296325;
    public static final int action_divider = 2131296326;
    public static final int action_image = 2131296327;
    public static final int action_menu_divider = 2131296328;
    public static final int action_menu_presenter = 2131296329;
    public static final int action_mode_bar = 2131296330;
    public static final int action_mode_bar_stub = 2131296331;
    public static final int action_mode_close_button = 2131296332;
    public static final int action_text = 2131296333;
    public static final int actions = 2131296334;
    public static final int activity_chooser_view_content = 2131296335;
    public static final int add = 2131296337;
    public static final int alertTitle = 2131296340;
    public static final int async = 2131296347;
    public static final int blocking = 2131296357;
    public static final int bottom = 2131296358;
    public static final int buttonPanel = 2131296368;
    public static final int cancel_action = 2131296370;
    public static final int checkbox = 2131296391;
    public static final int chronometer = 2131296393;
    /**
     * This field is declared between chronometer and content, but its value, 2131296489, belongs
     * between forever (2131296487) and group_divider (2131296493). Code that treats declaration
     * order as value order would misplace it. Being a blank final, it can't serve as a switch case
     * label either.
     */
    public static final int fsc_btn_alert_negative;
    public static final int content = 2131296432;
    public static final int contentPanel = 2131296433;
    public static final int custom = 2131296436;
    public static final int customPanel = 2131296437;
    public static final int decor_content_parent = 2131296441;
    public static final int default_activity_button = 2131296442;
    public static final int edit_query = 2131296469;
    public static final int end = 2131296473;
    public static final int end_padder = 2131296474;
    public static final int expand_activities_button = 2131296475;
    public static final int expanded_menu = 2131296476;
    public static final int forever = 2131296487;
    public static final int group_divider = 2131296493;
    public static final int home = 2131296497;
    public static final int icon = 2131296500;
    public static final int icon_group = 2131296501;
    public static final int image = 2131296506;
    public static final int info = 2131296510;
    public static final int italic = 2131296517;
    /**
     * This field and the next get consecutive values, 2131296522 and 2131296523, from the static
     * initializer. They fit between italic (2131296517) and left (2131296528).
     */
    public static final int kftc_bio_finger_img_finger_basic;
    public static final int kftc_bio_finger_text_message;
    public static final int left = 2131296528;
    public static final int line1 = 2131296530;
    public static final int line3 = 2131296531;
    public static final int listMode = 2131296533;
    public static final int list_item = 2131296534;
    public static final int media_actions = 2131296539;
    public static final int message = 2131296544;
    public static final int multiply = 2131296547;
    public static final int none = 2131296554;
    public static final int normal = 2131296555;
    public static final int notification_background = 2131296556;
    public static final int notification_main_column = 2131296557;
    public static final int notification_main_column_container = 2131296558;
    public static final int parentPanel = 2131296564;
    public static final int progress_circular = 2131296582;
    public static final int progress_horizontal = 2131296583;
    public static final int radio = 2131296584;
    public static final int right = 2131296591;
    public static final int right_icon = 2131296592;
    public static final int right_side = 2131296593;
    public static final int screen = 2131296595;
    public static final int scrollIndicatorDown = 2131296596;
    public static final int scrollIndicatorUp = 2131296597;
    public static final int scrollView = 2131296598;
    public static final int search_badge = 2131296599;
    public static final int search_bar = 2131296600;
    public static final int search_button = 2131296601;
    public static final int search_close_btn = 2131296602;
    public static final int search_edit_frame = 2131296603;
    public static final int search_go_btn = 2131296604;
    public static final int search_mag_icon = 2131296605;
    public static final int search_plate = 2131296606;
    public static final int search_src_text = 2131296607;
    public static final int search_voice_btn = 2131296608;
    public static final int select_dialog_listview = 2131296609;
    public static final int shortcut = 2131296611;
    public static final int spacer = 2131296618;
    public static final int split_action_bar = 2131296621;
    public static final int src_atop = 2131296625;
    public static final int src_in = 2131296626;
    public static final int src_over = 2131296627;
    public static final int start = 2131296629;
    public static final int status_bar_latest_event_content = 2131296634;
    public static final int submenuarrow = 2131296639;
    public static final int submit_area = 2131296640;
    public static final int tabMode = 2131296641;
    public static final int tag_transition_group = 2131296652;
    public static final int tag_unhandled_key_event_manager = 2131296653;
    public static final int tag_unhandled_key_listeners = 2131296654;
    public static final int text = 2131296659;
    public static final int text2 = 2131296660;
    public static final int textSpacerNoButtons = 2131296661;
    public static final int textSpacerNoTitle = 2131296662;
    public static final int time = 2131296665;
    public static final int title = 2131296666;
    public static final int titleDividerNoCustom = 2131296667;
    public static final int title_template = 2131296668;
    public static final int top = 2131296670;
    public static final int topPanel = 2131296671;
    public static final int uniform = 2131296685;
    public static final int up = 2131296686;
    /**
     * This is the largest identifier in the class, 2131296707. The whole range lies apart from the
     * dimen, drawable and integer holders.
     */
    public static final int wrap_content = 2131296707;

    // Assigned at class init so callers read them at run time instead of inlining them.
    static {
        // All three blank finals are assigned exactly once, here. Java requires that for a static
        // final without an initializer, so removing a line would stop the class from compiling.
        fsc_btn_alert_negative = 2131296489;
        kftc_bio_finger_img_finger_basic = 2131296522;
        kftc_bio_finger_text_message = 2131296523;
    }
}
