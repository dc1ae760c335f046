/*
 * Maps drawable names to int identifiers. Most are compile-time constants taken from integer
 * literals, and their values rise in declaration order from 2131230720 to 2131231273. The three
 * kftc_bio_finger_* fields are blank finals set in the static initializer instead. Callers
 * therefore read them when the program runs, and the first such read causes the class to be
 * initialized. Several groups of numbered frames sit in unbroken runs, so a frame can be found by
 * an offset from the first one. The img_fp_s_* group is the exception: it is ordered by text, not
 * by number.
 */
package org.alvivik.mobile.authenticator.fingerprint;

public final class R$drawable {
    /**
     * The constructor is private, so the class can't be instantiated. All access goes through its
     * static fields.
     */
    private R$drawable() { }

    /**
     * This is the smallest drawable value. The literal-valued fields grow in declaration order,
     * but there are gaps between them.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230720;
    public static final int abc_action_bar_item_background_material = 2131230721;
    public static final int abc_btn_borderless_material = 2131230722;
    public static final int abc_btn_check_material = 2131230723;
    /**
     * The value 2131230724 is skipped between abc_btn_check_material and this field, so adding 1
     * to 2131230723 does not give a defined entry.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230725;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230726;
    public static final int abc_btn_colored_material = 2131230727;
    public static final int abc_btn_default_mtrl_shape = 2131230728;
    public static final int abc_btn_radio_material = 2131230729;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230733;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230734;
    public static final int abc_cab_background_internal_bg = 2131230735;
    public static final int abc_cab_background_top_material = 2131230736;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230737;
    public static final int abc_control_background_material = 2131230738;
    public static final int abc_dialog_material_background = 2131230739;
    public static final int abc_edit_text_material = 2131230740;
    public static final int abc_ic_ab_back_material = 2131230741;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230742;
    public static final int abc_ic_clear_material = 2131230743;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230744;
    public static final int abc_ic_go_search_api_material = 2131230745;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230746;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230747;
    public static final int abc_ic_menu_overflow_material = 2131230748;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230749;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230750;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230751;
    public static final int abc_ic_search_api_material = 2131230752;
    public static final int abc_ic_voice_search_api_material = 2131230753;
    public static final int abc_item_background_holo_dark = 2131230754;
    public static final int abc_item_background_holo_light = 2131230755;
    public static final int abc_list_divider_material = 2131230756;
    public static final int abc_list_divider_mtrl_alpha = 2131230757;
    public static final int abc_list_focused_holo = 2131230758;
    public static final int abc_list_longpressed_holo = 2131230759;
    public static final int abc_list_pressed_holo_dark = 2131230760;
    public static final int abc_list_pressed_holo_light = 2131230761;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230762;
    public static final int abc_list_selector_background_transition_holo_light = 2131230763;
    public static final int abc_list_selector_disabled_holo_dark = 2131230764;
    public static final int abc_list_selector_disabled_holo_light = 2131230765;
    public static final int abc_list_selector_holo_dark = 2131230766;
    public static final int abc_list_selector_holo_light = 2131230767;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230768;
    public static final int abc_popup_background_mtrl_mult = 2131230769;
    public static final int abc_ratingbar_indicator_material = 2131230770;
    public static final int abc_ratingbar_material = 2131230771;
    public static final int abc_ratingbar_small_material = 2131230772;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230773;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230774;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230775;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230776;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230777;
    public static final int abc_seekbar_thumb_material = 2131230778;
    public static final int abc_seekbar_tick_mark_material = 2131230779;
    public static final int abc_seekbar_track_material = 2131230780;
    public static final int abc_spinner_mtrl_am_alpha = 2131230781;
    public static final int abc_spinner_textfield_background_material = 2131230782;
    /**
     * There is a gap before this field: abc_spinner_textfield_background_material is 2131230782
     * and this field is 2131230785.
     */
    public static final int abc_switch_thumb_material = 2131230785;
    public static final int abc_switch_track_mtrl_alpha = 2131230786;
    public static final int abc_tab_indicator_material = 2131230787;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230788;
    public static final int abc_text_cursor_material = 2131230789;
    /**
     * The values jump from 2131230789 to 2131230793 here, so three values in between are not
     * defined.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230793;
    public static final int abc_textfield_default_mtrl_alpha = 2131230794;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230795;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230796;
    public static final int abc_textfield_search_material = 2131230797;
    public static final int abc_vector_test = 2131230798;
    /**
     * After abc_vector_test at 2131230798 the sequence skips 129 values. This field sits directly
     * before finger_basic_00, one below it.
     */
    public static final int finger_basic = 2131230928;
    /**
     * The finger_basic frames are 16 consecutive values, from 2131230929 to 2131230944. So frame n
     * is finger_basic_00 + n for n from 0 to 15; for example, 2131230929 + 15 = 2131230944, which
     * is finger_basic_15. An offset past 15 lands in the finger_fail run.
     */
    public static final int finger_basic_00 = 2131230929;
    public static final int finger_basic_01 = 2131230930;
    public static final int finger_basic_02 = 2131230931;
    public static final int finger_basic_03 = 2131230932;
    public static final int finger_basic_04 = 2131230933;
    public static final int finger_basic_05 = 2131230934;
    public static final int finger_basic_06 = 2131230935;
    public static final int finger_basic_07 = 2131230936;
    public static final int finger_basic_08 = 2131230937;
    public static final int finger_basic_09 = 2131230938;
    public static final int finger_basic_10 = 2131230939;
    public static final int finger_basic_11 = 2131230940;
    public static final int finger_basic_12 = 2131230941;
    public static final int finger_basic_13 = 2131230942;
    public static final int finger_basic_14 = 2131230943;
    public static final int finger_basic_15 = 2131230944;
    /**
     * The finger_fail frames carry on straight after finger_basic_15. They are 21 consecutive
     * values, 2131230945 to 2131230965, so frame n is finger_fail_00 + n for n from 0 to 20.
     */
    public static final int finger_fail_00 = 2131230945;
    public static final int finger_fail_01 = 2131230946;
    public static final int finger_fail_02 = 2131230947;
    public static final int finger_fail_03 = 2131230948;
    public static final int finger_fail_04 = 2131230949;
    public static final int finger_fail_05 = 2131230950;
    public static final int finger_fail_06 = 2131230951;
    public static final int finger_fail_07 = 2131230952;
    public static final int finger_fail_08 = 2131230953;
    public static final int finger_fail_09 = 2131230954;
    public static final int finger_fail_10 = 2131230955;
    public static final int finger_fail_11 = 2131230956;
    public static final int finger_fail_12 = 2131230957;
    public static final int finger_fail_13 = 2131230958;
    public static final int finger_fail_14 = 2131230959;
    public static final int finger_fail_15 = 2131230960;
    public static final int finger_fail_16 = 2131230961;
    public static final int finger_fail_17 = 2131230962;
    public static final int finger_fail_18 = 2131230963;
    public static final int finger_fail_19 = 2131230964;
    public static final int finger_fail_20 = 2131230965;
    /**
     * The finger_lock frames are 9 consecutive values, 2131230966 to 2131230974, immediately after
     * finger_fail_20. Frame n is finger_lock_00 + n for n from 0 to 8.
     */
    public static final int finger_lock_00 = 2131230966;
    public static final int finger_lock_01 = 2131230967;
    public static final int finger_lock_02 = 2131230968;
    public static final int finger_lock_03 = 2131230969;
    public static final int finger_lock_04 = 2131230970;
    public static final int finger_lock_05 = 2131230971;
    public static final int finger_lock_06 = 2131230972;
    public static final int finger_lock_07 = 2131230973;
    public static final int finger_lock_08 = 2131230974;
    /**
     * img_fp_false (2131230983) and img_fp_p (2131230984) come just before the img_fp_s run, with
     * 2131230975 to 2131230982 skipped after finger_lock_08.
     */
    public static final int img_fp_false = 2131230983;
    public static final int img_fp_p = 2131230984;
    /**
     * The img_fp_s values follow the text order of their names, not numeric order. img_fp_s_1 is
     * 2131230985, img_fp_s_10 is 2131230986 and img_fp_s_2 is 2131230996. So img_fp_s_1 + 1 gives
     * img_fp_s_10, not img_fp_s_2, and stepping frames 1 to 20 needs an explicit list of the
     * fields.
     */
    public static final int img_fp_s_1 = 2131230985;
    public static final int img_fp_s_10 = 2131230986;
    public static final int img_fp_s_11 = 2131230987;
    public static final int img_fp_s_12 = 2131230988;
    public static final int img_fp_s_13 = 2131230989;
    public static final int img_fp_s_14 = 2131230990;
    public static final int img_fp_s_15 = 2131230991;
    public static final int img_fp_s_16 = 2131230992;
    public static final int img_fp_s_17 = 2131230993;
    public static final int img_fp_s_18 = 2131230994;
    public static final int img_fp_s_19 = 2131230995;
    public static final int img_fp_s_2 = 2131230996;
    public static final int img_fp_s_20 = 2131230997;
    public static final int img_fp_s_3 = 2131230998;
    public static final int img_fp_s_4 = 2131230999;
    public static final int img_fp_s_5 = 2131231000;
    public static final int img_fp_s_6 = 2131231001;
    public static final int img_fp_s_7 = 2131231002;
    public static final int img_fp_s_8 = 2131231003;
    public static final int img_fp_s_9 = 2131231004;
    /**
     * These three are blank finals, so they are not constant expressions. They can't be used as
     * switch case labels or annotation values, and each read compiles to a field access, not an
     * inlined number.
     */
    public static final int kftc_bio_finger_basic;
    public static final int kftc_bio_finger_fail;
    public static final int kftc_bio_finger_lock;
    public static final int notification_action_background = 2131231018;
    public static final int notification_bg = 2131231019;
    public static final int notification_bg_low = 2131231020;
    public static final int notification_bg_low_normal = 2131231021;
    public static final int notification_bg_low_pressed = 2131231022;
    public static final int notification_bg_normal = 2131231023;
    public static final int notification_bg_normal_pressed = 2131231024;
    public static final int notification_icon_background = 2131231025;
    public static final int notification_template_icon_bg = 2131231026;
    public static final int notification_template_icon_low_bg = 2131231027;
    public static final int notification_tile_bg = 2131231028;
    public static final int notify_panel_notification_icon_bg = 2131231029;
    /**
     * The values jump from 2131231029 to 2131231254 here. The tooltip frames that close the class
     * are 2131231272 and 2131231273, the largest values.
     */
    public static final int selector_btn_ivory = 2131231254;
    public static final int selector_btn_navydark = 2131231255;
    public static final int tooltip_frame_dark = 2131231272;
    public static final int tooltip_frame_light = 2131231273;

    // Assigned at class init so callers read them at run time instead of inlining them.
    static {
        // These three consecutive values, 2131231012 to 2131231014, fall between img_fp_s_9
        // (2131231004) and notification_action_background (2131231018). Sorted by value, they keep
        // the same place their declarations hold.
        kftc_bio_finger_basic = 2131231012;
        kftc_bio_finger_fail = 2131231013;
        kftc_bio_finger_lock = 2131231014;
    }
}
