/*
 * Wraps an Android PopupWindow that initWindow creates for a content view and that show, resize
 * and dismiss then act on. initWindow must run before isShowing, show or resize, which use the
 * popup without a null check. dismiss and setContentView do nothing while no popup exists. A
 * dismiss listener set before initWindow is kept and attached when the popup is created.
 */
package com.talrabex.android.input.riyu.framework.imp;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class PlusWindow {
	private PopupWindow mWindow;
    private View parentView;
    private android.view.WindowManager.LayoutParams mWindowLayoutParams;

    private PopupWindow.OnDismissListener onDismissListener;
    
   
    public boolean isShowing(){
    	return mWindow.isShowing();
    }
    public void initWindow(View contentView, int viewWidth, int viewHeight){
    	// Assumes the parent is a ViewGroup; the view is detached so that it can become the
    	// popup's content.
    	if(contentView.getParent() != null) {
    		((ViewGroup)contentView.getParent()).removeView(contentView);
    	}
    	// The last argument makes the popup non-focusable, so key focus stays with the window
    	// beneath it.
    	mWindow = new PopupWindow(contentView,
				viewWidth, viewHeight, false);
		if(onDismissListener != null) {
			mWindow.setOnDismissListener(onDismissListener);
		}
		// If the method cannot be found or invoked, the failure is only logged and the popup keeps
		// its default layout type.
		try {
			// hidden API: place the popup above sub-panels (TYPE_APPLICATION_SUB_PANEL)
			Method setWindowLayoutType = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", new Class[]{int.class});
			setWindowLayoutType.setAccessible(true);
			setWindowLayoutType.invoke(mWindow, new Object[]{WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private WindowManager.LayoutParams getWindowLayoutParams(View parentView){
    	mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mWindowLayoutParams.setTitle("");
		mWindowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mWindowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mWindowLayoutParams.token = parentView.getWindowToken();
		return mWindowLayoutParams;
    }
    
    public void show(View parent) {
    	show(parent, 0 , 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    public void show(View parent, int x, int y, int width, int height) {
    	mWindow.setWidth(width);
    	mWindow.setHeight(height);
    	// Gravity LEFT|BOTTOM makes x and y offsets from the bottom-left corner; the short
    	// overload uses offsets 0 and full parent size.
    	mWindow.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, x, y);
    }
    
    public void dismiss(){
    	if(mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
    }
    
    public void resize(View parent, int x, int y, int width, int height){
    	// Resizing is ignored while the popup is not showing.
    	if(mWindow.isShowing()){
			mWindow.update(x, y, width, height);
		}
    }
    
    public void setContentView(View v){
    	if(mWindow != null) {
    		mWindow.setContentView(v);
    	}
    }
    /**
     * Stored as well, so that a later initWindow applies it to the new popup.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener){
    	this.onDismissListener = dismissListener;
    	if(mWindow != null) {
    		mWindow.setOnDismissListener(onDismissListener);
    	}
    }
}
