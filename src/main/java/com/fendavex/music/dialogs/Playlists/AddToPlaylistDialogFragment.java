/*
 * Shows a dialog listing the current user's own playlists so the tracks handed to configure can be
 * added to one of them, with a button that opens CreatePlaylistDialogFragment for a new playlist.
 * onCreateDialog builds the dialog and starts loadPlaylists on a background thread. loadPlaylists
 * reads, sorts and filters the library playlists, then posts a PlaylistAdapter2 onto the UI
 * thread, or hides the list when there is nothing to show. The create dialog gets this fragment as
 * its PlaylistActionListener, and its onCreateNewPlaylist call reloads the list after a delay. The
 * track list survives recreation as JSON in the saved bundle.
 */
package com.fendavex.music.dialogs.Playlists;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.PlaylistActionListener;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.settings.IUserSettings;

import app.ui.adapter.PlaylistAdapter2;
import app.analytics.EventTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AddToPlaylistDialogFragment extends BaseDialogFragment implements PlaylistActionListener {
    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(AddToPlaylistDialogFragment.class);
    /**
     * Tracks to add. They are set by configure or restored from the bundle, and are read by the
     * adapter, the create dialog and onItemsAdded.
     */
    private List<TrackModel> _items;
    /**
     * Only the two-argument configure sets this, and it is not saved in the bundle, so after
     * recreation it is null and onItemsAdded reports a track event.
     */
    private MobileAlbum _mobileAlbum;

    private Dialog customDialog;

    /**
     * Fallback for a failed load or an empty library: the playlist list view is hidden. It
     * dereferences getCustomDialog(), so it only works after onCreateDialog has built the dialog.
     */
    private Runnable onError = () -> ((ListView) getCustomDialog().findViewById(R.id.all_playlists)).setVisibility(View.GONE);

    /**
     * Runs off the UI thread when started from onCreateDialog, and on the handler's thread when
     * re-run from onCreateNewPlaylist. In both cases the view work is posted with runOnUiThread.
     */
    private Action0 loadPlaylists = new Action0() {
        @Override
        public void call() {
            try {
                UUID _userId = Factory.resolve(IUserSettings.class).getUserId();
                IMusicDataDal mmDal = Factory.resolve(IMusicDataDal.class);
                List<MobilePlaylist> playlists = mmDal.getLibraryPlaylists();

                // Playlists updated shortly before now come first, the rest by name, descending
                Collections.sort(playlists, (lhs, rhs) -> {
                    try {
                        // When both playlists are recent, they compare as equal and keep their
                        // order. A null name, or any other failure, makes the pair compare as
                        // equal.
                        boolean lhsRecent = TimeUtils.difference(TimeUtils.now(), lhs.getDateUpdated()) < 2;
                        boolean rhsRecent = TimeUtils.difference(TimeUtils.now(), rhs.getDateUpdated()) < 2;
                        if (lhsRecent != rhsRecent)
                            return lhsRecent ? -1 : 1;
                        if (lhsRecent)
                            return 0;

                        // The arguments are swapped to get descending order: with lhs "Jazz" and
                        // rhs "Rock", "Rock".compareTo("Jazz") is positive, so "Rock" sorts before
                        // "Jazz".
                        return rhs.getName().compareTo(lhs.getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return 0;
                    }
                });

                // An empty library skips to onError. A non-empty library with no playlists owned
                // by the user still gets an adapter, just with an empty list.
                if (playlists.size() > 0) {
                    final List<MobilePlaylist> playlistsToSet = new ArrayList<>();

                    // Only playlists whose owner id equals the signed-in user's id are offered,
                    // and they keep the sorted order.
                    for (MobilePlaylist p : playlists)
                        if (p.getOwnerId().equals(_userId))
                            playlistsToSet.add(p);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((ListView) getCustomDialog().findViewById(R.id.all_playlists)).setAdapter(new PlaylistAdapter2(getActivity(), AddToPlaylistDialogFragment.this, playlistsToSet, _items));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // Returning here keeps the success path from also running onError below.
                    return;
                }
            } catch (Exception ex) {
                log.error("LoadPlaylists", ex);
            }
            // Reached for an empty library or after any exception above.
            getActivity().runOnUiThread(onError);
        }
    };

    /**
     * Leaves _mobileAlbum untouched, so a value from an earlier two-argument configure call stays.
     */
    public AddToPlaylistDialogFragment configure(List<TrackModel> items) {
        _items = items;

        return this;
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {

        // On recreation the track list comes back from the JSON saved in onSaveInstanceState. If
        // parsing throws, Helpers.safeExecute handles it with the logger and _items keeps its
        // previous value.
        if (bundle != null) {
            Helpers.safeExecute(new Action0() {
                @Override
                public void call() {
                    String itemsToAdd = bundle.getString("itemstoadd");
                    Gson gson = new Gson();

                    Type listSingleFile = new TypeToken<List<TrackModel>>() {
                    }.getType();
                    if (itemsToAdd != null)
                        _items = gson.fromJson(itemsToAdd, listSingleFile);
                }
            }, log);
        }

        setCustomDialog(new Dialog(getActivity()));

        Dialog dialog = getCustomDialog();

        // Without a window, no layout, listeners or playlist load are set up, and a bare dialog is
        // returned.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.d_add_to_list);

            // The new dialog is shown before its listener and items are set. Both are only read
            // when its OK button is clicked, so they are in place by then.
            dialog.findViewById(R.id.createnewplaylist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreatePlaylistDialogFragment dialogFragment = new CreatePlaylistDialogFragment();
                    dialogFragment.show(getActivity().getSupportFragmentManager(),"create-playlist");
                    dialogFragment.setPlaylistListener(AddToPlaylistDialogFragment.this);

                    if (_items != null)
                        dialogFragment.setItemsToAdd(_items);
                }
            });

            dialog.findViewById(R.id.btnActionCancel).setOnClickListener(v -> dismiss());

            // Loading runs on a new thread so the library read stays off the UI thread.
            new Thread(() -> Helpers.safeExecute(loadPlaylists, log)).start();
        }

        return dialog;
    }

    @Override
    public void onCreateNewPlaylist() {
        try {
            // new Handler() binds to the calling thread's looper, so the reload runs on that
            // thread 2000 ms later rather than on a background thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        loadPlaylists.call();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 2000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDeletePlaylist(UUID playlistId) {

    }

    /**
     * The toast wording depends on the count: zero or one track gives the singular message, two or
     * more the plural.
     */
    public void onItemsAdded() {
        Toast toast;
        if (_items.size() <= 1) {
            toast = CustomToastFactory.createCustomToast(getActivity(), getString(R.string.trackAddedToPlaylist), Toast.LENGTH_SHORT);
        } else
            toast = CustomToastFactory.createCustomToast(getActivity(), getString(R.string.tracksAddedToPlaylist), Toast.LENGTH_SHORT);

        toast.show();

        HashMap<String, Object> map = new HashMap<>();

        // Any failure while building the event, such as _items.get(0) on an empty list, is printed
        // and the event is skipped, but the dialog is still dismissed below.
        try {
            // With an album set, the event describes the album; otherwise it describes only the
            // first track in _items.
            if (_mobileAlbum != null && !Utils.isNullOrEmpty((_mobileAlbum.getAlbumId()) + "")) {
                map.put("type", "album");
                map.put("id", _mobileAlbum.getAlbumId());
                map.put("artist", _mobileAlbum.getArtistName());
                map.put("artistid", _mobileAlbum.getArtistId());
                map.put("album", _mobileAlbum.getAlbumName());
                map.put("albumid", _mobileAlbum.getAlbumId());
                map.put("title", _mobileAlbum.getAlbumName());
            } else {
                map.put("type", "track");
                map.put("id", _items.get(0).getTrackInfo().getTrackId());
                map.put("artist", _items.get(0).getTrackInfo().getArtistName());
                map.put("artistid", _items.get(0).getTrackInfo().getArtistId());
                map.put("album", _items.get(0).getTrackInfo().getAlbumName());
                map.put("albumid", _items.get(0).getTrackInfo().getAlbumId());
                map.put("title", _items.get(0).getTrackInfo().getTrackName());
            }

            EventTracker.trackEvent(111, map, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Only the track list is stored, as JSON under "itemstoadd", the key that onCreateDialog
        // reads back.
        if (bundle != null && _items != null) {
            Helpers.safeExecute(new Action0() {
                @Override
                public void call() {
                    try {
                        Gson gson = new Gson();
                        String listItemsFiles = gson.toJson(_items);
                        bundle.putString("itemstoadd", listItemsFiles);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }, log);
        }

        super.onSaveInstanceState(bundle);
    }

    public void setCustomDialog(Dialog _customDialog) {
        this.customDialog = _customDialog;
    }

    /**
     * In the code shown, the album only changes the analytics event in onItemsAdded, not which
     * tracks are added.
     */
    public AddToPlaylistDialogFragment configure(List<TrackModel> items, MobileAlbum mobileAlbum) {
        _items = items;
        _mobileAlbum = mobileAlbum;

        return this;
    }
}
