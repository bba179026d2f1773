package com.garrono.tusousou.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Makes the pictures of the home banner.
 */
public class ViewFactory {

    /**
     * @return an image view filling its page, loading the picture at url
     */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The application context ties the load to the app, not to a screen that may be gone
        // by the time the banner data arrives.
        Glide.with(context.getApplicationContext()).load(url).into(imageView);
        return imageView;
    }
}
