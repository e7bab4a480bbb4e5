package com.fendavex.music.AndroidServices.audio.events;

/**
 * Posted on the bus when the player starts a track or the current track changes.
 */
public class TrackUpdatedEvent {
}
