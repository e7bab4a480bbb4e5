/*
 * Callbacks for showing the mini player, starting and stopping progress, and starting radio
 * playback from a type/parameter seed or from a StationInfo; PostLogedInFragment implements them.
 */
package com.fendavex.music.activities.masterbase;

import com.music.shared.model.application.radio.StationInfo;

public interface IBaseFragmentListener {

	void onShowHideMiniPlayer(boolean show);

	void onStartProgress();

	void onStopProgress();

	void onStartRadio(String type, String parameter);

	void onStartRadioStation(StationInfo station);
}
