/*
 * Lets the user write a two-part company description, attach photos, and submit them. Paths chosen
 * in the picker arrive through onActivityResult into selectedImageList. The thumbnail strip, the
 * unsaved-changes check and the upload all use that list. Saving runs in two stages. A background
 * thread converts each image to Base64 and uploads it, then posts the raw responses to mHandler on
 * the main thread. The handler pulls one id from each response, joins the ids with "|" and passes
 * them to addHttpData for the final POST, which also sends the company id read from the cache in
 * onCreate.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.http.HdPostRequest;
import com.tordario.keithwang.logistics.http.ParseUtils;
import com.tordario.keithwang.logistics.loader.ImageSelector;
import com.tordario.keithwang.logistics.selectimage.imageloader.MyAdapter;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.DensityUtils;
import com.tordario.keithwang.logistics.utils.DeviceUtils;
import com.tordario.keithwang.logistics.utils.FileCache;
import com.tordario.keithwang.logistics.utils.HttpHelper;
import com.tordario.keithwang.logistics.utils.ReadImgToBinary2;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.socks.library.KLog;
import com.yancy.imageselector.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteCompanyIntroduceActivity extends BaseActivity implements
		View.OnClickListener {
	private View backView;
	private Button saveButton;

	/**
	 * Only the first field must be filled in to save. Both fields are trimmed before they are
	 * sent.
	 */
	private EditText editCompanyContent, editCompanyContentEnd;

	private ImageView addImageView;

	private Context mContext;
	private FileCache mFileCache;
	/**
	 * Stays null when no company model is cached, and addHttpData still puts it into the request
	 * params.
	 */
	private String mCompanyID;

	/**
	 * Each picker result replaces this list outright instead of adding to it. A confirmed
	 * long-press removes entries from it in place.
	 */
	private List<String> selectedImageList = new ArrayList<String>();

	/**
	 * Holds at most three thumbnails followed by addImageView, and is rebuilt on every change.
	 */
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mFileCache = FileCache.get(mContext);
		// If the cache has no model, mCompanyID stays null.
		Companyinfomodel companyinfomodel = (Companyinfomodel) mFileCache
				.getAsObject("companyinfomodel");
		if (companyinfomodel != null) {
			mCompanyID = companyinfomodel.getCompanyid();
		}
		setContentView(R.layout.activity_add_company_introduce);
		initView();
	}

	private void initView() {
		backView = findViewById(R.id.btn_back);
		contentLayout = (LinearLayout) findViewById(R.id.company_select_image_layout);
		backView.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btn_save);
		addImageView = (ImageView) findViewById(R.id.iv_add_image);
		editCompanyContent = (EditText) findViewById(R.id.edit_company_desc_1);
		editCompanyContentEnd = (EditText) findViewById(R.id.edit_company_desc_2);

		saveButton.setOnClickListener(this);
		addImageView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// Behaves the same as onBackPressed: a confirmation appears only when
				// checkIsModified reports input. Otherwise the screen closes at once.
				if (checkIsModified()) {
					new MaterialDialog.Builder(mContext)
							.content("你添加的数据还没有保存,你确定要离开?")
							.negativeColor(Color.BLUE)
							.negativeText("取消")
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(
										@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).positiveText("确认")
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(
										@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									finish();
								}
							}).show();
				} else {
					finish();
				}
				break;

			case R.id.btn_save:
				String content = editCompanyContent.getText().toString();
				// Saving needs only the first description and at least one selected image. The
				// second description is optional.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.TextToast(this, "请输入公司描述性介绍");
				} else if (CollectionUtils.isEmpty(selectedImageList)) {
					ToastUtil.TextToast(this, "请添加公司图片");
				} else {
					uploadImageListAndSubmitCompanyIntroduce();
				}
				break;
			case R.id.iv_add_image:
				ImageSelector.startMultiImageSelector(this);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with request code 1002, RESULT_OK and non-null data replaces the list. A
		// cancelled pick keeps the previous selection.
		if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
			// Get select image list
			selectedImageList = data
					.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
			displaySelectImage(selectedImageList);
		}

	}

	/**
	 * Rebuilds the strip from scratch. removeAllViews also detaches addImageView, so it is
	 * appended again at the end to keep it after the thumbnails. Only the first three paths get
	 * thumbnails: with five images selected, three are shown, but all five are still uploaded.
	 */
	private void displaySelectImage(List<String> selectedImageList) {

		contentLayout.removeAllViews();
		for (int i = 0; i < 3 && i < selectedImageList.size(); i++) {
			final String imageUrl = selectedImageList.get(i);
			ImageView imageView = new ImageView(this);

			// Each thumbnail is an 80dp square. The 10dp left padding below spaces the thumbnails
			// apart.
			int width = DensityUtils.dip2px(this, 80);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(DensityUtils.dip2px(this, 10), 0, 0, 0);

			Glide.with(this).load(imageUrl).centerCrop().into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageDialogFragment.newInstance(imageUrl).show(getSupportFragmentManager(), "introduce");

				}
			});

			// On confirmation the first matching path is removed and the strip is redrawn from the
			// shortened list. Returning true consumes the long press, so the click preview does
			// not open as well.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new MaterialDialog.Builder(mContext)
							.content("你要删除选择的图片吗?")
							.negativeColor(Color.BLUE)
							.negativeText("取消")
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(
										@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).positiveText("确认")
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(
										@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									selectedImageList.remove(imageUrl);
									displaySelectImage(selectedImageList);
									dialog.dismiss();

								}
							}).show();
					return true;
				}
			});

			contentLayout.addView(imageView);
		}

		addImageView.setPadding(DensityUtils.dip2px(this, 10), 0, 0, 0);
		contentLayout.addView(addImageView);

	}

	@Override
	public void onBackPressed() {
		if (checkIsModified()) {
			new MaterialDialog.Builder(mContext)
					.content("你添加的数据还没有保存,你确定要离开?")
					.negativeColor(Color.BLUE)
					.negativeText("取消")
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(
								@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).positiveText("确认")
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(
								@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							finish();
						}
					}).show();
		} else {
			finish();
		}
	}

	/**
	 * Reports unsaved input when either trimmed text is non-empty or at least one image is
	 * selected. Only the case where all three are empty counts as unmodified.
	 */
	private boolean checkIsModified() {
		String endContent = editCompanyContentEnd.getText().toString().trim();
		String content = editCompanyContent.getText().toString().trim();

		return !(TextUtils.isEmpty(endContent) && TextUtils.isEmpty(content)
				&& CollectionUtils.isEmpty(selectedImageList));

	}

	/**
	 * Uploads the images one after another, in list order, on a plain thread, so the ids collected
	 * later follow the order of selectedImageList. The first image that fails stops the loop and
	 * sends what=-1. Otherwise every response goes out in one message with what 0 and obj holding
	 * the list of response strings.
	 */
	private void uploadImageListAndSubmitCompanyIntroduce() {
		showDialog();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				KLog.v("uploadImage", "call doInbackgroud----");
				List<String> imageIdJsonList = new ArrayList<String>();
				for (String imageUri : selectedImageList) {
					try {
						String base64 = ReadImgToBinary2.imageToBase64(imageUri);
						KLog.e("imageUri = " + imageUri);
						// Upload image to server
						Object result = HttpHelper.uploadImage(base64, null);
						KLog.e("--------uplad success, the response is : " + result);
						// Stores the raw response text. It is parsed later on the main thread by
						// mHandler.
						imageIdJsonList.add(result.toString());
					} catch (Exception e) {
						KLog.v("eee = " + e);
						e.printStackTrace();
						// Abandons the whole batch on the first failure, so ids from images
						// already uploaded are never submitted.
						mHandler.sendEmptyMessage(-1);
						return;
					}
				}
				Message message = new Message();
				message.obj = imageIdJsonList;
				mHandler.sendMessage(message);
			}
		});

		thread.start();
	}

	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread,
	 * where dialogs and views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The upload thread may finish after the screen is gone; nothing is shown then
			if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
				return;
			}
			// what=-1 comes either from a failed upload or from a parse failure below that
			// re-sends -1 to this handler. Both end in the failure dialog.
			if (msg == null || msg.what == -1) {
				hideDialog();
				AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(WriteCompanyIntroduceActivity.this);
				builder.setTitle(
						"提交反馈")
						.setMessage(
								"提交反馈失败,请检查你的网络是否联通!")
						.setNegativeButton(
								"OK",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				// Upload responses, one JSON string per image
				List<String> jsonStringList = (List<String>) msg.obj;

				// Builds a string like "12|15|" from the first element of each response's array. A
				// response whose array is null or empty adds nothing and does not count as a
				// failure.
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < jsonStringList.size(); i++) {
					String jsonString = jsonStringList.get(i);
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						JSONArray jsonArray = ParseUtils.responseParseToJsonArray(jsonObject);
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject object = jsonArray.getJSONObject(0);
							int id = JsonUtil.getInt(object, "id");
							KLog.e("-------id = " + id);
							if (i >= 0) {
								stringBuilder.append(id).append("|");
							}
						}
					} catch (Exception e) {
						KLog.e("-----jsonObject error --- " + e);
						// This is the handler's own sendEmptyMessage, so a malformed response
						// loops back into the failure branch instead of submitting a partial id
						// list.
						sendEmptyMessage(-1);
						return;
					}
				}

				// For "12|15|" the trim below gives "12|15". When no id was found, an empty string
				// is sent as CompanyPicIDs.
				String ids = stringBuilder.toString();

				if (!TextUtils.isEmpty(ids)) {

					// Remove last |
					ids = ids.substring(0, ids.length() - 1);
				}
				addHttpData(ids);

			}
		}

	};

	/**
	 * Posts both trimmed descriptions, the company id, the device IMEI and the joined image ids.
	 * Only a response parsed as HTTP_RESPONSE_STATE_NORMAL shows the success toast and closes the
	 * screen. Any other code or a network error leaves the screen open with its input, so the user
	 * can submit again.
	 */
	public void addHttpData(String pics) {
		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("CompanyID", mCompanyID);
		params.put("MobileID", DeviceUtils.getImei(this));
		params.put("CompanyInfo", editCompanyContent.getText().toString()
				.trim());
		params.put("CompanyInfoEnd", editCompanyContentEnd.getText().toString()
				.trim());
		params.put("CompanyPicIDs", pics);

		String url = HttpUrlConstant.HOST + "/HomeIndex/CompanyIntroduction";
		Request<JSONObject> request = new HdPostRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.json(response == null ? "null" : response
								.toString());

						int code = ParseUtils.responseParse(response);
						KLog.e("code = " + code);
						hideDialog();
						switch (code) {
							case ParseUtils.HTTP_RESPONSE_STATE_NORMAL:
								ToastUtil.TextToast(WriteCompanyIntroduceActivity.this, getString(R.string.write_http_msg));
								finish();
								break;
							default:
								ToastUtil.TextToast(WriteCompanyIntroduceActivity.this, "提交失败");
								break;
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideDialog();
				ToastUtil.TextToast(WriteCompanyIntroduceActivity.this, "提交失败");
			}

		});
		// The activity itself is the tag, which Volley can use to cancel matching requests in
		// bulk.
		request.setTag(this);
		addRequest(request);

	}

	@Override
	protected void onDestroy() {
		// mSelectedImage is a static field of MyAdapter, so the clear below empties shared state
		// whether or not the submit succeeded.
		super.onDestroy();
		// Clear the selected photos
		MyAdapter.mSelectedImage.clear();
	}
}
