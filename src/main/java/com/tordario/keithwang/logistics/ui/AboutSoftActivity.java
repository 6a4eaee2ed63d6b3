package com.tordario.keithwang.logistics.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;

/**
 * 关于软件界面
 */
public class AboutSoftActivity extends BaseActivity implements View.OnClickListener {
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
        txtTitle.setText(R.string.title_about_soft);
        txtContent.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_soft_version, getVersionName()));
    }

    /**
     * 获取版本号, 取不到时为1.0
     */
    private String getVersionName() {
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(versionName) ? "1.0" : versionName;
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
