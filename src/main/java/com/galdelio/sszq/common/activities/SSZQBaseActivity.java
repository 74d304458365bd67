/*
 * Abstract base screen that registers each activity with the application stack and with TCAgent
 * page tracking on create, and removes it from both on destroy. onCreate runs the subclass hooks
 * initVariables, initViews and loadData in that order. If a subclass assigns rlCS, tapping it
 * opens the Meiqia chat screen, and each resume shows or hides ivHintCS from
 * MessageReceiver.haveNewMessage. Every touch goes to registered listeners before normal dispatch.
 * One Toast is reused while the screen is visible.
 */
package com.galdelio.sszq.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.receivers.MessageReceiver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SSZQBaseActivity extends FragmentActivity {
	protected boolean isVisible;
	protected boolean isToCSPage;
	protected String poiName;
	protected String taskName;
	protected InputMethodManager inputMethodManager;
	/**
	 * mActivity and mContext both refer to this instance and are set before the hooks run, so
	 * subclasses can use them inside initVariables.
	 */
	protected SSZQBaseActivity mActivity;
	protected Context mContext;
	private Toast toast;
	protected RelativeLayout rlCS;
	protected ImageView ivHintCS;
	public SafeProgressDialog safePd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		SSZQBaseApplication.inStack(this);
		TCAgent.onPageStart(this, this.getLocalClassName());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initViews can rely on fields set in initVariables, and rlCS must be assigned inside
		// initViews for the listener below to be attached.
		initVariables();
		initViews(savedInstanceState);
		loadData();
		if (rlCS != null) {
			rlCS.setOnClickListener(new MyOnClickListener() {
				@Override
				public void OnceOnClick(View v) {
					// The flag is cleared before chat opens, so the unread dot is already hidden
					// when the user comes back.
					MessageReceiver.haveNewMessage = false;
					toCSPage();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		isVisible = true;
		// isToCSPage is set only by toCSPage, so returning from chat marks messages as read once
		// and resets the flag.
		if (isToCSPage) {
			MessageReceiver.haveNewMessage = false;
			isToCSPage = false;
		}
		// This assumes ivHintCS is assigned whenever rlCS is.
		if (rlCS != null) {
			if (MessageReceiver.haveNewMessage) {
				ivHintCS.setVisibility(View.VISIBLE);
			} else {
				ivHintCS.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		isVisible = false;
		super.onPause();
		// Dropping the toast makes the next showToast build a fresh one for the next visible
		// period.
		if (toast != null) {
			toast = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (safePd != null) {
			safePd.dismiss();
		}
		TCAgent.onPageEnd(this, this.getLocalClassName());
		SSZQBaseApplication.outStack(getLocalClassName());
		super.onDestroy();
	}

	/**
	 * 初始化相关变量
	 */
	public abstract void initVariables();

	/**
	 * 初始化界面
	 * 
	 * @param savedInstanceState
	 */
	public abstract void initViews(Bundle savedInstanceState);

	/**
	 * 初始化数据
	 */
	public abstract void loadData();

	public void showToast(String str) {
		showToast(str, Toast.LENGTH_SHORT);
	}

	public void showToast(String str, int duration) {
		// The existing toast is reused only while the screen is visible, so rapid calls replace
		// its text instead of queueing toasts.
		if (toast != null && isVisible) {
			toast.setText(str);
		} else {
			toast = Toast.makeText(this, str, duration);
		}
		toast.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down-touch that no view consumed hides the soft keyboard of the focused view.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Listeners are called in registration order. A listener added twice is called twice, and each
	 * unregister removes one entry.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	/** 提供给Fragment通过getActivity()方法来注册自己的触摸事件的方法 */
	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	/** 提供给Fragment通过getActivity()方法来取消注册自己的触摸事件的方法 */
	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	/**
	 * 分发触摸事件给所有注册了MyTouchListener的接口
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners see every event, including ones that child views later consume. Any exception
		// from a listener or from normal dispatch is caught and reported as not handled.
		try {
			for (MyTouchListener listener : myTouchListeners) {
				listener.onTouchEvent(ev);
			}
			if (ev == null) {
				return false;
			}
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public interface MyTouchListener {
		/**
		 * 
		 * 提供给Fragment的触摸监听接口
		 * 
		 */
		public void onTouchEvent(MotionEvent event);
	}

	protected void toCSPage() {
		// If the chat SDK has not been started, the tap does nothing.
		if (SSZQBaseApplication.isStartMQ()) {
			User user = SSZQBaseApplication.getUser_2();
			HashMap<String, String> clientInfo = new HashMap<>();
			clientInfo.put("name", user.getNickname());
			clientInfo.put("avatar", user.getHead_photo());
			clientInfo.put("gender", user.getSex());
			clientInfo.put("tel", user.getMobile_phone());
			// Concatenating with an empty string turns the age into text, because every client
			// info value is a string.
			clientInfo.put("age", user.getAge() + "");
			// Without a place name, the online label is sent, so the place key is always present.
			if (!TextUtils.isEmpty(poiName)) {
				clientInfo.put("地点", poiName);
			} else {
				clientInfo.put("地点", getString(R.string.ua_online));
			}
			if (!TextUtils.isEmpty(taskName)) {
				clientInfo.put("任务", taskName);
			}
			// The info update is not awaited. Its failure is only logged, and the chat screen
			// opens in either case.
			MQManager.getInstance(this).updateClientInfo(clientInfo, new OnClientInfoCallback() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure(int code, String message) {
					Log.e("updateClientInfo", code + "---" + message);
				}
			});
			Intent intent = new MQIntentBuilder(this).build();
			startActivity(intent);
			isToCSPage = true;
		}
	}

	/**
	 * Sets the place and task that toCSPage sends with the client info. An empty value drops the
	 * task key and makes the place fall back to the online label.
	 */
	protected void setCSInfo(String poiName, String taskName) {
		this.poiName = poiName;
		this.taskName = taskName;
	}

	protected void startLocationService() {
		if (mActivity != null) {
			Intent intent = new Intent();
			intent.setAction("galdelio.intent.LocationService");
			// The implicit service action is restricted to the application's current package.
			intent.setPackage(SSZQBaseApplication.currentPackage);
			mActivity.startService(intent);
		}
	}
}
