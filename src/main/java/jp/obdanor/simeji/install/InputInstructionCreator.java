/*
 * Builds the install guide as a pager of six pages in fixed order, each given the same IPage for
 * navigation, and watches page changes to log them, mark the guide as passed and show a privacy
 * prompt. mClick and mActivity stay null when the two-argument constructor is used.
 */
package jp.obdanor.simeji.install;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;

import jp.obdanor.simeji.widget.dialog.MaterialDialog;

public class InputInstructionCreator implements InstructionCreator {

	private Context mContext;
	private View.OnClickListener mClick;
	private Activity mActivity;
	private IPage mIPage;
	
	public InputInstructionCreator(final Context ctx, IPage page) {
		mContext = ctx;
		mIPage = page;
	}

	/**
	 * The pages get the application context, while the activity itself is kept for PageAd and the
	 * prompt dialog.
	 */
	public InputInstructionCreator(final Activity activity, final IPage page, final View.OnClickListener click) {
		this(activity.getApplicationContext(), page);
		mClick = click;
		mActivity = activity;
	}

	@Override
	public SimejiViewPager create() {
		SimejiViewPager pager = new SimejiViewPager(mContext);
		pager.setHorizontalFadingEdgeEnabled(false);
		pager.setVerticalFadingEdgeEnabled(false);
		pager.setFadingEdgeLength(0);
		// View.setOverScrollMode exists from API 9 on, hence the version check.
		if (Build.VERSION.SDK_INT > 8) {
			pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// List order sets the page indexes 0 to 5 that onPageSelected relies on: 1 is
		// PageInputMethod, 4 is PageDetail and 5 is PageAd.
		ArrayList<Page> pageViews = new ArrayList<Page>();
		pageViews.add(new PageAgreement(mContext, mIPage));
		pageViews.add(new PageInputMethod(mContext, mIPage, mClick));
		pageViews.add(new PageCloud(mContext, mIPage));
		pageViews.add(new PageExtDict(mContext, mIPage));
		pageViews.add(new PageDetail(mContext, mIPage));
		pageViews.add(new PageAd(mIPage, mClick, mActivity));
		GuidePageAdapter adapter = new GuidePageAdapter(pageViews);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		return pager;
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Logs the page as its index plus 98, so page 2 logs 100.
			UserLog.setUU(arg0 + 98);
			// Reaching PageDetail or PageAd counts as having passed the guide.
			if (arg0>= 4)
				SimejiPreference.setGuidePass(mContext);
			// On the input method page, once the guide is agreed, a prompt that cannot be
			// cancelled is shown; its confirm button logs the click and saves the agreement.
			if (arg0 == 1 && SimejiPreference.isGuideAgreed(mContext)) {
				UserLog.addCount(UserLog.INDEX_INSTRUCTION_DIALOG_SHOW);
				final MaterialDialog materialDialog =
				  new MaterialDialog.Builder(mActivity, R.string.instruction_private_prompt_title, R.string.instruction_private_prompt_button_ok)
				    .content(mContext.getString(R.string.instruction_private_prompt_content))
				    .titleTextSize(17)
				    .buttonTextSize(16)
				    .build();
				materialDialog.setCancelable(false);
				materialDialog.setClickListener(new MaterialDialog.ClickListener() {
					
					@Override
					public void onConfirmClick() {
						UserLog.addCount(UserLog.INDEX_INSTRUCTION_DIALOG_CONFIRM);
						SimejiPreference.setGuideAgreed(mContext);
					}
					
					@Override
					public void onCancelClick() {
					}
				});
				materialDialog.show();
			}
		}

	}

}
