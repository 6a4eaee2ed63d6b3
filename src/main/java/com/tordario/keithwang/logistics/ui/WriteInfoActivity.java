/*
 * Hub screen that shows the cached company's name and logo and leads to the editing screens. Every
 * onResume starts a company-info request keyed by the device IMEI and at once draws whatever is
 * cached. A successful response overwrites the "companyinfomodel" cache entry and redraws. Each
 * tap re-reads that cache. Apart from back and the company form, every destination requires a
 * cached model and otherwise offers to open the company form.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.ActivityUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteInfoActivity extends BaseActivity implements View.OnClickListener {
    private View backView, companyWriteLayout, lineWriteLayout,
            caWriteLayout, adsWriteLayout, companyIntroduceLayout;
    private FileCache mFileCache;
    /**
     * Written only by the network response. onClick and setDataView read the cached copy instead,
     * through local variables of the same name.
     */
    private Companyinfomodel companyinfomodel;
    private Context mContext;
    private ImageView iv_company;
    private TextView tv_company_name;
    /**
     * Set from the cached logo path in setDataView. It stays null until a model has been drawn and
     * is passed unchanged to the enlargement screen.
     */
    private String mLogoUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_add_write);
        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        companyWriteLayout = findViewById(R.id.write_company_layout);
        lineWriteLayout = findViewById(R.id.line_layout);
        caWriteLayout = findViewById(R.id.ca_layout);
        adsWriteLayout = findViewById(R.id.fuzheren_layout);
        companyIntroduceLayout = findViewById(R.id.company_info_layout);
        iv_company = (ImageView) findViewById(R.id.iv_company);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        companyWriteLayout.setOnClickListener(this);
        lineWriteLayout.setOnClickListener(this);
        caWriteLayout.setOnClickListener(this);
        adsWriteLayout.setOnClickListener(this);
        companyIntroduceLayout.setOnClickListener(this);
        iv_company.setOnClickListener(this);
        mFileCache = FileCache.get(mContext);
        // Opened before the first request, which onResume starts. Both response listeners hide it.
        showDialog();
    }

    @Override
    public void onClick(View v) {
        // Read on every tap, so a model saved by getCompanyInfo or by another screen is seen
        // without restarting this activity.
        Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache
                .getAsObject("companyinfomodel");
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.write_company_layout:
                // Reachable without a cached model, unlike every entry below.
                ActivityUtils.intentTo(this, WriteCompanyInfoActivity.class);
                break;
            case R.id.iv_company:
                if (companyinfomodel != null) {
                    Intent intent = new Intent(mContext, AmplificationImageActivity.class);
                    intent.putExtra(AmplificationImageActivity.INTENT_REQUEST_CODE, mLogoUrl);
                    startActivity(intent);
                } else {
                    showRegisterPrompt();
                }
                break;
            case R.id.line_layout:
                if (companyinfomodel != null) {
                    ActivityUtils.intentTo(this, WriteRoadLinesActivity.class);
                } else {
                    showRegisterPrompt();
                }
                break;
            case R.id.ca_layout:
                if (companyinfomodel != null) {
                    ActivityUtils.intentTo(this, AuthenticationInformationActivity.class);
                } else {
                    showRegisterPrompt();
                }
                break;
            case R.id.fuzheren_layout:
                if (companyinfomodel != null) {
                    ActivityUtils.intentTo(this,
                            WriteAbsResponsiblyActivity.class);
                } else {
                    showRegisterPrompt();
                }
                break;
            case R.id.company_info_layout:
                if (companyinfomodel != null) {
                    ActivityUtils.intentTo(this,
                            WriteCompanyIntroduceActivity.class);
                } else {
                    showRegisterPrompt();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Confirming opens WriteCompanyInfoActivity, the same target as the company row. Cancelling
     * only closes the dialog.
     */
    private void showRegisterPrompt() {

        new MaterialDialog.Builder(this)
                .content("你还没有注册公司信息,要马上注册吗?")
                .negativeColor(Color.BLUE)
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).positiveText("确认")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ActivityUtils.intentTo(WriteInfoActivity.this, WriteCompanyInfoActivity.class);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Identifies the company by the device IMEI alone.
     */
    public void getCompanyInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("MobileID", DeviceUtils.getImei(mContext));

        String url = HttpUrlConstant.HOST + "/HomeIndex/CompanyInfoById";
        Request<JSONObject> request = new HdPostRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json(response == null ? "null" : response
                                .toString());
                        int code = ParseUtils.responseParse(response);
                        // data stays empty when the response has no companyinfomodel key. The
                        // exception is only printed, and the status code still decides what
                        // happens next.
                        String data = "";
                        try {
                            data = response.get("companyinfomodel").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Hidden before the switch, so the dialog closes for every status code,
                        // not just success.
                        hideDialog();
                        // Only HTTP_RESPONSE_STATE_NORMAL updates the cache. Other codes leave the
                        // previously cached model on screen.
                        switch (code) {
                            case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                                hideDialog();
                                Type InfoType = new TypeToken<Companyinfomodel>() {
                                }.getType();
                                companyinfomodel = new Gson().fromJson(data,
                                        InfoType);
                                // Storing the model under this key makes it visible to onClick,
                                // setDataView and WriteCompanyIntroduceActivity, which all read
                                // the same entry.
                                mFileCache.put("companyinfomodel",
                                        companyinfomodel);
                                WriteInfoActivity.this.setDataView();
                                break;

                            default:
                                break;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves both the cache and the screen unchanged.
                hideDialog();
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is asynchronous, so setDataView first paints the cached model and the
        // response paints again when it arrives. With an empty cache, nothing is drawn until a
        // successful response.
        getCompanyInfo();
        setDataView();
    }

    /**
     * Does nothing when no model is cached, leaving the layout's defaults. Glide shows
     * logo_place_holder while the logo loads.
     */
    public void setDataView() {
        Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache
                .getAsObject("companyinfomodel");
        if (companyinfomodel != null) {
            mLogoUrl = companyinfomodel.getLogpath();
            tv_company_name.setText(companyinfomodel.getCompanyname());
            Glide.with(mContext)
                    .load(companyinfomodel.getLogpath())
                    .placeholder(R.drawable.logo_place_holder)
                    .into(iv_company);
        }
    }

}
