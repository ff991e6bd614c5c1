package com.dorvatra.bitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URL into ImageViews off the main thread: memory cache first, then the
 * disk cache, then a download (HttpURLConnection) into the disk cache. The image is decoded down
 * to about the size given to the constructor.
 */
public class ImageFetcher {

    private static final String TAG = "ImageFetcher";

    /**
     * Shared by every fetcher: at most three images are fetched and decoded at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Results come back to the main thread: only it may touch the views, and mRequests is only
     * used there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final int mImageSize;

    private int mLoadingImage;

    private ImageCache mImageCache;

    /**
     * Volatile because the main thread writes it while pool threads read it outside the lock.
     */
    private volatile boolean mExitTasksEarly = false;

    private boolean mPauseWork = false;

    private final Object mPauseWorkLock = new Object();

    // The last URL asked for each view: a late image for an older URL of a recycled view is dropped
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

    /**
     * @param imageSize images are decoded down to about this many pixels on their longest side
     */
    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    /**
     * The drawable shown while an image loads, and kept when it cannot be loaded.
     */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /**
     * Must be called before loadImage. The cache belongs to this fetcher, so the fragment manager
     * is not needed to keep it.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    /**
     * Shows the image of url in imageView. The progress bar, if any, is visible while the image
     * loads and gone once it is shown or has failed. An empty url shows the loading image.
     */
    public void loadImage(final String url, final ImageView imageView, final View progressBar) {
        if (TextUtils.isEmpty(url)) {
            // With no entry left, a load still running for an earlier URL of this view cannot
            // replace the loading image.
            mRequests.remove(imageView);
            imageView.setImageResource(mLoadingImage);
            hideProgressBar(progressBar);
            return;
        }
        // Registered before the memory hit, so a slower load for an older URL of this view is
        // dropped when it arrives.
        mRequests.put(imageView, url);

        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            hideProgressBar(progressBar);
            return;
        }

        imageView.setImageResource(mLoadingImage);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The task keeps the cache of the request even if addImageCache replaces mImageCache
        // meanwhile.
        final ImageCache imageCache = mImageCache;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = fetchBitmap(url, imageCache);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // Cached even when the view has moved on, so the next request for this
                            // URL is a memory hit.
                            imageCache.addBitmapToMemCache(url, result);
                        }
                        // Only the latest URL of the view is shown; the weak map no longer holds a
                        // view that has been collected.
                        if (url.equals(mRequests.get(imageView))) {
                            mRequests.remove(imageView);
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                            hideProgressBar(progressBar);
                        }
                    }
                });
            }
        });
    }

    /**
     * While true, images not yet started wait (for example during a fling).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // Wakes every pool thread waiting in fetchBitmap.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While true (the screen is going away), images not yet started are not loaded at all.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Unpausing lets waiting threads see the exit flag and return null instead of staying
        // blocked.
        setPauseWork(false);
    }

    /**
     * Nothing to do: each downloaded file is written whole to the disk cache as soon as it arrives.
     */
    public void flushCache() {
    }

    /**
     * Frees the memory cache; the disk cache stays for the next screens.
     */
    public void closeCache() {
        mImageCache.clearMemCache();
    }

    // <-- Private Methods -->

    private void hideProgressBar(View progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the main thread; null when the image cannot be had or the work exits early.
     */
    private Bitmap fetchBitmap(String url, ImageCache imageCache) {
        synchronized (mPauseWorkLock) {
            // Loops, as a thread may wake while work is still paused; the exit flag ends the wait
            // too.
            while (mPauseWork && !mExitTasksEarly) {
                try {
                    mPauseWorkLock.wait();
                } catch (InterruptedException e) {
                    // An interrupted thread gives up and shows no image.
                    return null;
                }
            }
        }
        if (mExitTasksEarly) {
            return null;
        }
        try {
            File file = imageCache.getDiskCacheFile(url);
            // A file that exists is whole, since download only renames a finished temporary file
            // to this name.
            if (!file.exists()) {
                download(url, file);
            }
            Bitmap bitmap = decodeSampledBitmap(file);
            if (bitmap == null) {
                // Not an image: forget it, so a later try downloads it again
                file.delete();
            }
            return bitmap;
        } catch (IOException e) {
            Log.w(TAG, "could not load " + url + " : " + e);
            return null;
        }
    }

    /**
     * Downloads into a temporary file renamed at the end, so the cache never holds half a file.
     */
    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Made in the cache folder, so renameTo stays on one file system.
        File tmpFile = File.createTempFile("download", ".tmp", file.getParentFile());
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmpFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // The partial file is dropped and the error goes on to fetchBitmap, which logs it and
            // returns null.
            tmpFile.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // A failed rename leaves no temporary file behind.
        if (!tmpFile.renameTo(file)) {
            tmpFile.delete();
            throw new IOException("cannot write " + file);
        }
    }

    /**
     * Decodes the file, halving its size as long as the longest side stays above mImageSize.
     */
    private Bitmap decodeSampledBitmap(File file) throws IOException {
        // Read once, so both decodes below use the same bytes.
        byte[] data = Files.readAllBytes(file.toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here; no pixels are allocated. For data that is
        // not an image they stay -1, the loop below does not run and the second decode returns
        // null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // Example: a 3000 px side and mImageSize 500: 1500 > 500 gives 2, 750 > 500 gives 4, 375
        // stops; the image decodes at about 750 px.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) > mImageSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
