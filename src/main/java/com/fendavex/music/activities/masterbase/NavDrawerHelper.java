/*
 * Builds and drives the navigation drawer of a PostLogedInActivity. The constructor looks up the
 * drawer layout, list and upgrade/login buttons in the activity's views, so the content view must
 * already be set. Item clicks store a navigation action in SmoothDrawerToggle and close the
 * drawer, and the action runs once the drawer reports idle. The target activity is chosen by
 * position and by offline or temporary-session state. Closing the drawer while no secure session
 * exists logs the user out and finishes the activity. The settings and logger fields are static
 * and shared by all instances, and each new helper overwrites them.
 */
package com.fendavex.music.activities.masterbase;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fendavex.music.R;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.activities.browse_section.BrowseMusicActivity;
import com.fendavex.music.activities.genre_section.GenresActivity;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.masterbase.adapters.NavDrawerAdapter;
import com.fendavex.music.activities.mymusic_section.MyMusicActivity;
import com.fendavex.music.activities.playlists_section.PlaylistsActivity;
import com.fendavex.music.activities.radio_section.RadioSectionActivity;
import com.fendavex.music.activities.settings_section.SettingsActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.NoConnectionDialogFragment;
import com.crashlytics.android.Crashlytics;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

public class NavDrawerHelper implements NavDrawerClickListener {

    protected PostLogedInActivity _activity;
    protected DrawerLayout mDrawerLayout;
    private SmoothDrawerToggle mDrawerToggle;
    /**
     * Static, so a later instance's constructor replaces the value every existing helper reads.
     */
    protected static IUserSettings _settings;
    protected static IPhoneSettings _phoneSettings;
    protected static IPackageSettings _packageSettings;
    protected static ILogger log;
    private NavDrawerAdapter mNavDrawerAdapter;

    public NavDrawerHelper(PostLogedInActivity activity) {
        this._activity = activity;
        _settings = Factory.resolve(IUserSettings.class);
        _phoneSettings = Factory.resolve(IPhoneSettings.class);
        _packageSettings = Factory.resolve(IPackageSettings.class);
        log = Factory.resolve(ILoggerFactory.class).createLogger((Class<?>) PreLogedInActivity.class);
        // Must run last, because initNavDrawer uses the settings resolved above.
        initNavDrawer();
    }

    private void initNavDrawer() {
        mDrawerLayout = (DrawerLayout) _activity.findViewById(R.id.drawer_layout);
        ListView mDrawerList = (ListView) _activity.findViewById(R.id.nav_drawer);

        // The adapter gets the user's medium photo key only when online with a session; otherwise
        // it receives null.
        String currActKey = null;
        if (!_settings.isOffline()) {
            if (_settings.getSecureSession() != null) {
                currActKey = _settings.getSecureSession().getUserMediumPhoto();
            }
        }

        // The adapter is kept in a field so setOffline can update it later, and it gets this
        // helper as its click listener.
        mDrawerList.setAdapter(mNavDrawerAdapter = new NavDrawerAdapter(_activity, this, currActKey));
        updateMenuForAccountStatus();
        mDrawerToggle = new SmoothDrawerToggle(_activity, mDrawerLayout, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Runs before the menu is invalidated; with no session it finishes the activity.
                onNavDrawerClosed();
                // Rebuilds the action bar menu so its items match the closed state; the open
                // callback does the same for the open state.
                _activity.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                _activity.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // a fixed offset keeps the drawer indicator from animating while sliding
                super.onDrawerSlide(drawerView, 0);
            }

        };
        // The burger indicator is shown only when the activity reports it has a burger menu.
        mDrawerToggle.setDrawerIndicatorEnabled(_activity.hasBurgerMenu());
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Aligns the indicator with the drawer's current open or closed state after setup.
        mDrawerToggle.syncState();

        // Upgrade button: offline shows a toast, a temporary session triggers activation, and any
        // other session opens AccountActivity. Any exception is printed and the click is ignored.
        _activity.findViewById(R.id.btnUpgrade).setOnClickListener(v -> {
            try {
                if (_settings.isOffline())
                    CustomToastFactory.createCustomToast(_activity,
                            _activity.getString(R.string.actionNotAvailableInOfflineMode),
                            Toast.LENGTH_SHORT).show();
                else
                {
                    if (_settings.getSecureSession().isTemporary() )
                        _activity.onActivateClicked();
                    else
                        NavigationHelper.gotoActivity(
                                _activity, AccountActivity.class,
                                Boolean.valueOf(false), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        TypefacedButton btnLogin = ((TypefacedButton)_activity.findViewById(R.id.btnPreviewLogin));
        // The login button is made visible and wired only for temporary sessions; otherwise its
        // visibility stays as the layout sets it.
        if (_settings.getSecureSession() != null && _settings.getSecureSession().isTemporary() ) {
            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.setOnClickListener(v -> {
                try {
                    _activity.onLoginClicked();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * A missing session when the drawer closes is treated as logged out. The Crashlytics log call
     * is wrapped so a failure there cannot affect the logout.
     */
    private void onNavDrawerClosed() {
        if (_settings.getSecureSession() == null) {
            Context context = _activity;
            NavigationHelper.logout(context);

            _activity.finish();

            try {
                Crashlytics.log(0, "nav",
                        "sessiond is null in onNavDrawerClosed");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes every drawer; when a stored item action exists, closing is what lets it run.
     */
    public void closeDrawers() {
        mDrawerLayout.closeDrawers();
    }

    public boolean isDrawerOpen(int codeGravity) {
        return mDrawerLayout.isDrawerOpen(codeGravity);
    }

    /**
     * Position map: 0 Home, 1 Radio, 2 Browse and 3 Genres are blocked offline with
     * NoConnectionDialogFragment. 4 My Music and 7 profile need a session, and temporary users get
     * the temp-user dialog. 5 Playlists and 8 Settings open even offline. 6 and any other value
     * match no branch.
     */
    @Override
    public void onNavDrawerItemClick(int position) {
        // The static field can be null here, so it is resolved again before the action reads it.
        if (_settings == null) {
            _settings = Factory.resolve(IUserSettings.class);
        }
        // navigate only after the drawer has finished closing
        mDrawerToggle.runWhenIdle(() -> {
            if (position == 0) {
                if (_settings.isOffline())
                    new NoConnectionDialogFragment().show(_activity.getSupportFragmentManager(), "OfflineDialogFragment");
                else
                    NavigationHelper.gotoActivity(_activity, HomeActivity.class, Boolean.valueOf(true), 0);
            }
            else if (position == 1) {
                if (_settings.isOffline())
                    new NoConnectionDialogFragment().show(_activity.getSupportFragmentManager(), "OfflineDialogFragment");
                else
                    NavigationHelper.gotoActivity(_activity, RadioSectionActivity.class, false, 0);
            }
            else if (position == 2) {
                if (_settings.isOffline())
                    new NoConnectionDialogFragment().show(_activity.getSupportFragmentManager(), "OfflineDialogFragment");
                else
                    NavigationHelper.gotoActivity(_activity, BrowseMusicActivity.class, false, 0);
            }
            else if (position == 3) {
                if (_settings.isOffline())
                    new NoConnectionDialogFragment().show(_activity.getSupportFragmentManager(), "OfflineDialogFragment");
                else
                    NavigationHelper.gotoActivity(_activity, GenresActivity.class, false, 0);
            }
            else if (position == 4 && _settings.getSecureSession() != null) {
                if (_settings.getSecureSession().isTemporary())
                    _activity.getTempUserDialog().show();
                else
                    NavigationHelper.gotoActivity(_activity, MyMusicActivity.class, false, 0);
            }
            else if (position == 5) {
                NavigationHelper.gotoActivity(_activity, PlaylistsActivity.class, false, 0);
            }
            else if (position == 7 && _settings.getSecureSession() != null) {
                if (_settings.getSecureSession().isTemporary())
                    _activity.getTempUserDialog().show();
                else
                    NavigationHelper.startProfileActivity(_activity, true, null, false);
            }
            else if (position == 8) {
                NavigationHelper.gotoActivity(_activity, SettingsActivity.class, false, 0);
            }
        });

        // Closing the drawer moves it toward STATE_IDLE, which fires the action stored just above.
        mDrawerLayout.closeDrawers();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Despite the parameter name, any DrawerLayout lock mode is passed through unchanged.
     */
    public void setDrawerLockMode(int lockModeLockedClosed) {
        mDrawerLayout.setDrawerLockMode(lockModeLockedClosed);
    }


    /**
     * Changes the adapter's offline flag, then notifies it so visible items redraw with the new
     * state.
     */
    public void setOffline(boolean mIsOffline) {
        mNavDrawerAdapter.setOffline(mIsOffline);
        mNavDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * The subscription title is always hidden. The subscription update layout is hidden when
     * isEqualizerEnabled is true and shown otherwise.
     */
    public void updateMenuForAccountStatus() {
        TypefacedTextView txtMenuSubscTitle = (TypefacedTextView) _activity.findViewById(R.id.txtMenuSubscTitle);

        txtMenuSubscTitle.setVisibility(View.GONE);

        if (_settings.isEqualizerEnabled()) {
            _activity.findViewById(R.id.nav_drawer_subscriptionUpdateLayout).setVisibility(View.GONE);
        } else {
            _activity.findViewById(R.id.nav_drawer_subscriptionUpdateLayout).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Drawer toggle that holds at most one Runnable and runs it when the drawer next becomes idle.
     */
    class SmoothDrawerToggle extends ActionBarDrawerToggle {
        private Runnable runnable;

        SmoothDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerStateChanged(int i) {
            super.onDrawerStateChanged(i);

            // Runs only on a change to STATE_IDLE and then clears the field, so each stored action
            // runs once.
            if (runnable != null && i == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Replaces any pending action, so after rapid clicks only the last one runs.
         */
        void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }
}
