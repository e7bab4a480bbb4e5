/*
 * Declares the integer codes that PushInfo.getPushCategory returns for each topic and subtopic
 * pair. None of the codes is 0, which lets 0 stand for an unmatched push.
 */
package com.music.shared.model.push;

public class PushCategory {


	public static final int PUSH_SUBSCRIPTION_UPDATE = 10;
	public static final int PUSH_MUSIC_OTHER_ACTIVE = 20;
	/**
	 * Codes 30 through 39 go to the marketing topic and are picked by its subtopic.
	 */
	public static final int PUSH_MARKETING_ARTIST = 30;
	public static final int PUSH_MARKETING_ALBUM = 31;
	public static final int PUSH_MARKETING_TRACK = 32;
	public static final int PUSH_MARKETING_SUBSCRIPTION = 33;
	public static final int PUSH_MARKETING_TOP_CHARTS = 34;
	public static final int PUSH_MARKETING_GENERIC = 35;
	public static final int PUSH_MARKETING_PLAYLIST = 36;
	public static final int PUSH_MARKETING_TEST = 38;
	/**
	 * PUSH_COLLECTION_LIKES shares this line and answers the topic usercollections with the
	 * subtopic addtocollection_track.
	 */
	public static final int PUSH_MARKETING_RADIO = 39;	public static final int PUSH_COLLECTION_LIKES = 45;
}
