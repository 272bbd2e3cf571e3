/*
 * Downloads the body at an address into a cache file and later decodes that file at a reduced
 * sample size. cacheFile has to run first: compressBitmap never downloads, and returns null when
 * no file exists for the address. Both methods find the file through cachedFile, so they agree on
 * the name only while the address string is identical.
 */
package com.business.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image files cached under the app's cache folder, one per address, decoded to fit a size.
 */
public class BitmapUtils {
    /**
     * The name is the hex of url.hashCode(), for example -1 becomes "ffffffff", so two addresses
     * with equal hash codes share one file and overwrite each other.
     */
    private static File cachedFile(Context context, String url) {
        return new File(context.getCacheDir(), "business_img_" + Integer.toHexString(url.hashCode()));
    }

    public static Bitmap compressBitmap(Context context, String url, float width, float height) {
        File file = cachedFile(context, url);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the sample while halving once more still leaves both sides at least the asked
        // size. Example: a 1000x800 file asked for 200x200 goes from 1 to 2 to 4 and stops,
        // because 1000/8 = 125 < 200, so it decodes to 250x200. When both asked sizes are 0 or
        // below, the sample stays 1 and the full image is decoded.
        while ((width > 0 || height > 0) && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static boolean cacheFile(Context context, String url) {
        File file = cachedFile(context, url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            // A failed download deletes the partly written file so compressBitmap does not find
            // it; a successful one replaces any file already there.
            file.delete();
            return false;
        }
    }
}
