/*
 * Inflates the company screen layout and looks up its back button, title, web view and two text
 * views. Clicks on the back button and both text views go to onClick, which switches on the view
 * id.
 */
package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;

/**
 * 公司详细信息界面
 */
public class CompanyActivity extends BaseActivity implements View.OnClickListener {
    private Button btnBack;
    private TextView txtTitle;
    private WebView webView;
    private TextView txtRenzheng;
    private TextView txtIntroduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        initView();
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; called
     * earlier, every lookup would return null.
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.webView);
        txtRenzheng = (TextView) findViewById(R.id.txt_renzheng);
        txtIntroduce = (TextView) findViewById(R.id.txt_introduce);

        btnBack.setOnClickListener(this);
        txtRenzheng.setOnClickListener(this);
        txtIntroduce.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:

                break;
        }
    }
}
