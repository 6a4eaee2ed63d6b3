/*
 * Collects a company's certification data, two license photos and twelve text fields, and posts it
 * to the server. onCreate takes the company id from a cached company model. Tapping an add icon
 * opens an image picker, and onActivityResult handles code 1002 as the trade license and 1004 as
 * the road license. Each picked image is stored as a path, previewed, and given tap-to-enlarge and
 * long-press-to-delete handlers. Save checks every input in a fixed order, copies the fields into
 * an Authentication, and AddHttpData sends it with base64 images. Both back routes go through
 * setBack, which asks for confirmation when anything has been entered.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Authentication;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.loader.GlideLoader;
import com.tordario.keithwang.logistics.loader.ImageSelector;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.ReadImgToBinary2;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.socks.library.KLog;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelectorActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthenticationInformationActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private Button btnBack;
    private Button btnSave;
    private ImageView ivTradeLicense;
    private ImageView ivAddTradeLicense;
    private ImageView ivRoadLicense;
    private ImageView ivAddRoadLicense;
    /**
     * Local path of the chosen trade license photo; null until one is picked and reset to null on
     * delete. Save validation, checkIsModified and AddHttpData all read it.
     */
    private String mSelectedTradeImage;
    /**
     * Local path of the chosen road license photo, with the same lifecycle and readers as
     * mSelectedTradeImage.
     */
    private String mSelectedRoadImage;
    /**
     * Stays null when no company model is cached; string concatenation in AddHttpData then puts
     * the text "null" into the URL.
     */
    private String mCompanyID;
    private EditText edit_company_license_number;
    private EditText edit_trade_range;
    private EditText edit_company_type;
    private EditText edit_create_date;
    private EditText edit_trade_deadline;
    private EditText edit_jiao_license_type;
    private EditText edit_jiao_license_number;
    private EditText edit_trade_range_road;
    private EditText edit_ability_level;
    private EditText edit_authorize_date;
    private EditText edit_validity_date1;
    private EditText edit_validity_date;
    private FileCache mFileCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The cache is fetched before initView so it is ready for the company model lookup below.
        mFileCache = FileCache.get(mContext);
        setContentView(R.layout.activity_authentication_information);
        initView();
        // Only the company id is taken from the cached model under the key "companyinfomodel".
        Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache.getAsObject("companyinfomodel");
        if (companyinfomodel != null) {
            mCompanyID = companyinfomodel.getCompanyid();
        }
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        ivTradeLicense = (ImageView) findViewById(R.id.iv_trade_license_image);
        ivAddTradeLicense = (ImageView) findViewById(R.id.iv_add_trade_license_image);
        ivAddTradeLicense.setOnClickListener(this);
        ivRoadLicense = (ImageView) findViewById(R.id.iv_road_license_image);
        ivAddRoadLicense = (ImageView) findViewById(R.id.iv_add_road_license_image);
        ivAddRoadLicense.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        edit_company_license_number = (EditText) findViewById(R.id.edit_company_license_number);
        edit_trade_range = (EditText) findViewById(R.id.edit_trade_range);
        edit_company_type = (EditText) findViewById(R.id.edit_company_type);
        edit_create_date = (EditText) findViewById(R.id.edit_create_date);
        edit_trade_deadline = (EditText) findViewById(R.id.edit_trade_deadline);
        edit_jiao_license_type = (EditText) findViewById(R.id.edit_jiao_license_type);
        edit_jiao_license_number = (EditText) findViewById(R.id.edit_jiao_license_number);
        edit_trade_range_road = (EditText) findViewById(R.id.edit_trade_range_road);
        edit_ability_level = (EditText) findViewById(R.id.edit_ability_level);
        edit_authorize_date = (EditText) findViewById(R.id.edit_authorize_date);
        edit_validity_date1 = (EditText) findViewById(R.id.edit_validity_date1);
        edit_validity_date = (EditText) findViewById(R.id.edit_validity_date);
    }

    /**
     * When checkIsModified reports input, a dialog warns that the data is unsaved: cancel keeps
     * the screen and confirm finishes it. With nothing entered the screen finishes at once.
     */
    public void setBack() {
        if (checkIsModified()) {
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
        } else {
            finish();
        }

    }

    /**
     * Sends the system back key through setBack; super is never called, so setBack's finish() is
     * the only exit.
     */
    @Override
    public void onBackPressed() {
        setBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            setBack();
        } else if (v.getId() == R.id.iv_add_trade_license_image) {
            // The result of this trade license picker arrives in onActivityResult and is handled
            // under request code 1002.
            ImageSelector.startImageSelectorNoCrop(this);
        } else if (v.getId() == R.id.iv_add_road_license_image) {
            // Opens the road license picker with request code 1004, which onActivityResult maps to
            // the road image.
            startImageSelectorCode1004(this);
        } else if (v.getId() == R.id.btn_save) {
            String text_company_license_number = edit_company_license_number.getText().toString();
            String text_trade_range = edit_trade_range.getText().toString();
            String text_company_type = edit_company_type.getText().toString();
            String text_create_date = edit_create_date.getText().toString();
            String text_trade_deadline = edit_trade_deadline.getText().toString();
            String text_jiao_license_type = edit_jiao_license_type.getText().toString();
            String text_jiao_license_number = edit_jiao_license_number.getText().toString();
            String text_trade_range_road = edit_trade_range_road.getText().toString();
            String text_ability_level = edit_ability_level.getText().toString();
            String text_authorize_date = edit_authorize_date.getText().toString();
            String text_validity_date1 = edit_validity_date1.getText().toString();
            String text_validity_date = edit_validity_date.getText().toString();
            // Checks run top to bottom and only the first failure shows a toast. For example, with
            // no road image and an empty license number, only the upload-image message appears.
            if (TextUtils.isEmpty(mSelectedRoadImage) || TextUtils.isEmpty(mSelectedTradeImage)) {
                ToastUtil.TextToast(mContext, "请上传图片");
            } else if (TextUtils.isEmpty(text_company_license_number)) {
                ToastUtil.TextToast(mContext, "请输入工商执照号");
            } else if (TextUtils.isEmpty(text_trade_range)) {
                ToastUtil.TextToast(mContext, "请输入经营范围(工商)");
            } else if (TextUtils.isEmpty(text_company_type)) {
                ToastUtil.TextToast(mContext, "请输入企业类型");
            } else if (TextUtils.isEmpty(text_create_date)) {
                ToastUtil.TextToast(mContext, "请输入企业成立日期");
            } else if (TextUtils.isEmpty(text_trade_deadline)) {
                ToastUtil.TextToast(mContext, "请输入企业经营期限");
            } else if (TextUtils.isEmpty(text_jiao_license_type)) {
                ToastUtil.TextToast(mContext, "请输入交运许可证类型");
            } else if (TextUtils.isEmpty(text_jiao_license_number)) {
                ToastUtil.TextToast(mContext, "交运政许可字号");
            } else if (TextUtils.isEmpty(text_trade_range_road)) {
                ToastUtil.TextToast(mContext, "请输入经营范围(道路)");
            } else if (TextUtils.isEmpty(text_ability_level)) {
                ToastUtil.TextToast(mContext, "请输入资质等级");
            } else if (TextUtils.isEmpty(text_authorize_date)) {
                ToastUtil.TextToast(mContext, "请输入认证时间");
            } else if (TextUtils.isEmpty(text_validity_date) || TextUtils.isEmpty(text_validity_date1)) {
                ToastUtil.TextToast(mContext, "请输入有效期");
            } else {
                // The field mapping is not one to one by name: the transport license type goes to
                // Abbreviation, the ability level to Credential, edit_validity_date to BeginTime
                // and edit_validity_date1 to EndTime.
                Authentication authentication = new Authentication();
                authentication.setBusinessNumber(text_company_license_number);
                authentication.setBusinessScope(text_trade_range);
                authentication.setEnterpriseType(text_company_type);
                authentication.setEnterpriseDate(text_create_date);
                authentication.setEnterpriseDeadLine(text_trade_deadline);
                authentication.setShipmentNumber(text_jiao_license_number);
                authentication.setBusinessScopeRoad(text_trade_range_road);
                authentication.setBeginTime(text_validity_date);
                authentication.setEndTime(text_validity_date1);
                authentication.setCredential(text_ability_level);
                authentication.setAuthenticationTime(text_authorize_date);
                authentication.setAbbreviation(text_jiao_license_type);
                AddHttpData(authentication);
            }
        }
    }

    /**
     * Returns true when any of the twelve fields or either image path is non-empty. For example, a
     * road image alone with all fields blank gives true, so setBack asks first. TextUtils.isEmpty
     * only tests length, so a field holding only spaces also counts as modified.
     */
    private boolean checkIsModified() {
        String text_company_license_number = edit_company_license_number.getText().toString();
        String text_trade_range = edit_trade_range.getText().toString();
        String text_company_type = edit_company_type.getText().toString();
        String text_create_date = edit_create_date.getText().toString();
        String text_trade_deadline = edit_trade_deadline.getText().toString();
        String text_jiao_license_type = edit_jiao_license_type.getText().toString();
        String text_jiao_license_number = edit_jiao_license_number.getText().toString();
        String text_trade_range_road = edit_trade_range_road.getText().toString();
        String text_ability_level = edit_ability_level.getText().toString();
        String text_authorize_date = edit_authorize_date.getText().toString();
        String text_validity_date1 = edit_validity_date1.getText().toString();
        String text_validity_date = edit_validity_date.getText().toString();
        return !(TextUtils.isEmpty(text_company_license_number) &&
                TextUtils.isEmpty(text_trade_range) &&
                TextUtils.isEmpty(text_trade_deadline) &&
                TextUtils.isEmpty(text_create_date) &&
                TextUtils.isEmpty(text_jiao_license_type) &&
                TextUtils.isEmpty(text_company_type) &&
                TextUtils.isEmpty(text_jiao_license_number) &&
                TextUtils.isEmpty(text_trade_range_road) &&
                TextUtils.isEmpty(text_ability_level) &&
                TextUtils.isEmpty(text_validity_date1) &&
                TextUtils.isEmpty(text_validity_date) &&
                TextUtils.isEmpty(text_authorize_date) &&
                TextUtils.isEmpty(mSelectedRoadImage) &&
                TextUtils.isEmpty(mSelectedTradeImage));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the trade license picker. A cancelled pick or missing data leaves any earlier
        // image and its handlers as they were.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            // Get Image Path List
            List<String> pathList = data.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
            if (!CollectionUtils.isEmpty(pathList)) {
                // The picker is single-select, so only the first path is used. It is final so the
                // listeners below can capture it.
                final String imageUrl = pathList.get(0);
                mSelectedTradeImage = imageUrl;
                Glide.with(this).load(imageUrl).centerCrop().into(ivTradeLicense);

                // Each new pick replaces the earlier listeners, so tapping always enlarges the
                // latest image.
                ivTradeLicense.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDialogFragment.newInstance(imageUrl).show(getSupportFragmentManager(), "authenticationInformationActivity");
                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire.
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
                                        // Clearing the path, the image and both listeners returns
                                        // the slot to its unpicked state, which save validation
                                        // and checkIsModified then see as empty.
                                        mSelectedTradeImage = null;
                                        ivTradeLicense.setImageBitmap(null);
                                        ivTradeLicense.setOnClickListener(null);
                                        ivTradeLicense.setOnLongClickListener(null);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return true;
                    }
                });
            }
        }

        // Handles the road license result the same way the 1002 branch handles the trade license,
        // using the road path and road view.
        if (requestCode == 1004 && resultCode == RESULT_OK && data != null) {
            // Get Image Path List
            List<String> pathList = data.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
            if (!CollectionUtils.isEmpty(pathList)) {
                final String imageUrl = pathList.get(0);
                mSelectedRoadImage = imageUrl;
                Glide.with(this).load(imageUrl).centerCrop().into(ivRoadLicense);
                ivRoadLicense.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDialogFragment.newInstance(imageUrl).show(getSupportFragmentManager(), "authenticationInformationActivity");
                    }
                });
                ivRoadLicense.setOnLongClickListener(new View.OnLongClickListener() {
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
                                        mSelectedRoadImage = null;
                                        ivRoadLicense.setImageBitmap(null);
                                        ivRoadLicense.setOnClickListener(null);
                                        ivRoadLicense.setOnLongClickListener(null);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Shows the progress dialog, then builds the form parameters from the Authentication and the
     * two image paths and queues a POST. The response listeners close the dialog and either finish
     * the screen or show a failure toast.
     */
    public void AddHttpData(Authentication authentication) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        // The images are sent only when a path is set. Coming from save, both are always set
        // because validation requires them.
        if (!TextUtils.isEmpty(mSelectedRoadImage)) {
            // Encodes the image file at the stored path as base64 text. It runs here on the
            // calling thread before the request is queued.
            String base64 = ReadImgToBinary2.imageToBase64(mSelectedRoadImage);
            params.put("RoadLicenceImage", base64);
        }
        if (!TextUtils.isEmpty(mSelectedTradeImage)) {
            String base64 = ReadImgToBinary2.imageToBase64(mSelectedTradeImage);
            params.put("BusinessLicense", base64);
        }
        params.put("BusinessNumber", authentication.getBusinessNumber());
        params.put("BusinessScope", authentication.getBusinessScope());
        params.put("EnterpriseType", authentication.getEnterpriseType());
        params.put("EnterpriseDate", authentication.getEnterpriseDate());
        params.put("EnterpriseDeadLine", authentication.getEnterpriseDeadLine());
        params.put("Abbreviation", authentication.getAbbreviation());
        params.put("ShipmentNumber", authentication.getShipmentNumber());
        params.put("BusinessScopeRoad", authentication.getBusinessScopeRoad());
        params.put("BeginTime", authentication.getBeginTime());
        params.put("EndTime", authentication.getEndTime());
        params.put("Credential", authentication.getCredential());
        params.put("AuthenticationTime", authentication.getAuthenticationTime());

        // The company id and the device IMEI go in the query string; the fields and images go in
        // the parameter map given to HdPostRequest.
        final String url = HttpUrlConstant.HOST + "/HomeIndex/Authentication?CompanyID=" + mCompanyID + "&MobileID=" + DeviceUtils.getImei(mContext);
        Request<JSONObject> request = new HdPostRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json(response == null ? "null" : response.toString());
                        // The response is reduced to a status code by ParseUtils. The dialog is
                        // hidden before the switch so it closes on every outcome.
                        int code = ParseUtils.responseParse(response);
                        hideDialog();
                        switch (code) {
                            case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                                ToastUtil.TextToast(mContext, getString(R.string.write_http_msg));
                                // Only a normal status closes the screen. Any other code keeps the
                                // entries so the user can submit again.
                                finish();
                                break;
                            default:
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
        // Tagging with the activity lets BaseActivity.onDestroy cancel this request with
        // cancelAll(this).
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Opens a single-select picker with a camera option and request code 1004. The result returns
     * to onActivityResult of the activity passed in.
     */
    public static void startImageSelectorCode1004(Activity context) {
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideLoader())
                // 状态栏颜色
                .steepToolBarColor(context.getResources().getColor(R.color.black))
                // 标题的背景颜色
                .titleBgColor(context.getResources().getColor(R.color.colorPrimary))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(context.getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(context.getResources().getColor(R.color.white))
                .requestCode(1004)
                .singleSelect()
                .showCamera()
                .build();

        com.yancy.imageselector.ImageSelector.open(context, imageConfig);

    }
}
