/*
 * Adapter for the search box's suggestion list, backed by the caller's LinkedList, which it clears
 * and refills whenever SuggestionFilter delivers results through onSuggestionsLoaded. Each row is
 * a plain TextView whose text and weight depend on the suggestion's numeric type, with header and
 * separator types in bold. getFilter creates one SuggestionFilter on first use and reuses it.
 */
package com.fendavex.music.controls.searchview.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.music.shared.model.application.AlbumSuggestion;
import com.music.shared.model.application.ArtistSuggestion;
import com.music.shared.model.application.PlaylistSuggestion;
import com.music.shared.model.application.SuggestionDto;
import com.music.shared.model.application.SuggestionSeparator;
import com.music.shared.model.application.TrackSuggestion;

import app.ui.pager.SuggestionFilter;

import java.util.LinkedList;
import java.util.List;

/**
 * Suggestion list of the search box. Filtering a term fetches its suggestions through
 * SuggestionFilter, which hands them back to onSuggestionsLoaded.
 */
public class SuggestionsListener extends BaseAdapter implements Filterable {
    /**
     * The label SuggestionFilter gives the header entry, which keeps no getter for it.
     */
    private static final String HEADER_TEXT = "More Results..";

    private Context context;
    /**
     * The caller's own list, not a copy, so refills here are visible to whoever passed it in.
     */
    private LinkedList<SuggestionDto> items;
    private SuggestionFilter filter;

    public SuggestionsListener(Context context, LinkedList<SuggestionDto> items) {
        this.context = context;
        this.items = items;
    }

    public void onSuggestionsLoaded(List<SuggestionDto> suggestions) {
        // Results replace the list rather than merge into it; a null result leaves it empty,
        // clearing the old suggestions.
        items.clear();
        if (suggestions != null) {
            items.addAll(suggestions);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SuggestionFilter(this);
        }
        return filter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SuggestionDto getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView, as every row made here is.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp converted to pixels for the screen's density, for example 36 px at a density of
        // 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);

        SuggestionDto item = getItem(position);
        // Types 0 and 1, the header and separators, are bold; track, album, artist and playlist
        // rows are normal weight.
        row.setTypeface(null, item.getSuggestionType() <= 1 ? Typeface.BOLD : Typeface.NORMAL);
        row.setText(getText(item));
        return row;
    }

    private static String getText(SuggestionDto item) {
        // Each type number is paired with the subclass it is cast to, so an item whose class does
        // not match its type throws ClassCastException; a type outside 0 to 5 shows an empty row.
        switch (item.getSuggestionType()) {
            case 0:
                return HEADER_TEXT;
            case 1:
                return ((SuggestionSeparator) item).getSeparatorName();
            case 2:
                TrackSuggestion track = (TrackSuggestion) item;
                return track.getTrackName() + " - " + track.getArtistName();
            case 3:
                AlbumSuggestion album = (AlbumSuggestion) item;
                return album.getAlbumName() + " - " + album.getArtistName();
            case 4:
                return ((ArtistSuggestion) item).getArtistName();
            case 5:
                return ((PlaylistSuggestion) item).getPlaylistName();
            default:
                return "";
        }
    }
}
