/*
 * An information dialog that holds a user name and, on its button, starts the enter screen with
 * that name and dismisses. The name is saved under "Username" and read back in onCreateDialog
 * before the base dialog is built, so it survives recreation.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;

public class GenericWithActionGotoLoginWithUsernameDialogFragment extends GenericInformationDialogFragment {

    private String userName;

    /**
     * Returns this, typed as the base class, so it can be chained with the base configuration
     * calls.
     */
    public GenericInformationDialogFragment configureUsername(String username) {
        this.setUserName(username);
        return this;
    }

    @Override
    public void dialogButtonClick() {
        NavigationHelper.startEnterActivity(getActivity(), this.getUsername());
        dismiss();
    }

    public String getUsername() {
        return this.userName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The name is restored before the superclass builds the dialog, so it is in place before
        // any button click.
        if (savedInstanceState != null) {
            this.setUserName(savedInstanceState.getString("Username"));
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            outState.putString("Username", this.getUsername());
        }

        super.onSaveInstanceState(outState);
    }

    public void setUserName(String username) {
        this.userName = username;
    }

}
