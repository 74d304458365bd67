/*
 * Starts the system camera app to take one photo into a file the caller supplies, after a chain of
 * checks. takePhotoBySystemCamera first asks checkRemainingSpace for an error text and shows any
 * text it gets as a toast. Otherwise checkCamera checks the hardware and permissions and posts
 * CAMERA_CAN_USE or CAMERA_CAN_NOT_USE to a Handler. That Handler's callback then either calls
 * toCameraPage or deletes the temporary file. The photo result goes to the caller's
 * onActivityResult under the given request code, not to this class.
 */
package com.galdelio.sszq.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galdelio.common.util.PermissionUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

public class CameraUtil {

	public static final int CAMERA_CAN_USE = 0;
	public static final int CAMERA_CAN_NOT_USE = 1;

	/**
	 * 拍照（非拍摄）
	 * 
	 * @param activity
	 * @param tmpFile
	 */
	public static void takePhotoBySystemCamera(final Activity activity, final File tmpFile, final int requestId) {
		String checkInfo = checkRemainingSpace(activity);
		if (!TextUtils.isEmpty(checkInfo)) {
			Toast.makeText(activity, checkInfo, Toast.LENGTH_SHORT).show();
		} else {
			checkCamera(activity, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// This runs on the looper of the thread that created the Handler. Any code
					// other than CAMERA_CAN_USE throws away the file prepared for the photo.
					switch (msg.what) {
					case CAMERA_CAN_USE:
						toCameraPage(activity, tmpFile, requestId);
						break;
					default:
						tmpFile.delete();
						break;
					}
					return false;
				}
			}));
		}
	}

	/**
	 * Fragment拍照（非拍摄）
	 * 
	 * @param fragment
	 * @param tmpFile
	 */
	public static void takePhotoBySystemCamera(final Fragment fragment, final File tmpFile, final int requestId) {
		String checkInfo = checkRemainingSpace(fragment.getContext());
		if (!TextUtils.isEmpty(checkInfo)) {
			Toast.makeText(fragment.getContext(), checkInfo, Toast.LENGTH_SHORT).show();
			// On this path the temporary file is also deleted before returning.
			tmpFile.delete();
		} else {
			checkCamera(fragment.getActivity(), new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case CAMERA_CAN_USE:
						toCameraPage(fragment, tmpFile, requestId);
						break;
					default:
						tmpFile.delete();
						break;
					}
					return false;
				}
			}));
		}
	}

	/**
	 * 检查SD卡的空间是否充足
	 *
	 * @return
	 */
	private static String checkRemainingSpace(Context context) {
		// The checks run in order and the first failure wins: a free size below 5 as reported by
		// SystemUtil.getSDFreeSize, then no camera feature, then external storage not mounted.
		// Null means every check passed, which callers test with TextUtils.isEmpty.
		final int NOT_ENOUGH_MEMORY = 5;
		// 检查SD卡空间是否充足
		if (SystemUtil.getSDFreeSize() < NOT_ENOUGH_MEMORY) {
			return context.getString(R.string.sd_space_is_full);
		}

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return context.getString(R.string.no_camera);
		}

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return context.getString(R.string.no_sdcard);
		}

		return null;
	}

	/**
	 * 检查摄像头是否可以使用
	 * 
	 * @param activity
	 * @param handler
	 */
	public static void checkCamera(final Activity activity, final Handler handler) {
		// 下面的三个步骤都需要，缺一不可，否则会有部分手机无法使用摄像头
		// 第一步判断是不是有摄像头
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// Each failure path posts CAMERA_CAN_NOT_USE before it shows its prompt dialog and
			// returns, so the caller's handler still gets the outcome.
			handler.sendEmptyMessage(CAMERA_CAN_NOT_USE);
			SSZQDialogView.showPromptDialog(activity, R.drawable.bg_prompt, null,
					activity.getString(R.string.camera_is_nothingness), null, activity.getString(R.string.i_know), false, true,
					null);
			return;
		}
		// 第二步判断是不是已经打开了相机
		Camera camera = null;
		try {
			// Opening the camera only tests whether it can be opened, and the finally block
			// releases it at once so the capture app can open it later. Any exception here is
			// treated as the camera being busy or absent.
			camera = Camera.open();
		} catch (Exception e) {
			handler.sendEmptyMessage(CAMERA_CAN_NOT_USE);
			SSZQDialogView.showPromptDialog(activity, R.drawable.bg_prompt, null,
					activity.getString(R.string.camera_is_used_or_nothingness), null, activity.getString(R.string.i_know), false,
					true, null);
			return;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
		// 6.0 以上检查是否给授予了摄像头权限，没有需要重新请求用户授予权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			RxPermissions rxPermissions = new RxPermissions(activity);
			// Both permissions are requested together, and the single boolean is true only when
			// both are granted. The result arrives asynchronously, after checkCamera has already
			// returned.
			rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(aBoolean -> {
				if (aBoolean) {
					handler.sendEmptyMessage(CAMERA_CAN_USE);
				} else {
					handler.sendEmptyMessage(CAMERA_CAN_NOT_USE);
				}
			});
		} else {
			// 小于6.0的机子则直接检查
			if (!PermissionUtil.isCameraCanUse()) {
				handler.sendEmptyMessage(CAMERA_CAN_NOT_USE);
				SSZQDialogView.showPromptDialog(activity, R.drawable.bg_prompt, null,
						activity.getString(R.string.not_camera_permission), null, activity.getString(R.string.to_open), false, true,
						new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								switch (msg.what) {
								case 2:// 前去授权
									Uri packageURI = Uri.parse("package:" + SSZQBaseApplication.currentPackage);
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
									activity.startActivity(intent);
									break;
								}
								return false;
							}
						}));
			} else {
				handler.sendEmptyMessage(CAMERA_CAN_USE);
			}
		}
	}

	/**
	 * 直接跳转照相界面（只能用于非拍摄的拍照）
	 *
	 * @param fragment
	 * @param tmpFile
	 */
	private static void toCameraPage(Fragment fragment, File tmpFile, int requestCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra("orientation", 0);
		// With a null file no activity is started, and the caller never receives a result.
		if (tmpFile != null) {
			Uri mUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, tmpFile.getAbsolutePath());
				mUri = fragment.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			} else {
				mUri = Uri.fromFile(tmpFile);
			}
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// The camera writes the photo to the output URI, and the fragment's onActivityResult
			// receives requestCode.
			fragment.startActivityForResult(takePictureIntent, requestCode);
		}
	}

	/**
	 * 直接跳转照相界面（只能用于非拍摄的拍照）
	 *
	 * @param activity
	 * @param tmpFile
	 */
	private static void toCameraPage(Activity activity, File tmpFile, int requestCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra("orientation", 0);
		if (tmpFile != null) {
			Uri mUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// ContentProvider 方式，解决 FileUriExposedException
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, tmpFile.getAbsolutePath());
				Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				mUri = uri;
			} else {
				mUri = Uri.fromFile(tmpFile);
			}

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivityForResult(takePictureIntent, requestCode);
		}
	}
}
