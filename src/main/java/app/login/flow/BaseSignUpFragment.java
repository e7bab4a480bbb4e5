/*
 * Shared sign-up form for the phone and e-mail variants. It wires the name fields, clear buttons,
 * gender spinner and birth-date picker, then validates the input in submitRegistration and runs
 * the registration request through FendavexAsynTask. The inherited calendar field holds the chosen
 * birth date: dateSetListener writes it, updateAgeText turns it into the visible text and
 * birthDateString, and submitRegistration reads it for the age check. A subclass must inflate a
 * layout with the shared ids before onActivityCreated runs, and its submit control calls
 * submitRegistration with the typed username.
 */
package app.login.flow;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.GenericDialogFragment;
import com.fendavex.music.dialogs.GenericLoginDialog;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.RegistrationService;

import app.ui.adapter.FontArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Years;

public abstract class BaseSignUpFragment extends SubscriptionBaseFragment {

    private EditText firstNameField;
    private EditText lastNameField;
    private ImageView firstNameClearButton;
    private ImageView lastNameClearButton;
    private TextView ageField;
    private Spinner genderSpinner;
    private DatePickerDialog datePickerDialog;
    /**
     * Birth date in yyyyMMdd form, sent with the request. It is set only in updateAgeText, so it
     * stays null if no date was picked.
     */
    private String birthDateString;

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so the picked values can be copied
     * straight into calendar.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateAgeText(ageField);
        }
    };

    /**
     * Runs from the button of the success dialog and opens the login screen. It passes mode 1 for
     * phone sign-up and 2 for e-mail.
     */
    private Action0 loginAction = new Action0() {
        @Override
        public void call() {
            boolean phoneMode = isPhoneSignUp();
            showFragment(LoginFragment.newInstance(phoneMode ? 1 : 2), false, false);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the fragment's own view: the phone and e-mail forms use the same ids.
        firstNameField = (EditText) getView().findViewById(R.id.editFirstName);
        lastNameField = (EditText) getView().findViewById(R.id.editLastName);
        firstNameClearButton = (ImageView) getView().findViewById(R.id.firstNameClearBtn);
        lastNameClearButton = (ImageView) getView().findViewById(R.id.lastNameClearBtn);
        genderSpinner = (Spinner) getView().findViewById(R.id.editGender);
        ageField = (TextView) getView().findViewById(R.id.editAge);
        // The dialog is built once, opens at the date calendar holds at this point, and is reused
        // by every tap on the age field.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarTheme,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        ageField.setOnClickListener(v -> showDatePicker(datePickerDialog));
        firstNameClearButton.setOnClickListener(v -> firstNameField.setText(""));
        lastNameClearButton.setOnClickListener(v -> lastNameField.setText(""));
        firstNameClearButton.setOnClickListener(v -> firstNameField.setText(""));
        lastNameClearButton.setOnClickListener(v -> lastNameField.setText(""));

        String[] mGenderArray = getResources().getStringArray(R.array.gender_array);
        List<String> genderItems = new ArrayList<>(Arrays.asList(mGenderArray));
        // first entry stands for "no gender selected"
        genderItems.add(0, "\u2500");
        // The first layout draws the closed spinner and the drop-down resource draws each item in
        // the open list.
        ArrayAdapter<String> spinnerArrayAdapter = new FontArrayAdapter(getActivity(), R.layout.spinner_head_edit_profile_white, genderItems);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_body_white);
        genderSpinner.setAdapter(spinnerArrayAdapter);
        TextWatcher firstNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has text. INVISIBLE keeps its layout
                // space, so the field does not shift as it appears and disappears.
                if (firstNameField.getText().toString().equalsIgnoreCase("")) {
                    firstNameClearButton.setVisibility(View.INVISIBLE);
                } else {
                    firstNameClearButton.setVisibility(View.VISIBLE);
                }
            }
        };
        TextWatcher lastNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the first-name watcher, applied to the last-name field
                // and its clear button.
                if (lastNameField.getText().toString().equalsIgnoreCase("")) {
                    lastNameClearButton.setVisibility(View.INVISIBLE);
                } else {
                    lastNameClearButton.setVisibility(View.VISIBLE);
                }
            }
        };
        firstNameField.addTextChangedListener(firstNameWatcher);
        lastNameField.addTextChangedListener(lastNameWatcher);
    }

    /**
     * Reached through the task's connectivity callback. runOnUiThread lets the popup be shown
     * whichever thread the callback runs on.
     */
    private void showConnectivityError() {
        dismissIndeterminateProgress();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((EnterActivity) getActivity()).showConnectivityPopup();
            }
        });
    }

    /**
     * Passes the username, names and gender to trackSignInStep together with the registration
     * type. It runs once validation and the internet check have passed, just before the request
     * starts.
     */
    private void putFormParams(String username) {
        final HashMap<String, Object> details = new HashMap<>();
        details.put("username", username);
        details.put("firstName", firstNameField.getText().toString());
        details.put("lastName", lastNameField.getText().toString());
        details.put("gender", getGender());
        trackSignInStep(details, getRegistrationType());
    }

    /**
     * Label that goes with tracking and error reports, for example "email".
     */
    abstract String getRegistrationType();

    /**
     * Chooses the validation rules, the username clean-up, the message texts, the service call and
     * the login mode.
     */
    protected abstract boolean isPhoneSignUp();

    /**
     * Position 0 is the placeholder entry added at setup, so it yields "N/A" just like having no
     * selection. Any other position yields the label text of that entry.
     */
    protected String getGender() {
        String gender = "N/A";
        if (null != genderSpinner.getSelectedItem()) {
            if (genderSpinner.getSelectedItemPosition() == 0) {
                gender = "N/A";
            } else {
                gender = (String) genderSpinner.getSelectedItem();
            }
        }
        return gender;
    }

    /**
     * The maximum is reset to the current moment each time the picker opens, so no future date can
     * be chosen.
     */
    private void showDatePicker(DatePickerDialog datePickerDialog) {
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * A birth date of 5 March 2001 shows as "05/03/2001" and is stored as "20010305".
     */
    private void updateAgeText(TextView ageText) {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        birthDateString = sdf2.format(calendar.getTime());
        ageText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns before any request is
     * made. The order is: blank input, username form, phone pattern, age and internet. Exceptions
     * thrown while setting up are only printed.
     */
    protected void submitRegistration(final String username2) {
        try {
            if (Utils.isNullOrBlank(username2)) {
                CustomToastFactory.createCustomToast(getActivity(),
                        isPhoneSignUp() ? getString(R.string.noUsernameInfo) : getString(R.string.noEmailInfo),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes when the input starts with "+", when this is phone sign-up, or when it
            // contains "@". In e-mail mode, "name.example.com" is refused here.
            if (!(username2.startsWith("+") ||
                    isPhoneSignUp() ||
                    username2.contains("@"))
                    ) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.noEmailInfo), Toast.LENGTH_SHORT).show();
                return;
            }
            // A "+" followed by 8 to 18 digits and nothing else. "+12345678" matches, while
            // "12345678" and "+1234 5678" do not.
            Pattern pattern = Pattern.compile("^\\+[0-9]{8,18}$");
            Matcher matcher = pattern.matcher(username2);
            if (isPhoneSignUp() && !matcher.matches()){
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.invalidMsisdnPopupMsg), Toast.LENGTH_SHORT).show();
                return;
            }
            // In e-mail mode, an input without "@" passes only if it matches the phone pattern. So
            // "+12" reaches this step and gets the invalid-number message.
            if (!isPhoneSignUp() &&
                !username2.contains("@")&&
                !matcher.matches()){
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.invalidMsisdnPopupMsg), Toast.LENGTH_SHORT).show();
                return;
            }
            final String username;
            if (isPhoneSignUp()) {
                username = Utils.trimLeading(Utils.trimLeading(username2, "\\+"), "0").trim();
            } else {
                // E-mail usernames are sent exactly as typed, with no trimming.
                username = username2;
            }
            // The age check runs only when a date was picked, that is when the age field shows
            // text. Years.yearsBetween counts whole years, so someone whose 16th birthday is
            // tomorrow counts as 15 and is refused.
            if (!ageField.getText().toString().equalsIgnoreCase("")) {
                DateTime now = new DateTime();
                Years age = Years.yearsBetween(new DateTime(calendar), now);
                if (age.getYears() < 16) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.not_legal_age), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The host activity must be a PreLogedInActivity, or this cast throws and the outer
            // catch swallows it.
            final PreLogedInActivity currentActivity = (PreLogedInActivity) getActivity();

            // The internet check comes before startIndeterminateProgress, so going offline never
            // leaves a spinner on screen.
            if (!currentActivity.hasInternet()) {
                currentActivity.showConnectivityPopup();
                return;
            }
            startIndeterminateProgress();

            // The field values are read here and captured as finals. The background call works
            // from this snapshot and never reads the widgets.
            final String firstName1 = firstNameField.getText().toString();
            final String lastName1 = lastNameField.getText().toString();
            final String gender1 = getGender();
            putFormParams(username);
            // The task is given the request function followed by three handlers. In order, they
            // route a result to handleRegistrationResult, an exception to
            // handleRegistrationFailure and a connectivity problem to showConnectivityError.
            new FendavexAsynTask<>(new Func0<AjaxResult<String>>() {
                @Override
                public AjaxResult<String> call() {
                    try {
                        // Stored before the request. handleRegistrationResult reads it back to
                        // choose between the e-mail and phone wording.
                        userSettings.setUsername(username);
                        RegistrationService registrationService = new RegistrationService();
                        AjaxResult<String> result;
                        // Only e-mail registration also sends the package name.
                        if (!isPhoneSignUp()) {
                            result = registrationService.registerWithEmail(username, _phoneSettings.getPackageName(), _phoneSettings.getDeviceId(), firstName1, lastName1, gender1, false, birthDateString);
                        } else {
                            result = registrationService.registerWithMobile(username, _phoneSettings.getDeviceId(), firstName1, lastName1, gender1, false, birthDateString);
                        }

                        return result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception is rethrown after printing, so it still leaves call() for
                        // the task to handle.
                        throw e;
                    } finally {
                        // packageSettings is cleared whether the request returns or throws.
                        packageSettings = null;
                    }
                }
            }, new Action1<AjaxResult<String>>() {
                @Override
                public void call(AjaxResult<String> result) {
                    handleRegistrationResult(result, username);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception exception) {
                    handleRegistrationFailure(exception);
                }
            }, new Action0() {
                @Override
                public void call() {
                    showConnectivityError();
                }
            }).execute();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three outcomes. A null result opens a generic error dialog fragment. An error result
     * reports its id and data, then shows a login dialog whose text depends on the error id. A
     * success shows a dialog whose button runs loginAction and reports success with the stored
     * username. Any exception along the way is printed and dropped.
     */
    private void handleRegistrationResult(AjaxResult<String> result, String username) {
        GenericLoginDialog popup;

        dismissIndeterminateProgress();
        try {
            String userName = userSettings.getUsername();
            // Phone usernames are stored without "@", so they get the phone wording.
            boolean isEmail = userName.contains("@");
            HashMap<String, Object> details = new HashMap<>();

            if (result == null) {
                reportRegistrationError(details, getRegistrationType());
                GenericDialogFragment dialog = new GenericDialogFragment()
                    .configure(getString(R.string.registrationPopupTitle), getString(R.string.genericError), null, "");
                dialog.show(getActivity().getSupportFragmentManager(), "registration-error");
            } else if (result.hasError()) {
                details.put("code", result.getErrorId());
                details.put("msg", result.getErrorData());
                reportRegistrationError(details, getRegistrationType());

                // Error id -13 gets its own message. It is chosen by isEmail: emailExistsInfo for
                // e-mail and msisdnExistsInfo for phone.
                if (result.getErrorId() == -13) {
                    final String errorMessage;
                    String newErrorText = isEmail ? getString(R.string.emailExistsInfo)
                            : getString(R.string.msisdnExistsInfo);

                    errorMessage = newErrorText;

                    popup = new GenericLoginDialog(getActivity());

                    popup.configure(getString(R.string.registrationPopupTitle), errorMessage, getString(R.string.popOk_btn), null);

                    popup.show();

                } else {
                    popup = new GenericLoginDialog(getActivity());
                    popup.configure(getString(R.string.registrationPopupTitle), getString(R.string.genericError), getString(R.string.popOk_btn), null);

                    popup.show();
                }
            }
            else {
                // success
                popup = new GenericLoginDialog(getActivity());
                // The message is formatted with the username that was sent, so a phone number
                // appears without its "+".
                popup.configure(getString(R.string.registrationPopupTitle), getString(R.string.successRegInfoSpecific, username),
                        getString(R.string.txtLogin), loginAction);
                popup.show();

                details.put("username", userName);
                reportRegistrationSuccess(details, getRegistrationType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the exception, ends the progress indicator and shows a general error toast on the UI
     * thread.
     */
    private void handleRegistrationFailure(Exception exception) {
        log.error("On Reg Error", exception);
        dismissIndeterminateProgress();


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
