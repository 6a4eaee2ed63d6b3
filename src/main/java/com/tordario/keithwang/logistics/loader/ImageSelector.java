/*
 * Starts the image selector library in one of three modes. All modes share one builder that
 * carries the app's colours and a GlideLoader. Every mode adds the camera entry and request code
 * 1002. The calling activity must therefore handle 1002 in onActivityResult whichever mode it
 * used.
 */
package com.tordario.keithwang.logistics.loader;

import android.app.Activity;

import com.tordario.keithwang.logistics.R;
import com.yancy.imageselector.ImageConfig;

/**
 * Opens the image selector; the chosen paths come back to onActivityResult with request code 1002.
 */
public class ImageSelector {

    // 多选, 最多3张
    public static void startMultiImageSelector(Activity context) {
        // Up to 3 pictures; the returned list can hold fewer.
        open(context, getBuilder(context).mutiSelect().mutiSelectMaxSize(3));
    }

    // 单选, 裁剪
    public static void startImageSelector(Activity context) {
        open(context, getBuilder(context).singleSelect().crop());
    }

    // 单选, 不裁剪
    public static void startImageSelectorNoCrop(Activity context) {
        open(context, getBuilder(context).singleSelect());
    }

    /**
     * Takes an Activity, not just a Context, because the selector is started for a result that
     * returns to that activity.
     */
    private static void open(Activity context, ImageConfig.Builder builder) {
        // Fully qualified because this class has the same simple name as the library's
        // ImageSelector.
        com.yancy.imageselector.ImageSelector.open(context, builder.showCamera().requestCode(1002).build());
    }

    private static ImageConfig.Builder getBuilder(Activity context) {
        // A new builder is made on each call, and the colours are read from the given activity's
        // resources each time.
        return new ImageConfig.Builder(new GlideLoader())
                // 状态栏颜色
                .steepToolBarColor(context.getResources().getColor(R.color.black))
                // 标题的背景颜色
                .titleBgColor(context.getResources().getColor(R.color.colorPrimary))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(context.getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(context.getResources().getColor(R.color.white));
    }
}
