/*
 * Shows the company's road lines as a swipeable list and keeps that list in step with the server
 * and the add and modify screens. The company ID comes from the object cached under
 * "companyinfomodel", and every request sends it with the device ID. The line list is fetched once
 * in onCreate and parsed into dataList. The row adapter wraps dataList itself, so every later
 * change edits that list and then notifies the adapter. Swiping a row offers a delete that is
 * confirmed in a dialog and then sent to the server. Tapping a row or the add button starts
 * another screen, and onActivityResult merges the Line it returns.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.data.Line;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.ActivityUtils;
import com.tordario.keithwang.logistics.utils.DensityUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back and add buttons and taps on list rows; each of these either closes
 * the screen or starts another one.
 */
public class WriteRoadLinesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View backView;
    private View addRoadLineButton;
    private SwipeMenuListView listView;

    /**
     * Backing list for the adapter; row positions from the list, the swipe menu and
     * mModifyPosition are all indexes into it.
     */
    private List<Line> dataList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    /**
     * Stays null when no company info is cached; it is still put into every request's params.
     */
    private String mCompanyID;
    /**
     * Set in onItemClick and read in onActivityResult for request code 2, so it must still point
     * at the tapped row when the result arrives.
     */
    private int mModifyPosition;
    private Context mContext;
    private FileCache mFileCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext  = this;
        mFileCache = FileCache.get(mContext);

        // The cast assumes the cached value under this key is a Companyinfomodel; a missing entry
        // yields null and skips the assignment.
        Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache.getAsObject("companyinfomodel");
        if (companyinfomodel != null) {
            mCompanyID = companyinfomodel.getCompanyid();
        }

        // The layout must be set before initView, because findViewById searches the content view.
        setContentView(R.layout.activity_add_lines);

        initView();
        testData();

        // Runs after initView because the response handler calls displayData, which uses listView.
        requestLineList();
    }

    private void testData() {
    }

    private void initView() {
        backView = findViewById(R.id.btn_back);
        // The view with id txt_clear serves as the add button; onClick starts the add screen with
        // request code 1.
        addRoadLineButton = findViewById(R.id.txt_clear);
        listView = (SwipeMenuListView) findViewById(R.id.listView);

        backView.setOnClickListener(this);
        addRoadLineButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        initCreator();
    }

    private void displayData(List<Line> list) {
        // Each call builds a new adapter over the list passed in; every shown caller passes
        // dataList, so later edits to dataList appear after notifyDataSetChanged.
        commonAdapter = new CommonAdapter<Line>(this,R.layout.item_line,list) {
            @Override
            public void convert(ViewHolder holder, Line item) {
                holder.setText(R.id.txt_city,item.startCityName);
                holder.setText(R.id.txt_cover_citys,item.coverCitys);
            }
        };
        listView.setAdapter(commonAdapter);
    }

    private void initCreator() {
        // Every row gets exactly one menu item, which becomes index 0, the only case the click
        // listener handles.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem
                        .setBackground(new ColorDrawable(Color.rgb(
                                0, 153, 255)));
                // The 90 is in dp and is converted to pixels so the button keeps the same physical
                // width on any screen density.
                deleteItem.setWidth(DensityUtils.dip2px(WriteRoadLinesActivity.this, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                KLog.d("call onMenuItemClick . " + index + ", position " + position);
                switch (index) {
                    case 0:
                        new MaterialDialog.Builder(WriteRoadLinesActivity.this)
                                .content("你确认要删除这条线路吗?")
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
                                        // The delete only runs on the positive button; the confirm
                                        // dialog closes right away, and deleteLine shows its own
                                        // progress dialog.
                                        deleteLine(position);
                                        dialog.dismiss();
                                    }
                                }).show();
                        break;
                }
                return false;
            }
        });
    }

    private void deleteLine(final int position) {
        // The id is read before the request is sent, so the server deletes the line that was
        // swiped at that moment.
        int lineId = dataList.get(position).lineId;

        showDialog();
        String url = HttpUrlConstant.HOST + "/HomeIndex/LineDelete";
        Map<String, String> params = new HashMap<>();
        params.put("MobileID", DeviceUtils.getImei(this));
        params.put("CompanyID", mCompanyID);
        // The int is turned into a string by concatenation, e.g. 42 becomes "42", because params
        // only holds strings.
        params.put("LineID", lineId + "");

        Request<JSONObject> request = new HdPostRequest(url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                hideDialog();
                int ret = ParseUtils.responseParse(response);

                switch (ret) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        ToastUtil.TextToast(WriteRoadLinesActivity.this, "删除线路成功!");
                        // The row is removed only after the server reports success, using the
                        // position captured at swipe time; on failure the list is left unchanged.
                        dataList.remove(position);
                        if (commonAdapter != null) {
                            commonAdapter.notifyDataSetChanged();
                        }

                        break;
                    default:
                        ToastUtil.TextToast(WriteRoadLinesActivity.this, "删除线路失败,请检查网络!");

                }
            }
        }, // errorListener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        ToastUtil.TextToast(WriteRoadLinesActivity.this, "请求失败,请检查一下你的网络!");
                    }
                });
        // The request is tagged with this activity, so Volley can find all of this screen's
        // requests by that tag.
        request.setTag(this);
        addRequest(request);
    }

    private void requestLineList() {

        showDialog();
        String url = HttpUrlConstant.HOST + "/HomeIndex/LineSelect";
        Map<String, String> params = new HashMap<>();
        params.put("MobileID", DeviceUtils.getImei(this));
        params.put("CompanyID", mCompanyID);

        Request<JSONObject> request = new HdPostRequest(url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                KLog.e("resonse : " + response);
                // Hiding the progress dialog before parsing makes it close on every branch of the
                // response.
                hideDialog();
                int ret = ParseUtils.responseParse(response);

                switch (ret) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        try {
                            JSONArray jsonArray = ParseUtils.responseParseToJsonArray(response);
                            // An empty array skips displayData, so no adapter exists yet;
                            // onActivityResult handles that case by calling displayData itself.
                            if (jsonArray.length() != 0) {
                                for (int i = 0 ;i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String cityName = JsonUtil.getString(jsonObject, "cityname");

                                    // Entries with no city name are dropped rather than shown as
                                    // blank rows.
                                    if (! TextUtils.isEmpty(cityName)) {
                                        Line line = new Line();
                                        // getInt returns -1 when the key is missing or not an int,
                                        // so such a line carries -1 as its id.
                                        int lineid = JsonUtil.getInt(jsonObject, "lineid");
                                        // optJSONArray gives null when the key is absent or not an
                                        // array; coverCitys is then never set.
                                        JSONArray arriveCityJsonArray = jsonObject.optJSONArray("arrivecity");
                                        List<String> list = new ArrayList<String>();

                                        if (arriveCityJsonArray != null) {
                                            StringBuilder stringBuilder = new StringBuilder();
                                            for (int j = 0 ; j < arriveCityJsonArray.length(); j ++) {
                                                JSONObject arriveCityJsonObject = arriveCityJsonArray.getJSONObject(j);
                                                String arriveCityName = JsonUtil.getString(arriveCityJsonObject, "cityname");
                                                // Duplicates are shown once. For arrivals A, B, A
                                                // the builder holds "A、B、", and the trailing
                                                // separator is trimmed to give "A、B".
                                                if (!list.contains(arriveCityName)) {
                                                    stringBuilder.append(arriveCityName);
                                                    stringBuilder.append("、");
                                                }
                                                // Every name is recorded, repeats included; the list
                                                // is only used for the membership test above.
                                                list.add(arriveCityName);

                                            }
                                            String citys = stringBuilder.toString();
                                            // The length check guards the trim, so an empty
                                            // arrival array yields an empty string instead of a
                                            // negative substring end.
                                            if (citys.length() > 0) {
                                                citys = citys.substring(0, citys.length() - 1);
                                            }
                                            line.coverCitys = citys;
                                        }
                                        line.startCityName = cityName;
                                        line.lineId = lineid;

                                        dataList.add(line);
                                    }
                                }

                                // The adapter is built only after the loop, so it starts with
                                // every parsed row.
                                displayData(dataList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            KLog.e("JSONException e = " + e);
                        }
                        break;
                    default:
                        // For any non-normal state, the server's own message is shown.
                        ToastUtil.TextToast(WriteRoadLinesActivity.this, ParseUtils.responseParseMsg(response));
                }
            }
        }, // errorListener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        ToastUtil.TextToast(WriteRoadLinesActivity.this, "请求失败,请检查一下你的网络!");
                    }
                });
        request.setTag(this);
        addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_clear:
                // Request code 1 marks an add; onActivityResult inserts the returned line at the
                // top.
                ActivityUtils.intentTo(this, WriteAddLineActivity.class, 1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,WriteModifyLineActivity.class);
        // The id travels as a string extra under "lineId".
        String lineId = dataList.get(position).lineId + "";
        intent.putExtra("lineId",lineId);
        mModifyPosition = position;
        // Request code 2 marks a modify; the result replaces the row at mModifyPosition.
        this.startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the presence of a "line" extra decides whether the list changes; a result with no
        // Intent leaves it untouched.
        if (data != null) {
            Serializable obj = data.getSerializableExtra("line");

            if (obj == null) {
                KLog.w("Why line is null ? ");
            } else {
                if (requestCode == 1) {
                    // A newly added line goes to index 0, so it appears first.
                    dataList.add(0, (Line) obj);
                    if (commonAdapter != null) {
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // No adapter exists yet if the first load returned no rows or failed to
                        // parse, so one is built here.
                        displayData(dataList);
                    }
                } else if (requestCode == 2) {
                    // Replaces the tapped row in place; this relies on the adapter built when that
                    // row was displayed.
                    dataList.set(mModifyPosition, (Line) obj);
                    commonAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
