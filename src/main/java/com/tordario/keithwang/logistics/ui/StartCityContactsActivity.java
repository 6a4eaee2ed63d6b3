/*
 * Fetches and lists the contacts a company has for a departure city. onCreate reads the company
 * id, both city ids and the departure city name from the launching Intent, sets the title and
 * starts a GET request. A normal response's "contactsl" array is parsed with Gson into Contact
 * objects. initData binds them to the ListView: each row shows the address, "QQ/WeChat" and one
 * tappable line per phone number. Tapping a number first posts a dial count through
 * statisticsRequest, then opens the dialer.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.http.HdGetRequest;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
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

public class StartCityContactsActivity extends BaseActivity{

    private TextView titleTextView,
                     contactNumTextView;

    private ListView listView;


    private Button btnBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        initView();

        Intent intentIn = getIntent();
        int cid,fromCityId,endCityId;
        String fromCityName;
        // A missing extra falls back to -1, and the string concatenation below sends it to the
        // server as "-1".
        cid = intentIn.getIntExtra("companyId", -1);
        fromCityId = intentIn.getIntExtra("fromCityId",-1);
        endCityId = intentIn.getIntExtra("endCityId",-1);
        fromCityName = intentIn.getStringExtra("fromCityName");
        performSearchContacts(cid+"", fromCityId+"", endCityId+"");

        titleTextView.setText("联系方式-出发城市("+fromCityName+")");
    }


    private void initTestData(){
        List<Contact> contactList = new ArrayList<>();

        Contact contact1 = new Contact();
        contactList.add(contact1);

        Contact contact2 = new Contact();
        contactList.add(contact2);

        Contact contact3 = new Contact();
        contactList.add(contact3);
    }

    /**
     * Binds the parsed list to the ListView. The count label is set only for a non-empty list, so
     * it keeps its layout text otherwise. The adapter is set for any non-null list, while
     * parseJsonToContactList returns null for an empty array, so an empty result leaves the
     * ListView without an adapter.
     */
    private void initData(final List<Contact> list) {

        if(!CollectionUtils.isEmpty(list)) {
            contactNumTextView.setText(list.size() + "个联系方式");
        }

        if (list != null) {
            listView.setAdapter(new CommonAdapter<Contact>(this, R.layout.item_contact, list) {
                @Override
                public void convert(ViewHolder holder, Contact contact) {
                    holder.setText(R.id.txt_address, contact.getAddress());


                    String qq = contact.getQq();
                    String weixin = contact.getWechat();
                    // A null or empty value is replaced by "无" so both halves always show, e.g. QQ
                    // "12345" and no WeChat gives "12345/无".
                    qq = (qq ==null||TextUtils.isEmpty(qq))?"无":qq;
                    weixin = (weixin ==null||TextUtils.isEmpty(weixin))?"无":weixin;
                    String qqWeixin = qq + "/" + weixin;

                    holder.setText(R.id.txt_qq_weixin, qqWeixin);

                    List<Contact.TelName> phoneList = contact.getList();
                    // Recycled item views may still hold the phone rows of a previous contact
                    LinearLayout layout = (LinearLayout) holder.getConvertView().findViewById(R.id.phone_content_layout);
                    layout.removeAllViews();
                    // The fixed first-phone line is also reset, so a contact without phones does
                    // not keep the text or dial target of a recycled row.
                    holder.setText(R.id.txt_phone_and_username_one, "");
                    holder.setOnClickListener(R.id.txt_phone_and_username_one, null);

                    if (!CollectionUtils.isEmpty(phoneList)) {
                        // The first number goes into the fixed line of the item layout. Any
                        // further numbers are inflated below into phone_content_layout.
                        final Contact.TelName telName = phoneList.get(0);
                        final String phoneName =telName.getTel();
                        final String name = telName.getName();

                        holder.setText(R.id.txt_phone_and_username_one, phoneName + "(" + name + ")");
                        holder.setOnClickListener(R.id.txt_phone_and_username_one, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The count request is only logged, and the dialer opens without
                                // waiting for it.
                                statisticsRequest();
                                // ACTION_DIAL only fills in the dialer with the number, and the
                                // user still places the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneName));
                                startActivity(intent);
                            }
                        });

                        int size = phoneList.size();
                        // For example, with three numbers, index 0 uses the fixed line and indices
                        // 1 and 2 each get an inflated layout_phone_name view.
                        if (size != 1) {
                            for (int i = 1; i < size; i++) {
                                View view = View.inflate(StartCityContactsActivity.this,R.layout.layout_phone_name,null);
                                TextView phoneTextView = (TextView) view.findViewById(R.id.txt_phone_and_username_one);
                                Contact.TelName telName1 = phoneList.get(i);
                                // Each loop pass takes its own final copy, so every listener dials
                                // the number of its own row.
                                final String phoneName1 =telName1.getTel();
                                String name1 = telName1.getName();
                                phoneTextView.setText(phoneName1 + "(" + name1 + ")");
                                phoneTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        statisticsRequest();
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneName1));
                                        startActivity(intent);
                                    }
                                });
                                layout.addView(view);
                            }
                        }
                    }
                }
            });
        }
    }

    private void initView(){
        contactNumTextView = (TextView) findViewById(R.id.txt_collection_num);
        titleTextView = (TextView) findViewById(R.id.txt_title);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
    }



    /**
     * Shows the progress dialog and sends a GET with Cid and StartCityId. Both the success and
     * error listeners hide the dialog again. The Volley tag set below ties the request to this
     * activity.
     */
    private void performSearchContacts(String cid, String sCityId, String eCityId){
        showDialog();
        Map<String,String> map = new HashMap<>();
        map.put("Cid", cid);
        map.put("StartCityId", sCityId);

        String url = HttpUrlConstant.HOST + "/HomeIndex/GetComCollectionSCList";

        HdGetRequest request = new HdGetRequest(url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                KLog.json(response == null ? "null" : response.toString());
                // ParseUtils turns the response into a state code. Only HTTP_RESPONSE_STATE_NORMAL
                // shows data, and any other state is dropped without a message.
                int errorCode = ParseUtils.responseParse(response);

                // The dialog is hidden before the switch, so it closes whatever state comes back.
                hideDialog();

                switch (errorCode) {
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        try {
                            List<Contact> list = parseJsonToContactList(response);
                            displayData(list);
                        } catch(JSONException e){
                            e.printStackTrace();
                            KLog.e("JsonException"+e);
                        }

                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();

                // A transport failure shows a network error dialog whose single button only
                // dismisses it.
                new AlertDialogWrapper.Builder(StartCityContactsActivity.this)
                        .setTitle("网络异常")
                        .setMessage("网络异常,请检查你的网络是否联通!")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        request.setTag(this);
        addRequest(request);
    }


    /**
     * getJSONArray throws JSONException when "contactsl" is missing or not an array, and the
     * caller catches it. Each element is read back as a JSON string and deserialized by Gson into
     * a Contact. An empty array returns null, not an empty list.
     */
    private List<Contact> parseJsonToContactList(JSONObject jsonObject) throws JSONException{


        JSONArray contactsJsonArray = jsonObject.getJSONArray("contactsl");
        Type InfoType = null;
        List<Contact> list = null;

        if(contactsJsonArray != null && contactsJsonArray.length() > 0) {
            list = new ArrayList<>();

            for(int i = 0; i < contactsJsonArray.length(); i++) {

                InfoType = new TypeToken<Contact>() {}.getType();

                Contact contactPo = new Gson().fromJson(contactsJsonArray.getString(i), InfoType);

                list.add(contactPo);

            }

        }

        return list;
    }

    private void displayData(List<Contact> contacts){

        initData(contacts);

    }


    /**
     * Posts to DialSum with no parameters each time a number is tapped. Both outcomes are only
     * logged, and the request gets no tag.
     */
    private void statisticsRequest(){


        String url = HttpUrlConstant.HOST + "/HomeIndex/DialSum";

        Request request = new HdPostRequest(url, null, new Response.Listener<JSONObject>() {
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
