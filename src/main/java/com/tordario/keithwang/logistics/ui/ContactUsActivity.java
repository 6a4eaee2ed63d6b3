/*
 * Shows a title and a block of text on activity_text. Subclasses change only getTitleId and
 * getContent, which onCreate calls once to fill the two views.
 */
package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;

/**
 * 联系我们界面; 软件政策和关于软件界面换了标题和正文
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText(getTitleId());
        ((TextView) findViewById(R.id.txt_content)).setText(getContent());
    }

    /**
     * Must return a string resource id, because setText(int) treats the value as one.
     */
    protected int getTitleId() {
        return R.string.title_contact_us;
    }

    /**
     * Called from within onCreate. An override must not rely on subclass state that is set up
     * after super.onCreate returns.
     */
    protected CharSequence getContent() {
        return getString(R.string.contact_us_text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
