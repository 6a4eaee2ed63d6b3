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
        ImageConfig imageConfig = getBuilder(context)
                .mutiSelect()
                .mutiSelectMaxSize(3)
                .showCamera()
                .requestCode(1002)
                .build();
        com.yancy.imageselector.ImageSelector.open(context, imageConfig);
    }

    // 单选, 裁剪
    public static void startImageSelector(Activity context) {
        ImageConfig imageConfig = getBuilder(context)
                .singleSelect()
                .crop()
                .showCamera()
                .requestCode(1002)
                .build();
        com.yancy.imageselector.ImageSelector.open(context, imageConfig);
    }

    // 单选, 不裁剪
    public static void startImageSelectorNoCrop(Activity context) {
        ImageConfig imageConfig = getBuilder(context)
                .singleSelect()
                .showCamera()
                .requestCode(1002)
                .build();
        com.yancy.imageselector.ImageSelector.open(context, imageConfig);
    }

    private static ImageConfig.Builder getBuilder(Activity context) {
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
