/*
 * Collects a name, phone, optional description and one image, then submits them as an
 * advertisement request. onCreate reads the company id from the Companyinfomodel cached in
 * FileCache. The image comes back from the selector in onActivityResult and is kept as a path in
 * mSelectedImage, which drives validation, the unsaved-changes check and the upload. Save checks
 * the image, name and phone in that order, then AddHttpData base64-encodes the image and posts
 * everything. Both the on-screen and the system back go through setBack, which asks for
 * confirmation once anything has been entered.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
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

public class WriteAbsResponsiblyActivity extends BaseActivity implements View.OnClickListener{

    private View backView;
    private EditText edit_name;
    private EditText edit_phone;
    private EditText edit_desc;
    private Button saveButton;
    private ImageView addImageView,ivTradeLicense;
    private RelativeLayout contentLayout;

    private Context mContext;
    /**
     * Company id from the cache. It stays null when no Companyinfomodel is cached.
     */
    private String mCompanyID;
    private FileCache mFileCache;
    /**
     * Local path of the chosen image. Null or empty means no image is selected.
     */
    private String mSelectedImage;
    /**
     * Set only by uploadSelectedImage, from the first ImagePo of the response.
     */
    private String mImageId;




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mFileCache = FileCache.get(mContext);

        // getAsObject returns the object cached under "companyinfomodel", cast here to
        // Companyinfomodel.
        Companyinfomodel info = (Companyinfomodel) mFileCache.getAsObject("companyinfomodel");

        if(info != null) {
            mCompanyID = info.getCompanyid();
        }

        // The layout must be set before initView, because its findViewById calls need it.
        setContentView(R.layout.activity_ads_responsibly);
        initView();
    }

    private void initView(){

        backView = findViewById(R.id.btn_back);
        // The back, save and add-image views share this activity as listener, and onClick
        // dispatches on the view id.
        backView.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        addImageView = (ImageView) findViewById(R.id.iv_add_trade_license_image);
        ivTradeLicense = (ImageView) findViewById(R.id.iv_trade_license_image);

        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_desc = (EditText) findViewById(R.id.edit_desc);

        saveButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                setBack();
                break;

            case R.id.btn_save:
                String name = edit_name.getText().toString();
                String phone = edit_phone.getText().toString();
                String desc = edit_desc.getText().toString();

                // Only the first failed check shows a toast. The description is never required.
                if(TextUtils.isEmpty(mSelectedImage)){
                    ToastUtil.TextToast(mContext, "请上传图片");
                } else if(TextUtils.isEmpty(name)){
                    ToastUtil.TextToast(mContext, "请输入姓名");
                } else if(TextUtils.isEmpty(phone)){
                    ToastUtil.TextToast(mContext, "请输入电话");
                } else {
                    AddHttpData(name, phone, desc);
                }
                break;

            case R.id.iv_add_trade_license_image:
                // The picked path comes back through onActivityResult, which accepts only request
                // code 1002.
                ImageSelector.startImageSelectorNoCrop(this);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when any text field is non-empty or an image is selected. Whitespace-only text
     * counts as entered.
     */
    private boolean checkIsModified(){

        String name = edit_name.getText().toString();
        String phone = edit_phone.getText().toString();
        String desc = edit_desc.getText().toString();

        return !TextUtils.isEmpty(name) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(desc)
                || !TextUtils.isEmpty(mSelectedImage);

    }

    /**
     * With unsaved input it asks first: cancel only closes the dialog and confirm finishes.
     * Otherwise it finishes at once.
     */
    public void setBack() {

        if(checkIsModified()) {

            new MaterialDialog.Builder(mContext)
                    .content("你添加的数据还没有保存,你确定要离开?")
                    .negativeColor(Color.BLUE)
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .positiveText("确认")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .show();

        }else {
            finish();
        }
    }


    /**
     * super is not called, so system back never leaves without going through setBack.
     */
    @Override
    public void onBackPressed() {
        setBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or another request code is ignored, and any earlier selection is
        // kept.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> pathList = data.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);

                if(!CollectionUtils.isEmpty(pathList)){
                    // Only the first returned path is used. A new pick replaces the previous one
                    // and registers the preview listeners again.
                    mSelectedImage = pathList.get(0);

                    Glide.with(this).load(mSelectedImage).centerCrop().into(ivTradeLicense);

                    ivTradeLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the preview opens the chosen image in ImageDialogFragment.
                            ImageDialogFragment.newInstance(mSelectedImage).show(getSupportFragmentManager(), "authenticationInformationActivity");
                        }
                    });

                    ivTradeLicense.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            new MaterialDialog.Builder(mContext)
                                    .content("你要删除选择的图片吗?")
                                    .negativeColor(Color.BLUE)
                                    .negativeText("取消")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .positiveText("确认")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Clearing the path, the bitmap and both listeners
                                            // leaves the preview inert and makes the save check
                                            // ask for an image again.
                                            mSelectedImage = null;
                                            ivTradeLicense.setImageBitmap(null);
                                            ivTradeLicense.setOnClickListener(null);
                                            ivTradeLicense.setOnLongClickListener(null);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            // Returning true consumes the long press, so no click is delivered
                            // after it.
                            return true;
                        }
                    });
                }

            }
        }
    }


    /**
     * Shows the progress dialog, then posts the base64 image as "Pic" to ToImg. On the normal
     * state it turns the response's data array into ImagePo objects with Gson and keeps the id of
     * the first one, as a string, in mImageId.
     */
    private void uploadSelectedImage(){

        showDialog();

        if(!TextUtils.isEmpty(mSelectedImage)){
            String imgBase64 = ReadImgToBinary2.imageToBase64(mSelectedImage);

            Map<String,String> map = new HashMap<>();
            map.put("Pic", imgBase64);

            String url = HttpUrlConstant.HOST + "/HomeIndex/ToImg";

            HdPostRequest request = new HdPostRequest(url, map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    KLog.json(response == null ? "null" : response.toString());
                    int errorCode = ParseUtils.responseParse(response);

                    // Starts as an empty string, so if reading the array throws, Gson gets no data
                    // to parse.
                    String data = "";

                    try {
                        data = ParseUtils.responseParseToJsonArray(response).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideDialog();

                    switch (errorCode) {
                        case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                            hideDialog();
                            Type InfoType = new TypeToken<List<ImagePo>>() {}.getType();
                            List<ImagePo> list = new Gson().fromJson(data, InfoType);

                            if(list!=null) {
                                mImageId = list.get(0).getId() + "";
                            }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                }
            });

            request.setTag(this);
            addRequest(request);

        }
    }


    /**
     * The image (sent only when a path is set), name, description and phone go in the POST body as
     * HeadImage, UserName, Remarks and Tel.
     */
    public void AddHttpData(String name, String phone, String desc){
        showDialog();
        Map<String,String> map = new HashMap<>();

        if (!TextUtils.isEmpty(mSelectedImage)) {
            String imgBase64 = ReadImgToBinary2.imageToBase64(mSelectedImage);
            map.put("HeadImage", imgBase64);
        }

        map.put("UserName", name);
        map.put("Remarks", desc);
        map.put("Tel", phone);

        // The company id and the device IMEI go in the query string, not in the body.
        String url = HttpUrlConstant.HOST + "/HomeIndex/Advertisement?" + "CompanyID=" + mCompanyID + "&MobileID="+ DeviceUtils.getImei(mContext);

        HdPostRequest request = new HdPostRequest(url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                KLog.json(response == null ? "null" : response.toString());
                int errorCode = ParseUtils.responseParse(response);

                hideDialog();

                switch (errorCode) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        ToastUtil.TextToast(mContext, getString(R.string.write_http_msg));
                        // finish is called directly, so the unsaved-changes prompt of setBack is
                        // skipped after a successful submit.
                        finish();
                        break;
                    default:
                        // Any other state, like a network error, shows "提交失败" and keeps the
                        // activity open with its input intact.
                        ToastUtil.TextToast(mContext, "提交失败");
                        break;

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                ToastUtil.TextToast(mContext, "提交失败");
            }
        });

        request.setTag(this);
        addRequest(request);

    }

}
