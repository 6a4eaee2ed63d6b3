package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;

/**
 * 联系我们界面
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
    private View btnBack;
    private TextView txtTitle;
    private TextView txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        initView();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtContent = (TextView) findViewById(R.id.txt_content);

        btnBack.setOnClickListener(this);
        txtTitle.setText(R.string.title_contact_us);
        txtContent.setText(R.string.contact_us_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
