/*
 * A launcher entry that toggles a quick-switch panel in the keyboard's copy_and_paste_content
 * frame and shows a server-push badge on its icon. run shows or hides the frame, attaching or
 * releasing the QuickSwitchManager to match. closeSettingView hides it on the UI thread when
 * another launchable is clicked or the input view finishes. The badge count is 1 while
 * BadgeManager holds this plus's push key, and clicking the icon clears it.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IBadgable;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.IStatistic;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.quickswitch.QuickSwitchManager;
import com.talrabex.android.input.riyu.util.UserLog;

import java.lang.ref.WeakReference;

import jp.obdanor.simeji.theme.CandidateIconThemeImageView;

public class SettingPlus extends AbstractPlus implements IBadgable, ILauchable, IStatistic {
	public static final String KEY = "com.talrabex.android.input.riyu.plus.setting";

	public SettingPlus(IPlusManager plusManager) {
		super(plusManager, KEY);
	}

	@Override
	public void run() {
		OpenWnnSimeji mWnn = OpenWnnSimeji.getInstance();
		if (mWnn != null) {
			// The frame is looked up on each call rather than cached.
			FrameLayout mContentViewLayout = (FrameLayout) mWnn
					.getKeyboardFrame().findViewById(
							R.id.copy_and_paste_content);
			QuickSwitchManager quickSwitchManager = QuickSwitchManager
					.getInstance();
			// Visible means open: release the manager first, then hide the frame.
			if (mContentViewLayout.getVisibility() == View.VISIBLE) {
				quickSwitchManager.release();
				mContentViewLayout.setVisibility(View.GONE);
			} else {
				mContentViewLayout.setVisibility(View.VISIBLE);
				quickSwitchManager.setFromToggleGuide(false);
				quickSwitchManager.attachLayout(mContentViewLayout, mWnn);
				// getChildAt returns null for an empty frame, so the animation is skipped.
				ViewGroup contentView = ((ViewGroup)mContentViewLayout.getChildAt(0));
				if(null != contentView) {
					contentView.startAnimation(AnimationUtils.loadAnimation(mWnn, R.anim.conpane_content_top_to_bottom));
				}
			}

		}
	}
	
	/*
	 * (non Javadoc)
	 * @see com.talrabex.android.input.riyu.framework.IPlus#onPlusClicked(com.talrabex.android.input.riyu.framework.ILauchable)
	 */
	@Override
	public void onPlusClicked(ILauchable lauchable) {
		super.onPlusClicked(lauchable);
		// A click on this plus itself is left to run, which toggles the panel; a click on any
		// other launchable closes it.
		if(!lauchable.equals(this)) {
			PlusManager.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeSettingView();
				}
				
			});
		}
	}
	
	private void closeSettingView() {
		QuickSwitchManager quickSwitchManager = QuickSwitchManager
				.getInstance();
		// When the manager is attached, the frame is hidden only if it is visible; when it is not
		// attached, release is still called so its state is reset.
		if (quickSwitchManager.isAttached()) {
			OpenWnnSimeji mWnn = OpenWnnSimeji.getInstance();
			if (mWnn != null) {
				FrameLayout mContentViewLayout = (FrameLayout) mWnn
						.getKeyboardFrame().findViewById(
								R.id.copy_and_paste_content);
				if (mContentViewLayout.getVisibility() == View.VISIBLE) {
					quickSwitchManager.release();
					mContentViewLayout.setVisibility(View.GONE);
				}

			}
		} else {
			quickSwitchManager.release();
		}
	}

	@Override
	public void onFinishInputView() {
		super.onFinishInputView();
		PlusManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeSettingView();
			}
			
		});
	}

	@Override
	public Drawable getLauncherIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.compane_setting);
	}

	@Override
	public CharSequence getLauncherLabel(Context context) {
		// A null label leaves the launcher with its icon only.
		return null;
	}

	@Override
	public void statistic() {
		UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH);
	}

	@Override
	public void onLaunch() {
		run();
	};
	
	/**
	 * Weak, so this plus does not keep the icon view alive; every use checks get() for null.
	 */
	private WeakReference<CandidateIconThemeImageView> badgeViewRef;
	public final static String SERVER_PUSH_BADGE_KEY = "conpane_setting_icon";

	/**
	 * Gives 1 while the push badge for this key is held, else 0.
	 */
	public int getBadgeCount() {
		return BadgeManager.getInstance().isFromBadge(SERVER_PUSH_BADGE_KEY) ? 1 : 0;
	}

	@Override
	public void setBadgeView(CandidateIconThemeImageView view) {
		if(null != view) {
			badgeViewRef = new WeakReference<CandidateIconThemeImageView>(view);
			view.setBadgeAnimation(getBadgeAnimation(getBadgeCount(), view), 0);
		}
	}
	

	@Override
	public void onRegister() {
		int badgeCount = getBadgeCount();
		// A count of 0 leaves the view's current animation unchanged.
		if(badgeCount > 0 && null != badgeViewRef && null != badgeViewRef.get()) {
			badgeViewRef.get().setBadgeAnimation(getBadgeAnimation(badgeCount, badgeViewRef.get()), 0);
		}
	}

	@Override
	public void onClicked() {
		UserLog.addCount(UserLog.INDEX_CANDIDATE_SETTING_CLICKED);
		// After removal, getBadgeCount returns 0.
		BadgeManager.getInstance().removePushBadge(SERVER_PUSH_BADGE_KEY);
        if (null != badgeViewRef && null != badgeViewRef.get()) {
			badgeViewRef.get().setBadgeAnimation(null, 0);
		}
	}
	
}
