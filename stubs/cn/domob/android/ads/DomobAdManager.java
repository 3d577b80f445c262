/*
 * 替身 (stand-in): 多盟广告的设置入口。
 */
package cn.domob.android.ads;

public class DomobAdManager {
	public static void setPublisherId(String publisherId) {
	}
}
