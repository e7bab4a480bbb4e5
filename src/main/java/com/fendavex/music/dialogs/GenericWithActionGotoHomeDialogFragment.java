/*
 * An information dialog whose button opens the home screen through NavigationHelper and then
 * dismisses the fragment.
 */
package com.fendavex.music.dialogs;

import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;

public class GenericWithActionGotoHomeDialogFragment extends GenericInformationDialogFragment {

    @Override
    public void dialogButtonClick() {
        NavigationHelper.gotoActivity(getActivity(), HomeActivity.class, Boolean.valueOf(true), 0);
        dismiss();
    }
}
