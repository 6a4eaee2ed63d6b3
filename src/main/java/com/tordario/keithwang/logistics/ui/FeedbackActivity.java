/*
 * Shows the feedback this device has sent, fetched from the server by the device's IMEI, and lets
 * the user clear it or go write new feedback. Every onResume calls requestFeedbackList, which
 * posts the IMEI, turns the JSON array into Feedback objects and passes them to displayData.
 * displayData sorts them newest first and binds them to a list adapter. Clearing posts to a second
 * endpoint and then fetches the list again. The dialog is shown before each request and hidden in
 * both the success and error callbacks, so every request path ends with the dialog closed.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Feedback;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.ArrayUtils;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DateUtils;
import com.tordario.keithwang.logistics.utils.DensityUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.MultiItemCommonAdapter;
import com.zhy.base.adapter.abslistview.MultiItemTypeSupport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back, clear and write-feedback views registered in
 * initView.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private Button btnBack;
    private View btnFeedback;
    /**
     * Stays null until the first response with at least one item. The clear button checks it for
     * null or empty before anything else, so clearing is never attempted with no data.
     */
    private List<Feedback> feedbackList;
    /**
     * Created anew on each non-empty response in displayData. It stays null if nothing has been
     * loaded, which is why the delete callback checks it before notifying.
     */
    private MultiItemCommonAdapter multiItemCommonAdapter;
    private ListView listView;
    private TextView txtFeedbackNum;
    private View viewClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Only finds views and wires listeners here; the first data load happens in onResume,
        // which runs after onCreate.
        initView();
    }

    private void initView(){
        btnBack = (Button)findViewById(R.id.btn_back);
        btnFeedback = findViewById(R.id.txt_i_want_to_feedback);
        viewClear = findViewById(R.id.txt_clear);
        txtFeedbackNum = (TextView)findViewById(R.id.txt_collection_num);
        listView = (ListView)findViewById(R.id.listView);

        btnBack.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        viewClear.setOnClickListener(this);


    }

    /**
     * Sorts the list in place by date ascending and returns a new list with a header Feedback
     * (isParent true, carrying only the date) placed before the first message of each calendar
     * day. For example, two messages on one day and one on the next give header, message, message,
     * header, message. stringDate is empty only for the first message, so the first item always
     * gets a header. A message with a null date would fail in both the comparator and formatDate.
     */
    private List<Feedback> constructMessageList(List<Feedback> list){
        Collections.sort(list, new Comparator<Feedback>() {
            @Override
            public int compare(Feedback lhs, Feedback rhs) {
                return lhs.date.compareTo(rhs.date);
            }
        });

        List<Feedback> newList =  new ArrayList<Feedback>();
        String stringDate = null;
        for(Feedback message : list){
            KLog.v("------------date : " + formatDate(message.date));
            if(TextUtils.isEmpty(stringDate)){
                Feedback msg = new Feedback();
                msg.isParent = true;
                msg.date = message.date;
                newList.add(msg);
                newList.add(message);
                stringDate = formatDate(message.date);
                continue;
            }

            // Days are compared as yyyy-MM-dd strings, not as Date values, so messages at
            // different times on the same local day fall into one group.
            if(stringDate.equals(formatDate(message.date))){
                stringDate = formatDate(message.date);

                newList.add(message);
            }
            else{
                Feedback msg = new Feedback();
                msg.isParent = true;
                msg.date = message.date;
                newList.add(msg);
                newList.add(message);
                stringDate = formatDate(message.date);

            }
        }

        return  newList;
    }

    private String formatDate(Date date){
        // A new SimpleDateFormat is built on every call. It uses the default locale and time zone,
        // so the day boundaries follow the device's clock settings.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
         return df.format(date);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list each time the user comes back to this
        // screen, not just on first creation.
        requestFeedbackList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_clear:
                // With nothing loaded, or after the list was emptied, the clear tap does nothing
                // and shows no dialog.
                if(CollectionUtils.isEmpty(feedbackList)){
                    return;
                }
                else{
                    //删除反馈列表
                    new MaterialDialog.Builder(this)
                            .title("清除反馈列表")
                            .content("你确认要清除反馈列表吗?")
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
                                    // The delete request runs only after the user confirms. The
                                    // positive callback does not dismiss the dialog itself.
                                    deleteFeedbacklist();
                                }
                            })
                            .show();
                }

                break;
            case R.id.txt_i_want_to_feedback:
                // Opens the writing screen and closes this one. When the user comes back, a fresh
                // instance is created and its onResume loads the list again.
                Intent intent = new Intent(this, FeedbackWriteActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 删除反馈列表
     */
    private void deleteFeedbacklist(){
        // The device IMEI goes in the query string, and no body params are passed. The server call
        // therefore clears whatever feedback is tied to this device.
        showDialog();
        String url = HttpUrlConstant.HOST + "/HomeIndex/EmptyMessage?MobileID="+ DeviceUtils.getImei(this);

        Request<JSONObject> request = new HdPostRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                hideDialog();
                int code = ParseUtils.responseParse(response);
                switch (code){
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        ToastUtil.TextToast(FeedbackActivity.this , "删除成功");
                        // feedbackList is non-null here, because this request is only sent after
                        // the non-empty check in onClick. Clearing the same list object the
                        // adapter holds is what lets notifyDataSetChanged empty the visible rows.
                        feedbackList.clear();
                        if(null != multiItemCommonAdapter){
                            multiItemCommonAdapter.notifyDataSetChanged();
                        }
                        // The count is reset here directly because the follow-up request skips
                        // displayData when it gets an empty array. Without this, the old count
                        // would stay on screen.
                        txtFeedbackNum.setText(0 + "个反馈");
                        requestFeedbackList();
                        break;
                    // Any non-normal response code only hides the dialog. The list and count are
                    // left as they were, and no message is shown.
                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        });
        // Tags the request with this activity, so Volley requests can be cancelled together by
        // this tag.
        request.setTag(this);
        addRequest(request);
    }

    /**
     * 显示反馈列表
     * @param list
     */
    private void displayData(List<Feedback> list){
        // An empty or null list leaves the previous count, list and adapter in place. Clearing
        // therefore relies on deleteFeedbacklist to reset the screen itself.
        if(!CollectionUtils.isEmpty(list)){

            txtFeedbackNum.setText(list.size() + "个反馈信息");
            // Keeps a reference to the same list the adapter will hold. The in-place sort and a
            // later clear() both act on the rows that are shown.
            feedbackList = list;
            // Sorts by date descending, so the newest feedback is at the top.
            Collections.sort(feedbackList, new Comparator<Feedback>() {
                @Override
                public int compare(Feedback lhs, Feedback rhs) {
                    return rhs.date.compareTo(lhs.date);
                }
            });

            MultiItemTypeSupport multiItemSupport = new MultiItemTypeSupport<Feedback>() {
                @Override
                public int getLayoutId(int position, Feedback feedback) {
                    // Every item, header or not, is drawn with the same feedback layout.
                    return R.layout.item_feedback_two;
                }

                @Override
                public int getViewTypeCount() {
                    return 1;
                }

                @Override
                public int getItemViewType(int position, Feedback feedback) {
                    return feedback.isParent ? 0 : 1;
                }
            };

            // A new adapter is set on each load instead of updating the old one. This replaces the
            // ListView contents and resets its scroll position.
            multiItemCommonAdapter = new  MultiItemCommonAdapter<Feedback>(this, feedbackList,multiItemSupport) {

                @Override
                public void convert(ViewHolder holder, Feedback feedback) {
                    switch (holder.getLayoutId()){
                        case R.layout.item_feedback_two:
                            holder.setText(R.id.txt_feedback_content , feedback.content);
                            holder.setText(R.id.txt_username , feedback.username);
                            holder.setText(R.id.txt_phone , feedback.phoneNumber);
                            //添加子布局
                            LinearLayout linearLayout = (LinearLayout) holder.getConvertView().findViewById(R.id.image_layout);
                            // Row views are recycled by the ListView, so the image row is emptied
                            // first. Otherwise images from a previously bound item would remain
                            // and new ones would pile up.
                            linearLayout.removeAllViews();

                            // The server may send no URLs, either as an empty value or as the
                            // literal text "null". Both cases leave the image row empty.
                            if(TextUtils.isEmpty(feedback.picUrls) || "null".equals(feedback.picUrls)){

                            }
                            else{
                                // Multiple image URLs arrive as one string separated by
                                // semicolons. For example, "a;b" gives two thumbnails.
                                String[] picArr = feedback.picUrls.split(";");
                                if(!ArrayUtils.isEmpty(picArr)){
                                    for(final String url : picArr){
                                        ImageView imageView = new ImageView(FeedbackActivity.this);
                                        // Each thumbnail is a 60dp square, converted to pixels for
                                        // the current screen density. A 10dp left padding
                                        // separates it from its neighbour, and Glide loads the
                                        // image center-cropped into the view.
                                        int width = DensityUtils.dip2px(FeedbackActivity.this,60);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width ,width);
                                        imageView.setLayoutParams(layoutParams);
                                        Glide.with(FeedbackActivity.this).load(url).centerCrop().into(imageView);
                                        imageView.setPadding(DensityUtils.dip2px(FeedbackActivity.this , 10),0,0 ,0);
                                        linearLayout.addView(imageView);

                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The url is captured as final, so each thumbnail
                                                // opens its own full image in the dialog fragment.
                                                ImageDialogFragment.newInstance(url).show(getSupportFragmentManager(),"imageUrl");
                                            }
                                        });
                                    }
                                }
                            }


                            break;
                    }
                }
            };

            listView.setAdapter(multiItemCommonAdapter);
        }
    }

    /**
     * 请求反馈列表
     */
    private void requestFeedbackList(){
        showDialog();
        String url = HttpUrlConstant.HOST + "/HomeIndex/GetRetroaction";
        Map<String,String> params = new HashMap<>();
        // The device IMEI is the only identifier sent. It is what ties the returned feedback to
        // this device, and the same value is used by the clear call.
        params.put("Mobile", DeviceUtils.getImei(this));

        Request<JSONObject> request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response == null ? "null" : response.toString());
                hideDialog();
                int code = ParseUtils.responseParse(response);
                switch (code){
                    case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                        try {
                            // Parsing sits inside the NORMAL branch, so other codes never touch
                            // the payload. A JSONException is only logged and leaves the screen
                            // unchanged.
                            JSONArray jsonArray = ParseUtils.responseParseToJsonArray(response);
                            // An empty array skips displayData entirely. This is why clearing
                            // resets the count by hand instead of relying on this refresh.
                            if(jsonArray.length() != 0){

                                List<Feedback> list = new ArrayList<Feedback>();
                                for(int i = 0  ; i < jsonArray.length() ; i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String content = JsonUtil.getString(jsonObject,"content");
                                    int id = JsonUtil.getInt(jsonObject,"id");
                                    String uname = JsonUtil.getString(jsonObject , "uname");
                                    String phone = JsonUtil.getString(jsonObject , "phone");
                                    String urls = JsonUtil.getString(jsonObject , "url");
                                    // The time string is turned into a Date by
                                    // DateUtils.parseToDate. The date sort in displayData depends
                                    // on every item ending up with a non-null date.
                                    String time  = JsonUtil.getString(jsonObject,"time");
                                    KLog.v("res time : " + time);
                                    Feedback feedback = new Feedback();
                                    feedback.phoneNumber = phone;
                                    feedback.content = content;
                                    feedback.username = uname;
                                    feedback.id = id;
                                    feedback.picUrls = urls;
                                    feedback.date = DateUtils.parseToDate(time);
                                    list.add(feedback);
                                }

                                displayData(list);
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
                // Network or server errors only hide the dialog. No retry or message is shown, and
                // the old list stays visible.
                hideDialog();
            }
        });
        request.setTag(this);
        addRequest(request);
    }

}
