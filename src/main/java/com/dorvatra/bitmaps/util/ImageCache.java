package com.dorvatra.bitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level image cache: decoded bitmaps in memory (LruCache, sized in kilobytes) and the
 * downloaded files on disk, one plain file per URL in a folder of the app's cache dir.
 */
public class ImageCache {

    private LruCache<String, Bitmap> mMemoryCache;

    private File mDiskCacheDir;

    public ImageCache(ImageCacheParams cacheParams) {
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in kilobytes to match memCacheSize, e.g. a 200x200 ARGB_8888
                // bitmap is 160000 bytes, counted as 156.
                return bitmap.getByteCount() / 1024;
            }
        };
        mDiskCacheDir = cacheParams.diskCacheDir;
        // The folder must exist before download creates its temporary file in it; mkdirs does
        // nothing when it already exists.
        mDiskCacheDir.mkdirs();
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /**
     * The file that holds, or will hold, the image of this URL; named by the MD5 of the URL.
     */
    public File getDiskCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            // %032x keeps leading zeros, so every name is 32 hex digits; signum 1 reads the digest
            // as a positive number.
            return new File(mDiskCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empties the memory cache; the files on disk stay for the next screens.
     */
    public void clearMemCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Where and how much to cache.
     */
    public static class ImageCacheParams {

        // Memory cache size in kilobytes; 5 MB unless setMemCacheSizePercent is called
        public int memCacheSize = 5 * 1024;

        public File diskCacheDir;

        /**
         * @param diskCacheDirectoryName name of the folder in the app's cache dir
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sizes the memory cache to a share of the app's maximum memory, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            // For example 0.25f with a 256 MB maximum gives 268435456 * 0.25 / 1024 = 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
