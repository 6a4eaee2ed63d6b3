/*
 * Adapts Glide to the image selector's ImageLoader interface. The selector's pictures then load
 * center-cropped, with the logo placeholder shown until each one is ready.
 */
package com.tordario.keithwang.logistics.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.yancy.imageselector.ImageLoader;

/**
 * Lets the image selector show its pictures through Glide.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.logo_place_holder)
                .centerCrop()
                .into(imageView);
    }
}
