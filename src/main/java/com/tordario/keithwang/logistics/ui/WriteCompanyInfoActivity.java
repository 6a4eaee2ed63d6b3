/*
 * Lets the user enter a company name, a description and an optional logo, and registers the
 * company through the CompanyInfo endpoint. Saving is a chain: the save button checks the name,
 * then uploadLogoAndSubmitCompany posts any picked image as base64 to ToImg and keeps the returned
 * image id. After that, save rereads the fields and AddHttpData posts the company. The picked path
 * and its server id are shared by the picker result, the long-press delete and this chain. On
 * success the company is cached under "companyinfomodel", and leaving with entered content asks
 * for confirmation first.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.data.ImagePo;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.loader.ImageSelector;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.ReadImgToBinary2;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.tordario.keithwang.logistics.widge.LimitedEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.yancy.imageselector.ImageSelectorActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑企业信息
 */
public class WriteCompanyInfoActivity extends BaseActivity implements View.OnClickListener {

    private View backView;
    private Button saveButton;
    private ImageView addImageView;
    private Context mContext;

    private EditText editCompanyName;
    private LimitedEditText editCompanyContent;
    private RelativeLayout contentLayout;

    private ImageView ivTradeLicense;
    /**
     * Local path of the picked logo; null until an image is picked and again after a long-press
     * delete. A non-empty value makes checkIsModified report unsaved data and makes saving upload
     * the image first.
     */
    private String mSelectedLogoImage;
    /**
     * Server id of the uploaded logo, set only by a successful upload; sent as CompanyLogo, with
     * null sent as an empty string.
     */
    private String mImageId;
    private FileCache mFileCache;
    /**
     * Read from the cached model at creation (null if none) and copied into the model cached after
     * a successful save, so it survives that overwrite.
     */
    private String mCompanyID;
    private boolean isAdd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mFileCache = FileCache.get(mContext);
        // The cache is read before the layout is set; only the findViewById calls in initView need
        // the inflated layout.
        final Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache.getAsObject("companyinfomodel");
        if (companyinfomodel != null)
            mCompanyID = companyinfomodel.getCompanyid();

        setContentView(R.layout.activity_add_company_info);
        initView();
    }

    private void initView() {
        backView = findViewById(R.id.btn_back);
        contentLayout = (RelativeLayout) findViewById(R.id.shangbiaoLayout);
        backView.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        addImageView = (ImageView) findViewById(R.id.iv_add_image);
        ivTradeLicense = (ImageView) findViewById(R.id.iv_trade_license_image);
        editCompanyContent = (LimitedEditText) findViewById(R.id.edit_company_desc);
        editCompanyName = (EditText) findViewById(R.id.edit_company_name);

        saveButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        editCompanyContent.setOnClickListener(this);
        editCompanyName.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Same confirmation as onBackPressed, so the on-screen back button and the system
                // back key behave alike.
                if (checkIsModified()) {
                    new MaterialDialog.Builder(mContext).content("你添加的数据还没有保存,你确定要离开?").
                            negativeColor(Color.BLUE).
                            negativeText("取消").
                            onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).
                            positiveText("确认").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).show();

                } else {
                    finish();
                }
                break;
            case R.id.btn_save:
                // The name is not trimmed here, so a name of only spaces passes this check, while
                // checkIsModified trims it.
                String cName = editCompanyName.getText().toString();
                if (TextUtils.isEmpty(cName)) {
                    ToastUtil.TextToast(mContext, "请输入公司名称");
                } else {
                    // Only a non-empty name starts the upload-then-submit chain. save checks the
                    // name again because it can run later, from the upload callback, with whatever
                    // the field holds by then.
                    uploadLogoAndSubmitCompany();
                }
                break;
            case R.id.iv_add_image:
                isAdd = true;
                ImageSelector.startImageSelector(this);
                break;
            case R.id.edit_company_name:
            case R.id.edit_company_desc:
                isAdd = true;
                break;
            default:
                break;
        }
    }

    /**
     * Reports any entered content, not a change from a saved state. For example, name "  " with an
     * empty description and no image trims to empty and gives false, so the screen closes without
     * asking; a picked image alone gives true.
     */
    private boolean checkIsModified() {
        String name = editCompanyName.getText().toString().trim();
        String content = editCompanyContent.getText().toString().trim();
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(content) && TextUtils.isEmpty(mSelectedLogoImage)) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (checkIsModified()) {
            new MaterialDialog.Builder(mContext).content("你添加的数据还没有保存,你确定要离开?").
                    negativeColor(Color.BLUE).
                    negativeText("取消").
                    onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).
                    positiveText("确认").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }).show();

        } else {
            finish();
        }
    }

    public void save() {
        String cName = editCompanyName.getText().toString();
        String content = editCompanyContent.getText().toString();
        if (TextUtils.isEmpty(cName)) {
            ToastUtil.TextToast(mContext, "请输入公司名称");
        } else {
            AddHttpData(cName, content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1002 that carries data is handled; a cancelled
        // pick leaves the earlier image and its listeners in place.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
            if (!CollectionUtils.isEmpty(pathList)) {
                // Only the first returned path is used, even if several come back.
                final String imageUrl = pathList.get(0);
                Glide.with(this).load(imageUrl).centerCrop().into(ivTradeLicense);
                // Each new pick replaces both listeners, so preview and delete always use the
                // latest path captured in imageUrl.
                ivTradeLicense.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDialogFragment.newInstance(imageUrl)
                                .show(getSupportFragmentManager(), "authenticationInformationActivity");
                    }
                });
                ivTradeLicense.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new MaterialDialog.Builder(mContext).content("你要删除选择的图片吗?").
                                negativeColor(Color.BLUE).
                                negativeText("取消").
                                onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).
                                positiveText("确认").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Clearing both the path and the image id means the next save
                                // skips the upload and sends an empty CompanyLogo.
                                ivTradeLicense.setImageBitmap(null);
                                ivTradeLicense.setOnClickListener(null);
                                ivTradeLicense.setOnLongClickListener(null);
                                mSelectedLogoImage = null;
                                mImageId = null;
                                dialog.dismiss();
                            }
                        }).show();
                        return true;
                    }
                });
                mSelectedLogoImage = imageUrl;
            }
        }
    }

    private void uploadLogoAndSubmitCompany() {
        // The progress dialog shown here is hidden when the upload answers, and AddHttpData shows
        // it again for the second request.
        showDialog();
        if (!TextUtils.isEmpty(mSelectedLogoImage)) {
            String base64 = ReadImgToBinary2.imageToBase64(mSelectedLogoImage);
            Map<String, String> params = new HashMap<>();
            params.put("Pic", base64);

            String url = HttpUrlConstant.HOST + "/HomeIndex/ToImg";

            Request<JSONObject> request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideDialog();
                    KLog.json(response == null ? "null" : response.toString());

                    int code = ParseUtils.responseParse(response);
                    String data = "";
                    try {
                        // If the array cannot be parsed, data stays empty. Gson turns an empty
                        // string into null, so list is null and the company is not submitted.
                        data = ParseUtils.responseParseToJsonArray(response).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any code other than the normal one ends the chain with no message: the
                    // dialog is already closed and nothing is submitted.
                    switch (code) {
                        case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                            Type imageInfoType = new TypeToken<List<ImagePo>>() {
                            }.getType();
                            List<ImagePo> list = new Gson().fromJson(data, imageInfoType);
                            if (list != null) {
                                // Only the first image's id is kept; save then reads the name and
                                // description afresh before posting.
                                mImageId = list.get(0).getId() + "";
                                save();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the dialog is hidden and the company is not submitted.
                    KLog.e("VolleyError : " + error);
                    hideDialog();
                }
            });
            request.setTag(this);
            addRequest(request);
        } else {
            // Without a picked image the upload is skipped and the company is posted directly, so
            // CompanyLogo goes out empty.
            save();
        }
    }

    public void AddHttpData(final String CompanyName, final String CompanyRemark) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        // CompanyID is always sent empty here; mCompanyID is used only for the cached copy below.
        params.put("CompanyID", "");
        params.put("CompanyName", CompanyName);
        params.put("CompanyRemark", CompanyRemark);
        params.put("CompanyLogo", mImageId == null ? "" : mImageId);
        // MobileID is the device identifier from DeviceUtils.getImei, the same parameter
        // WriteAddLineActivity sends.
        params.put("MobileID", DeviceUtils.getImei(mContext));
        String url = HttpUrlConstant.HOST + "/HomeIndex/CompanyInfo";

        Request<JSONObject> request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());

                int code = ParseUtils.responseParse(response);
                hideDialog();
                switch (code) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        ToastUtil.TextToast(mContext, getString(R.string.write_http_msg));
                        // The cached model is built from the submitted values, not from the
                        // response, and replaces whatever was stored under "companyinfomodel".
                        Companyinfomodel companyinfomodel = new Companyinfomodel();
                        companyinfomodel.setCompanyid(mCompanyID);
                        companyinfomodel.setCompanyname(CompanyName);
                        companyinfomodel.setCompanyremark(CompanyRemark);
                        mFileCache.put("companyinfomodel", companyinfomodel);
                        finish();
                        break;
                    // The error state is reported as the company already existing, and the screen
                    // stays open.
                    case ParseUtils.HTTP_RESPONSE_STATE_ERROR:
                        ToastUtil.TextToast(mContext, "公司已存在");
                        break;
                    // Other codes leave the screen open with no message; the dialog was already
                    // hidden above.
                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the dialog, and no message is shown.
                hideDialog();
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    private void statisticsRequest() {
        String url = HttpUrlConstant.HOST + "/HomeIndex/EntrySum";
        Request<JSONObject> request = new HdPostRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json("response:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.json("VolleyError:" + error);
            }
        });

        addRequest(request);
    }


}
