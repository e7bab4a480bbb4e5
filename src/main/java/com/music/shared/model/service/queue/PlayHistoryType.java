package com.music.shared.model.service.queue;

/**
 * Kind of play-history report; sent to the server as its ordinal.
 */
public enum PlayHistoryType {
    Start,
    End,
    StartFromPause,
    Heartbeat
}
