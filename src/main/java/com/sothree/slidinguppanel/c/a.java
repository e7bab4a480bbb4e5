/*
 * Groups int constants, named for notification backgrounds and panel shadows, so code can refer to
 * them by name. Each is a compile-time constant, so classes that use it take in its value
 * directly.
 */
package com.sothree.slidinguppanel.c;

/**
 * Drawable resource ids.
 */
public final class a {
	public static final int notification_bg_low = 2131231204;
	public static final int notification_bg_low_normal = 2131231205;
	public static final int notification_bg_low_pressed = 2131231206;
	public static final int notification_action_background = 2131231202;
	public static final int notification_bg = 2131231203;
	public static final int notification_bg_normal = 2131231207;
	public static final int notification_bg_normal_pressed = 2131231208;
	public static final int notification_icon_background = 2131231209;
	public static final int notification_template_icon_bg = 2131231210;
	public static final int notification_template_icon_low_bg = 2131231211;
	public static final int notification_tile_bg = 2131231212;
	public static final int notify_panel_notification_icon_bg = 2131231213;

	/**
	 * The two shadow ids sit apart from the notification group, with values below it.
	 */
	public static final int above_shadow = 2131230812;
	public static final int below_shadow = 2131230859;
}
