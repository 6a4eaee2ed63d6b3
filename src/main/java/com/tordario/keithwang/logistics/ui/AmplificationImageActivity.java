/*
 * Shows one image full-screen with pinch zoom and closes on a tap. onCreate reads the image URL
 * from the INTENT_REQUEST_CODE extra. initView loads it with Glide into the ImageView and wraps
 * that view in a PhotoViewAttacher for zoom and pan. The attacher's tap callback is sent into
 * onClick, which finishes the activity.
 */
package com.tordario.keithwang.logistics.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AmplificationImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key that callers use to pass the image URL; the name aside, it carries a URL, not a
     * request code.
     */
    public static final String INTENT_REQUEST_CODE = "INTENT_REQUEST_CODE";
    private ImageView iv_mage;
    private PhotoViewAttacher mAttacher;
    private String mImageUrl;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_amplification_image);
        mImageUrl = getIntent().getStringExtra(INTENT_REQUEST_CODE);
        initView();
    }

    private void initView() {
        iv_mage = (ImageView) findViewById(R.id.iv_mage);
        iv_mage.setOnClickListener(this);
        Glide.with(mContext).load(mImageUrl).placeholder(R.drawable.logo_place_holder).into(iv_mage);
        mAttacher = new PhotoViewAttacher(iv_mage);
        mAttacher.update();
        // The attacher takes the image's touches, so a tap reaches onClick only through it.
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Passes the tapped view on, so its id matches the iv_mage case and the activity
                // finishes.
                onClick(view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mage:
                finish();
                break;
        }
    }
}
