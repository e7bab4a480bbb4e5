/*
 * Models a station by combining plain strings (name, description, stream, URL, language, category)
 * with nested parcelable objects: location, genres, streams, health, curator, notification and
 * recommended stations. The whole graph passes through a Parcel. writeToParcel emits 22 values in
 * a fixed order, and readFromParcel reads them back in exactly that order, handing nested objects
 * to their own classes through class loaders. Recommendations are themselves StationInfo objects,
 * so parcelling recurses through them.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class StationInfo implements Parcelable {

	private String id;
	private String name;
	private String subtext;
	private String description;
	private String bitrate;
	private String[] formats;
	private String image;
	private String stream;
	private String url;
	private RadioLocationInfo geo;
	private RadioGenreInfo[] genres;
	private RadioStreamInfo[] streams;
	private boolean liked;
	/**
	 * writeToParcel does not write this field, so an instance read from a parcel has it false;
	 * only toString reads it here.
	 */
	private boolean liveDataFetched;
	private int     numberOfLikes;
	private String lang;
	private StationHealthInfo health;
	private StationCurator curator;
	/**
	 * Parcelled by this same class, so each recommended station carries its own recommendations,
	 * nested as deep as the data goes.
	 */
	private StationInfo[] recommendations;
	private StationNotification notification;
	private boolean isArtist;
	private String category;
	private String[] hashtags;

	public StationInfo() {
		super();
	}

	public void setNotification(StationNotification notification) {
		this.notification = notification;
	}

	public void setLiked(boolean liked) { this.liked = liked; }

	public void setDescription(String description) {
		this.description = description;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String[] getFormats() {
		return formats;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public void setSubtext(String subtext) {
		this.subtext = subtext;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getLang() { return lang; }

	public RadioLocationInfo getGeo() {
		return geo;
	}

	public String getName() {
		return name;
	}

	public StationNotification getNotification() {
		return notification;
	}

	public int getNumberOfLikes() {
		return numberOfLikes;
	}

	public StationInfo[] getRecommendations() {
		return recommendations;
	}

	public String getStream() {
		return stream;
	}

	@Override
	public String toString() {
		return "StationInfo{" +
				"curator=" + curator +
				", id='" + id + '\'' +
				", name='" + name + '\'' +
				", subtext='" + subtext + '\'' +
				", description='" + description + '\'' +
				", bitrate='" + bitrate + '\'' +
				", formats=" + Arrays.toString(formats) +
				", image='" + image + '\'' +
				", stream='" + stream + '\'' +
				", geo=" + geo +
				", genres=" + Arrays.toString(genres) +
				", liked=" + liked +
				", liveDataFetched=" + liveDataFetched +
				", numberOfLikes=" + numberOfLikes +
				", lang='" + lang + '\'' +
				", health=" + health +
				", recommendations=" + Arrays.toString(recommendations) +
				", notification=" + notification +
				", url='" + url + '\'' +
				'}';
	}

	public RadioStreamInfo[] getStreams() {
		return streams;
	}

	public String getSubtext() {
		return subtext;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( getId());
		dest.writeString( getName());
		dest.writeString( getDescription());
		dest.writeString( getSubtext());
		dest.writeString( getImage());
		dest.writeString( getStream());
		dest.writeString( getBitrate());
		dest.writeStringArray( getFormats());
		dest.writeParcelable( getGeo(),flags);
		dest.writeParcelableArray(getGenres(), flags);
		// Booleans travel as the text true or false; Boolean.parseBoolean turns them back, so a
		// null slot becomes false.
		dest.writeString(String.valueOf(isLiked()));
		dest.writeInt(getNumberOfLikes());
		dest.writeString(getLang());
		dest.writeParcelable(getHealth(), flags);
		dest.writeParcelable( getCurator(), flags);
		dest.writeParcelableArray(getRecommendations(),flags);
		dest.writeParcelable(getNotification(), flags);
		dest.writeString(getUrl());
		dest.writeString(String.valueOf(isArtist()));
		dest.writeParcelableArray(getStreams(), flags);
		dest.writeString(getCategory());
		dest.writeStringArray(getHashtags());
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public StationInfo createFromParcel(Parcel source) {
			return new StationInfo(source);
		}
		@Override
		public StationInfo[] newArray(int size) {
			return new StationInfo[size];
		}
	};

	public boolean isArtist() {
		return isArtist;
	}

	public boolean isLiked() {
		return liked;
	}

	/**
	 * Entry point for CREATOR; all of the reading happens in readFromParcel.
	 */
	public StationInfo(Parcel source) {
		super();
		readFromParcel(source);
	}

	public String getBitrate() {
		return bitrate;
	}
	public String getCategory() {
		return category;
	}

	public StationCurator getCurator() {
		return curator;
	}
	public String getDescription() {
		return description;
	}

	public void setLang(String lang) { this.lang = lang; }

	public RadioGenreInfo[] getGenres() {
		return genres;
	}

	public String[] getHashtags() {
		return hashtags;
	}

	public StationHealthInfo getHealth() {
		return health;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	public void setFormats(String[] formats) {
		this.formats = formats;
	}

	public void setHashtags(String[] hashtags) {
		this.hashtags = hashtags;
	}

	public void setGeo(RadioLocationInfo geo) {
		this.geo = geo;
	}

	public void setNumberOfLikes(int numberOfLikes) {
		this.numberOfLikes = numberOfLikes;
	}

	public void setHealth(StationHealthInfo health) {
		this.health = health;
	}

	public void setIsArtist(boolean isArtist) {
		this.isArtist = isArtist;
	}
	public void setCurator(StationCurator curator) {
		this.curator = curator;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		setId( source.readString());
		setName( source.readString());
		setDescription( source.readString());
		setSubtext(source.readString());
		setImage( source.readString());
		setStream(source.readString());
		setBitrate(source.readString());
		setFormats(source.createStringArray());
		// readParcelable needs a class loader that can find the class name stored by
		// writeParcelable; the loader of the expected type serves for that, and a value written as
		// null comes back null.
		setGeo((RadioLocationInfo)source.readParcelable(RadioLocationInfo.class.getClassLoader()));
		// readParcelableArray returns a plain Parcelable[] that cannot be cast to
		// RadioGenreInfo[], so its elements are copied into a typed array. When the array was
		// written as null, genres keeps its current value, which is null for an instance built
		// from a parcel.
		Parcelable[] pr = source.readParcelableArray( RadioGenreInfo.class.getClassLoader());
		if (pr != null) {
			this.genres = new RadioGenreInfo[pr.length];
			System.arraycopy(pr, 0, this.genres, 0, this.genres.length);
		}
		setLiked(Boolean.parseBoolean(source.readString()));
		setNumberOfLikes(source.readInt());
		setLang(source.readString());
		setHealth((StationHealthInfo)source.readParcelable(StationHealthInfo.class.getClassLoader()));
		setCurator((StationCurator)source.readParcelable(StationCurator.class.getClassLoader()));
		// The same copy is made for recommended stations, and each of them runs this method
		// recursively.
		Parcelable[] pro = source.readParcelableArray( StationInfo.class.getClassLoader());
		if (pro != null) {
			this.recommendations = new StationInfo[pro.length];
			System.arraycopy(pro, 0, this.recommendations, 0, this.recommendations.length);
		}
		setNotification((StationNotification)source.readParcelable(StationNotification.class.getClassLoader()));
		setUrl(source.readString());
		setIsArtist(Boolean.parseBoolean(source.readString()));
		// Streams come after the artist flag, matching their late position in writeToParcel.
		Parcelable[] pl = source.readParcelableArray( RadioStreamInfo.class.getClassLoader());
		if (pl != null) {
			this.streams = new RadioStreamInfo[pl.length];
			System.arraycopy(pl, 0, this.streams, 0, this.streams.length);
		}
		// category and hashtags are the last two slots; anything added at the end of writeToParcel
		// must be read after them.
		setCategory(source.readString());
		setHashtags(source.createStringArray());
	}
}
