/*
 * Uploads locally recorded files (UploadFile rows whose status is "uploading") to Qiniu storage,
 * one at a time, on a background looper thread. Its static Handler drives everything by messages.
 * NEXT takes the head of an in-memory list refilled from the database, gets a token and calls
 * uploadFileToQiNiu, whose callback updates the row and sends NEXT again. FAILED waits 10 s before
 * retrying, TOKEN_INVALID drops the cached picture token, and NOT_FILE stops the service. The
 * isUploading flag keeps a repeated NEXT from starting a parallel upload, and isHaveUploadingFile
 * makes the start and finish EventBus events fire once per busy period. After each file,
 * checkUAFilesUploaded updates the owning activity's progress and reports to the backend when its
 * last file is done.
 */
package com.galdelio.sszq.common.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galdelio.common.util.FileUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.utils.CrashHandler;
import com.qiniu.android.storage.UploadManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.litepal.crud.DataSupport;

public class FileUploadService extends Service{

	/**是否正在上传文件*/
	public static boolean isHaveUploadingFile;

	/**服务是否在运行*/
	public static boolean isRunning;


	private static final String CLASS_NAME = "FileUploadService";


	/**上传通知的ID*/
	private static final int UPLOAD_FILE_NOTIFY_ID = 10001;
	/**
	 * Message codes handled by uploadHandler on the upload thread.
	 */
	private static final int NEXT = 1;
	private static final int FAILED = 2;
	private static final int NOT_FILE = 3;
	private static final int TOKEN_INVALID = 4;


	/**七牛的云存储空间管理*/
	private UploadManager uploadManager;

	private static NotificationManager mNotifyManager;
	private static NotificationCompat.Builder notifyBuilder ;
	/**
	 * Picture token, reused for every picture until a 401 clears it through TOKEN_INVALID; audio
	 * files fetch their own token per file key.
	 */
	private String token;
	/**
	 * Set from the start of uploadFileToQiNiu until its callback or the missing-file branch; while
	 * it is set, further calls return at once.
	 */
	private boolean isUploading;
	private UploadThread uploadThread;
	/**
	 * Static so the static helpers and immediatelyCheckFile can reach it; it stays null until the
	 * upload thread runs, and sends are skipped before then.
	 */
	private static Handler uploadHandler;
	/**
	 * Working queue, refilled from the database only once it is empty, so rows marked uploading in
	 * the meantime wait for the next refill.
	 */
	private List<UploadFile> uploadFileList = new ArrayList<>();

	public FileUploadService() {

	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand runs for every start request, so the null check keeps a single upload
		// thread per service instance.
		if(uploadThread == null) {
			uploadThread = new UploadThread();
			uploadThread.start();
		}
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		isRunning = true;
		return super.onStartCommand(intent, flags, startId);
	}


	private static void sendHandlerMessage(int type) {
		if (uploadHandler != null) {
			Message msg = uploadHandler.obtainMessage();
			msg.what = type;
			msg.sendToTarget();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Lets other code nudge the queue without a service reference; it does nothing before the
	 * thread has created the handler.
	 */
	public static void immediatelyCheckFile() {
		if (uploadHandler != null) {
			Message msg = uploadHandler.obtainMessage();
			msg.what = NEXT;
			msg.sendToTarget();
		}
	}

	private class UploadThread extends Thread{
		@Override
		public void run() {
			// The thread needs its own Looper before the Handler is built, because a Handler binds
			// to the looper of the thread that creates it.
			Looper.prepare();
			uploadHandler = new Handler(msg -> {
				switch (msg.what){
					case NEXT:
						// For example, with three pending rows the first NEXT loads all three;
						// later NEXTs work through the list until it empties and the database is
						// queried again.
						if(uploadFileList.size() == 0){
							uploadFileList.addAll(DataSupport.where("status = ?", "uploading").find(UploadFile.class));
						}
						if(uploadFileList.size() == 0){
							// Only the change from busy to idle posts the completion event, so
							// repeated empty checks stay silent.
							if(isHaveUploadingFile){
								isHaveUploadingFile = false;
								UAEvent event = new UAEvent();
								event.setType("allUAsAllFilesUploaded");
								EventBus.getDefault().post(event);
							}
							isUploading = false;
							// NOT_FILE is queued rather than handled here, so stopSelf runs on a
							// later pass of the loop.
							sendHandlerMessage(NOT_FILE);
							if (mNotifyManager != null) {
								mNotifyManager.cancel(UPLOAD_FILE_NOTIFY_ID);
							}
							return false;
						}
						if(!isHaveUploadingFile){
							isHaveUploadingFile = true;
							UAEvent event = new UAEvent();
							event.setType("haveUAsFilesUploading");
							EventBus.getDefault().post(event);
						}
						initNotification();
						// The notification shows the database count of pending rows, which can
						// exceed the list size when rows were added after the last refill.
						int uploadingFileNum = DataSupport.where("status = ?", "uploading").count(UploadFile.class);

						notifyBuilder.setContentText(getApplication().getString(R.string.pic_uploading_num, uploadingFileNum));
						mNotifyManager.notify(UPLOAD_FILE_NOTIFY_ID, notifyBuilder.build());
						if(uploadFileList.size() == 0){
							return false;
						}
						// The head stays in the list until its upload finishes or it is found
						// missing, so a repeated NEXT meanwhile sees the same file and
						// uploadFileToQiNiu returns early on isUploading.
						UploadFile uploadFile = uploadFileList.get(0);

						if(uploadFile.getType().equals("picture")){
							if (token == null) {
								SSZQUserApiImpl.getSSZQUserApiImpl().getImageToken(false,new Observer<ErrorInfo>() {
									@Override
									public void onSubscribe(Disposable d) {

									}

									@Override
									public void onNext(ErrorInfo errorInfo) {
										if(errorInfo.getType().equals("success")){
											token = (String) errorInfo.object;
											uploadFileToQiNiu(token, uploadFile);
										}else{
											try {
												// sleep is Thread.sleep, so it pauses whichever
												// thread delivers this callback for 10 s before NEXT
												// retries the same head file.
												sleep(10000);
												sendHandlerMessage(NEXT);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onError(Throwable e) {
										try {
											sleep(10000);
											sendHandlerMessage(NEXT);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									}

									@Override
									public void onComplete() {

									}
								});
							} else {
								uploadFileToQiNiu(token, uploadFile);
							}
						}else if(uploadFile.getType().equals("audio")){
							// Audio files get a token bound to their file key on every attempt; it
							// is not cached.
							SSZQUserApiImpl.getSSZQUserApiImpl().getMediaToken(false, uploadFile.getFile_key(), new Observer<ErrorInfo>() {
								@Override
								public void onSubscribe(Disposable d) {

								}

								@Override
								public void onNext(ErrorInfo errorInfo) {
									if(errorInfo.getType().equals("success")){
										String token = (String) errorInfo.object;
										uploadFileToQiNiu(token, uploadFile);
									}else{
										try {
											sleep(10000);
											sendHandlerMessage(NEXT);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onError(Throwable e) {
									try {
										sleep(10000);
										sendHandlerMessage(NEXT);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}

								@Override
								public void onComplete() {

								}
							});
						}
						break;
					case NOT_FILE:
						// Stopping the service leads to onDestroy, which quits this looper.
						stopSelf();
						break;

					case FAILED:
						try {
							// Sleeping here blocks the upload thread's queue for 10 s. The failed
							// file has already left the list but its row is still "uploading", so
							// it comes back when the list empties and is reloaded.
							sleep(10000);
							sendHandlerMessage(NEXT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case TOKEN_INVALID:
						// Clearing the token makes the next picture attempt fetch a fresh one.
						token = null;
						sendHandlerMessage(NEXT);
						break;
				}
				return false;
			});
			sendHandlerMessage(NEXT);
			Looper.loop();
		}
	}

	private void initNotification() {
		if (notifyBuilder == null) {
			// The builder and the manager are static and built once, then reused by every later
			// NEXT.
			notifyBuilder = new NotificationCompat.Builder(this, SSZQBaseApplication.currentPackage);
			notifyBuilder.setContentTitle(getApplicationContext().getString(R.string.pic_uploading));
			notifyBuilder.setSmallIcon(R.drawable.jpush_notification_icon);
			notifyBuilder.setTicker(getApplication().getString(R.string.upload_file_ticker));
			notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			notifyBuilder.setOngoing(true);
		}
		if (mNotifyManager == null) {
			mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Resolves the file's local path, then puts it to storage under its file key. A missing or
	 * empty file is marked "unFind" and skipped, and the put callback chooses between commit,
	 * token refresh and delayed retry.
	 */
	private void uploadFileToQiNiu(@NonNull String token, @NonNull UploadFile uploadFile) {
		if(isUploading){
			return;
		}
		isUploading = true;
		File file = null;
		if(uploadFile.getType().equals("picture")){
			// Pictures use the stored directory when it is set. Otherwise the path is rebuilt:
			// activity_id "A1", activity_name "Shop" and no poi_name give
			// BASE_PICS/Shop_A1/<file_key>, and no activity_id gives BASE_PICS/<file_key>.
			String wholePath = uploadFile.getFile_dir();
			if (TextUtils.isEmpty(wholePath)) {
				if (TextUtils.isEmpty(uploadFile.getActivity_id())) {
					wholePath = SSZQBaseApplication.BASE_PICS;
				} else {
					if (TextUtils.isEmpty(uploadFile.getPoi_name())) {
						wholePath = SSZQBaseApplication.BASE_PICS + "/" + uploadFile.getActivity_name() + "_" + uploadFile.getActivity_id();
					} else {
						wholePath = SSZQBaseApplication.BASE_PICS + "/" + uploadFile.getPoi_name() + "_" + uploadFile.getActivity_name() + "_" + uploadFile.getActivity_id();
					}
				}
			}
			file = new File(wholePath + "/" + uploadFile.getFile_key());
		}else if(uploadFile.getType().equals("audio")){
			// Audio lives under BASE_SOUNDS/<activity_id>/amr/<file_key>.
			file = new File(SSZQBaseApplication.BASE_SOUNDS + "/" + uploadFile.getActivity_id() + "/" +  "amr" + "/" + uploadFile.getFile_key());
		}
		//原路径下找不到时,在图片根目录中查找
		if(file == null || !file.exists()){
			file = FileUtil.getFileByDir(SSZQBaseApplication.BASE_PICS, uploadFile.getFile_key());
		}
		// A zero-length file is handled like a missing one.
		if (file == null || !file.exists() || file.length() == 0) {
			CrashHandler.postCatchedException("file un find:" + uploadFile.getFile_key());
			// Once the row is marked unFind, later refills no longer pick it up, and its error
			// text lets checkUAFilesUploaded report the key.
			uploadFileList.remove(uploadFile);
			isUploading = false;
			uploadFile.setStatus("unFind");
			uploadFile.setErr_info("unFind");
			uploadFile.save();
			checkUAFilesUploaded(uploadFile);
			sendHandlerMessage(NEXT);
			return;
		}
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		uploadManager.put(file, uploadFile.getFile_key(), token, (key, info, response) -> {
			uploadFileList.remove(uploadFile);
			isUploading = false;
			// Status 614 counts as success alongside OK responses; 401 is handled as an invalid
			// token.
			if(!info.isOK() && info.statusCode != 614){
				if(info.statusCode == 401){
					sendHandlerMessage(TOKEN_INVALID);
				}else{
					CrashHandler.postCatchedException(info.statusCode + ":" + info.error);
					sendHandlerMessage(FAILED);
					Log.e(CLASS_NAME, info.toString());
				}
				// On every failure path the row keeps status "uploading", so the file is tried
				// again later.
				return;
			}
			uploadFile.setStatus("committed");
			uploadFile.save();
			checkUAFilesUploaded(uploadFile);
			// 继续上传下一个
			sendHandlerMessage(NEXT);
		}, null);
	}


	/**
	 * 检查当前文件所属的ua是否都传完了,
	 *
	 * */
	private void checkUAFilesUploaded(UploadFile file) {
		// Files with no activity id change no progress record and trigger no report.
		if (file.getActivity_id() == null) {
			return;
		}
		int unCompletedFiles = DataSupport.where("activity_id = ? and status = ?", file.getActivity_id(),"uploading").count(UploadFile.class);
		// Takes the latest progress record for the activity in type 1 or 2. Its count rises by one
		// for every file handled, including files marked unFind, and it moves to type 3 once no
		// file of the activity is pending.
		UnUploadFileUA unUploadFileUA = DataSupport.where("activity_id = ? and type in(?,?)", file.getActivity_id(), "1", "2").findLast(UnUploadFileUA.class);
		if (unUploadFileUA != null) {
			int uploadedNumber = unUploadFileUA.getUploaded_number();
			unUploadFileUA.setUploaded_number(uploadedNumber + 1);
			if (unCompletedFiles > 0) {
				unUploadFileUA.setType(2);
			} else {
				unUploadFileUA.setType(3);
			}
			unUploadFileUA.save();
		}
		if (unCompletedFiles == 0) {
			// 没有待上传的文件 发送消息
			UAEvent event = new UAEvent();
			event.setType("singleUAAllFilesUploaded");
			// The event carries a bare UserActivity with only the id set.
			UserActivity activity = new UserActivity();
			activity.setActivity_id(file.getActivity_id());
			event.setUserActivity(activity);
			EventBus.getDefault().post(event);

			// 文件上传完成后,通知后台
			List<UploadFile> uploadFileList = DataSupport.where("activity_id = ?", file.getActivity_id()).find(UploadFile.class);
			// The list loaded just above shadows the queue field and holds every file row of the
			// activity. Only rows with error text go into the map, keyed by file key, so an
			// activity with no failures reports an empty map.
			HashMap<String, String> errMap = new HashMap<>();
			for (UploadFile uploadFile : uploadFileList) {
				if (!TextUtils.isEmpty(uploadFile.getErr_info())) {
					errMap.put(uploadFile.getFile_key(), uploadFile.getErr_info());
				}
			}

			try {
				SSZQUAApiImpl.getSSZQUApiImpl().photoResourceResult(file.getActivity_id(), errMap, new Observer<ErrorInfo>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(ErrorInfo errorInfo) {
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		// Quitting the looper makes Looper.loop return, which ends the upload thread.
		if (uploadHandler != null) {
			uploadHandler.getLooper().quit();
		}
		super.onDestroy();
	}
}
