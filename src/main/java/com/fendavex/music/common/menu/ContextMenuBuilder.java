/*
 * Builds the list of context menu items for one track. A static block creates template items once;
 * each buildMenu call copies them into a shared cache keyed by action. It then adds the items that
 * apply in a fixed order, setting enabled flags from offline state, subscription expiry and the
 * builder's source, edit, queue and position settings. Per-call state is kept in fields, so calls
 * on one instance must not overlap.
 */
package com.fendavex.music.common.menu;

import com.fendavex.music.R;
import com.fendavex.music.common.MainApplication;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.ioc.Factory;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.TrackModel;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContextMenuBuilder {
    /**
     * Shared by all builders and filled by buildCache, which hands it out as itemsByAction; its
     * entries are replaced on each build.
     */
    private static HashMap<TrackAction, MenuItemModel> itemCache;
    private static IUserSettings settings = Factory.resolve(IUserSettings.class);
    /**
     * One queue player for all builders, read here only for its radio mode.
     */
    private static IQueuePlayer queuePlayer = new QueuePlayer();

    /**
     * Menu being built; recreated at the start of each buildMenu call.
     */
    private List<MenuItemModel> items;
    private HashMap<TrackAction, MenuItemModel> itemsByAction;
    /**
     * Templates hold title resource ids rather than text; buildCache resolves the text for each
     * copy.
     */
    private static List<MenuItemModel> defaultItems = new ArrayList<>();
    /**
     * Caller-defined context code; the values 0 to 4 change which items appear, as checked in the
     * add methods.
     */
    private final int source;
    private boolean canEdit;
    private boolean fromQueue;
    /**
     * Only position 0 lets the playlist delete item appear; see addDeleteItems.
     */
    private int position;



    static {
        // Each template's action id is the ordinal of its TrackAction, which buildCache relies on
        // to key the cache.
        MenuItemModel getOffline = new MenuItemModel();
        getOffline.setTitleRes(R.string.ctxGetOffline);
        getOffline.setActionId(TrackAction.GetOffline.ordinal());
        getOffline.setIcon(R.drawable.ctx_offline);
        getOffline.setEnabled(true);

        MenuItemModel undoOffline = new MenuItemModel();
        undoOffline.setTitleRes(R.string.ctxUnsync);
        undoOffline.setActionId(TrackAction.UndoOffline.ordinal());
        undoOffline.setIcon(R.drawable.ctx_undo_offline);
        undoOffline.setEnabled(true);


        MenuItemModel addToQueue = new MenuItemModel();
        addToQueue.setTitleRes(R.string.ctxAddToQueue);
        addToQueue.setActionId(TrackAction.AddToQueue.ordinal());
        addToQueue.setIcon(R.drawable.ctx_add_to_queue);
        addToQueue.setEnabled(true);

        MenuItemModel addToPlaylist = new MenuItemModel();
        addToPlaylist.setTitleRes(R.string.ctxAddToPlaylist);
        addToPlaylist.setActionId(TrackAction.AddToPlaylist.ordinal());
        addToPlaylist.setIcon(R.drawable.ctx_add_to_playlist);
        addToPlaylist.setEnabled(true);

        MenuItemModel viewAlbum = new MenuItemModel();
        viewAlbum.setTitleRes(R.string.ctxViewAlbum);
        viewAlbum.setActionId(TrackAction.GotoAlbum.ordinal());
        viewAlbum.setIcon(R.drawable.ctx_view_album);
        viewAlbum.setEnabled(true);

        MenuItemModel viewArtist = new MenuItemModel();
        viewArtist.setTitleRes(R.string.ctxViewArtist);
        viewArtist.setActionId(TrackAction.GotoArtist.ordinal());
        viewArtist.setIcon(R.drawable.ctx_view_artist);
        viewArtist.setEnabled(true);

        MenuItemModel addToCollection = new MenuItemModel();
        addToCollection.setTitleRes(R.string.ctxAddtoCollection);
        addToCollection.setActionId(TrackAction.Fan.ordinal());
        addToCollection.setIcon(R.drawable.ctx_add_to_collection);
        addToCollection.setEnabled(true);

        MenuItemModel removeFromCollection = new MenuItemModel();
        removeFromCollection.setTitleRes(R.string.ctxRemoveFromCollection);
        removeFromCollection.setActionId(TrackAction.UnFan.ordinal());
        removeFromCollection.setIcon(R.drawable.ctx_remove_from_collection);
        removeFromCollection.setEnabled(true);

        MenuItemModel removeFromQueue = new MenuItemModel();
        removeFromQueue.setTitleRes(R.string.ctxRemove);
        removeFromQueue.setActionId(TrackAction.DeleteFromQueue.ordinal());
        removeFromQueue.setIcon(R.drawable.ctx_remove_from_queue);
        removeFromQueue.setEnabled(true);

        MenuItemModel removeFromPlaylist = new MenuItemModel();
        removeFromPlaylist.setTitleRes(R.string.ctxRemove);
        removeFromPlaylist.setActionId(TrackAction.DeleteFromPlaylist.ordinal());
        removeFromPlaylist.setIcon(R.drawable.ctx_remove_from_playlist);
        removeFromPlaylist.setEnabled(true);

        MenuItemModel removeFromMyMusic = new MenuItemModel();
        removeFromMyMusic.setTitleRes(R.string.ctxRemove);
        removeFromMyMusic.setActionId(TrackAction.DeleteFromMyTracks.ordinal());
        removeFromMyMusic.setIcon(R.drawable.ctx_remove);
        removeFromMyMusic.setEnabled(true);

        MenuItemModel shareItem = new MenuItemModel();
        shareItem.setTitleRes(R.string.ctxShare);
        shareItem.setActionId(TrackAction.Share.ordinal());
        shareItem.setIcon(R.drawable.ctx_share);
        shareItem.setEnabled(true);

        MenuItemModel downloadItem = new MenuItemModel();
        downloadItem.setTitleRes(R.string.ctxDownload);
        downloadItem.setActionId(TrackAction.Download.ordinal());
        downloadItem.setIcon(R.drawable.ctx_download);
        downloadItem.setEnabled(true);

        MenuItemModel deleteMp3 = new MenuItemModel();
        deleteMp3.setTitleRes(R.string.ctxDeleteMp3Track);
        deleteMp3.setActionId(TrackAction.DeleteMp3.ordinal());
        deleteMp3.setIcon(R.drawable.ctx_remove);
        deleteMp3.setEnabled(true);

        MenuItemModel radioItem = new MenuItemModel();
        radioItem.setTitleRes(R.string.ctxStartRadio);
        radioItem.setActionId(TrackAction.StartRadio.ordinal());
        radioItem.setIcon(R.drawable.ctx_radio);
        radioItem.setEnabled(true);

        // List order does not set menu order, because buildMenu looks items up by action.
        defaultItems.add(getOffline);
        defaultItems.add(undoOffline);
        defaultItems.add(addToQueue);
        defaultItems.add(addToPlaylist);
        defaultItems.add(viewAlbum);
        defaultItems.add(viewArtist);
        defaultItems.add(addToCollection);
        defaultItems.add(removeFromCollection);
        defaultItems.add(removeFromQueue);
        defaultItems.add(removeFromPlaylist);
        defaultItems.add(removeFromMyMusic);
        defaultItems.add(shareItem);
        defaultItems.add(downloadItem);
        defaultItems.add(deleteMp3);
        defaultItems.add(radioItem);

    }

    /**
     * Leaves canEdit false and position 0, so a builder made this way never adds a delete item.
     */
    public ContextMenuBuilder(int source) {
        this.source = source;
        this.fromQueue = false;
    }

    public ContextMenuBuilder(int source, boolean canEdit, boolean fromQueue, int position) {
        this.source = source;
        this.canEdit = canEdit;
        this.fromQueue = fromQueue;
        this.position = position;
    }

    /**
     * Returns the items in the order of the calls below, or null if any step throws. The session
     * lookup sits outside the try, so its failures reach the caller.
     */
    public List<MenuItemModel> buildMenu(TrackModel track) {
        // compared with the current date to decide whether offline actions are available
        TimeUtils currentServerTime = settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getWhenExpires();

        try {

            items = new ArrayList<>();
            // Fresh copies are made on each call, so title or icon changes from an earlier menu do
            // not carry over.
            itemsByAction = buildCache();

            addQueueItem(track, currentServerTime);
            addPlaylistItem(track, currentServerTime);
            addFanItem(track, currentServerTime);
            addGotoAlbumItem();
            addGotoArtistItem();
            addShareItem();
            addDeleteItems();

            // Exactly one offline item is shown: Get offline for Inactive tracks, otherwise Undo
            // or Cancel offline.
            if (track.getDownloadInfo().getStatus() == DownloadStatus.Inactive) {
                addGetOfflineItem(track, currentServerTime);
            } else {
                addUndoOfflineItem(track);
            }
            addRadioItem();

            return items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void addQueueItem(TrackModel track, TimeUtils currentServerTime) {
        //add to queue
        if (source != 3 && queuePlayer.getQueue().getRadioMode() == 0&&!fromQueue) {
            MenuItemModel add_to_queue = itemsByAction.get(TrackAction.AddToQueue);
            add_to_queue.setEnabled(isAvailable(track, currentServerTime, TrackAction.AddToQueue));
            items.add(add_to_queue);
        }
    }

    private void addPlaylistItem(TrackModel track, TimeUtils currentServerTime) {
        MenuItemModel add_to_playlist = itemsByAction.get(TrackAction.AddToPlaylist);
        add_to_playlist.setEnabled(isAvailable(track, currentServerTime, TrackAction.AddToPlaylist));
        // Both branches add the same cached item with its enabled flag already set, so every
        // source shows it.
        if(source==2||source==4||source==1) {
            items.add(add_to_playlist);
        } else {
            items.add(itemsByAction.get(TrackAction.AddToPlaylist));
        }
    }

    private void addGetOfflineItem(TrackModel track, TimeUtils currentServerTime) {
        MenuItemModel get_offline_item = itemsByAction.get(TrackAction.GetOffline);
        get_offline_item.setEnabled(isAvailable(track, currentServerTime, TrackAction.GetOffline));
        items.add(get_offline_item);
    }

    private void addFanItem(TrackModel track, TimeUtils currentServerTime) {
        // Tracks marked offline get neither fan item.
        if (track.getDownloadInfo().getIsOffline() == 0) {

            MenuItemModel addFan;
            if (!track.getTrackInfo().getIsUserFan()) {
                addFan = itemsByAction.get(TrackAction.Fan);
            } else {
                addFan = itemsByAction.get(TrackAction.UnFan);
            }
            // Availability is checked as Fan in both cases, since Fan and UnFan share one rule.
            addFan.setEnabled(isAvailable(track, currentServerTime, TrackAction.Fan));
            items.add(addFan);
        }
    }

    // whether the given action can be used for the track in the current state
    private boolean isAvailable(TrackModel track, TimeUtils currentServerTime, TrackAction action) {
        // Any action not listed below is reported unavailable; AddToQueue and AddToPlaylist are
        // always available.
        boolean result = true;
        switch (action) {
            case GetOffline:
                // GetOffline needs the app online, plus either a subscription expiry still in the
                // future or an expired one on a track already marked offline. Example: expiry
                // yesterday and track not offline gives false; the same expiry with the track
                // offline gives true; with the app offline it is always false.
                if (!settings.isOffline() &&
                        (currentServerTime.after(new Date()) || (currentServerTime.before(new Date())
                                && track.getDownloadInfo().getIsOffline() == 1))) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            case Fan:
            case UnFan:
                result = !settings.isOffline();
                break;
            case AddToQueue:
            case AddToPlaylist:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void addUndoOfflineItem(TrackModel track) {

        MenuItemModel undo_offline = itemsByAction.get(TrackAction.UndoOffline);
            // Completed downloads show the item as it is; any other non-Inactive status relabels
            // it as cancel, with its own icon.
            if(track.getDownloadInfo().getStatus()==DownloadStatus.Completed) {
                items.add(undo_offline);
            } else {
                String title = MainApplication.getAppContext().getString(R.string.ctxCancelOffline);
                undo_offline.setTitle(title);
                undo_offline.setIcon(R.drawable.ctx_cancel_offline);
                items.add(undo_offline);
            }

    }

    private void addShareItem() {
        // Share appears only when settings report the account as synced.
        if (settings.isSynced()) {
            items.add(itemsByAction.get(TrackAction.Share));
        }
    }

    private void addDeleteItems() {

        // Delete items need source 4 and edit rights. A menu opened from the queue gets the queue
        // delete; otherwise the playlist delete appears only at position 0.
        if (this.source == 4 && this.canEdit) {
            if (this.fromQueue) {
                MenuItemModel delete_from_queue = itemsByAction.get(TrackAction.DeleteFromQueue);
                items.add(delete_from_queue);
            } else if (this.position == 0) {
                MenuItemModel delete_from_playlist = itemsByAction.get(TrackAction.DeleteFromPlaylist);
                delete_from_playlist.setEnabled(true);
                items.add(delete_from_playlist);
            }
        }

    }

    private void addGotoArtistItem() {
        items.add(itemsByAction.get(TrackAction.GotoArtist));
    }

    private void addGotoAlbumItem() {
        // Source 0 hides the album link, while the artist link is always shown.
        if (this.source != 0) {
            items.add(itemsByAction.get(TrackAction.GotoAlbum));
        }
    }

    private void addRadioItem() {
        // Radio is hidden for source 3 and disabled while the app is offline.
        if (source != 3) {
            MenuItemModel startRadio = itemsByAction.get(TrackAction.StartRadio);
            startRadio.setEnabled(!settings.isOffline());
            items.add(startRadio);
        }
    }

    // fresh copies of the default items with their titles resolved, keyed by action
    private HashMap<TrackAction, MenuItemModel> buildCache() {
    
        // The map is created once and reused; the puts below overwrite each action's entry with a
        // new copy.
        if (itemCache == null || itemCache.size() < 1) {
            itemCache = new HashMap<>();
        }
          for (MenuItemModel Item : defaultItems) {
                MenuItemModel item = new MenuItemModel();
                item.setIcon(Item.getIcon());
                item.setEnabled(Item.isEnabled());
                item.setActionId(Item.getActionId());
                // Titles are resolved from resources here, so each copy carries text and not only
                // a resource id.
                item.setTitle(MainApplication.getAppContext().getString(Item.getTitleRes()));
                // Indexing TrackAction.values() with the action id turns it back into the enum
                // key; this works because the templates store ordinals.
                itemCache.put(TrackAction.values()[Item.getActionId()], item);
        }
        return itemCache;
    }

}
