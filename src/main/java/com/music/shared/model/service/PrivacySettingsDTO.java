/*
 * Holds five boolean flags that default to false and have no accessors here.
 */
package com.music.shared.model.service;

public class PrivacySettingsDTO
{
    private boolean FBMusicIListen;
    private boolean FBMusicIPurchase;
    private boolean FBMusicIFan;
    private boolean FBPlaylistsICreate;
    private boolean FBProfileIFollow;
}
