/*
 * Contract each symbol page meets; AbstractCachePage implements getDisplayView as a cached build.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.view.View;

import jp.obdanor.simeji.theme.ITheme;

public interface ISymbolPage {

	View getDisplayView(Context context, View.OnClickListener l);

	void release();

	boolean isEmpty();

	void onThemeUpdate(ITheme theme);

	void notifyDataSetChanged();
}
