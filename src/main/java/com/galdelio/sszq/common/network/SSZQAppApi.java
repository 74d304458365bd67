/*
 * Declares the Retrofit endpoints as RxJava Observables: server time and the preview paper return
 * raw JSON objects, and download fetches any absolute URL.
 */
package com.galdelio.sszq.common.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface SSZQAppApi
{
	@GET("app/server_time")
	Observable<JsonObject> getServerTime();
	
	/**
	 * Streaming keeps the body unbuffered, so the caller can copy it to a file as an input stream.
	 */
	@Streaming
	@GET
	Observable<ResponseBody> download(@Url String url);
	
	@GET("v2/task/preview_paper")
	Observable<JsonObject> getPreviewPaper(@Query("task_id") String taskId, @Query("is_training") boolean isTraining);
}
