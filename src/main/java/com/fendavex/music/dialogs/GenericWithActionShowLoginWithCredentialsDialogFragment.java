/*
 * Handles the button of a generic information dialog: while the delay bar is showing, clicks are
 * ignored. Otherwise it asks a host activity that implements ILoginWithCredentials to show the
 * credentials login, passing false, then dismisses and runs any configured click action.
 */
package com.fendavex.music.dialogs;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.IActivation.ILoginWithCredentials;

public class GenericWithActionShowLoginWithCredentialsDialogFragment extends GenericInformationDialogFragment {

    @Override
    public void dialogButtonClick() {
        try {
            if (delayBar != null && delayBar.getVisibility() == View.VISIBLE) return;
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof ILoginWithCredentials) {
                ((ILoginWithCredentials) activity).showLoginWithCredentials(false);
            }
            // Dismissal comes before the click action, so the action runs after this dialog has
            // been asked to close.
            dismiss();
            if (getOnClickAction() != null) {
                getOnClickAction().call();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
