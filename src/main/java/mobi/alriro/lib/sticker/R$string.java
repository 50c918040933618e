/*
 * Maps string resource names to fixed int IDs that calling code passes wherever an Android string
 * resource ID is expected. The class holds only compile-time constants, so it has no state and no
 * call order.
 */
package mobi.alriro.lib.sticker;

/**
 * Being final with a private constructor, the class can be neither subclassed nor instantiated and
 * serves only as a namespace for these constants.
 */
public final class R$string {
    /**
     * The abc_ entries cover action bar, menu shortcut, search view, share and toolbar labels, and
     * their IDs run consecutively from 0x7f0f0001 to 0x7f0f001b.
     */
    public static final int abc_action_bar_home_description=0x7f0f0001;
    public static final int abc_action_bar_up_description=0x7f0f0002;
    public static final int abc_action_menu_overflow_description=0x7f0f0003;
    public static final int abc_action_mode_done=0x7f0f0004;
    public static final int abc_activity_chooser_view_see_all=0x7f0f0005;
    public static final int abc_activitychooserview_choose_application=0x7f0f0006;
    public static final int abc_capital_off=0x7f0f0007;
    public static final int abc_capital_on=0x7f0f0008;
    public static final int abc_menu_alt_shortcut_label=0x7f0f0009;
    public static final int abc_menu_ctrl_shortcut_label=0x7f0f000a;
    public static final int abc_menu_delete_shortcut_label=0x7f0f000b;
    public static final int abc_menu_enter_shortcut_label=0x7f0f000c;
    public static final int abc_menu_function_shortcut_label=0x7f0f000d;
    public static final int abc_menu_meta_shortcut_label=0x7f0f000e;
    public static final int abc_menu_shift_shortcut_label=0x7f0f000f;
    public static final int abc_menu_space_shortcut_label=0x7f0f0010;
    public static final int abc_menu_sym_shortcut_label=0x7f0f0011;
    public static final int abc_prepend_shortcut_label=0x7f0f0012;
    public static final int abc_search_hint=0x7f0f0013;
    public static final int abc_searchview_description_clear=0x7f0f0014;
    public static final int abc_searchview_description_query=0x7f0f0015;
    public static final int abc_searchview_description_search=0x7f0f0016;
    public static final int abc_searchview_description_submit=0x7f0f0017;
    public static final int abc_searchview_description_voice=0x7f0f0018;
    public static final int abc_shareactionprovider_share_with=0x7f0f0019;
    public static final int abc_shareactionprovider_share_with_application=0x7f0f001a;
    public static final int abc_toolbar_collapse_description=0x7f0f001b;
    /**
     * From here the IDs skip ranges, for example from 0x7f0f001b to 0x7f0f002c, so the values are
     * sparse and no ID can be derived from another by arithmetic; always reference the named
     * constant.
     */
    public static final int alert_dialog_cancel=0x7f0f002c;
    public static final int alert_dialog_ok=0x7f0f002d;
    public static final int app_name=0x7f0f0033;
    public static final int dlg_processing=0x7f0f0095;
    public static final int menu_settings=0x7f0f00f0;
    public static final int search_menu_title=0x7f0f0196;
    public static final int status_bar_notification_info_overflow=0x7f0f01b9;
    public static final int tag_made_with=0x7f0f01d2;
    /**
     * The warning_ entries run consecutively from 0x7f0f0201 to 0x7f0f020b, each named for a
     * failure case such as network, download, save or storage.
     */
    public static final int warning_failed_connectnet=0x7f0f0201;
    public static final int warning_failed_download=0x7f0f0202;
    public static final int warning_failed_save=0x7f0f0203;
    public static final int warning_failed_wallpaper=0x7f0f0204;
    public static final int warning_no_camera=0x7f0f0205;
    public static final int warning_no_gallery=0x7f0f0206;
    public static final int warning_no_image=0x7f0f0207;
    public static final int warning_no_installed=0x7f0f0208;
    public static final int warning_no_memory=0x7f0f0209;
    public static final int warning_no_sd=0x7f0f020a;
    public static final int warning_no_sdmemory=0x7f0f020b;

    /**
     * Since these static final int fields are compile-time constants, their values are copied into
     * the code that uses them, so changing one requires recompiling every user.
     */
    private R$string() {}
}
