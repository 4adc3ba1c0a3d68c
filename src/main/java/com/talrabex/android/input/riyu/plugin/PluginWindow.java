/*
 * Holds one shared popup window that shows a given view at the bottom of an anchor's window.
 * initWindow must run before show: it builds the popup, or swaps the content of the existing one,
 * and sets a transparent background and an attached-dialog window type. show and release drop the
 * popup when they fail, so the next initWindow builds a new one.
 */
package com.talrabex.android.input.riyu.plugin;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class PluginWindow {
	private PopupWindow mWindow;
	private WindowManager.LayoutParams mWindowLayoutParams;
	private static PluginWindow instace = null;
	
	private PluginWindow() {
	    
	}
	
	public static synchronized PluginWindow getWindow() {
		if (instace == null) {
			instace = new PluginWindow();
		}
		
		return instace;
	}
	
	public void initWindow(View v, int width, int height) {
		// The popup is reused across calls, so its width and height come from the first call;
		// later calls only replace the content.
		if (mWindow == null) {
		    mWindow = new PopupWindow(v, width, height, false);
		} else {
		    mWindow.setContentView(v);
		}
		// Colour 0 is fully transparent.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		try {
		   // setWindowLayoutType is hidden, so it is called through reflection
		   Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
		   method.setAccessible(true);
		   method.invoke(mWindow, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private WindowManager.LayoutParams getWindowLayoutParams(View v) {
	    mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
	    mWindowLayoutParams.setTitle("");
	    mWindowLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        mWindowLayoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
        mWindowLayoutParams.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
	    mWindowLayoutParams.token = v.getWindowToken();
	    return mWindowLayoutParams;
	}
	
	public void show(View v) {
	    try {
	    	mWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	    } catch (Exception e) {
	    	mWindow = null;
		}
	}
	
	public void release() {
		try {
		    if (mWindow != null) {
		    	mWindow.dismiss();
		    }
		} catch (Exception e) {
			mWindow = null;
		}
	}
}
