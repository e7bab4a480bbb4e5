/*
 * Turns a typed search term into a grouped list of artist, album, track and playlist suggestions
 * for a search view. performFiltering runs on the Filter's worker thread and fetches from the
 * store service only when the term has no usable cached list. It stores the built list in a map
 * keyed by the exact term. publishResults then runs on the UI thread, reads the list back from
 * that map and hands it to the listener. Both methods lock the map because they run on different
 * threads, and entries are never removed, so a repeated term is served from memory.
 */
package app.ui.pager;

import android.content.Context;
import android.widget.Filter;

import com.fendavex.music.R;
import com.fendavex.music.controls.searchview.widget.SuggestionsListener;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.AlbumSuggestion;
import com.music.shared.model.application.ArtistSuggestion;
import com.music.shared.model.application.PlaylistSuggestion;
import com.music.shared.model.application.SuggestionDto;
import com.music.shared.model.application.SuggestionHeader;
import com.music.shared.model.application.SuggestionSeparator;
import com.music.shared.model.application.TrackSuggestion;
import com.music.shared.model.service.autosuggest.AlbumMobileAutosuggestDto;
import com.music.shared.model.service.autosuggest.ArtistMobileAutosuggestDto;
import com.music.shared.model.service.autosuggest.MobileAutoSuggestResults;
import com.music.shared.model.service.autosuggest.PlaylistMobileAutosuggestDto;
import com.music.shared.model.service.autosuggest.TrackMobileAutosuggestDto;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.StoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestionFilter extends Filter {

    private SuggestionsListener listener;
    /**
     * Keyed by the exact constraint text, so any difference in case or spacing fetches again; a
     * value is null when a fetch failed.
     */
    private HashMap<String, List<SuggestionDto>> cache;
    /**
     * Used only to look up the section titles.
     */
    private Context context = Factory.get(ApplicationContextFactory.class).appContext;

    /**
     * @param listener The listener
     */
    public SuggestionFilter(SuggestionsListener listener) {
        this.listener = listener;
        cache = new HashMap<>();
    }

    /**
     * Builds the flat list the suggestions view shows: a header first, then for each non-empty
     * group a separator followed by its items, in the order artists, albums, tracks, playlists.
     * Example: two artists, no albums and one track give header, artist separator, two artists,
     * track separator and the track, six entries in all.
     */
    private List<SuggestionDto> fetchSuggestions(String searchTerm)
    {
        try
        {
            AjaxResult<MobileAutoSuggestResults> res = new StoreService().autoSuggest(searchTerm, 3);
            List<SuggestionDto> suggestions = new ArrayList<>();

            // an erroneous result yields an empty list
            if (res.hasError())
            {
                // An error result becomes an empty list, which is cached just like a successful
                // one.
                return suggestions;
            }
            else
            {
                // add result items to local search results
                // Artists
                if (res.getResult().getArtists() != null && res.getResult().getArtists().size() > 0)
                {
                    SuggestionSeparator sep = new SuggestionSeparator();
                    sep.setSeparatorName(context.getString(R.string.searchSeperatorArtists));
                    suggestions.add(sep);

                    for (ArtistMobileAutosuggestDto r : res.getResult().getArtists()) {
                        ArtistSuggestion sv = new ArtistSuggestion();
                        sv.setArtistName(r.getArtistName());
                        sv.setArtistId(r.getArtistId());
                        sv.setImageUrl(r.getImageUrl());
                        suggestions.add(sv);
                    }
                }
                // Albums
                if (res.getResult().getAlbums() != null && res.getResult().getAlbums().size() > 0)
                {
                    SuggestionSeparator sep = new SuggestionSeparator();
                    sep.setSeparatorName(context.getString(R.string.searchSeperatorAlbums));
                    suggestions.add(sep);

                    for (AlbumMobileAutosuggestDto r : res.getResult().getAlbums()) {
                        AlbumSuggestion sv = new AlbumSuggestion();
                        sv.setAlbumId(r.getAlbumId());
                        sv.setAlbumName(r.getAlbumName());
                        sv.setArtistName(r.getArtistName());
                        sv.setArtistId(r.getArtistId());
                        sv.setImageUrl(r.getImageUrl());
                        suggestions.add(sv);
                    }
                }
                // Tracks
                if (res.getResult().getTracks() != null && res.getResult().getTracks().size() > 0 && res.getResult().getTracks().get(0).getAlbumId() != 0)
                {
                    // Tracks are listed only when the first track has a nonzero album id; the
                    // other tracks are not checked.
                    SuggestionSeparator sep = new SuggestionSeparator();
                    sep.setSeparatorName(context.getString(R.string.searchSeperatorTracks));

                    suggestions.add(sep);

                    for (TrackMobileAutosuggestDto r : res.getResult().getTracks()) {
                        TrackSuggestion sv = new TrackSuggestion();
                        sv.setTrackId(r.getTrackId());
                        sv.setTrackName(r.getTrackName());
                        sv.setAlbumId(r.getAlbumId());
                        sv.setAlbumName(r.getAlbumName());
                        sv.setArtistName(r.getArtistName());
                        sv.setArtistId(r.getArtistId());
                        // Tracks take the large image URL, while the other groups use the plain
                        // image URL.
                        sv.setImageUrl(r.getLargeImageUrl());
                        suggestions.add(sv);
                    }
                }
                // PlayLists
                if (res.getResult().getPlaylists() != null && res.getResult().getPlaylists().size() > 0)
                {
                    SuggestionSeparator sep = new SuggestionSeparator();
                    sep.setSeparatorName(context.getString(R.string.title_activity_playlists));
                    suggestions.add(sep);
                    for (PlaylistMobileAutosuggestDto r : res.getResult().getPlaylists()) {
                        PlaylistSuggestion sv = new PlaylistSuggestion();
                        sv.setPlaylistId(r.getPlaylistId());
                        sv.setPlaylistName(r.getPlaylistName());
                        sv.setImageUrl(r.getImageUrl());
                        sv.setTrackCount(r.getItemCount());
                        sv.setOwnerName(r.getUserName());
                        sv.setOwnerId(r.getUserId());
                        suggestions.add(sv);
                    }
                }

                // The header is added only when at least one group was added, so an empty result
                // stays empty.
                if (suggestions.size() > 0)
                {
                    // add header section
                    SuggestionHeader sep = new SuggestionHeader();
                    sep.setHeaderName("More Results..");
                    suggestions.add(0, sep);
                }

                return suggestions;
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from a null result, yields null instead of a list.
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        // A null constraint returns empty results without touching the cache.
        if (constraint == null) { return results; }

        // get search query
        String searchTerm = constraint.toString();
        List<SuggestionDto> suggestions = null;

        // try to find suggestions cache
        synchronized (cache) {
            // A cached null from a failed fetch leaves suggestions null, so that term is fetched
            // again below.
            if (cache.containsKey(searchTerm)) {
                suggestions = cache.get(searchTerm);
            }
        }

        // no suggestion list was cached
        if (suggestions == null)
        {
            try
            {
                // fetch suggestions
                suggestions = fetchSuggestions(searchTerm);
                // cache them for re-use
                synchronized (cache) { cache.put(searchTerm, suggestions); }
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        // The list itself is not passed through the results and only the count is set;
        // publishResults reads the list from the cache instead.
        results.values = null;
        results.count = suggestions == null ? 0 : suggestions.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (constraint != null) {
            String searchTerm = constraint.toString();
            List<SuggestionDto> cached;
            // Reads the entry stored by performFiltering, so a failed fetch delivers null to the
            // listener and an error result delivers an empty list.
            synchronized (cache) { cached = (cache.containsKey(searchTerm)) ? cache.get(searchTerm) : null; }
            this.listener.onSuggestionsLoaded(cached);
        } else {
            // The listener also gets null when there is no constraint.
            this.listener.onSuggestionsLoaded(null);
        }
    }
}
