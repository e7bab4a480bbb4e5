/*
 * Models an artist (ids, name, photos, counts, fan flag, genres) and makes it Android Parcelable.
 * writeToParcel writes the fields in a fixed sequence, and readFromParcel, called from the Parcel
 * constructor through CREATOR, reads them back in that same sequence. Adding or reordering a field
 * means changing both methods together, or values land in the wrong fields.
 */
package com.music.shared.model.service.musicstore;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.common.MobileMusicObject;

import java.util.UUID;

public class MobileArtist extends MobileMusicObject implements Parcelable {

    private UUID ModuleId;
    private int ArtistId;
    private String ArtistName;
    private String ArtistPhoto;
    private String ArtistLargePhoto;
    private int FansCount;
    private Boolean IsUserFan;
    private int TrackCount;
    private int AlbumCount;
    private GenreInfo[] Genres;

    public void setModuleId(UUID moduleId) {
        ModuleId = moduleId;
    }

    public int getArtistId() {
        return ArtistId;
    }

    public void setArtistPhoto(String artistPhoto) {
        ArtistPhoto = artistPhoto;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public String getArtistPhoto() {
        return ArtistPhoto;
    }

    public int getFansCount() {
        return FansCount;
    }

    public GenreInfo[] getGenres() {
        return Genres;
    }

    public Boolean getIsUserFan() {
        return IsUserFan;
    }

    public UUID getModuleId() {
        return ModuleId;
    }

    public int getTrackCount() {
        return TrackCount;
    }


    @Override
    public int describeContents() {
        // 0 signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match readFromParcel exactly: id, module id, name, photo, large
        // photo, fans, fan flag, track count, album count, genres.
        dest.writeInt(getArtistId());
        // UUID and the boxed Boolean go through the Serializable path because Parcel has no
        // dedicated writer for them.
        dest.writeSerializable(getModuleId());
        dest.writeString(getArtistName());
        dest.writeString(getArtistPhoto());
        dest.writeString(getArtistLargePhoto());
        dest.writeInt(getFansCount());
        dest.writeSerializable(getIsUserFan());
        dest.writeInt(getTrackCount());
        dest.writeInt(getAlbumCount());
        // Written last, so it is also read last; GenreInfo must itself be Parcelable for this call
        // to compile.
        dest.writeParcelableArray(getGenres(), flags);
    }

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Delegates to the Parcel constructor, which fills every field via readFromParcel.
        public MobileArtist createFromParcel(Parcel in) {
            return new MobileArtist(in);
        }

        public MobileArtist[] newArray(int size) {
            return new MobileArtist[size];
        }
    };

    // constructor that takes a Parcel and gives you an object populated with its values
    public MobileArtist(Parcel parcel) {
        // Reads fields in the same order writeToParcel wrote them.
        readFromParcel(parcel);
    }


    /**
     * Empty object with ints at 0 and references null, filled through the setters.
     */
    public MobileArtist() {
        super();
    }

    public void setArtistLargePhoto(String artistLargePhoto) {
        ArtistLargePhoto = artistLargePhoto;
    }

    public void setArtistId(int artistId) {
        ArtistId = artistId;
    }

    public String getArtistLargePhoto() {
        return ArtistLargePhoto;
    }

    public void setTrackCount(int trackCount) {
        TrackCount = trackCount;
    }

    public void setIsUserFan(Boolean isUserFan) {
        IsUserFan = isUserFan;
    }


    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }


    public void setFansCount(int fansCount) {
        FansCount = fansCount;
    }


    public int getAlbumCount() {
        return AlbumCount;
    }

    public void setAlbumCount(int albumCount) {
        AlbumCount = albumCount;
    }

    public void setGenres(GenreInfo[] genres) {
        Genres = genres;
    }

    public void readFromParcel(Parcel in) {

        setArtistId(in.readInt());
        // The casts rely on writeToParcel having written a UUID and a Boolean at these positions.
        setModuleId((UUID) in.readSerializable());
        setArtistName(in.readString());
        setArtistPhoto(in.readString());
        setArtistLargePhoto(in.readString());
        setFansCount(in.readInt());
        setIsUserFan((Boolean) in.readSerializable());
        setTrackCount(in.readInt());
        setAlbumCount(in.readInt());

        // The GenreInfo class loader lets the framework rebuild GenreInfo instances from the
        // parcel.
        Parcelable[] tmpGenres = in.readParcelableArray(GenreInfo.class.getClassLoader());
        // readParcelableArray returns Parcelable[], which cannot be cast to GenreInfo[], so
        // elements are copied into a typed array. Three entries give a new array of length 3. On
        // null, Genres keeps its previous value.
        if (tmpGenres != null) {
            GenreInfo[] genres = new GenreInfo[tmpGenres.length];
            System.arraycopy(tmpGenres, 0, genres, 0, genres.length);
            Genres = genres;
        }

    }

}
