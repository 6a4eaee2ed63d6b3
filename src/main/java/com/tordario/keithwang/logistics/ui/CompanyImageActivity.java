/*
 * Fills in the intent extras that SysetmWebActivity reads, then lets it build the page.
 */
package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.http.HttpUrlConstant;

/**
 * 首页广告图片详情界面: 广告图片(id)的网页
 */
public class CompanyImageActivity extends SysetmWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be set before super.onCreate, because the parent reads url and title
        // during its own onCreate. If the Id extra is missing, the url ends in id=null.
        getIntent().putExtra("url", HttpUrlConstant.HOST + "/Wap/Image?id=" + getIntent().getStringExtra("Id"))
                .putExtra("title", getString(R.string.title_company_image));
        super.onCreate(savedInstanceState);
    }
}
