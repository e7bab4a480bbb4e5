/*
 * Supplies the three tabs of the my-music screen and exposes the inherited mini player view.
 * GetContentElements pairs each fragment with a localized tab title, and MyAlbums and MyArtists
 * cast their host to this class to reach getMiniPlayer and handlePlayerOnScroll.
 */
package com.fendavex.music.activities.mymusic_section;

import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.mymusic_section.fragments.MyAlbums;
import com.fendavex.music.activities.mymusic_section.fragments.MyArtists;
import com.fendavex.music.activities.mymusic_section.fragments.MyTracks;
import com.fendavex.music.activities.playlists_section.fragments.MyPlaylists;

import java.util.ArrayList;
import java.util.List;

public class MyMusicActivity extends PostLogedInActivity {

	protected MyPlaylists content;

	@Override
	protected List<ContentElement> GetContentElements() {		
		content = new MyPlaylists();
		
		List<ContentElement> elements = new ArrayList<ContentElement>();
		
		ContentElement myTracks = new ContentElement();
		myTracks.Content = new MyTracks();
		myTracks.TabTitle = getString(R.string.tabMyTracks);
		
		ContentElement myAlbums = new ContentElement();
		myAlbums.Content = new MyAlbums();
		myAlbums.TabTitle = getString(R.string.tabMyAlbums);
		
		ContentElement myArtists = new ContentElement();
		myArtists.Content = new MyArtists();
		myArtists.TabTitle = getString(R.string.tabMyArtists);
		
		// Tabs are added as tracks, artists, albums, which is not the order they were built in
		// above.
		elements.add(myTracks);			
		elements.add(myArtists);			
		elements.add(myAlbums);			
    
        return elements;
	}

	/**
	 * The fragments call this to make the player visible when an item is playing.
	 */
	public View getMiniPlayer(){
		return this.miniPlayer;
	}

}
