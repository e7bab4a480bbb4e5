/*
 * Abstract base for the app's activities. onCreate inflates the subclass layout, loads settings
 * and a logger from the Factory into static fields shared by all activities, and then builds the
 * ActionBarHelper, which needs the inflated views. Start and stop counters across all instances
 * tell whether any activity is on screen. The class also keeps a single reusable progress dialog
 * posted to the UI thread, and offers an opt-in lookup that reconfigures region URLs and package
 * settings from the returned country code.
 */
package com.fendavex.music.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.common.carrier.CarrierSettingsSelector;
import com.crashlytics.android.Crashlytics;
import com.music.shared.ioc.Factory;
import com.music.shared.ioc.mentacontainer.impl.MentaContainer;
import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.mtn.MtnOptinInfo;
import com.music.shared.services.mtn.MtnAfricaService;
import com.music.shared.services.mtn.MtnPackageUtils;
import com.music.shared.settings.ApplicationSettings;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

public abstract class BaseFendavexActivity extends AppCompatActivity {

	/**
	 * Static, so every activity shares the settings last fetched in any onCreate.
	 */
	protected static IUserSettings _settings;
	protected static IPhoneSettings _phoneSettings;
	protected static IPackageSettings _packageSettings;

	protected ActionBarHelper _actionBarHelper;
	protected static ILogger log;

	/**
	 * Counted across all activities; the next activity's onStart comes before the previous one's
	 * onStop, so starts stay ahead during a switch. Example: A starts (1,0), B starts (2,0) and A
	 * stops (2,1), so the app is visible; pressing Home stops B (2,2), so it is not.
	 */
	private static long mStarted;
	private static long mStopped;


	/**
	 * At most one dialog is tracked; startIndeterminateProgress reuses it and
	 * dismissIndeterminateProgress clears it.
	 */
	private ProgressDialog currentProgressDialog;

	protected abstract int getLayoutId();

	/**
	 * Creates the helper only once; later calls keep the existing one.
	 */
	private void initToolbar(){
		if(_actionBarHelper == null) {
			_actionBarHelper = new ActionBarHelper(this);
		}
	}

	public static boolean isAppVisible() {
		return mStarted > mStopped;
	}

	public void dismissIndeterminateProgress() {
		runOnUiThread(() -> {
			try {
				ProgressDialog progress = getCurrentProgressDialog();
				if (progress != null) {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}

				// Cleared even if the dialog was already hidden, so the next start creates a fresh
				// one.
				setCurrentProgressDialog(null);
			} catch (Exception e) {
				log.error("dismissIndeterminateProgress progress", e);
				Crashlytics.logException(e);
			}
		});
	}

	/**
	 * Returns null with no Wi-Fi or mobile connection, or when setup throws; otherwise it returns
	 * the service result, which may carry an error. Only an error-free result changes the base
	 * URLs, the registered IPackageSettings singleton and the stored package type and carrier, all
	 * derived from the returned country code.
	 */
	public AjaxResult<MtnOptinInfo> doOptinAndPackageInit() {
		AjaxResult<MtnOptinInfo> optinAjaxResult = null;

		if (_settings.isMobileConnected() || _settings.isWifiConnected()) {
			try {
				MtnAfricaService mtnAfricaService = new MtnAfricaService();
				AjaxResult<MtnOptinInfo> optinResult = mtnAfricaService.getOptinInfo("");

				if (optinResult != null && !optinResult.hasError()) {

					IPackageSettings packageSettings = CarrierSettingsSelector.resolveCarrierSettings(optinResult.getResult().getCountryCode(), null);

					Factory.get(ApplicationSettings.class).setBaseUrl(MtnPackageUtils.buildRegionUrl(optinResult.getResult().getCountryCode(), false, Boolean.parseBoolean("false")));
					Factory.get(ApplicationSettings.class).setSecureBaseUrl(MtnPackageUtils.buildRegionUrl(optinResult.getResult().getCountryCode(), true, Boolean.parseBoolean("false")));

					// Registering replaces what later Factory lookups of IPackageSettings return.
					MentaContainer.getInstance().register(IPackageSettings.class, new SingletonProvider(packageSettings));

					_settings.setPackageType(packageSettings.getPackageType());
					_settings.setLastKnownCarrier(packageSettings.getPackageName());
				}

				// Only handed back once the package setup above went through without an exception
				optinAjaxResult = optinResult;

			} catch (Exception ex) {
				log.error("ERROR -> getCountryInfo", ex);
			}
		}

		return optinAjaxResult;
	}

	public ActionBarHelper getActionBarHelper() {
		return _actionBarHelper;
	}

	public ProgressDialog getCurrentProgressDialog() {
		return currentProgressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layout id of 0 lets a subclass skip inflation; the layout must be set before
		// initToolbar, because the helper finds the toolbar by id.
		if(getLayoutId() != 0){
			setContentView(getLayoutId());
		}
		_settings = Factory.get(IUserSettings.class);
		_phoneSettings = Factory.get(IPhoneSettings.class);
		_packageSettings = Factory.get(IPackageSettings.class);
		log = Factory.get(ILoggerFactory.class).createLogger(PreLogedInActivity.class);
		initToolbar();
	}

	/**
	 * Every options item, including the Home (up) arrow, simply goes back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		mStarted++;
	}

	@Override
	protected void onStop() {
		mStopped++;

		super.onStop();
	}

	public void setCurrentProgressDialog(ProgressDialog currentProgressDialog) {
		this.currentProgressDialog = currentProgressDialog;
	}

	/**
	 * Only the first vararg is shown, falling back to the loading string; if a dialog is already
	 * tracked, nothing new opens and its message stays unchanged.
	 */
	public void startIndeterminateProgress(final String... message){
		runOnUiThread(() -> {
			try{
				ProgressDialog progress = getCurrentProgressDialog();
				if(progress == null) {
					progress = ProgressDialog.show(this,"", (message != null && message.length > 0) ? message[0] : getString(R.string.loading));
					setCurrentProgressDialog(progress);
				}

			}catch (Exception e){
				log.error("open progress", e);
				Crashlytics.logException(e);
			}
		});
	}

	/**
	 * Subclasses return true to get a see-through toolbar over their content; with the default
	 * false, ActionBarHelper pushes the content below the bar.
	 */
	protected boolean hasTransparentToolbar(){
		return false;
	}

}
