/*
 * Maps layout names to fixed int identifiers in two forms: inline compile-time constants and blank
 * finals set once in the static initializer. The values are distinct and increase in the
 * alphabetical order of the names. The abc_ fields fill 2131492873 to 2131492900 without gaps, and
 * the remaining fields spread up to 2131493134.
 */
package app.resources;

public final class LayoutIds {


  public static final int abc_action_bar_title_item;
  public static final int abc_action_bar_up_container = 2131492874;
  public static final int abc_action_menu_item_layout;
  public static final int abc_action_menu_layout;
  public static final int abc_action_mode_bar = 2131492877;
  public static final int abc_action_mode_close_item_material;
  public static final int abc_activity_chooser_view = 2131492879;
  public static final int abc_activity_chooser_view_list_item = 2131492880;
  public static final int abc_alert_dialog_button_bar_material = 2131492881;
  public static final int abc_alert_dialog_material = 2131492882;
  public static final int abc_alert_dialog_title_material = 2131492883;
  public static final int abc_cascading_menu_item_layout;
  public static final int abc_dialog_title_material;
  public static final int abc_expanded_menu_layout;
  public static final int abc_list_menu_item_checkbox;
  public static final int abc_list_menu_item_icon;
  public static final int abc_list_menu_item_layout;
  public static final int abc_list_menu_item_radio;
  public static final int abc_popup_menu_header_item_layout;
  public static final int abc_popup_menu_item_layout;
  public static final int abc_screen_content_include = 2131492893;
  public static final int abc_screen_simple;
  public static final int abc_screen_simple_overlay_action_mode;
  public static final int abc_screen_toolbar;
  public static final int abc_search_dropdown_item_icons_2line;
  public static final int abc_search_view;
  public static final int abc_select_dialog_material = 2131492899;
  public static final int abc_tooltip;
  /**
   * custom_dialog at 2131492917 leaves a gap of sixteen values after abc_tooltip (2131492900).
   */
  public static final int custom_dialog = 2131492917;
  /**
   * The notification layouts come in pairs, 2131493096 and 2131493097, 2131493106 and 2131493107,
   * and 2131493111 and 2131493112, so neighbouring names here are not always one apart.
   */
  public static final int notification_action = 2131493096;
  public static final int notification_action_tombstone = 2131493097;
  public static final int notification_template_custom_big = 2131493106;
  public static final int notification_template_icon_group = 2131493107;
  public static final int notification_template_part_chronometer = 2131493111;
  public static final int notification_template_part_time = 2131493112;
  public static final int select_dialog_item_material = 2131493118;
  public static final int select_dialog_multichoice_material = 2131493119;
  public static final int select_dialog_singlechoice_material = 2131493120;
  /**
   * Blank final assigned 2131493134 in the static block. It is the largest value in the class and
   * follows the select_dialog run that ends at 2131493120.
   */
  public static final int support_simple_spinner_dropdown_item;

  static {
    // Twenty blank finals are assigned here, each exactly once as definite assignment requires.
    // Reads of them go through the field at run time instead of being copied into the classes that
    // use them.
    abc_action_bar_title_item = 2131492873;
    abc_action_menu_item_layout = 2131492875;
    abc_action_menu_layout = 2131492876;
    abc_action_mode_close_item_material = 2131492878;
    abc_cascading_menu_item_layout = 2131492884;
    abc_dialog_title_material = 2131492885;
    abc_expanded_menu_layout = 2131492886;
    abc_list_menu_item_checkbox = 2131492887;
    abc_list_menu_item_icon = 2131492888;
    abc_list_menu_item_layout = 2131492889;
    abc_list_menu_item_radio = 2131492890;
    abc_popup_menu_header_item_layout = 2131492891;
    abc_popup_menu_item_layout = 2131492892;
    abc_screen_simple = 2131492894;
    abc_screen_simple_overlay_action_mode = 2131492895;
    abc_screen_toolbar = 2131492896;
    abc_search_dropdown_item_icons_2line = 2131492897;
    abc_search_view = 2131492898;
    abc_tooltip = 2131492900;
    support_simple_spinner_dropdown_item = 2131493134;
  }
}
