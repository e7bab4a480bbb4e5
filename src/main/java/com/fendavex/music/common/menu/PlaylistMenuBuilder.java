/*
 * Builds the context menu entries for playlists. A static block fills eleven template items whose
 * ids are PlaylistAction ordinals. getActionMap copies them into a shared static map with titles
 * resolved from string resources, and each public method picks entries from that map and sets
 * their enabled flags. getPlaylistMenuItems offers follow or unfollow when the user does not own
 * the playlist, plus share. getOwnedPlaylistMenuItems and getTrackMenuItems apply play, offline
 * and queue rules driven by item counts, offline counts from the data layer, offline mode and the
 * queue's radio mode. Each method prints any exception and returns null instead of a list.
 */
package com.fendavex.music.common.menu;

import com.fendavex.music.R;
import com.fendavex.music.common.MainApplication;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistMenuBuilder {

    /**
     * Resolved once at class load; supplies the user id, offline mode and synced state.
     */
    private static IUserSettings userSettings = Factory.get(IUserSettings.class);
    /**
     * Data layer used for offline counts and for re-reading a playlist's follow state.
     */
    private static IMusicDataDal dataDal = Factory.get(IMusicDataDal.class);
    /**
     * A separate QueuePlayer instance, read only for the queue's radio mode.
     */
    private static IQueuePlayer queuePlayer = new QueuePlayer();
    /**
     * Shared by all instances; each getActionMap call replaces all eleven entries with new copies.
     */
    private static HashMap<PlaylistAction, MenuItemModel> actionMap;
    private static List<MenuItemModel> menuItems;

    static {
        // The template order here differs from the enum order; ids come from ordinals, so lookups
        // go by action, not by list position.
        menuItems = new ArrayList<MenuItemModel>();


        MenuItemModel getPlaylistOfflineItem = new MenuItemModel();
        getPlaylistOfflineItem.setTitleRes(R.string.ctxGetOffline);
        // The ordinal is the id; getActionMap maps it back with PlaylistAction.values()[id].
        getPlaylistOfflineItem.setActionId(PlaylistAction.GetOffline.ordinal());
        getPlaylistOfflineItem.setIcon(R.drawable.ctx_offline);
        getPlaylistOfflineItem.setEnabled(true);

        MenuItemModel undoPlaylistOfflineItem = new MenuItemModel();
        undoPlaylistOfflineItem.setTitleRes(R.string.ctxUnsync);
        undoPlaylistOfflineItem.setActionId(PlaylistAction.UndoOffline.ordinal());
        undoPlaylistOfflineItem.setIcon(R.drawable.ctx_undo_offline);
        undoPlaylistOfflineItem.setEnabled(true);

        MenuItemModel cancelPlaylistOfflineItem = new MenuItemModel();
        cancelPlaylistOfflineItem.setTitleRes(R.string.ctxCancelOffline);
        cancelPlaylistOfflineItem.setActionId(PlaylistAction.CancelOffline.ordinal());
        cancelPlaylistOfflineItem.setIcon(R.drawable.ctx_cancel_offline);
        cancelPlaylistOfflineItem.setEnabled(true);

        MenuItemModel addToQueueMenuItem = new MenuItemModel();
        addToQueueMenuItem.setTitleRes(R.string.ctxAddToQueue);
        addToQueueMenuItem.setActionId(PlaylistAction.AddToQueue.ordinal());
        addToQueueMenuItem.setIcon(R.drawable.ctx_add_to_queue);
        addToQueueMenuItem.setEnabled(true);

        MenuItemModel deletePlaylistItem = new MenuItemModel();
        deletePlaylistItem.setTitleRes(R.string.ctxDeletePlaylist);
        deletePlaylistItem.setActionId(PlaylistAction.DeletePlaylist.ordinal());
        deletePlaylistItem.setIcon(R.drawable.ctx_remove);
        deletePlaylistItem.setEnabled(true);

        MenuItemModel unfanPlaylistItem = new MenuItemModel();
        unfanPlaylistItem.setTitleRes(R.string.ctxUnfollow);
        unfanPlaylistItem.setActionId(PlaylistAction.UnFan.ordinal());
        unfanPlaylistItem.setIcon(R.drawable.ctx_unfollow);
        unfanPlaylistItem.setEnabled(true);

        MenuItemModel fanPlaylistItem = new MenuItemModel();
        fanPlaylistItem.setTitleRes(R.string.ctxFollow);
        fanPlaylistItem.setActionId(PlaylistAction.Fan.ordinal());
        fanPlaylistItem.setIcon(R.drawable.ctx_follow);
        fanPlaylistItem.setEnabled(true);

        MenuItemModel playPlaylistItem = new MenuItemModel();
        playPlaylistItem.setTitleRes(R.string.ctxPlay);
        playPlaylistItem.setActionId(PlaylistAction.PlayPlaylist.ordinal());
        playPlaylistItem.setIcon(R.drawable.ctx_play);
        playPlaylistItem.setEnabled(true);

        MenuItemModel renamePlaylistItem = new MenuItemModel();
        renamePlaylistItem.setTitleRes(R.string.ctxRename);
        renamePlaylistItem.setActionId(PlaylistAction.Rename.ordinal());
        renamePlaylistItem.setIcon(R.drawable.ctx_rename);
        renamePlaylistItem.setEnabled(true);

        MenuItemModel editPlaylistItem = new MenuItemModel();
        editPlaylistItem.setTitleRes(R.string.ctxEdit);
        editPlaylistItem.setActionId(PlaylistAction.Edit.ordinal());
        editPlaylistItem.setIcon(R.drawable.ctx_edit);
        editPlaylistItem.setEnabled(true);

        MenuItemModel sharePlaylistItem = new MenuItemModel();
        sharePlaylistItem.setTitleRes(R.string.ctxShare);
        sharePlaylistItem.setActionId(PlaylistAction.Share.ordinal());
        sharePlaylistItem.setIcon(R.drawable.ctx_share);
        sharePlaylistItem.setEnabled(true);

        menuItems.add(getPlaylistOfflineItem);
        menuItems.add(undoPlaylistOfflineItem);
        menuItems.add(cancelPlaylistOfflineItem);
        menuItems.add(addToQueueMenuItem);
        menuItems.add(deletePlaylistItem);
        menuItems.add(unfanPlaylistItem);
        menuItems.add(fanPlaylistItem);
        menuItems.add(playPlaylistItem);
        menuItems.add(renamePlaylistItem);
        menuItems.add(editPlaylistItem);
        menuItems.add(sharePlaylistItem);


    }

    /**
     * Same scheme as in AlbumMenuBuilder: fresh copies with resolved titles on every call, so
     * enabled flags changed on one result never reach the templates or earlier results.
     */
    private HashMap<PlaylistAction, MenuItemModel> getActionMap() {
        // Only created when missing or empty; later calls overwrite the existing entries in place.
        if (actionMap == null || actionMap.size() < 1) {
            actionMap = new HashMap<PlaylistAction, MenuItemModel>();
        }

        for (MenuItemModel item : menuItems) {
            MenuItemModel newItem = new MenuItemModel();
            newItem.setIcon(item.getIcon());
            newItem.setEnabled(item.isEnabled());
            newItem.setActionId(item.getActionId());
            newItem.setTitle(MainApplication.getAppContext().getString(item.getTitleRes()));
            // An id outside the enum's range throws here, and the calling method then returns
            // null.
            actionMap.put(PlaylistAction.values()[item.getActionId()], newItem);

        }
        return actionMap;
    }

    /**
     * Lists follow or unfollow when someone else owns the playlist, then share for synced users;
     * an owner with sync off gets an empty list.
     */
    public List<MenuItemModel> getPlaylistMenuItems(PlaylistModel playlist) {

        try {
            List<MenuItemModel> result = new ArrayList<MenuItemModel>();
            HashMap<PlaylistAction, MenuItemModel> menuItemMap = getActionMap();
            dataDal.getPlaylistOfflineInfo(playlist.getPlaylistInfo().getPlaylistId());

            // Compares the owner id with the signed-in user id; a null owner id throws, and the
            // method returns null.
            if (!playlist.getPlaylistInfo().getOwnerId().equals(userSettings.getUserId())) {
                MenuItemModel unfanPlaylistItem = menuItemMap.get(PlaylistAction.UnFan);
                MenuItemModel fanPlaylistItem = menuItemMap.get(PlaylistAction.Fan);

                // Both copies get the same offline-mode flag, though only one of them is listed.
                unfanPlaylistItem.setEnabled(!userSettings.isOffline());
                fanPlaylistItem.setEnabled(!userSettings.isOffline());

                // For example, a viewer who is already a fan gets UnFan; otherwise the viewer gets
                // Fan.
                result.add(!playlist.getPlaylistInfo().getViewerIsFan() ? fanPlaylistItem : unfanPlaylistItem);
            }

            // Share keeps the template's enabled flag of true.
            if (userSettings.isSynced())
                result.add(menuItemMap.get(PlaylistAction.Share));

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A prompt of true adds rename and delete, plus edit when isPlaylist is true; a prompt of
     * false adds follow or unfollow instead. Share is added when the package name contains the
     * app's package and the user is online.
     */
    public List<MenuItemModel> getOwnedPlaylistMenuItems(PlaylistModel playlist, boolean prompt, boolean isPlaylist) {

        try {
            List<MenuItemModel> result = new ArrayList<MenuItemModel>();
            HashMap<PlaylistAction, MenuItemModel> menuItemMap = getActionMap();
            // Offline counts come from the data layer by playlist id, while the item count and the
            // play rule read the passed model.
            PlaylistOfflineInfo playlistOfflineInfo = dataDal.getPlaylistOfflineInfo(playlist.getPlaylistInfo().getPlaylistId());


            MenuItemModel playPlaylistItem = menuItemMap.get(PlaylistAction.PlayPlaylist);
            // Enabled only when the playlist has items and either the app is online or some tracks
            // are offline; for example, 10 items in offline mode with 0 offline tracks gives a
            // disabled play item.
            playPlaylistItem.setEnabled(playlist.getPlaylistInfo().getItemCount() > 0 && (!userSettings.isOffline() || playlist.getNumberOfOfflineTracks() > 0));
            result.add(playPlaylistItem);

            // this is an empty playlist so you can't sync it
            if (playlist.getPlaylistInfo().getItemCount() == 0) {
                // Tested first, so a playlist with 0 items and 0 offline tracks never reaches the
                // UndoOffline test below; GetOffline appears, disabled.
                MenuItemModel getPlaylistOfflineItem = menuItemMap.get(PlaylistAction.GetOffline);
                getPlaylistOfflineItem.setEnabled(false);
                result.add(getPlaylistOfflineItem);
            }
            else if (playlist.getPlaylistInfo().getItemCount() == playlistOfflineInfo.getNumberOfOfflineTracks()
                    && playlistOfflineInfo.getNumberOfOfflineRequestedTracks() < 1) {
                // Every item offline and nothing requested, for example 8 items, 8 offline and 0
                // requested, gives UndoOffline.
                result.add(menuItemMap.get(PlaylistAction.UndoOffline));
            }
            else if (playlistOfflineInfo.getNumberOfOfflineRequestedTracks() != playlistOfflineInfo.getNumberOfOfflineTracks()
                    && playlistOfflineInfo.getNumberOfOfflineRequestedTracks() > 0) {
                // A nonzero requested count that differs from the offline count, for example 8
                // requested and 3 offline, gives CancelOffline.
                result.add(menuItemMap.get(PlaylistAction.CancelOffline));
            }
            else {
                // Every other case, for example 8 items with 3 offline and 0 requested, or 8
                // requested and 8 offline, gives GetOffline, enabled only when online.
                MenuItemModel getPlaylistOfflineItem = menuItemMap.get(PlaylistAction.GetOffline);
                getPlaylistOfflineItem.setEnabled(!userSettings.isOffline());
                result.add(getPlaylistOfflineItem);
            }
            // Left out, not disabled, unless radio mode is 0; when listed, it uses the same
            // enabled rule as play.
            if (queuePlayer.getQueue().getRadioMode() == 0) {
                MenuItemModel addToQueueMenuItem = menuItemMap.get(PlaylistAction.AddToQueue);
                addToQueueMenuItem.setEnabled(playlist.getPlaylistInfo().getItemCount() > 0 && (!userSettings.isOffline() || playlist.getNumberOfOfflineTracks() > 0));
                result.add(addToQueueMenuItem);
            }
            // Rename and delete are set to enabled explicitly on the fresh copies.
            if (prompt) {
                MenuItemModel renamePlaylistItem = menuItemMap.get(PlaylistAction.Rename);
                MenuItemModel deletePlaylistItem = menuItemMap.get(PlaylistAction.DeletePlaylist);
                renamePlaylistItem.setEnabled(true);
                deletePlaylistItem.setEnabled(true);
                result.add(renamePlaylistItem);
                result.add(deletePlaylistItem);

                if (isPlaylist) {
                    MenuItemModel editPlaylistItem = menuItemMap.get(PlaylistAction.Edit);
                    editPlaylistItem.setEnabled(true);
                    result.add(editPlaylistItem);
                }
            } else {
                MenuItemModel unfanPlaylistItem = menuItemMap.get(PlaylistAction.UnFan);
                MenuItemModel fanPlaylistItem = menuItemMap.get(PlaylistAction.Fan);

                unfanPlaylistItem.setEnabled(!userSettings.isOffline());
                fanPlaylistItem.setEnabled(!userSettings.isOffline());

                // Re-reads the playlist by id so the follow state comes from stored data; a null
                // result offers Fan.
                playlist = dataDal.getPlaylist(playlist.getPlaylistInfo().getPlaylistId());
                result.add(playlist == null || !playlist.getPlaylistInfo().getViewerIsFan() ? fanPlaylistItem : unfanPlaylistItem);
            }
            // Share here depends on the package name and online state, not on the synced flag used
            // by getPlaylistMenuItems.
            if (MainApplication.getAppContext().getPackageName().contains("com.fendavex.music") && !userSettings.isOffline())
                result.add(menuItemMap.get(PlaylistAction.Share));

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies the same play, offline and queue rules as getOwnedPlaylistMenuItems, with no rename, follow
     * or share items.
     */
    public List<MenuItemModel> getTrackMenuItems(PlaylistModel playlist, List<TrackModel> tracks) {
        // Offline counts come from the given tracks, while the empty check and the play and queue
        // rules read the playlist's own item and offline counts.
        try {
            List<MenuItemModel> result = new ArrayList<MenuItemModel>();
            HashMap<PlaylistAction, MenuItemModel> menuItemMap = getActionMap();
            // For example, a 20-item playlist whose tracks have 5 offline and 0 requested skips
            // UndoOffline, since 20 differs from 5, and skips CancelOffline, since requested is 0,
            // so GetOffline is listed.
            PlaylistOfflineInfo playlistOfflineInfo = dataDal.getPlaylistOfflineInfoForTracks(tracks);

            MenuItemModel playPlaylistItem = menuItemMap.get(PlaylistAction.PlayPlaylist);
            playPlaylistItem.setEnabled(playlist.getPlaylistInfo().getItemCount() > 0 && (!userSettings.isOffline() || playlist.getNumberOfOfflineTracks() > 0));
            result.add(playPlaylistItem);

            // this is an empty playlist so you can't sync it
            if (playlist.getPlaylistInfo().getItemCount() == 0) {
                MenuItemModel getPlaylistOfflineItem = menuItemMap.get(PlaylistAction.GetOffline);
                getPlaylistOfflineItem.setEnabled(false);
                result.add(getPlaylistOfflineItem);
            }
            else if (playlist.getPlaylistInfo().getItemCount() == playlistOfflineInfo.getNumberOfOfflineTracks()
                    && playlistOfflineInfo.getNumberOfOfflineRequestedTracks() < 1) {
                result.add(menuItemMap.get(PlaylistAction.UndoOffline));
            }
            else if (playlistOfflineInfo.getNumberOfOfflineRequestedTracks() != playlistOfflineInfo.getNumberOfOfflineTracks()
                    && playlistOfflineInfo.getNumberOfOfflineRequestedTracks() > 0) {
                result.add(menuItemMap.get(PlaylistAction.CancelOffline));
            }
            else {
                MenuItemModel getPlaylistOfflineItem = menuItemMap.get(PlaylistAction.GetOffline);
                getPlaylistOfflineItem.setEnabled(!userSettings.isOffline());
                result.add(getPlaylistOfflineItem);
            }
            if (queuePlayer.getQueue().getRadioMode() == 0) {
                MenuItemModel addToQueueMenuItem = menuItemMap.get(PlaylistAction.AddToQueue);
                addToQueueMenuItem.setEnabled(playlist.getPlaylistInfo().getItemCount() > 0 && (!userSettings.isOffline() || playlist.getNumberOfOfflineTracks() > 0));
                result.add(addToQueueMenuItem);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
