/*
 * Shows artists as photo tiles, filters them by genre through a Filter, and opens an artist page
 * when a photo is tapped outside selection mode. The filter reloads the whole artist list from the
 * data layer, taking the offline or the user's own artists by the offline setting, and keeps those
 * with a matching genre id. It then swaps the adapter's list and reports the new list to the
 * FilterListener. In selection mode, tiles show a selector mask from each artist's selected flag
 * and photo taps are not wired.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.RelatedArtistView;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.settings.IUserSettings;

import app.ui.pager.FilterListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistAdapter extends TypedBaseAdapter<ArtistModel> implements
        Filterable {
    /**
     * Logger, settings and data layer are fetched once when the class loads, and every instance
     * and its filter share them.
     */
    private static ILogger log = Factory.getInstance(ILoggerFactory.class).createLogger(ArtistAdapter.class);
    private static IUserSettings userSettings = Factory.getInstance(IUserSettings.class);
    private static IMusicDataDal musicDal = Factory.getInstance(IMusicDataDal.class);

    private Activity activity;

    private boolean selectionMode;
    private FilterListener filterListener;
    private RequestOptions glideOptions;
    /**
     * The filter assigns this directly; getCount and getItem read it without a null check, so it
     * must be non-null.
     */
    public List<ArtistModel> artists;

    public ArtistAdapter(Activity activity, List<ArtistModel> artists, boolean selectionMode, FilterListener filterListener) {
        this.activity = activity;
        this.setArtists(artists);
        this.selectionMode = selectionMode;
        this.filterListener = filterListener;
        glideOptions = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    /**
     * Builds two maps: each first character to the first position where it appears, and each
     * position to a section number equal to the number of distinct first characters seen so far
     * minus one. Example: "Abba", "ACDC", "Beck" give A→0, B→2, and positions 0, 1, 2 map to
     * sections 0, 0, 1. Both maps are local to this call.
     */
    private void setupSections() {
        try {
            // get the text in the first character from each one of the target
            // objects
            Map<String, Integer> alphaIndex = new HashMap<String, Integer>();
            SparseIntArray sectionsIndexer = new SparseIntArray();

            if (artists == null)
                return;

            // set proper index to all items
            for (int i = 0; i < artists.size(); i++) {
                String name = artists.get(i).getArtistInfo().getArtistName();
                if (Utils.isNullOrEmpty(name))
                    name = "";
                // Null or empty names all fall into one single-space section.
                String ch = name.length() > 0 ? name.substring(0, 1) : " ";

                if (!alphaIndex.containsKey(ch)) {
                    alphaIndex.put(ch, i);
                }

                sectionsIndexer.put(i, alphaIndex.keySet().size() - 1);
            }

        } catch (Exception e) {
            log.error("SetupSections", e);
        }

    }

    @Override
    public int getCount() {
        return artists.size();
    }

    @Override
    public Filter getFilter() {
        return new ArtistFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArtistModel artist = getItem(position);

        RelatedArtistView artistView;
        // A recycled view is cast to RelatedArtistView, the only view type this method returns.
        if (convertView != null) {
            artistView = (RelatedArtistView) convertView;
        } else {
            artistView = new SoftReference<RelatedArtistView>(new RelatedArtistView(
                    activity, selectionMode)).get();
        }

        ImageView artistPhoto = artistView.getArtistPhoto();
        artistView.setArtistName(artist.getArtistInfo().getArtistName());

        // The click listener and position tag are set only outside selection mode; the mode is
        // never changed after construction.
        if (!selectionMode) {
            artistPhoto.setOnClickListener(photoClickListener);
            artistPhoto.setTag(position);
        }

        // The default artist bitmap goes in first, so a recycled tile does not keep the previous
        // artist's photo while the new one loads.
        artistView.getArtistPhoto().setImageBitmap(
                ArtworkDefaults.getArtistBitmap(activity.getApplicationContext()));


        ImageRequestBuilder<Drawable> request = ComponentLookup.getComponent(activity).load(artist.getArtistInfo().getArtistPhoto()).apply(glideOptions);
        request.placeholder(ArtworkDefaults.getArtistPlaceholder(activity));
        request.into(artistPhoto);

        // Tiles are half the screen width tall; for example, a 1080 px wide screen gives a 540 px
        // photo and mask height.
        artistPhoto.getLayoutParams().height = Helpers.getScreenWidth(activity) / 2;
        if (selectionMode) {
            artistView.getSelectorMask().getLayoutParams().height = Helpers
                    .getScreenWidth(activity) / 2;
            artistView.getSelectorMask().setVisibility(
                    artist.getSelected() ? View.VISIBLE : View.GONE);
        }

        return artistView;
    }

    @Override
    public ArtistModel getItem(int position) {
        return artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ArtistFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence text) {
            try {
                List<ArtistModel> artists;
                if (userSettings.isOffline()) {
                    artists = musicDal.getOfflineArtists();
                } else {
                    artists = musicDal.getMyArtists();
                }

                if (artists == null || artists.size() <= 0 || text == null || text.length() <= 0)
                    return null;

                List<ArtistModel> filteredArray = new ArrayList<>();

                int id = Integer.parseInt(text.toString());
                Filter.FilterResults results = new Filter.FilterResults();
                if (id == 0) {
                    filteredArray = artists;
                } else {

                    // return ones that match genreId
                    for (ArtistModel artistFromList : artists) {
                        if (artistFromList.getArtistInfo().getGenres() != null && artistFromList.getArtistInfo().getGenres().length > 0) {
                            GenreInfo[] genresFromList = artistFromList.getArtistInfo().getGenres();
                            for (GenreInfo gi : genresFromList) {
                                if (gi.getGenreId() == id) {
                                    filteredArray.add(artistFromList);
                                    break;
                                }
                            }
                        }
                    }
                }

                results.count = filteredArray.size();
                results.values = filteredArray;
                return results;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      Filter.FilterResults results) {
            try {
                if (results != null && results.values != null) {
                    // The list is replaced by direct assignment, so setupSections does not run for
                    // filtered results; the listener is told before the redraw.
                    artists = (List<ArtistModel>) results.values;
                    filterListener.onFiltered(artists);
                    notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == null)
                return;

            try {
                int index = (Integer) view.getTag();
                ArtistModel artist = getItem(index);

                // when the flag is set, only allow opening artists that
                // have local tracks
                if (userSettings.isOffline()
                        && musicDal.getOfflineTrackCountForArtist(artist.getArtistInfo().getArtistId()) == 0) {
                    CustomToastFactory.createCustomToast(
                            activity,
                            Factory.getInstance(ApplicationContextFactory.class).appContext
                                    .getString(R.string.artistNotAvailableInOfflineMode),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                NavigationHelper.startArtistActivity(activity,
                        artist.getArtistInfo().getArtistId(), artist.getArtistInfo().getArtistName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Assigning through this method rebuilds the section maps; only the constructor calls it.
     */
    private void setArtists(List<ArtistModel> artists) {
        this.artists = artists;
        setupSections();
    }
}
