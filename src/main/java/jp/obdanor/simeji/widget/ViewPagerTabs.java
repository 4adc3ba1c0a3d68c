/*
 * Keeps a horizontal tab strip in step with a ViewPager. init makes this view the pager's single
 * page-change listener and builds one TextView per adapter page; onViewPagerDataChanged must be
 * called again whenever the page count or titles change. Scroll callbacks store the page and
 * fraction that dispatchDraw uses to slide the underline, selection callbacks also mark the
 * selected tab, and every callback then goes on to mListener.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs titled by the adapter's page titles, over a ViewPager: a tap on a tab turns
 * the pager to it, and an underline follows the pager. Page changes are passed on to the listener
 * set with setOnPageChangeListener.
 */
public class ViewPagerTabs extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint mUnderlinePaint = new Paint();
    private final int mUnderlineHeight;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private int mPosition;
    private float mOffset;

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Underline thickness of 3 dp, truncated to whole pixels: at density 1.5 it is 4 px.
        mUnderlineHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void init(ViewPager viewPager, PagerAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        // This replaces any listener set on the pager directly, so other code should register here
        // with setOnPageChangeListener instead.
        mViewPager.setOnPageChangeListener(this);
        onViewPagerDataChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Rebuilds the tabs from the adapter. */
    public void onViewPagerDataChanged() {
        // Old tabs are dropped first, so a null adapter leaves an empty strip.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mAdapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setSelection(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    public void setSelection(int position) {
        mPosition = position;
        mOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for an index outside the tabs, for example after the adapter
        // empties, and then no underline is drawn.
        View tab = getChildAt(mPosition);
        if (tab == null) {
            return;
        }
        mUnderlinePaint.setColor(((TextView) tab).getCurrentTextColor());
        // mOffset slides the underline toward the next tab: a tab at left 200 with width 200 and
        // offset 0.5 starts it at 300, halfway between the two.
        float left = tab.getLeft() + mOffset * tab.getWidth();
        canvas.drawRect(left, getHeight() - mUnderlineHeight, left + tab.getWidth(), getHeight(), mUnderlinePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left page and the fraction of the next one shown, so the tabs'
        // selected state is left alone until onPageSelected.
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
