/*
 * Builds the context menu entries for one album. A static block fills ten template items, each
 * holding a title resource, an AlbumAction ordinal as its id, an icon and an enabled flag.
 * getActionMap copies these templates into a shared map keyed by action and resolves each title
 * from string resources. getAlbumMenuItems then picks entries from that map and sets their enabled
 * flags from the album's streamability, the queue's radio mode, offline track counts, fan state,
 * the showFlags argument and user settings. Because the map gets new copies on every call, flags
 * set for one album do not reach lists returned earlier.
 */
package com.fendavex.music.common.menu;

import com.fendavex.music.R;
import com.fendavex.music.common.MainApplication;
import com.music.shared.ioc.Factory;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.AlbumOfflineInfo;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumMenuBuilder {

    /**
     * Resolved once at class load and read for the offline and synced states on each build.
     */
    private static IUserSettings userSettings = Factory.get(IUserSettings.class);
    /**
     * A separate QueuePlayer kept only to read the current queue's radio mode.
     */
    private static IQueuePlayer queuePlayer = new QueuePlayer();
    /**
     * Static, so every builder instance shares it; each getActionMap call overwrites all ten
     * entries with fresh copies.
     */
    private static HashMap<AlbumAction, MenuItemModel> actionMap;
    /**
     * Templates only: they keep title resource ids and are copied, never returned to callers.
     */
    private static List<MenuItemModel> menuItems;

    static {
        menuItems = new ArrayList<MenuItemModel>();
        MenuItemModel playAlbumItem = new MenuItemModel();
        playAlbumItem.setTitleRes(R.string.ctxPlayAlbum);
        // The ordinal is the item id; getActionMap turns it back into an AlbumAction with
        // values()[id], and BottomSheetMenu also uses it as the display order.
        playAlbumItem.setActionId(AlbumAction.PlayAlbum.ordinal());
        playAlbumItem.setIcon(R.drawable.ctx_play);
        playAlbumItem.setEnabled(true);

        MenuItemModel getOfflineItem = new MenuItemModel();
        getOfflineItem.setTitleRes(R.string.ctxGetOffline);
        getOfflineItem.setActionId(AlbumAction.GetOffline.ordinal());
        getOfflineItem.setIcon(R.drawable.ctx_offline);
        getOfflineItem.setEnabled(true);

        MenuItemModel undoOfflineItem = new MenuItemModel();
        undoOfflineItem.setTitleRes(R.string.ctxUnsync);
        undoOfflineItem.setActionId(AlbumAction.UndoOffline.ordinal());
        undoOfflineItem.setIcon(R.drawable.ctx_undo_offline);
        undoOfflineItem.setEnabled(true);

        MenuItemModel cancelOfflineItem = new MenuItemModel();
        cancelOfflineItem.setTitleRes(R.string.ctxCancelOffline);
        cancelOfflineItem.setActionId(AlbumAction.CancelOffline.ordinal());
        cancelOfflineItem.setIcon(R.drawable.ctx_cancel_offline);
        cancelOfflineItem.setEnabled(true);

        MenuItemModel addToQueueItem = new MenuItemModel();
        addToQueueItem.setTitleRes(R.string.ctxAddToQueue);
        addToQueueItem.setActionId(AlbumAction.AddToQueue.ordinal());
        addToQueueItem.setIcon(R.drawable.ctx_add_to_queue);
        addToQueueItem.setEnabled(true);

        MenuItemModel addToPlaylistItem = new MenuItemModel();
        addToPlaylistItem.setTitleRes(R.string.ctxAddToPlaylist);
        addToPlaylistItem.setActionId(AlbumAction.AddToPlaylist.ordinal());
        addToPlaylistItem.setIcon(R.drawable.ctx_add_to_playlist);
        addToPlaylistItem.setEnabled(true);

        MenuItemModel fanAlbumItem = new MenuItemModel();
        fanAlbumItem.setTitleRes(R.string.ctxAddtoCollection);
        fanAlbumItem.setActionId(AlbumAction.Fan.ordinal());
        fanAlbumItem.setIcon(R.drawable.ctx_add_to_collection);
        fanAlbumItem.setEnabled(true);

        MenuItemModel unFanAlbumItem = new MenuItemModel();
        unFanAlbumItem.setTitleRes(R.string.ctxRemoveFromCollection);
        unFanAlbumItem.setActionId(AlbumAction.UnFan.ordinal());
        unFanAlbumItem.setIcon(R.drawable.ctx_remove_from_collection);
        unFanAlbumItem.setEnabled(true);

        MenuItemModel gotoArtistItem = new MenuItemModel();
        gotoArtistItem.setTitleRes(R.string.ctxViewArtist);
        gotoArtistItem.setActionId(AlbumAction.GotoArtist.ordinal());
        gotoArtistItem.setIcon(R.drawable.ctx_view_artist);
        gotoArtistItem.setEnabled(true);

        MenuItemModel shareAlbumItem = new MenuItemModel();
        shareAlbumItem.setTitleRes(R.string.ctxShare);
        shareAlbumItem.setActionId(AlbumAction.Share.ordinal());
        shareAlbumItem.setIcon(R.drawable.ctx_share);
        shareAlbumItem.setEnabled(true);

        // This order only decides the order in which the map is filled; the list a caller gets is
        // ordered by getAlbumMenuItems.
        menuItems.add(playAlbumItem);
        menuItems.add(getOfflineItem);
        menuItems.add(undoOfflineItem);
        menuItems.add(cancelOfflineItem);
        menuItems.add(addToQueueItem);
        menuItems.add(addToPlaylistItem);
        menuItems.add(fanAlbumItem);
        menuItems.add(unFanAlbumItem);
        menuItems.add(gotoArtistItem);
        menuItems.add(shareAlbumItem);
    }

    /**
     * Returns the shared map after putting a fresh copy of every template into it, with the title
     * string resolved through the application context, so callers can change enabled flags on the
     * returned items without touching the templates.
     */
    private HashMap<AlbumAction, MenuItemModel> getActionMap() {
        // A new map is made only when none exists or it is empty; otherwise put replaces each of
        // the ten existing entries in place.
        if (actionMap == null || actionMap.size() < 1) {
            actionMap = new HashMap<AlbumAction, MenuItemModel>();
        }

        for (MenuItemModel item : menuItems) {
            MenuItemModel newItem = new MenuItemModel();
            newItem.setIcon(item.getIcon());
            newItem.setEnabled(item.isEnabled());
            newItem.setActionId(item.getActionId());
            newItem.setTitle(MainApplication.getAppContext().getString(item.getTitleRes()));
            // An id outside the enum's range would throw ArrayIndexOutOfBoundsException here,
            // which getAlbumMenuItems catches.
            actionMap.put(AlbumAction.values()[item.getActionId()], newItem);

        }
        return actionMap;
    }

    /**
     * Returns, in this order: play and add-to-playlist, add-to-queue when radio mode is 0, one
     * offline item, fan or unfan, go-to-artist and share, as the rules allow. showFlags 2 hides
     * Fan and showFlags 1 hides GotoArtist; other values hide neither. Any exception, such as from
     * a null album info, is printed and null is returned instead of a list.
     */
    public List<MenuItemModel> getAlbumMenuItems(AlbumModel album, AlbumOfflineInfo albumInfo, int showFlags) {
        try {
            List<MenuItemModel> result = new ArrayList<MenuItemModel>();

            HashMap<AlbumAction, MenuItemModel> menuItemMap = getActionMap();
            MenuItemModel playItem = menuItemMap.get(AlbumAction.PlayAlbum);
            MenuItemModel addToPlaylistItem = menuItemMap.get(AlbumAction.AddToPlaylist);
            // Both items are always listed; a non-streamable album gets them disabled, and
            // BottomSheetMenu then drops them while DialogMenu greys them out.
            playItem.setEnabled(album.getAlbumInfo().getIsStreamable());
            addToPlaylistItem.setEnabled(album.getAlbumInfo().getIsStreamable());
            result.add(playItem);
            result.add(addToPlaylistItem);
            // Add-to-queue is left out entirely, not disabled, unless the queue's radio mode is 0.
            if (queuePlayer.getQueue().getRadioMode() == 0) {
                MenuItemModel addToQueueItem = menuItemMap.get(AlbumAction.AddToQueue);
                addToQueueItem.setEnabled(album.getAlbumInfo().getIsStreamable());
                result.add(addToQueueItem);
            }

            // Exactly one offline item is chosen. All tracks offline, for example 12 of 12, gives
            // UndoOffline; an album with 0 tracks and 0 offline tracks also lands here.
            if (album.getAlbumInfo().getAlbumTrackCount() == albumInfo.getNumberOfOfflineTracks()) {
                result.add(menuItemMap.get(AlbumAction.UndoOffline));
            }
            else if (albumInfo.getNumberOfOfflineRequestedTracks() != albumInfo.getNumberOfOfflineTracks()) {
                result.add(menuItemMap.get(AlbumAction.CancelOffline));
            } else {
                // Reached when the requested count equals the offline count but not every track is
                // offline, for example 12 tracks with 0 requested and 0 offline; the item is
                // enabled only when online and streamable.
                MenuItemModel getOfflineItem = menuItemMap.get(AlbumAction.GetOffline);
                getOfflineItem.setEnabled(!userSettings.isOffline() && album.getAlbumInfo().getIsStreamable());
                result.add(getOfflineItem);
            }

            // A fan always sees UnFan, whatever showFlags is; both fan items are disabled in
            // offline mode.
            if (album.getAlbumInfo().getIsUserFan()) {
                MenuItemModel unFanAlbumItem = menuItemMap.get(AlbumAction.UnFan);
                unFanAlbumItem.setEnabled(!userSettings.isOffline());
                result.add(unFanAlbumItem);
            } else if (showFlags != 2) {
                MenuItemModel fanAlbumItem = menuItemMap.get(AlbumAction.Fan);
                fanAlbumItem.setEnabled(!userSettings.isOffline());
                result.add(fanAlbumItem);
            }

            // For example, showFlags 2 on a non-fan album drops Fan but keeps GotoArtist, and
            // showFlags 1 keeps Fan but drops GotoArtist.
            if (showFlags != 1) {
                MenuItemModel gotoArtistItem = menuItemMap.get(AlbumAction.GotoArtist);
                result.add(gotoArtistItem);
            }
            // Share keeps the template's enabled flag and is listed only for synced users.
            if (userSettings.isSynced()) {
                MenuItemModel shareAlbumItem = menuItemMap.get(AlbumAction.Share);
                result.add(shareAlbumItem);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
