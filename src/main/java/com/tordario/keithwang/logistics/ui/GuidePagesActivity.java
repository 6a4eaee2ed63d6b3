/*
 * Shows the guide image, posts a usage counter request and, on first install, an install counter
 * request, then opens MainActivity after a delay. The screen keeps its own Volley queue, created
 * in onCreate and stopped in onDestroy, and both counter requests are added to it. The install
 * request is sent only while SharePreferenceStore reports not installed. The flag is set only
 * after a reply arrives, so a failed request is sent again on the next launch.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.store.SharePreferenceStore;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GuidePagesActivity extends Activity {
    private Context mContext;
    private TextView tv_tg_btn;
    private ImageView img;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pages);
        mContext = this;
        img = (ImageView) findViewById(R.id.iv_guide);
        // Created before the calls below, because both counter methods add to this queue.
        mQueue = Volley.newRequestQueue(getApplicationContext());//创建请求队列
        // The switch to MainActivity is scheduled first and does not wait for either counter
        // request.
        openMainActivityAfter(MainActivity.TWO_SECOND);
        /**
         * 调用添加统计的方法
         */
        statisticsRequest();

        // 添加装机量统计
        SharePreferenceStore store = new SharePreferenceStore(this);
        if(!store.isInstall()) {
            statisticsInstalledNumRequest();
        }
    }

    /**
     * The Timer runs the task once on its own background thread after delay milliseconds. The task
     * starts MainActivity, finishes this screen and cancels the timer so that its thread ends.
     */
    private void openMainActivityAfter(long delay) {
        final Intent intent = new Intent(mContext, MainActivity.class);

        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                startActivity(intent);
                GuidePagesActivity.this.finish();
                timer.cancel();
            }
        };
        timer.schedule(task, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the queue is stopped, requests still waiting in it are not processed. A counter
        // request left unfinished when the screen closes is therefore dropped.
        mQueue.stop();
    }


    /**
     * 添加统计使用方法
     */
    private void statisticsRequest() {
        // Posts with no parameters; the reply and any error are only logged.
        String url = HttpUrlConstant.HOST + "/HomeIndex/UseSum";
        Request<JSONObject> request = new HdPostRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json("response:" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.json("VolleyError:" + error);
                    }
                });
        mQueue.add(request);
    }

    private void statisticsInstalledNumRequest() {
        Map<String, String> params = new HashMap<>();
        // Sends the device IMEI under the key "Moblie" as written, plus a fixed Version value.
        params.put("Moblie", DeviceUtils.getImei(this));
        params.put("Version", "1");

        String url = HttpUrlConstant.HOST + "/HomeIndex/InstallationSum";
        Request<JSONObject> request = new HdPostRequest(url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json("call statisticsInstalledNumRequest response:" + response);
                        // The install flag is written only here, on any reply the request delivers
                        // as success. An error leaves it unset, so the next launch sends the
                        // request again.
                        new SharePreferenceStore(mContext).setInstallFlag(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.json("VolleyError:" + error);
                    }
                });
        mQueue.add(request);
    }

}
