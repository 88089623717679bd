/*
 * Feeds a grid of icon choices from one directory, with a camera tile always at position 0
 * followed by the caller's file names. The caller's list is remembered as sourceImages and copied
 * behind CAMERA when the adapter is built and on each notifyDataSetChanged, so edits to it appear
 * only after a notify. getItem turns an entry into dirPath plus separator plus name. getView loads
 * that path through the image loader into a recycled square cell.
 */
package com.calrarex.pay.widget.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrarex.pay.R;
import com.calrarex.pay.widget.SquareLayout;
import com.calrarex.pay.widget.album.lib.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyIconAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> images;
    /**
     * Kept by reference to the caller's list; null is replaced by an empty list so addCamera can
     * always copy it.
     */
    private List<String> sourceImages;
    private String dirPath;
    public static final String CAMERA = "camera";

    public MyIconAdapter(Context context, List<String> images, String dirPath) {
        mContext = context;
        this.images = images;
        this.sourceImages = images == null ? new ArrayList<String>() : images;
        this.dirPath = dirPath;
        addCamera();
    }

    /**
     * Builds a new list [CAMERA, caller's items...] and leaves the caller's list untouched; null
     * gives [CAMERA].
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
        // Position 0 yields dirPath/camera, a path getView never loads because it checks the raw
        // entry first.
        return dirPath + File.separator + images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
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
                view = LayoutInflater.from(mContext).inflate(R.layout.choose_icon_item, null);
                holder.itemImage = (ImageView) view.findViewById(R.id.itemImage);
                holder.itemLayout = (SquareLayout) view.findViewById(R.id.itemLayout);
                convertView = view;

                view.setTag(holder);
            }

            // Reset before filling because a recycled cell still shows the previous row's bitmap
            // and color filter.
            holder.itemImage.setImageResource(R.drawable.main_normal_icon);
            holder.itemImage.setColorFilter(null);

            String url = (String) getItem(position);
            if (images.get(position).equals(CAMERA)) {
                holder.itemImage.setImageResource(R.drawable.camera);
            } else {
                setImageByUrl(holder.itemImage, url);
                holder.itemImage.setVisibility(View.VISIBLE);
            }

            return view;
        }catch(Exception e){
            // Failures fall back to convertView, which points at the new view if inflation
            // succeeded, or stays null if inflation itself threw.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Runs addCamera again, so the list is rebuilt from the caller's current items with one CAMERA
     * entry in front.
     */
    @Override
    public void notifyDataSetChanged() {
        addCamera();
        super.notifyDataSetChanged();
    }

    public static ImageLoader imageLoader() {
        // Both adapters request the loader with the same arguments, 3 and Type.LIFO.
        return ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
    }

    private void setImageByUrl(ImageView imageView, String url) {
        imageLoader().loadImage(url, imageView);
    }

    public class ViewHolder {
        ImageView itemImage;
        SquareLayout itemLayout;
    }
}
