/*
 * Displays the page named by the url extra under the title extra, and keeps links inside the same
 * WebView. Callers set url, title and, if they have one, messageId before starting it;
 * CompanyImageActivity sets them in its own onCreate. Every exit through finish returns messageId
 * as the result.
 */
package com.tordario.keithwang.logistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;

/**
 * 网页界面(消息详情、公司详情)
 */
public class SysetmWebActivity extends BaseActivity implements View.OnClickListener {
    private View btnBack;
    private TextView txtTitle;
    private WebView webView;
    /**
     * Only handed back in finish; the page itself does not use it.
     */
    private int messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysetm_web);
        // 消息界面传入消息id, 其他界面没有时为-1
        messageId = getIntent().getIntExtra("messageId", -1);
        initView();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.webView);

        btnBack.setOnClickListener(this);
        txtTitle.setText(getIntent().getStringExtra("title"));

        // Pages that rely on JavaScript would not run their scripts without this.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本界面内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 返回时带回消息id, 消息界面据此标记为已读
     */
    @Override
    public void finish() {
        // Runs for the back button and for any other call to finish. The result always carries
        // messageId, which is -1 when none was passed in.
        Intent intent = new Intent();
        intent.putExtra("messageId", messageId);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
