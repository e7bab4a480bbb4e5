/*
 * Maps string names to fixed int identifiers, mixing inline constants with blank finals assigned
 * in the static initializer. The values increase in the alphabetical order of the names.
 */
package app.resources;

public final class StringIds {


  /**
   * The abc_ fields take every value from 2131820635 to 2131820661, once each, whichever form
   * assigns them.
   */
  public static final int abc_action_bar_home_description = 2131820635;
  public static final int abc_action_bar_up_description;
  public static final int abc_action_menu_overflow_description = 2131820637;
  public static final int abc_action_mode_done = 2131820638;
  public static final int abc_activity_chooser_view_see_all = 2131820639;
  public static final int abc_activitychooserview_choose_application = 2131820640;
  public static final int abc_capital_off = 2131820641;
  public static final int abc_capital_on = 2131820642;
  /**
   * The ten shortcut-label fields from here through abc_prepend_shortcut_label are blank finals
   * holding 2131820643 to 2131820652. None of them can appear in a constant expression such as a
   * case label.
   */
  public static final int abc_menu_alt_shortcut_label;
  public static final int abc_menu_ctrl_shortcut_label;
  public static final int abc_menu_delete_shortcut_label;
  public static final int abc_menu_enter_shortcut_label;
  public static final int abc_menu_function_shortcut_label;
  public static final int abc_menu_meta_shortcut_label;
  public static final int abc_menu_shift_shortcut_label;
  public static final int abc_menu_space_shortcut_label;
  public static final int abc_menu_sym_shortcut_label;
  public static final int abc_prepend_shortcut_label;
  public static final int abc_search_hint = 2131820653;
  public static final int abc_searchview_description_clear = 2131820654;
  public static final int abc_searchview_description_query = 2131820655;
  public static final int abc_searchview_description_search;
  public static final int abc_searchview_description_submit = 2131820657;
  public static final int abc_searchview_description_voice = 2131820658;
  public static final int abc_shareactionprovider_share_with = 2131820659;
  public static final int abc_shareactionprovider_share_with_application = 2131820660;
  public static final int abc_toolbar_collapse_description = 2131820661;
  /**
   * search_menu_title at 2131821303 and the next field at 2131821331 lie well past the abc_ run,
   * so a value cannot be found by counting on from that run.
   */
  public static final int search_menu_title = 2131821303;
  public static final int status_bar_notification_info_overflow = 2131821331;

  static {
    // Only the twelve blank finals are set here, each once when the class is initialized.
    abc_action_bar_up_description = 2131820636;
    abc_menu_alt_shortcut_label = 2131820643;
    abc_menu_ctrl_shortcut_label = 2131820644;
    abc_menu_delete_shortcut_label = 2131820645;
    abc_menu_enter_shortcut_label = 2131820646;
    abc_menu_function_shortcut_label = 2131820647;
    abc_menu_meta_shortcut_label = 2131820648;
    abc_menu_shift_shortcut_label = 2131820649;
    abc_menu_space_shortcut_label = 2131820650;
    abc_menu_sym_shortcut_label = 2131820651;
    abc_prepend_shortcut_label = 2131820652;
    abc_searchview_description_search = 2131820656;
  }
}
