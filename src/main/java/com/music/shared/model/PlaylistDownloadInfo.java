/*
 * Records statistics for one playlist download: ids and name, playback duration, start and end
 * times, downloaded bytes, offline and total item counts, download duration, connection type,
 * bitrate and a sent flag. Setters fill some of the fields and getters read all of them. toString
 * formats them into a multi-line report and falls back to Object's default text if any step
 * throws.
 */
package com.music.shared.model;

import com.music.shared.Utils.PlaylistUtils;
import com.music.shared.Utils.TimeUtils;

import java.util.UUID;

public class PlaylistDownloadInfo {

    private boolean Sent;

    private UUID DownloadId;

    private UUID PlaylistId;

    private String PlaylistName;

    private int PlaybackDuration;

    private TimeUtils DownloadStart;

    /**
     * Stored as an int, so the byte count can go no higher than Integer.MAX_VALUE, about 2 GiB.
     */
    private int DownloadedBytes;

    private TimeUtils DownloadEnd;

    /**
     * Printed by toString together with PlaylistItems as the fraction offline/total, for example
     * 7/12.
     */
    private int OfflineItems;

    private int PlaylistItems;

    private int DownloadDuration;

    private String ConnectionType;

    private String Bitrate;



    public TimeUtils getDownloadEnd() {
        return DownloadEnd;
    }

    public UUID getDownloadId() {
        return DownloadId;
    }

    public TimeUtils getDownloadStart() {
        return DownloadStart;
    }

    public int getDownloadedBytes() {
        return DownloadedBytes;
    }

    public int getOfflineItems() {
        return OfflineItems;
    }

    public int getPlaybackDuration() {
        return PlaybackDuration;
    }

    public UUID getPlaylistId() {
        return PlaylistId;
    }

    public int getPlaylistItems() {
        return PlaylistItems;
    }

    public String getPlaylistName() {
        return PlaylistName;
    }

    public boolean isSent() {
        return Sent;
    }

    @Override
    public String toString(){
        // The whole report is built inside the try block. If PlaylistId or DownloadStart is null,
        // calling toString() on it throws a NullPointerException. The stack trace is printed and
        // the method returns super.toString() instead of a partial report.
        try{
            String line1="Playlist name: "+this.getPlaylistName()+"\n";
            String line2="Playlist id: "+this.getPlaylistId().toString()+"\n";
            String line3="Playback duration: "+ PlaylistUtils.formatDuration(this.getPlaybackDuration())+"\n";
            String line4="Downloaded items: "+this.getOfflineItems()+"/"+this.getPlaylistItems()+"\n";
            String line5="Download start: "+ this.getDownloadStart().toString()+"\n";
            String line6="Download duration: "+ PlaylistUtils.formatDuration(this.getDownloadDuration())+"\n";
            // String concatenation turns a null bitrate or connection type into the text "null"
            // rather than throwing.
            String line7="Download bitrate: "+ this.getBitrate()+"\n";
            // Division binds tighter than +, so the quotient is computed before concatenation.
            // Integer division by 1048576 (2^20) keeps only whole mebibytes: 5,000,000 bytes
            // prints as 4, and anything under 1048576 bytes prints as 0.
            String line8="Downloaded Mbs: "+this.getDownloadedBytes()/1048576+"\n";
            String line9="Connection type: "+ this.getConnectionType();
            String Result=  "Playlist download details\n" +
                    "==========================\n"
                    +line1
                    +line2
                    +line3
                    +line4
                    +line5
                    +line6
                    +line7
                    +line8
                    +line9
            ;
            return Result;
        } catch (Exception e){
            e.printStackTrace();
        }
        return super.toString();
    }

    public void setPlaybackDuration(int playbackDuration) {
        PlaybackDuration = playbackDuration;
    }

    public void setPlaylistItems(int playlistItems) {
        PlaylistItems = playlistItems;
    }

    public int getDownloadDuration() {
        return DownloadDuration;
    }

    public void setDownloadStart(TimeUtils downloadStart) {
        DownloadStart = downloadStart;
    }

    public String getConnectionType() {
        return ConnectionType;
    }

    public String getBitrate() {
        return Bitrate;
    }

    public void setConnectionType(String connectionType) {
        ConnectionType = connectionType;
    }

    public void setBitrate(String bitrate) {
        Bitrate = bitrate;
    }

    public void setDownloadId(UUID downloadId) {
        DownloadId = downloadId;
    }

    public void setPlaylistId(UUID playlistId) {
        PlaylistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        PlaylistName = playlistName;
    }
}
