package com.music.shared.model.service.queue;

/**
 * How a played track was obtained; sent to the server as its ordinal.
 */
public enum PlaylistItemType {
    Streamable,
    Preview,
    Downloaded
}
