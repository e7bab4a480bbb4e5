/*
 * Records what happened to one received push: the PushInfo itself, the track IDs tied to it and
 * the time it was clicked. Each value is stored and returned by reference, with no copying and no
 * checks.
 */
package com.music.shared.model.push;

import com.music.shared.Utils.TimeUtils;

public class PushStatusInfo { 


	// Region DataMembers
	private PushInfo       PushItem; 
	private String[]      TrackIDs; 
	private TimeUtils         DateClicked;
	// End Region



	public void setPushItem(PushInfo pushItem) {
		PushItem = pushItem;
	}

	public PushInfo getPushItem() {
		return PushItem;
	}

	public String[] getTrackIDs() {
		return TrackIDs;
	}

	public TimeUtils getDateClicked() {
		return DateClicked;
	}

	public void setDateClicked(TimeUtils dateClicked) {
		DateClicked = dateClicked;
	}

	public void setTrackIDs(String[] trackIDs) {
		TrackIDs = trackIDs;
	}
}
