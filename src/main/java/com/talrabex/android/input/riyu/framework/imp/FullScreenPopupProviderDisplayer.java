/*
 * Shows a provider's input view in a popup anchored to the keyboard view, with a size based on the
 * screen width and the display height minus the status bar. Each display dismisses any earlier
 * popup and builds a new PlusWindow; shutdown dismisses it and drops the reference.
 */
package com.talrabex.android.input.riyu.framework.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.talrabex.android.input.riyu.framework.AbstractProviderDisplayer;
import com.talrabex.android.input.riyu.framework.IProvider;
import com.talrabex.android.input.riyu.framework.core.PlusManager;

import jp.co.cymera.openwnn.InputViewManager;

/**
 * Deprecated!
 */
@Deprecated
public class FullScreenPopupProviderDisplayer extends
		AbstractProviderDisplayer {

	private InputViewManager inputViewManager;
	private PlusWindow window;
	@Override
	public void onResizeWindow() {
	}
	
	
	public FullScreenPopupProviderDisplayer(InputViewManager inputViewManager){
		this.inputViewManager = inputViewManager;
	}
	
	@Override
	protected void onDisplay(IProvider provider, int sizeFlag) {
		View parentView = inputViewManager.getKeyboardView();
		// Nothing is shown until the keyboard view is attached to a window, since the popup is
		// anchored to it.
		if(parentView.getWindowToken() == null) {
			return;
		}
		
		Context context = PlusManager.getInstance().getContext();
		View providerView = provider.getInputView(context);
		// detach the provider view from its previous parent
		ViewParent vParent = providerView.getParent();
		// A parent that is not a ViewGroup cannot release the view, so the display is abandoned.
		if(vParent != null){
			if(vParent instanceof ViewGroup){
				((ViewGroup)vParent).removeView(providerView);
			}else{
				return;
			}
		}
		
		int statusBarHeight = 0;
		// status_bar_height is looked up by name in the android package; if it is absent the id is
		// 0 and nothing is subtracted. Example: heightPixels 1920 with a 72 px status bar gives a
		// height of 1848.
		int resourceId = context.getResources().getIdentifier 
				("status_bar_height", "dimen", "android"); 
		if (resourceId > 0) { 
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId); 
		}
		
		int height = context.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
		
		if(window != null) {
			window.dismiss();
		}
		window = new PlusWindow();
		
		window.initWindow(providerView, context.getResources().getDisplayMetrics().widthPixels, height);
		window.show(parentView);

	}

	@Override
	protected void onShutdown() {
		if(window != null) {
			window.dismiss();
			window = null;
		}
	}

}
