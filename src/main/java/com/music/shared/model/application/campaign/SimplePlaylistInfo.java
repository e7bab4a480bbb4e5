/*
 * Serializable playlist summary holding a name, a creator and two image links, of which only the
 * regular image link can be read.
 */
package com.music.shared.model.application.campaign;

public class SimplePlaylistInfo implements ISimpleInfo {

    private String PlaylistName;
    private String PlaylistImageUrl;
    private String PlaylistImageLargeUrl;
    private String Creator;

    public String getPlaylistImageUrl() {
        return PlaylistImageUrl;
    }
}
