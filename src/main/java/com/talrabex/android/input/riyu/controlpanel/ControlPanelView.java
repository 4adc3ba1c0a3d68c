/*
 * Lays out the control panel strip and toggles the menus that open above the keyboard. At inflate
 * it applies the theme background to the candidate stuffer view and hides the ad container. The
 * quick-switch and cloud-translation menus share one content frame that lives in the OpenWnn
 * keyboard frame. That frame is looked up lazily, so setWnnInstance must come first. Each menu
 * call opens the frame and attaches its manager's layout, or, if the frame is already visible,
 * releases the manager and hides it. closeControlPanel empties the frame and drops the cached
 * reference, so the next menu call looks it up again.
 */
package com.talrabex.android.input.riyu.controlpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.copy.CopyAndPasteManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.quickswitch.QuickSwitchManager;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudinput.translation.CloudTranslationLaguageManager;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.OpenWnn;

/**
 * define view of control panel
 */
public class ControlPanelView extends RelativeLayout {

	/** WNN instance */
	private OpenWnn mWnn;

    private View mAdsView;
    /**
     * Ad container, hidden at inflate and handed out through getAdsContainerView.
     */
    private RelativeLayout mAdLayout;


	/** layout of content view */
	private FrameLayout mContentViewLayout;

    /** Layout of candidate view */
    private View mStufferView;

    /** Adjusted layout of candidate view */
    private View mStufferAdjustView;

    /**
     * Passed to the quick-switch manager each time that menu opens; only
     * setFromFlickToggleGuideSetting changes it.
     */
    private boolean fromFlickToggleGuideSetting;

	public ControlPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

    @Override
    protected void onFinishInflate() {
        // Either view may be absent from the inflated layout, so later uses check for null.
        mStufferAdjustView = findViewById(R.id.control_panel_stuffer_adjustlayout);
        mStufferView = findViewById(R.id.control_panel_stuffer);
        if (mStufferView != null) {
            mStufferView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        }


            mAdLayout = (RelativeLayout) findViewById(R.id.control_panel_ads);
            if (mAdLayout != null) {
                // INVISIBLE keeps the ads area's space in the layout, unlike GONE.
                mAdLayout.setVisibility(View.INVISIBLE);
            }

    }


    public RelativeLayout getAdsContainerView() {
        return mAdLayout;
    }


	/**
	 * set WNN instance
	 * 
	 * @param wnn	WNN instance
	 */
	public void setWnnInstance(OpenWnn wnn) {
		mWnn = wnn;
	}

	/**
	 * show quick switch menu
	 */
	public void ShowQuickSwitchMenu() {
		// The frame belongs to the keyboard frame, not to this view; with no OpenWnn or keyboard
		// frame yet, the call does nothing and is not counted.
		if (mContentViewLayout == null) {
			if (mWnn != null && mWnn.getKeyboardFrame() != null) {
				mContentViewLayout = (FrameLayout) mWnn.getKeyboardFrame().findViewById(R.id.copy_and_paste_content);
			} else {
				return;
			}
		}
		final QuickSwitchManager quickSwitchManager = QuickSwitchManager.getInstance();
		// A visible frame means the call acts as a close: release first, then hide.
		if (mContentViewLayout.getVisibility() == View.VISIBLE) {
			quickSwitchManager.release();
			mContentViewLayout.setVisibility(View.GONE);
		} else {
			mContentViewLayout.setVisibility(View.VISIBLE);
            quickSwitchManager.setFromToggleGuide(this.fromFlickToggleGuideSetting);
			// attachLayout fills the frame, so its first child is the menu view that gets
			// animated.
			quickSwitchManager.attachLayout(mContentViewLayout, mWnn);
			ViewGroup mQuickSwitchView = (ViewGroup) mContentViewLayout.getChildAt(0);

            if (mQuickSwitchView != null) {
                // add animation
                Animation animation = AnimationUtils.loadAnimation(mWnn, R.anim.conpane_content_top_to_bottom);
                mQuickSwitchView.startAnimation(animation);
            }

		}
        // Counted on both opening and closing calls.
        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH);
	}
	/**
	 * show cloud translation menu
	 */
	public void ShowCloudTranslationMenu() {
		if (mContentViewLayout == null) {
			if (mWnn != null && mWnn.getKeyboardFrame() != null) {
				mContentViewLayout = (FrameLayout) mWnn.getKeyboardFrame().findViewById(R.id.copy_and_paste_content);
			} else {
				return;
			}
		}
		final CloudTranslationLaguageManager cloudTranslationLaguageManager = CloudTranslationLaguageManager.getInstance();
		if (mContentViewLayout.getVisibility() == View.VISIBLE) {
			cloudTranslationLaguageManager.release();
			mContentViewLayout.setVisibility(View.GONE);
		} else {
			mContentViewLayout.setVisibility(View.VISIBLE);
			cloudTranslationLaguageManager.attachLayout(mContentViewLayout, mWnn);
			ViewGroup cloudTranslationView = (ViewGroup) mContentViewLayout.getChildAt(0);
            // Opening the translation menu also closes the current plus provider; closing it does
            // not.
            PlusManager.getInstance().closeCurrentProvider();
            if (cloudTranslationView != null) {
				// add animation
				Animation animation = AnimationUtils.loadAnimation(mWnn, R.anim.conpane_content_top_to_bottom);
				cloudTranslationView.startAnimation(animation);
			}
		}
	}

    public void closeAttachLayout() {
        QuickSwitchManager quickSwitchManager = QuickSwitchManager.getInstance();
        CopyAndPasteManager copyAndPasteManager = CopyAndPasteManager.getInstance();
        CloudTranslationLaguageManager cloudTranslationLaguageManager = CloudTranslationLaguageManager.getInstance();
        // The shared frame may hold any manager's layout, so all three are released, but only
        // while the frame is visible.
        if (mContentViewLayout != null && mContentViewLayout.getVisibility() == View.VISIBLE) {
            quickSwitchManager.release();
            copyAndPasteManager.release();
            cloudTranslationLaguageManager.release();
            mContentViewLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * close content view
	 */
	public final void closeControlPanel() {
		if (mContentViewLayout != null) {
			mContentViewLayout.setVisibility(View.GONE);
			// Clearing the children and the cached reference makes the next menu call look up the
			// frame again and build it fresh.
			mContentViewLayout.removeAllViews();
			mContentViewLayout = null;
		}
	}

    public void setKaomojiMode(boolean mode) {

    }

    public void updateTheme() {
        //change theme
        if (getStufferView() != null) {
            // mWnn supplies the context here, so setWnnInstance must come before updateTheme
            // whenever the stuffer view exists.
            getStufferView().setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(mWnn.getApplicationContext()));
        }
    }

    public View getStufferView() {
        return mStufferView;
    }

    public View getStrufferAdjustView() {
        return mStufferAdjustView;
    }

    public void setFromFlickToggleGuideSetting() {
        // One-way: nothing in this view sets the flag back to false.
        this.fromFlickToggleGuideSetting = true;
    }


    public boolean isFromFlickToggleGuideSetting() {
        return fromFlickToggleGuideSetting;
    }

    public View getPlusProviderLaucher() {
        // Looked up again on each call instead of being cached at inflate.
        return findViewById(R.id.provider_launcher);
    }

    public void refreshHotmark() {

    }
}
