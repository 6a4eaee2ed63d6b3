/*
 * Searches for companies by keyword plus start and end city and lists the results with the keyword
 * highlighted. A search starts from the search button or from an editor action on the destination
 * field, while editor actions on the keyword and origin fields only move focus forward.
 * performSearch sends the three trimmed values to the server, turns each result into a Company
 * with a name and an id, and passes the list to displayData. displayData stores that list in
 * dataList and builds a new adapter over it, so a tapped row's index maps straight to the Company
 * sent to the detail screen.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Company;
import com.tordario.keithwang.logistics.http.HdGetRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.tordario.keithwang.logistics.utils.TextUtilTools;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
  private Button btnBack;
  private Button btnSearch;
  private EditText editSearchKeywords;
  private EditText editFromCity;
  private EditText editToCity;
  private ListView lvSearchResult;

  /**
   * The same list the adapter shows; it stays null until the first search has returned.
   */
  private List<Company> dataList;
  private CommonAdapter adapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);

    initView();
  }

  private void initTestData() {
    List<Company> list = GenerateDataUtil.searchResultList();
    displayData(list);
  }

  private void initView() {
    btnBack = (Button) findViewById(R.id.btn_back);
    btnSearch = (Button) findViewById(R.id.btn_search);
    editSearchKeywords = (EditText) findViewById(R.id.edit_search_keywords);
    editFromCity = (EditText) findViewById(R.id.edt_from_city);
    editToCity = (EditText) findViewById(R.id.edt_to_city);
    lvSearchResult = (ListView) findViewById(R.id.listView);

    btnBack.setOnClickListener(this);
    btnSearch.setOnClickListener(this);
    editToCity.setOnEditorActionListener(this);
    editFromCity.setOnEditorActionListener(this);
    editSearchKeywords.setOnEditorActionListener(this);

    lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(SearchActivity.this, CompanyCityDetailActivity.class);
        // The Company travels as an Intent extra, which the Intent API only accepts for
        // Serializable or Parcelable objects.
        intent.putExtra("company", dataList.get(i));
        startActivity(intent);
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_search:
        String startCity = editFromCity.getText().toString().trim();
        String endCity = editToCity.getText().toString().trim();
        String key = editSearchKeywords.getText().toString().trim();
        performSearch(startCity, endCity, key);
        break;
    }
  }

  private void performSearch(String startCity, String toCity, String keyword) {
    // Moves focus to the button and hides the keyboard, so the results are not covered while the
    // request runs.
    btnSearch.requestFocus();
    InputMethodManager imm = (InputMethodManager) this
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // 隐藏软键盘
    imm.hideSoftInputFromWindow(editFromCity.getWindowToken(), 0);
    showDialog();
    Map<String, String> params = new HashMap<>();
    // Blank fields are sent as empty strings; no field is required.
    params.put("StartCity", startCity);
    params.put("EndCity", toCity);
    params.put("com", keyword);
    String url = HttpUrlConstant.HOST + "/HomeIndex/GetSearchList";
    Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject jsonObject) {
        KLog.json(jsonObject == null ? "null" : jsonObject.toString());
        // Only the normal response state fills the list; other states just close the dialog.
        int code = ParseUtils.responseParse(jsonObject);
        hideDialog();
        switch (code) {
          case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
            try {
              List<Company> companyList = new ArrayList<Company>();
              JSONArray array = ParseUtils.responseParseToJsonArray(jsonObject);
              // An empty result still goes through displayData, which clears old rows and shows
              // the no-results toast.
              if (array.length() == 0) {
                displayData(companyList);
              } else {
                for (int i = 0; i < array.length(); i++) {
                  JSONObject object = array.getJSONObject(i);
                  String name = JsonUtil.getString(object, "uname");
                  int id = JsonUtil.getInt(object, "id");

                  Company company = new Company();
                  company.name = name;
                  company.id = id;

                  companyList.add(company);
                }

                displayData(companyList);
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
      }
    });
    request.setTag(this);
    addRequest(request);
  }

  private void displayData(List<Company> list) {

    // The toast does not stop the method; an empty adapter still replaces the previous results.
    if (CollectionUtils.isEmpty(list)) {
      ToastUtil.TextToast(this, "暂无对应的搜索结果");
    }

    dataList = list;
    adapter = new CommonAdapter<Company>(this, R.layout.item_search_result, dataList) {
      @Override public void convert(ViewHolder holder, Company item) {
        TextView textView = (TextView) holder.getConvertView().findViewById(R.id.text_company);
        // The keyword is read at bind time, so if the user edits the field after searching, the
        // rows highlight the new text.
        String key = editSearchKeywords.getText().toString().trim();
        textView.setText(TextUtilTools.highlight(item.name, key));
      }
    };

    lvSearchResult.setAdapter(adapter);
  }

  private void startToActivity(Company user) {
    Intent intent = new Intent(this, CompanyCityDetailActivity.class);
    intent.putExtra("company", user);
    startActivity(intent);
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

    // Enter on a hardware keyboard usually arrives as IME_ACTION_UNSPECIFIED, so it is handled the
    // same as Next or Search.
    if (textView == editSearchKeywords) {
      switch (actionId) {
        case EditorInfo.IME_ACTION_NEXT:
        case EditorInfo.IME_ACTION_UNSPECIFIED:
          editFromCity.requestFocus();
          break;
      }
    }
    if (textView == editFromCity) {
      switch (actionId) {
        case EditorInfo.IME_ACTION_UNSPECIFIED:
        case EditorInfo.IME_ACTION_NEXT:
          editToCity.requestFocus();
          break;
      }
    }
    if (textView == editToCity) {
      switch (actionId) {
        case EditorInfo.IME_ACTION_DONE:
        case EditorInfo.IME_ACTION_UNSPECIFIED:
        case EditorInfo.IME_ACTION_SEARCH:
          String startCity = editFromCity.getText().toString().trim();
          String endCity = editToCity.getText().toString().trim();
          String key = editSearchKeywords.getText().toString().trim();
          performSearch(startCity, endCity, key);
          break;
      }
    }
    // Returning false lets the default editor action run as well, after the focus change or search
    // above.
    return false;
  }
}
