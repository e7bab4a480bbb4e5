package com.fendavex.music.dialogs.Common;

public class GenericInformationDialogFragmentWithAction extends GenericInformationDialogFragment{

    public GenericInformationDialogFragmentWithAction() {
        super();

    }

    @Override
    public void dialogButtonClick(){
        // The base hook runs the click action; afterwards this finishes the host activity.
        super.dialogButtonClick();
        this.getActivity().finish();
    }
}
