/*
 * Fetches images by URL with HttpURLConnection and keeps them in one static LruCache keyed by the
 * URL string. On a hit, loadBitmap answers at once. On a miss it starts a new thread that
 * downloads, decodes and caches the image, then posts the bitmap and the original view to the
 * callback through a main-looper Handler. Two misses for the same URL before the first download
 * ends start two downloads, and the later put replaces the earlier bitmap.
 */
package com.calrarex.pay.pa.Utile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads bitmaps over HTTP on a worker thread into a memory cache shared by all instances, so a
 * prefetch (null view and callback) is a cache hit for a later caller.
 */
public class AsyncBitmapLoader {
    private static final String TAG = "AsyncBitmapLoader";
    /**
     * The budget is an eighth of the heap limit, capped to int because LruCache sizes are ints; a
     * 256 MB limit gives 32 MB.
     */
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes entries in bytes to match the byte budget: a bitmap 1000 rows high
                    // with 4000-byte rows counts as 4,000,000.
                    return value.getRowBytes() * value.getHeight();
                }
            };

    public interface ImageCallBack {
        void imageLoad(ImageView imageView, Bitmap bitmap);
    }

    /**
     * Returns the cached bitmap, or null after starting a download whose bitmap is cached and then
     * handed to the callback on the main thread.
     */
    public Bitmap loadBitmap(final ImageView imageView, final String url, final ImageCallBack callBack) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            return cached;
        }
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread called loadBitmap.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed download caches nothing and never calls back, so the caller gets no
                // result; a later call for the same URL tries again.
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                if (callBack != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.imageLoad(imageView, bitmap);
                        }
                    });
                }
            }
        }.start();
        return null;
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits at most 15 s and each read 30 s, so a stalled server ends the
            // worker with a null result instead of blocking it for good.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream gives null for data that is not an image, which loadBitmap treats
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "load failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a non-200 response.
                conn.disconnect();
            }
        }
    }
}
