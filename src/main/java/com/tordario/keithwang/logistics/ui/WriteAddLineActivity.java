/*
 * Collects a route for the current company, with one start city and any number of end cities, each
 * picked through a city chooser launched for a result, and submits it to the LineInsert endpoint.
 * onActivityResult routes the chooser's ChooseStartCityPo by request code to backToStartCity or
 * backToEndCity. Both add a row view and record ids and radiation-city names in the fields.
 * addHttpData turns those fields into form parameters. On success it returns a Line, built from
 * the response id and the recorded names, to the caller and finishes. The company id comes from
 * the "companyinfomodel" FileCache entry read at creation.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.ChooseStartCityPo;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.data.Line;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.ActivityUtils;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.tordario.keithwang.logistics.widge.EndCityLayout;
import com.tordario.keithwang.logistics.widge.StartCityLayout;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 增加线路
 */
public class WriteAddLineActivity extends BaseActivity implements View.OnClickListener {

    private View backView;
    private View addStartCityView;
    private View addEndCityView;
    private LinearLayout endCityLayout;
    private LinearLayout startCityLayout;
    private Button saveButton;
    /**
     * Ids of the chosen end cities, in pick order. Index i here and in coverCityList always
     * describe the same pick, because backToEndCity appends to both together. Nothing removes
     * entries, so choosing the same city twice sends it twice.
     */
    private List<String> arriveCityIdList = new ArrayList<>();
    private List<String> coverCityList = new ArrayList<>();
    /**
     * Holds at most one entry, the start city's radiation-city name, because backToStartCity
     * clears it before adding.
     */
    private List<String> coverCityLists = new ArrayList<>();

    /**
     * End-city names, each followed by the separator "、", for example "A、B、"; getLine strips the
     * last character.
     */
    private StringBuilder arriveCitys = new StringBuilder();

    private String beginStartCity;

    private FileCache mFileCache;
    /**
     * Stays null when no company model is cached.
     */
    private String mCompanyID;
    private String beginCityId;
    /**
     * Overwritten on each end-city pick, so it holds only the radiation city of the latest end
     * city, or null if that city had none; addHttpData sends it as RadiationCityName.
     */
    private String coverCitys;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_add_line);
        // Must run after setContentView, because findViewById looks up views in the inflated
        // layout.
        initView();
        mFileCache = FileCache.get(this);
        final Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache.getAsObject("companyinfomodel");
        if (companyinfomodel != null)
            mCompanyID = companyinfomodel.getCompanyid();
    }

    private void initView() {
        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        addStartCityView = findViewById(R.id.view_add_start_city);
        addStartCityView.setOnClickListener(this);
        addEndCityView = findViewById(R.id.view_add_end_city);
        addEndCityView.setOnClickListener(this);
        startCityLayout = (LinearLayout) findViewById(R.id.start_city_layout);
        startCityLayout.setOnClickListener(this);
        endCityLayout = (LinearLayout) findViewById(R.id.end_city_layout);
        endCityLayout.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                addHttpData();
                break;
            case R.id.view_add_start_city:
                // The request codes 1 and 2 passed here are the ones onActivityResult switches on
                // to tell a start pick from an end pick.
                ActivityUtils.toChooseCityActivity(this, 1, ActivityUtils.From_Start_City);
                break;
            case R.id.view_add_end_city:
                ActivityUtils.toChooseCityActivity(this, 2, ActivityUtils.From_End_City);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent or a missing "cityLine" extra ends handling before the request code is
        // checked, and a result other than RESULT_OK is also ignored below.
        if (data != null) {
            ChooseStartCityPo chooseStartCityPo = (ChooseStartCityPo) data.getSerializableExtra("cityLine");
            if (chooseStartCityPo == null) {
                KLog.w("chooseStartCityPo  is null ? why ? ");
                return;
            }
            switch (requestCode) {
                case 1: // 开始城市
                    if (resultCode == Activity.RESULT_OK) {
                        backToStartCity(chooseStartCityPo);
                    }
                    break;
                case 2: // 终点城市
                    if (resultCode == Activity.RESULT_OK) {
                        backToEndCity(chooseStartCityPo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void backToStartCity(ChooseStartCityPo chooseStartCityPo) {
        // Clearing first keeps a single start-city row, so picking again replaces the earlier
        // start city instead of adding a second one.
        startCityLayout.removeAllViews();
        beginCityId = chooseStartCityPo.getCityid() + "";
        beginStartCity = chooseStartCityPo.getCityname();
        String radcityname = chooseStartCityPo.getRadiationcity();
        StartCityLayout cityLayout = new StartCityLayout(this);
        coverCityLists.clear();
        // A null radiation city is stored as an empty string, so the list always holds one entry
        // per pick.
        coverCityLists.add(radcityname == null ? "" : radcityname);
        cityLayout.setLine(chooseStartCityPo);
        startCityLayout.addView(cityLayout);
    }

    private void backToEndCity(ChooseStartCityPo line) {
        // The id is concatenated with "" to make it a string, because the request parameters map
        // holds only strings.
        arriveCityIdList.add(line.getCityid() + "");
        String radcityname = line.getRadiationcity();
        coverCityList.add(radcityname == null ? "" : radcityname);
        KLog.v("call backToEndCity radcityname : " + radcityname);
        arriveCitys.append(line.getCityname()).append("、");
        coverCitys = line.getRadiationcity();
        final EndCityLayout cityLayout = new EndCityLayout(this);
        cityLayout.setLine(line);
        endCityLayout.addView(cityLayout);

    }

    public void addHttpData() {
        showDialog();
        Map<String, String> params = new HashMap<>();

        // Each list becomes a JSON array string, or an empty string when nothing was picked; for
        // example, end ids "12" and "34" give [{"arrivecityid":"12"},{"arrivecityid":"34"}].
        String jsonStr = getArriveCitysParam(arriveCityIdList);
        String coverCitys = getCoverCitysParam(coverCityList);
        String coverCity = getCoverCitysParam(coverCityLists);
        params.put("ArriveCity", jsonStr);
        params.put("RadiationCity", coverCitys);
        params.put("BeginCityID", beginCityId);
        params.put("CompanyID", mCompanyID);
        // The local coverCitys above shadows the field, so this.coverCitys is needed to send the
        // latest end city's radiation name.
        params.put("RadiationCityName", this.coverCitys == null ? "" : this.coverCitys);
        params.put("MobileID", DeviceUtils.getImei(this));
        params.put("RadiationBenginCity", coverCity);

        String url = HttpUrlConstant.HOST + "/HomeIndex/LineInsert";

        KLog.v("print parameter: " + params);
        Request<JSONObject> request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                // The dialog is hidden before the code is checked, so it closes on both success
                // and failure.
                int code = ParseUtils.responseParse(response);
                hideDialog();
                switch (code) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        ToastUtil.TextToast(WriteAddLineActivity.this, getString(R.string.write_http_msg));
                        // The new line's id is read from the response's "shipping" field and
                        // combined with locally held names, so the caller gets a Line without a
                        // further request.
                        int lineId = JsonUtil.getInt(response, "shipping");
                        Line line = getLine(lineId);
                        Intent intent = new Intent();
                        intent.putExtra("line", line);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        ToastUtil.TextToast(WriteAddLineActivity.this, "提交失败");
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.TextToast(WriteAddLineActivity.this, "提交失败");
                hideDialog();
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    private Line getLine(int lineId) {
        Line line = new Line();
        line.lineId = lineId;
        line.startCityName = beginStartCity;
        // Example: picks "A" then "B" give "A、B、", and coverCitys becomes "A、B". With no end
        // cities the string is empty and coverCitys is left untouched.
        String arriveCityNames = arriveCitys.toString();
        // drop the trailing separator
        if (!TextUtils.isEmpty(arriveCityNames))
            line.coverCitys = arriveCityNames.substring(0, arriveCityNames.length() - 1);
        return line;
    }

    /**
     * Builds one {"arrivecityid": id} object per entry; org.json wraps each Map in a JSONObject
     * when it builds the array.
     */
    private String getArriveCitysParam(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return "";
        }
        List<Map> plist = new ArrayList<>();
        for (String string : list) {
            Map map = new HashMap<>();
            map.put("arrivecityid", string);
            plist.add(map);
        }
        JSONArray jsonArray = new JSONArray(plist);
        return jsonArray.toString();
    }

    /**
     * Same shape as getArriveCitysParam but keyed "radiationcityname". Empty-string entries are
     * kept, so ["", "X"] gives [{"radiationcityname":""},{"radiationcityname":"X"}].
     */
    private String getCoverCitysParam(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return "";
        }
        List<Map> plist = new ArrayList<>();
        for (String string : list) {
            Map map = new HashMap<>();
            map.put("radiationcityname", string);
            plist.add(map);
        }
        JSONArray jsonArray = new JSONArray(plist);
        return jsonArray.toString();
    }
}
