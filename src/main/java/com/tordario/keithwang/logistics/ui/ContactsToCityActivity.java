/*
 * Shows the contacts one company has in one arrival city, with a grid of the cities it covers from
 * there. It reads the company id, city id and city name from the launching intent, then fetches
 * the data with a GET request. The response callback fills the shared coverCityList field first,
 * then parses the contacts and passes them through displayData to initData, which binds both
 * adapters. Because of that order the grid already holds the city names when it is bound. Tapping
 * any phone number posts a dial-count request and then opens the dialer with that number.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.http.HdGetRequest;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsToCityActivity extends BaseActivity {
    private TextView titleTextView;
    private TextView contactNumTextView;
    private ListView listView;
    private GridView gridView;
    private TextView coverCityNumTextView;
    /**
     * Names of the covered cities, filled by parseCoverCityList from the response and bound to the
     * grid in initData; it is only ever appended to.
     */
    private List<String> coverCityList=new ArrayList<>();
    private Button btnBack;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_to_city);
        initView();

        Intent intent = getIntent();
        // A missing extra gives -1, which is still sent to the server as the string "-1".
        int companyId=intent.getIntExtra("companyId",-1);
        int endCityId=intent.getIntExtra("endCityId",-1);
        String toCityName=intent.getStringExtra("toCityName");
        // The ids travel as strings because the request parameters are a String-to-String map.
        performSearchContacts("" + companyId,""+endCityId);

        // String concatenation turns a missing toCityName into the text "null" in the title.
        titleTextView.setText("联系方式-到达城市("+toCityName+")");
    }

    private void initTestData() {
        List<Contact> contactList = new ArrayList<Contact>();
        contactList.add(new Contact());
        contactList.add(new Contact());
        contactList.add(new Contact());
        initData(contactList);

    }

    /**
     * The count label is only set for a non-empty list, and both adapters, including the
     * cover-city grid, are only bound when the list is non-null. So a null result from
     * parseJsonToContactList leaves the list and the grid empty.
     */
    private void initData(final List<Contact> contactList) {
        if (!CollectionUtils.isEmpty(contactList)) {
            contactNumTextView.setText("" + contactList.size() + "个联系方式");
        }


        if(contactList!=null) {
            listView.setAdapter(new CommonAdapter<Contact>(this, R.layout.item_contact, contactList) {
                @Override
                public void convert(ViewHolder viewHolder, Contact contact) {
                    viewHolder.setText(R.id.txt_address, contact.getAddress());
                    final String qq = contact.getQq();
                    final String weixin = contact.getWechat();

                    // An empty QQ or WeChat value shows as "无"; for example qq "123" with no
                    // WeChat gives "123/无".
                    String qqWeixin = new StringBuilder().append(TextUtils.isEmpty(qq)?"无":qq)
                            .append("/").append(TextUtils.isEmpty(weixin) ? "无" : weixin)
                            .toString();
                    viewHolder.setText(R.id.txt_qq_weixin, qqWeixin);
                    List<Contact.TelName> infoList = contact.getList();
                    //处理多余的phonename
                    LinearLayout phoneContentLayout = (LinearLayout) viewHolder.getConvertView().findViewById(R.id.phone_content_layout);
                    // Rows are recycled by the list, so the numbers left from an earlier contact
                    // are cleared before this contact's are set.
                    phoneContentLayout.removeAllViews();
                    // Resets the fixed first-number view so a recycled row from an earlier contact
                    // shows no stale number or click handler when this contact has none.
                    viewHolder.setText(R.id.txt_phone_and_username_one, "");
                    viewHolder.setOnClickListener(R.id.txt_phone_and_username_one, null);
                    if (!CollectionUtils.isEmpty(infoList)) {
                        // The first number goes into the row's fixed text view; numbers from index
                        // 1 on are inflated into phoneContentLayout. With three entries, index 0
                        // fills the fixed view and indexes 1 and 2 become two added rows.
                        Contact.TelName telName = infoList.get(0);
                        String phoneName =telName.getTel();
                        String name=telName.getName();
                        viewHolder.setText(R.id.txt_phone_and_username_one,
                                phoneName+ "(" + name + ")");
                        viewHolder.setOnClickListener(R.id.txt_phone_and_username_one, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The count request is only queued and not waited for, so the
                                // dialer opens whatever its outcome; ACTION_DIAL fills in the
                                // number without placing the call.
                                statisticsRequest();
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phoneName));
                                startActivity(intent);
                            }
                        });
                        final int size = infoList.size();
                        if (size != 1) {

                            // Each extra number gets its own inflated view whose listener captures
                            // that entry's number, so every row dials its own phone.
                            for (int i = 1; i < size; i++) {
                                View phoneNameParentView = View.inflate(ContactsToCityActivity.this, R.layout.layout_phone_name, null);
                                TextView textView = ((TextView) phoneNameParentView.findViewById(R.id.txt_phone_and_username_one));
                                Contact.TelName telInfo = infoList.get(i);
                                String phoneName1 =telInfo.getTel();
                                String name1 = telInfo.getName();
                                textView
                                        .setText(phoneName1 + "(" + name1 + ")");
                                textView
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                statisticsRequest();
                                                Intent intent = new Intent(
                                                        Intent.ACTION_DIAL,
                                                        Uri.parse("tel:" + phoneName1));
                                                startActivity(intent);
                                            }
                                        });
                                phoneContentLayout.addView(phoneNameParentView);
                            }
                        }
                    }
                }
            });

            // The label and grid reflect whatever coverCityList holds when this runs, which is why
            // the response callback parses the cities before the contacts.
            coverCityNumTextView.setText(""+coverCityList.size()+"个辐射城市");
            gridView.setAdapter(new CommonAdapter<String>(this,R.layout.item_cover_city_for_end_city,coverCityList) {
                @Override
                public void convert(ViewHolder viewHolder, String coverCityName) {
                    viewHolder.setText(R.id.txt_cover_city, coverCityName);
                }
            });
        }
    }

    private void initView() {
        contactNumTextView = (TextView)findViewById(R.id.txt_collection_num);
        titleTextView = (TextView) findViewById(R.id.txt_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        gridView = (GridView) findViewById(R.id.gridView);
        coverCityNumTextView = (TextView) findViewById(R.id.txt_cover_city_num);
    }

    /**
     * Shows the progress dialog, which both the success and the error callback hide again.
     */
    private void performSearchContacts(String companyId,String endcityId) {
        showDialog();

        Map<String, String> params = new HashMap<String, String>();
        params.put("Cid", companyId);
        params.put("EndCityId", endcityId);
        String url = HttpUrlConstant.HOST + "/HomeIndex/GetComCollectionECList";
        HdGetRequest request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                // The dialog is hidden for every state, but only the normal state goes on to parse
                // data; any other state leaves the screen as it is.
                int state = ParseUtils.responseParse(response);
                hideDialog();
                switch (state) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        try {
                            JSONArray data = ParseUtils.responseParseToJsonArray(response);
                            // With an empty data array neither the city grid nor the contact list
                            // gets an adapter.
                            if(data.length()==0){
                                //没有数据直接返回
                                return;
                            }
                            JSONObject jsonObject = data.getJSONObject(0);
                            if(jsonObject!=null){
                                //获取数据一
                                try{
                                    parseCoverCityList(response);
                                }catch (Exception e){
                                    KLog.w("---------------coverCityJsonArray "+e);
                                }


                                //获取联系方式
                                List<Contact> contacts = parseJsonToContactList(response);
                                displayData(contacts);//展示数据

                            }
                        } catch (JSONException  e) {
                            e.printStackTrace();
                            KLog.e("JsonException"+e);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideDialog();
                // Network failures get a modal dialog with a single OK button that just dismisses
                // it.
                new AlertDialogWrapper.Builder(
                        ContactsToCityActivity.this)
                        .setTitle("网络异常")
                        .setMessage("网络异常,请检查你的网络是否联通!")
                        .setNegativeButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });
        // Tagging with the activity lets Volley cancel the request by this tag.
        request.setTag(this);
        addRequest(request);

    }

    /**
     * Reads the "contactsl" array of the first data object and maps each element to a Contact with
     * Gson. It returns null, not an empty list, when the data or that array is empty, and
     * getJSONArray throws JSONException if the key is absent.
     */
    private List<Contact> parseJsonToContactList(JSONObject response) throws JSONException {
        JSONArray data = ParseUtils.responseParseToJsonArray(response);
        if (data == null || data.length() <= 0) {
            return null;
        }
        JSONObject jsonObject = data.getJSONObject(0);
        JSONArray contactsJsonArray = jsonObject.getJSONArray("contactsl");
        if (contactsJsonArray != null && contactsJsonArray.length() > 0) {
            List<Contact> contactList = new ArrayList<>();
            for (int i = 0; i < contactsJsonArray.length(); i++) {
                Type InfoType = new TypeToken<Contact>() {}.getType();
                // getString gives the element's JSON text, which Gson then parses into a Contact.
                String json = contactsJsonArray.getString(i);
                Gson gson = new Gson();
                Contact contactPo = gson.fromJson(json, InfoType);
                contactList.add(contactPo);
            }
            return contactList;
        }
        return null;
    }

    /**
     * Appends the non-empty "uname" values from the first data object's "data1" array to
     * coverCityList; entries without a name are skipped, and a missing "data1" key throws
     * JSONException.
     */
    private void parseCoverCityList(JSONObject response) throws JSONException {
        JSONArray data = ParseUtils.responseParseToJsonArray(response);
        if (data == null || data.length() <= 0) {
            return;
        }
        JSONObject jsonObject = data.getJSONObject(0);
        JSONArray coverCityJsonArray = jsonObject.getJSONArray("data1");
        if (coverCityJsonArray != null && coverCityJsonArray.length() > 0) {
            for (int i = 0; i < coverCityJsonArray.length(); i++) {
                String coverCityName = JsonUtil.getString(coverCityJsonArray.getJSONObject(i), "uname");
                if(!TextUtils.isEmpty(coverCityName)){
                    coverCityList.add(coverCityName);
                }
            }
        }
    }

    // 设置适配器
    private void displayData(List<Contact> contactList) {
        initData(contactList);
    }



    /**
     * 拨号次数统计
     */
    private void statisticsRequest() {
        String url = HttpUrlConstant.HOST + "/HomeIndex/DialSum";
        // Posts with no parameters; both callbacks only log, so the count result never reaches the
        // screen.
        com.android.volley.Request<JSONObject> request = new HdPostRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        KLog.json("response:"+response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.json("VolleyError:"+error);
                    }

                });
        addRequest(request);
    }
}
