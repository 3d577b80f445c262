/*
 * 替身 (stand-in): 友盟统计 SDK 的 MobclickAgent。
 * 只有本应用调用的成员; 不联网, 不记录, 没有在线参数。
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	/**
	 * 未设置在线参数时的回答: 空串
	 */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
