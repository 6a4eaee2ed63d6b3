/*
 * Screen with a back button, a count label and a list. Its one POST request is built lazily and
 * kept in a field, so each call to httpRequest shows the progress dialog and queues that same
 * object again.
 */
package com.tordario.keithwang.logistics.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.socks.library.KLog;

import java.util.Map;

import org.json.JSONObject;

public class CoverCityActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private TextView txtCityNum;
    private ListView listView;
    /**
     * Null until the first httpRequest call builds it; every later call reuses this instance.
     */
    private Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_city);
        initView();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        txtCityNum = (TextView) findViewById(R.id.txt_collection_num);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void httpRequest(){
        showDialog();
        // Only builds the request once; the listeners created here are kept for every later call.
        if(request==null){
            String url="";
            Map<String,String> params=null;
            request=new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    KLog.json(response.toString());
                    // Both callbacks hide the progress dialog shown at the start of httpRequest.
                    hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                }
            });
        }
        addRequest(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
