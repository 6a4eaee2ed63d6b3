/*
 * Fetches this device's message list from the server, turns each JSON item into a Message and
 * shows the messages grouped by day, newest first, with a header row before each day. On creation
 * the screen requests the list; the response handler fills messageList and the counters, then
 * displayData builds an adapter over the grouped copy that constructMessageList produces. Tapping
 * a message opens its web page with request code 50, and onActivityResult marks that message read,
 * lowers the unread count and refreshes the list. The grouped copy holds the same Message objects
 * as messageList, so a change made through either list shows in the rows.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Message;
import com.tordario.keithwang.logistics.http.HdGetRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.DateUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.JsonUtil;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener {
  private Button btnBack;
  private View viewClear;
  private MultiItemCommonAdapter commonAdapter;
  private ListView listView;
  private TextView msgNumTextView;
  /**
   * Holds only real messages, without date headers. constructMessageList sorts it in place, so its
   * order matches the displayed rows.
   */
  private List<Message> messageList = new ArrayList<>();
  /**
   * Server totals from the last successful response; onActivityResult keeps notReadNum current as
   * messages are opened.
   */
  private int totalNum;
  private int notReadNum;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message);

    initView();
    requestMessageList();
  }

  @Override protected void onStart() {
    super.onStart();

  }

  private void initView() {
    btnBack = (Button) findViewById(R.id.btn_back);
    viewClear = findViewById(R.id.txt_clear);
    listView = (ListView) findViewById(R.id.listView);
    msgNumTextView = (TextView) findViewById(R.id.txt_collection_num);

    btnBack.setOnClickListener(this);
    viewClear.setOnClickListener(this);
  }

  private void displayData(List<Message> msgList) {
    // Two row kinds: isParent entries are the day headers that constructMessageList inserts, and
    // all others are real messages. The view types 0 and 1 must stay below getViewTypeCount.
    MultiItemTypeSupport multiItemSupport = new MultiItemTypeSupport<Message>() {
      @Override public int getLayoutId(int position, Message msg) {
        return msg.isParent ? R.layout.item_message_one : R.layout.item_message_two;
      }

      @Override public int getViewTypeCount() {
        return 2;
      }

      @Override public int getItemViewType(int position, Message msg) {
        return msg.isParent ? 0 : 1;
      }
    };

    commonAdapter = new MultiItemCommonAdapter<Message>(
        MessageActivity.this,
        constructMessageList(msgList),
        multiItemSupport) {
      // Header rows show only the day; message rows show title, plain-text content and a
      // background that depends on the read state.
      @Override public void convert(ViewHolder holder, final Message message) {
        switch (holder.getLayoutId()) {
          case R.layout.item_message_one:
            holder.setText(R.id.txt_msg_date, formatDate(message.date));
            break;
          case R.layout.item_message_two:
            if (
                message.isRead) {
              holder.getConvertView().setBackgroundResource(R.drawable.baisekuang);
            } else {
              holder.getConvertView().setBackgroundResource(R.drawable.message_page_content_bg);
            }
            holder.setText(R.id.txt_msg_title, message.title);
            holder.setText(R.id.txt_msg_content,
                Html.fromHtml(message.content == null ? "" : message.content).toString());
            holder.setOnClickListener(R.id.item_message_two_layout, new View.OnClickListener() {
              @Override public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, SysetmWebActivity.class);
                // The detail page URL carries both the message id and the device IMEI, which is
                // the same Mobile value used to fetch the list.
                intent.putExtra("url", HttpUrlConstant.HOST + "/Wap/News?id="
                    + message.id + "&Mobile=" + DeviceUtils.getImei(MessageActivity.this));
                intent.putExtra("title", "消息详情");
                intent.putExtra("messageId", message.id);
                // Request code 50 is the value onActivityResult checks; the result Intent must
                // carry messageId back for the row to be marked read.
                MessageActivity.this.startActivityForResult(intent, 50);
              }
            });
            break;
        }
      }
    };

    listView.setAdapter(commonAdapter);
  }

  /**
   * 更新消息阅读状态
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 50) {
      if (data != null) {
        // A result without messageId gives -1 and is ignored.
        int messageId = data.getIntExtra("messageId", -1);
        if (messageId != -1) {
          for (Message msg : messageList) {
            if (msg.id == messageId) {
              // The count only drops for a message that was still unread, so opening the same
              // message twice lowers it once, and it never goes below zero.
              if (notReadNum > 0 && !msg.isRead) {
                notReadNum--;
              }
              msgNumTextView.setText(totalNum + "条消息," + notReadNum + "条未读");
              msg.isRead = true;
              if (commonAdapter != null) {
                commonAdapter.notifyDataSetChanged();
              }

              // Stops at the first message with a matching id.
              break;
            }
          }
        }
      }
    }
  }

  private void testData() {
    List<Message> list = GenerateDataUtil.getMessageList();
  }

  /**
   * 根据日期给消息列表进行分组
   */
  private List<Message> constructMessageList(List<Message> list) {

    // Sorts the given list in place, newest first, so every date must be non-null.
    Collections.sort(list, new Comparator<Message>() {
      @Override public int compare(Message lhs, Message rhs) {
        return rhs.date.compareTo(lhs.date);
      }
    });

    List<Message> newList = new ArrayList<>();
    // The day key of the previous message; while it is null, the first message always gets a
    // header.
    String stringDate = null;
    // For messages A and B on day D1 and an older message C on day D2, the output is [header D1,
    // A, B, header D2, C]. A header copies the date of the first message of its day.
    for (Message msg : list) {
      if (TextUtils.isEmpty(stringDate)) {
        Message message = new Message();
        message.isParent = true;
        message.date = msg.date;
        newList.add(message);
        newList.add(msg);
        stringDate = formatDate(msg.date);
      } else {
        if (stringDate.equals(formatDate(msg.date))) {
          stringDate = formatDate(msg.date);
          newList.add(msg);
        } else {
          Message message = new Message();
          message.isParent = true;
          message.date = msg.date;
          newList.add(message);
          newList.add(msg);
          stringDate = formatDate(msg.date);
        }
      }
    }
    return newList;
  }

  private String formatDate(Date date) {
    // A fresh formatter on each call uses the default time zone, so messages are grouped by local
    // calendar day.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    return df.format(date);
  }

  /**
   * 请求数据
   */
  private void requestMessageList() {
    // The loading dialog is hidden in both the success and the error listener.
    showDialog();
    Map<String, String> params = new HashMap<String, String>();
    String imei = DeviceUtils.getImei(this);
    params.put("Mobile", imei);
    KLog.v("imei = " + imei);
    String url = HttpUrlConstant.HOST + "/HomeIndex/GetMessageList";

    Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject jsonObject) {
        KLog.json(jsonObject == null ? "null" : jsonObject.toString());
        hideDialog();
        // Only the normal response state is handled; any other state leaves the screen as it is.
        int code = ParseUtils.responseParse(jsonObject);
        switch (code) {
          case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
            try {
              // getInt throws if either count is missing, which skips the rest of the block,
              // including the list.
              notReadNum = jsonObject.getInt("noread");
              totalNum = jsonObject.getInt("total");
              // With zero total the counter text keeps whatever the layout shows.
              if (totalNum > 0) {
                msgNumTextView.setText(totalNum + "条消息," + notReadNum + "条未读");
              }
              JSONArray array = ParseUtils.responseParseToJsonArray(jsonObject);
              // An empty array leaves the previous list and adapter in place.
              if (array.length() != 0) {
                messageList.clear();
                for (int i = 0; i < array.length(); i++) {
                  JSONObject object = array.getJSONObject(i);
                  String content = JsonUtil.getString(object, "content");
                  int id = JsonUtil.getInt(object, "id");
                  String title = JsonUtil.getString(object, "title");
                  String strTime = JsonUtil.getString(object, "time");
                  boolean isRead = JsonUtil.getBoolean(object, "isread");
                  Message message = new Message();
                  message.isRead = isRead;
                  message.title = title;
                  message.content = content;
                  message.id = id;
                  message.date = DateUtils.parseToDay(strTime);
                  KLog.v("date : " + message.date);
                  messageList.add(message);
                }

                // Each successful load builds a new adapter rather than updating the old one.
                displayData(messageList);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              KLog.e("JSONException e = " + e);
            }
            break;
        }
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError volleyError) {
        hideDialog();
        new AlertDialogWrapper.Builder(MessageActivity.this)
            .setTitle("网络异常")
            .setMessage("网络异常,请检查你的网络是否联通!")
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .show();
      }
    });
    request.setTag(this);
    addRequest(request);
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
    }
  }
}
