/*
 * Drives a three-step flow for picking favourite genres and then artists. A shared click listener
 * branches on currentStep: step 1 loads genres from TasteMakerService into one grid, step 2 loads
 * artists for the selected genres into a second grid, and step 3 saves both selections and goes
 * home. Each service call runs in a FendavexAsynTask behind a progress indicator, and the step
 * only moves forward when its load succeeds. Selection lives on the GenreInfo and ArtistModel
 * objects themselves, toggled by grid item clicks, while one header view is moved to whichever
 * grid is visible. DoHeavyTask fetches the session that FinishTask then uses for the greeting and
 * photos.
 */
package com.fendavex.music.activities.tastemaker_section.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.HeaderGridView;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
import com.music.shared.images.ImageUtility;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.services.TasteMakerService;

import app.ui.adapter.ArtistAdapter;
import app.ui.pager.GenreListAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class TasteMaker extends PostLogedInFragment {
	
	private SecureSession userSession;
	/**
	 * 1 means the initial layout is showing, 2 the genre grid and 3 the artist grid; read by
	 * nextStepClickListener and by the activity's back handling, which reverses 3 to 2.
	 */
	private int currentStep = 1;
	/**
	 * Inflated once and shared by both grids; it is removed from one grid before being added to
	 * the other.
	 */
	private View headerView;
	private HeaderGridView gridTasteGenres;
	private HeaderGridView gridTasteArtists;
	/**
	 * Replaced on each successful artist fetch; the artist adapter and the artist click handler
	 * both read this field, so they see the same list.
	 */
	private List<com.music.shared.model.application.ArtistModel> artists;
	/**
	 * Filled by the genre fetch in showGenres and kept when stepping back from artists, so earlier
	 * selections survive.
	 */
	private List<GenreInfo> genres;

	/**
	 * Gathers module ids of the selected artists on the calling thread, then in the background
	 * saves the selected genre ids and, only if that succeeds, the artist ids; the task yields
	 * true only when both service calls return a non-null result without error.
	 */
	private void saveTasteSelection() {
		try {
			final List<UUID> artistModIds = new ArrayList<UUID>();
			for (com.music.shared.model.application.ArtistModel artist : artists) {
				if(artist.getSelected()) {
					artistModIds.add(artist.getArtistInfo().getModuleId());
				}
			}
			
			// With no artist selected nothing is sent and the user stays on the artist grid.
			if(artistModIds.size() < 1) {
				CustomToastFactory.createCustomToast(getActivity(), getString(R.string.noArtistsSelectedPrompt), Toast.LENGTH_SHORT).show();
				return;
			}
			
			startIndeterminateProgress();
			
			new FendavexAsynTask<Boolean>(new Func0<Boolean>() {
				public Boolean call() {
					try {
						List<String> genreIds = new ArrayList<String>();
						for (GenreInfo genre : genres) {
							if(genre.getSelected()) {
								genreIds.add(String.valueOf(genre.getGenreId()));
							}
						}
						
						// Genres go first: a null or errored genre save skips the artist save and
						// falls through to false.
						AjaxResult<String> genreResult = new TasteMakerService().saveGenres(genreIds.toArray(new String[]{}));
						if(genreResult != null && !genreResult.hasError()) {
							AjaxResult<String> artistsResult = new TasteMakerService().saveArtists(artistModIds.toArray(new UUID[]{}));
							if(artistsResult != null && !artistsResult.hasError()) {
								return true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			}, new Action1<Boolean>() {
				@Override
				public void call(Boolean result) {
					dismissIndeterminateProgress();
					if(result) {
						CustomToastFactory.createCustomToast(getActivity().getApplicationContext(), getString(R.string.tasteMakerCompleteMsg), Toast.LENGTH_LONG).show();
						// On success the flow ends by navigating home.
						NavigationHelper.gotoHome(getActivity());
					} else {
						CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_LONG).show();
					}
				}
			}, new Action1<Exception>() {
				@Override
				public void call(Exception arg) {
					dismissIndeterminateProgress();
					CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_LONG).show();
				}
			}, new Action0() {
				@Override
				public void call() {
					dismissIndeterminateProgress();
				}				
			}).execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the selected genre ids, refusing to go on with none, then fetches artists for them
	 * in the background; only a non-empty result swaps the grids, moves the header, relabels the
	 * next button and advances to step 3.
	 */
	private void showArtists() {
		try {
			final List<String> selectedGenreIds = new ArrayList<String>();
			for (GenreInfo genre : genres) {
				if(genre.getSelected()) {
					selectedGenreIds.add(String.valueOf(genre.getGenreId()));
				}
			}
			
			if(selectedGenreIds.size() < 1) {
				CustomToastFactory.createCustomToast(getActivity(), getString(R.string.noGenresSelectedPrompt), Toast.LENGTH_SHORT).show();
				return;
			}
			
			startIndeterminateProgress();
			
			new FendavexAsynTask<List<ArtistModel>>(new Func0<List<ArtistModel>>() {
				public List<ArtistModel> call() {
					try {
						AjaxResult<List<MobileArtist>> artistsResult = new TasteMakerService().getArtistsByGenre(selectedGenreIds.toArray(new String[]{}), 5);
						if(artistsResult != null && !artistsResult.hasError() && artistsResult.getResult() != null) {
							// Each MobileArtist is wrapped in a fresh ArtistModel; the list is
							// stored in the artists field as well as returned because the adapter
							// below is built from the field.
							artists = new Utils<MobileArtist, ArtistModel>().map(artistsResult.getResult(), new Func1(){
								@Override
								public Object call(Object item) {
									try {
										ArtistModel artist = new com.music.shared.model.application.ArtistModel();
										artist.setArtistInfo((MobileArtist)item);
										return artist;
									} catch (Exception e) {
										e.printStackTrace();
										// The rethrown error is caught by the outer handler, which
										// turns the whole fetch into an empty list.
										throw e;
									}
								}});
							
							return artists;
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An error or an errored response ends up here; the callback treats an empty
					// list as no change, so the step stays at 2 and the genre grid stays visible.
					return new Vector<ArtistModel>();
				}
			}, new Action1<List<ArtistModel>>() {
				@Override
				public void call(List<ArtistModel> result) {
					dismissIndeterminateProgress();
					
					if(result != null && result.size() > 0) {
					
						gridTasteGenres.setVisibility(View.GONE);
						gridTasteArtists.setVisibility(View.VISIBLE);
						
						// The header must leave the genre grid before joining the artist grid,
						// since one view instance cannot sit in two parents.
						gridTasteGenres.removeHeaderView(headerView);
						gridTasteArtists.addHeaderView(headerView);
						
						gridTasteArtists.setScrollingCacheEnabled(false);
						gridTasteArtists.setAdapter(new ArtistAdapter(getActivity(), artists, true, null));
						
						((TextView)headerView.findViewById(R.id.txtSelectionPrompt)).setText(getString(R.string.tasteMakerArtistsPrompt));
						
						((TextView)getActivity().findViewById(R.id.f_player_next_btn)).setText(getString(R.string.finishButtonText));
						// Only this path moves step 2 to 3.
						currentStep++;
					} 
				}
				
			}, new Action1<Exception>() {
				@Override
				public void call(Exception arg) {
					dismissIndeterminateProgress();
				}
			}, new Action0() {
				@Override
				public void call() {
					dismissIndeterminateProgress();
				}				
			}).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected Object DoHeavyTask() {
		// Fetches the session only when none is cached yet; any failure falls back to the base
		// class's result.
		try {
			if(userSession == null) {
				userSession = userSettings.getSecureSession();
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return super.DoHeavyTask();
		}
    } 

	@Override
	protected void FinishTask(Object result) {
		super.FinishTask(result);

		// Fills the title, greeting and photos from the session; with no session those are skipped
		// but the seen flag is still set, unless an earlier step throws.
		try {
			((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(getString(R.string.tastemaker_name));
			
			if(userSession != null) {
				((TextView)getActivity().findViewById(R.id.txtUsername)).setText(userSession.getFirstName());
				((TextView)getActivity().findViewById(R.id.txtUserPrompt)).setText(getString(R.string.userGreeting) + " " + userSession.getFirstName().toUpperCase());
				

				// Shared by the large photo and the header photo: no animation, source data cached
				// on disk, no transformation, and the artist placeholder while loading.
				RequestOptions options =  new RequestOptions()
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.dontTransform()
				.placeholder(ArtworkDefaults.getArtistPlaceholder(getActivity()));
				
				
				ComponentLookup.getComponent(getActivity())
				.load(userSession.getUserMediumPhoto())
				.apply(options)
				.into((ImageView)getActivity().findViewById(R.id.imgUserPhotoLarge));
				

				// blurred copy of the user photo as the background
				ComponentLookup.getComponent(getActivity())
				.asBitmap()
				.load(userSession.getUserMediumPhoto())
				.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
				.into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

						// The decoded bitmap is blurred before it becomes the page background; a
						// failure here only loses the background.
						try {
							((ImageView)getActivity().findViewById(R.id.imgTMbg)).setImageBitmap(ImageUtility.stackBlur(resource, 10));
						} catch (Exception ex) {
							ex.printStackTrace();
						}						
					}
					
				});

				ComponentLookup.getComponent(getActivity())
				.load(userSession.getUserMediumPhoto())
				.apply(options)
				.into((ImageView)headerView.findViewById(R.id.imgUserPhoto));
			}
			userSettings.setTasteMakerSeen(true);
			
		} catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * Exposed so the hosting activity can tell when a back press should return to genres.
	 */
	public int getCurrentStep() {
		return currentStep;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_tastemaker, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The start button and the top-bar next button share one listener, so either advances
		// whichever step is current.
		getActivity().findViewById(R.id.btnStartMaker).setOnClickListener(nextStepClickListener);
		
		getActivity().findViewById(R.id.f_player_next_btn).setOnClickListener(nextStepClickListener);
		
		getActivity().findViewById(R.id.txtSkip).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				NavigationHelper.gotoHome(getActivity());
			}
		});
		
		((TextView)getActivity().findViewById(R.id.txtTasteMakerPrompt)).setText(Html.fromHtml(getString(R.string.tasteMakerPromptMsg)));
		
		// The header starts on the genre grid; showArtists and showGenres(true) move it between
		// grids afterwards.
		headerView = View.inflate(getActivity(), R.layout.f_tastemaker_header, null);
		
		gridTasteGenres = (HeaderGridView)getActivity().findViewById(R.id.gridTasteGenres);
		gridTasteArtists = (HeaderGridView)getActivity().findViewById(R.id.gridTasteArtists);
		gridTasteGenres.addHeaderView(headerView);
		gridTasteGenres.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// the header takes the first two positions of the grid
					GenreInfo genre = genres.get(position - 2);
					if(genre != null) {
						genre.setSelected(!genre.getSelected());
						gridTasteGenres.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		gridTasteArtists.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Same offset as the genre grid, because the header is attached to this grid
					// while it is visible.
					ArtistModel artist = artists.get(position - 2);
					if(artist != null) {
						artist.setSelected(!artist.getSelected());
						gridTasteArtists.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private android.view.View.OnClickListener nextStepClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Each branch owns the transition out of that step; the step number itself changes
                // only inside the async callbacks or in showGenres(true).
                switch (currentStep) {
                case 1:
                    showGenres(false);
                    break;
                case 2:
                    showArtists();
                    break;
                case 3:
                    saveTasteSelection();
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	@Override
	public void onDestroy() {
		// Drops references held here, including the inherited settings and log, before the base
		// teardown runs.
		try
		{
			headerView = null;
			gridTasteGenres = null;
			gridTasteArtists = null;
			genres = null;
			artists = null;
			userSession = null;
			userSettings = null;
			packageSettings = null;
			
			log = null;
		} catch (Exception ex) {
            ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * With true it undoes showArtists locally, without a network call, and steps 3 back to 2; with
	 * false it loads genres, preselects those already in the user's collection, sizes the grid
	 * items and steps 1 to 2.
	 */
	public void showGenres(boolean fromArtists) {
		try {
			if(fromArtists) {
				gridTasteArtists.setVisibility(View.GONE);
				gridTasteArtists.removeHeaderView(headerView);
				gridTasteGenres.addHeaderView(headerView);

				gridTasteGenres.setVisibility(View.VISIBLE);
				
				((TextView)headerView.findViewById(R.id.txtSelectionPrompt)).setText(getString(R.string.tasteMakerGenresPrompt));
				((TextView)getActivity().findViewById(R.id.f_player_next_btn)).setText(getString(R.string.nextButtonText));
				
				// The artist list is left alone; the next showArtists replaces it with a fresh
				// fetch.
				currentStep--;
			} else {
				startIndeterminateProgress();
				
				new FendavexAsynTask<AjaxResult<List<GenreInfo>>>(new Func0<AjaxResult<List<GenreInfo>>>() {
					public AjaxResult<List<GenreInfo>> call() {
						return new TasteMakerService().getGenres();
					}
				}, new Action1<AjaxResult<List<GenreInfo>>>() {
					@Override
					public void call(AjaxResult<List<GenreInfo>> result) {
						dismissIndeterminateProgress();
						
						// A null result only dismisses progress; an errored one, or one without a
						// list, shows a general error. In both cases the step stays at 1.
						if(result != null) {
							if(!result.hasError() && result.getResult() != null) {
								genres = result.getResult();
								
								getActivity().findViewById(R.id.initialLayout).setVisibility(View.GONE);
								getActivity().findViewById(R.id.topBar).setVisibility(View.VISIBLE);
								gridTasteGenres.setVisibility(View.VISIBLE);
								
								for (GenreInfo genre : genres) {
									// Genres already in the user's collection start out selected.
									genre.setSelected(genre.getInUserCollection());
								}
								
								int cols = 2;
					    		if (Helpers.isTablet((Context) getActivity()) && Helpers.isLandscape(getActivity())) {
					    			cols = 3;
					    		}
					    		
					    		// screen width split across the columns, minus spacing
					    		int itemWidth = (Helpers.getScreenWidth(getActivity()) / cols) - (cols * 5);
					    		
								gridTasteGenres.setScrollingCacheEnabled(false);
								gridTasteGenres.setAdapter(new GenreListAdapter(getActivity(), genres, itemWidth));
								// Step 1 becomes 2 only after the grid has its adapter.
								currentStep++;
								
							} else {
								CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_LONG).show();
							}
						}
						
					}
					
				}, new Action1<Exception>() {
					@Override
					public void call(Exception arg) {
						dismissIndeterminateProgress();
					}
				}, new Action0() {
					@Override
					public void call() {
						dismissIndeterminateProgress();
					}				
				}).execute();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
