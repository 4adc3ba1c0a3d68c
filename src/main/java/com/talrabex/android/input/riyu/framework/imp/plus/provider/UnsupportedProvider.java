/*
 * Replacement panel for a provider that cannot run. It borrows the target's launcher icon and
 * label, so it looks the same in the launcher, but its input view is only a centered message
 * styled by the theme. It has no badge and ignores clicks.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractLaunchableProvider;

import jp.obdanor.simeji.theme.ThemeManager;

public class UnsupportedProvider extends AbstractLaunchableProvider {
	public static final String	KEY	= "com.talrabex.android.input.riyu.plus.provider.unsupport";
	private AbstractLaunchableProvider mTargetProvider;

	/**
	 * targetProvider must be non-null. Its plus manager is reused, but this provider registers
	 * under its own KEY.
	 */
	public UnsupportedProvider(AbstractLaunchableProvider targetProvider) {
		super(targetProvider.getPlusManager(), KEY);
		mTargetProvider = targetProvider;
	}

	@Override
	public Drawable getLauncherIcon(Context context) {
		return mTargetProvider.getLauncherIcon(context);
	}

	@Override
	public CharSequence getLauncherLabel(Context context) {
		return mTargetProvider.getLauncherLabel(context);
	}

	@Override
	public View getInputView(Context context) {
		TextView view =  new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(R.string.symbol_not_support_emoji);
		// Background and text colour are read once, from the theme that is current when the view
		// is built. The text size of 14 is in sp.
		view.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(context));
		view.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(context));
		view.setTextSize(14);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		return view;
	}

	@Override
    protected int getBadgeCount() {
	    return 0;
    }

	@Override
	public void onClicked() {
	}
}
