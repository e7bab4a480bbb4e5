/*
 * Dialog fragment base that tracks whether a popup is showing. It keeps a static flag shared by
 * all instances and, when the host is a PostLogedInActivity, also reports through that activity's
 * setHasOpenDialog. Attaching raises both, and destroying or dismissing lowers both, so either
 * closing route resets them.
 */
package com.fendavex.music.dialogs.Common;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Static, so one value covers every dialog built on this class; volatile, so reads on other
     * threads see the latest write.
     */
    private static volatile boolean isPopupShown = false;

    public static boolean getIsPopupShown() {
        return isPopupShown;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        isPopupShown = true;

        if(!(getActivity() instanceof PostLogedInActivity))
            return;

        PostLogedInActivity mainActivity = (PostLogedInActivity) getActivity();
        if (mainActivity != null)
            mainActivity.setHasOpenDialog(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isPopupShown = false;

        // After detach getActivity() may be null; instanceof is then false, and the method returns
        // without touching any activity.
        if(!(getActivity() instanceof PostLogedInActivity))
            return;

        PostLogedInActivity mainActivity = (PostLogedInActivity) getActivity();
        if (mainActivity != null)
            mainActivity.setHasOpenDialog(false);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        isPopupShown = false;

        if(!(getActivity() instanceof PostLogedInActivity))
            return;

        PostLogedInActivity mainActivity = (PostLogedInActivity) getActivity();
        if (mainActivity != null)
            mainActivity.setHasOpenDialog(false);

    }
}
