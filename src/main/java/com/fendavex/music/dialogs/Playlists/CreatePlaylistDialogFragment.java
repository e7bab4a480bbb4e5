/*
 * Shows a dialog that asks for a playlist name, then either adds a given list of tracks to a new
 * playlist under that name or creates an empty playlist. With tracks, it calls
 * PlaylistActions.addTracksToPlaylist, tells the registered listener through onCreateNewPlaylist,
 * and closes. Without tracks, it asks PlaylistActions to create the playlist and routes the result
 * to the hosting PlaylistsActivity. It then follows up with PlaylistCreatedDialogFragment. The
 * track list is kept across recreation as JSON under "itemstoadd".
 */
package com.fendavex.music.dialogs.Playlists;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.playlists_section.PlaylistsActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.PlaylistActionListener;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;

import java.util.List;

public class CreatePlaylistDialogFragment extends BaseDialogFragment {
    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(CreatePlaylistDialogFragment.class);

    private List<TrackModel> _items;
    private Dialog customDialog;
    /**
     * Notified after tracks are added. When it is null, nobody is told.
     */
    private PlaylistActionListener _playlistListener;

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {

        // Restores the track list saved by onSaveInstanceState. A JSON failure goes to
        // Helpers.safeExecute and leaves _items as it was.
        if (bundle != null)
            Helpers.safeExecute(new Action0() {
                @Override
                public void call() {
                    String itemsToAdd = bundle.getString("itemstoadd");
                    if (itemsToAdd != null)
                        _items = new Gson().fromJson(itemsToAdd, new TypeToken<List<TrackModel>>() {
                        }.getType());
                }
            }, log);

        setCustomDialog(new Dialog(getActivity()));

        Dialog dialog = getCustomDialog();

        // Without a window the dialog is returned with no layout and no buttons wired.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.d_create_list);

            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // onCreateClick is a field initialised at construction, so it is already set when this
            // runs even though it is declared further down.
            dialog.findViewById(R.id.ok_btn).setOnClickListener(onCreateClick);
        }

        return dialog;
    }

    private View.OnClickListener onCreateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                EditText editText = (EditText) getCustomDialog().findViewById(R.id.addNewPlaylist);
                String playlistName = editText.getText().toString();

                // An empty name only shows a toast, and the dialog stays open so the user can type
                // one.
                if (Utils.isNullOrEmpty(playlistName)) {
                    Toast toast = CustomToastFactory.createCustomToast(getActivity(), getString(R.string.emptyPlaylistName), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast;

                    // A null or empty track list takes the create-only branch below.
                    if (_items != null && _items.size() != 0) {
                        PlaylistActions plActions = new PlaylistActions();
                        // Passes EmptyUUID.emptyUuid() as the id alongside the typed name, rather
                        // than the id of an existing playlist.
                        plActions.addTracksToPlaylist(EmptyUUID.emptyUuid(), playlistName, _items);

                        if (_items.size() <= 1) {
                            toast = CustomToastFactory.createCustomToast(getActivity(), getString(R.string.trackAddedToPlaylist), Toast.LENGTH_SHORT);
                        } else {
                            toast = CustomToastFactory.createCustomToast(getActivity(), getString(R.string.tracksAddedToPlaylist), Toast.LENGTH_SHORT);
                        }
                        toast.show();

                        // When the listener is AddToPlaylistDialogFragment, this schedules its
                        // delayed list reload.
                        if (_playlistListener != null)
                            _playlistListener.onCreateNewPlaylist();

                        getCustomDialog().dismiss();
                    } else {
                        PlaylistsActivity act = ((PlaylistsActivity) getActivity());

                        if (act != null) {
                            // Once PlaylistActions calls back, the created playlist model is
                            // forwarded to the hosting PlaylistsActivity.
                            Action1<PlaylistModel> afterCreatePlaylist = new Action1<PlaylistModel>() {
                                @Override
                                public void call(PlaylistModel param1) {
                                    act.afterCreatePlaylist(param1);
                                }
                            };

                            PlaylistActions actions = new PlaylistActions();
                            actions.createPlaylist(playlistName, afterCreatePlaylist);
                        }

                        // The dialog closes whether or not there was an activity to notify, and
                        // the follow-up dialog receives the name to display.
                        getCustomDialog().dismiss();

                        if (getActivity() != null)
                            new PlaylistCreatedDialogFragment().configure(playlistName).show(getActivity().getSupportFragmentManager(), "playlist-created");
                    }
                }
            } catch (Exception ex) {
                // Failures are only printed, and a failure before a dismiss call leaves the dialog
                // open.
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Only a non-null track list is stored. Without one, the recreated dialog takes the
        // create-only path.
        if (bundle != null && _items != null) {
            Helpers.safeExecute(new Action0() {
                @Override
                public void call() {
                    Gson gson = new Gson();
                    String listItemsFiles = gson.toJson(_items);
                    bundle.putString("itemstoadd", listItemsFiles);
                }
            }, log);
        }

        super.onSaveInstanceState(bundle);
    }

    public void setCustomDialog(Dialog _customDialog) {
        this.customDialog = _customDialog;
    }

    /**
     * Read only when OK is clicked, so it may be set after show().
     */
    public void setItemsToAdd(List<TrackModel> items) {
        _items = items;
    }

    public void setPlaylistListener(PlaylistActionListener listener) {
        _playlistListener = listener;
    }
}
