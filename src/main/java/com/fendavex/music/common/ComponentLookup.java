/*
 * Picks the Glide.with overload that matches the caller's context, activity, fragment activity or
 * fragment, and returns the resulting request manager as an ImageRequestManager. The four static
 * overloads keep no state and can be called in any order; Java chooses among them by the
 * argument's compile-time type.
 */
package com.fendavex.music.common;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Each overload casts what Glide returns to ImageRequestManager; any other type throws
 * ClassCastException.
 */
public final class ComponentLookup {

	public static ImageRequestManager getComponent(Context context) {
		return (ImageRequestManager) Glide.with(context);
	}

	public static ImageRequestManager getComponent(Activity activity) {
		return (ImageRequestManager) Glide.with(activity);
	}

	public static ImageRequestManager getComponent(FragmentActivity activity) {
		return (ImageRequestManager) Glide.with(activity);
	}

	public static ImageRequestManager getComponent(Fragment fragment) {
		return (ImageRequestManager) Glide.with(fragment);
	}

}
