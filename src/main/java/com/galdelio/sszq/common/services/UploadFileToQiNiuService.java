/*
 * Uploads a single file to Qiniu on demand and reports back through the caller's Handler: SUCCESS
 * with the key, which is the file's name, or ERROR. One shared instance caches the image token and
 * fetches it only when none is held. Uploading by path first checks that the file exists.
 */
package com.galdelio.sszq.common.services;

import android.os.Handler;
import android.os.Message;

import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

public class UploadFileToQiNiuService {

	public static final int ERROR = 1;
	public static final int SUCCESS = 0;

	// 使用双检锁 保证只有一个 UploadFileToQiNiuService 实例
	private static volatile UploadFileToQiNiuService instance;

	private UploadFileToQiNiuService(){
	}

	public static UploadFileToQiNiuService getService(){
		if(instance==null){
			synchronized (UploadFileToQiNiuService.class){
				if(instance==null){
					instance = new UploadFileToQiNiuService();
				}
			}
		}
		return instance;
	}


	private String imgToken;

	private UploadManager uploadManager = new UploadManager();

	/**
	 * 上传文件到七牛 并向handler发送上传成功或获取token失败消息
	 * 成功时 obj 为文件的key
	 * A failed upload sends ERROR.
	 * */
	public synchronized void uploadFile(File file , Handler handler){
		if(imgToken == null){
			// This Handler is created on the calling thread, so that thread must have a Looper,
			// and the token reply resumes the upload there.
			getImageToken(new Handler(msg -> {
				if(msg.what == ERROR){
					// A copy is forwarded because the original message is recycled once this
					// callback returns.
					handler.sendMessage(Message.obtain(msg));
				}else if(msg.what == SUCCESS){
					uploadFileToQiNiu(file,handler);
				}
				return false;
			}));
		}else{
			uploadFileToQiNiu(file,handler);
		}
	}

	/**
	 * 上传文件到七牛
	 * */
	private void uploadFileToQiNiu(File file , Handler handler){
		// The key is file.getName(), so two files with the same name share one key.
		uploadManager.put(file, file.getName(), imgToken, (key, info, response) -> {
			Message resultMsg = handler.obtainMessage();
			if(info != null && info.isOK()){
				resultMsg.what = SUCCESS;
				resultMsg.obj = key;
			}else{
				resultMsg.what = ERROR;
				resultMsg.obj = info == null ? null : info.error;
			}
			handler.sendMessage(resultMsg);
		}, null);
	}


	/**
	 * 按路径上传文件
	 * 文件存在时调用uploadFile(File, Handler)
	 * */
	public void uploadFile(String filePath , Handler handler){
		File file = new File(filePath);
		// If the path does not exist, the handler gets an ERROR message.
		if(file.exists()){
			uploadFile(file,handler);
		}else{
			Message msg = handler.obtainMessage();
			msg.what = ERROR;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取图片上传的token
	 * */
	private void getImageToken(Handler handler) {
		SSZQUserApiImpl sszqUserApi = SSZQUserApiImpl.getSSZQUserApiImpl();

		sszqUserApi.getImageToken(true,new SSZQObserver(null,null,null){

			@Override
			public void nextSuccess(ErrorInfo errorInfo) {
				Message msg = handler.obtainMessage();
				// The token is stored before SUCCESS is sent, so uploadFileToQiNiu reads it when
				// the reply arrives.
				imgToken = (String) errorInfo.object;
				msg.what = SUCCESS;
				msg.obj = imgToken;
				handler.sendMessage(msg);
			}

			@Override
			public void nextFailed(ErrorInfo errorInfo) {
				Message msg = handler.obtainMessage();
				msg.what = ERROR;
				// ERROR carries the error type, or null when no info came back.
				msg.obj = errorInfo != null ? errorInfo.getType() : null;
				handler.sendMessage(msg);
			}
		});
	}

}
