/*
 * Holds int identifiers for named dimensions as static final fields of a class that cannot be
 * instantiated, so every use is a plain static read such as R$dimen.tooltip_margin. Each field is
 * set from an integer literal, which makes it a compile-time constant. Java copies such a value
 * into every class that reads it, so changing a number here only reaches callers after they are
 * recompiled too. Within this class the values rise in declaration order from 2131165185 to
 * 2131165372, with gaps, so no two fields share a value.
 */
package org.alvivik.mobile.authenticator.fingerprint;

public final class R$dimen {
    /**
     * With the constructor private and the class final, no instance or subclass can exist, and the
     * fields are reached only through the class name.
     */
    private R$dimen() { }

    /**
     * This is the smallest value in the class, and each later field is larger than the one before.
     * Code that sorts or bins these identifiers can rely on that order, but not on the values
     * being consecutive.
     */
    public static final int abc_action_bar_content_inset_material = 2131165185;
    public static final int abc_action_bar_content_inset_with_nav = 2131165186;
    public static final int abc_action_bar_default_height_material = 2131165187;
    public static final int abc_action_bar_default_padding_end_material = 2131165188;
    public static final int abc_action_bar_default_padding_start_material = 2131165189;
    public static final int abc_action_bar_elevation_material = 2131165190;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165192;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165193;
    public static final int abc_action_bar_stacked_max_height = 2131165194;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165195;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
    public static final int abc_action_button_min_height_material = 2131165198;
    public static final int abc_action_button_min_width_material = 2131165199;
    public static final int abc_action_button_min_width_overflow_material = 2131165200;
    public static final int abc_alert_dialog_button_bar_height = 2131165201;
    public static final int abc_alert_dialog_button_dimen = 2131165202;
    public static final int abc_button_inset_horizontal_material = 2131165203;
    public static final int abc_button_inset_vertical_material = 2131165204;
    public static final int abc_button_padding_horizontal_material = 2131165205;
    public static final int abc_button_padding_vertical_material = 2131165206;
    public static final int abc_cascading_menus_min_smallest_width = 2131165207;
    public static final int abc_config_prefDialogWidth = 2131165208;
    public static final int abc_control_corner_material = 2131165209;
    public static final int abc_control_inset_material = 2131165210;
    public static final int abc_control_padding_material = 2131165211;
    public static final int abc_dialog_corner_radius_material = 2131165212;
    public static final int abc_dialog_fixed_height_major = 2131165213;
    public static final int abc_dialog_fixed_height_minor = 2131165214;
    public static final int abc_dialog_fixed_width_major = 2131165215;
    public static final int abc_dialog_fixed_width_minor = 2131165216;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;
    public static final int abc_dialog_list_padding_top_no_title = 2131165218;
    public static final int abc_dialog_min_width_major = 2131165219;
    public static final int abc_dialog_min_width_minor = 2131165220;
    public static final int abc_dialog_padding_material = 2131165221;
    public static final int abc_dialog_padding_top_material = 2131165222;
    public static final int abc_dialog_title_divider_material = 2131165223;
    public static final int abc_disabled_alpha_material_dark = 2131165224;
    public static final int abc_disabled_alpha_material_light = 2131165225;
    public static final int abc_dropdownitem_icon_width = 2131165226;
    public static final int abc_dropdownitem_text_padding_left = 2131165227;
    public static final int abc_dropdownitem_text_padding_right = 2131165228;
    public static final int abc_edit_text_inset_bottom_material = 2131165229;
    public static final int abc_edit_text_inset_horizontal_material = 2131165230;
    public static final int abc_edit_text_inset_top_material = 2131165231;
    public static final int abc_floating_window_z = 2131165232;
    /**
     * The sequence jumps by four here, from 2131165232 on the line above to 2131165236. Code that
     * walks from one identifier to the next by adding 1 would reach values that no field in this
     * class holds.
     */
    public static final int abc_list_item_padding_horizontal_material = 2131165236;
    public static final int abc_panel_menu_list_width = 2131165237;
    public static final int abc_progress_bar_height_material = 2131165238;
    public static final int abc_search_view_preferred_height = 2131165239;
    public static final int abc_search_view_preferred_width = 2131165240;
    public static final int abc_seekbar_track_background_height_material = 2131165241;
    public static final int abc_seekbar_track_progress_height_material = 2131165242;
    public static final int abc_select_dialog_padding_start_material = 2131165243;
    /**
     * Another gap: abc_select_dialog_padding_start_material is 2131165243 and this field is
     * 2131165247, so 2131165244 to 2131165246 are not defined in this class.
     */
    public static final int abc_switch_padding = 2131165247;
    /**
     * The text-size fields from here through abc_text_size_title_material_toolbar run without a
     * gap, from 2131165248 to 2131165265. That is 18 values, matching the 18 fields in the block.
     */
    public static final int abc_text_size_body_1_material = 2131165248;
    public static final int abc_text_size_body_2_material = 2131165249;
    public static final int abc_text_size_button_material = 2131165250;
    public static final int abc_text_size_caption_material = 2131165251;
    public static final int abc_text_size_display_1_material = 2131165252;
    public static final int abc_text_size_display_2_material = 2131165253;
    public static final int abc_text_size_display_3_material = 2131165254;
    public static final int abc_text_size_display_4_material = 2131165255;
    public static final int abc_text_size_headline_material = 2131165256;
    public static final int abc_text_size_large_material = 2131165257;
    public static final int abc_text_size_medium_material = 2131165258;
    public static final int abc_text_size_menu_header_material = 2131165259;
    public static final int abc_text_size_menu_material = 2131165260;
    public static final int abc_text_size_small_material = 2131165261;
    public static final int abc_text_size_subhead_material = 2131165262;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165263;
    public static final int abc_text_size_title_material = 2131165264;
    public static final int abc_text_size_title_material_toolbar = 2131165265;
    public static final int activity_horizontal_margin = 2131165266;
    public static final int activity_vertical_margin = 2131165267;
    /**
     * The values jump from 2131165267 (activity_vertical_margin) to 2131165302 here. This is the
     * widest gap in the class, 34 unused values.
     */
    public static final int compat_button_inset_horizontal_material = 2131165302;
    public static final int compat_button_inset_vertical_material = 2131165303;
    public static final int compat_button_padding_horizontal_material = 2131165304;
    public static final int compat_button_padding_vertical_material = 2131165305;
    public static final int compat_control_corner_material = 2131165306;
    public static final int compat_notification_large_icon_max_height = 2131165307;
    public static final int compat_notification_large_icon_max_width = 2131165308;
    /**
     * After compat_notification_large_icon_max_width at 2131165308, the next value is 2131165315,
     * which skips six.
     */
    public static final int disabled_alpha_material_dark = 2131165315;
    public static final int disabled_alpha_material_light = 2131165316;
    /**
     * The highlight and hint fields, from here to hint_pressed_alpha_material_light, are
     * consecutive: 2131165325 through 2131165331.
     */
    public static final int highlight_alpha_material_colored = 2131165325;
    public static final int highlight_alpha_material_dark = 2131165326;
    public static final int highlight_alpha_material_light = 2131165327;
    public static final int hint_alpha_material_dark = 2131165328;
    public static final int hint_alpha_material_light = 2131165329;
    public static final int hint_pressed_alpha_material_dark = 2131165330;
    public static final int hint_pressed_alpha_material_light = 2131165331;
    /**
     * The notification fields from here through notification_top_pad_large_text run without a gap,
     * from 2131165346 to 2131165360. The subtitle and tooltip fields that follow continue from
     * 2131165361 with no gap either.
     */
    public static final int notification_action_icon_size = 2131165346;
    public static final int notification_action_text_size = 2131165347;
    public static final int notification_big_circle_margin = 2131165348;
    public static final int notification_content_margin_start = 2131165349;
    public static final int notification_large_icon_height = 2131165350;
    public static final int notification_large_icon_width = 2131165351;
    public static final int notification_main_column_padding_top = 2131165352;
    public static final int notification_media_narrow_margin = 2131165353;
    public static final int notification_right_icon_size = 2131165354;
    public static final int notification_right_side_padding_top = 2131165355;
    public static final int notification_small_icon_background_padding = 2131165356;
    public static final int notification_small_icon_size_as_large = 2131165357;
    public static final int notification_subtext_size = 2131165358;
    public static final int notification_top_pad = 2131165359;
    public static final int notification_top_pad_large_text = 2131165360;
    public static final int subtitle_corner_radius = 2131165361;
    public static final int subtitle_outline_width = 2131165362;
    public static final int subtitle_shadow_offset = 2131165363;
    public static final int subtitle_shadow_radius = 2131165364;
    public static final int tooltip_corner_radius = 2131165365;
    public static final int tooltip_horizontal_padding = 2131165366;
    public static final int tooltip_margin = 2131165367;
    public static final int tooltip_precise_anchor_extra_offset = 2131165368;
    public static final int tooltip_precise_anchor_threshold = 2131165369;
    public static final int tooltip_vertical_padding = 2131165370;
    public static final int tooltip_y_offset_non_touch = 2131165371;
    /**
     * This is the largest value in the class. Each value here lies between 2131165185 and
     * 2131165372, a range that does not overlap the drawable, id or integer holders, so one int
     * can be traced back to a single holder class.
     */
    public static final int tooltip_y_offset_touch = 2131165372;
}
