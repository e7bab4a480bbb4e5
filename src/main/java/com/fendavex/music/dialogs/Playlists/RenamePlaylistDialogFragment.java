/*
 * Shows a dialog pre-filled with a playlist's current name and renames the playlist through
 * PlaylistActions when OK is pressed. configure supplies the playlist id and old name, and both
 * are saved to and restored from the bundle. After the rename, the host is updated according to
 * its exact class. A PlaylistActivity gets a new title, a refreshed first content element and a
 * toast, while a PlaylistsActivity gets afterRenamePlaylist.
 */
package com.fendavex.music.dialogs.Playlists;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.playlist_section.PlaylistActivity;
import com.fendavex.music.activities.playlists_section.PlaylistsActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import java.util.UUID;

public class RenamePlaylistDialogFragment extends BaseDialogFragment {
    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(RenamePlaylistDialogFragment.class);

    private Dialog customDialog;
    private String _oldPlaylistName;
    /**
     * configure must set this before the fragment saves state, since onSaveInstanceState calls
     * toString on it.
     */
    private UUID _playlistId;

    public RenamePlaylistDialogFragment configure(UUID playlistId, String oldPlaylistName) {
        _oldPlaylistName = oldPlaylistName;
        _playlistId = playlistId;

        return this;
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        if (bundle != null) {
            _oldPlaylistName = bundle.getString("_oldPlaylistName");
            // Parses the id string written by onSaveInstanceState, so the bundle must hold that
            // key.
            _playlistId = UUID.fromString(bundle.getString("_playlistId"));
        }

        setCustomDialog(new Dialog(getActivity()));

        Dialog dialog = getCustomDialog();

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.d_rename_list);

            ((EditText) dialog.findViewById(R.id.rename_playlist)).setText(_oldPlaylistName);

            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            dialog.findViewById(R.id.ok_btn).setOnClickListener(okClick);
        }

        return dialog;
    }

    public View.OnClickListener okClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Editable editable = ((EditText) getCustomDialog().findViewById(R.id.rename_playlist)).getText();
                // A null Editable is treated as an empty name.
                String playlistName = editable != null ? editable.toString() : "";

                if (Utils.isNullOrEmpty(playlistName)) {
                    Toast toast = CustomToastFactory.createCustomToast(getActivity(), getString(R.string.emptyPlaylistName), Toast.LENGTH_SHORT);
                    toast.show();
                    // Returning here skips the dismiss at the end, so the dialog stays open for
                    // another name.
                    return;
                } else {
                    PlaylistActions plActions = new PlaylistActions();
                    plActions.renamePlaylist(_playlistId, playlistName);

                    // The class is compared with ==, so a subclass of either activity matches
                    // neither branch and only the rename itself happens.
                    if (getActivity().getClass() == PlaylistActivity.class) {
                        PlaylistActivity pa = ((PlaylistActivity)getActivity());

                        // The open playlist screen is updated directly: the title first, then a
                        // refresh of its first content element.
                        pa.setFendavexActionBarTitle(playlistName);

                        ((ContentElement) pa.getContentElements().get(0)).Content.refresh();

                        Toast toast = CustomToastFactory.createCustomToast(getActivity(), getString(R.string.playlistRenamed), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (getActivity().getClass() == PlaylistsActivity.class) {
                        ((PlaylistsActivity)getActivity()).afterRenamePlaylist(_playlistId, playlistName);
                    }
                }
            } catch (Exception ex) {
                // Failures are only printed; the dialog is closed below either way.
                ex.printStackTrace();
            }

            getCustomDialog().dismiss();
        }
    };

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // There is no null check here, so _playlistId must be set. Both keys match the ones read
        // in onCreateDialog.
        bundle.putString("_oldPlaylistName", _oldPlaylistName);
        bundle.putString("_playlistId", _playlistId.toString());

        super.onSaveInstanceState(bundle);
    }

    public void setCustomDialog(Dialog _customDialog) {
        this.customDialog = _customDialog;
    }
}
