package com.music.shared.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: the stack blur behind the blurred header backgrounds, and the down-sampling of
 * a photo taken for the profile picture.
 */
public class ImageUtility {
    private static final int MAX_PHOTO_SIZE = 1024;

    /**
     * Returns a blurred copy of the bitmap; each pixel is the mean of its neighbours up to
     * radius away, weighted by 1 + radius - distance (a stack blur), row by row and then column by
     * column. The source bitmap is left as it is.
     */
    public static Bitmap stackBlur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, buffer, w, h, radius, true);
        blurPass(buffer, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurPass(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int divisor = (radius + 1) * (radius + 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = -radius; i <= radius; i++) {
                    int weight = radius + 1 - Math.abs(i);
                    int px = horizontal ? Math.min(w - 1, Math.max(0, x + i)) : x;
                    int py = horizontal ? y : Math.min(h - 1, Math.max(0, y + i));
                    int c = src[py * w + px];
                    a += ((c >>> 24) & 0xff) * weight;
                    r += ((c >> 16) & 0xff) * weight;
                    g += ((c >> 8) & 0xff) * weight;
                    b += (c & 0xff) * weight;
                }
                dst[y * w + x] = ((a / divisor) << 24) | ((r / divisor) << 16) | ((g / divisor) << 8) | (b / divisor);
            }
        }
    }

    /**
     * Decodes the image file, sampled down by a power of two until neither side exceeds
     * MAX_PHOTO_SIZE pixels. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_PHOTO_SIZE || options.outHeight / sampleSize > MAX_PHOTO_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to the path as a JPEG.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
