/*
 * Collects a feedback text and optional picked images, uploads each image on a background thread,
 * then posts the text together with the joined image ids to the SendMessage endpoint. Control runs
 * from onClick to uploadImageListAndSubmitFeedback, then to the worker thread, then to mHandler
 * and finally to submitFeedback. With no images, the thread and handler are skipped and
 * submitFeedback receives null. selectedImageList is the shared state: onActivityResult replaces
 * it, a long-press removal edits it, displaySelectImage redraws from it and the worker reads it.
 * Every outcome closes the progress dialog and shows an alert, and only a normal server code moves
 * on to FeedbackActivity.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.loader.ImageSelector;
import com.tordario.keithwang.logistics.selectimage.imageloader.MyAdapter;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DensityUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.HttpHelper;
import com.tordario.keithwang.logistics.utils.ReadImgToBinary2;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.socks.library.KLog;
import com.yancy.imageselector.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackWriteActivity extends BaseActivity implements View.OnClickListener {
    private Button btnBack;
    private View btnFeedback;
    private View viewClear;
    private TextView txtUsername;
    private TextView txtPhone;

    /**
     * Holds the request built by submitFeedback; the counter request in statisticsRequest uses its
     * own local variable instead.
     */
    private Request request;
    private EditText editContent;
    private ImageView selectImageView;
    private LinearLayout imageAddLayout;
    /**
     * Image paths from the picker, in pick order. The upload loop sends every entry, and the
     * handler joins the returned ids in that same order.
     */
    private List<String> selectedImageList = new ArrayList<>();
    /**
     * Runs on the thread that owns this Handler and carries on the submit after the worker thread.
     * A message whose obj is the list of raw upload replies continues to submitFeedback. Any empty
     * message (what = -1, from the worker or from this method itself) shows the network failure
     * alert.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An upload failure, or an upload reply without an image id, arrives as an empty
            // message without a result list
            if (msg == null || msg.obj == null) {

                // Closes the progress dialog that was opened before the upload thread started.
                hideDialog();
                new AlertDialogWrapper.Builder(FeedbackWriteActivity.this)
                        .setTitle("提交反馈")
                        .setMessage("提交反馈失败,请检查你的网络是否联通!")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // The cast matches what the worker stores in message.obj: one reply string per
                // uploaded image, in list order.
                List<String> jsonStringList = (List<String>) msg.obj;
                StringBuilder stringBuilder = new StringBuilder();
                String jsonString;
                for (int i = 0; i < jsonStringList.size(); i++) {
                    jsonString = jsonStringList.get(i);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Only the "id" of the first element of each reply is used. A reply with
                        // no array or an empty one appends nothing, so that image simply drops out
                        // of the id list.
                        JSONArray jsonArray = ParseUtils.responseParseToJsonArray(jsonObject);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int id = JsonUtil.getInt(jsonArray.getJSONObject(0), "id");
                            KLog.e("-------id = " + id);
                            if (i >= 0) {
                                // Each id is followed by a separator, so ids 5 and 9 build "5|9|".
                                stringBuilder.append(id).append("|");
                            }
                        }
                    } catch (Exception e) {
                        KLog.e("-----jsonObject error - " + e);
                        // A reply that fails to parse stops the loop. The empty message re-enters
                        // handleMessage with obj null, which shows the failure alert instead of
                        // posting feedback with a partial id list.
                        sendEmptyMessage(-1);
                        return;
                    }
                }

                String ids = stringBuilder.toString();

                // Drops the trailing separator, so "5|9|" becomes "5|9". When no id was found, the
                // string stays empty and submitFeedback leaves the Pic field out.
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids.substring(0, ids.length() - 1);
                }

                // submitFeedback validates the text again and opens the progress dialog before
                // posting.
                submitFeedback(ids);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_write);

        initView();                   // 初始化View
        // The counter is posted every time onCreate runs, including when the screen is recreated.
        statisticsRequest();          // 添加统计方法
    }


    private void initView() {
        imageAddLayout = (LinearLayout) findViewById(R.id.image_layout);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnFeedback = findViewById(R.id.btn_submit);
        viewClear = findViewById(R.id.txt_clear);
        txtUsername = (TextView) findViewById(R.id.txt_username);
        txtPhone = (TextView) findViewById(R.id.txt_phone);
        selectImageView = (ImageView) findViewById(R.id.iv_add_image);
        editContent = (EditText) findViewById(R.id.edit_content);

        selectImageView.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        viewClear.setOnClickListener(this);
        txtUsername.setOnClickListener(this);
        txtPhone.setOnClickListener(this);

        editContent.requestFocus();
    }

    /**
     * Validates only the feedback text and returns false after showing an alert. Name and phone
     * are read but never checked, so empty values are posted as empty strings.
     */
    private boolean checkParams() {
        String username = txtUsername.getText().toString().trim();
        String phone = txtPhone.getText().toString().trim();
        String content = editContent.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            new AlertDialogWrapper.Builder(FeedbackWriteActivity.this)
                    .setTitle("反馈失败")
                    .setMessage("请输入你的反馈内容!")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        } else if ((content.length() < 4) || content.length() > 400) {
            new AlertDialogWrapper.Builder(FeedbackWriteActivity.this)
                    .setTitle("反馈失败")
                    .setMessage("反馈内容必须为4 ~ 400 个字!")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Handler for the submit button. It validates first, so no upload starts for invalid text.
     * With no images it goes straight to submitFeedback(null). Otherwise it shows the progress
     * dialog, uploads the images one after another on a new thread and hands the collected replies
     * back through mHandler.
     */
    private void uploadImageListAndSubmitFeedback() {
        KLog.v("uploadImage", "call uploadImageListAndSubmitFeedback----");
        if (checkParams()) {
            if (CollectionUtils.isEmpty(selectedImageList)) {
                submitFeedback(null);
                return;
            }

            KLog.v("uploadImage", "call uploadImageListAndSubmitFeedback----");
            showDialog();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    KLog.v("uploadImage", "call doInbackgroud----");
                    List<String> imageIdJsonList = new ArrayList<String>();
                    // The first failing image (read or upload) ends the loop and sends an empty
                    // message. Replies from images already uploaded are discarded rather than
                    // reported.
                    for (String imageUri : selectedImageList) {
                        try {
                            String base64 = ReadImgToBinary2.imageToBase64(imageUri);
                            KLog.e("imageUri = " + imageUri);
                            // Each image goes up as a base64 string, and the reply is kept as text
                            // for the handler to parse.
                            Object result = HttpHelper.uploadImage(base64, null);
                            KLog.e("--------uplad success, the response is : " + result);
                            imageIdJsonList.add(result.toString());// json string
                        } catch (Exception e) {
                            KLog.v("eee = " + e);
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(-1);
                            return;
                        }
                    }
                    // All replies travel in a single message, so the handler sees either every
                    // reply or none of them.
                    Message message = new Message();
                    message.obj = imageIdJsonList;
                    mHandler.sendMessage(message);
                }
            });

            thread.start();
        }
    }

    /**
     * Builds and queues the feedback post. pic is the "|"-joined id string or null, and a null or
     * empty value omits Pic. It re-runs checkParams because it is also reached from the handler
     * after the upload thread. The typed phone goes as mobilenumber, while the device IMEI goes as
     * Mobile.
     */
    private void submitFeedback(String pic) {
        if (checkParams()) {
            showDialog();

            Map<String, String> params = new HashMap<String, String>();
            params.put("name", txtUsername.getText().toString().trim());
            params.put("mobilenumber", txtPhone.getText().toString().trim());
            params.put("Content", editContent.getText().toString().trim());
            if (!TextUtils.isEmpty(pic)) {
                params.put("Pic", pic);
            }
            String imei = DeviceUtils.getImei(FeedbackWriteActivity.this);
            params.put("Mobile", imei);

            String url = HttpUrlConstant.HOST + "/HomeIndex/SendMessage";

            // The reply is judged by ParseUtils.responseParse. HTTP_RESPONSE_STATE_NORMAL counts
            // as success, any other code shows the server message from responseParseMsg, and a
            // Volley error shows the network alert. All three paths close the progress dialog
            // first.
            request = new HdPostRequest(url, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            KLog.json(response.toString());
                            hideDialog();
                            // 解析详情
                            int code = ParseUtils.responseParse(response);

                            switch (code) {
                                case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
                                    new AlertDialogWrapper.Builder(FeedbackWriteActivity.this)
                                            .setTitle("提交反馈")
                                            .setMessage("提交反馈成功")
                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // After confirmation, opens FeedbackActivity and
                                                    // finishes this screen, so Back does not return to
                                                    // the filled form.
                                                    startActivity(new Intent(FeedbackWriteActivity.this, FeedbackActivity.class));
                                                    finish();
                                                }
                                            })
                                            .show();
                                    break;
                                default:
                                    new AlertDialogWrapper.Builder(FeedbackWriteActivity.this)
                                            .setTitle("提交反馈")
                                            .setMessage("提交反馈失败!" + ParseUtils.responseParseMsg(response))
                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    KLog.w("---onErrorResponse---error:" + error);
                    hideDialog();
                    new AlertDialogWrapper.Builder(FeedbackWriteActivity.this)
                            .setTitle("提交反馈")
                            .setMessage("提交反馈失败,请检查你的网络是否联通!")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            // The request is only built above; it is handed to addRequest from BaseActivity to be
            // queued.
            addRequest(request);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks on the name and phone views are registered in initView but fall through to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_add_image:
                ImageSelector.startMultiImageSelector(this);
                break;
            case R.id.txt_clear:
                // This action does not empty the fields. It reopens FeedbackActivity and finishes
                // this screen, which drops the typed text and the picked images.
                startActivity(new Intent(this, FeedbackActivity.class));
                finish();
                break;
            case R.id.btn_submit:
                uploadImageListAndSubmitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 is handled. A cancelled pick or a null Intent leaves the previous
        // selection unchanged.
        switch (requestCode) {
            case 1002:
                if (resultCode == RESULT_OK && data != null) {
                    // The whole selection is replaced rather than appended to, so picking again
                    // discards the earlier picks.
                    selectedImageList = data.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
                    displaySelectImage(selectedImageList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the thumbnail row from scratch and shows at most the first three paths, although
     * every entry is still uploaded. A tap opens the image in ImageDialogFragment. A long press
     * asks to delete, and on confirm removes the path and redraws. At every call here the
     * parameter is the same list object as the field, so a removal also changes what the upload
     * sends.
     */
    private void displaySelectImage(final List<String> selectedImageList) {
        imageAddLayout.removeAllViews();
        for (int i = 0; i < 3 && i < selectedImageList.size(); i++) {
            final String imageUrl = selectedImageList.get(i);
            ImageView imageView = new ImageView(this);

            // Each thumbnail is a 60dp square with 10dp of left padding, converted to pixels for
            // the current screen density.
            int width = DensityUtils.dip2px(this, 60);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            imageView.setLayoutParams(params);
            imageView.setPadding(DensityUtils.dip2px(this, 10), 0, 0, 0);
            Glide.with(this).load(imageUrl).centerCrop().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDialogFragment.newInstance(imageUrl).show(getSupportFragmentManager(), "feedbackwiriteactivity");
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(FeedbackWriteActivity.this)
                            .content("你要删除选择的图片吗?")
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
                                    // remove(Object) drops only the first matching path, so a path
                                    // picked twice keeps one copy.
                                    selectedImageList.remove(imageUrl);
                                    displaySelectImage(selectedImageList);
                                    dialog.dismiss();
                                }
                            }).show();
                    return true;
                }
            });
            imageAddLayout.addView(imageView);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static selection set held on MyAdapter when this screen is destroyed.
        MyAdapter.mSelectedImage.clear();
    }

    /**
     * 添加统计反馈方法
     */
    private void statisticsRequest() {
        // Posts with no parameters. The reply and any error are only logged, so a failure never
        // affects the form.
        String url = HttpUrlConstant.HOST + "/HomeIndex/FeedbackSum";
        Request<JSONObject> request = new HdPostRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json("response:" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.json("VolleyError:" + error);
                    }
                });
        addRequest(request);
    }
}
