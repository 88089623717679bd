/*
 * Feeds a grid of album images from one directory, with a camera tile always at position 0 ahead
 * of the caller's file names. The caller's list is kept as sourceImages and copied behind CAMERA
 * when the adapter is built and on every notifyDataSetChanged, so edits to that list show only
 * after a notify. getItem joins dirPath with an entry to form a full path. getView passes that
 * path to the image loader and compares it with the selected paths to pick the flag icon.
 */
package com.calrarex.pay.widget.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrarex.pay.R;
import com.calrarex.pay.widget.album.lib.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> images;
    /**
     * Holds the caller's list by reference, so later edits to it are picked up by the next
     * notifyDataSetChanged; an empty list stands in for null.
     */
    private List<String> sourceImages;
    private String dirPath;
    /**
     * Must hold full paths in the same dirPath + separator + name form that getItem produces; bare
     * file names here would never match.
     */
    private List<String> mSelectedImages;
    public static final String CAMERA = "camera";

    public MyAlbumAdapter(Context context, List<String> images, String dirPath, List<String> mSelectedImages) {
        mContext = context;
        this.images = images;
        this.sourceImages = images == null ? new ArrayList<String>() : images;
        this.dirPath = dirPath;
        this.mSelectedImages = mSelectedImages;
        addCamera();
    }

    /**
     * Rebuilds the list as [CAMERA, caller's items...] into a new list, so the caller's list is
     * never modified; a null list becomes just [CAMERA].
     */
    private void addCamera() {
        if (images == null) {
            images = new ArrayList<>();
        }
        List<String> imagesT = new ArrayList<>();
        imagesT.add(CAMERA);
        imagesT.addAll(sourceImages);
        images = new ArrayList<>();
        images.addAll(imagesT);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: dirPath /sdcard/Pictures and entry a.jpg give /sdcard/Pictures/a.jpg; position
        // 0 yields dirPath/camera, which getView never loads.
        return dirPath + File.separator + images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no context nothing can be inflated, so the recycled view, possibly null, is
        // returned unchanged.
        if(mContext == null || getCount() == 0){
            return convertView;
        }
        try {
            ViewHolder holder = null;
            View view;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.my_album_item, null);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.flag = (ImageView) view.findViewById(R.id.image_flag);
                convertView = view;

                view.setTag(holder);
            }

            // Recycled views keep the previous row's bitmap, filter and flag, so all three are
            // reset first; the flag default matters because checkSelected only ever sets the
            // selected icon.
            holder.image.setImageResource(R.drawable.main_normal_icon);
            holder.image.setColorFilter(null);
            holder.flag.setImageResource(R.drawable.pic_select_default);

            String url = (String) getItem(position);
            // The test uses the raw entry, not the joined path, so any entry equal to CAMERA gets
            // the camera tile and no flag.
            if (images.get(position).equals(CAMERA)) {
                holder.image.setImageResource(R.drawable.camera);
                holder.flag.setVisibility(View.GONE);
            } else {
                setImageByUrl(holder.image, url);
                holder.flag.setVisibility(View.VISIBLE);
                checkSelected(holder.image, holder.flag, url);
            }

            return view;
        }catch(Exception e){
            // On failure convertView is returned, which already points at the freshly inflated
            // view when one was created before the exception.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 检查该图片是否在mSelectedImages中，是则更改小图标
     * @param image 需要检查的imageview对象
     * @param flag 小图标对象
     * @param url 路径
     */
    private void checkSelected(ImageView image, ImageView flag, String url) {
        if(mSelectedImages == null || mSelectedImages.size() == 0){
            return;
        }
        // No early exit, so a path listed twice just sets the same icon again.
        for(int i = 0; i < mSelectedImages.size(); i++){
            if(mSelectedImages.get(i).equals(url)){
                flag.setImageResource(R.drawable.pic_select_selected);
            }
        }
    }

    /**
     * Each call rebuilds the list from the caller's current items with one CAMERA in front;
     * any number of calls give [CAMERA, a, b].
     */
    @Override
    public void notifyDataSetChanged() {
        addCamera();
        super.notifyDataSetChanged();
    }

    public static ImageLoader imageLoader() {
        return ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
    }

    private void setImageByUrl(ImageView imageView, String url) {
        imageLoader().loadImage(url, imageView);
    }

    public class ViewHolder {
        ImageView image;
        ImageView flag;
    }
}
