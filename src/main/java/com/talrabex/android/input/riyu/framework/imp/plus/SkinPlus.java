/*
 * A launcher entry for the theme gallery: run sends a LAUNCH_THEME event to the input method. Its
 * badge has two stages. getBadgeCount gives 0 unless the key_markshow preference (default true) or
 * the push badge is set; otherwise it gives 1 while key_skin_red_point_first is true, else 2. Type
 * 1 is a flick with the filled icon, whose end callback turns the first flag off and swaps in the
 * type 2 animation from the superclass. The plus listens to preference changes between onRegister
 * and onUnregister, so setting key_markshow false in statistic or onClicked also clears the badge.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IBadgable;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.animation.AbstractAnimation;
import com.talrabex.android.input.riyu.framework.animation.FlickAnimation;
import com.talrabex.android.input.riyu.framework.animation.IBadgeAnimation;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.IStatistic;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.lang.ref.WeakReference;

import jp.obdanor.simeji.redmark.RedMarkManager;
import jp.obdanor.simeji.theme.CandidateIconThemeImageView;

/*
 * For Gallery icon
 */
public class SkinPlus extends AbstractPlus implements SharedPreferences.OnSharedPreferenceChangeListener, IBadgable, ILauchable, IStatistic {

    public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.skin";

    public SkinPlus(IPlusManager plusManager) {
        super(plusManager, KEY);
    }

    @Override
    public void run() {
        OpenWnnSimeji mWnn = OpenWnnSimeji.getInstance();
        if(null != mWnn) {
            mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.LAUNCH_THEME));
        }
    }

    @Override
    public Drawable getLauncherIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.compane_icon_tshirt);
    }

    @Override
    public CharSequence getLauncherLabel(Context context) {
        return null;
    }

    @Override
    public void statistic() {
        // Clearing key_markshow here, while the listener is registered, also clears the badge view
        // and the push badge.
        SimejiPreference.save(getPlusManager().getContext(), "key_markshow", false);
        //LOG 233 主题显示自定义工具栏“gallery”图标次数
        UserLog.addCount(UserLog.INDEX_CONTROL_SKINGALLERY);
    }

    @Override
    public void onLaunch() {
        run();
    }

    private WeakReference<CandidateIconThemeImageView> badgeViewRef;
    public final static String SERVER_PUSH_BADGE_KEY = "gallery_icon";

    @Override
    public void onRegister() {
        int count = getBadgeCount();
        if (count > 0 && null != badgeViewRef && null != badgeViewRef.get()) {
            // Java evaluates arguments left to right, so getBadgeAnimation sets ANIMATION_DELAY
            // before it is read: 2500 for type 1, 0 for type 2.
            badgeViewRef.get().setBadgeAnimation(getBadgeAnimation(count, badgeViewRef.get()), ANIMATION_DELAY);
        }
        // Registered after the badge refresh; onUnregister must remove it.
        SimejiPreference.registerOnSharedPreferenceChangeListener(getPlusManager().getContext(), this);
    }

    @Override
    public void onUnregister() {
        SimejiPreference.unregisterOnSharedPreferenceChangeListener(getPlusManager().getContext(), this);
    }

    @Override
    public void setBadgeView(CandidateIconThemeImageView view) {
        if (null != view) {
            badgeViewRef = new WeakReference<CandidateIconThemeImageView>(view);
            view.setBadgeAnimation(getBadgeAnimation(getBadgeCount(), view) , ANIMATION_DELAY);
        }
    }

    public int getBadgeCount() {
        boolean brightBubble = SimejiPreference.getBooleanPreference(getPlusManager().getContext(), "key_markshow", true);
        boolean brightDot = BadgeManager.getInstance().isFromBadge(SERVER_PUSH_BADGE_KEY);
        // Example: markshow true and first flag true gives 1; markshow false, push badge set and
        // first flag false gives 2; neither set gives 0.
        return (brightBubble || brightDot) ? (SimejiPreference.getBooleanPreference(getPlusManager().getContext(), "key_skin_red_point_first", true) ? 1 : 2) : 0;
    }

    /**
     * Overwritten by getBadgeAnimation, so it holds the delay of the last animation built.
     */
    private int ANIMATION_DELAY = 2500;

    @Override
    protected IBadgeAnimation getBadgeAnimation(int type, View parent) {
        IBadgeAnimation animation = null;
        // Any other type, including 0, returns null, which clears the badge view.
        switch (type) {
            case 1:
                ANIMATION_DELAY = 2500;
                animation = new FlickAnimation(parent, getPlusManager().getContext().getResources().getDrawable(R.drawable.compane_icon_tshirt_fill));
                ((FlickAnimation) animation).setCallback(new AbstractAnimation.Callback() {

                    @Override
                    public void onAnimationEnd() {
                        // Saving false makes later counts 2, so the flick plays once until the
                        // flag is set again.
                        SimejiPreference.save(getPlusManager().getContext(), "key_skin_red_point_first", false);
                        if (null != badgeViewRef && null != badgeViewRef.get()) {
                            // Delay 0 because the flick has already run.
                            badgeViewRef.get().setBadgeAnimation(getBadgeAnimation(2, badgeViewRef.get()), 0);
                        }
                    }
                });
                break;
            case 2:
                ANIMATION_DELAY = 0;
                animation = super.getBadgeAnimation(type, parent);
                break;
            default:
                break;
        }
        return animation;
    };

    @Override
    public void onClicked() {
        // This also fires the listener, which clears the view and the push badge; onClicked does
        // both directly and also removes the gallery_icon red mark.
        SimejiPreference.save(getPlusManager().getContext(), "key_markshow", false);
        BadgeManager.getInstance().removePushBadge(SERVER_PUSH_BADGE_KEY);
        //这里其实还有一个RedMark
        RedMarkManager.getInstance().removeId(getPlusManager().getContext().getApplicationContext(), R.id.gallery_icon); 
        if (null != badgeViewRef && null != badgeViewRef.get()) {
			badgeViewRef.get().setBadgeAnimation(null, 0);
		}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("key_markshow")) {
            boolean value = sharedPreferences.getBoolean(key, true);
            if (value) {
                if (null != badgeViewRef && null != badgeViewRef.get()) {
                    // Always builds type 1, whatever the first flag is, so the delay read
                    // afterwards is 2500.
                    badgeViewRef.get().setBadgeAnimation(getBadgeAnimation(1, badgeViewRef.get()), ANIMATION_DELAY);
                }
            } else {
                if (null != badgeViewRef && null != badgeViewRef.get()) {
                    // Clearing uses the delay left by the last animation built.
                    badgeViewRef.get().setBadgeAnimation(null, ANIMATION_DELAY);
                }
                BadgeManager.getInstance().removePushBadge(SERVER_PUSH_BADGE_KEY);
            }
        }
    }
}
