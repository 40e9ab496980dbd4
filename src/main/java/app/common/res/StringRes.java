/*
 * Maps string names to fixed int identifiers: seventy-one public static final fields whose values
 * run consecutively from 0x7f0e0000 to 0x7f0e0046, in the same order as the alphabetically sorted
 * names. Callers pass these numbers wherever a string identifier is expected, so each value must
 * stay unique and must match the table it is looked up in.
 */
package app.common.res;

/**
 * Being final with no declared constructor, the class cannot be subclassed and is used only
 * through its static fields.
 */
public final class StringRes {

    /**
     * Fields with a literal initializer are compile-time constants, so Java copies their values
     * into every class that uses them; a changed value reaches those classes only after they are
     * recompiled too.
     */
    public static final int abc_action_bar_home_description = 0x7f0e0000;
    public static final int abc_action_bar_up_description = 0x7f0e0001;
    public static final int abc_action_menu_overflow_description = 0x7f0e0002;
    public static final int abc_action_mode_done = 0x7f0e0003;
    public static final int abc_activity_chooser_view_see_all = 0x7f0e0004;
    public static final int abc_activitychooserview_choose_application = 0x7f0e0005;
    public static final int abc_capital_off = 0x7f0e0006;
    public static final int abc_capital_on = 0x7f0e0007;
    public static final int abc_menu_alt_shortcut_label = 0x7f0e0008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0e0009;
    public static final int abc_menu_delete_shortcut_label = 0x7f0e000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f0e000b;
    public static final int abc_menu_function_shortcut_label = 0x7f0e000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f0e000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f0e000e;
    public static final int abc_menu_space_shortcut_label = 0x7f0e000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f0e0010;
    public static final int abc_prepend_shortcut_label = 0x7f0e0011;
    public static final int abc_search_hint = 0x7f0e0012;
    public static final int abc_searchview_description_clear = 0x7f0e0013;
    public static final int abc_searchview_description_query = 0x7f0e0014;
    public static final int abc_searchview_description_search = 0x7f0e0015;
    public static final int abc_searchview_description_submit = 0x7f0e0016;
    public static final int abc_searchview_description_voice = 0x7f0e0017;
    public static final int abc_shareactionprovider_share_with = 0x7f0e0018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0e0019;
    public static final int abc_toolbar_collapse_description = 0x7f0e001a;
    public static final int app_name = 0x7f0e001b;
    public static final int camera = 0x7f0e001c;
    public static final int color_picker_cancel = 0x7f0e001d;
    public static final int color_picker_default_title = 0x7f0e001e;
    public static final int color_picker_select = 0x7f0e001f;
    public static final int color_swatch_description = 0x7f0e0020;
    public static final int color_swatch_description_selected = 0x7f0e0021;
    public static final int expand_button_title = 0x7f0e0022;
    public static final int no_device = 0x7f0e0023;
    public static final int permission_audio = 0x7f0e0024;
    public static final int permission_audio_recording_reason = 0x7f0e0025;
    public static final int permission_audio_recording_request = 0x7f0e0026;
    public static final int permission_audio_streaming_reason = 0x7f0e0027;
    public static final int permission_audio_streaming_request = 0x7f0e0028;
    public static final int permission_camera = 0x7f0e0029;
    public static final int permission_camera_finish = 0x7f0e002a;
    public static final int permission_camera_reason = 0x7f0e002b;
    public static final int permission_camera_request = 0x7f0e002c;
    public static final int permission_ext_storage = 0x7f0e002d;
    public static final int permission_ext_storage_finish = 0x7f0e002e;
    public static final int permission_ext_storage_reason = 0x7f0e002f;
    public static final int permission_ext_storage_request = 0x7f0e0030;
    public static final int permission_location = 0x7f0e0031;
    public static final int permission_location_finish = 0x7f0e0032;
    public static final int permission_location_reason = 0x7f0e0033;
    public static final int permission_location_request = 0x7f0e0034;
    public static final int permission_network = 0x7f0e0035;
    public static final int permission_network_finish = 0x7f0e0036;
    public static final int permission_network_reason = 0x7f0e0037;
    public static final int permission_network_request = 0x7f0e0038;
    public static final int permission_title = 0x7f0e0039;
    /**
     * refresh and select are blank finals, not compile-time constants: their values are set in the
     * static block below, so other classes read them at run time instead of copying them, and they
     * cannot serve as case labels in a switch.
     */
    public static final int refresh;
    public static final int scale_type_inch = 0x7f0e003b;
    public static final int scale_type_mm = 0x7f0e003c;
    public static final int scale_type_none = 0x7f0e003d;
    public static final int search_menu_title = 0x7f0e003e;
    /**
     * Declared without a value, like refresh; the static initializer gives it the number between
     * search_menu_title and service_name.
     */
    public static final int select;
    public static final int service_name = 0x7f0e0040;
    public static final int service_start = 0x7f0e0041;
    public static final int service_stop = 0x7f0e0042;
    public static final int status_bar_notification_info_overflow = 0x7f0e0043;
    public static final int summary_collapsed_preference_list = 0x7f0e0044;
    public static final int v7_preference_off = 0x7f0e0045;
    public static final int v7_preference_on = 0x7f0e0046;

    static {
        // Each blank final must be assigned exactly once here or the class does not compile; these
        // two values fill the gaps left in the consecutive sequence.
        refresh = 0x7f0e003a;
        select = 0x7f0e003f;
    }
}
