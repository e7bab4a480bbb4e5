/*
 * Styles the support toolbar of a BaseFendavexActivity. The constructor installs the layout's
 * toolbar as the action bar, then either applies the transparent look or pushes the main content
 * below the bar. Three looks are switched among: offline (header artwork, black icons),
 * transparent online (clear background, white icons, title hidden until one is set) and opaque
 * (main colour). fadeActionBar blends from transparent toward the main colour as a header scrolls,
 * and once it has run, showActionBar restores the opaque look instead of the transparent one. Menu
 * icon tints are remembered in mMenuColorScheme, so setMenu reapplies them when the menu arrives
 * after a colour change.
 */
package com.fendavex.music.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.fendavex.music.R;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.settings.IUserSettings;

public class ActionBarHelper {

	private BaseFendavexActivity mActivity;
	private Toolbar mToolbar;
	private TextView tvActionBarTitle;
	private Menu mMenu;
	/**
	 * -1 means no scheme chosen yet; 1 selects the ic_menu_search and ic_queue_inactive icons, and
	 * any other value selects the black variants.
	 */
	private int mMenuColorScheme = -1;
	private IUserSettings mSettings;
	private boolean hasTitle = false;

	/**
	 * Set by the first fadeActionBar call; from then on showActionBar shows the solid bar rather
	 * than the transparent one.
	 */
	private boolean hasScrollingStarted = false;

	/**
	 * Last known offline state, reused by showActionBar when no scrolling has happened yet.
	 */
	private boolean isUserOfflineOrNoInternet;

    public ActionBarHelper(BaseFendavexActivity baseFendavexActivity) {
		mSettings = Factory.get(IUserSettings.class);
        isUserOfflineOrNoInternet = mSettings.isOffline() ;
		mActivity = baseFendavexActivity;
		mToolbar = mActivity.findViewById(R.id.toolbar);
		// Without a toolbar view the title view stays null, so setTitle and setDownHomeIndicator
		// do nothing.
		if(mToolbar != null) {
			mActivity.setSupportActionBar(mToolbar);
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);


			// The title view must be a TypefacedTextView, or this cast throws.
			tvActionBarTitle = (TypefacedTextView) mActivity.findViewById(R.id.akzBarTitle);
			if (mActivity.hasTransparentToolbar()){
				updateOnOfflineModeChanged(isUserOfflineOrNoInternet);
			} else {
				// An opaque bar overlaps the content, so the content holder gets a top margin of
				// 55 scaled by screen density; its parent must be a RelativeLayout for the cast
				// below.
				LinearLayout mainContentHolder = mActivity.findViewById(R.id.mainContentHolder);
				if (mainContentHolder != null){
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainContentHolder.getLayoutParams();
					int titleHeight = Utils.scaleRound(mActivity.getResources().getDisplayMetrics().density, 55);
					layoutParams.setMargins(0,titleHeight,0,0);
					mainContentHolder.setLayoutParams(layoutParams);
				}

			}
		}
	}

	/**
	 * Tints the title, every ImageButton child of the toolbar (such as the up arrow) and the
	 * overflow icon; SRC_ATOP keeps each icon's shape and replaces its colour. The toolbar must be
	 * non-null here.
	 */
	private void setForegroundColor(int foregroundColor) {
		TextView tvTitle = getActionBarTitleTextView();
		if (tvTitle != null) {
			tvTitle.setTextColor(foregroundColor);
		}

		for (int i = 0; i < mToolbar.getChildCount(); ++i) {
			View child = mToolbar.getChildAt(i);
			if (child instanceof ImageButton) {
				ImageButton imageButton = (ImageButton) child;
				imageButton.getDrawable().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
			}
			if (child instanceof ActionMenuView) {
				ActionMenuView actionMenuView = (ActionMenuView) child;
				actionMenuView.getOverflowIcon().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	/**
	 * Stores the scheme first, so a menu attached later through setMenu gets the same icons; with
	 * no menu yet, or with scheme -1, nothing changes now.
	 */
	private void setMenuColor(int colorScheme) {
		mMenuColorScheme = colorScheme;
		if (mMenu != null && colorScheme != -1) {
			MenuItem searchItem = mMenu.findItem(R.id.action_search);
			if (searchItem != null) {
				searchItem.setIcon(colorScheme == 1 ? R.drawable.ic_menu_search : R.drawable.ic_search_black);
			}

			MenuItem queueItem = mMenu.findItem(R.id.action_goto_queue);
			if (queueItem != null) {
				queueItem.setIcon(colorScheme == 1 ? R.drawable.ic_queue_inactive : R.drawable.ic_queue_black);
			}
		}
	}

	/**
	 * headerHeight is the scrolling header's height and alphaScrollOffset is how far it has
	 * scrolled; isOpaque also fades the title text along with the background. Any exception is
	 * printed and swallowed, so a bad scroll update never crashes the activity.
	 */
	public void fadeActionBar(int headerHeight, float alphaScrollOffset, boolean isOpaque) {
		try {
			hasScrollingStarted = true;
			if (mActivity == null) {
				return;
			}

			ActionBar actionBar = mActivity.getSupportActionBar();
			if (actionBar == null) {
				return;
			}

			int ActionBarHeight = actionBar.getHeight();

			// Share of the header already scrolled past, used as the toolbar opacity
			float minAlphaHeight = Math.max(alphaScrollOffset, 0);
			// Example: header 400, bar 100 and offset 150 give min(150, 300)/300 = 0.5, so alpha
			// is 127; offset 600 clamps to 1.0 (alpha 255), and a negative offset clamps to 0.
			minAlphaHeight = Math.min(minAlphaHeight, (headerHeight - ActionBarHeight)) / (float) (headerHeight - ActionBarHeight);

			int alpha = (int) (255 * minAlphaHeight);
			// Below half way the bar stays fully clear: offset 120 gives 0.4 and alpha 0 instead
			// of 102, so the fade appears at once at 127.
			if (minAlphaHeight < 0.5) {
				alpha = 0;
			}

			int mainColor = mActivity.getResources().getColor(R.color.main);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(alpha, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor))));

			int titleTextColor = mActivity.getResources().getColor(R.color.toolbar_title);

			String packageName = mActivity.getPackageName();
			// For package names containing this substring, icons and title are white on the clear
			// bar and switch to the title colour and dark icons once the bar is half opaque.
			if (packageName.contains("mtn")) {
				if (minAlphaHeight < 0.5) {
					titleTextColor = Color.WHITE;
					setMenuColor(1);
					setForegroundColor(Color.WHITE);
				} else {
					setMenuColor(0);
					setForegroundColor(titleTextColor);
				}
			}

			if (isOpaque) {
				getActionBarTitleTextView().setTextColor(Color.argb(alpha, Color.red(titleTextColor), Color.green(titleTextColor), Color.blue(titleTextColor)));
			} else {
				getActionBarTitleTextView().setTextColor(titleTextColor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TextView getActionBarTitleTextView() {
		return tvActionBarTitle;
	}

	public Menu getMenu() {
		return mMenu;
	}

	/**
	 * Picks the up-arrow drawable, and does nothing when no title view was found. The light down
	 * arrow is used outside the package match, or within it when online with a transparent bar;
	 * every other case gets the black arrow.
	 */
	public void setDownHomeIndicator(){

		if (getActionBarTitleTextView() == null) {
			return;
		}

		if (!mActivity.getPackageName().contains("mtn")){
			mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_down_arrow);
		} else {

			if (mSettings.isOffline()) {
				mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_downward_black);
			} else {
				if (mActivity.hasTransparentToolbar()){
					mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_down_arrow);
				} else {
					mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_downward_black);
				}
			}

		}
	}

	/**
	 * Called once the options menu exists; reapplies any colour scheme that was set before the
	 * menu was available.
	 */
	public void setMenu(Menu menu) {
		mMenu = menu;
		setMenuColor(mMenuColorScheme);
	}

	/**
	 * Setting hasTitle keeps the title visible where updateOnOfflineModeChanged would otherwise
	 * hide it on a transparent bar.
	 */
	public void setTitle(String title) {
		if (getActionBarTitleTextView() != null) {
			hasTitle = true;
			getActionBarTitleTextView().setVisibility(View.VISIBLE);
			getActionBarTitleTextView().setText(title);
		}
	}

	/**
	 * Affects only transparent-toolbar activities. Before any fade it restores the offline or
	 * transparent look; after fading has begun it shows the solid main-colour bar with the normal
	 * title colour.
	 */
	public void showActionBar(){
		if (mActivity == null){
			return;
		}

		if (!mActivity.hasTransparentToolbar()){
			return;
		}

		if (mActivity.getSupportActionBar() != null){

			if (!hasScrollingStarted){
                updateOnOfflineModeChanged(isUserOfflineOrNoInternet);
			} else {
				mActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.main)));
				getActionBarTitleTextView().setTextColor(mActivity.getResources().getColor(R.color.toolbar_title));
			}
        }

    }

    /**
     * Stores the flag before the null check, so showActionBar reuses it. Offline uses header
     * artwork with black icons; online with a transparent bar clears the background, turns icons
     * and title white and hides an unset title; online and opaque uses the main colour.
     */
    public void updateOnOfflineModeChanged(boolean isUserOfflineOrNoInternet) {
    	this.isUserOfflineOrNoInternet = isUserOfflineOrNoInternet;

		if(mActivity == null) {
    		return;
		}

		if (isUserOfflineOrNoInternet) {
			mActivity.getSupportActionBar().setBackgroundDrawable(ArtworkDefaults.getHeaderBackground(mActivity, true));
			setForegroundColor(Color.BLACK);
			setMenuColor(0);
		} else {
			if (mActivity.hasTransparentToolbar()){
				if (!hasTitle) {
					getActionBarTitleTextView().setVisibility(View.GONE);
				}

				mActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.full_transparent)));
				setForegroundColor(Color.WHITE);
				setMenuColor(1);
				getActionBarTitleTextView().setTextColor(Color.WHITE);

			} else {
				mActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.main)));
				getActionBarTitleTextView().setTextColor(mActivity.getResources().getColor(R.color.toolbar_title));
				setMenuColor(1);
				setForegroundColor(Color.WHITE);
			}
		}
	}

}
