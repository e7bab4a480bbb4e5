/*
 * An information dialog whose button runs the configured click action when one is set. Any
 * exception from that action is printed and swallowed.
 */
package com.fendavex.music.dialogs;

import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;

public class GenericInfoDialogSingleButton extends GenericInformationDialogFragment {

    @Override
    public void dialogButtonClick() {
        try {
            if (getOnClickAction() != null)
                getOnClickAction().call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
