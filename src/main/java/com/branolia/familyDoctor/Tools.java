/*
 * Static helpers for hashing a string to uppercase hex MD5, reading this app's package info and
 * version code, getting the Unix time in seconds, and building image URLs. Both MD5 overloads
 * share md5bytes2string and byte2HEX, and each versionCode overload goes through the matching
 * getPackageInfo.
 */
package com.branolia.familyDoctor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {
	public final static boolean DEBUG = true;
	
	/**
	 * Bytes come from str.getBytes(), so the hash depends on the platform default charset; def is
	 * returned only when the MD5 algorithm is unavailable.
	 */
	public static String MD5(String str,String def){
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes());
			return md5bytes2string(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return def;
	}
	
	public static String MD5(String str){
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes());
			return md5bytes2string(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private static String md5bytes2string(byte[] bytes) {
			String res = "";
		    for (int i=0; i < bytes.length; i++) {
		         res += byte2HEX(bytes[i]);
		     }
		    return res;
		}
	
	//将byte转换为16进制    
	private static String byte2HEX(byte bt) {  
		// The mask undoes sign extension, so 0xA7 (-89) gives (bt>>4)&0xf = 10 and bt&0xf = 7,
		// which is "A7"; a 16-byte digest becomes 32 characters.
		char[] HEXCHAR = "0123456789ABCDEF".toCharArray();	
		return "" + HEXCHAR[(bt >> 4)&0xf]
				+ HEXCHAR[bt&0xf];
	}
	
	//获得版本信息
	public static PackageInfo getPackageInfo(Activity act){
		PackageInfo pi = null;
		try {
			// Flags 0 requests no extra details; any failure is printed and null is returned.
			pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return pi;
	}
	
	//获得版本信息
	public static PackageInfo getPackageInfo(Context ctx){
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return pi;
	}
	
	//获得编译版本
	public static int versionCode(Activity act){
		PackageInfo pi = getPackageInfo(act);
		return pi.versionCode;
	}
	
	//获得编译版本
	public static int versionCode(Context ctx){
		PackageInfo pi = getPackageInfo(ctx);
		return pi.versionCode;
	}	
	
	//获得秒级timestamp
	public static long timestamp(){
		// Integer division truncates, so 1999 ms and 1000 ms both give 1.
		return System.currentTimeMillis()/ 1000;
	}
	
	public static String replaceURL(String URL){
		return URL.replace("-0/images_article/", "-0/mag/images_article/");
	}
	
	public static String getMagPicURL(int id){
		return "http://pic.zcom.com/scover/ext/224x294/" + id + ".jpg";
	}	
}
