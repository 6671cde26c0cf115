/*
 * Process-wide constants and mutable static state: fixed names, request codes and paths, plus
 * screen metrics and an Activity list that other code must fill in, since each mutable field
 * starts at zero, null or empty.
 */
package commons;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;

public class Constants {

	public static final String DEFAULT_CHANNEL_NAME = "default";
	
	public static final String APK_NAME = "hunyan_c.apk";
	
	/**
	 * 屏幕density
	 */
	public static int densityDpi = 0; 
	/**
	 * 屏幕分辨率
	 */
	public static String resolution;
	/**
	 * Activity Stack
	 */
	public static ArrayList<Activity> ExtraActivityList = new ArrayList<Activity>();
	/**
	 * Ballroom Desc bannerAd Count
	 */
	public static int bannerCount = 0;
	/**
	 * phone屏幕宽度
	 */
	public static int screenWidth = 0;
	/**
	 * phone屏幕高度
	 */
	public static int screenHeight = 0;
	/**
	 * phone内存/M
	 */
	public static int PHONE_MEM = 0;
	
	/**
	 * Unlike the int metrics, density has no explicit initializer, so it reads 0.0 until assigned.
	 */
	public static float density;
	/**
	 * 注册—返回
	 */
	public static final int REGISTER_ACTIVITY_RES_CODE = 1001;
	public static final int REGISTER_ACTIVITY_REQ_CODE = 1002;
	
	/**
	 * 获取手机联系人
	 */
	public static final int PHONE_LIST_SELECT_SINGLE = 0;
	public static final int PHONE_LIST_SELECT_MULTIPLE = 1;
	

	
	/**
	 * 现金券明细返现比例
	 */
	public static final double CASH_BACK_PERCENTAGE = 0.02;
	
	/*preview-cache-path*/
	public static final String BAIHE_PIC_ROOT = "/baiheMarry/cacheImage";
	/**
	 * Built once at class load from the external storage path, then BAIHE_PIC_ROOT and a trailing
	 * slash; a root of /sdcard gives /sdcard/baiheMarry/cacheImage/.
	 */
	public static String BAIHE_PIC_FULL_PATH = Environment.getExternalStorageDirectory().getPath()+BAIHE_PIC_ROOT+"/";
	public static final String BAIHE_DOWNLOAD = "/baiheMarry/download";
	
	/**
	 * Not final, so any code may change this size string at run time.
	 */
	public static String preview = "60x60";
}
