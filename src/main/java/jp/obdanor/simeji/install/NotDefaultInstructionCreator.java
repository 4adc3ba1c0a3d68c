/*
 * Builds the pager for the not-default flow, holding a single PageInstroduce page with fading
 * edges and overscroll turned off. Pages reach the host through the IPage it was given, and page
 * changes trigger nothing here.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class NotDefaultInstructionCreator implements InstructionCreator {

    private Context mContext;
    private IPage mIPage;
    private View.OnClickListener mClick;

    public NotDefaultInstructionCreator(Context context, IPage iPage) {
        mContext = context;
        this.mIPage = iPage;
    }

    /**
     * The two-argument constructor leaves mClick null; this one adds the host's click listener.
     */
    public NotDefaultInstructionCreator(Context mContext, IPage mIPage, View.OnClickListener mClick) {
        this(mContext, mIPage);
        this.mClick = mClick;
    }

    @Override
    public SimejiViewPager create() {
        SimejiViewPager viewPage = new SimejiViewPager(mContext);
        viewPage.setHorizontalFadingEdgeEnabled(false);
        viewPage.setVerticalFadingEdgeEnabled(false);
        viewPage.setFadingEdgeLength(0);
        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT > 8) {
            viewPage.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        ArrayList<Page> pageViews = new ArrayList<Page>();
        pageViews.add(new PageInstroduce(mContext, mIPage));

        GuidePageAdapter adapter = new GuidePageAdapter(pageViews);
        viewPage.setAdapter(adapter);
        viewPage.setOnPageChangeListener(new GuidePageChangeListener());

        return viewPage;
    }

    /**
     * Every callback is empty, so selecting or scrolling pages has no side effects in this flow.
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }

}
