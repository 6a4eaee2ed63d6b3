/*
 * Reuses ContactUsActivity's layout and back button and overrides only the title resource and the
 * text. The text is the app name on one line and the version line below it.
 */
package com.tordario.keithwang.logistics.ui;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tordario.keithwang.logistics.R;

/**
 * 关于软件界面
 */
public class AboutSoftActivity extends ContactUsActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_about_soft;
    }

    @Override
    protected CharSequence getContent() {
        // about_soft_version is a format string that takes the version name as its one argument.
        return getString(R.string.app_name) + "\n" + getString(R.string.about_soft_version, getVersionName());
    }

    /**
     * 获取版本号, 取不到时为1.0
     */
    private String getVersionName() {
        String versionName = null;
        try {
            // Flag 0 asks only for the basic package info, which includes versionName.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(versionName) ? "1.0" : versionName;
    }
}
