/*
 * Plays one video stream in a VideoView with a standard MediaController. onActivityCreated wires
 * the view, the controller and a prepared listener that hides the progress indicator, then reads
 * the URL and title from the activity intent. DoHeavyTask and FinishTask both use vidView and url,
 * so they rely on onActivityCreated having assigned them first. onDestroy stops playback and
 * clears every field.
 */
package com.fendavex.music.activities.video.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.video.VideoActivity;
import com.music.shared.auxilliary.Utils;

public class VideoFragment extends PostLogedInFragment{

	private MediaController vidControl;
	private VideoView vidView;
	private String url;
    private String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_video_player, null);
	}


	@Override
	protected Object DoHeavyTask() {
		try {
			// With no URL extra, no URI is set and the base class result is returned instead of
			// true.
			if (url != null){
				Uri videoUri = Uri.parse(url);
				vidView.setVideoURI(videoUri);
				return true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();				
		}
		
		return super.DoHeavyTask();
	}


	@Override
	protected void FinishTask(Object result) {
		super.FinishTask(result);
		try {
			// start is called whatever DoHeavyTask returned; a VideoView asked to start before
			// preparation begins playing once the URI has prepared.
			vidView.start();
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		vidView = (VideoView) getActivity().findViewById(R.id.videoView);
		vidControl = new MediaController(getActivity());
		vidControl.setAnchorView(vidView);
		vidView.setMediaController(vidControl);
        // The progress view is hidden only when the media reports prepared, so it stays visible
        // while the stream buffers or if it never loads.
        vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try{
                    View progress = getActivity().findViewById(R.id.vidProgress);
                    progress.setVisibility(View.GONE);
                }catch (Exception ignored){
                    ignored.printStackTrace();
                }
            }
        });

		// Read on every activity creation, so a recreated fragment picks the URL up again from the
		// same intent.
		url = getActivity().getIntent().getStringExtra(VideoActivity.EXTRA_VIDEO_URL);

        //set title
        title = getActivity().getIntent().getStringExtra(VideoActivity.EXTRA_VIDEO_TITLE);
        ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(Utils.isNullOrEmpty(title) ? "Video clip" : title);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onDestroy() {
		try {
            url = null;
            title = null;
			// The null check covers a destroy that happens before onActivityCreated assigned the
			// view.
			if (vidView != null){
				vidView.stopPlayback();
				vidView = null;
			}
			vidControl = null;
 		} catch (Exception ex) {
 			ex.printStackTrace();
 		}
		super.onDestroy();
	}

}
