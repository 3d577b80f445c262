/*
 * 替身 (stand-in): AdMob 的横幅广告视图。什么也不显示, 什么也不请求。
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	/**
	 * Empty in this stub, so no ad is requested, unlike AdMob, which loads and shows a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
