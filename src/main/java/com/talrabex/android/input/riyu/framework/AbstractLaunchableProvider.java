package com.talrabex.android.input.riyu.framework;

import java.lang.ref.WeakReference;

import jp.obdanor.simeji.theme.CandidateIconThemeImageView;

/**
 * Provider that launches by calling run and can show a badge on a candidate icon view.
 */
public abstract class AbstractLaunchableProvider extends AbstractProvider implements IBadgable, ILauchable {

    /**
     * Held weakly so the provider does not keep the view alive. get() may return null at any time.
     */
    private WeakReference<CandidateIconThemeImageView> badgeViewRef;

    public AbstractLaunchableProvider(final IPlusManager plusManager, final String key) {
        super(plusManager, key);
    }

    @Override
    public void onLaunch() {
        run();
    }

    /**
     * if the plus has a badge, be sure to call the super.onRegister()
     */
    @Override
    public void onRegister() {
        // Sets the badge only for a positive count. A count of zero or less leaves the view's
        // current animation untouched.
        int count = getBadgeCount();
        if (count > 0 && badgeViewRef != null && badgeViewRef.get() != null) {
            badgeViewRef.get().setBadgeAnimation(getBadgeAnimation(count, badgeViewRef.get()), 0);
        }
    }


    /**
     * set the badge view and its badge animation
     */
    @Override
    public void setBadgeView(CandidateIconThemeImageView view) {
        if (view != null) {
            badgeViewRef = new WeakReference<CandidateIconThemeImageView>(view);
            // Unlike onRegister, this always sets the animation and passes null when the count is
            // zero or less.
            view.setBadgeAnimation(getBadgeAnimation(getBadgeCount(), view), 0);
        }
    }

    protected WeakReference<CandidateIconThemeImageView> getBadgeViewRef() {
        return badgeViewRef;
    }

    /**
     * @return the number of badge, if count <= 0, there
     * is no badge to hint users
     */
    protected abstract int getBadgeCount();

}
