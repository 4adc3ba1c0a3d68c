package jp.obdanor.simeji.install;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The pager of the install guide. Its pages are turned by their buttons only (the agreement page
 * must be agreed to before going on), so swiping does not turn them.
 */
public class SimejiViewPager extends ViewPager {

    public SimejiViewPager(Context context) {
        super(context);
    }

    public void nextPage() {
        if (getAdapter() != null && getCurrentItem() + 1 < getAdapter().getCount()) {
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    public void prevPage() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1);
        }
    }

    public int getPageIndex() {
        return getCurrentItem();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
