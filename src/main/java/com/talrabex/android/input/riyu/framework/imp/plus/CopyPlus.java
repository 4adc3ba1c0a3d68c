/*
 * Launcher and badge source for the copy-and-paste panel inside the keyboard frame. run toggles
 * that panel. When hidden, it is shown, attached to the copy-and-paste manager and animated in;
 * when visible, the manager is released and the panel is hidden. The panel is closed on the UI
 * thread when another launcher is clicked or when the input view finishes. A server-pushed badge
 * flag gives a badge count of 0 or 1, which is drawn on an icon view held through a weak reference
 * and cleared on click.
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
import com.talrabex.android.input.riyu.copy.CopyAndPasteManager;
import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IBadgable;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.IStatistic;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.UserLog;

import java.lang.ref.WeakReference;

import jp.obdanor.simeji.theme.CandidateIconThemeImageView;

public class CopyPlus extends AbstractPlus implements IBadgable, ILauchable, IStatistic {

    public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.copy";

    /**
     * Badge key looked up in BadgeManager. While it is reported as a pushed badge, getBadgeCount
     * returns 1.
     */
    public static final String SERVER_PUSH_BADGE_KEY = "conpane_copy_icon";

    /**
     * Weak, so this plus does not keep the icon view alive. Every use checks get() for null.
     */
    private WeakReference<CandidateIconThemeImageView> badgeViewRef;

    public CopyPlus(IPlusManager plusManager) {
        super(plusManager, KEY);
    }

    @Override
    public void run() {
        final CopyAndPasteManager copyAndPasteManager = CopyAndPasteManager.getInstance();
        OpenWnnSimeji mWnn = OpenWnnSimeji.getInstance();
        if (mWnn != null) {
            // The panel's visibility is the open or closed state that run toggles.
            FrameLayout mContentViewLayout = (FrameLayout) mWnn.getKeyboardFrame().findViewById(
                    R.id.copy_and_paste_content);
            if (mContentViewLayout.getVisibility() == View.VISIBLE) {
                // A visible panel means it is open, so the manager is released and the panel
                // hidden.
                copyAndPasteManager.release();
                mContentViewLayout.setVisibility(View.GONE);
            } else {
                mContentViewLayout.setVisibility(View.VISIBLE);
                // The panel is made visible before the manager attaches into it and the slide
                // animation starts.
                copyAndPasteManager.attachLayout(mContentViewLayout, mWnn);
                ViewGroup contentView = (ViewGroup) mContentViewLayout.getChildAt(0);
                // Only the first child is animated, and only when it exists.
                if (contentView != null) {
                    contentView.startAnimation(AnimationUtils.loadAnimation(mWnn,
                            R.anim.conpane_content_top_to_bottom));
                }
            }
        }

    }

    @Override
    public void onPlusClicked(ILauchable launcher) {
        super.onPlusClicked(launcher);
        // A click on any other launcher closes the copy panel. A click on this one is left to run,
        // which toggles it.
        if (!launcher.equals(this)) {
            PlusManager.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    closeCopyView();
                }
            });
        }
    }

    private void closeCopyView() {
        final CopyAndPasteManager copyAndPasteManager = CopyAndPasteManager.getInstance();
        // When the manager is attached, the panel is hidden only if it is visible. When it is not
        // attached, release is still called.
        if (copyAndPasteManager.isAttached()) {
            OpenWnnSimeji mWnn = OpenWnnSimeji.getInstance();
            if (mWnn != null) {
                FrameLayout mContentViewLayout = (FrameLayout) mWnn.getKeyboardFrame()
                        .findViewById(R.id.copy_and_paste_content);
                if (mContentViewLayout.getVisibility() == View.VISIBLE) {
                    copyAndPasteManager.release();
                    mContentViewLayout.setVisibility(View.GONE);
                }
            }
        } else {
            copyAndPasteManager.release();
        }
    }

    @Override
    public void onFinishInputView() {
        super.onFinishInputView();

        // 键盘页需要关闭copy picker view
        PlusManager.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                closeCopyView();
            }
        });

    }

    @Override
    public Drawable getLauncherIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.compane_copy);
    }

    @Override
    public CharSequence getLauncherLabel(Context context) {
        return null;
    }

    @Override
    public void statistic() {
        UserLog.addCount(UserLog.INDEX_CONTROL_COPYPASTE);
    }

    @Override
    public void onLaunch() {
        run();

    }

    public int getBadgeCount() {
        // The count is only ever 0 or 1. Example: a pushed badge under conpane_copy_icon gives 1,
        // and no such badge gives 0.
        if (BadgeManager.getInstance().isFromBadge(SERVER_PUSH_BADGE_KEY)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void setBadgeView(CandidateIconThemeImageView view) {
        // A null view is ignored, and the previous reference is kept.
        if(view != null){
            this.badgeViewRef = new WeakReference<CandidateIconThemeImageView>(view);
            view.setBadgeAnimation(getBadgeAnimation(getBadgeCount(), view), 0);
        }
    }

    @Override
    public void onRegister() {
        int count = getBadgeCount();
        if (count > 0) {
            // Stores the count under this plus's own key, not the push key, then refreshes the
            // icon if it is still alive.
            BadgeManager.getInstance().put(getKey(), count);
            if (this.badgeViewRef != null && this.badgeViewRef.get() != null) {
                this.badgeViewRef.get().setBadgeAnimation(getBadgeAnimation(count, this.badgeViewRef.get()), 0);
            }
        }
    }

    @Override
    public void onClicked() {
        // Clicking removes the push badge entry and clears the icon's animation.
        BadgeManager.getInstance().removePushBadge(SERVER_PUSH_BADGE_KEY);
        if (this.badgeViewRef != null && this.badgeViewRef.get() != null) {
            this.badgeViewRef.get().setBadgeAnimation(null, 0);
        }
    }
}
