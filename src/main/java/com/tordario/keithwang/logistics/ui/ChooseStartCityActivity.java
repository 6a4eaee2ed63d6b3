/*
 * Shows the company's start-city lines in a swipeable list and returns the tapped one to the
 * caller. onCreate reads the company id from FileCache. requestCityList then fetches the lines
 * over Volley, Gson turns them into ChooseStartCityPo objects, and toCityContactList keeps those
 * with a city name in mChooseStartCityPosList. displayData builds the adapter and, through
 * initCreator, the swipe-to-delete menu. A line written in another screen comes back through
 * onActivityResult and goes to the top of the same list. A tap on a row ends the activity with
 * that row as its result.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.app.Activity;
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
import com.tordario.keithwang.logistics.data.ChooseStartCityPo;
import com.tordario.keithwang.logistics.data.CityLine;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.http.HdGetRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.selectimage.utils.CommonAdapter;
import com.tordario.keithwang.logistics.selectimage.utils.ViewHolder;
import com.tordario.keithwang.logistics.utils.ActivityUtils;
import com.tordario.keithwang.logistics.utils.DensityUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择发货城市界面
 */
public class ChooseStartCityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View backView;
    private View addLineView;
    private SwipeMenuListView listView;

    private CommonAdapter commonAdapter;
    private Context mContext;
    private FileCache mFileCache;
    /**
     * The one list that loading, adding, deleting and row taps all work on by position;
     * displayData passes it to the adapter.
     */
    private List<ChooseStartCityPo> mChooseStartCityPosList;

    /**
     * Stays null when FileCache holds no companyinfomodel; requestCityList then puts the text
     * "null" into the query, because Java string concatenation writes null that way.
     */
    private String mCompanyID;


    private void testData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mFileCache = FileCache.get(mContext);
        Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache.getAsObject("companyinfomodel");
        if (companyinfomodel != null) {
            mCompanyID = companyinfomodel.getCompanyid();
        }

        setContentView(R.layout.activity_choose_city);
        // Created before requestCityList is sent and before any activity result can arrive, so
        // toCityContactList and onActivityResult always have a list to add to.
        mChooseStartCityPosList = new ArrayList<>();
        initView();
        testData();
        // The list fills only when the response arrives. The adapter and swipe menu are not set up
        // until then, or until a line is added.
        requestCityList();
    }

    /**
     * Runs from displayData, so the swipe-to-delete menu exists only after the first successful
     * load or the first added line.
     */
    private void initCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x00, 0x99, 0xff)));
                deleteItem.setWidth(DensityUtils.dip2px(ChooseStartCityActivity.this, 90));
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
                // The creator adds one item only, so index 0 is the delete button. position is the
                // swiped row, captured as final for the dialog callback.
                switch (index) {
                    case 0:
                        new MaterialDialog.Builder(ChooseStartCityActivity.this)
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
                                        // Runs only on confirm; cancel just closes the dialog and
                                        // leaves the list as it was.
                                        deleteLine(position);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        break;
                }

                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    /**
     * Removes the line from the in-memory list only; nothing here tells the server or the cache.
     * Later rows shift up: with three lines, deleting position 1 moves the old position 2 to
     * position 1.
     */
    private void deleteLine(int position) {
        mChooseStartCityPosList.remove(position);
        // The swipe menu can only fire after displayData has built the adapter, but the check
        // still keeps a null adapter from throwing.
        if (commonAdapter != null)
            commonAdapter.notifyDataSetChanged();
    }

    private void initView() {
        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        // txt_clear acts as the add-line button on this screen. The 1 passed on click is the same
        // value onActivityResult compares requestCode against.
        addLineView = findViewById(R.id.txt_clear);
        addLineView.setOnClickListener(this);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_clear:
                ActivityUtils.toWriteCityLineActivity(this, 1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the launching Intent back as the result, so any extras the caller put in it return
        // along with cityLine. A new Intent is used only if none is attached.
        Intent resultIntent = getIntent();
        if(resultIntent == null){
            resultIntent = new Intent();
        }
        // position indexes mChooseStartCityPosList directly; this works because displayData builds
        // the adapter from that same list.
        resultIntent.putExtra("cityLine", mChooseStartCityPosList.get(position));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }


    private void requestCityList() {
        // The progress dialog opened here is closed in both the success and the error listener.
        showDialog();
        String url = HttpUrlConstant.HOST + "/HomeIndex/CityList1?CompanyId=" + mCompanyID;
        Request<JSONObject> request = new HdGetRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                KLog.e("resonse : " + response);
                hideDialog();
                // Only HTTP_RESPONSE_STATE_NORMAL fills the list. Any other code leaves it as it
                // is, with no message, and no adapter is created here.
                int code = ParseUtils.responseParse(response);
                switch (code) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        try {
                            JSONArray jsonArray = ParseUtils.responseParseToJsonArray(response);
                            if (jsonArray != null) {
                                // TypeToken keeps the element type that erasure drops, so Gson
                                // builds ChooseStartCityPo objects rather than generic maps.
                                Type InfoType = new TypeToken<List<ChooseStartCityPo>>() {
                                }.getType();
                                List<ChooseStartCityPo> list = new Gson().fromJson(jsonArray.toString(), InfoType);
                                // Appends to whatever is already in the list. A line added through
                                // onActivityResult before this response arrives therefore stays at
                                // the top, with the loaded lines after it.
                                toCityContactList(list);
                                displayData();
                            }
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
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                ToastUtil.TextToast(ChooseStartCityActivity.this, "请求失败,请检查一下你的网络!");
            }
        });
        // Volley can cancel queued requests by tag, and this tag groups the request under this
        // activity.
        request.setTag(this);
        addRequest(request);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so for entries named "A", "" and null only "A"
     * is appended. An empty response list appends nothing, and displayData then shows an empty
     * list.
     */
    private void toCityContactList(List<ChooseStartCityPo> chooseStartCityPos) {

        for (ChooseStartCityPo chooseStartCityPo : chooseStartCityPos) {
            if (!TextUtils.isEmpty(chooseStartCityPo.getCityname())) {
                mChooseStartCityPosList.add(chooseStartCityPo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never checked. Only a non-null Intent carrying a chooseStartCityPo extra,
        // under request code 1, adds a line.
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            ChooseStartCityPo chooseStartCityPo = (ChooseStartCityPo) data.getSerializableExtra("chooseStartCityPo");
            KLog.v("setResult chooseStartCityPo is " + chooseStartCityPo);
            if (chooseStartCityPo != null) {
                // Index 0 puts the new line at the top. If the list was never loaded, displayData
                // builds the adapter and swipe menu now. If the load response arrives later,
                // displayData runs again and replaces both.
                mChooseStartCityPosList.add(0, chooseStartCityPo);
                if (commonAdapter != null)
                    commonAdapter.notifyDataSetChanged();
                else
                    displayData();
            }
        }
    }

    /**
     * Each call builds a new adapter over the same list and registers the swipe menu again,
     * replacing the earlier ones. Rows show only the city name.
     */
    private void displayData() {
        commonAdapter = new CommonAdapter<ChooseStartCityPo>(this,
                mChooseStartCityPosList,R.layout.item_line_city) {
            @Override
            public void convert(ViewHolder holder, ChooseStartCityPo item) {
                holder.setText(R.id.txt_city, item.getCityname());
            }
        };
        listView.setAdapter(commonAdapter);
        initCreator();
    }
    private void parseJsonData(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        if (jsonArray.length() == 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int lineId = JsonUtil.getInt(jsonObject, "LineId");
            String cityName = JsonUtil.getString(jsonObject, "CityName");
            if (TextUtils.isEmpty(cityName)) {
                continue;
            }
            CityLine cityLine = new CityLine();
            cityLine.cityName = cityName;
            cityLine.lineId = lineId;
            Contact contact = GenerateDataUtil.getContactPerson();
            List<Contact> contactList = new ArrayList<>();
            contactList.add(contact);
            cityLine.contactList = contactList;
        }
    }
}
