/*
 * Lists the companies saved in SharePreferenceStore, with a count label, and keeps that store in
 * step with what the user removes. displayStoredCompanies loads the list once in onCreate and
 * builds the adapter only when the list is non-empty. A swipe on a row deletes that one company,
 * and txt_clear deletes all of them. Both ask for confirmation, then change the in-memory list,
 * the adapter, the count text and the store together. Tapping a row or its iv_more button opens
 * CompanyCityDetailActivity with the Company. onCreate also sends a POST to /HomeIndex/Shoucang.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Company;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.store.SharePreferenceStore;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DensityUtils;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectionActivity extends BaseActivity implements View.OnClickListener {
    private Button btnBack;
    private View viewClear;
    private TextView txtCollectionNum;
    private SwipeMenuListView lvCollection;

    /**
     * Stays null when nothing was stored; the delete and clear paths check it before notifying.
     */
    private CommonAdapter<Company> companyCommonAdapter;
    /**
     * Filled from SharePreferenceStore and may be null or empty. Every use therefore goes through
     * CollectionUtils.isEmpty, or runs only when the adapter, and so rows, exist.
     */
    private List<Company> companyList;
    private Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();

        // Must follow initView: displayStoredCompanies writes to txtCollectionNum and sets the
        // adapter on lvCollection.
        displayStoredCompanies();
        // Runs on every onCreate, so recreating the activity sends the POST again.
        statisticsRequest();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        viewClear = findViewById(R.id.txt_clear);
        txtCollectionNum = (TextView) findViewById(R.id.txt_collection_num);
        lvCollection = (SwipeMenuListView) findViewById(R.id.listView);
        // The swipe menu is attached before any adapter exists. It only takes effect once
        // displayStoredCompanies sets one.
        initCreator();

        btnBack.setOnClickListener(this);
        viewClear.setOnClickListener(this);
        lvCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only when displayStoredCompanies set an adapter over a non-empty
                // companyList, so get(position) here has a list to read.
                startToCompanyDetailActivity(companyList.get(position));
            }
        });
    }

    private void initCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x00, 0x99, 0xff)));
                deleteItem.setWidth(DensityUtils.dip2px(CollectionActivity.this, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        lvCollection.setMenuCreator(creator);

        lvCollection.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                KLog.d("call onMenuItemClick . " + index + ", position " + position);
                // Index 0 is the single delete item the creator adds. position is final so that
                // the confirm callback removes the swiped row.
                switch (index) {
                    case 0:
                        new MaterialDialog.Builder(CollectionActivity.this)
                                .title("清除收藏列表")
                                .content("你确认要清除这个收藏吗?")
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
                                        // Does nothing to the list if it is already empty when
                                        // confirm is pressed.
                                        if (!CollectionUtils.isEmpty(companyList)) {
                                            // remove returns the company, which is then passed to
                                            // the store so the saved copy goes too. With three
                                            // saved, confirming one delete sets the label to
                                            // "2个收藏".
                                            Company company = companyList.remove(position);

                                            if (companyCommonAdapter != null)
                                                companyCommonAdapter.notifyDataSetChanged();
                                            txtCollectionNum.setText(companyList.size() + "个收藏");
                                            // Memory, adapter, label and store change together.
                                            // Without the store call, the company would come back
                                            // the next time displayStoredCompanies reads the
                                            // store.
                                            SharePreferenceStore store = new SharePreferenceStore(CollectionActivity.this);
                                            store.removeCompany(company);
                                            dialog.dismiss();
                                        }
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

    private void displayStoredCompanies() {
        SharePreferenceStore store = new SharePreferenceStore(this);
        companyList = store.getCompanyList();
        // With no saved companies, the count label keeps its layout text and no adapter is set.
        // The list then shows no rows, and neither the swipe menu nor row taps can fire.
        if (!CollectionUtils.isEmpty(companyList)) {
            txtCollectionNum.setText(companyList.size() + "个收藏");
            companyCommonAdapter = new CommonAdapter<Company>(this, R.layout.item_collection, companyList) {
                @Override
                public void convert(ViewHolder holder, final Company company) {
                    holder.setText(R.id.text_company, company.name);
                    // The else branch matters because ListView reuses row views. Without it, a
                    // company with no logoUrl could show the logo left by that row's previous
                    // company.
                    if (!TextUtils.isEmpty(company.logoUrl)) {
                        ImageView imageView = (ImageView) holder.getConvertView().findViewById(R.id.iv_company);
                        Glide.with(CollectionActivity.this)
                                .load(company.logoUrl)
                                .centerCrop()
                                .into(imageView);
                    } else {
                        ((ImageView) holder.getConvertView().findViewById(R.id.iv_company)).setImageResource(R.drawable.logo_place_holder);
                    }
                    // The listener is set on every bind and captures this row's company, so a
                    // reused row always opens the company it now shows.
                    holder.setOnClickListener(R.id.iv_more, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startToCompanyDetailActivity(company);
                        }
                    });
                }
            };
            lvCollection.setAdapter(companyCommonAdapter);
        }
    }

    private void startToCompanyDetailActivity(Company company) {
        Intent intent = new Intent(this, CompanyCityDetailActivity.class);
        // Company travels as an Intent extra under the key "company", so it must be Serializable
        // or Parcelable.
        intent.putExtra("company", company);
        startActivity(intent);
    }

    private void httpRequest() {
        showDialog();
        if (request == null) {
            String url = "";
            Map<String, String> params = null;
            request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    KLog.json(response.toString());
                    hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                }
            });
        }
        addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_clear:
                // The confirm dialog appears only when there is something to clear; with an empty
                // list the tap does nothing.
                if (!CollectionUtils.isEmpty(companyList)) {
                    new MaterialDialog.Builder(this)
                            .title("清除收藏列表")
                            .content("你确认要清除收藏列表吗?")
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
                                    if (!CollectionUtils.isEmpty(companyList))
                                        companyList.clear();
                                    // The adapter is notified so it redraws after the clear.
                                    if (companyCommonAdapter != null)
                                        companyCommonAdapter.notifyDataSetChanged();
                                    // The count text and the store are reset even if the list was
                                    // already empty, so the screen and the store end in the same
                                    // state.
                                    txtCollectionNum.setText("0个收藏");
                                    SharePreferenceStore store = new SharePreferenceStore(CollectionActivity.this);
                                    store.clearCompanyList();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    /**
     * POST whose response and error are only logged. It goes through addRequest, untagged.
     */
    private void statisticsRequest() {
        String url = HttpUrlConstant.HOST + "/HomeIndex/Shoucang";
        Request<JSONObject> request = new HdPostRequest(url, null, new Response.Listener<JSONObject>() {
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
