/*
 * Collects a username (phone number or email), first and last name and gender, and checks them on
 * the UI thread. It then registers the user on a background task and reports the outcome in
 * dialogs. The register click handler validates the input, records event 45, stores the username
 * in _settings and calls RegistrationService. onRegSuccess reads that stored username back to
 * choose email or phone wording, so it must be stored before the result arrives. Errors and
 * timeouts dismiss the progress indicator and show a toast or the connectivity popup.
 */
package com.fendavex.music.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.EventTracker;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.GenericDialogFragment;
import com.fendavex.music.dialogs.GenericWithActionGotoLoginWithUsernameDialogFragment;
import com.crashlytics.android.Crashlytics;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.RegistrationService;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationActivity extends PreLogedInActivity {

	/**
	 * set as "true" in order to force standard back on Registration screen
	 */
	public static final String EXTRA_STANDARD_BACK = "com.fendavex.music.EXTRA_STANDARD_BACK";

	public static final String EXTRA_POST_SUB_REGISTRATION = "com.fendavex.music.EXTRA_POST_SUB_REGISTRATION";

	/**
	 * A plus sign followed by 8 to 18 digits and nothing else. For example "+359881234567" (12
	 * digits) matches, while "0881234567" or "+12 345 678" do not.
	 */
	String IsPhoneNumber = "^\\+[0-9]{8,18}$";

	/**
	 * Resolved once when the activity object is built. isPackageRenewable() switches the screen
	 * between phone-only registration and phone-or-email registration.
	 */
	public IPackageSettings packageSettings = Factory.resolve(IPackageSettings.class);

	/**
	 * Runs the checks in order and stops at the first failure with a toast, so at most one message
	 * appears per tap. The network call starts only after every field has passed.
	 */
	private View.OnClickListener onRegister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				String userInput = ((EditText) findViewById(R.id.registration_username)).getText().toString();
				String firstName = ((EditText) findViewById(R.id.registration_fname_input)).getText().toString();
				String lastName = ((EditText) findViewById(R.id.registration_lname_input)).getText().toString();
				// Any state other than the male button being checked, including neither button
				// being checked, is sent as FEMALE.
				String gendr = ((RadioButton) findViewById(R.id.radio_male)).isChecked() ? "MALE"
						: "FEMALE";

				HashMap<String, Object> eventMap = new HashMap<String, Object>();
				// Final so the anonymous background callable below can capture it.
				final String usrName;

				// Without a renewable package, an entry must start with "+" or contain "@".
				// Anything else, such as "john" or "0881234567", is rejected here with the same
				// message as a blank entry.
				if (Utils.isNullOrBlank(userInput)) {
					CustomToastFactory.createCustomToast(RegistrationActivity.this, getString(R.string.noUsernameInfo), Toast.LENGTH_SHORT).show();
					return;
				} else if(!userInput.startsWith("+") && !packageSettings.isPackageRenewable() && !userInput.contains("@"))
				{
					CustomToastFactory.createCustomToast(RegistrationActivity.this, getString(R.string.noUsernameInfo), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// matches() tests the whole input, not a prefix. With a renewable package only
				// phone numbers pass the next check, so an email is rejected with the
				// invalid-number message.
				Matcher somematcher = Pattern.compile(IsPhoneNumber).matcher(userInput);

				// make sure Phone Number are valid
				if (packageSettings.isPackageRenewable() && somematcher.matches() == false) {
					CustomToastFactory.createCustomToast(RegistrationActivity.this, getString(R.string.invalidMsisdnPopupMsg), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Without a renewable package, an entry containing "@" skips the phone check and
				// is treated as an email. Any other entry must match the pattern.
				if(!packageSettings.isPackageRenewable() && !userInput.contains("@") && somematcher.matches() == false) {
					CustomToastFactory.createCustomToast(RegistrationActivity.this, getString(R.string.invalidMsisdnPopupMsg), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// phone numbers are sent without the leading "+" and "0"
				if(!userInput.contains("@")){
					usrName = Utils.trimLeading(Utils.trimLeading(userInput, "\\+"), "0").trim(); 
				} else {
					usrName = userInput;
				}

				
				if (Utils.isNullOrBlank(firstName)) {
					CustomToastFactory.createCustomToast(RegistrationActivity.this, getString(R.string.noFnameInfo), Toast.LENGTH_SHORT).show();
					return;
				}

				if (Utils.isNullOrBlank(lastName)) {
					CustomToastFactory.createCustomToast(RegistrationActivity.this, getString(R.string.noLnameInfo), Toast.LENGTH_SHORT).show();
					return;
				}

				// Connectivity is checked after all field checks, so input errors are still
				// reported while offline.
				if (!hasInternet()) {
					showConnectivityPopup();
					return;
				}

				// The progress started here is dismissed in onRegSuccess, onRegError and
				// onRegTimeout.
				startIndeterminateProgress();

				eventMap.put("username", usrName);
				eventMap.put("firstName", firstName);
				eventMap.put("lastName", lastName);
				eventMap.put("gender", gendr);
				eventMap.put("sid", _settings.getSessionId());
				
				EventTracker.trackEvent(45, eventMap, null);

				// The callable runs off the UI thread. The three callbacks given with it route the
				// result to onRegSuccess, an exception to onRegError and a timeout to
				// onRegTimeout.
				new FendavexAsynTask<AjaxResult<String>>(new Func0<AjaxResult<String>>() {
					@Override
					public AjaxResult<String> call() {
						try {
							// Saved before the request so onRegSuccess can read it back from
							// _settings. It stays saved even if registration then fails.
							_settings.setUsername(usrName);
							// The device id is sent as the password. The MAC address is passed
							// only on the email path.
							String pass = Factory.resolve(IPhoneSettings.class).getDeviceId();
							String mac = Factory.resolve(IPhoneSettings.class).getMacAddress();
							
							IPackageSettings packageSettings = Factory.resolve(IPackageSettings.class);

							if (usrName.contains("@")) {
								return new RegistrationService().registerWithEmail(usrName, mac, pass, firstName, lastName,
										gendr, packageSettings.isPackageActive(), "");
							} else {
								return new RegistrationService().registerWithMobile(usrName, pass, firstName, lastName, gendr,
										packageSettings.isPackageActive(), "");
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Rethrown after printing, so the failure leaves the callable instead
							// of becoming a result.
							throw e;
						}

					}
				}, (res) -> onRegSuccess(res), (ex) -> onRegError(ex), () -> onRegTimeout()).execute();
			} catch (Exception e) {
				// Any exception raised while reading the form or starting the task is logged to
				// Crashlytics and swallowed.
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	};

	@Override
	public void onBackPressed() {
		try {
			Intent intent = getIntent();
			// Defaults to false, so a caller that does not set the extra gets the redirect to
			// EnterActivity.
			boolean extraStandardBack = intent.getBooleanExtra(EXTRA_STANDARD_BACK, false);

			if (extraStandardBack) {
				super.onBackPressed();
			} else {
				// Finishing after starting EnterActivity closes this screen instead of leaving it
				// below the new one.
				Intent newIntent = new Intent(this, EnterActivity.class);
				startActivity(newIntent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Renewable packages relabel the username field for a mobile number, matching the
		// phone-only validation in the click handler.
		if(packageSettings.isPackageRenewable()){
			((TextView) findViewById(R.id.registration_email_text)).setText(getString(R.string.globul_registration_mobile));
			((EditText) findViewById(R.id.registration_username)).setHint(getString(R.string.globul_registartion_prompt));
		}

		final TextView tv = (TextView) findViewById(R.id.registration_agree);

		findViewById(R.id.activation_submit_button).setOnClickListener(onRegister);

		// add the links to the agreement text
		new Thread(() -> {

			// The linked agreement text is built on a worker thread. The TextView is changed only
			// inside runOnUiThread, because views must be updated on the UI thread.
			final SpannableString sp = addcustomLinks(getString(R.string.registration_whole));
			RegistrationActivity.this.runOnUiThread(() -> {
				tv.setText(removeUnderlines(sp));
				// Without LinkMovementMethod the clickable spans would not respond to taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			});
		}).start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_registration;
	}

	protected void onRegError(Exception e) {
		log.error("On Reg Error", e);
		dismissIndeterminateProgress();

		// Posted with runOnUiThread so the toast shows whichever thread delivers the error.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToastFactory.createCustomToast(RegistrationActivity.this, 
				getString(R.string.generalError), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Handles three outcomes. A null result and an error result both record event 47 and show an
	 * error dialog; success records event 46 with the username.
	 */
	protected void onRegSuccess(AjaxResult<String> msg) {
		dismissIndeterminateProgress();
		try {
			String usrName = _settings.getUsername();
			boolean isEmail = usrName.contains("@");

			HashMap<String, Object> eventMap = new HashMap<String, Object>();
			eventMap.put("sid", _settings.getSessionId());

			if (msg == null) {
				EventTracker.trackEvent(47, eventMap, null);
				new GenericDialogFragment().configure(getString(R.string.registrationPopupTitle),
						getString(R.string.genericError), null, "")
						.show(getSupportFragmentManager(), "registration-error");
				return;
			}

			if (msg.hasError()) {
				eventMap.put("code", msg.getErrorId());
				eventMap.put("msg", msg.getErrorData());
				EventTracker.trackEvent(47, eventMap, null);

				// Error id -13 is treated as the username already being registered, with the email
				// or phone message chosen by whether the name contains "@". Every other error id
				// gets the generic text.
				if (msg.getErrorId() == -13) {
					String errorMsg = isEmail ? getString(R.string.emailExistsInfo)
							: getString(R.string.msisdnExistsInfo);
					new GenericDialogFragment().configure(getString(R.string.registrationPopupTitle), errorMsg, null,
							"").show(getSupportFragmentManager(), "registration-error");
					return;
				} else {
					new GenericDialogFragment().configure(getString(R.string.registrationPopupTitle),
							getString(R.string.genericError), null, "")
							.show(getSupportFragmentManager(), "registration-error");
					return;
				}

			} else {

				String message = usrName.contains("@") ? getString(R.string.successEmailRegInfo)
						: getString(R.string.successMsisdnRegInfo);

				// The dialog receives the registered username through configureUsername. Event 46
				// is tracked only after the dialog is shown.
				new GenericWithActionGotoLoginWithUsernameDialogFragment()
						.configureUsername(usrName)
						.configure(getString(R.string.registrationPopupTitle), message)
						.show(getSupportFragmentManager(), "registration-success");

				eventMap.put("username", usrName);
				EventTracker.trackEvent(46, eventMap, null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onRegTimeout() {
		dismissIndeterminateProgress();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showConnectivityPopup();
			}
		});
	}

	@Override
	public boolean onSearchRequested() {
		// check if user logged in:
		if (_settings.getUserId().equals(EmptyUUID.emptyUuid())) {
			CustomToastFactory.createCustomToast(this, getString(R.string.loginToSearchMsg), Toast.LENGTH_SHORT).show();
		}

		// False is returned in every case, so search is never started from this screen. The toast
		// appears only when the stored user id equals the empty UUID.
		return false;
	}

}
