/*
 * Shows a grid of genres and moods. DoHeavyTask fetches the list from StoreService unless the app
 * is offline, and FinishTask wraps it in a GenresMoodsAdapter on the grid. Tapping an item opens
 * either the genre screen or the mood details for it. A null result, whether from offline mode or
 * a failed call, shows a general error toast.
 */
package com.fendavex.music.activities.genre_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.ActivityNavigator;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.music.shared.Utils.Helpers;
import com.music.shared.model.application.GenresAndMoodsModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.StoreService;

import app.ui.adapter.GenresMoodsAdapter;

import java.util.LinkedList;
import java.util.List;

public class GenresAndMoods extends PostLogedInFragment {
	private GridView gridView;
	private GenresMoodsAdapter mAdapter;

    @Override
	protected Object DoHeavyTask() {
		try {
			if(userSettings.isOffline())
				return null;
			
			StoreService storeService = new StoreService();
			// Fetches with the argument 300; the method yields null when the call returns nothing,
			// reports an error or throws.
			AjaxResult<List<GenresAndMoodsModel>> navigationItems = storeService.getGenresAndMoods(300);
			
			return navigationItems == null || navigationItems.hasError() ? null : navigationItems.getResult();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

    @Override
	protected void FinishTask(Object result) {
		super.FinishTask(result);

		try {
			if(result != null) {
				// The unchecked cast depends on DoHeavyTask returning this list type; the items
				// are copied into a LinkedList before they reach the adapter.
				LinkedList<GenresAndMoodsModel> items = new LinkedList<GenresAndMoodsModel>((List<GenresAndMoodsModel>)result);
				
				mAdapter = new GenresMoodsAdapter(getActivity(), items);
				gridView.setAdapter(mAdapter);
			} else {
				CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView.setOnItemClickListener((parent, view, index, id) -> {
            try {
                // Reads the item from mAdapter, which FinishTask sets; any exception is printed
                // and the tap is ignored.
                GenresAndMoodsModel savedGenre = mAdapter.getItem(index);

                // Type 0 opens the genre screen. Every other type is treated as a mood.
                if(savedGenre.getType() == 0)
                    NavigationHelper.startGenreActivity(getActivity(), savedGenre.toGenreInfo());
                else
                    ActivityNavigator.openMoodDetails((PostLogedInActivity)getActivity(), savedGenre);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        });

        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_genres));
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_browse_music, container, false);
        gridView = (GridView) view.findViewById(R.id.gridMusic);

        return view;
    }

	@Override
	public void updateFragmentOnOfflineModeChange() {
		super.updateFragmentOnOfflineModeChange();
		// Redraws the grid's item views after an offline-mode change, running through
		// executeSafely with the fragment's log.
		Helpers.executeSafely(() -> gridView.invalidateViews(), log);
	}
}
