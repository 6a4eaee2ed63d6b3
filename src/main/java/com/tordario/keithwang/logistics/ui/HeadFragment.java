/*
 * Home tab screen: a picture banner, an advertisement line, and shortcut tiles that open the
 * search, message, collection, feedback and info-entry screens. onCreateView binds the views in
 * initView, then sends two asynchronous GET requests. Their replies fill the banner
 * (requestImageList) and the ad text (requestAds), and pull-to-refresh repeats both. Fetched
 * pictures and ad text are also saved in SharePreferenceStore, which serves as a fallback display.
 * The field stateInt, set from the picture reply, decides what the info-entry tile does, and the
 * banner's touch and page-scroll listeners switch the refresh gesture off while the banner is
 * being dragged.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.holder.NetworkImageHolderView;
import com.tordario.keithwang.logistics.http.HdGetRequest;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.store.SharePreferenceStore;
import com.tordario.keithwang.logistics.utils.ActivityUtils;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadFragment extends Fragment implements View.OnClickListener {
    /**
     * Access state read by onClick for the info-entry tile: -1 until the picture reply arrives and
     * -2 after that request fails. Otherwise it holds the reply's qx value, where 1 opens the
     * entry screen and 0 shows a no-permission toast.
     */
    private int stateInt = -1;
    private View writeInfoLayout;
    private View messageLayout;
    private View collectionLayout;
    private View searchLayout;
    private ConvenientBanner convenientBanner;
    private String[] images = {
            "http://img2.imgtn.bdimg.com/it/u=3093785514,1341050958&fm=21&gp=0.jpg",
            "http://img2.3lian.com/2014/f2/37/d/40.jpg",
            "http://d.3987.com/sqmy_131219/001.jpg",
            "http://img2.3lian.com/2014/f2/37/d/39.jpg",
            "http://www.8kmm.com/UploadFiles/2012/8/201208140920132659.jpg",
            "http://f.hiphotos.baidu" +
                    ".com/image/h%3D200/sign=1478eb74d5a20cf45990f9df460b4b0c/d058ccbf6c81800a5422e5fdb43533fa838b4779.jpg",
            "http://f.hiphotos.baidu" +
                    ".com/image/pic/item/09fa513d269759ee50f1971ab6fb43166c22dfba.jpg"
    };
    /**
     * Picture URLs, kept index-aligned with imageIdList so a banner position maps to the id at the
     * same index; a non-empty list also stops requestImageList from asking the server again.
     */
    private List<String> imageList = new ArrayList<>();
    private List<String> imageIdList = new ArrayList<>();
    private TextView adsTextView;
    /**
     * Last fetched ad text; while it is empty, every requestAds call goes to the server.
     */
    private String adsContent;
    private View feedbackLayout;
    private SwipeRefreshLayout srlytDongtai;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_head, container, false);

        // Views must be bound before the requests are sent, because their replies write to the
        // banner and the ad text view.
        initView(view);
        requestImageList();
        requestAds();

        return view;
    }

    private void initView(View view) {

        writeInfoLayout = view.findViewById(R.id.admir_layout);
        searchLayout = view.findViewById(R.id.layout_search);
        messageLayout = view.findViewById(R.id.layout_msg);
        collectionLayout = view.findViewById(R.id.layout_collection);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        adsTextView = (TextView) view.findViewById(R.id.txt_advertisement);
        feedbackLayout = view.findViewById(R.id.layout_feedback);
        srlytDongtai = (SwipeRefreshLayout) view.findViewById(R.id.srlyt_dongtai);

        messageLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        writeInfoLayout.setOnClickListener(this);

        srlytDongtai.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        srlytDongtai.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both requests are asynchronous, so the spinner is stopped right away rather than
                // when the replies arrive.
                requestImageList();
                requestAds();
                srlytDongtai.setRefreshing(false);
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Pages exist only after initImagePageIndicator has run with a non-empty list, so
        // auto-scrolling resumes, at a 3000 ms interval, only then.
        if (!CollectionUtils.isEmpty(imageList)) {
            //设置可以轮播
            convenientBanner.startTurning(3000);
        }

    }

    //停止图片自动轮播
    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so the banner does not keep turning while the fragment is not in front.
        if (!CollectionUtils.isEmpty(imageList)) {
            convenientBanner.stopTurning();
        }
    }

    /**
     * Hands a URL list to the banner, with each page built by a NetworkImageHolderView, and starts
     * auto-scrolling. It also wires the listeners that coordinate the banner with the refresh
     * layout and open the detail screen on a tap. It runs every time the list is loaded or
     * re-shown.
     */
    private void initImagePageIndicator(List<String> imageList) {
        KLog.v("call initImagePageIndicator");
        //设置指示器图片
        convenientBanner.setPageIndicator(new int[]{R.drawable.btn_bannerswitch_n,
                R.drawable.btn_bannerswitch_s});

        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

            @Override
            public NetworkImageHolderView createHolder() {

                return new NetworkImageHolderView();

            }
        }, imageList);

        //设置轮播的间隔时间
        convenientBanner.startTurning(3000);

        convenientBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the banner turns pull-to-refresh off, so a sideways drag is not
                // taken as a pull. Only ACTION_UP turns it back on; a cancelled gesture leaves it
                // off until the page scroll state returns to idle. Returning false lets the banner
                // still handle the event.
                srlytDongtai.setEnabled(false);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        srlytDongtai.setEnabled(true);
                        break;
                }
                return false;
            }
        });

        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is allowed again only once the pager has settled, which also covers the
                // cancel case above.
                srlytDongtai.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Pictures from the cached list (the fallback after an unparsable reply) have no id
                if (position >= imageIdList.size()) {
                    return;
                }
                // The id at the tapped position is passed to CompanyImageActivity as the string
                // extra "Id".
                Intent intent = new Intent(getContext(), CompanyImageActivity.class);
                intent.putExtra("Id", imageIdList.get(position));
                startActivity(intent);

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search:
                ActivityUtils.intentTo(getContext(), SearchActivity.class);
                break;

            case R.id.layout_msg:
                ActivityUtils.intentTo(getContext(), MessageActivity.class);
                break;

            case R.id.layout_collection:
                ActivityUtils.intentTo(getContext(), CollectionActivity.class);
                break;

            case R.id.layout_feedback:
                ActivityUtils.intentTo(getContext(), FeedbackWriteActivity.class);
                break;
            // StartActivity之前验证用户权限
            case R.id.admir_layout:
                // Example: a reply with qx 1 sets stateInt to 1, so a tap opens WriteInfoActivity
                // and also posts a count request. A failed picture request leaves -2, and a tap
                // only shows a network toast.
                if (stateInt == 1) {
                    ActivityUtils.intentTo(getContext(), WriteInfoActivity.class);
                    statisticsAddCompanyRequest();

                } else if (stateInt == 0) {
                    ToastUtil.TextToast(getContext(), "对不起,你没有操作此功能的权限!");
                } else if (stateInt == -1) {
                    ToastUtil.TextToast(getContext(), "对不起,请检查你的网络情况稍后再试!");
                } else if (stateInt == -2) {
                    ToastUtil.TextToast(getContext(), "请检查你的网络情况,稍后刷新页面再试试!");
                }
                break;
            default:
                break;
        }
    }

    // 请求图片列表
    private void requestImageList() {
        final SharePreferenceStore store = new SharePreferenceStore(getContext());

        // The network is used only while no pictures are held. After a successful load, later
        // calls just rebuild the banner from imageList; these include refresh and onCreateView
        // running again when MainActivity brings this fragment back.
        if (CollectionUtils.isEmpty(imageList)) {
            String url = HttpUrlConstant.HOST + "/HomeIndex/ImageList?MobileID="
                    + DeviceUtils.getImei(getActivity());
            Request<JSONObject> request = new HdGetRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            KLog.json(response == null ? "null" : response.toString());
                            int code = ParseUtils.responseParse(response);
                            int qx = ParseUtils.responseParseQx(response);
                            // This runs whenever qx is 1, whatever the reply code.
                            if (qx == 1) {
                                setListener();
                            }
                            switch (code) {
                                case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                                    try {
                                        // stateInt is set only from a normal reply; any other code
                                        // leaves it unchanged.
                                        stateInt = JsonUtil.getInt(response, "qx");
                                        JSONArray jsonArray = ParseUtils.responseParseToJsonArray(response);
                                        // An empty array leaves the current list and banner
                                        // untouched.
                                        if (jsonArray.length() != 0) {
                                            imageList.clear();

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                String url = jsonObject.getString("picurl");//图片路径
                                                int id = jsonObject.getInt("id");//id
                                                imageList.add(url);
                                                imageIdList.add("" + id);
                                            }
                                            // The new list is stored so it can back the banner if
                                            // a later reply cannot be parsed.
                                            store.setImageList(imageList);
                                            initImagePageIndicator(imageList);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        KLog.e("JSONException e = " + e);
                                        // Fallback: show the stored URLs, which have no matching
                                        // ids.
                                        if (!CollectionUtils.isEmpty(store.getImageList())) {
                                            initImagePageIndicator(store.getImageList());
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the access state changes; the banner keeps whatever
                            // it showed.
                            stateInt = -2;
                        }
                    }
            );
            // If the fragment is no longer attached, the request is dropped. The cast assumes the
            // host is a BaseActivity, which queues the request.
            if (getActivity() != null) {
                BaseActivity activity = (BaseActivity) getActivity();
                request.setTag(activity);
                activity.addRequest(request);
            }
        } else {
            initImagePageIndicator(imageList);
        }
    }

    /**
     * Called from the picture reply when qx is 1. It sets this fragment as the info-entry tile's
     * click listener, as initView already does.
     */
    public void setListener() {
        writeInfoLayout.setOnClickListener(this);
    }

    private void requestAds() {
        final SharePreferenceStore store = new SharePreferenceStore(getContext());
        // The stored ad is shown at once, before any reply, so the line is not blank while
        // loading.
        adsTextView.setText(store.getAds());

        // Once adsContent is filled, later calls only re-show the stored text.
        if (TextUtils.isEmpty(adsContent)) {
            String url = HttpUrlConstant.HOST + "/HomeIndex/GetAqdvertising";
            // No error listener is passed, so a failed request leaves the stored ad on screen.
            Request<JSONObject> request = new HdGetRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            KLog.json(response == null ? "null" : response.toString());
                            int code = ParseUtils.responseParse(response);
                            switch (code) {
                                case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                                    try {
                                        JSONArray jsonArray = ParseUtils.responseParseToJsonArray(response);
                                        if (jsonArray.length() != 0) {
                                            // Only the first array entry is used; an empty content
                                            // string keeps both the previous text and the stored
                                            // value.
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                            adsContent = JsonUtil.getString(jsonObject, "content");

                                            if (!TextUtils.isEmpty(adsContent)) {
                                                store.setAds(adsContent);
                                                adsTextView.setText(adsContent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        KLog.e("JSONException e = " + e);
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    },
                    null
            );
            if (getActivity() != null) {
                BaseActivity activity = (BaseActivity) getActivity();
                request.setTag(activity);
                activity.addRequest(request);
            }
        }
    }

    /**
     * POST sent after a permitted tap on the info-entry tile; its reply and error are only logged.
     */
    private void statisticsAddCompanyRequest() {
        String url = HttpUrlConstant.HOST + "/HomeIndex/EntrySum";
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
        ((BaseActivity) getActivity()).addRequest(request);
    }
}
