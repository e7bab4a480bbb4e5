/*
 * Shows a confirmation that names a newly created playlist and offers three buttons: close, go to
 * MyMusicActivity to add tracks, or open search in the host activity. The name comes from
 * configure and is kept across recreation under "_plName".
 */
package com.fendavex.music.dialogs.Playlists;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.mymusic_section.MyMusicActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

public class PlaylistCreatedDialogFragment extends BaseDialogFragment {
    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(PlaylistCreatedDialogFragment.class);

    /**
     * Displayed in the new_pl_name view. It is null until configure is called or the bundle is
     * restored.
     */
    private String _plName;
    private Dialog customDialog;

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener addTracksClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both navigation handlers close the dialog first and then act on the activity.
            getCustomDialog().dismiss();

            NavigationHelper.gotoActivity(getActivity(), MyMusicActivity.class, false, 0);
        }
    };

    private View.OnClickListener searchTracksClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getCustomDialog().dismiss();

            // Requires the host to be a PostLogedInActivity; with any other host the cast throws.
            PostLogedInActivity pla = (PostLogedInActivity) getActivity();
            pla.openSearchView();
        }
    };

    public PlaylistCreatedDialogFragment configure(String plName) {
        _plName = plName;

        return this;
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // On recreation the saved name replaces whatever configure set.
        if (bundle != null)
            _plName = bundle.getString("_plName");

        setCustomDialog(new Dialog(getActivity()));

        Dialog dialog = getCustomDialog();

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.d_list_created);

            ((TextView) dialog.findViewById(R.id.new_pl_name)).setText(_plName);

            dialog.findViewById(R.id.cancel_btn).setOnClickListener(cancelClick);
            dialog.findViewById(R.id.add_tracks_to_pl).setOnClickListener(addTracksClick);
            dialog.findViewById(R.id.search_for_tracks_pl).setOnClickListener(searchTracksClick);
        }

        return dialog;
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Saved under the same key that onCreateDialog reads, so the name shown survives
        // recreation.
        if (bundle != null)
            bundle.putString("_plName", _plName);

        super.onSaveInstanceState(bundle);
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }
}
