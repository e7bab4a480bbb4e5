/*
 * An information dialog whose button opens the account screen through NavigationHelper and then
 * dismisses the fragment.
 */
package com.fendavex.music.dialogs;

import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;

public class GenericWithActionGotoAccountDialogFragment extends GenericInformationDialogFragment {

    @Override
    public void dialogButtonClick() {
        NavigationHelper.gotoActivity(getActivity(), AccountActivity.class, Boolean.valueOf(true), 0);
        dismiss();
    }
}
