/*
 * 替身 (stand-in): AdMob 的广告尺寸。
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
