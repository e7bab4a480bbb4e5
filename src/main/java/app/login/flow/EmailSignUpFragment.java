/*
 * E-mail variant of the sign-up form. It inflates its own layout, keeps the e-mail field, its
 * clear button and the submit button, and hands the typed text to the shared submitRegistration.
 * It reports itself as not a phone sign-up, with registration type "email", so the base class
 * applies its e-mail rules and service call.
 */
package app.login.flow;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.music.R;

public class EmailSignUpFragment extends BaseSignUpFragment{

    private EditText emailField;
    private ImageView emailClearButton;
    private TextView changeEmailButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so the shared widgets are wired. The e-mail widgets were already found
        // in onCreateView, which runs before this method, so they are ready to use here.
        super.onActivityCreated(savedInstanceState);
        // The raw text goes to submitRegistration, which does all the validation.
        changeEmailButton.setOnClickListener(v -> submitRegistration(emailField.getText().toString()));

        emailClearButton.setOnClickListener(v -> emailField.setText(""));

        TextWatcher watcher3 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the e-mail field has text; INVISIBLE keeps the
                // layout steady.
                if (emailField.getText().toString().equalsIgnoreCase("")) {
                    emailClearButton.setVisibility(View.INVISIBLE);
                } else {
                    emailClearButton.setVisibility(View.VISIBLE);
                }
            }
        };
        emailField.addTextChangedListener(watcher3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This layout must also contain the ids the base class looks up, such as editFirstName,
        // editGender and editAge. Otherwise its onActivityCreated fails with a null view.
        View rootView = inflater.inflate(R.layout.f_email_sign_up, container, false);
        emailField = (EditText) rootView.findViewById(R.id.editEmail);
        emailClearButton = (ImageView) rootView.findViewById(R.id.emailClearBtn);
        changeEmailButton = (TextView) rootView.findViewById(R.id.changeBtnEmail);
        return rootView;
    }

    @Override
    String getRegistrationType() {
        // Label passed along with tracking and error reports for this variant.
        return "email";
    }

    @Override
    protected boolean isPhoneSignUp() {
        return false;
    }

}
