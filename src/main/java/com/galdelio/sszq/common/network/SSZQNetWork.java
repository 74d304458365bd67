/*
 * Holds the process-wide networking state: one Retrofit client, a Gson used by the API wrappers,
 * the release and debug base URLs, and a cached access token. initUrl must run before initNetWork,
 * because getBaseUrl reads those URLs while the client is built. resetConfig rebuilds the client
 * and clears the three API wrapper singletons so they pick up the new base URL. The two static
 * helpers turn request failures and token-expiry replies into UI feedback, or into a logout that
 * sends the user to the main activity.
 */
package com.galdelio.sszq.common.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdelio.common.util.DetectionUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.litepal.crud.DataSupport;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SSZQNetWork
{
	private static Retrofit retrofit;
	private static Gson gson;
	private static String releaseUrl = null;
	private static String debugUrl = null;
	private static String accessToken;

	/**
	 * Builds everything only when retrofit is null, so repeated calls are no-ops until resetConfig
	 * clears it. The converter uses a default Gson; the custom gson below is only what getGson
	 * hands to the wrappers.
	 */
	public static void initNetWork()
	{
		if(retrofit == null)
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			builder.connectTimeout(120, TimeUnit.SECONDS);//设置连接超时时间
			builder.readTimeout(120, TimeUnit.SECONDS);
			builder.writeTimeout(120, TimeUnit.SECONDS);
			builder.retryOnConnectionFailure(true);//重连
			try
			{
				retrofit = new Retrofit.Builder()
					.baseUrl(getBaseUrl())
					.client(builder.build())
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
			}catch(IllegalArgumentException e)
			{
				//baseUrl无效时清空保存的调试地址并重新初始化
				e.printStackTrace();
				// Clearing the saved debug URL makes the retry fall back to the debugUrl field in
				// debug builds, or releaseUrl otherwise.
				SharedPreferencesUtil.save("debugUrl", "");
				initNetWork();
				return;
			}
			// Nulls are written out, and any field whose name contains "baseObjId" is skipped in
			// both directions.
			GsonBuilder gb = new GsonBuilder();
			gb.serializeNulls();
			gb.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					//过滤掉字段名包含"baseObjId", 这样的字段不会进行Json转换
					return f.getName().contains("baseObjId");
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}

			}).create();
			gson = gb.create();
		}
	}

	//重置retrofit对象为null，以及网络请求直接依赖的实现类
	public static void resetConfig()
	{
		// Nulling retrofit first is what lets initNetWork rebuild it, and gson with it. The
		// wrappers are reset afterwards, so their next getter builds proxies from the new client.
		retrofit = null;
		initNetWork();
		SSZQAppApiImpl.resetInstance();
		SSZQUAApiImpl.resetInstance();
		SSZQUserApiImpl.resetInstance();
	}

	public static void initUrl(String releaseBaseUrl, String debugBaseUrl)
	{
		releaseUrl = releaseBaseUrl;
		debugUrl = debugBaseUrl;
	}

	public static Retrofit getRetrofit()
	{
		return retrofit;
	}

	public static Gson getGson()
	{
		return gson;
	}

	public static void removeAccessToken()
	{
		// Only the cache is cleared; the next getAccessToken reads the stored "access_token"
		// preference again.
		accessToken = null;
	}

	public static String getAccessToken()
	{
		if(accessToken == null)
		{
			accessToken = SharedPreferencesUtil.getString("access_token", null);
		}
		return accessToken;
	}

	public static void setAccessToken(String token)
	{
		accessToken = token;
	}

	/**
	 * Release builds always use releaseUrl. Debug builds prefer a non-empty saved "debugUrl"
	 * preference; with the preference empty, for example, debugUrl is returned.
	 */
	public static  String getBaseUrl()
	{
		if(!SSZQBaseApplication.isDebug){//上线版本
			return releaseUrl;
		}

		if(TextUtils.isEmpty(SharedPreferencesUtil.getString("debugUrl", "")))
			return debugUrl;

		return SharedPreferencesUtil.getString("debugUrl", debugUrl);


	}
	
	/**
	 * Returns true when it has shown feedback itself, and false for any other error, leaving it to
	 * the caller. Connectivity is checked before the exception type, so any error while offline
	 * counts as a network error.
	 */
	public static boolean isNetWorkErr(Throwable e,Activity activity, LinearLayout llNoInternet, boolean isFirstGetData) 
	{
		//网络未连接
		if(!DetectionUtil.isConnected(activity)) 
		{
			// The no-internet layout is used only on the first load and when one is given;
			// otherwise a toast is shown.
			if(isFirstGetData && llNoInternet != null) 
			{
				llNoInternet.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(activity, R.string.no_open_internet, Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		
		if(e instanceof SocketTimeoutException || e instanceof ConnectException|| e instanceof UnknownHostException) 
		{
			if(isFirstGetData && llNoInternet != null) 
			{
				llNoInternet.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(activity, R.string.conn_timeout, Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		
		if(e instanceof HttpException) 
		{
			HttpException httpException = (HttpException) e;
			// HTTP 408 is treated like a socket timeout; any other HTTP status gets the generic
			// network error toast.
			if(httpException.code() == 408)
			{
				if(isFirstGetData && llNoInternet != null) 
				{
					llNoInternet.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(activity, R.string.conn_timeout, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(activity, R.string.network_err, Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		return false;
	}
	
	//如果检查到token失效，返回true，清除用户数据并跳转至mainActivityClass
	public static boolean isInvalidAccessToken(Context context, ErrorInfo errorInfo) 
	{
		// Both token error types log the user out: the in-memory user, stored User rows,
		// preferences and cached token are cleared before the main activity starts.
		if(errorInfo.getType().equals("invalid_access_token") || errorInfo.getType().equals("undefined_access_token"))
		{
			SSZQBaseApplication.setUser(null);
			DataSupport.deleteAll(User.class);
			SharedPreferencesUtil.removeAll();
			// Saved after removeAll, so this flag survives the logout.
			SharedPreferencesUtil.save("isInstalled", true);
			removeAccessToken();
			Intent intent = new Intent(context, SSZQBaseApplication.mainActivityClass);
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	public static String getDebugUrl() {
		return debugUrl;
	}

	private static SSLSocketFactory createSSLSocketFactory() {
		SSLSocketFactory ssfFactory = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		} catch (Exception e) {
		}
		return ssfFactory;
	}


	private static class TrustAllManager implements X509TrustManager
	{
		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException
		{
		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException
		{
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}
}
