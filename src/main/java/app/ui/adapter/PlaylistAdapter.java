/*
 * Backs the playlist list screen. setPlaylists splits the given playlists by whether their owner
 * id equals the current user id, sorts both groups by name, and puts three synthetic entries
 * (create, favorites, offline) at the front of the owned group. setDisplayMode then points
 * shownPlaylists at one of the two groups. getView draws each row according to the model's type
 * code: 0 is a regular playlist, 1 the create entry, 2 favorites and 3 offline. The click,
 * long-press and overflow listeners read the row position from the view tag, and menuListener
 * turns the chosen menu item into PlaylistActions calls, count updates and a list refresh.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.PlaylistActionListener;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.PlaylistAction;
import com.fendavex.music.common.menu.PlaylistMenuBuilder;
import com.fendavex.music.common.share.ShareLinks;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.Playlists.RenamePlaylistDialogFragment;
import com.fendavex.music.dialogs.TwoActionsDialog;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.settings.IUserSettings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Items are served as PlaylistModel from shownPlaylists, and an item's id is simply its position.
 */
public class PlaylistAdapter extends TypedBaseAdapter<Object>
{
	/**
	 * Shared by all instances; the constructor uses it to log the size of each group.
	 */
	protected static ILogger logger = Factory.resolve(ILoggerFactory.class).createLogger(PlaylistAdapter.class);
	/**
	 * Playlists owned by the current user, sorted by name, with the three synthetic entries
	 * inserted at the front by addSpecialPlaylists.
	 */
	private List<PlaylistModel> myPlaylists;
    /**
     * Every playlist whose owner id differs from the current user id, sorted by name.
     */
    private List<PlaylistModel> fanPlaylists;
    
	/**
	 * Refers to myPlaylists or fanPlaylists itself rather than a copy, so removing from either
	 * group changes the rows shown.
	 */
	private List<PlaylistModel> shownPlaylists;
	/**
	 * Supplies the current user id, the temporary-session flag, offline mode and subscription
	 * state used throughout binding and menu handling.
	 */
	protected IUserSettings settings = Factory.resolve(IUserSettings.class);
	/**
	 * Shared by the overflow button and the long-press menu; it acts on whichever playlist the
	 * menu was opened for.
	 */
	private OnMenuClickListener menuListener = new OnMenuClickListener()
	{
		@Override
		public void Click(MenuEvent event)
		{
			final PlaylistModel model = (PlaylistModel) event.getItem();
			// The menu item id is used as an ordinal into PlaylistAction.values(), so the ids
			// built by PlaylistMenuBuilder must follow the enum order; an id outside that range
			// throws.
			int id = event.getSelectedMenuItem().getItemId();
			switch (PlaylistAction.values()[id])
			{
			case DeletePlaylist:
				// Delete only asks for confirmation here; the deletion happens in the yes action.
				TwoActionsDialog deleteDialog = new TwoActionsDialog(activity, R.layout.d_generic_two_buttons);
				deleteDialog.configure(
						R.string.ctxDeletePlaylist, 
						R.string.playlistDeleteConfirmationPrompt, 
						R.string.cancelPassBtn, 
						android.R.string.yes,
						new Action0() 
						{
							@Override
							public void call()
							{
								// Deletes by id, removes the model from myPlaylists (the shown
								// list in mode 10), tells the listener, shows a toast and
								// refreshes.
								new PlaylistActions().deletePlaylist(model.getPlaylistInfo().getPlaylistId());
								myPlaylists.remove(model);
								playlistListener.onDeletePlaylist(model.getPlaylistInfo().getPlaylistId());
								CustomToastFactory.createCustomToast(activity, 
										model.getPlaylistInfo().getName() + " " + activity.getString(R.string.deletedMsg), 
										Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							}
						});
				deleteDialog.show();
				break;
			case UnFan:
				new PlaylistActions().unfanPlaylist(model.getPlaylistInfo().getPlaylistId());
				// The model leaves fanPlaylists only if its viewer-is-fan flag reads false after
				// the unfan call; otherwise it stays listed and is merely refreshed.
				if (!model.getPlaylistInfo().getViewerIsFan()) {
					fanPlaylists.remove(model);
				}
				CustomToastFactory.createCustomToast(activity, 
						model.getPlaylistInfo().getName() + " " +activity.getString(R.string.removedFromCollectionMsg), 
						Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				break;
			case Fan:
				// Temporary sessions get the temp-user dialog and return before any action, toast
				// or refresh.
				if(settings.getSecureSession().isTemporary())
				{
					activity.getTempUserDialog().show();
					return;
				}
				// Fanning does not add the model to fanPlaylists; the list is only redrawn.
				new PlaylistActions().fanPlaylist(model);
				CustomToastFactory.createCustomToast(activity, 
						model.getPlaylistInfo().getName() + " " +activity.getString(R.string.addedToCollectionMsg), 
						Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				break;
			case Rename:
			    if(activity != null) {
				    // The rename dialog gets the playlist id and current name and is shown under
				    // the tag "rename-playlist"; nothing happens if activity is null.
				    RenamePlaylistDialogFragment createPlaylistDialog = new RenamePlaylistDialogFragment().configure(model.getPlaylistInfo().getPlaylistId(), model.getPlaylistInfo().getName());
				    createPlaylistDialog.show(activity.getSupportFragmentManager(), "rename-playlist");
			    }
				break;
			case PlayPlaylist:
				// Play and queue pass only the playlist id along with the activity.
				new PlaylistActions().playPlaylist(activity ,model.getPlaylistInfo().getPlaylistId());
				break;
			case AddToQueue:
				new PlaylistActions().queuePlaylist(activity,model.getPlaylistInfo().getPlaylistId());
				break;
			case GetOffline:
				// Offline download is gated by two checks in order: a temporary session shows the
				// temp-user dialog, then a missing subscription shows the get-offline dialog.
				if(settings.getSecureSession().isTemporary())
				{
					activity.getTempUserDialog().show();
					return;
				}
				if(!settings.hasActiveSubscription())
				{
					activity.showGetOfflineDialog();
					return;
				}
				// The value returned by downloadPlaylistOffline becomes the requested-track count,
				// which getView uses to show the in-progress marker.
				model.setNumberOfOfflineRequestedTracks(
						new PlaylistActions().downloadPlaylistOffline((AppCompatActivity) activity,model.getPlaylistInfo().getPlaylistId()));
				notifyDataSetChanged();
				break;
			case UndoOffline:
				// Undo clears both the requested and the downloaded counts, recounts the offline
				// entry, refreshes, then clears the offline metadata flag and saves this one
				// model.
				new PlaylistActions().downloadPlaylist(model.getPlaylistInfo().getPlaylistId());
				model.setNumberOfOfflineRequestedTracks(0);
				model.setNumberOfOfflineTracks(0);
				// updateOfflineTrackCount waits 500 ms on the calling thread before reading the
				// downloaded tracks, so the click handler returns only after that delay.
				updateOfflineTrackCount();
				notifyDataSetChanged();
				model.getPlaylistInfo().setMetadataOffline(false);
				Factory.resolve(IMusicDataDal.class).savePlaylists(Collections.singletonList(model),false);
				break;
			case CancelOffline:
				new PlaylistActions().saveOfflinePlaylist(model.getPlaylistInfo().getPlaylistId());
				// Queued tracks are cleared and those already downloaded stay. If none were
				// downloaded, the offline flag is cleared and saved.
				model.setNumberOfOfflineRequestedTracks(0);
				updateOfflineTrackCount();
				notifyDataSetChanged();
				// For example, with 3 tracks already downloaded the count stays 3 and the offline
				// flag is kept; with 0 the flag is cleared and saved.
				if(model.getNumberOfOfflineTracks()<1){
					model.getPlaylistInfo().setMetadataOffline(false);
					Factory.resolve(IMusicDataDal.class).savePlaylists(Collections.singletonList(model),false);
				}
				break;
			case Share:
			    if(activity != null) {
                    // The share text is the localized prefix, the playlist name in single quotes,
                    // and a link built from the id's string form.
                    String msg = String.format("%s '%s'  %s", activity.getString(R.string.listening_to_playlist),model.getPlaylistInfo().getName(), ShareLinks.playlistLink(model.getPlaylistInfo().getPlaylistId().toString()));
                    activity.onShare(msg);
                }
				break;
			default:
				// Any action without its own case shows a fixed "Not implemented" toast.
				CustomToastFactory.createCustomToast(activity, "Not implemented", Toast.LENGTH_SHORT).show();
			}
		}
	}; 
	
	/**
	 * Used for the play icon of regular rows, whose tag holds the position; playlists with zero
	 * items are ignored. Any failure, such as a tag that is not an Integer, is printed and
	 * dropped.
	 */
	private View.OnClickListener playClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == null)
				return;
			
			try
			{
				int position = (Integer)v.getTag();
				PlaylistModel model = getItem(position);
				if(model != null)
				{
					// Only a playlist with at least one item starts playing.
					if(model.getPlaylistInfo().getItemCount()>0)
					{
                        new PlaylistActions().playPlaylist(activity, model.getPlaylistInfo().getPlaylistId());
					}
				}
					
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Opens the bottom-sheet menu for the playlist at the tagged position, with items chosen by
	 * whether the current user owns it.
	 */
	private View.OnClickListener moreClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View more)
		{
			try
			{
				if(more == null || more.getTag() == null)
					return;
				
				int position = (Integer)more.getTag();
				PlaylistModel pl = getItem(position);
				if(pl == null)
					return;
				
				// Ownership means the owner id equals the current user id; the synthetic entries
				// always pass because they are given that id.
				boolean isOwned = pl.getPlaylistInfo().getOwnerId().equals(settings.getUserId());
				MenuDisplay menu = new BottomSheetMenu<PlaylistModel>(more.getContext(), new PlaylistMenuBuilder().getOwnedPlaylistMenuItems(pl, isOwned, false), pl);
				menu.setListener(menuListener);
				menu.show(position, pl);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same menu as the overflow button, opened by a long press on a regular row. It returns false
	 * when there is no tag or model, and true otherwise, even after a caught exception, so the
	 * press counts as handled.
	 */
	private View.OnLongClickListener moreLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View more)
		{
			try
			{
				if(more == null || more.getTag() == null)
					return false;
				
				int position = (Integer)more.getTag();
				PlaylistModel pl = getItem(position);
				if(pl == null)
					return false;
				boolean isOwned = pl.getPlaylistInfo().getOwnerId().equals(settings.getUserId());
				MenuDisplay menu = new BottomSheetMenu<PlaylistModel>(more.getContext(), new PlaylistMenuBuilder().getOwnedPlaylistMenuItems(pl, isOwned, false), pl);
				menu.setListener(menuListener);
				menu.show(position, pl);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
	};
	
	/**
	 * Handles taps on item rows; a temporary session sees the temp-user dialog for every row,
	 * including the create entry.
	 */
	private View.OnClickListener itemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (settings.getSecureSession().isTemporary())
			{
				activity.getTempUserDialog().show();
				return;
			}
						
			try
			{
				if(view == null || view.getTag() == null)
					return;
				
				int position = (Integer)view.getTag();
				PlaylistModel pl = getItem(position);
				
				// Only items whose class is exactly PlaylistModel are handled; subclasses fall
				// through silently.
				if(pl.getClass().equals(PlaylistModel.class))
				{
					switch (pl.getPlaylistModelType())
					{
						case 0:{ // regular playlist
							
							// In offline mode, a regular playlist with no downloaded tracks shows
							// a toast instead of opening.
							if(settings.isOffline()){
								if(pl.getNumberOfOfflineTracks()==0){
									CustomToastFactory.createCustomToast(activity, activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
									return;
								}
							}
							
							// Recommended playlists are opened read-only.
							boolean isReadOnly = pl.getPlaylistInfo().getIsRecommended();
							NavigationHelper.startPlaylistFromModel(activity, pl, isReadOnly);
						}
						break;
						case 1:{ // create button
							// The create entry does not navigate; the listener decides what to do.
							playlistListener.onCreateNewPlaylist();
						}
						break;
						case 2:{ // favorites
							// Favorites and offline entries always open as editable.
							NavigationHelper.startPlaylistFromModel(activity, pl, false);
						}
						break;
						case 3:{ // offline playlist
							NavigationHelper.startPlaylistFromModel(activity, pl, false);
						}
						break;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Supplied by the constructor; receives the delete and create-new requests.
	 */
	private PlaylistActionListener playlistListener;
	/**
	 * Built once in the constructor with DATA disk caching and reused for every image load.
	 */
	private RequestOptions imageOptions;
	private LayoutInflater inflater;
	private PostLogedInActivity activity;
	
	/**
	 * Order matters: activity and settings must be available before setPlaylists, because
	 * addSpecialPlaylists reads strings and the user id, and the groups must exist before
	 * setDisplayMode picks one.
	 */
	public PlaylistAdapter(PostLogedInActivity activity, List<PlaylistModel> playlists, PlaylistActionListener listener, final int displayMode) 
	{
		this.activity = activity;
		this.playlistListener = listener;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setPlaylists(playlists);
		setDisplayMode(displayMode);
		
		imageOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
		// The owned count logged here includes the three synthetic entries.
		logger.debug("my playlists " + myPlaylists.size() + " fan " + fanPlaylists.size());
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Two row kinds: item rows and separator rows.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The type is computed from the fanPlaylists size. For example, with 2 fan playlists,
		// position 0 is type 0, positions 1 to 2 are type 1, position 3 is type 0, and later
		// positions are 1. With none, only position 0 is type 0. getView chooses its layout by the
		// item's class, not by this value.
		int numOfMyPlaylists = fanPlaylists.size();
		if (numOfMyPlaylists > 0 && position == 0)
		{
			return 0;
		} else if (numOfMyPlaylists > 0 && position <= numOfMyPlaylists)
		{
			return 1;
		} else if (position == numOfMyPlaylists + (numOfMyPlaylists == 0 ? 0 : 1))
		{
			return 0;
		} else
		{
			return 1;
		}
	}
    
	@Override
	public int getCount()
	{
		// Count and items always follow whichever group setDisplayMode selected.
		return shownPlaylists.size();
	}
	
	@Override
	public PlaylistModel getItem(int position) {
		return shownPlaylists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because the id is the position, ids change whenever the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PlaylistModel playlist = getItem(position);
		View row;
		 
		// Items whose class is exactly PlaylistModel use the item layout; anything else is drawn
		// with the separator layout.
		if(playlist.getClass().equals(PlaylistModel.class))
		{
			if(convertView == null)
			{
				// Inflated with the parent for layout parameters but not attached; the row
				// listener is attached only here, on first inflation.
				SoftReference<View> softView = new SoftReference<>(inflater.inflate(R.layout.i_playlist_item , parent, false));
				row = softView.get();
				row.setOnClickListener(itemClickListener);
				// Click listeners are attached when the row is inflated. The long-press menu is
				// set again on every bind below, because a recycled row may come from another type.
				if(playlist.getPlaylistModelType()==0){
					row.setOnLongClickListener(moreLongClickListener);
				}
				row.findViewById(R.id.plMore).setOnClickListener(moreClickListener);
			}
			else
			{
				row = convertView;
			}
			row.setOnLongClickListener(playlist.getPlaylistModelType()==0 ? moreLongClickListener : null);
			// Rows other than regular playlists are made not long-clickable, so a long press on
			// them does nothing.
			row.setLongClickable(playlist.getPlaylistModelType()==0);
			
			// The downloaded marker is reset first, then shown only when every item is downloaded
			// and the row is not the offline entry. For example, 12 items with 12 offline shows
			// it, and 12 with 11 does not.
			View isDownloadMarker = row.findViewById(R.id.isDownloadedMarker);
			isDownloadMarker.setVisibility(View.GONE);
			if(playlist.getPlaylistInfo().getItemCount()!=0 && playlist.getPlaylistInfo().getItemCount()==playlist.getNumberOfOfflineTracks() && playlist.getPlaylistModelType()!=3){
				isDownloadMarker.setVisibility(View.VISIBLE);
			}
			
			// The in-progress marker is shown when some tracks are requested and requested plus
			// downloaded equals the item count. For example, 10 items, 4 downloaded and 6
			// requested shows it; 5 requested hides it.
			View isDownloadInProgressMarker = row.findViewById(R.id.playlistdownloadIcon);
            isDownloadInProgressMarker.setVisibility(playlist.getPlaylistInfo().getItemCount() > 0 &&
                                                             playlist.getNumberOfOfflineRequestedTracks() > 0 &&
                                                             (playlist.getNumberOfOfflineRequestedTracks() + playlist.getNumberOfOfflineTracks() == playlist.getPlaylistInfo().getItemCount()) ?
                                                             View.VISIBLE :
                                                             View.GONE);
			
			// The click and long-click listeners read this tag as the position.
			row.setTag(position);
			TypefacedTextView tvName = (TypefacedTextView) row.findViewById(R.id.playlistName);
			tvName.setText(playlist.getPlaylistInfo().getName());
			
			TypefacedTextView tvOwnerName = (TypefacedTextView) row.findViewById(R.id.ownerName);
			tvOwnerName.setText(playlist.getPlaylistInfo().getOwnerNickName());
			// The owner name is hidden on the user's own playlists, which include the synthetic
			// entries.
			if(playlist.getPlaylistInfo().getOwnerId().equals(settings.getUserId()))
				tvOwnerName.setVisibility(View.GONE);
			else
				tvOwnerName.setVisibility(View.VISIBLE);
			
			// In offline mode, a playlist with no downloaded tracks is drawn in the offline
			// colour.
			tvOwnerName.setTextColor(settings.isOffline() && playlist.getNumberOfOfflineTracks()==0 ? activity.getResources().getColor(R.color.offline_bar):activity.getResources().getColor(R.color.primary_text));

			ImageButton ibtnMore = (ImageButton) row.findViewById(R.id.plMore);
			TypefacedTextView tvCount = (TypefacedTextView) row.findViewById(R.id.plInfoCount);
			TypefacedTextView tvCountLbl = (TypefacedTextView) row.findViewById(R.id.plInfoLabel);
			// The create entry is drawn as a link with no counts.
			if (playlist.getPlaylistModelType()==1)
			{
				tvName.setTextColor(activity.getResources().getColor(R.color.feed_item_link));// create btn
				tvCount.setVisibility(View.GONE);
				tvCountLbl.setVisibility(View.GONE);
				// Both branches set this background when the package name check matches, so a
				// recycled row does not keep the other style.
				if(activity.getPackageName().contains("mtn")){
					row.findViewById(R.id.layoutBackground).setBackgroundResource(R.drawable.btn_main_stroke_round);
				}
			}
			else
			{
				tvName.setTextColor( settings.isOffline() && playlist.getNumberOfOfflineTracks()==0 ? activity.getResources().getColor(R.color.offline_bar):activity.getResources().getColor(R.color.primary_text));
	
				String lblSingle =  activity.getString(R.string.trackSingular);
				String lblPlains = activity.getString(R.string.trackPlural);
				String extension;
				// Only a count of exactly 1 uses the singular label; 0 and every other count use
				// the plural.
				if (playlist.getPlaylistInfo().getItemCount()==1)
					extension = lblSingle;
				else
					extension = lblPlains;

				tvCount.setVisibility(View.VISIBLE);
				tvCountLbl.setVisibility(View.VISIBLE);
				
				tvCount.setText(String.valueOf(playlist.getPlaylistInfo().getItemCount()));
				tvCountLbl.setText(extension.toUpperCase());
				
				// In offline mode, counts of playlists with nothing downloaded are dimmed to light
				// gray.
				tvCount.setTextColor(settings.isOffline() && playlist.getNumberOfOfflineTracks()==0 ?  Color.LTGRAY :   activity.getResources().getColor(R.color.flat_gray));
				tvCountLbl.setTextColor(settings.isOffline() && playlist.getNumberOfOfflineTracks()==0 ? Color.LTGRAY : activity.getResources().getColor(R.color.flat_gray));
				if(activity.getPackageName().contains("mtn")){
					row.findViewById(R.id.layoutBackground).setBackgroundResource(R.drawable.list_item_transp);
				}
			}

			ImageView ivCover = (ImageView) row.findViewById(R.id.imgCover);
			ImageView ivPlay = (ImageView) row.findViewById(R.id.imgPlay);
			// Play handling is cleared on every bind and restored only for regular playlists, so a
			// recycled row does not keep another row's handler.
			ivPlay.setOnClickListener(null);
			ivPlay.setClickable(false);
			switch (playlist.getPlaylistModelType())
			{
				case 1: // create button
				{
					int createBtn = R.drawable.ic_new_playlist;
					if(activity.getPackageName().contains("mtn")){
						createBtn = R.drawable.button_add;
					}
					ComponentLookup.getComponent(activity)
					.loadResource(createBtn)
					.apply(imageOptions.dontTransform())
					.into(ivCover);

					row.findViewById(R.id.plNext).setVisibility(View.GONE);
					ibtnMore.setVisibility(View.GONE);
				}
				break;
				case 0: // regular playlist
				{
					// A URL containing "/500/" is rewritten to its "/150/" form, for example
					// ".../500/a.jpg" becomes ".../150/a.jpg". Other URLs, null included, are
					// passed on unchanged.
					String artwork500url = playlist.getPlaylistInfo().getPhotoUrl();
					try
					{
						String artworkUrl = null;
						if (artwork500url != null && artwork500url.contains("/500/")) {
							artworkUrl = artwork500url.replace("/500/", "/150/");
						} else {
							artworkUrl = artwork500url;
						}

						ComponentLookup.getComponent(activity)
						.load(artworkUrl)
						.apply(imageOptions
								.placeholder(ArtworkDefaults.getPlaylistPlaceholder(activity,true))
						).transition(DrawableTransitionOptions.withCrossFade())
						.into(ivCover);

						// The play icon and the overflow button get the position as their tag for
						// their listeners.
						ivPlay.setOnClickListener(playClickListener);
						ivPlay.setTag(position);

						row.findViewById(R.id.plNext).setVisibility(View.GONE);
						ibtnMore.setVisibility(View.VISIBLE);
						ibtnMore.setTag(position);

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			break;
				case 2: // favorites
					// Favorites and offline entries use fixed icons, show the next arrow and hide
					// the overflow button.
					ComponentLookup.getComponent(activity)
					.loadResource(R.drawable.ic_favored)
					.apply(imageOptions.dontTransform())
					.into(ivCover);

					row.findViewById(R.id.plNext).setVisibility(View.VISIBLE);
					ibtnMore.setVisibility(View.GONE);
				break;
				case 3: // offline playlist
					ComponentLookup.getComponent(activity)
							.loadResource(R.drawable.ic_offline)
							.apply(imageOptions.dontTransform())
							.into(ivCover);

					row.findViewById(R.id.plNext).setVisibility(View.VISIBLE);
					ibtnMore.setVisibility(View.GONE);
					break;
			}
		}
		else
		{
			if(convertView == null)
			{
				SoftReference<View> softView = new SoftReference<>(inflater.inflate(R.layout.i_playlist_separator , parent, false));
				row = softView.get();
			}
			else
			{
				row = convertView;
			}
			
			String headerText = (String) (Object) playlist;
			
			// Separator rows only set their header text; no listeners or tag are attached.
			TextView tvHeader = (TextView)row.findViewById(R.id.playlist_separator);
			tvHeader.setText(headerText);
		}
		
		return row;		
	}

	/**
	 * Waits 500 ms, then finds the first type 3 entry in myPlaylists and sets both its offline
	 * count and item count to the number of downloaded tracks. It stops after that entry; a null
	 * result leaves the counts as they were, and any exception is printed.
	 */
	private void updateOfflineTrackCount(){
		try{
			Thread.sleep(500);
			if(myPlaylists!=null&&myPlaylists.size()>0){
				for (PlaylistModel playlistModel : myPlaylists) {
					if(playlistModel.getPlaylistModelType()==3){
						List<TrackModel> trackModels = Factory.resolve(IMusicDataDal.class).getDownloadedTracks();
						if(trackModels!=null){
							playlistModel.setNumberOfOfflineTracks(trackModels.size());
							playlistModel.getPlaylistInfo().setItemCount(trackModels.size());
						}
						return;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Returns the live owned list, synthetic entries included.
     */
    public List<PlaylistModel> getMyPlaylists() {
        return myPlaylists;
    }

    /**
     * Mode 10 shows the owned group and mode 20 the fan group; any other value leaves
     * shownPlaylists as it was, which is null before the first valid call.
     */
    public void setDisplayMode(final int displayMode) {
	    try {
            switch(displayMode) {
                case 10: // my playlists
                    shownPlaylists = myPlaylists;
                    break;
                case 20: // fanned playlists
                    shownPlaylists = fanPlaylists;
                    break;
            }
        }
        catch (final Exception e) { e.printStackTrace(); }
    }
	
	/**
	 * Builds new groups and replaces the fields only after both are sorted, so a failure keeps the
	 * previous groups. shownPlaylists is not updated here, so callers must call setDisplayMode
	 * afterwards to show the new lists.
	 */
	public void setPlaylists(List<PlaylistModel> playlists)
	{
		try
		{
			List<PlaylistModel> myPlaylists = new ArrayList<>();
			List<PlaylistModel> fanPlaylists = new ArrayList<>();
			
			for (PlaylistModel model : playlists)
			{
				if (model.getPlaylistInfo().getOwnerId().equals(settings.getUserId()))
					myPlaylists.add(model);
				else
					fanPlaylists.add(model);
			}
			
			// Names are compared with String.compareTo, which is case-sensitive, so "Zed" sorts
			// before "abc"; a comparison that throws, for example on a null name, counts as equal.
			Collections.sort(myPlaylists, new Comparator<PlaylistModel>(){ 
				@Override
			    public int compare(PlaylistModel pl1, PlaylistModel pl2)
			    { 
					try
					{
						return pl1.getPlaylistInfo().getName().compareTo(pl2.getPlaylistInfo().getName());
					} catch (Exception e)
					{
						e.printStackTrace();
					} 
					return 0;
			    } });
			
			Collections.sort(fanPlaylists, new Comparator<PlaylistModel>(){ 
				@Override
			    public int compare(PlaylistModel pl1, PlaylistModel pl2)
			    { 
					try
					{
						return pl1.getPlaylistInfo().getName().compareTo(pl2.getPlaylistInfo().getName());
					} catch (Exception e)
					{
						e.printStackTrace();
					} 
					return 0;
			    } });
			
			this.myPlaylists = myPlaylists;
			this.fanPlaylists = fanPlaylists;
			// The synthetic entries are added after sorting so they stay at the top.
			addSpecialPlaylists();
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds three owned entries carrying the current user id; nothing is added if myPlaylists is
	 * null, and any failure is printed.
	 */
	private void addSpecialPlaylists() {
		try
		{
			if(myPlaylists!=null){


                // add create button
                PlaylistModel createBtn = new PlaylistModel();
                MobilePlaylist createBtnPl = new MobilePlaylist();
                String title =  activity.getString(R.string.createNewPl);
                // When the package name check matches, the create title is upper-cased.
                if(activity.getPackageName().contains("mtn")){
                    title = title.toUpperCase();
                }
                createBtnPl.setName(title);
                createBtnPl.setIsOwner(true);
                createBtnPl.setOwnerId(settings.getUserId());
                createBtn.setPlaylistInfo(createBtnPl);
                createBtn.setPlaylistModelType(1);
                
                // add favorites pl
                PlaylistModel favorites = new PlaylistModel();
                MobilePlaylist favPl = new MobilePlaylist();
                // Favorites and offline entries share the empty UUID as their id.
                favPl.setPlaylistId(EmptyUUID.emptyUuid());
                favPl.setPlaylistId(EmptyUUID.emptyUuid());
                favPl.setName(activity.getString(R.string.favouredListTitle));
                favPl.setIsOwner(true);
                favPl.setOwnerId(settings.getUserId());
                favorites.setPlaylistInfo(favPl);
                favorites.setPlaylistModelType(2);
                
                try
				{
					// The favorites count comes from getLikedTracks. If that fails or returns
					// null, the count is left unset.
					List<TrackModel> favoritedTracks  = Factory.resolve(IMusicDataDal.class).getLikedTracks();
					if(favoritedTracks!=null){
						favorites.getPlaylistInfo().setItemCount(favoritedTracks.size());
					}
                } catch (Exception e)
				{
					e.printStackTrace();
				}

				// add offline playlist
				PlaylistModel downloads = new PlaylistModel();
				MobilePlaylist downloadPl = new MobilePlaylist();
				downloadPl.setPlaylistId(EmptyUUID.emptyUuid());
				downloadPl.setPlaylistId(EmptyUUID.emptyUuid());
				downloadPl.setName(activity.getString(R.string.offlineListTitle));
				downloadPl.setIsOwner(true);
				downloadPl.setOwnerId(settings.getUserId());
				downloads.setPlaylistInfo(downloadPl);
				downloads.setPlaylistModelType(3);

				try
				{
					// The offline entry gets both its item count and its offline count from the
					// downloaded tracks, which is why getView excludes type 3 from the downloaded
					// marker.
					List<TrackModel> offlineTracks  = Factory.resolve(IMusicDataDal.class).getDownloadedTracks();
					if(offlineTracks!=null){
						downloads.getPlaylistInfo().setItemCount(offlineTracks.size());
						downloads.setNumberOfOfflineTracks(offlineTracks.size());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

                // Each insertion goes at index 0, so the final order is create, favorites, offline
                // at positions 0, 1 and 2.
                myPlaylists.add(0,downloads);
				myPlaylists.add(0,favorites);
                myPlaylists.add(0,createBtn);
            }
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
