/*
 * Shows one image, loaded from a URL by Glide, in a centered title-less dialog sized from the
 * screen width, with a close button that dismisses it. The constructor builds and sizes the window
 * once. showAsImagePathUrl starts the load into the shared ImageView and then opens the dialog,
 * while show, hide and dismiss all act on that same Dialog instance.
 */
package com.tordario.keithwang.logistics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;

/**
 * 图片信息预览
 */
public class ImageDialog {

    /**
     * Kept so that Glide can bind each image load to it in showAsImagePathUrl.
     */
    private Context context;
    private Dialog dialog;
    private ImageView imageView;
    private ImageView closeView;

    /** 设置对话框大小 */
    public ImageDialog(Context context) {
        // Inflated with a null parent, so the view is attached to a window only by setContentView
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        dialog = new Dialog(context);
        this.context = context;
        // 必须在设置内容之前请求窗口特性
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // 设置点击dialog之外，dialog不消失
        dialog.setCanceledOnTouchOutside(false);
        // 设置Dialog的位置居中
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 获取屏幕的尺寸信息
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Screen width in pixels; for example, 1080 gives a dialog 864 pixels wide, because 0.8 of
        // it is truncated to an int.
        int width = display.getWidth();
        lp.width = (int) (width * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = width;
        // The changed parameters take effect only once they are written back to the window.
        dialogWindow.setAttributes(lp);
        view.setAlpha(1.0f);

        imageView = ((ImageView) view.findViewById(R.id.iv_pic));
        closeView = (ImageView) view.findViewById(R.id.iv_close_dialog);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * As imagePath.
     * 
     * @param imageUrl the image url
     */
    public void showAsImagePathUrl(String imageUrl) {
        Glide.with(context).load(imageUrl)
                .placeholder(R.drawable.icon_search_test).centerCrop().into(imageView);
        // The load is asynchronous, so the dialog opens showing the placeholder and the image
        // replaces it when it arrives; centerCrop fills the ImageView and crops the overflow.
        show();
    }

    /**
     * 显示.
     */
    public void show() {
        // Skips the call while the dialog is already on screen, so a repeated preview only swaps
        // the image.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏.
     */
    public void hide() {
        // Hides the window but keeps the dialog, so show can bring it back.
        dialog.hide();
    }

    /**
     * Dismiss.
     */
    public void dismiss() {
        dialog.dismiss();
    }

}
