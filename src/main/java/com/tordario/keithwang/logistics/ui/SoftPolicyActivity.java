/*
 * The same screen as ContactUsActivity with its own title and policy text; back finishes it as it
 * does there.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.R;

/**
 * 软件政策界面
 */
public class SoftPolicyActivity extends ContactUsActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_soft_policy;
    }

    @Override
    protected CharSequence getContent() {
        return getString(R.string.soft_policy_text);
    }
}
