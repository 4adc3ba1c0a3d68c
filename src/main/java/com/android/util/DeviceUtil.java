/*
 * Reads device facts: static methods read build constants, and instance methods query the
 * TelephonyManager fetched in the constructor. String getters return the NULL marker instead of a
 * null or empty value, so callers need no null checks.
 */
package com.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	
	public static final String NULL = "NULL";
	
	TelephonyManager mTm;
	
	Context mContext;
	
	public DeviceUtil(Context context) {
		mContext = context;
		mTm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * 获取手机型号
	 * @return
	 */
	public static String getPhoneVersion(){
		String dv = Build.MODEL;
		if (dv == null || dv.length() == 0) {
			dv = NULL;
		}
		return dv;
	}
	
	/**
	 * 获取手机操作系统版本号
	 * @return
	 */
	public static String getSdkVersion(){
		String sv = Build.VERSION.RELEASE;
		if (sv == null || sv.length() == 0) {
			sv = NULL;
		}
		return sv;
	}
	
	/**
	 * 获取手机制式
	 * @return
	 */
	public String getPhoneType() {
		String phoneType = NULL;  
		// Only GSM is named; any other phone type yields NULL.
		if (mTm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			phoneType = "GSM";
		} 
		return phoneType;
	}
	
	/**
	 * 获取手机IMEI号
	 * @return
	 */
	public String getDeviceId() {
		String dv = mTm.getDeviceId();
		if (dv == null || dv.length() == 0) {
			dv = NULL;
		}
		return dv;
	}
	
	/**
	 * 获取网络类型
	 * @return
	 */
	public String getNetworkType() {
		String netType = NULL;
		int type = mTm.getNetworkType();
		// Only GPRS, EDGE and UMTS get a name; every other value returns NULL.
		switch (type) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        	netType = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
        	netType = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        	netType = "UMTS";
        	break;
		}
		return netType;
	}
	
	/**
	 * Caches the parsed API level; zero or below means it has not been read yet.
	 */
	private static int SDK_VERSION_CODE = -1;
	
	/**
	 * 获取操作系统版本号，int值
	 * @return
	 */
	public static int getSdkVersionInt(){
		if(SDK_VERSION_CODE <= 0){
			// Parsed on the first call only, e.g. "19" becomes 19, and later calls return the
			// cached value without parsing.
			SDK_VERSION_CODE = Integer.parseInt(Build.VERSION.SDK);
		}
		return SDK_VERSION_CODE;
	}
	
	public static boolean isEmulator(Context context) {  
        TelephonyManager tm = (TelephonyManager) context  
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // A null device ID, or one equal to this fixed string, counts as an emulator.
        return (imei == null || imei.equals("000000000000000"));
    }
}
