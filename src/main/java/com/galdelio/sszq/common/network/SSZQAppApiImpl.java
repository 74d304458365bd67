/*
 * Wraps the Retrofit interface in a lazily built singleton that turns raw JSON replies into
 * ErrorInfo results. The instance and its static proxy and Gson are created together from
 * SSZQNetWork, so SSZQNetWork.initNetWork must have run first. resetInstance lets the next
 * getAppApiImpl call rebuild them from whatever Retrofit is current. Each call subscribes on an io
 * thread, maps the reply, and hands it to the caller's Observer on the thread its chain picks.
 */
package com.galdelio.sszq.common.network;

import android.util.Log;

import com.galdelio.common.util.FileUtil;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.UserActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

public class SSZQAppApiImpl 
{
	private volatile static SSZQAppApiImpl sszqAppApiImpl;
	private static SSZQAppApi sszqAppApi;
	private static Gson gson;

	/**
	 * Double-checked locking: the proxy and Gson are assigned before the volatile instance write,
	 * so a thread that sees a non-null instance also sees both fields set.
	 */
	public static SSZQAppApiImpl getAppApiImpl() 
	{
		if(sszqAppApiImpl == null) 
		{
			synchronized(SSZQAppApiImpl.class) 
			{
				if(sszqAppApiImpl == null)
				{
					sszqAppApi = SSZQNetWork.getRetrofit().create(SSZQAppApi.class);
					gson = SSZQNetWork.getGson();
					sszqAppApiImpl = new SSZQAppApiImpl();
				}
			}
		}
		return sszqAppApiImpl;
	}
	
	//重置实现类，下次获取时按当前的retrofit重新创建
	static void resetInstance() 
	{
		// Only the instance is cleared; the static proxy and Gson keep their old values until the
		// next getAppApiImpl call replaces them.
		sszqAppApiImpl = null;
	}
	
	public void getServerTime(Observer<ErrorInfo> subscriber) 
	{
		// A body with an "err" key becomes the parsed ErrorInfo; otherwise the result has type
		// "success" and holds time_stamp as a Long. The result is delivered on an io thread, not
		// the main thread.
		sszqAppApi.getServerTime()
				.map(jsonObject -> {
					ErrorInfo errorInfo = new ErrorInfo<Long>();
					if(jsonObject.has("err")) 
					{
						Log.e("getServerTime", jsonObject.toString());
						JsonObject errObj = jsonObject.getAsJsonObject("err");
						errorInfo = gson.fromJson(errObj, ErrorInfo.class);
					}else{
						errorInfo.setType("success");
						errorInfo.object = jsonObject.get("time_stamp").getAsLong();
					}
					return errorInfo;
					
				}).subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(subscriber);
	}
	
	public void downloadFile(String url, final File file, Observer subscriber)
	{
		// The body is fetched on io and written to the file on computation, and only then is the
		// stream passed to the subscriber on the main thread.
		sszqAppApi.download(url)
			.subscribeOn(Schedulers.io())
			.unsubscribeOn(Schedulers.io())
			.map(ResponseBody::byteStream)
			.observeOn(Schedulers.computation())
			.doOnNext(inputStream -> 
			{
				//将下载的流写入本地文件
				try 
				{
					// A write failure is printed and rethrown, so it reaches the subscriber as
					// onError instead of onNext.
					FileUtil.writeFile(inputStream, file);
				}catch(IOException e) 
				{
					e.printStackTrace();
					throw e;
				}
			}).observeOn(AndroidSchedulers.mainThread())
			.subscribe(subscriber);
	}
	
	public void getPreviewPaper(String taskId,boolean isTraining,Observer<ErrorInfo> subscriber) 
	{
		// On success, the "activity" object is parsed into a UserActivity and stored as the result
		// object; the subscriber receives it on the main thread.
		sszqAppApi.getPreviewPaper(taskId,isTraining)
		.map(jsonObject -> {
			ErrorInfo errorInfo = new ErrorInfo<UserActivity>();
			if(jsonObject.has("err")) 
			{
				Log.e("getPreviewPaper", jsonObject.toString());
				JsonObject errObj = jsonObject.getAsJsonObject("err");
				errorInfo = gson.fromJson(errObj, ErrorInfo.class);
			}else{
				JsonObject obj = jsonObject.getAsJsonObject("activity");
				errorInfo.object = gson.fromJson(obj,UserActivity.class);
				errorInfo.setType("success");
			}
			return errorInfo;
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}
}
