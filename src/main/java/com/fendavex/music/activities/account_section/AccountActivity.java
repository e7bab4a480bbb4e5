/*
 * An account screen that hosts one tab, chosen by package type, and reacts to subscription
 * changes. onMtnUnreg cancels an MTN subscription in a FendavexAsynTask and reports the outcome in
 * a popup. onActivityResult handles request codes 777, 100 and 888 with information dialogs and
 * forwards any other code to the tab's content when it implements IGoogleServicable. While the
 * activity is resumed, a broadcast receiver refreshes that tab on a subscription-update action;
 * onResume registers it and onPause unregisters it.
 */
package com.fendavex.music.activities.account_section;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.IGoogleServicable;
import com.fendavex.music.activities.account_section.fragments.AccountFragment;
import com.fendavex.music.activities.account_section.fragments.CyprusAccount;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.masterbase.adapters.TabFragmentAdapter;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.authentication.PaymentProviderTypes;
import com.music.shared.services.MtnService;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.PackageTypes;

import app.analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountActivity extends PostLogedInActivity {

	/**
	 * Filled by GetContentElements and read in onActivityResult to forward results to the single
	 * tab.
	 */
	private List<ContentElement> _contentElements;
	/**
	 * Assigned only for Regular packages; stays null otherwise.
	 */
	private AccountFragment accountFragment;
	/**
	 * Resolved at construction; onCreate resolves it again if it is still null.
	 */
	private IPhoneSettings phoneSettings = Factory.get(IPhoneSettings.class);

	@Override
	protected boolean hasBurgerMenu() {
		return false;
	}

	@Override
	protected List<ContentElement> GetContentElements() {
		_contentElements = new ArrayList<ContentElement>();
		ContentElement cc = new ContentElement();

		// A Regular package gets AccountFragment and any other type gets CyprusAccount, so the
		// list always holds exactly one element.
		if (_packageSettings.getPackageType() == PackageTypes.Regular) {
			accountFragment = new AccountFragment();
			cc.Content = accountFragment;
		} else {
			cc.Content = new CyprusAccount();
		}

		cc.TabTitle = getString(R.string.title_activity_account);
		_contentElements.add(cc);
		return _contentElements;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (phoneSettings == null) {
			phoneSettings = Factory.get(IPhoneSettings.class);
		}
	}

	private void showMtnResultPopUp(Boolean result) {
		// false shows a fixed error text and true shows MtnUnsubSuccess; both dialogs use tag
		// "mtn-deactivation".
		if (!result) {
			new GenericInformationDialogFragment().configure(
					getString(R.string.loginPopupInfoTitle),
					"There was an error during deactivation. Please try again later.",
					getString(R.string.Close)).show(
							getSupportFragmentManager(), "mtn-deactivation");
		} else {
			new GenericInformationDialogFragment()
			.configure(
					getString(R.string.loginPopupInfoTitle),
					getString(R.string.MtnUnsubSuccess),
					getString(R.string.Close)).show(
							getSupportFragmentManager(), "mtn-deactivation");
		}
	}

	public void onMtnUnreg() {
		// The success callback passes the service result's getResult to the popup, while error and
		// timeout both show the failure popup; every path dismisses progress first.
		startIndeterminateProgress("");

		new FendavexAsynTask<>(
				() -> new MtnService().cancelSubscription(), (result) -> {
					dismissIndeterminateProgress();
					showMtnResultPopUp(result.getResult());
				}, (e) -> {
					dismissIndeterminateProgress();
					showMtnResultPopUp(false);
				}, () -> {
					dismissIndeterminateProgress();
					showMtnResultPopUp(false);
				}).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 777, 100 and 888 are handled here; any other code goes to the first
		// content element when it implements IGoogleServicable.
		if (requestCode == 777) {

			String title = null, text = null;
			try {
				if (data.hasExtra("responseCode")) {
					// The code defaults to 0 when absent. -10 and -1 share the failure text and
					// event 25, 1 shows success with event 24, and 3209 sends event 25 with a code
					// map; any other value leaves title null.
					int responseCode = data.getIntExtra("responseCode", 0);

					switch (responseCode) {
					case -10:
					case -1:
						title = getString(R.string.loginPopupInfoTitle);
						text = getString(R.string.MsgOnFaillureSendMO);
						EventTracker.trackEvent(25, null,
								PaymentProviderTypes.ReplyIT);
						break;
					case 1:
						title = getString(R.string.successMobilePopupTitle);
						text = "You subscription has been updated succesfully";
						EventTracker.trackEvent(24, null,
								PaymentProviderTypes.ReplyIT);
						break;
					case 3209:
						title = getString(R.string.loginPopupInfoTitle);
						HashMap<String, Object> data1 = new HashMap<String, Object>();
						data1.put("code", 3209);
						EventTracker.trackEvent(25, data1,
								PaymentProviderTypes.ReplyIT);
						text = "You already have an active subscription.";
						break;
					default:
						break;
					}

					// Because both strings must be set, unmatched response codes show no dialog.
					if (!Utils.isNullOrEmpty(title)
							&& !Utils.isNullOrEmpty(text)) {
						new GenericInformationDialogFragment().configure(title,
								text, getString(R.string.Close)).show(
										getSupportFragmentManager(),
										"b2c-activation");
					}
				}
			} catch (Exception e) {
				// A null data intent throws at hasExtra and ends up here, so no dialog appears.
				e.printStackTrace();
			}
		} else if (requestCode == 100) {

			String text = null, title = null;
			try {
				// Code 100 reads login_errorid from this activity's own launching intent, not from
				// data. "0" means success, "1" means already active, and anything else shows the
				// failure text.
				if (getIntent().getExtras() != null
						&& getIntent().getStringExtra("login_errorid") != null) {
					if (getIntent().getStringExtra("login_errorid").equals("0")) {
						title = getString(R.string.successMobilePopupTitle);
						text = "You subscription is updated succesfully";
					} else if (getIntent().getStringExtra("login_errorid")
							.equals("1")) {
						title = getString(R.string.loginPopupInfoTitle);
						text = "You already have active subscription.";
					} else {
						title = getString(R.string.loginPopupInfoTitle);
						text = getString(R.string.MsgOnFaillureSendMO);
					}

					new GenericInformationDialogFragment().configure(title,
							text, getString(R.string.Close)).show(
									getSupportFragmentManager(), "b2c-activation");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (requestCode == 888) {
			try {
				// Code 888 shows a fixed test popup tagged "dtac-test".
				new GenericInformationDialogFragment().configure("Test popup",
						"Test text for popup", getString(R.string.Close)).show(
								getSupportFragmentManager(), "dtac-test");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (_contentElements != null && _contentElements.size() > 0
				&& _contentElements.get(0).Content instanceof IGoogleServicable) {
			((IGoogleServicable) _contentElements.get(0).Content)
			.callOnActivityResult(requestCode, resultCode, data);
		}
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The action match ignores case. The first adapter item is the single tab built in
				// GetContentElements, and its content is refreshed.
				if (intent.getAction().equalsIgnoreCase(
						"com.fendavex.music.ACTION_SUBSCRIPTION_UPDATE")) {
					ContentElement cu = ((ContentElement) ((TabFragmentAdapter) _pager.getAdapter())
							.get_items().get(0));
					cu.Content.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onPause() {
		try {
			if (updateReceiver != null) {
				// Unregistering in onPause pairs with registering in onResume, so updates arrive
				// only while the screen is in the foreground; the catch absorbs the exception
				// Android raises for a receiver that is not registered.
				unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			IntentFilter filter = new IntentFilter(
					"com.fendavex.music.ACTION_SUBSCRIPTION_UPDATE");
			// Registered after super.onResume with a filter for the subscription-update action
			// only.
			registerReceiver(updateReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
