package com.fendavex.music.common;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.glide.e_2;

/**
 * Each overload casts what e_2 returns to ImageRequestManager; any other type throws
 * ClassCastException.
 */
public final class ComponentLookup {

	public static ImageRequestManager getComponent(Context context) {
		return (ImageRequestManager) e_2.f(context);
	}

	public static ImageRequestManager getComponent(Activity activity) {
		return (ImageRequestManager) e_2.a(activity);
	}

	public static ImageRequestManager getComponent(FragmentActivity activity) {
		return (ImageRequestManager) e_2.a(activity);
	}

	public static ImageRequestManager getComponent(Fragment fragment) {
		return (ImageRequestManager) e_2.a(fragment);
	}

}
