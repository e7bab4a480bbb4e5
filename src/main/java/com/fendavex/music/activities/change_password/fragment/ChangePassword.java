/*
 * Lets a logged-in user set a new password: both fields must be filled and match, then the new
 * value is sent with the stored security token through AuthenticationService on a
 * FendavexAsynTask. onCreateView inflates the layout and binds the two buttons and two fields,
 * onActivityCreated wires the listeners, and onClick validates, shows an indeterminate progress
 * indicator and starts the task. Each callback dismisses that progress and shows a dialog: a
 * success message, an error chosen by error id, or a general error from either of the last two
 * callbacks.
 */
package com.fendavex.music.activities.change_password.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.typeface.TypefacedEditText;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragmentWithAction;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.settings.IUserSettings;

public class ChangePassword extends PostLogedInFragment implements View.OnClickListener {

    private TypefacedTextView btnChangePass, btnCancel;
    private TypefacedEditText edtNewPass, edtRetypedPass;
    /**
     * Resolved through the Factory container when the fragment is constructed; it supplies the
     * security token sent with the request.
     */
    protected IUserSettings _settings = Factory.resolve(IUserSettings.class);

    @Override
    protected Object DoHeavyTask() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because the views are bound in onCreateView, which runs
        // first; Cancel behaves like the back button.
        btnChangePass.setOnClickListener(this);
        btnCancel.setOnClickListener(view -> getActivity().onBackPressed());
    }

    @Override
    public void onClick(View v) {

        // Both texts are read before the task starts, and the request later captures passTyped,
        // which is never reassigned.
        String passTyped = edtNewPass.getText().toString();
        String repassTyped = edtRetypedPass.getText().toString();

        // An empty field stops with changePassError1; equality is checked only when both are
        // filled, so "abc" and "abd" stop with changePassError2 and nothing is sent.
        if (Utils.isNullOrEmpty(passTyped) || Utils.isNullOrEmpty(repassTyped)) {
            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.changePassError1), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!passTyped.equals(repassTyped)) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.changePassError2), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ((PostLogedInActivity) getActivity()).startIndeterminateProgress(getString(R.string.loading));

        // The progress shown just before is dismissed first in each of the three callbacks passed
        // here.
        new FendavexAsynTask<AjaxResult<String>>(
                new Func0<AjaxResult<String>>() {

                    @Override
                    public AjaxResult<String> call() {
                        // A new service is made for each request, inside the Func0 the task is
                        // given as its work step.
                        AuthenticationService authenticationService = new AuthenticationService();
                        return authenticationService.setPassword(_settings.getSecurityToken(), passTyped);
                    }
                },
                new Action1<AjaxResult<String>>() {

                    @Override
                    public void call(AjaxResult<String> param) {
                        ((PostLogedInActivity) getActivity()).dismissIndeterminateProgress();
                        // No error means the password was set, and the action dialog shows
                        // changePassSuccess.
                        if (!param.hasError()) {
                            String dialogMessage = getString(R.string.changePassSuccess);
                            new GenericInformationDialogFragmentWithAction().configure(getString(R.string.passwordTitle), dialogMessage).show(getActivity().getSupportFragmentManager(), "change-password");
                        } else {
                            // Error ids map to messages: 22 gives changePassError3, 21 gives
                            // passNoemailormsisdn, and any other id keeps generalError.
                            int errorId = param.getErrorId();
                            String dialogMessage = getString(R.string.generalError);

                            if (errorId == 22) {
                                dialogMessage = getString(R.string.changePassError3);
                            } else if (errorId == 21) {
                                dialogMessage = getString(R.string.passNoemailormsisdn);
                            }

                            new GenericInformationDialogFragment().configure(getString(R.string.passwordTitle), dialogMessage, "Ok").show(getActivity().getSupportFragmentManager(), "change-password");
                        }
                    }

                },
                new Action1<Exception>() {

                    @Override
                    public void call(Exception param) {
                        ((PostLogedInActivity) getActivity()).dismissIndeterminateProgress();
                        // Unlike the result callback, this dialog is posted through runOnUiThread;
                        // its message is always generalError.
                        getActivity().runOnUiThread(() -> {
                            String dialogMessage = getString(R.string.generalError);
                            new GenericInformationDialogFragment().configure(getString(R.string.passwordTitle), dialogMessage, getString(R.string.popOk_btn)).show(getActivity().getSupportFragmentManager(), "");
                        });
                    }
                },
                new Action0() {

                    // The fourth callback shows the same general error dialog as the exception
                    // path.
                    @Override
                    public void call() {
                        ((PostLogedInActivity) getActivity()).dismissIndeterminateProgress();
                        getActivity().runOnUiThread(() -> {
                            String dialogMessage = getString(R.string.generalError);
                            new GenericInformationDialogFragment().configure(getString(R.string.passwordTitle), dialogMessage, getString(R.string.popOk_btn)).show(getActivity().getSupportFragmentManager(), "");
                        });
                    }
                }).execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a_change_pass, container, false);
        btnChangePass = (TypefacedTextView) v.findViewById(R.id.changeBtn);
        btnCancel = (TypefacedTextView) v.findViewById(R.id.cancelBtn);
        edtNewPass = (TypefacedEditText) v.findViewById(R.id.typePass);
        edtRetypedPass = (TypefacedEditText) v.findViewById(R.id.retypePass);

        return v;
    }
}
