/*
 * Lets the user edit an existing logistics line. On create it reads the company id from the file
 * cache, wires the click listeners, then loads the line named by the intent's "lineId" extra and
 * draws its start city and end cities. The parsed detail fills the start city, the end-city list,
 * two parallel lists of arrive-city ids and radiation-city names, and a running string of
 * arrive-city names. City picks that come back through onActivityResult add to the same lists.
 * Save posts those lists as JSON arrays with the begin city id, and on success hands a Line
 * summary back to the caller through setResult.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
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
import com.tordario.keithwang.logistics.data.ArriveCityPo;
import com.tordario.keithwang.logistics.data.ChooseStartCityPo;
import com.tordario.keithwang.logistics.data.City;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.data.Line;
import com.tordario.keithwang.logistics.data.LineEndCity;
import com.tordario.keithwang.logistics.data.LineStartCity;
import com.tordario.keithwang.logistics.data.WriteEditCityPo;
import com.tordario.keithwang.logistics.http.HdGetRequest;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写线路,修改line
 */
public class WriteModifyLineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Start city name copied into the Line returned on save; set from the server detail and
     * replaced by a newly picked start city.
     */
    private String beginStartCity;

    /**
     * Holds the radiation city of the most recently picked end city.
     */
    private String coverCitys;

    private View backView;

    private LinearLayout startCityLayout;

    private LinearLayout endCityLayout;

    private View addStartCityView;

    private View addEndCityView;

    private String lineId;

    private Button saveButton;

    private LineStartCity lineStartCity;

    /**
     * Filled only from the server detail and used only for drawing; picked end cities are not
     * added here.
     */
    private List<LineEndCity> lineEndCityList = new ArrayList<>();

    /**
     * End-city ids as strings, in the same order as coverCityList. backToEndCity checks it for
     * duplicates, and it becomes the ArriveCity parameter.
     */
    private List<String> arriveCityIdList = new ArrayList<>();

    /**
     * One entry per arrive city, with "" where the city has no radiation city, so index i always
     * matches arriveCityIdList index i.
     */
    private List<String> coverCityList = new ArrayList<>();
    //开始城市Id
    private String beginCityId;

    /**
     * Arrive-city names, each followed by "、"; getLine removes the final separator.
     */
    private StringBuilder arriveCitys = new StringBuilder();

    /**
     * Stays null when no "companyinfomodel" object is cached, and is then sent as is in the
     * CompanyID parameter.
     */
    private String mCompanyID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_line);
        Companyinfomodel companyinfomodel = (Companyinfomodel) FileCache.get(this).getAsObject("companyinfomodel");
        if (companyinfomodel != null)
            mCompanyID = companyinfomodel.getCompanyid();
        // Must run before the detail request, because the response callback draws into the layouts
        // that initView looks up.
        initView();

        // The same id is later sent back as the LineId parameter of the update request.
        lineId = getIntent().getStringExtra("lineId");
        requestLineDetail(lineId);
    }


    // 从服务器获取线路详情
    private void requestLineDetail(String lineId) {
        // 展示加载dialog
        showDialog();
        // GET request carrying the device IMEI as MobileID and the line id as LineID.
        String url = HttpUrlConstant.HOST + "/HomeIndex/LineDetial";

        Map<String, String> params = new HashMap<>();
        params.put("MobileID", DeviceUtils.getImei(this));
        params.put("LineID",lineId);
        Request<JSONObject> request = new HdGetRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json(response == null ? "null" : response.toString());
                        KLog.e("resonse : " + response);
                        hideDialog();
                        // Only the normal response state goes on to parsing; any other code is
                        // dropped silently once the dialog is hidden.
                        int code = ParseUtils.responseParse(response);
                        switch (code) {
                            case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                                try {
                                    // A JSONException while parsing is only logged, so the screen
                                    // keeps its empty layouts.
                                    JSONObject jsonObject = ParseUtils.responseParseToJsonObject(response);
                                    if (jsonObject != null) {
                                        parseJsonData(jsonObject);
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
                ToastUtil.TextToast(WriteModifyLineActivity.this,"请求失败,请检查一下你的网络!");
            }
        });
        // Tagging the request with the activity links it to this screen before it is handed to the
        // base class queue.
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Each part is drawn only when it has data, so an empty detail leaves the current views in
     * place.
     */
    private void displayData() {
        if(lineStartCity != null){
            fillStartCity(lineStartCity);
        }
        if(!CollectionUtils.isEmpty(lineEndCityList)){
            fillLineCityList(lineEndCityList);
        }
    }

    /**
     * Converts the detail JSON to WriteEditCityPo with Gson, then maps the begin city to a
     * LineStartCity and each arrive city to a LineEndCity. Contacts are copied field by field into
     * Contact and Contact.TelName objects.
     */
    private void parseJsonData(JSONObject jsonObject) throws JSONException {
        if(jsonObject != null){
            String data = jsonObject.toString();
            Type InfoType = new TypeToken<WriteEditCityPo>() {}.getType();
            Gson gson=new Gson();
            WriteEditCityPo writeEditCityPo=gson.fromJson(data,InfoType);
            if(writeEditCityPo != null){
               //开始城市
               ArriveCityPo beginCity = writeEditCityPo.getBeginCity();
                lineStartCity = new LineStartCity();
                City city = new City();
                city.cityName = beginCity.getCityname();
                city.cityId = beginCity.getId();
                lineStartCity.startCity = city;
                beginStartCity = beginCity.getCityname();
                List<Contact> startContactList = new ArrayList<>();
                // With a null contact list the start city gets an empty list, not null.
                if(beginCity.getContactsl() != null) {
                    for (int i = 0; i < beginCity.getContactsl().size(); i++) {
                        ArriveCityPo.Contactsl contactsl = beginCity.getContactsl().get(i);
                        Contact con = new Contact();
                        con.setWechat(contactsl.getWechat());
                        // TelName entries are built only when the contact has users; otherwise
                        // setList is never called for that contact.
                        if(!CollectionUtils.isEmpty(contactsl.getList())){
                            List<Contact.TelName> telNames = new ArrayList<>();
                            for(ArriveCityPo.UserInfo userInfo : contactsl.getList()){
                                Contact.TelName telName = new Contact.TelName();
                                telName.setName(userInfo.getName());
                                telName.setTel(userInfo.getTel());
                                telNames.add(telName);
                            }
                            con.setList(telNames);
                        }
                        con.setAddress(contactsl.getAddress());
                        con.setQq(contactsl.getQq());
                        startContactList.add(con);
                    }
                }
                lineStartCity.contactList = startContactList;
               //结束城市
                List<ArriveCityPo> list = writeEditCityPo.getArriveCity();

               // For each arrive city, adds one id, one radiation name and one display name.
               // Example: A (id 10, no radiation city) and B (id 12, radiation "X") give ids
               // ["10","12"], covers ["","X"] and names "A、B、".
               for(int i=0;i<list.size();i++){
                   ArriveCityPo arriveCityPo = list.get(i);

                   City city1 = new City();
                   arriveCityIdList.add(""+arriveCityPo.getId());
                   coverCityList.add(arriveCityPo.getRadiationcityname()==null?"":arriveCityPo.getRadiationcityname());
                   city1.cityId = arriveCityPo.getId();
                   city1.cityName = arriveCityPo.getCityname();
                   arriveCitys.append(arriveCityPo.getCityname()).append("、");

                   LineEndCity lineEndCity = new LineEndCity();
                   lineEndCity.endCity = city1;
                   List<Contact> endContactList = new ArrayList<>();
                   if (arriveCityPo.getContactsl() != null) {
                       for(int j = 0; j < arriveCityPo.getContactsl().size(); j++) {
                          ArriveCityPo.Contactsl contactsl = arriveCityPo.getContactsl().get(j);
                           Contact con = new Contact();
                           con.setWechat(contactsl.getWechat());
                           if(!CollectionUtils.isEmpty(contactsl.getList())){
                               List<Contact.TelName> telNames = new ArrayList<>();
                               for(ArriveCityPo.UserInfo userInfo : contactsl.getList()){
                                   Contact.TelName telName = new Contact.TelName();
                                   telName.setName(userInfo.getName());
                                   telName.setTel(userInfo.getTel());
                                   telNames.add(telName);
                               }
                               con.setList(telNames);
                           }
                           con.setAddress(contactsl.getAddress());
                           con.setQq(contactsl.getQq());
                           endContactList.add(con);
                       }
                   }
                   // Keeps the raw radiation name, which may be null, unlike coverCityList where
                   // null becomes "".
                   lineEndCity.coverCityNames = arriveCityPo.getRadiationcityname();
                   lineEndCity.contactList = endContactList;
                   lineEndCityList.add(lineEndCity);
               }

            }
        }
    }


    private Contact parseToContact(JSONObject contactJson) {
        return null;
    }

    /**
     * Every looked-up id must exist in activity_add_edit_line. Clicks on the two city containers
     * reach onClick but fall through to its default branch.
     */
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
                // Request code 1 routes the picked city to the start slot in onActivityResult, and
                // code 2 to the end list.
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
        // A null result intent, as when the picker is left without a choice, is ignored. Otherwise
        // the "cityLine" extra must hold a ChooseStartCityPo.
        if (data != null) {
            ChooseStartCityPo chooseStartCityPo = (ChooseStartCityPo) data.getSerializableExtra("cityLine");
            if (chooseStartCityPo == null) {
                KLog.w("chooseStartCityPo  is null ? why ? ");
                return;
            }
            // Other request codes are ignored, and a pick is applied only when the result is
            // RESULT_OK.
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        backToStartCity(chooseStartCityPo);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        backToEndCity(chooseStartCityPo);
                    }
                    break;
            }

        }
    }

    private void backToStartCity(ChooseStartCityPo chooseStartCityPo) {

        // Replaces the drawn start city. The beginCityId set here takes priority over the server's
        // id in addHttpData.
        startCityLayout.removeAllViews();
        beginCityId = chooseStartCityPo.getCityid()+"";
        beginStartCity = chooseStartCityPo.getCityname();
        StartCityLayout cityLayout = new StartCityLayout(this);
        cityLayout.setLine(chooseStartCityPo);
        startCityLayout.addView(cityLayout);
    }

    private void backToEndCity(ChooseStartCityPo chooseStartCityPo) {
        // Removes duplicates by the id string, so a city already in the list, whether from the
        // server or an earlier pick, is ignored without any message. New picks are added as views
        // after the existing ones rather than rebuilding the list.
        if(!arriveCityIdList.contains(""+chooseStartCityPo.getCityid())) {
            arriveCityIdList.add("" + chooseStartCityPo.getCityid());
            String radcityname = chooseStartCityPo.getRadiationcity();
            coverCityList.add(radcityname == null ? "" : radcityname);
            arriveCitys.append(chooseStartCityPo.getCityname()).append("、");
            coverCitys = chooseStartCityPo.getRadiationcity();
            EndCityLayout cityLayout = new EndCityLayout(this);
            cityLayout.setLine(chooseStartCityPo);
            endCityLayout.addView(cityLayout);
        }
    }

    /**
     * 填写页面展示
     */
    private void fillStartCity(LineStartCity line) {
        // Clears first so that repeated calls show exactly one start city view.
        startCityLayout.removeAllViews();
        StartCityLayout cityLayout = new StartCityLayout(this);
        cityLayout.setLine(line);
        startCityLayout.addView(cityLayout);
    }

    private void fillLineCityList(List<LineEndCity> lineList) {
        // Rebuilds the end-city container from scratch, one EndCityLayout per entry, in list
        // order.
        endCityLayout.removeAllViews();
        for (int i = 0; i < lineList.size(); i++) {
            LineEndCity endCity = lineList.get(i);
            EndCityLayout cityLayout = new EndCityLayout(this);
            cityLayout.setLine(endCity);
            endCityLayout.addView(cityLayout);
        }
    }

    public void addHttpData() {
        // 展示加载dialog
        showDialog();
        Map<String, String> params = new HashMap<String, String>();

        // Falls back to the server's start city id only when no start city was picked on this
        // screen.
        if(TextUtils.isEmpty(beginCityId) && lineStartCity != null){
            beginCityId = "" + lineStartCity.startCity.cityId;
        }
        // Empty lists are sent as "", not "[]"; see the two builder methods below.
        String jsonStr = getArriveCitysParam(arriveCityIdList);
        String coverCitys = getCoverCitysParam(coverCityList);
        params.put("ArriveCity", jsonStr);
        params.put("RadiationCity", coverCitys);
        params.put("LineId", lineId);
        params.put("BeginCityID",beginCityId);
        params.put("CompanyID",mCompanyID);
        params.put("MobileID",DeviceUtils.getImei(this));

        String url = HttpUrlConstant.HOST + "/HomeIndex/LineUpdate";
        KLog.v("print parameter: " +
                params);
        Request<JSONObject> request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                int code = ParseUtils.responseParse(response);
                hideDialog();
                switch (code) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL: {
                        ToastUtil.TextToast(WriteModifyLineActivity.this, getString(R.string.write_http_msg));
                        // The id placed in the returned Line is read from the response's
                        // "shipping" field.
                        int lineId = JsonUtil.getInt(response, "shipping");
                        Line line = getLine(lineId);
                        Intent intent = new Intent();
                        intent.putExtra("line" ,line);
                        // The caller receives the summary under the "line" extra before this
                        // screen closes.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                    default:
                        ToastUtil.TextToast(WriteModifyLineActivity.this, "提交失败");
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Both failure paths show the same message and hide the dialog, and the screen
                // stays open with its lists unchanged so save can be retried.
                ToastUtil.TextToast(WriteModifyLineActivity.this, "提交失败");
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
        // Example: "A、B、" gives coverCitys "A、B". When nothing was added, coverCitys stays unset.
        String arriveCityNames = arriveCitys.toString();
        if(!TextUtils.isEmpty(arriveCityNames)){
            // 去掉末尾的分隔符
            line.coverCitys  = arriveCityNames.substring(0,arriveCityNames.length()-1);
        }

        return line;
    }

    /**
     * ArriveCity: 目标城市id列表
     * [
     * {
     * "arrivecityid": "10"
     * }
     * ]
     */
    private String getArriveCitysParam(List<String> list) {
        String jsonStr ;
        if(CollectionUtils.isEmpty(list)){
            jsonStr = "";
        }else{
            // Wraps each id in a one-key map; JSONArray turns the maps into objects. Example:
            // ["10","12"] gives [{"arrivecityid":"10"},{"arrivecityid":"12"}].
            List<Map> plist = new ArrayList();

            for (String string: list) {
                Map map = new HashMap();
                map.put("arrivecityid",string);
                plist.add(map);
            }
            JSONArray jsonArray = new JSONArray(plist);
            jsonStr = jsonArray.toString();
        }

        return jsonStr;
    }
    /**
     * RadiationCity: 辐射城市名称列表
     * [
     * {
     * "radiationcityname": "贵港"
     * }
     * ]
     */
    private String getCoverCitysParam(List<String> list) {
        String jsonStr ;
        if(CollectionUtils.isEmpty(list)){
            jsonStr = "";
        }else{
            // Keeps "" entries so that position i still matches arrive city i. Example: ["","X"]
            // gives [{"radiationcityname":""},{"radiationcityname":"X"}].
            List<Map> plist = new ArrayList();

            for (String string: list) {
                Map map = new HashMap();
                map.put("radiationcityname",string);
                plist.add(map);
            }
            JSONArray jsonArray = new JSONArray(plist);
            jsonStr = jsonArray.toString();
        }

        return jsonStr;
    }
}
