package com.fendavex.music.AndroidServices.audio.events;

/**
 * Posted on the bus when the player starts a track or the current track changes. It is a
 * Placeholder, the event the mini player listens for, so the bus hands it to both.
 */
public class TrackUpdatedEvent extends Placeholder {
}
