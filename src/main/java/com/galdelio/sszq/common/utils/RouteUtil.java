package com.galdelio.sszq.common.utils;

import android.content.Intent;

import com.galdelio.sszq.common.SSZQBaseApplication;

public class RouteUtil {

	/**
	 * 得到指向当前包内指定 Action 的 Intent
	 *
	 * @param activityActionName
	 *            Activity 要跳转的路由地址
	 * @return
	 */
	public static Intent getRouteIntent(String activityActionName) {
		Intent intent = new Intent();
		// Setting the package means the action resolves only to this app's activities, never
		// another app's.
		intent.setAction(activityActionName);
        intent.setPackage(SSZQBaseApplication.currentPackage);
		return intent;
	}
}
