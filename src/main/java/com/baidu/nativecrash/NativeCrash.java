/*
 * Bridges a native crash library to Java. The static block loads the library, the native methods
 * force a test crash or set where dumps go, and native code calls onNativeCrashed, which passes
 * the crash description to the single registered listener.
 */
package com.baidu.nativecrash;

import android.util.Log;

public class NativeCrash {

	public  interface OnCrashedListener{ //监听调用java的特定方法 
		void onCrashed(String desc);  
	}
	
	public static OnCrashedListener mOnCrashedListener;
	
	public static void setOnCrashedListener(OnCrashedListener l) {
		mOnCrashedListener = l;
	}
	
	public native static void 	     forceCrashMethod();
	public native static void 	     setNativeCrashDir(String strNativeCrashDir) throws IllegalArgumentException;
	
	static {
        System.loadLibrary("nativecrash"); //load libnativecrash.so
    }
	
	//funtion to be called by jni
    public static void onNativeCrashed(String strExceptionDesc) {
    	Log.d("onNativeCrashed", "onNativeCrashed  start ");
    	
    	String strPrompt = "catch a audiocore_native_crashed named "
				+ strExceptionDesc + " from jni and print current java stack info...";
		
		// The listener is optional; with none registered, a native crash is only logged here.
		if(null != mOnCrashedListener){
			mOnCrashedListener.onCrashed(strExceptionDesc);  
		}

		Log.d("onNativeCrashed", "onNativeCrashed  end");
    }
}
