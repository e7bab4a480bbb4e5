/*
 * Shows genre filter rows whose selection flags live on the GenreFilterInfo objects. In mode 20
 * the constructor keeps only the all-genres entry (genre id 0) and the genres flagged for new
 * releases; other modes show the given list as it is. getView binds each row's name and, in mode
 * 20, a checkbox tagged with its position, while in mode 10 it hides genres that are not in top
 * tracks. Tapping a checkbox runs genreToggleListener, which flips that entry, keeps the entry
 * with filter id 0 in step with the rest, and redraws.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendavex.music.R;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.application.GenreFilterInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class GenreFilterAdapter extends BaseAdapter {

    private List<GenreFilterInfo> genres;
    private Context context;
    private int filterMode;

    public GenreFilterAdapter(Context context, List<GenreFilterInfo> genres, int filterMode) {
        this.context = context;
        this.filterMode = filterMode;
        // A new list is built, but it holds the caller's GenreFilterInfo objects, so selection
        // changes made here show in the caller's entries too. Example: genre ids 0, 5 and 7, with
        // only 7 in new releases, keep the entries for 0 and 7.
        if(filterMode == 20) {
            this.genres = new ArrayList<>();
            for (GenreFilterInfo g_Info : genres) {
                if(g_Info.getInfo().getGenreId() == 0)
                {
                    this.genres.add(g_Info);
                }
                else {
                    if (g_Info.getInfo().getInNewReleases())
                        this.genres.add(g_Info);
                }
            }
        }else{
            // Other modes share the caller's list itself rather than a copy.
            this.genres = genres;
        }
    }

    @Override
    public int getCount() {
        if(genres != null)
            return genres.size();
        return 0;
    }

    @Override
    public GenreFilterInfo getItem(int position) {
        if(genres != null)
            return genres.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's filter id, not its position.
        if(genres != null)
            return genres.get(position).getFilterID();
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenreFilterInfo info = getItem(position);
        View view = null;
        if(convertView != null)
            view = convertView;

        if(view == null) {
            SoftReference<View> reference = new SoftReference<View>(View.inflate(context, R.layout.i_genre_filter_view, null));
            view = reference.get();
        }

        TextView genreName = (TextView) view.findViewById(R.id.txtGenreName);
        genreName.setText(info.getInfo().getName());
        try {
            if (info.getFilterID() == 0) {
                genreName.setTypeface(Utils.loadTypeface(context, "light"));
            } else
                genreName.setTypeface(Utils.loadTypeface(context, "light"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (filterMode) {
            case 20:
                view.findViewById(R.id.btnGenreToggle).setVisibility(View.VISIBLE);
                ((CheckBox) view.findViewById(R.id.btnGenreToggle)).setChecked(info.getSelected());
                // The checkbox carries its row position so that genreToggleListener can find the
                // entry. It is set on every bind because recycled rows move between positions.
                view.findViewById(R.id.btnGenreToggle).setTag(position);
                view.findViewById(R.id.btnGenreToggle).setOnClickListener(genreToggleListener);
                break;
            case 10:
                // The row is shown for the all entry or for a genre in top tracks, and hidden
                // otherwise. Both cases set visibility, so a recycled row does not keep an earlier
                // state.
                setChildrenVisible(info.getFilterID() == 0 || info.getInfo().getInTopTracks(), view);
                // falls through: the toggle is hidden in this mode as well
            case 30:
            case 40:
            case 50:
            case 60:
            case 70:
                view.findViewById(R.id.btnGenreToggle).setVisibility(View.GONE);
                break;
        }

        return view;
    }

    private void setChildrenVisible(boolean visible, View view) {
        try {
            int verticalPaddings = Utils.scaleRound(context.getResources().getDisplayMetrics().density, 15);
            int horizontalPaddings = Utils.scaleRound(context.getResources().getDisplayMetrics().density, 7);

            int visibility = View.VISIBLE;
            if (!visible) {
                visibility = View.GONE;
                // Hidden rows lose their vertical padding so they take almost no height; the
                // horizontal padding stays.
                verticalPaddings = 0;
            }
            // The row's children and the row itself get the same visibility. If the view is not a
            // ViewGroup, the cast fails and the catch only logs it.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ((ViewGroup) view).getChildAt(i).setVisibility(visibility);
            }
            view.setVisibility(visibility);
            view.setPadding(horizontalPaddings, verticalPaddings, horizontalPaddings, verticalPaddings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private View.OnClickListener genreToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                GenreFilterInfo info = genres.get(position);
                info.setSelected(!info.getSelected());

                // check for ALL genres
                if (info.getFilterID() == 0) {
                    // Selecting the entry with filter id 0 selects every entry flagged for the
                    // mode's list: top tracks in mode 10 and new releases in mode 20. In any other
                    // mode only the clicked entry changes. Clearing it clears every entry.
                    if (info.getSelected()) {
                        for (GenreFilterInfo gInfo : genres) {
                            if(filterMode == 10 && gInfo.getInfo().getInTopTracks()){
                                gInfo.setSelected(true);
                            }
                            else if(filterMode == 20 && gInfo.getInfo().getInNewReleases()){
                                gInfo.setSelected(true);
                            }
                        }
                    } else {
                        for (GenreFilterInfo gInfo : genres) {
                            gInfo.setSelected(false);
                        }
                    }
                }

                // other genres change
                if (info.getFilterID() != 0)
                {
                    if (info.getSelected() == false)
                        genres.get(0).setSelected(false);  // if at least one genre becomes not selected, ALL should become unselected as well
                }

                // Redraws so that every checkbox shows the changed flags.
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
