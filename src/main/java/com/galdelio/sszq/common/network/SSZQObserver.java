/*
 * Handles each ErrorInfo reply or request failure on the UI, then forwards it to nextSuccess or
 * nextFailed. Both paths dismiss the optional progress dialog, while success replies also hide the
 * no-internet view. Failed replies show their prompt message and may trigger the token-expiry
 * logout in SSZQNetWork. Subclasses that override onNext or onError must call super.
 */
package com.galdelio.sszq.common.network;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galdelio.common.util.DetectionUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 *	保留两个抽象方法，其他的父类方法都被封装在固定的执行流程里面
 */
public abstract class SSZQObserver<T> implements Observer<ErrorInfo> 
{
	private Activity activity;
	private Dialog dialog;
	private View noInternetView;

	public SSZQObserver(Activity activity, Dialog dialog, View noInternetView) 
	{
		this.activity = activity;
		this.dialog = dialog;
		this.noInternetView = noInternetView;
	}

	@Override
	public void onSubscribe(Disposable d) {}

	@CallSuper
	@Override
	public void onNext(ErrorInfo t) 
	{
		if(dialog != null)
			dialog.dismiss();

		if(noInternetView != null && noInternetView.getVisibility() == View.VISIBLE)
			noInternetView.setVisibility(View.GONE);

		// A null result dismisses the dialog but calls neither callback.
		if(t == null) return;

		if(!"success".equals(t.getType())) 
		{
			// The toast falls back to toString when there is no prompt message; with no activity
			// or an empty type, nothing is shown, but nextFailed still runs.
			if(activity != null && !TextUtils.isEmpty(t.getType())) 
			{
				Toast.makeText(activity, (t.getPromptMsg(activity) != null ? t.getPromptMsg(activity) : t.toString()), Toast.LENGTH_SHORT).show();
				SSZQNetWork.isInvalidAccessToken(activity, t);
			}
			nextFailed(t);
		}else{
			nextSuccess(t);
		}
	}

	@CallSuper
	@Override
	public void onError(Throwable e) 
	{
		// This runs before the activity check, so nextFailed gets null even without an activity;
		// subclasses must accept a null argument. When the activity is null, the dialog is left
		// open.
		nextFailed(null);

		if(activity == null) return;

		ThrowableExtension.printStackTrace(e);

		if(dialog != null)
			dialog.dismiss();

		//网络未连接
		if(!DetectionUtil.isConnected(activity))
		{
			// Unlike isNetWorkErr, the view is shown whenever one was given, with no first-load
			// condition.
			if(noInternetView != null)
			{
				noInternetView.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(activity, R.string.no_open_internet, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if(e instanceof SocketTimeoutException || e instanceof ConnectException|| e instanceof UnknownHostException)
		{
			if(noInternetView != null)
			{
				noInternetView.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(activity, R.string.conn_timeout, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if(e instanceof HttpException)
		{
			HttpException httpException = (HttpException) e;
			if(httpException.code() == 408)
			{
				if(noInternetView != null)
				{
					noInternetView.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(activity, R.string.conn_timeout, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(activity, R.string.network_err, Toast.LENGTH_SHORT).show();
			}
			return;
		}
	}

	@CallSuper
	@Override
	public void onComplete() {}

	public abstract void nextSuccess(ErrorInfo<T> errorInfo);
	public abstract void nextFailed(ErrorInfo<T> errorInfo);
}
