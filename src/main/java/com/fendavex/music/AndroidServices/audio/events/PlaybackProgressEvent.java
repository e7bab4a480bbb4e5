package com.fendavex.music.AndroidServices.audio.events;

/**
 * Posted on the bus while a track plays: position and duration in milliseconds.
 */
public class PlaybackProgressEvent {
	private long position, duration;

	public PlaybackProgressEvent(long position, long duration) {
		this.position = position;
		this.duration = duration;
	}

	public long getPosition() {
		return position;
	}

	public long getDuration() {
		return duration;
	}
}
