/*
 * Abstract form screen for claiming an existing shop, or for reporting a new one when the
 * IS_CREATE_NEW_POI extra is true. Extras are read in initVariables. initViews builds the form and
 * pre-fills it from taskPoi in claim mode. The photo grid collects up to four file keys through
 * CustomCameraActivity. report validates the form, asks for confirmation, and posts the object
 * from getLocationInfo plus the form fields. On success it queues the photos for FileUploadService
 * and finishes with a result telling the caller whether to place an order now.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.InScrollViewGridView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.question.OperationAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.TaskPoi;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SSZQClaimShopActivity extends SSZQBaseActivity {
	private boolean isCreateNewPoi;

	public static final String IS_CREATE_NEW_POI = "isCreateNewPoi";
	public static final String IS_TO_PLACE_ORDER = "isToPlaceOrder";
	/**
	 * This is read from the "activity_id" extra and sent as order_task_id. With org.json, putting
	 * a null value removes the key.
	 */
	private String orderTaskId;
	/**
	 * This request code links toTakePhoto to onActivityResult.
	 */
	private static final int TO_TAKE_PHOTO = 1;
	RelativeLayout rlArea;

	TextView tvLeft;
	TextView tvTitle;
	TextView tvReport;

	TextView tvCloseShop;

	TextView tvArea;
	InScrollViewGridView gvTakePhotos;

	EditText etShopName;
	EditText etShopAddress;
	EditText etContactName;
	EditText etContactPhone;

	// 头像列表
	private List<String> headerPhotoList = new ArrayList<String>();
	/**
	 * The adapter wraps headerPhotoList itself, so changing that list and calling
	 * notifyDataSetChanged refreshes the grid.
	 */
	protected OperationAdapter takePhotoAdapter; // 拍照adpater
	private TaskPoi taskPoi;
	/**
	 * In claim mode this comes from taskPoi. In create mode it is replaced by the id the server
	 * returns, which is then handed back to the caller.
	 */
	private String privatePoiId;

	@Override
	public void initVariables() {
		orderTaskId = getIntent().getStringExtra("activity_id");
		isCreateNewPoi = getIntent().getBooleanExtra(IS_CREATE_NEW_POI, false);
		// In claim mode the "taskPoi" extra is required, and its poi id is read at once when the
		// shop entry is present.
		if (!isCreateNewPoi) {
			taskPoi = getIntent().getParcelableExtra("taskPoi");
			if (taskPoi.getPoi() != null) {
				privatePoiId = taskPoi.getPoi().getPoi_id();
			}
		}
		// The dialog is created here so the base onDestroy can dismiss it.
		safePd = new SafeProgressDialog(this);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_claim_shop);
		rlArea = findViewById(R.id.rlArea);
		rlArea.setOnClickListener((v) -> {
			// The chosen label is shown in tvArea and later sent as size_description. report
			// requires it to be non-empty.
			final String[] area = new String[] { "15平方米以下", "15-50平方米", "50-200平方米", "200-500平方米", "500平方米以上" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.pls_select_shop_area);
			builder.setItems(area, (dialog, which) -> {
				tvArea.setText(area[which]);
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.show();
		});
		tvLeft = findViewById(R.id.tvDefaultHeaderLeft);
		tvLeft.setBackgroundResource(R.drawable.button_back_dark);
		tvLeft.setOnClickListener(new MyOnClickListener() {
			@Override
			public void OnceOnClick(View v) {
				finish();
			}
		});
		tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
		tvReport = findViewById(R.id.tvReport);
		tvReport.setOnClickListener(new MyOnClickListener() {
			@Override
			public void OnceOnClick(View v) {
				report();
			}
		});
		tvCloseShop = findViewById(R.id.tvCloseShop);
		tvArea = findViewById(R.id.tvArea);
		gvTakePhotos = findViewById(R.id.gvTakePhotos);
		// Grid position 0 is the camera cell, so photos are offset by one: position 2 maps to
		// headerPhotoList.get(1). A message with what 0 from the big image dialog deletes that
		// key.
		gvTakePhotos.setOnItemClickListener((parent, view, position, id) -> {
			if (position == 0) {
				toTakePhoto();
			} else {
				String headerFileKey = headerPhotoList.get(position - 1);
				SSZQDialogView.showBigImageDialog(mActivity, SSZQBaseApplication.BASE_PICS, headerFileKey,
						new Handler((msg) -> {
							if (msg.what == 0) {
								headerPhotoList.remove(headerFileKey);
								takePhotoAdapter.notifyDataSetChanged();
							}
							return false;
						}));
			}
		});
		etShopName = findViewById(R.id.etShopName);
		etShopAddress = findViewById(R.id.etShopAddress);
		etContactName = findViewById(R.id.etContactName);
		etContactPhone = findViewById(R.id.etContactPhone);
		// Both modes hide the close-shop option. They differ only in titles and in pre-filling
		// from the existing poi.
		if (isCreateNewPoi) {
			tvTitle.setText(R.string.claim_new_shop_title);
			tvReport.setText(R.string.report);
			tvCloseShop.setVisibility(View.GONE);
		} else {
			tvTitle.setText(R.string.claim_shop_title);
			tvReport.setText(R.string.claim_shop_title);
			tvCloseShop.setVisibility(View.GONE);
			if(taskPoi.getPoi() != null){
				etShopName.setText(taskPoi.getPoi().getName());
				etShopAddress.setText(taskPoi.getPoi().getAddress());
				etContactName.setText(taskPoi.getPoi().getContact_name());
				etContactPhone.setText(taskPoi.getPoi().getContact_phone());
				tvArea.setText(taskPoi.getPoi().getSize_description());
			}
		}
		takePhotoAdapter = new OperationAdapter<String>(this, SSZQBaseApplication.BASE_PICS, headerPhotoList, 0,
				1, 4);
		gvTakePhotos.setAdapter(takePhotoAdapter);

	}

	/**
	 * The result must carry an integer "accuracy", and report adds the form fields into this same
	 * object before posting it.
	 */
	public abstract JSONObject getLocationInfo();

	@Override
	public void loadData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void toTakePhoto() {
		// The limit of four matches most_take_photo_number passed to the camera.
		if (headerPhotoList.size() == 4) {
			showToast(getString(R.string.commit_take_photo_count));
		} else {
			Intent i = new Intent(this, CustomCameraActivity.class);
			i.putExtra("file_dir", SSZQBaseApplication.BASE_PICS);
			i.putExtra("photo_size", 150);
			i.putExtra("is_create_price_row", false);
			i.putExtra("isUnNeedCreateUploadFile", true);
			i.putExtra("most_take_photo_number", 4);
			// The current keys are passed along so the camera keeps them. The returned list then
			// replaces headerPhotoList entirely.
			if (headerPhotoList.size() > 0) {
				i.putStringArrayListExtra("file_key_list", (ArrayList<String>) headerPhotoList);
			}
			startActivityForResult(i, TO_TAKE_PHOTO);
		}
	}

	private void report() {
		JSONObject jsonObject = getLocationInfo();
		try {
			// An accuracy above 1000 stops the report. A missing or non-integer accuracy throws
			// JSONException, which is only printed, and the checks go on.
			if (jsonObject.getInt("accuracy") > 1000) {
				showToast(getString(R.string.location_info_lack));
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Checks run in this order: shop name, address, at least one photo, area. The first
		// failure shows its toast and returns. Contact fields are optional.
		final String shopName = etShopName.getText().toString();
		if (TextUtils.isEmpty(shopName)) {
			showToast(getString(R.string.pls_input_shop_name));
			return;
		}
		final String shopAddress = etShopAddress.getText().toString();
		if (TextUtils.isEmpty(shopAddress)) {
			showToast(getString(R.string.pls_input_shop_address));
			return;
		}
		final String contactName = etContactName.getText().toString();
		final String contactPhone = etContactPhone.getText().toString();

		if (headerPhotoList.size() == 0) {
			showToast(getString(R.string.pls_input_header_photo));
			return;
		}
		final String shopArea = tvArea.getText().toString();
		if (TextUtils.isEmpty(shopArea)) {
			showToast(getString(R.string.pls_select_shop_area));
			return;
		}

		SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null,
				getString(R.string.confirm_shop_error_correction), getString(R.string.cancel),
				getString(R.string.confirm), false, true, new Handler((msg) -> {
					// Only a message with what 2 submits. Any other message closes the prompt
					// without sending.
					if (msg.what == 2) {
						try {
							jsonObject.put("access_token", SSZQNetWork.getAccessToken());
							if(!isCreateNewPoi){
								// In claim mode this reads taskPoi.getPoi() without a null check,
								// unlike initVariables.
								jsonObject.put("private_poi_id", taskPoi.getPoi().getPoi_id());
							}
							jsonObject.put("order_task_id", orderTaskId);

							jsonObject.put("name", shopName);
							jsonObject.put("address", shopAddress);

							if (!TextUtils.isEmpty(contactName)) {
								jsonObject.put("contact_name", contactName);
							}
							if (!TextUtils.isEmpty(contactPhone)) {
								jsonObject.put("contact_phone", contactPhone);
							}

							JSONArray header_photos = new JSONArray();
							for (String key : headerPhotoList) {
								header_photos.put(key);
							}
							jsonObject.put("header_photos", header_photos);

							// The area was already required above, so this condition always holds
							// here.
							if (!TextUtils.isEmpty(tvArea.getText().toString())) {
								jsonObject.put("size_description", shopArea);
							}

							// The observer receives safePd, so the request can close the dialog
							// when it finishes.
							safePd.show();
							SSZQUAApiImpl.getSSZQUApiImpl().claimTaskPoi(jsonObject,
									new SSZQObserver(mActivity, safePd, null) {

										@Override
										public void nextSuccess(ErrorInfo errorInfo) {
											// Upload records are created only after the server
											// accepts the claim. Each key becomes a picture record
											// marked uploading and saved in one batch, and then
											// the upload service is started and prompted to check
											// for files.
											List<UploadFile> uploadFileList = new ArrayList<UploadFile>();
											for (String key : headerPhotoList) {
												UploadFile uploadFile = new UploadFile();
												uploadFile.setFile_dir(SSZQBaseApplication.BASE_PICS);
												uploadFile.setFile_key(key);
												uploadFile.setType("picture");
												uploadFile.setStatus("uploading");
												uploadFileList.add(uploadFile);
												uploadFile.setBy_use_number(1);
											}
											UploadFile.saveAll(uploadFileList);
											startService(new Intent(getApplicationContext(), FileUploadService.class));
											FileUploadService.immediatelyCheckFile();
											FileUploadService.isHaveUploadingFile = true;
											
											String text;
											if(isCreateNewPoi){
												// In create mode the server returns the new poi id
												// in errorInfo.object. It becomes private_poi_id in
												// the result.
												privatePoiId = (String) errorInfo.object;
												text = getString(R.string.claim_new_shop_success);
											}else{
												text = getString(R.string.claim_shop_success);
											}
											SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null,
													text, getString(R.string.later_to_place_order),
													getString(R.string.claim_now), false, true, new Handler((msg) -> {
														Intent data = new Intent();
														// what 1 means order later. Any other message asks
														// the caller to place an order now and adds the shop
														// name and poi id. Both paths finish with RESULT_OK.
														if (msg.what == 1){
															data.putExtra(IS_TO_PLACE_ORDER, false);
														}else{
															data.putExtra(IS_TO_PLACE_ORDER, true);
															data.putExtra("poi_name", shopName);
															data.putExtra("private_poi_id", privatePoiId);
														}
														setResult(RESULT_OK, data);
														finish();
														return false;
													}));
										}

										@Override
										public void nextFailed(ErrorInfo errorInfo) {

										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return false;
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful camera result must contain "file_key_list". Those keys replace the current
		// photos rather than being appended.
		if (requestCode == TO_TAKE_PHOTO && resultCode == RESULT_OK) {
			List<String> list = data.getStringArrayListExtra("file_key_list");
			headerPhotoList.clear();
			headerPhotoList.addAll(list);
			takePhotoAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
