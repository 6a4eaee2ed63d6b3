/*
 * Modal dialog that shows a single picture loaded from a URL, with a close button. newInstance
 * puts the URL into the fragment arguments. onCreateView reads it back and has Glide load it
 * centre-cropped into the image view, and a tap on the close view dismisses the dialog.
 */
package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;

public class ImageDialogFragment extends DialogFragment implements View.OnClickListener {


    /**
     * 使用newInstance方式实例化弹出窗
     */
    public static ImageDialogFragment newInstance(String imagePathUrl) {
        // The URL goes into the arguments Bundle rather than a field, because the framework
        // restores arguments when it recreates the fragment.
        ImageDialogFragment dialogFragmentPic = new ImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePathUrl", imagePathUrl);
        dialogFragmentPic.setArguments(bundle);
        return dialogFragmentPic;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        String imagePathUrl = getArguments().getString("imagePathUrl");
        // The title feature has to be removed before the dialog content is set up, so this call
        // comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_image, container);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_pic);
        //使用Glide加载图片
        Glide.with(this).load(imagePathUrl).centerCrop().into(imageView);

        View closeDialogView = view.findViewById(R.id.iv_close_dialog);
        closeDialogView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                dismiss();
                break;
            default:
                break;
        }
    }
}
