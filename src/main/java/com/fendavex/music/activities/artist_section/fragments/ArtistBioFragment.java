/*
 * Shows an artist's detail page: active years, origin, group members or memberships, genre chips,
 * biography text, an image gallery pager and a blurred background image. onCreateView reads the
 * artist id, name and image URL from the host intent's extras and binds the views, and
 * onActivityCreated sizes the header and sets up the pager. DoHeavyTask fetches the artist data
 * into fields, and FinishTask receives its return value and fills the views from those fields.
 * Scrolling the container fades the action bar, measured against the header's height.
 */
package com.fendavex.music.activities.artist_section.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.controls.JustifiedTextView;
import com.fendavex.music.controls.PagerContainer;
import com.fendavex.music.controls.LoopPageChangeListener;
import com.fendavex.music.controls.FixedDurationScroller;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.Utils;
import com.music.shared.images.ImageUtility;
import com.music.shared.model.ArtistMoreInfo;
import com.music.shared.model.application.ArtistBio;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.MemberOfModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.services.utils.ArtistService;

import app.ui.adapter.ImagePagerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ArtistBioFragment extends PostLogedInFragment implements ViewTreeObserver.OnScrollChangedListener {

	/**
	 * Header view. Its height is set to 90% of the screen width, and that height is the distance
	 * over which the action bar fades.
	 */
	private View topView;
	private ViewPager artistRelatedImagesPager;
	/**
	 * Comes from the "ArtistId" intent extra. A value of 0 makes DoHeavyTask skip every fetch and
	 * return null, so FinishTask changes nothing.
	 */
	private int ArtistId;
	/**
	 * Assigned only from a successful more-info result. It stays null when that call fails, and
	 * FinishTask then shows the "info unavailable" toast.
	 */
	private ArtistMoreInfo CurrentArtistModelMoreInfo;
	private ImageView imgArtistBackground;
	private ArtistBio artistBio;

	private PagerContainer mContainer;
	private ImageView noGallery;
	private String bgImageUrl;

	private TypefacedTextView activeYears ,origin ,membersLbl ,members;
	private ScrollView scrollContainer;
	private View infoLayout2,infoLayout3;
	private JustifiedTextView bioTxt, firstPhrase;
	private List<String> genresList;
	/**
	 * Keeps the action bar title from being set again when FinishTask runs more than once.
	 */
	private boolean hasSetBar;
	private String artistiName;
	private LinearLayout genresField;
	/**
	 * Kept so that a later FinishTask can detach the previous listener before adding a new one,
	 * instead of stacking listeners on the pager.
	 */
	private LoopPageChangeListener loopPageChangeListener;

	/**
	 * Joins the names with ", ", so names A and B become "A, B". Callers pass only non-empty
	 * arrays, so the text is never set from a null string.
	 */
	private void setUpMemberField(MemberOfModel[] members2) {
		infoLayout2.setVisibility(View.VISIBLE);
		String mem = null;
		for (MemberOfModel memberOfModel : members2) {
			if (mem == null) {
				mem = memberOfModel.getArtistName();
			} else {
				mem += ", " + memberOfModel.getArtistName();
			}
		}
		members.setText(mem);
	}

	/**
	 * Calls two services first: more-info and basic info. An error from either is thrown, then
	 * caught, and the method returns null. When both succeed it returns true, even if their
	 * results are null. Failures while fetching the bio or reading genres are only logged.
	 */
	@Override
	protected Object DoHeavyTask() {
		// Reset before the id check, so FinishTask always gets a fresh, non-null list, even when
		// the fetch is skipped.
		genresList = new ArrayList<String>();
		try {
			if (ArtistId == 0)
				return null;
			AjaxResult<ArtistMoreInfo> result = new ArtistService()
					.getArtistMoreInfo(ArtistId);

			AjaxResult<MobileArtist> resultGerne = new ArtistService()
					.getArtistInfo(ArtistId);

			if (result.hasError()) {
				CurrentArtistModelMoreInfo = null;
				throw new Exception("Get Album " + result.getErrorData());

			} else if (resultGerne.hasError()) {
				// Unlike the branch above, this one leaves CurrentArtistModelMoreInfo untouched,
				// so a value from an earlier run can remain.
				throw new Exception("Get Album " + resultGerne.getErrorData());

			} else {
				if (result.getResult() != null) {
					if (result.getResult() != null) {
						CurrentArtistModelMoreInfo = result.getResult();
						
						try {
							// The bio is fetched only after more-info returns a result. A missing
							// or failed bio leaves artistBio unchanged, and the bio text views are
							// then not updated.
							AjaxResult<ArtistBio> artistBioTmp = new ArtistService().getArtistBio(ArtistId);
							if(artistBioTmp!= null && !artistBioTmp.hasError()){
								this.artistBio =  artistBioTmp.getResult();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (resultGerne.getResult() != null) {
					if (resultGerne.getResult() != null) {
						try {
							for (GenreInfo genreInfo : resultGerne.getResult()
									.getGenres()) {
								genresList.add(genreInfo.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return true;
	}

	/**
	 * Acts only on a non-null result. Any exception while filling views is logged, and the views
	 * that follow it keep their previous state.
	 */
	@Override
	protected void FinishTask(Object result) {
		super.FinishTask(result);
		if (result != null) {

			try {
				if (CurrentArtistModelMoreInfo == null) {
					CustomToastFactory.createCustomToast(getActivity(),
							getString(R.string.mediaItemInfoUnavailable),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					if(getActivity()!=null){
						if(!hasSetBar){
							((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(artistiName);
							hasSetBar = true;
						}
					}
				}

				// A single year gets a present suffix: "1990" becomes "1990 - present". A range
				// such as "1990-2000", or an empty string, is shown unchanged.
				if (CurrentArtistModelMoreInfo.getActiveYears().contains("-")
						|| CurrentArtistModelMoreInfo.getActiveYears().equals("")){
					activeYears.setText(CurrentArtistModelMoreInfo
							.getActiveYears());
				}
				else{
					activeYears
							.setText(CurrentArtistModelMoreInfo.getActiveYears()
									+ " - " +  getString(R.string.presentTxt));
				}
				
				origin.setText(CurrentArtistModelMoreInfo.getOrigin());
				// The members row starts hidden. setUpMemberField shows it only when one of the
				// member arrays below is non-empty.
				infoLayout2.setVisibility(View.GONE);

				if (genresList.isEmpty()) {
					infoLayout3.setVisibility(View.GONE);
				} else {
					infoLayout3.setVisibility(View.VISIBLE);
				}

				if(CurrentArtistModelMoreInfo.getGroupMembers()!=null){
					if(CurrentArtistModelMoreInfo.getGroupMembers().length>0){
						membersLbl.setText(getString(R.string.groupMembers));
						setUpMemberField(CurrentArtistModelMoreInfo.getGroupMembers());
					}
				}

				// Checked after group members, so when both arrays are non-empty the memberships
				// label and list replace the group members.
				if(CurrentArtistModelMoreInfo.getMemberOf()!=null){
					if(CurrentArtistModelMoreInfo.getMemberOf().length>0){
						membersLbl.setText(getString(R.string.membersOf));
						setUpMemberField(CurrentArtistModelMoreInfo.getMemberOf());
					}
				}
				// Removes the chips from an earlier run so that genres are not duplicated.
				if (genresField.getChildCount() > 0)
					genresField.removeAllViews();
				for (String gln : genresList) {

					TextView tv = new TextView(getActivity());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
							getResources().getDimension(R.dimen.bio_small));
					tv.setMinHeight(0);
					tv.setTextColor(getResources().getColor(R.color.bio_small));



					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The right margin, and the padding below, are small pixel values scaled by
					// the screen density, which keeps the chips evenly spaced on any display.
					params.setMargins(0, 0, Utils.scaleRound(getResources().getDisplayMetrics().density, 5), 0);
					tv.setLayoutParams(params);

					int padY = Utils.scaleRound(getResources().getDisplayMetrics().density, 3);;
					int padX = Utils.scaleRound(getResources().getDisplayMetrics().density, 4);;
					tv.setPadding(padX, padY, padX, padY);
					tv.setText(gln);
					tv.setBackgroundResource(R.drawable.btn_genres_round);
					genresField.addView(tv);
				}
				if (artistBio != null) {
					// The HTML is parsed with Html.fromHtml and serialized back with Html.toHtml
					// before it is handed to the justified view.
					firstPhrase.setText(Html.toHtml(Html.fromHtml(artistBio.getDetailFirstLineHtml())));
					bioTxt.setText(Html.toHtml(Html.fromHtml(artistBio.getDetailBodyHtml())));
				}

				RequestOptions options = new RequestOptions();
				options.diskCacheStrategy(DiskCacheStrategy.DATA);

				// With no gallery images, the pager container is hidden and the artist image fills
				// the placeholder instead.
				if(CurrentArtistModelMoreInfo.getGallery().length>0){
					noGallery.setVisibility(View.GONE);
					mContainer.setVisibility(View.VISIBLE);

					ImagePagerAdapter adapter = new ImagePagerAdapter (getActivity(), CurrentArtistModelMoreInfo.getGallery());
					artistRelatedImagesPager.setAdapter(adapter);

					// The adapter is replaced on every run, so the old loop listener is removed
					// first to keep a single listener attached.
					if (loopPageChangeListener != null)
						artistRelatedImagesPager.removeOnPageChangeListener(loopPageChangeListener);
					loopPageChangeListener = new LoopPageChangeListener(artistRelatedImagesPager);
					artistRelatedImagesPager.addOnPageChangeListener(loopPageChangeListener);
				}
				else{
					noGallery.setVisibility(View.VISIBLE);
					mContainer.setVisibility(View.GONE);

					// Without a gallery, show the artist image in its larger size
					ComponentLookup
					.getComponent(this)
					.load((bgImageUrl.contains("/75/"))?bgImageUrl.replace("/75/", "/500/"):bgImageUrl)
					.apply(options)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(noGallery);
				}

				// Below Lollipop the background is loaded as-is, with no animation. From Lollipop
				// on it is decoded to a bitmap and blurred before display.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
					ComponentLookup
					.getComponent(getActivity())
					.load(bgImageUrl)
					.apply(options.dontAnimate())
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(imgArtistBackground);
				}
				else{
					// Load the background as a bitmap and blur it
					ComponentLookup
					.getComponent(getActivity())
					.asBitmap()
					.load(bgImageUrl)
					.apply(options)
					.into(new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
							try {
								// Blurs with radius 10. A failure is logged and leaves the
								// background unchanged.
								Bitmap blurBmp = ImageUtility.stackBlur(bitmap, 10);
								imgArtistBackground.setImageBitmap(blurBmp);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Makes the header 90% of the screen width, so a 1080 px wide screen gives a 972 px
		// header.
		topView.getLayoutParams().height = Math.round(Helpers.getScreenWidth(getActivity()) * 0.9f);

		artistRelatedImagesPager = mContainer.getViewPager();
		artistRelatedImagesPager.setClipChildren(false);
		// A 10-unit page margin, scaled by the screen density.
		artistRelatedImagesPager.setPageMargin(Utils.scaleRound(getResources().getDisplayMetrics().density, 10));

		// Replace the pager's internal scroller through reflection
		try {
			Field mScroller;
			// Puts a FixedDurationScroller into ViewPager's field "k" using reflection. If the
			// field is missing or inaccessible, the exception is logged and the pager keeps its
			// default scroller.
			mScroller = ViewPager.class.getDeclaredField("k");
			mScroller.setAccessible(true);
			FixedDurationScroller scroller = new FixedDurationScroller(artistRelatedImagesPager.getContext(), new DecelerateInterpolator());
			mScroller.set(artistRelatedImagesPager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Needs scrollContainer, which is bound in onCreateView. From here on, every scroll calls
		// onScrollChanged.
		scrollContainer.getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host intent must carry extras, because getExtras() returns null without them and
		// these calls would then throw.
		ArtistId = getActivity().getIntent().getExtras().getInt("ArtistId");
		artistiName = getActivity().getIntent().getExtras().getString("Name");
		bgImageUrl = getActivity().getIntent().getExtras().getString("image");
		View rootView = inflater.inflate(
				R.layout.f_artist_bio, container, false);
		
		topView = rootView.findViewById(R.id.topLayout);
		mContainer = (PagerContainer) rootView.findViewById(R.id.f_player_view_pager);

		scrollContainer = (ScrollView) rootView.findViewById(R.id.scrollContainer);

		activeYears = (TypefacedTextView) rootView.findViewById(R.id.activeYears);
		origin = (TypefacedTextView) rootView.findViewById(R.id.origin);
		membersLbl = (TypefacedTextView) rootView.findViewById(R.id.membersLbl);
		infoLayout2 = rootView.findViewById(R.id.infoLayout2);
		infoLayout3 = rootView.findViewById(R.id.infoLayout3);
		firstPhrase = (JustifiedTextView) rootView.findViewById(R.id.firstPhrase);
		genresField = (LinearLayout) rootView.findViewById(R.id.genresField);
		bioTxt = (JustifiedTextView) rootView.findViewById(R.id.bioTxt);

		noGallery = (ImageView) rootView.findViewById(R.id.noGallery);
		
		members = (TypefacedTextView) rootView.findViewById(R.id.members);
		imgArtistBackground = (ImageView) rootView.findViewById(R.id.imgArtistBackground);
		return rootView;
	}

	/**
	 * Adds no behaviour of its own; it defers to the superclass.
	 */
	@Override
	public void updateFragmentOnOfflineModeChange() {
		super.updateFragmentOnOfflineModeChange();
	}

	/**
	 * Passes the header height and the current scroll offset, so the fade follows how far the
	 * header has scrolled away.
	 */
	@Override
	public void onScrollChanged() {
		try {
			// Skipped when the user has turned the fade off; any failure, such as a host that is
			// not a BaseFendavexActivity, is only logged.
			if(!userSettings.isActionBarFadeDisabled()){
				((BaseFendavexActivity)getActivity()).getActionBarHelper().fadeActionBar(topView.getHeight(), scrollContainer.getScrollY(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
