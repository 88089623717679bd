package com.calrarex.pay.widget.album.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows local image files in ImageViews: each file is decoded off the main thread, scaled down to
 * the view's size, and kept in a memory cache. Pending decodes run oldest first (FIFO) or newest
 * first (LIFO, so the cells on screen after a fling come first).
 */
public class ImageLoader {
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService threadPool;
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final Type type;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** The path each view should show now; a recycled view drops the result of its older request. */
    private final Map<ImageView, String> viewPaths = new WeakHashMap<ImageView, String>();

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        threadPool = Executors.newFixedThreadPool(threadCount);
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /** The first call fixes the thread count and order for the whole process. */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    /** Call on the main thread. */
    public void loadImage(final String path, final ImageView imageView) {
        synchronized (viewPaths) {
            viewPaths.put(imageView, path);
        }
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final int[] size = getTargetSize(imageView);
        addTask(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(currentPath(imageView))) {
                    return;
                }
                Bitmap bitmap = memoryCache.get(path);
                if (bitmap == null) {
                    bitmap = decode(path, size[0], size[1]);
                    if (bitmap == null) {
                        return;
                    }
                    memoryCache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(currentPath(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    private String currentPath(ImageView imageView) {
        synchronized (viewPaths) {
            return viewPaths.get(imageView);
        }
    }

    private synchronized void addTask(Runnable task) {
        tasks.add(task);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next = nextTask();
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    private synchronized Runnable nextTask() {
        if (tasks.isEmpty()) {
            return null;
        }
        return type == Type.FIFO ? tasks.removeFirst() : tasks.removeLast();
    }

    /** Width and height to decode for: the view's size, else its layout size, else the screen. */
    private static int[] getTargetSize(ImageView imageView) {
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = imageView.getWidth();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (width <= 0) {
            width = metrics.widthPixels;
        }
        int height = imageView.getHeight();
        if (height <= 0 && params != null) {
            height = params.height;
        }
        if (height <= 0) {
            height = metrics.heightPixels;
        }
        return new int[]{width, height};
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
