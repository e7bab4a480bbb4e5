/*
 * Builds share links for tracks, albums and playlists by appending path segments to the package
 * code of whatever IPackageSettings the Factory resolves. Names become hyphenated, with each
 * character that is not an ASCII letter or digit turned into a dash.
 */
package com.fendavex.music.common.share;

import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IPackageSettings;

public class ShareLinks {

    /**
     * Both fields are resolved once, when the class loads.
     */
    private static ILogger logger = Factory.resolve(ILoggerFactory.class).createLogger(ShareLinks.class);
    private static IPackageSettings packageSettings = Factory.resolve(IPackageSettings.class);

    public static String shareTrackLink(int trackId, String trackName, int albumId, String albumName) {
        try {
            String link = "";
            // For example, trackId 5 "Blue Sky!", albumId 7 "Night & Day" gives
            // base/album/7/Night---Day/5/Blue-Sky-.
            if(trackId == 0)
                link = String.format("%s/album/%s/%s/%s/%s", packageSettings.getPackageCode(),
                                String.valueOf(albumId), albumName.replaceAll("[^\\da-zA-Z]","-"),
                                String.valueOf(trackId),trackName.replaceAll("[^\\da-zA-Z]","-"));
            else
                link = String.format("%s/album/%s/%s/%s/%s", packageSettings.getPackageCode(),
                        albumId, albumName.replaceAll("[^\\da-zA-Z]","-"), trackId,
                        trackName.replaceAll("[^\\da-zA-Z]","-"));
            return link;
        }
        catch (Exception ex) {
            // A null name throws inside the try and is logged here, and the method then returns an
            // empty string.
            logger.error("Share Track link error ", ex);
        }
        return "";
    }

    /**
     * There is no try here, so a null albumName throws to the caller.
     */
    public static String albumLink(int albumId, String albumName) {
        return String.format("%s/album/%s/%s", packageSettings.getPackageCode(),
                            albumId, albumName.replaceAll("[^\\da-zA-Z]","-"));
    }


    public static String playlistLink(String playlist) {
        return String.format("%s/playlists/%s", packageSettings.getPackageCode(),  playlist);
    }
}
