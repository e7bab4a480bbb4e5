/*
 * Lists the user's tracks with sticky section headers, a fast-scroll index, a per-track menu and
 * filtering by genre. buildSections labels each track by the current sort, such as the first
 * letter of its album, artist or track name or the month it was added, and records where each
 * label first appears; the section and header methods read those maps. The action button and a
 * long press open a bottom sheet menu whose choice goes to actionListener, and a tap on the row
 * goes to onOfflineClick. A filter reloads the tracks from musicDal, keeps those with one genre
 * id, sorts them by sortType, rebuilds the sections and redraws.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.MyTracksSortingTypes;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;
import com.music.shared.model.service.common.ModuleType;

import app.ui.pager.BaseTrackAdapter;
import app.ui.pager.FilterListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class TrackListAdapter2 extends BaseTrackAdapter implements SectionIndexer, StickyListHeadersAdapter, Filterable, View.OnClickListener {

    private FilterListener listener;
    /**
     * Maps each label to its section number, which follows the order in which the label first
     * appeared.
     */
    private LinkedHashMap<String, Integer> sectionIndices;
    /**
     * Maps each label to the first row that carries it; its insertion order is the section order.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    /**
     * Labels in first-seen order, so an index into this array is a section number.
     */
    private String[] sectionLabels;
    /**
     * Maps each row to its label, used for the sticky header text.
     */
    private LinkedHashMap<Integer, String> positionLabels;
    /**
     * Maps each row to its section number, read by getSectionForPosition and getHeaderId.
     */
    private LinkedHashMap<Integer, Integer> positionSections;

    /**
     * The last sort used for sections. filterByType also sets it, so published results are sorted
     * the same way.
     */
    private MyTracksSortingTypes sortType;
    private RequestOptions imageOptions;

    public TrackListAdapter2(PostLogedInActivity activity, List<TrackModel> tracks, MyTracksSortingTypes sorting, FilterListener filterListener) {
        // The FilterListener must also implement IBaseFragmentListener, since it is cast here and
        // cast again to start a radio.
        super(activity, tracks, (IBaseFragmentListener) filterListener);
        // Sections are built from the tracks passed in. sortType keeps the order that the
        // sections were last built by.
        buildSections(sorting);
        listener = filterListener;
        imageOptions = new RequestOptions()
                .dontAnimate()
                .placeholder(ArtworkDefaults.getTrackPlaceholder(this.activity))
                .diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, but all of them read and replace this adapter's tracks.
        return new TrackFilter();
    }

    @Override
    public int getPositionForSection(int section) {
        try{
            // Goes from section to label to first row. Example: with labels A and B, where B first
            // appears at row 2, section 1 gives 2. An index out of range or a missing label lands
            // in the catch and gives 0.
            return sectionPositions.get(sectionLabels[section]);
        }catch(Exception ex){
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        try{
            // An unknown row gives null, whose unboxing throws; the catch turns this into 0.
            return positionSections.get(position);
        }catch(Exception ex){
            return 0;
        }
    }

    @Override
    public Object[] getSections() {
        // While no labels have been built, the index is empty.
        if(sectionLabels == null)
            return new String[0];
        return sectionLabels;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null)
                return;
            try {
                // The position tag is set in getView on every bind.
                int position = (Integer) v.getTag();
                TrackModel track = getItem(position);
                // In offline mode, a track with isOffline 0 gets a toast and no menu.
                if(settings.isOffline() && track.getDownloadInfo().getIsOffline() == 0){
                    //track is not available
                    CustomToastFactory.createCustomToast(v.getContext(), v.getContext().getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }
                MenuDisplay menu = new BottomSheetMenu<TrackModel>(v.getContext(), new ContextMenuBuilder(2).buildMenu(getItem(position)), getItem(position));
                menu.setListener(actionListener);
                menu.show(position, track);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == null)
                return false;
            try {
                int position = (Integer) v.getTag();
                TrackModel track = getItem(position);
                if(settings.isOffline() && track.getDownloadInfo().getIsOffline() == 0){
                    //track is not available
                    CustomToastFactory.createCustomToast(v.getContext(), v.getContext().getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed; returning true after the
                    // menu opens consumes it.
                    return false;
                }else {
                    MenuDisplay menu = new BottomSheetMenu<TrackModel>(v.getContext(), new ContextMenuBuilder(2).buildMenu(getItem(position)), getItem(position));
                    menu.setListener(actionListener);
                    menu.show(position, track);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    private OnMenuClickListener actionListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent event) {
            try {
                TrackModel item = (TrackModel) event.getItem();
                int menuId = event.getSelectedMenuItem().getItemId();
                // The same offline check is repeated here for the chosen item before any action
                // runs.
                if(settings.isOffline() && item.getDownloadInfo().getIsOffline() == 0){
                    //track is not available
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The menu item id is read as an index into TrackAction.values(), so item ids must
                // follow the enum order. An id out of range throws, and the exception is only
                // logged.
                TrackAction action = TrackAction.values()[menuId];
                switch (action) {
                    case UnFan:
                        SocialFanActions fanActions = new SocialFanActions();
                        fanActions.removeFan(item.getTrackInfo().getTrackId(), ModuleType.AC_MusicStore_Track, activity);
                        item.getTrackInfo().setIsUserFan(false);
                    case DeleteFromMyTracks:
                        // The track is removed from storage through musicDal before it is removed
                        // from the adapter list.
                        musicDal.removeFromMyTracks(item.getTrackInfo().getTrackId());
                        // The track is removed from the adapter's list and the sections are
                        // rebuilt, as the rows after it move up.
                        tracks.remove(item);
                        buildSections(sortType);
                        notifyDataSetChanged();
                        break;
                    case StartRadio:
                        ((IBaseFragmentListener) listener).onStartRadio(RadioSeedType.Track.name(), String.valueOf(item.getTrackInfo().getTrackId()));
                        break;
                    default:
                        // Any other action goes to the base class handler.
                        onMenuItemClick(event);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder viewHolder;
        if (convertView == null) {
            // Listeners are attached once, on inflation. They read positions from tags, so
            // rebinding only needs to update the tags.
            convertView = inflater.inflate(R.layout.i_home_top_tracks, parent, false);
            viewHolder = new TrackViewHolder();
            viewHolder.actionButton = (ImageButton) convertView.findViewById(R.id.actionBttn);
            viewHolder.artistView = (TypefacedTextView) convertView.findViewById(R.id.artistName);
            viewHolder.trackView = (TypefacedTextView) convertView.findViewById(R.id.trackName);
            viewHolder.albumView = (TypefacedTextView) convertView.findViewById(R.id.albumName);
            viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.i_home_top_tracks_parent);
            // A tap on the row body goes to this adapter's onClick and from there to
            // onOfflineClick.
            viewHolder.parentLayout.setOnClickListener(this);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.trackImage);
            convertView.setOnLongClickListener(longClickListener);
            viewHolder.actionButton.setOnClickListener(clickListener);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (TrackViewHolder)convertView.getTag();
        }

        // Tags are rewritten on every bind because a recycled row may have shown another position.
        viewHolder.parentLayout.setTag(position);
        viewHolder.actionButton.setTag(position);
        // Loads the artwork into the row image with the shared options and a cross-fade.
        ComponentLookup.getComponent(activity)
                .load(getItem(position).getTrackInfo().getImageUrl())
                .apply(imageOptions)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.imageView);
        viewHolder.artistView.setText(getItem(position).getTrackInfo().getArtistName());
        viewHolder.trackView.setText(getItem(position).getTrackInfo().getTrackName());
        viewHolder.albumView.setText(getItem(position).getTrackInfo().getAlbumName());
        // Both helpers come from the base class and read the track's download info.
        this.updateDownloadIcon(convertView, getItem(position).getDownloadInfo());
        setTextColors(viewHolder.trackView, viewHolder.artistView, viewHolder.albumView, getItem(position).getDownloadInfo());

        // The layout's root must be a LinearLayout; its first child's background is reset on each
        // bind.
        LinearLayout mainParent = (LinearLayout)convertView;
        View view = mainParent.getChildAt(0);

        view.setBackgroundResource(R.drawable.list_container);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        onOfflineClick(view);
    }

    //region Alphabetical Sorting

    /**
     * Build Section indices based on sorting type selected
     */
    public void buildSections(MyTracksSortingTypes sorting) {
        // The sort is stored before the null check, so a later rebuild after a delete uses this
        // sort even if no tracks were present.
        sortType = sorting;
        try {
            // New maps are made each time, which drops rows from the last build. With no tracks
            // the maps stay empty, and position or section lookups give 0.
            this.sectionPositions = new LinkedHashMap<String, Integer>();
            this.sectionIndices = new LinkedHashMap<String, Integer>();
            this.positionLabels = new LinkedHashMap<Integer, String>();
            this.positionSections = new LinkedHashMap<Integer, Integer>();

            if (tracks == null)
                return;
            String currentLabel = "";
            for (int i = 0; i < tracks.size(); i++) {
                switch (sorting) {
                    case BY_ALBUM:
                        currentLabel = sectionLabel(tracks.get(i).getTrackInfo().getAlbumName());
                        break;
                    case BY_ARTIST:
                        currentLabel = sectionLabel(tracks.get(i).getTrackInfo().getArtistName());
                        break;
                    case BY_DATE:
                        // BY_DATE groups tracks by the month and year they were added,
                        // upper-cased, through monthLabel.
                        currentLabel = monthLabel(tracks.get(i).getTrackInfo().getDateUserAdded());
                        break;
                    case BY_OFFLINE:
                        currentLabel = sectionLabel(tracks.get(i).getTrackInfo().getTrackName());
                        // Downloaded tracks get their own section beside the plain letter, so "B"
                        // and "B (OFFLINE)" are separate labels.
                        if(tracks.get(i).getDownloadInfo().getIsOffline() != 0){
                            currentLabel += " (offline)";
                        }
                        break;
                    default:
                        currentLabel = sectionLabel(tracks.get(i).getTrackInfo().getTrackName());
                        break;
                }

                // Labels from sectionLabel and monthLabel are already upper case; this step mainly
                // turns the offline suffix into " (OFFLINE)".
                currentLabel = currentLabel.toUpperCase();
                // Only the first row of each label is recorded. A label that reappears after a
                // different label joins its earlier section, so the tracks should be sorted by the
                // same key. Section numbers are indexes into sectionLabels: the first label is
                // stored when the map size is 1 and gets 0, and the next new label gets 1.
                if (!sectionPositions.containsKey(currentLabel)) {
                    sectionPositions.put(currentLabel, i);
                    this.sectionIndices.put(currentLabel, sectionPositions.size() - 1);
                }
                // Example: tracks named apple, avocado and banana give A at row 0 as section 0 and
                // B at row 2 as section 1, so rows 0, 1 and 2 map to sections 0, 0 and 1.
                if (!positionLabels.containsKey(i))
                    positionLabels.put(i, currentLabel);
                if (!positionSections.containsKey(i))
                    positionSections.put(i, sectionIndices.get(currentLabel));
            }
            // The key set of a LinkedHashMap keeps insertion order, so the array index and the
            // section number match.
            this.sectionLabels = sectionPositions.keySet().toArray(new String[0]);
        } catch (Exception ex) {
            // On an error the maps may be only partly filled, and the labels array keeps its
            // previous value.
            logger.error("SetupSections", ex);
        }
    }

    /**
     * Returns the first character upper-cased, or a single space for empty or missing text.
     * Example: "zebra" gives "Z".
     */
    private String sectionLabel(String text) {
        if (Utils.isNullOrEmpty(text))
            text = "";
        return text.length() > 0 ? text.substring(0, 1).toUpperCase() : " ";
    }

    /**
     * Formats the date as an abbreviated month and a year, upper-cased. Any failure gives "", so
     * all such tracks share one empty label.
     */
    private String monthLabel(TimeUtils date) {
        try {
            String dateString = TimeUtils.format(date, "MMM yyyy");
            if (Utils.isNullOrEmpty(dateString))
                dateString = "";
            return dateString.toUpperCase();
        } catch (Exception ex) {
            return "";
        }
    }
    //endregion

    //region StickyList Header
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent){
        View view = null;
        if(convertView != null)
            view = convertView;

        if(view == null) {
            SoftReference<View> reference = new SoftReference<View>(inflater.inflate(R.layout.alphabetical_header_view, null));
            view = reference.get();
        }
        // Reads the label stored for this row by the last buildSections.
        String label = positionLabels.get(position);
        TextView headerText = (TextView)view.findViewById(R.id.txtHeaderLabel);
        headerText.setText(label.toUpperCase());
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        try{
            // The section number is used as the header id, so rows in one section share a header.
            // An unknown row gives 0 through the catch.
            return positionSections.get(position);
        }catch(Exception ex){
            return 0;
        }
    }
    //endregion

    /**
     * Do filter to tracks by type
     */
    public Filter filterByType(MyTracksSortingTypes sorting){
        // Only stores the sort and returns a new filter. The caller still has to run filter with a
        // genre id, and the sort is applied when results are published.
        sortType = sorting;
        return getFilter();
    }

    /**
     * Holds a row's views; it is filled once on inflation and kept as the row's tag.
     */
    public static class TrackViewHolder {
        private TypefacedTextView trackView;
        private TypefacedTextView artistView;
        private TypefacedTextView albumView;
        private ImageButton actionButton;
        private LinearLayout parentLayout;
        private ImageView imageView;
    }

    //region Filter
    @SuppressWarnings("unchecked")
    private class TrackFilter extends Filter {
        /**
         * Android runs performFiltering on a worker thread and publishResults on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence summary) {
            try {
                // The full track list is reloaded from musicDal before filtering. The adapter's
                // list changes only when results are published.
                List<TrackModel> tracks = musicDal.getMyTracks(false);
                if (tracks != null && tracks.size() > 0) {
                    // A null or empty genre text returns null, so publishResults leaves the list
                    // as it is.
                    if (summary != null && summary.length() > 0) {
                        ArrayList<TrackModel> filteredTracks = new ArrayList<TrackModel>();

                        // The text must be a whole genre id. Anything else throws
                        // NumberFormatException, which is caught, and the method returns null.
                        int val = Integer.parseInt(summary.toString());
                        for (TrackModel track : tracks) {
                            if (track.getTrackInfo().getGenres() != null && track.getTrackInfo().getGenres().length > 0) {
                                GenreInfo[] genres = track.getTrackInfo().getGenres();
                                for (GenreInfo gen : genres) { // there is no filtering for tracks unless genres
                                    if (gen.getGenreId() == val) {
                                        filteredTracks.add(track);
                                        // Stops at the first match, so a track that lists the
                                        // genre twice is added only once.
                                        break;
                                    }
                                }
                            }
                        }

                        FilterResults results = new FilterResults();
                        results.count = filteredTracks.size();
                        results.values = filteredTracks;
                        return results;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void publishResults(CharSequence summary, FilterResults results) {
            try {
                if (results != null) {
                    if (results.values != null) {
                        // The filtered list replaces the adapter's tracks.
                        tracks = (List<TrackModel>) results.values;
                        // With no sort type set, tracks keep the order they had from musicDal.
                        if (sortType != null) {
                            switch (sortType) {
                                case BY_ALBUM:
                                    Collections.sort(tracks, TrackModel.Order.ByAlbums);
                                    break;
                                case BY_ARTIST:
                                    Collections.sort(tracks, TrackModel.Order.ByArtists);
                                    break;
                                case BY_DATE:
                                    Collections.sort(tracks, TrackModel.Order.ByDate);
                                    break;
                                case BY_OFFLINE:
                                    Collections.sort(tracks, TrackModel.Order.ByOffline);
                                    break;
                                default:
                                    Collections.sort(tracks, TrackModel.Order.ByTracks);
                                    break;
                            }
                        }
                        // The listener gets the sorted list. The sections are then rebuilt in that
                        // order before the list redraws.
                        listener.onFiltered(tracks);
                        buildSections(sortType);
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //endregion
}
