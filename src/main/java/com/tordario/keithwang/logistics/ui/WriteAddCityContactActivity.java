/*
 * Collects a start city name, optional cover cities and a list of contacts, posts them to the
 * server, and returns the saved city to the caller. Contacts arrive one at a time from
 * WriteAddContactActivity through onActivityResult. Each one is drawn as a ContactLayout row and
 * appended to mContactList, and that list is what the save button checks and submits. Cover cities
 * are read from the fixed end-city field plus every EditText row added to endCityLayout, then
 * joined with "-". On a normal server reply, the activity packs the city, its new id and its
 * contacts into a ChooseStartCityPo, sets RESULT_OK and finishes.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.ChooseStartCityPo;
import com.tordario.keithwang.logistics.data.CityLineUserPo;
import com.tordario.keithwang.logistics.data.CityUserPo;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.data.ContactPo;
import com.tordario.keithwang.logistics.data.UserInfo;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.ActivityUtils;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.tordario.keithwang.logistics.widge.ContactLayout;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加城市联系人
 */
public class WriteAddCityContactActivity extends BaseActivity implements View.OnClickListener {


    private View backView;
    private View addStartCityView;
    private View addCoverCityView;
    private LinearLayout startCityLayout;
    private LinearLayout endCityLayout;
    private Button saveButton;
    private FileCache mFileCache;
    private EditText editStartCity;
    /**
     * Contacts returned from WriteAddContactActivity, in arrival order; the save button refuses to
     * submit while this list is empty.
     */
    private List<ContactPo> mContactList;
    /**
     * Taken from the cached company info in onCreate; it stays null when the cache holds no entry,
     * and is then sent as CompanyID unchanged.
     */
    private String mCompanyID;
    private CityLineUserPo mCityLineUserPo;
    private EditText edit_end_city;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = WriteAddCityContactActivity.this;
        mFileCache = FileCache.get(mContext);
        // The company model is read from the file cache under the key "companyinfomodel"; a
        // missing entry leaves mCompanyID unset instead of failing.
        Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache.getAsObject("companyinfomodel");
        if (companyinfomodel != null) {
            mCompanyID = companyinfomodel.getCompanyid();
        }
        mCityLineUserPo = new CityLineUserPo();
        mContactList = new ArrayList<>();

        setContentView(R.layout.activity_add_city_contact_line);
        // This must run after setContentView, because findViewById finds nothing before the layout
        // is inflated.
        edit_end_city = (EditText) findViewById(R.id.edit_end_city);
        initView();
        KLog.v("From : " + ActivityUtils.from_which);
    }


    private void initView() {
        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        addStartCityView = findViewById(R.id.view_add_start_city_contact);
        addStartCityView.setOnClickListener(this);
        addCoverCityView = findViewById(R.id.view_add_cover_city_contact);
        addCoverCityView.setOnClickListener(this);
        startCityLayout = (LinearLayout) findViewById(R.id.start_city_contact_layout);
        endCityLayout = (LinearLayout) findViewById(R.id.end_city_layout);
        endCityLayout.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        editStartCity = (EditText) findViewById(R.id.edit_start_city);
    }

    private void hiddenCoverCityLayout() {
        addCoverCityView.setVisibility(View.GONE);
        edit_end_city.setVisibility(View.GONE);
        findViewById(R.id.txt_end_city_text).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                // Validation order is an empty city name first, then an empty contact list; either
                // one stops the save with a toast and sends no request.
                if (TextUtils.isEmpty(editStartCity.getText().toString())) {
                    ToastUtil.TextToast(WriteAddCityContactActivity.this, "请输入城市名字!");
                    break;
                }
                if (CollectionUtils.isEmpty(mContactList)) {
                    ToastUtil.TextToast(WriteAddCityContactActivity.this, "请添加联系人!");
                    break;
                }

                // Cover cities are joined with "-": a typed "A" in the fixed field plus an added
                // row "B" gives "A-B", and no cover cities give an empty string.
                String fsContent = getCoverCitys(getCoverCitysOfUserInput(), "-");
                KLog.v("cover citys : " + fsContent);
                String cityname = editStartCity.getText().toString();
                // A fresh CityLineUserPo is built for each save; it holds mContactList itself, so
                // the contacts sent are the ones collected up to this click.
                CityLineUserPo cityLineUserPo = new CityLineUserPo();
                cityLineUserPo.setCityName(cityname);
                cityLineUserPo.setRadiationCityName(fsContent);
                cityLineUserPo.setCityUserList(mContactList);
                addHttpData(cityLineUserPo);
                break;
            case R.id.view_add_start_city_contact:
                // Request code 1 marks a contact for the start city; onActivityResult matches it
                // and adds the returned contact under the start city.
                ActivityUtils.intentTo(WriteAddCityContactActivity.this, WriteAddContactActivity.class, 1);
                break;
            case R.id.view_add_cover_city_contact:
                clickAddCoverCityButton();
                break;
        }
    }

    private void clickAddCoverCityButton() {
        // Each click inflates one more blank EditText into endCityLayout, which
        // getCoverCitysOfUserInput later reads back.
        EditText editText = (EditText) View.inflate(WriteAddCityContactActivity.this, R.layout.edit_text_cover_city, null);
        endCityLayout.addView(editText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child closed with back or without a result gives null data, so nothing is drawn or
        // stored.
        if (data != null) {
            ContactPo contact = (ContactPo) data.getSerializableExtra("contact");
            KLog.e("contact : " + contact);
            switch (requestCode) {
                case 1:
                    // The row is drawn before the contact is stored, and both happen only on
                    // RESULT_OK.
                    if (resultCode == RESULT_OK) {
                        backToStartCity(contact);
                        mContactList.add(contact);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        backToEndCity(contact);
                        mContactList.add(contact);
                    }
                    break;
            }
        }
    }

    /**
     * Gathers trimmed, non-blank city names: the fixed end-city field first, then each EditText
     * child of endCityLayout in layout order. Children that are not EditText, such as the contact
     * rows added by backToEndCity, are skipped.
     */
    private List<String> getCoverCitysOfUserInput() {
        List<String> list = new ArrayList<>();
        String text = edit_end_city.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            list.add(text);
        }
        EditText coverCity;
        int count = endCityLayout.getChildCount();
        if (count <= 0) {
            return list;
        }
        for (int i = 0; i < count; i++) {
            View view = endCityLayout.getChildAt(i);
            if (view instanceof EditText) {
                coverCity = (EditText) view;
                String cityString = coverCity.getText().toString().trim();
                if (!TextUtils.isEmpty(cityString)) {
                    list.add(cityString);
                }
            }
        }
        return list;
    }

    /**
     * Appends sep after every city and then drops the final character, so the trailing separator
     * is removed only while sep is one character long; for example [A, B] builds "A-B-" and
     * returns "A-B".
     */
    private String getCoverCitys(List<String> cityList, String sep) {
        String joined;
        if (CollectionUtils.isEmpty(cityList)) {
            joined = "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (String city : cityList) {
                stringBuilder.append(city).append(sep);
            }
            String result = stringBuilder.toString();
            joined = result.substring(0, result.length() - 1);
        }
        return joined;
    }

    private void backToStartCity(ContactPo contact) {
        ContactLayout cityLayout = new ContactLayout(this);
        cityLayout.setValue(contact);
        startCityLayout.addView(cityLayout);
    }

    private void backToEndCity(ContactPo contact) {
        ContactLayout cityLayout = new ContactLayout(this);
        cityLayout.setValue(contact);
        endCityLayout.addView(cityLayout);
    }

    /**
     * Shows the progress dialog, then posts the city, cover cities, contacts JSON, company id and
     * device IMEI as form parameters; the reply is handled asynchronously, and both listeners hide
     * the dialog.
     */
    public void addHttpData(final CityLineUserPo cityLineUserPo) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        // Contacts become one JSON entry per user with a phone number, so one ContactPo holding
        // two phone numbers yields two entries.
        String jsonStr = getContactPhonesJsonParameter(cityLineUserPo.getCityUserList());
        params.put("RadiationCityName", cityLineUserPo.getRadiationCityName());
        params.put("CityName", cityLineUserPo.getCityName());
        params.put("CityUserInfo", jsonStr);
        params.put("CompanyID", mCompanyID);
        params.put("MobileID", DeviceUtils.getImei(mContext));
        String url = HttpUrlConstant.HOST + "/HomeIndex/CityContactInsert";

        KLog.v("pring parameter: " + params.toString());
        Request<JSONObject> request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                // responseParse turns the reply into a status code; the dialog is hidden before
                // branching so it closes on every outcome.
                int code = ParseUtils.responseParse(response);
                hideDialog();
                switch (code) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        ToastUtil.TextToast(WriteAddCityContactActivity.this, WriteAddCityContactActivity.this.getString(R.string.write_http_msg));
                        Intent intent = new Intent();
                        // When the reply has no readable "cityid", -1 is kept as the city id and
                        // the result is still returned.
                        int cityId = -1;
                        try {
                            cityId = response.getInt("cityid");
                        } catch (JSONException e) {
                            KLog.w("cityis is null ? e" + " " + e);
                            e.printStackTrace();
                        }
                        ChooseStartCityPo chooseStartCityPo = new ChooseStartCityPo();
                        chooseStartCityPo.setCityname(cityLineUserPo.getCityName());
                        chooseStartCityPo.setCityid(cityId);
                        List<ContactPo> list = cityLineUserPo.getCityUserList();
                        // Here only the first user of each contact becomes a CityUserPo, whereas
                        // the request sent every user that had a phone.
                        if (!CollectionUtils.isEmpty(list)) {
                            List<CityUserPo> cityUserPos = new ArrayList<>();
                            for (ContactPo contactPo : list) {
                                CityUserPo cityUserPo = new CityUserPo();
                                cityUserPo.setAddress(contactPo.getAddress());
                                cityUserPo.setContant(contactPo.getUserList().get(0).getUserName());
                                cityUserPo.setTel(contactPo.getUserList().get(0).getTel());
                                cityUserPo.setQq(contactPo.getQQ());
                                cityUserPo.setWechat(contactPo.getWechat());
                                cityUserPos.add(cityUserPo);
                            }
                            chooseStartCityPo.setUserlist(cityUserPos);
                        }
                        // The full contacts, with all their users, are passed back alongside the
                        // flattened user list.
                        chooseStartCityPo.setContactPoList(cityLineUserPo.getCityUserList());
                        chooseStartCityPo.setRadiationcity(cityLineUserPo.getRadiationCityName());
                        intent.putExtra("chooseStartCityPo", chooseStartCityPo);
                        // RESULT_OK with the "chooseStartCityPo" extra is how the caller receives
                        // the saved city; the screen finishes only on this branch, so on failure
                        // the input stays for another try.
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case ParseUtils.HTTP_RESPONSE_STATE_ERROR:
                        ToastUtil.TextToast(WriteAddCityContactActivity.this, "保存失败,请输入有效的城市名!");
                        break;
                    default:
                        ToastUtil.TextToast(WriteAddCityContactActivity.this, "提交失败");
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.TextToast(WriteAddCityContactActivity.this, "提交失败");
                hideDialog();
            }
        });
        // Volley can cancel every request that carries this tag in one call.
        request.setTag(this);
        addRequest(request);
    }

    private String getContactsJsonParameter(List<ContactPo> contacts) {
        String json;
        if (CollectionUtils.isEmpty(contacts)) {
            json = "";
        } else {
            ContactPo contactPo;
            List<Map> list = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                contactPo = contacts.get(i);
                Map map = new HashMap();
                map.put("name", contactPo.getUserList().get(0).getUserName());
                map.put("tel", contactPo.getUserList().get(0).getTel());
                map.put("qq", contactPo.getQQ());
                map.put("wechat", contactPo.getWechat());
                map.put("address", contactPo.getAddress());
                list.add(map);
            }
            JSONArray jsonArray = new JSONArray(list);
            json = jsonArray.toString();
        }
        return json;
    }

    /**
     * 生成联系人 JSON 数组：每个填写了电话的用户一项，
     * 包含 name、tel、qq、wechat、address。
     *
     * @param contacts
     * @return 联系人为空时返回空字符串
     */
    private String getContactPhonesJsonParameter(List<ContactPo> contacts) {
        String json;
        if (CollectionUtils.isEmpty(contacts)) {
            json = "";
        } else {
            ContactPo contactPo;
            List<Map> list = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                contactPo = contacts.get(i);

                //提交的数据加了一层
                List<UserInfo> userInfoList = contactPo.getUserList();
                // Null users and users without a phone are left out; qq, wechat and address are
                // copied from the parent contact into every entry.
                for (UserInfo userInfo : userInfoList) {
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getTel())) {
                        Map map = new HashMap();
                        map.put("name", userInfo.getUserName());
                        map.put("tel", userInfo.getTel());
                        map.put("qq", contactPo.getQQ());
                        map.put("wechat", contactPo.getWechat());
                        map.put("address", contactPo.getAddress());
                        list.add(map);
                    }
                }
            }
            JSONArray jsonArray = new JSONArray(list);
            json = jsonArray.toString();
        }
        return json;
    }

}
