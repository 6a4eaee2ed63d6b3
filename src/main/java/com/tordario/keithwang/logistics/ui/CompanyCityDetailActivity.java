/*
 * Shows one logistics company's detail screen: its name, certification badge, logo, remark and the
 * routes it covers, grouped by departure city. The Company comes from the launching Intent; when
 * it is present, performSearchCoverCity fetches details with Volley and the success callback fills
 * the views. getDisplayCoverCityList regroups the flat route list for LineAdapter. A "stored
 * company" flag, checked against the list in SharePreferenceStore, drives the star icon, and the
 * star click saves the company there. Tapping the avatar or name opens SysetmWebActivity on a
 * detail page keyed by mCompanyID.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.adapter.LineAdapter;
import com.tordario.keithwang.logistics.data.Company;
import com.tordario.keithwang.logistics.data.CoverCity;
import com.tordario.keithwang.logistics.data.CoverCityList;
import com.tordario.keithwang.logistics.http.HdGetRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.store.SharePreferenceStore;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyCityDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private TextView txtCompanyName;
    private FileCache mFileCache;
    private TextView txt_comment_text;

    private Button btnBack;
    private Company company;
    private ListView listView;
    private ImageView ivRenZheng;
    private ImageView ivCompanyAvatar;
    private TextView starTextView;
    /**
     * Loaded from SharePreferenceStore once, on the first setIsStoreCompany call, and reused
     * afterwards.
     */
    private List<Company> storeCompanyList;
    /**
     * Set true when the company is found in the stored list or when the star is clicked. Nothing
     * here sets it back to false.
     */
    private boolean isStoreCompany;
    /**
     * Holds the company id as text for the detail-page URL. It stays null when no Company extra
     * was passed.
     */
    private String mCompanyID;
    private ImageView storeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mFileCache = FileCache.get(mContext);
        setContentView(R.layout.activity_company_cover_city_detail);
        initView();
        // The extra must be a Serializable Company put under the key "company". If it is missing,
        // the list is filled from GenerateDataUtil and no network request is made.
        company = (Company) getIntent().getSerializableExtra("company");
        if (company == null) {
            testData();
        } else {
            if (company.isCertification) {
                ivRenZheng.setBackgroundResource(R.drawable.renzheng2);

            }
            if (!TextUtils.isEmpty(company.name)) {
                txtCompanyName.setText(company.name);
            }
            // The request is only started here. Its callback later updates the certification
            // badge, logo and route list, which may override what was set just above.
            performSearchCoverCity(company.id);
            mCompanyID = company.id + "";
        }
        // This runs in both branches, but with a null company setIsStoreCompany does nothing, so
        // the star keeps its layout default.
        setIsStoreCompany(company);
    }

    private void setIsStoreCompany(Company company) {
        if (company != null) {
            if (storeCompanyList == null) {
                SharePreferenceStore sharePreferenceStore = new SharePreferenceStore(this);
                storeCompanyList = sharePreferenceStore.getCompanyList();
            }
            if (!CollectionUtils.isEmpty(storeCompanyList)) {
                for (Company storeCompany : storeCompanyList) {
                    // Matching is by id only, so a stored copy with a different name or logo still
                    // counts as the same company.
                    if (storeCompany.id == company.id) {
                        isStoreCompany = true;
                        storeImageView.setBackgroundResource(R.drawable.collection_star_on);
                        return;
                    }
                }
            }
        }
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        ivCompanyAvatar = (ImageView) findViewById(R.id.img_company_avatar);
        ivCompanyAvatar.setOnClickListener(this);
        ivRenZheng = (ImageView) findViewById(R.id.iv_renzheng);
        txtCompanyName = (TextView) findViewById(R.id.txt_company_name);
        txtCompanyName.setOnClickListener(this);
        storeImageView = (ImageView) findViewById(R.id.iv_image_store);

        btnBack.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        storeImageView.setOnClickListener(this);

        txt_comment_text = (TextView) findViewById(R.id.txt_comment_text);
    }

    /**
     * Fills each row with the departure city and one fixed child view. Destinations from the data
     * are not shown here.
     */
    private void testData() {
        List<CoverCity> coverCities = GenerateDataUtil.getCoverCityList();
        listView.setAdapter(new CommonAdapter<CoverCity>(this, R.layout.item_cover_city, coverCities) {
            @Override
            public void convert(ViewHolder holder, CoverCity coverCity) {
                holder.setText(R.id.txt_city, coverCity.fromCity);
                LinearLayout linearLayout = (LinearLayout) holder.getConvertView().findViewById(R.id.to_city_layout);
                // Rows are recycled by the adapter, so earlier children must be cleared, or the
                // views would pile up on reuse.
                linearLayout.removeAllViews();
                View view = View.inflate(CompanyCityDetailActivity.this, R.layout.item_cover_city_child_center, null);
                linearLayout.addView(view);
            }
        });
    }

    /**
     * Sizes a ListView to show every row at once, for example inside a scroll container. Each row
     * is built through the adapter and measured with unspecified specs.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 40 px with a 2 px divider give 3*40 + 2*(3-1) = 124 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_image_store:
                // An already stored company is not written again. Only the confirmation dialog is
                // shown.
                if (isStoreCompany) {
                    new AlertDialogWrapper.Builder(this)
                            .setTitle("收藏公司")
                            .setMessage("收藏公司成功!")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                } else {

                    // The write goes through SharePreferenceStore. storeCompanyList is not updated
                    // here, so the in-memory copy keeps its old contents.
                    SharePreferenceStore sharePreferenceStore = new SharePreferenceStore(this);
                    sharePreferenceStore.setCompany(company);

                    new AlertDialogWrapper.Builder(this)
                            .setTitle("收藏公司")
                            .setMessage("收藏公司成功!")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                    // Setting the flag after saving means a second click takes the branch above
                    // and does not save again.
                    isStoreCompany = true;
                    storeImageView.setBackgroundResource(R.drawable.collection_star_on);
                }
                break;
            case R.id.img_company_avatar:
                Intent intent2 = new Intent(mContext, SysetmWebActivity.class);
                // Both the avatar and the name open the same page. The query carries mCompanyID
                // and the value returned by DeviceUtils.getImei.
                intent2.putExtra("url", HttpUrlConstant.HOST + "/Wap/company_detail?Compangid=" + mCompanyID + "&Mobile=" + DeviceUtils.getImei(this));
                intent2.putExtra("title", "公司详情");
                startActivity(intent2);
                break;
            case R.id.txt_company_name:
                Intent intent3 = new Intent(mContext, SysetmWebActivity.class);
                intent3.putExtra("url", HttpUrlConstant.HOST + "/Wap/company_detail?Compangid=" + mCompanyID + "&Mobile=" + DeviceUtils.getImei(this));
                intent3.putExtra("title", "公司详情");
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog, then sends ComId as a GET parameter through HdGetRequest. Both
     * the success and error callbacks hide the dialog before doing anything else.
     */
    private void performSearchCoverCity(int companyID) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("ComId", companyID + "");

        String url = HttpUrlConstant.HOST + "/HomeIndex/GetComDatil";
        Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                // Only HTTP_RESPONSE_STATE_NORMAL is acted on. Any other status only hides the
                // dialog and leaves the views as they were.
                int responseStatus = ParseUtils.responseParse(response);
                hideDialog();
                switch (responseStatus) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        try {
                            JSONObject jsonObject = ParseUtils.responseParseToJsonObject(response);
                            boolean iscertification = jsonObject.getBoolean("iscertification");
                            // The badge is only ever switched on here. A false value from the
                            // server does not clear a certification that the Intent already set.
                            if (iscertification && company != null) {
                                company.isCertification = iscertification;
                                if (ivRenZheng != null) {
                                    ivRenZheng.setBackgroundResource(R.drawable.renzheng2);
                                }


                            }
                            String logoPathUrl = JsonUtil.getString(jsonObject, "logopath");
                            String remark = JsonUtil.getString(jsonObject, "remark");
                            int conmpanyid = jsonObject.getInt("conmpanyid");
                            // The literal text "null" is treated like a missing remark, so the
                            // placeholder is shown instead.
                            if (TextUtils.isEmpty(remark) || "null".equals(remark)) {
                                txt_comment_text.setText("无备注信息");
                            } else {
                                txt_comment_text.setText(remark);
                            }


                            // The logo URL is also copied into the Company. A later star click
                            // therefore saves the company with its logo.
                            if (!TextUtils.isEmpty(logoPathUrl)){
                                if (company != null) {
                                    company.logoUrl = logoPathUrl;
                                }
                                Glide.with(CompanyCityDetailActivity.this)
                                        .load(logoPathUrl)
                                        .centerCrop()
                                        .into(ivCompanyAvatar);
                            }

                            // getJSONArray throws JSONException if "data1" is absent. That ends up
                            // in the catch below, after the remark and logo have already been set.
                            JSONArray jsonArray = jsonObject.getJSONArray("data1");
                            // With no routes the adapter is left as it was. The list stays empty,
                            // since only testData sets one otherwise.
                            if (jsonArray.length() == 0){
                                return;
                            }
                            List<CoverCity> coverCities = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject companyJsonObject = jsonArray.getJSONObject(i);

                                String endcity = JsonUtil.getString(companyJsonObject, "endcity");
                                String startcity = JsonUtil.getString(companyJsonObject, "startcity");
                                // Routes missing either city name are dropped, so the grouped list
                                // only ever holds complete pairs.
                                if (!TextUtils.isEmpty(startcity) && !TextUtils.isEmpty(endcity)) {

                                    int eid = JsonUtil.getInt(companyJsonObject, "eid");
                                    int sid = JsonUtil.getInt(companyJsonObject, "sid");
                                    JsonUtil.getInt(companyJsonObject, "shipingid");

                                    CoverCity coverCity = new CoverCity();
                                    coverCity.fromCity = startcity;
                                    coverCity.toCity = endcity;
                                    coverCity.fromCityId = sid;
                                    coverCity.toCityId = eid;
                                    // Every route takes the company id from the top-level
                                    // "conmpanyid" field, not from the route entry itself.
                                    coverCity.companyId = conmpanyid;
                                    coverCity.logoUrl = logoPathUrl;
                                    coverCities.add(coverCity);
                                }
                            }
                            // Grouping and display run only after all entries are parsed. A
                            // JSONException on any entry skips the display step entirely.
                            List<CoverCityList> coverCityLists = getDisplayCoverCityList(coverCities);
                            displayData(coverCityLists);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            KLog.e("JSONException e = " + e);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {
            // Network failures show a modal dialog. No retry is attempted.
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                new AlertDialogWrapper.Builder(CompanyCityDetailActivity.this)
                        .setTitle("网络异常")
                        .setMessage("网络异常,请检查你的网络是否联通!")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // Tagging with this activity lets Volley's queue find and cancel this request by tag.
        request.setTag(this);
        addRequest(request);
    }

    /**
     * A null list is ignored. Otherwise the adapter is replaced, so any test data is discarded.
     */
    private void displayData(List<CoverCityList> coverCityLists) {
        if (coverCityLists != null) {
            KLog.v("call displayData list size : " + coverCityLists.size());
            listView.setAdapter(new LineAdapter(CompanyCityDetailActivity.this, coverCityLists));
        }
    }

    /**
     * Groups routes by departure city, keeping input order within each group. Groups are sorted by
     * the index of each city's last route, with the highest index first.
     */
    private List<CoverCityList> getDisplayCoverCityList(List<CoverCity> coverCityList) {
        Map<String, List<CoverCity>> coverCityMap = new HashMap<>();//存储数据
        // Each put overwrites the earlier one, so a city keeps the 1-based index of its final
        // occurrence.
        Map<String,Integer> fromCityOrderMap = new HashMap<>();//存储每个城市出现最新的顺序
        int i = 1;
        for (CoverCity coverCity : coverCityList) {
            String fromCity = coverCity.fromCity;
            if (coverCityMap.containsKey(fromCity)) {
                List<CoverCity> coverCities = coverCityMap.get(fromCity);
                if (coverCities == null) {
                    coverCities = new ArrayList<>();
                }
                // Every list stored in the map starts with one element, so this check always
                // passes for lists taken from the map.
                if (coverCities.size() > 0) {
                    coverCities.add(coverCity);
                }
            } else {
                List<CoverCity> coverCities = new ArrayList<>();
                coverCities.add(coverCity);
                coverCityMap.put(fromCity, coverCities);
            }
            fromCityOrderMap.put(fromCity,i);
            i++;
        }
        List<CoverCityList> coverCityListList = new ArrayList<>();

        // HashMap iteration order is arbitrary, so the sort below is what fixes the final order.
        for (Iterator iter = coverCityMap.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            CoverCityList coverCityList2 = new CoverCityList();
            coverCityList2.order = fromCityOrderMap.get(key);
            coverCityList2.fromCity = key;
            coverCityList2.toCityList = coverCityMap.get(key);
            coverCityListList.add(coverCityList2);
        }
        // For input routes A→X, B→Y, A→Z, A gets order 3 and B gets order 2, so the result is A
        // with [X, Z], then B with [Y].
        Collections.sort(coverCityListList, new Comparator<CoverCityList>() {
            @Override
            public int compare(CoverCityList lhs, CoverCityList rhs) {
                return rhs.order - lhs.order;
            }
        });

        return coverCityListList;
    }

}
