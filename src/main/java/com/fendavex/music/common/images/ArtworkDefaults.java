/*
 * Lazily decodes the app's default artwork and caches each image in a static field, so a getter
 * decodes its resource on the first call and returns the same object afterwards. Most placeholders
 * share one BitmapFactory.Options object, which is created by whichever getter runs first. The
 * header background and playlist placeholder reload when their argument differs from the cached
 * one. Callers share the returned objects, so a change made to one is seen by every other user.
 */
package com.fendavex.music.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.fendavex.music.R;

public class ArtworkDefaults {

    // shared by the placeholders; the sample size of the first caller applies to all
    private static BitmapFactory.Options decodeOptions;

    /**
     * Each cache stays null until its getter first runs. Only the Resources of the Context passed
     * on that first call are used.
     */
    private static BitmapDrawable albumPlaceholder;
    private static BitmapDrawable artistPlaceholder;
    private static BitmapDrawable artistBackground;
    private static BitmapDrawable genrePlaceholder;
    private static BitmapDrawable trackPlaceholder;
    private static BitmapDrawable radioPlaceholder;
    private static BitmapDrawable playlistPlaceholder;
    private static BitmapDrawable headerBackground;

    private static Bitmap miniplayerPreload;
    private static Bitmap artistBitmap;

    private static Drawable queuePlayingIcon;

    /**
     * The sample size the cached playlist placeholder was decoded at. It starts at 2, but the
     * cache is empty on the first call, so that call decodes anyway.
     */
    private static int sampleSize = 2;

    /**
     * The flag the cached header was loaded for. Its default of false does not matter, because an
     * empty cache forces the first load.
     */
    private static boolean lastHeaderOff;

    public static BitmapDrawable getAlbumPlaceholder(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            // False makes decodeResource return the full bitmap rather than only reading its
            // bounds.
            decodeOptions.inJustDecodeBounds = false;
            // A factor of 2 keeps half the width and half the height, which is a quarter of the
            // pixels.
            decodeOptions.inSampleSize = 2;

        }

        if(albumPlaceholder ==null)
            albumPlaceholder = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.no_album, decodeOptions));

        return albumPlaceholder;
    }

    public static Bitmap getArtistBitmap(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 2;

        }

        // Decodes the same no_artist resource as getArtistPlaceholder but caches it separately, so
        // the two getters hold two bitmaps.
        if(artistBitmap ==null)
            artistBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_artist, decodeOptions);

        return artistBitmap;
    }

    public static BitmapDrawable getArtistBackground(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 2;

        }

        if(artistBackground ==null)
            artistBackground = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.no_artist_background,  decodeOptions)
                    );

        return artistBackground;
    }

    public static BitmapDrawable getArtistPlaceholder(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 2;

        }

        if(artistPlaceholder ==null)
            artistPlaceholder = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.no_artist,
                                decodeOptions
                        )
                    );

        return artistPlaceholder;
    }





    public static BitmapDrawable getGenrePlaceholder(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            // If this getter runs first, 4 also becomes the factor for the album and artist
            // images. For example, a 400 by 400 resource then decodes at 100 by 100.
            decodeOptions.inSampleSize = 4;
        }

        if(genrePlaceholder ==null)
            genrePlaceholder = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.no_genres, decodeOptions));

        return genrePlaceholder;
    }

    public static Bitmap getMiniplayerPreload(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 2;
        }

        if(miniplayerPreload ==null)
            miniplayerPreload = BitmapFactory.decodeResource(context.getResources(), R.drawable.miniplayer_preload,decodeOptions);

        return miniplayerPreload;
    }

    public static Drawable getQueuePlayingIcon(Context context){

        // Loaded through ContextCompat rather than decodeOptions, so no sample size applies.
        if(queuePlayingIcon == null)
            queuePlayingIcon = ContextCompat.getDrawable(context, R.drawable.ic_queue_playing);

        return queuePlayingIcon;
    }

    public static BitmapDrawable getRadioPlaceholder(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 4;
        }

        if(radioPlaceholder ==null)
            radioPlaceholder = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.no_radio, decodeOptions));

        return radioPlaceholder;
    }

    public static BitmapDrawable getTrackPlaceholder(Context context){

        if(decodeOptions == null){
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 4;
        }

        if(trackPlaceholder ==null)
            trackPlaceholder = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.no_track, decodeOptions));

        return trackPlaceholder;
    }

    /**
     * A null headerOff throws NullPointerException when it is unboxed, either for the comparison
     * or for the resource choice.
     */
    public static BitmapDrawable getHeaderBackground(Context context, Boolean headerOff){

        // Reloads whenever the flag flips. Calls with false, true, true decode, decode again, then
        // reuse.
        if(headerBackground == null || lastHeaderOff != headerOff){

            // The cast assumes both header resources load as BitmapDrawable; any other drawable
            // type throws ClassCastException.
            headerBackground = (BitmapDrawable) ContextCompat.getDrawable(context, (headerOff) ? R.drawable.header_back_off : R.drawable.header_back);
            // When the bounds are larger than the bitmap, the image repeats across the width and
            // its edge pixels extend down the height.
            headerBackground.setTileModeX(Shader.TileMode.REPEAT);
            headerBackground.setTileModeY(Shader.TileMode.CLAMP);

            lastHeaderOff = headerOff;

        }

        return headerBackground;
    }

    /**
     * Builds fresh options on each call instead of using decodeOptions, so the shared sample size
     * does not affect this placeholder.
     */
    public static BitmapDrawable getPlaylistPlaceholder(Context context, boolean small){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 2;

        if(small)
            options.inSampleSize = 6;

        // decode again only when the requested sample size changed
        if(playlistPlaceholder ==null || sampleSize != options.inSampleSize) {
            // Calling with small true, then false, then true compares 6, 2 and 6 against the
            // stored size, so each call decodes again and replaces the single cached drawable.
            playlistPlaceholder = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.no_playlist, options));

            sampleSize = options.inSampleSize;
        }

        return playlistPlaceholder;
    }

}
