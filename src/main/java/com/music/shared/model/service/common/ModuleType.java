/*
 * Enumerates module kinds, each paired with a fixed integer code kept in a private field that the
 * enum never exposes through an accessor. Codes start at -1 and continue from 1 upward with gaps,
 * so ordinal() differs from the code; for example, CA_RingTones has ordinal 0 but code -1.
 */
package com.music.shared.model.service.common;

public enum ModuleType {

    CA_RingTones(-1),
    CA_BackGrounds_Pictures(1),
    CA_ScreenSavers(2),
    CA_Logos(3),
    CA_Monophonic_Ringtones(4),
    CA_Polyphonic_Ringtones(5),
    CA_Truetones(6),
    CA_Java_Videos_Vidlets(7),
    CA_Java_Games(8),
    CA_Videos(9),
    CA_FullTracks(15),
    CA_MP3Tracks(16),
    MO_DOWNLOADS(99),
    AC_Profiles(100),
    AC_Groups(101),
    AC_Events(102),
    AC_Photos(103),
    AC_Photo_Albums(104),
    AC_Videos(105),
    AC_Videos_Channels(106),
    AC_ChatRoom(107),
    AC_Backgammon(108),
    AC_Chess(109),
    AC_Checkers(110),
    AC_Poker(111),
    AC_Blogs(112),
    AC_Blogs_Stories(113),
    AC_Blogs_Posts(114),
    AC_SinglePlayerGames(115),
    AC_MusicStoreLyrics(116),
    AC_MusicStore_Album(117),
    AC_MusicStore_Track(118),
    AC_MusicStore_Artist(119),
    AC_Library_Playlist(120);

    private ModuleType(int type) {
        this.type = type;
    }

    private int type;
}
