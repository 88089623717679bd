/*
 * Hands an image url to Glide, bound to a view's context or a given context. The url is loaded
 * either as the default drawable load or as a bitmap load with an optional transformation.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

/**
 * Loads remote images into views through Glide 3.7 (memory and disk cache are Glide's).
 */
public class ImageLoader {

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Glide's transform takes generic varargs, which raises an unchecked warning for the single
     * transformation passed here.
     */
    @SuppressWarnings("unchecked")
    public static void load(ImageView imageView, String url, Transformation<Bitmap> transformation) {
        Glide.with(imageView.getContext()).load(url).asBitmap().transform(transformation).into(imageView);
    }

    /**
     * A bitmap request the caller finishes (e.g. into a Target); null without a context.
     */
    public static BitmapRequestBuilder<String, Bitmap> load(Context context, String url) {
        // Glide.with needs a context, so a null one returns null instead of a builder; callers
        // must check the result.
        if (context == null) {
            return null;
        }
        return Glide.with(context).load(url).asBitmap();
    }

    /**
     * Sets a plain bitmap (no cross-fade drawable), for views that draw the bitmap themselves.
     */
    public static void loadAsBitmap(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).asBitmap().into(imageView);
    }
}
