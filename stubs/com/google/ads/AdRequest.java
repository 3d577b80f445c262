/*
 * 替身 (stand-in): AdMob 的广告请求, 不带任何内容。
 */
package com.google.ads;

public class AdRequest {
}
