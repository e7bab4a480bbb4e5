/*
 * Carries one push notification: uid, topic, subtopic, string parameters, send time, notification
 * id and campaign name. The class is Parcelable, and writeToParcel and readFromParcel use one
 * fixed order of seven values. getPushCategory maps the topic and subtopic, ignoring letter case,
 * onto a PushCategory code, or 0 when nothing matches. toAnalyticsMap packs the id, name, subtopic
 * and first parameter into a key-value map for analytics.
 */
package com.music.shared.model.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;

import java.util.HashMap;

public class PushInfo implements Parcelable { 



	/**
	 * Rebuilds instances through the Parcel constructor, which reads the fields in writeToParcel's
	 * order.
	 */
	public static final Parcelable.Creator<PushInfo> CREATOR = new Parcelable.Creator<PushInfo>() {

		@Override
		public PushInfo createFromParcel(Parcel source) {

			return new PushInfo(source); 
		}

		@Override
		public PushInfo[] newArray(int size) {

			return new PushInfo[size];
		}
	};

	public PushInfo(Parcel argIn)
	{
		readFromParcel(argIn);
	}

	// Region DataMembers 
	private String Uid; 
	private String   Topic; 
	private String   SubTopic; 
	/**
	 * SentUtc travels through Parcel.writeSerializable, so TimeUtils must be Serializable for this
	 * class to compile.
	 */
	private TimeUtils   SentUtc;  
	private String   NotificationId; 
	private String Name;
	// End Region

	// Region Accessors

	public String getSubTopic() {
		return SubTopic;
	}

	public String getTopic() {
		return Topic;
	}

	/**
	 * Checks three exact topic and subtopic pairs first, then, for topic "marketing", tests nine
	 * subtopics in turn. For example, "Marketing" with "TopCharts" returns 34. A null topic or
	 * subtopic, an unknown pair, or an exception all end in 0.
	 */
	public int getPushCategory()
	{
		try {
			if(!Utils.isNullOrEmpty(this.getTopic()) && this.getTopic().equalsIgnoreCase("subscription") && !Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("update"))
			{
				return PushCategory.PUSH_SUBSCRIPTION_UPDATE; 
			}
			else if(!Utils.isNullOrEmpty(this.getTopic()) && this.getTopic().equalsIgnoreCase("music") && !Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("otheractive"))
			{
				return PushCategory.PUSH_MUSIC_OTHER_ACTIVE;
			}
			else if(!Utils.isNullOrEmpty(this.getTopic()) && this.getTopic().equalsIgnoreCase("usercollections") && !Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("addtocollection_track"))
			{
				return PushCategory.PUSH_COLLECTION_LIKES;
			}
			else if(!Utils.isNullOrEmpty(this.getTopic()) && this.getTopic().equalsIgnoreCase("marketing"))
			{
				if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("artist"))
				{
					return PushCategory.PUSH_MARKETING_ARTIST;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("album"))
				{
					return PushCategory.PUSH_MARKETING_ALBUM;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("track"))
				{
					return PushCategory.PUSH_MARKETING_TRACK;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("subscription"))
				{
					return PushCategory.PUSH_MARKETING_SUBSCRIPTION;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("topcharts"))
				{
					return PushCategory.PUSH_MARKETING_TOP_CHARTS;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("generic"))
				{
					return PushCategory.PUSH_MARKETING_GENERIC;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("playlist"))
				{
					return PushCategory.PUSH_MARKETING_PLAYLIST;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("test"))
				{
					return PushCategory.PUSH_MARKETING_TEST;
				}
				else if(!Utils.isNullOrEmpty(this.getSubTopic()) && this.getSubTopic().equalsIgnoreCase("radio"))
				{
					return PushCategory.PUSH_MARKETING_RADIO;
				}
			}
		} catch (Exception ex)
		{
			// After printing the stack trace, the method falls through to return 0, the same as an
			// unmatched push.
			ex.printStackTrace();
		}
		return 0;
	}

	// End # Region Accessor




	public void setParameters(String[] parameters) {
		Parameters = parameters;
	}

	/**
	 * A null array is written by writeStringArray and comes back as null from createStringArray.
	 */
	private String Parameters[]; 




	@Override
	public int describeContents() {
		return 0;
	}

	public String[] getParameters()
	{
		return this.Parameters;

	}


	public void setSubTopic(String subTopic) {
		this.SubTopic = subTopic;
	}

	public void setTopic(String topic) {
		this.Topic = topic;
	}
	public void setUid(String argUid)
	{
		Uid = argUid;
	}
	@Override
	public void writeToParcel(Parcel argDest, int argPos) {
		// The fields are written in the order Uid, Topic, SubTopic, Parameters, SentUtc,
		// NotificationId, Name. readFromParcel must read them in that same order.
		argDest.writeString(Uid);
		argDest.writeString(Topic);
		argDest.writeString(SubTopic);
		argDest.writeStringArray(Parameters);
		argDest.writeSerializable(this.SentUtc);
		argDest.writeString(this.NotificationId);
		argDest.writeString(this.Name);
	}
	public void readFromParcel(Parcel argIn) {

		this.setUid(argIn.readString());
		this.setTopic(argIn.readString());
		this.setSubTopic(argIn.readString());
		this.setParameters(argIn.createStringArray());
		this.setSentUtc((TimeUtils)argIn.readSerializable());
		this.setNotificationId(argIn.readString());
		this.setName(argIn.readString());

	}

	/**
	 * Leaves all fields null until the setters fill them.
	 */
	public PushInfo() {
		super();
	}

	public void setSentUtc(TimeUtils sentUtc) 
	{
		SentUtc = sentUtc;
	}

	public void setNotificationId(String notificationId) 
	{
		NotificationId = notificationId;
	}

	public String getNotificationId() {
		return NotificationId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}


	/**
	 * Returns a new map on each call. For example, subtopic "album" with Parameters {"123"} gives
	 * deeplink_type "album" and deeplink_id "123". If Parameters is null or empty, indexing
	 * element 0 throws, the exception is printed, and the method returns null, so callers must
	 * handle a null map.
	 */
	public HashMap<String,Object> toAnalyticsMap() {
		try {

			HashMap<String, Object> argumentsMap = new HashMap<String,Object>();
			argumentsMap.put("akz_campaignid", this.getNotificationId());
			argumentsMap.put("campaign", this.getName());
			// The name and type entries are fixed text that do not depend on the push's contents.
			argumentsMap.put("name", "MusicApp");
			argumentsMap.put("type", "PushNotification");
			argumentsMap.put("deeplink_type", this.getSubTopic());
			argumentsMap.put("deeplink_id", this.getParameters()[0]);
			return argumentsMap;


		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
