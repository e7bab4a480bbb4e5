/*
 * Reuses all of the MyPlaylists loading and listing for tab 1, adding one step: when its page
 * becomes visible during a temporary secure session, the host's temp-user dialog is shown.
 */
package com.fendavex.music.activities.playlists_section.fragments;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;

public class FavouredPlaylists extends MyPlaylists {

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if(userSettings.getSecureSession().isTemporary()){
                ((PostLogedInActivity)getActivity()).getTempUserDialog().show();
            }
        }
    }


}
