/*
 * 替身 (stand-in): 多盟的横幅广告视图。什么也不显示, 什么也不请求。
 */
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
	public DomobAdView(Context context) {
		super(context);
	}

	/**
	 * The interval is ignored in this stub, while the Domob view uses it as its ad refresh
	 * interval.
	 */
	public void setRequestInterval(int seconds) {
	}
}
