/*
 * Holds int identifiers for drawable resources as public static final constants, one per name, so
 * code can pass a drawable around by number rather than by string. There is no state to change:
 * every field is final, and the class can be neither instantiated nor subclassed. Callers read the
 * fields directly. Each value is a compile-time constant, so javac copies it into every class that
 * uses it, and a changed value here reaches those classes only once they are recompiled.
 */
package com.google.android.material;

/**
 * Every value in this class is distinct, and the values strictly increase from the first field to
 * the last, so no two fields name the same drawable number. The compiler does not enforce either
 * property, so a duplicate or out-of-order value added by hand would go unnoticed.
 */
public final class R$drawable {
    /**
     * This is the first and lowest value. From here through btn_radio_on_to_off_mtrl_animation the
     * values run without gaps, rising by one per field: 2131165225 plus 88 steps gives 2131165313
     * on that last field.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165225;
    public static final int abc_action_bar_item_background_material = 2131165226;
    public static final int abc_btn_borderless_material = 2131165227;
    public static final int abc_btn_check_material = 2131165228;
    public static final int abc_btn_check_material_anim = 2131165229;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165230;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165231;
    public static final int abc_btn_colored_material = 2131165232;
    public static final int abc_btn_default_mtrl_shape = 2131165233;
    public static final int abc_btn_radio_material = 2131165234;
    public static final int abc_btn_radio_material_anim = 2131165235;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165236;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165237;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165238;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165239;
    public static final int abc_cab_background_internal_bg = 2131165240;
    public static final int abc_cab_background_top_material = 2131165241;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165242;
    public static final int abc_control_background_material = 2131165243;
    public static final int abc_dialog_material_background = 2131165244;
    public static final int abc_edit_text_material = 2131165245;
    public static final int abc_ic_ab_back_material = 2131165246;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165247;
    public static final int abc_ic_clear_material = 2131165248;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165249;
    public static final int abc_ic_go_search_api_material = 2131165250;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165251;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165252;
    public static final int abc_ic_menu_overflow_material = 2131165253;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165254;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165255;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165256;
    public static final int abc_ic_search_api_material = 2131165257;
    public static final int abc_ic_voice_search_api_material = 2131165258;
    public static final int abc_item_background_holo_dark = 2131165259;
    public static final int abc_item_background_holo_light = 2131165260;
    public static final int abc_list_divider_material = 2131165261;
    public static final int abc_list_divider_mtrl_alpha = 2131165262;
    public static final int abc_list_focused_holo = 2131165263;
    public static final int abc_list_longpressed_holo = 2131165264;
    public static final int abc_list_pressed_holo_dark = 2131165265;
    public static final int abc_list_pressed_holo_light = 2131165266;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165267;
    public static final int abc_list_selector_background_transition_holo_light = 2131165268;
    public static final int abc_list_selector_disabled_holo_dark = 2131165269;
    public static final int abc_list_selector_disabled_holo_light = 2131165270;
    public static final int abc_list_selector_holo_dark = 2131165271;
    public static final int abc_list_selector_holo_light = 2131165272;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165273;
    public static final int abc_popup_background_mtrl_mult = 2131165274;
    public static final int abc_ratingbar_indicator_material = 2131165275;
    public static final int abc_ratingbar_material = 2131165276;
    public static final int abc_ratingbar_small_material = 2131165277;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165278;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165279;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165280;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165281;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165282;
    public static final int abc_seekbar_thumb_material = 2131165283;
    public static final int abc_seekbar_tick_mark_material = 2131165284;
    public static final int abc_seekbar_track_material = 2131165285;
    public static final int abc_spinner_mtrl_am_alpha = 2131165286;
    public static final int abc_spinner_textfield_background_material = 2131165287;
    public static final int abc_star_black_48dp = 2131165288;
    public static final int abc_star_half_black_48dp = 2131165289;
    public static final int abc_switch_thumb_material = 2131165290;
    public static final int abc_switch_track_mtrl_alpha = 2131165291;
    public static final int abc_tab_indicator_material = 2131165292;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165293;
    public static final int abc_text_cursor_material = 2131165294;
    public static final int abc_text_select_handle_left_mtrl = 2131165295;
    public static final int abc_text_select_handle_middle_mtrl = 2131165296;
    public static final int abc_text_select_handle_right_mtrl = 2131165297;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165298;
    public static final int abc_textfield_default_mtrl_alpha = 2131165299;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165300;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165301;
    public static final int abc_textfield_search_material = 2131165302;
    public static final int abc_vector_test = 2131165303;
    public static final int avd_hide_password = 2131165304;
    public static final int avd_show_password = 2131165305;
    /**
     * This field is still inside the gap-free run that starts at abc_ab_share_pack_mtrl_alpha:
     * 2131165225 + 81 = 2131165306.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165306;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165307;
    public static final int btn_checkbox_unchecked_mtrl = 2131165308;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165309;
    public static final int btn_radio_off_mtrl = 2131165310;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165311;
    public static final int btn_radio_on_mtrl = 2131165312;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165313;
    /**
     * The run breaks here. The previous field holds 2131165313 and this one holds 2131165335, a
     * jump of 22, so code must never reach one identifier by adding an offset to another; read
     * each field by its name. A new run of five consecutive values starts here and ends at
     * 2131165339.
     */
    public static final int design_fab_background = 2131165335;
    public static final int design_ic_visibility = 2131165336;
    public static final int design_ic_visibility_off = 2131165337;
    public static final int design_password_eye = 2131165338;
    public static final int design_snackbar_background = 2131165339;
    /**
     * Values in this stretch are sparse: 2131165343 here, then 2131165350, 2131165351 and
     * 2131165352, so only the last three are consecutive.
     */
    public static final int ic_arrow_back_black_24 = 2131165343;
    public static final int ic_clear_black_24 = 2131165350;
    public static final int ic_clock_black_24dp = 2131165351;
    public static final int ic_keyboard_black_24dp = 2131165352;
    /**
     * Eight consecutive values start here, running from 2131165355 to 2131165362 on
     * ic_search_black_24.
     */
    public static final int ic_m3_chip_check = 2131165355;
    public static final int ic_m3_chip_checked_circle = 2131165356;
    public static final int ic_m3_chip_close = 2131165357;
    public static final int ic_mtrl_checked_circle = 2131165358;
    public static final int ic_mtrl_chip_checked_black = 2131165359;
    public static final int ic_mtrl_chip_checked_circle = 2131165360;
    public static final int ic_mtrl_chip_close_circle = 2131165361;
    public static final int ic_search_black_24 = 2131165362;
    /**
     * The longest run in the class starts here. From 2131165366 each field adds one, up to
     * 2131165432 on notification_icon_background, which makes 67 fields in all.
     */
    public static final int m3_avd_hide_password = 2131165366;
    public static final int m3_avd_show_password = 2131165367;
    public static final int m3_bottom_sheet_drag_handle = 2131165368;
    public static final int m3_password_eye = 2131165369;
    public static final int m3_popupmenu_background_overlay = 2131165370;
    public static final int m3_radiobutton_ripple = 2131165371;
    public static final int m3_selection_control_ripple = 2131165372;
    public static final int m3_tabs_background = 2131165373;
    public static final int m3_tabs_line_indicator = 2131165374;
    public static final int m3_tabs_rounded_line_indicator = 2131165375;
    public static final int m3_tabs_transparent_background = 2131165376;
    /**
     * This field continues that run: 2131165366 + 11 = 2131165377.
     */
    public static final int material_cursor_drawable = 2131165377;
    public static final int material_ic_calendar_black_24dp = 2131165378;
    public static final int material_ic_clear_black_24dp = 2131165379;
    public static final int material_ic_edit_black_24dp = 2131165380;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165381;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165382;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165383;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165384;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165385;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165386;
    public static final int mtrl_bottomsheet_drag_handle = 2131165387;
    /**
     * The checkbox fields from here through mtrl_checkbox_button_unchecked_checked take ten
     * consecutive values, 2131165388 to 2131165397, still inside the same run.
     */
    public static final int mtrl_checkbox_button = 2131165388;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131165389;
    public static final int mtrl_checkbox_button_icon = 2131165390;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165391;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165392;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165393;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165394;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165395;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165396;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131165397;
    public static final int mtrl_dialog_background = 2131165398;
    public static final int mtrl_dropdown_arrow = 2131165399;
    public static final int mtrl_ic_arrow_drop_down = 2131165400;
    public static final int mtrl_ic_arrow_drop_up = 2131165401;
    public static final int mtrl_ic_cancel = 2131165402;
    public static final int mtrl_ic_check_mark = 2131165403;
    public static final int mtrl_ic_checkbox_checked = 2131165404;
    public static final int mtrl_ic_checkbox_unchecked = 2131165405;
    public static final int mtrl_ic_error = 2131165406;
    public static final int mtrl_ic_indeterminate = 2131165407;
    public static final int mtrl_navigation_bar_item_background = 2131165408;
    public static final int mtrl_popupmenu_background = 2131165409;
    public static final int mtrl_popupmenu_background_overlay = 2131165410;
    /**
     * The ten thumb fields from here through mtrl_switch_thumb_unchecked_pressed hold 2131165411
     * to 2131165420, one apart each.
     */
    public static final int mtrl_switch_thumb = 2131165411;
    public static final int mtrl_switch_thumb_checked = 2131165412;
    public static final int mtrl_switch_thumb_checked_pressed = 2131165413;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131165414;
    public static final int mtrl_switch_thumb_pressed = 2131165415;
    public static final int mtrl_switch_thumb_pressed_checked = 2131165416;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131165417;
    public static final int mtrl_switch_thumb_unchecked = 2131165418;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131165419;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131165420;
    public static final int mtrl_switch_track = 2131165421;
    public static final int mtrl_switch_track_decoration = 2131165422;
    public static final int mtrl_tabs_default_indicator = 2131165423;
    public static final int navigation_empty_icon = 2131165424;
    /**
     * This field is still in the long run: 2131165366 + 59 = 2131165425.
     */
    public static final int notification_action_background = 2131165425;
    public static final int notification_bg = 2131165426;
    public static final int notification_bg_low = 2131165427;
    public static final int notification_bg_low_normal = 2131165428;
    public static final int notification_bg_low_pressed = 2131165429;
    public static final int notification_bg_normal = 2131165430;
    public static final int notification_bg_normal_pressed = 2131165431;
    public static final int notification_icon_background = 2131165432;
    /**
     * There is a gap of two after the previous field, which holds 2131165432 while this one holds
     * 2131165434. The four fields from here run from 2131165434 to 2131165437.
     */
    public static final int notification_template_icon_bg = 2131165434;
    public static final int notification_template_icon_low_bg = 2131165435;
    public static final int notification_tile_bg = 2131165436;
    public static final int notify_panel_notification_icon_bg = 2131165437;
    /**
     * This value, 2131165442, stands alone, five above the previous field. Like every other field
     * here, it should be read only by its name.
     */
    public static final int test_level_drawable = 2131165442;
    /**
     * The last two values are consecutive, 2131165444 and 2131165445, with a gap of two from
     * test_level_drawable.
     */
    public static final int tooltip_frame_dark = 2131165444;
    public static final int tooltip_frame_light = 2131165445;

    /**
     * The constructor is private and empty, so no instances can exist. Together with final on the
     * class, this means the class is used only by reading its constants statically.
     */
    private R$drawable() {
    }
}
