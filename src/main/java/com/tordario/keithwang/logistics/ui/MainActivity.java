/*
 * Main screen with two bottom tabs, home and service, that swap HeadFragment and ServiceFragment
 * in one container. Both fragments are created once in onCreate and reused. onClick tracks the
 * selected tab in mCurrentSelectedTab, restyles both tab labels and replaces the container
 * content. onKeyDown turns the back key into a press-twice-to-exit gesture.
 */
package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.utils.ToastUtil;

import java.util.Date;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final long TWO_SECOND = 2000;
    private static final String bottom_tab_head_page = "head";
    private static final String bottom_tab_service = "service";
    /**
     * Starts as home because initFragment shows HeadFragment first. onClick compares against this
     * value, so tapping the tab that is already selected does nothing.
     */
    private String mCurrentSelectedTab = bottom_tab_head_page;
    private View contentLayout;
    private View tabHeadPage;
    private View tabService;


    private TextView headTextView;
    private TextView serviceTextView;

    /**
     * Time in ms of the last back press that showed the exit toast; it is 0 until then, so the
     * first press always warns.
     */
    private long preTime;

    private HeadFragment headFragment;
    private ServiceFragment serviceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        contentLayout = findViewById(R.id.content_layout);
        tabHeadPage = findViewById(R.id.layout_head_page);
        tabService = findViewById(R.id.layout_service);

        tabHeadPage.setOnClickListener(this);
        tabService.setOnClickListener(this);

        headTextView = (TextView) findViewById(R.id.txt_head_page);
        serviceTextView = (TextView) findViewById(R.id.txt_service);

        initFragment();
    }

    private void initFragment() {
        headFragment = new HeadFragment();
        serviceFragment = new ServiceFragment();

        FragmentManager manager = getSupportFragmentManager();
        // Only the home fragment is added here; the service fragment is first attached on a tab
        // switch.
        manager.beginTransaction().add(R.id.content_layout, headFragment).commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_head_page:
                if (mCurrentSelectedTab.equals(bottom_tab_service)) {
                    mCurrentSelectedTab = bottom_tab_head_page;
                    // Icons and text colours of both labels are changed together, so exactly one
                    // tab looks selected.
                    headTextView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.head_home1), null, null, null);
                    headTextView.setTextColor(getResources().getColor(R.color.color_900111));
                    serviceTextView.setTextColor(getResources().getColor(R.color.color_999999));
                    serviceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.head_people1), null, null, null);

                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.addToBackStack(null);
                    // replace tears down the view of the fragment being left. HeadFragment's
                    // onCreateView therefore runs again, and because the same instance keeps its
                    // imageList, it re-shows the pictures without a new request.
                    transaction.replace(R.id.content_layout, headFragment).commit();
                }
                break;
            case R.id.layout_service:
                if (mCurrentSelectedTab.equals(bottom_tab_head_page)) {
                    mCurrentSelectedTab = bottom_tab_service;

                    headTextView.setTextColor(getResources().getColor(R.color.color_999999));
                    serviceTextView.setTextColor(getResources().getColor(R.color.color_900111));

                    headTextView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.head_home2), null, null, null);
                    serviceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.head_people2), null, null, null);

                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.content_layout, serviceFragment).commit();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 监听返回--是否退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = new Date().getTime();
            // Example: presses at 10000 ms and 11500 ms differ by 1500, which is within
            // TWO_SECOND, so the second press exits. A second press at 12500 ms would differ by
            // 2500 and would only show the toast again and reset preTime.
            if ((currentTime - preTime) > TWO_SECOND) {// 判断是否在两秒之内连续点击返回键，是，则退出，否则，提示用户
                ToastUtil.TextToast(this, "再按一次退出");
                preTime = currentTime;
                // Returning true consumes the key, so the default back handling does not run.
                return true;
            } else if ((currentTime - preTime) <= TWO_SECOND) {
                finish();
                // After finish, the process is also killed, which ends everything else still
                // running in the app.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
