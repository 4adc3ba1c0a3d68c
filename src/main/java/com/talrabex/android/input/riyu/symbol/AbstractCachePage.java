/*
 * Caches a page's built view behind a weak reference. getDisplayView rebuilds it through
 * obtainView only when none exists or it has been garbage collected. The updateView hook then runs
 * on every display, whether the view is new or reused.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import jp.obdanor.simeji.theme.ITheme;

public abstract class AbstractCachePage implements ISymbolPage {

	private WeakReference<View> mViewRef;

	@Override
	public final View getDisplayView(Context context, View.OnClickListener l) {
		View view = getRefView();
		if(getRefView() == null){
			view = obtainView(context, l);
			mViewRef = new WeakReference<View>(view);
		}
		updateView(view);
		return view;
	}
	
	protected void updateView(View view){}

	protected abstract View obtainView(Context context, View.OnClickListener l);
	
	public View getRefView(){
		return mViewRef != null ? mViewRef.get() : null;
	}

	@Override
	public void onThemeUpdate(ITheme theme) {

	}
}
