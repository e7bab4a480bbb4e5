/*
 * Handles the phone-number step of sign-up. A country spinner filled from _phoneSettings sets the
 * calling-code label, and the change button submits the calling code joined to the typed number
 * through submitRegistration. The number must be confirmed once in a dialog before it is
 * submitted. The initial country comes from the opt-in flow on EnterActivity, which must therefore
 * be set before this fragment is created. getRegistrationType and isPhoneSignUp supply the
 * phone-specific values to the base sign-up fragment.
 */
package app.login.flow;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.GenericLoginDialogTwoButtons;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;

import app.ui.adapter.FontArrayAdapter;

public class PhoneSignUpFragment extends BaseSignUpFragment {

    /**
     * Stays false until the dialog action runs. After that, further taps submit directly without
     * asking again, even if the number was edited.
     */
    private boolean phoneConfirmed;

    private Spinner countrySpinner;
    private EditText phoneEdit;
    private ImageView clearPhoneBtn;
    private TextView changeBtn;
    private TextView countryCodeText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayAdapter<String> dataAdapter = new FontArrayAdapter(getActivity(), R.layout.spinner_head, _phoneSettings.getCountryList());

        dataAdapter.setDropDownViewResource(R.layout.spinner_sign_up);

        countrySpinner.setAdapter(dataAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner items are country codes. If getCallingCode returns "44", the label
                // becomes "+44".
                String countryISO = (String) parent.getSelectedItem();
                String prefsCode = _phoneSettings.getCallingCode(countryISO);
                String countryCode = "+" + prefsCode;
                countryCodeText.setText(countryCode);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The selection is set after the listener is attached, so the calling-code label is filled
        // for the preselected country.
        countrySpinner.setSelection(_phoneSettings.getCountryPosition(((EnterActivity) getActivity()).getOptinFlow().getCountryIso2()));

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number shows a toast and returns before any dialog or submission.
                if (Utils.isNullOrEmpty(phoneEdit.getText().toString())) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.numberError), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!phoneConfirmed) {
                    GenericLoginDialogTwoButtons dialog = new GenericLoginDialogTwoButtons();
                    dialog.configureMessage(getString(R.string.phoneDialogTitle), null, getString(R.string.editTxt), getString(R.string.itIsCorrectTxt), new Action0() {
                        @Override
                        public void call() {
                            phoneConfirmed = true;
                            // The code and number are joined with no separator: "+44" and
                            // "7700900" become "+447700900".
                            submitRegistration(countryCodeText.getText() + phoneEdit.getText().toString());
                        }
                    });
                    dialog.setLightMsg(getString(R.string.correctNumberQuestion));
                    // The dialog shows the number grouped for checking, for example "(+44)
                    // 7700900".
                    dialog.setBoldMsg("(" + countryCodeText.getText() + ") " + phoneEdit.getText().toString());
                    dialog.show(getActivity().getSupportFragmentManager(), "phone-verification");
                } else {
                    submitRegistration(countryCodeText.getText() + phoneEdit.getText().toString());
                }
            }
        });

        clearPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.setText("");
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneEdit.getText().toString().equalsIgnoreCase(""))
                    clearPhoneBtn.setVisibility(View.INVISIBLE);
                else
                    clearPhoneBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.f_phone_sign_up, container, false);

        countrySpinner = (Spinner) layout.findViewById(R.id.editCountry);
        phoneEdit = (EditText) layout.findViewById(R.id.mobileNumber);
        clearPhoneBtn = (ImageView) layout.findViewById(R.id.clearPhoneNumberBtn);
        changeBtn = (TextView) layout.findViewById(R.id.changeBtn);
        countryCodeText = (TextView) layout.findViewById(R.id.mobileNumberCC);

        return layout;
    }

    @Override
    String getRegistrationType() {
        return "phone";
    }

    @Override
    protected boolean isPhoneSignUp() {
        return true;
    }
}
