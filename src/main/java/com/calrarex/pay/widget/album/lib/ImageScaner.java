/*
 * Finds JPEG and PNG images on external storage and reports them to one listener. It gives either
 * folders grouped by parent directory with a count each, or a flat list of paths or file names.
 * MediaStore queries run on a new thread that posts progress and result messages to mHandler. That
 * Handler is built without a Looper argument, so it delivers on the thread that created this
 * object. The folder scan shares mDirPaths, mImageFloders and totalCount between worker and
 * handler. Callbacks are dropped if no listener is set when a message arrives.
 */
package com.calrarex.pay.widget.album.lib;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ImageScaner {
    private final String TAG = getClass().getSimpleName();
    /**
     * Message codes for mHandler; folder and single-image results are told apart only by these
     * values.
     */
    private static final int SCAN_IMAGE = 0;
    private static final int SCANING_IMAGE = 2;
    private static final int SCAN_FOLDER = 4;
    private static final int SCANING_FOLDER = 8;
    private final Context mContext;
    private OnImageScanListener mOnImageScanListener;

    public void setOnImageScanListener(OnImageScanListener onImageScanListener) {
        mOnImageScanListener = onImageScanListener;
    }

    public ImageScaner(Context context) {
        mContext = context;
    }

    private static ImageScaner instance;

    /**
     * The context of the first call is kept in the static instance; contexts passed later are
     * ignored.
     */
    public static ImageScaner getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageScaner.class) {
                instance = new ImageScaner(context);
            }
        }
        return instance;
    }

    private ProgressDialog mProgressDialog;
    private HashSet<String> mDirPaths = new HashSet<String>();
    private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();
    int totalCount = 0;
    private boolean showProgress = false;

    public synchronized void scan() {
        if (mContext == null) {
            Log.e(TAG, "scan failed...");
            return;
        }
        // When storage is not mounted nothing is scanned and onScanStart is not called.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        if (showProgress)
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
        if (mOnImageScanListener != null)
            mOnImageScanListener.onScanStart();
        // A new list rather than clear(), so a list handed to the listener by an earlier scan is
        // left as it was.
        mImageFloders = new ArrayList<ImageFolder>();
        totalCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext.getContentResolver();
                // Only rows whose MIME type is image/jpeg or image/png, ordered by DATE_MODIFIED
                // ascending.
                Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFolder imageFloder = null;
                    // Only the first row from a directory creates a folder, so its first image is
                    // the earliest-modified one; e.g. rows /a/1.jpg, /a/2.png, /b/3.jpg give
                    // folder /a with first image 1.jpg and folder /b with 3.jpg.
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        imageFloder = new ImageFolder();

                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }
                    // An unreadable directory lists as null and is skipped, but it stays in
                    // mDirPaths, so later rows from it are skipped too.
                    if (parentFile.list(getPicFlieFilter()) == null)
                        continue;
                    // The count comes from a filename listing of the directory, not from
                    // MediaStore rows. It is added to totalCount, which each scan() resets.
                    int picSize = parentFile.list(getPicFlieFilter()).length;
                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // One progress message per new folder, carrying that ImageFolder.
                    Message msg = mHandler.obtainMessage();
                    msg.what = SCANING_FOLDER;
                    msg.obj = imageFloder;
                    mHandler.sendMessage(msg);
                }

                mCursor.close();

                // After each scan the set is replaced with an empty one, so a later scan() on this
                // instance starts with no known directories.
                mDirPaths = new HashSet<String>();

                // Sent last from this thread, so the handler sees it after every folder progress
                // message.
                Message msg = mHandler.obtainMessage();
                msg.what = SCAN_FOLDER;
                msg.obj = mImageFloders;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Returns bare file names, not full paths, from a listing done on the calling thread; a null
     * or empty path or an unreadable directory gives an empty list, and a found list is fixed-size
     * from Arrays.asList.
     */
    public List<String> scanDir(String dirPath) {
        List<String> ret = new ArrayList<String>();
        if (dirPath != null && (!dirPath.equals(""))) {
            String[] names = new File(dirPath).list(getPicFlieFilter());
            if (names != null)
                ret = Arrays.asList(names);
        }
        return ret;
    }

    public synchronized void scan(String dirPath) {
        if (mOnImageScanListener != null)
            mOnImageScanListener.onScanStart();
        // A directory is listed at once on the calling thread, yet the result still goes through
        // mHandler, so onScanEnd arrives later and holds names only; with no directory, every
        // matching MediaStore row is sent as a full path.
        if (dirPath != null && (!dirPath.equals(""))) {
            List<String> ret = new ArrayList<String>();
            String[] names = new File(dirPath).list(getPicFlieFilter());
            if (names != null)
                ret = Arrays.asList(names);
            Message msg = mHandler.obtainMessage();
            msg.what = SCAN_IMAGE;
            msg.obj = ret;
            mHandler.sendMessage(msg);
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    List<String> ret = new ArrayList<String>();
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = mContext.getContentResolver();
                    Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        Message msg = mHandler.obtainMessage();
                        msg.what = SCANING_IMAGE;
                        msg.obj = path;
                        mHandler.sendMessage(msg);
                        ret.add(path);
                    }
                    mCursor.close();
                    Message msg = mHandler.obtainMessage();
                    msg.what = SCAN_IMAGE;
                    msg.obj = ret;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    private FilenameFilter getPicFlieFilter() {
        return new FilenameFilter() {
            public boolean accept(File dir, String filename) {

                // The suffix test is case-sensitive: a.jpg passes, while a.JPG and a.gif do not.
                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }
        };
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (mOnImageScanListener != null) {
                switch (msg.what) {

                    case SCAN_FOLDER:

                        // Passes the field, not msg.obj; each scan() replaces it with a new list.
                        mOnImageScanListener.onScanEnd(mImageFloders);
                        // totalCount sums directory listings, so it is zero only when no scanned
                        // folder held a matching file name.
                        if (totalCount == 0 && showProgress) {
                            Toast.makeText(mContext, "没扫描到一张图片", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case SCANING_FOLDER:
                        mOnImageScanListener.onScaning(msg.obj);
                        break;
                    // For a directory the list holds bare names; for the MediaStore scan it holds
                    // full paths.
                    case SCAN_IMAGE:
                        mOnImageScanListener.onScanEnd(msg.obj);
                        break;
                    case SCANING_IMAGE:
                        mOnImageScanListener.onScaning(msg.obj);
                        break;

                }
            }
        }
    };

    /**
     * onScaning gets an ImageFolder during scan() and a path String during scan(String); onScanEnd
     * gets a List of ImageFolder or of String to match.
     */
    public interface OnImageScanListener {
        public void onScanStart();

        public void onScanEnd(Object obj);

        public void onScaning(Object obj);
    }
}
