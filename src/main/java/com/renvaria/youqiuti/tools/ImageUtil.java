/*
 * Loads an image URL into an ImageView through the Universal Image Loader singleton, with caching
 * in memory and on disk.
 */
package com.renvaria.youqiuti.tools;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载（Universal Image Loader）
 */
public class ImageUtil {

    public static void DisplayImage(String url, ImageView imageView) {
        // One opaque light-grey placeholder serves while loading, for an empty URI and after a
        // failed load; the options are rebuilt on every call.
        Drawable placeholder = new ColorDrawable(0xFFCCCCCC);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
