package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.http.HttpUrlConstant;

/**
 * 首页广告图片详情界面
 */
public class CompanyImageActivity extends BaseActivity implements View.OnClickListener {
    private View btnBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_image);
        initView();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        webView = (WebView) findViewById(R.id.webView);

        btnBack.setOnClickListener(this);

        // 广告图片的id
        String id = getIntent().getStringExtra("Id");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUrlConstant.HOST + "/Wap/Image?id=" + id);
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
