/*
 * Implements the banner library's Holder for string URLs. createView builds one center-cropped
 * ImageView for a page. UpdateUI then loads that page's URL into it with Glide, showing the logo
 * placeholder until the picture arrives.
 */
package com.tordario.keithwang.logistics.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;

/**
 * One banner page: an ImageView showing the picture at the page's URL.
 */
public class NetworkImageHolderView implements Holder<String> {

    /**
     * Assigned by createView and drawn into by UpdateUI, so createView must run first on the same
     * instance.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Glide.with(context).load(data).placeholder(R.drawable.logo_place_holder).into(imageView);
    }
}
