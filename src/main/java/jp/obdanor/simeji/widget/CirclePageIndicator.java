/*
 * Draws one circle per page of a linked ViewPager along a horizontal or vertical line, with a
 * filled circle over the current page; unless snap is set, the filled circle slides between
 * circles as the pager scrolls. Sizes and colours come from styled attributes. setViewPager links
 * the pager and registers the indicator as its page-change listener, and those callbacks update
 * the current page and offset that onDraw reads. With no pager or adapter the count is 0 and
 * nothing is drawn.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

/**
 * One circle per page of a ViewPager, the current page's filled. Attributes: R.styleable.CirclePageIndicator.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private boolean mCentered;
    private boolean mSnap;
    private int mOrientation;
    /**
     * Null until setViewPager; getCount treats that as zero pages.
     */
    private ViewPager mViewPager;
    private int mCurrentPage;
    /**
     * Fraction 0..1 of the way from mCurrentPage to the next page during a scroll.
     */
    private float mPageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
        // The default radius is 3 dp, the stroke 1 dp and the page fill transparent, so by default
        // only the outlines and the white current circle show.
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.LTGRAY));
        mStrokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.WHITE));
        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // setOnPageChangeListener holds a single listener, so this replaces any listener set
        // earlier on the pager through the same method.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Clamps a page index left over from a larger adapter after the page count shrinks.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        int length = horizontal ? getWidth() : getHeight();
        int start = horizontal ? getPaddingLeft() : getPaddingTop();
        int end = horizontal ? getPaddingRight() : getPaddingBottom();
        // Circle centres lie one radius inside the leading padding on the cross axis.
        float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + mRadius;
        float step = mRadius * 3;
        float first = start + mRadius;
        if (mCentered) {
            // Moves the row so that its extent, count * 3r - r, sits in the middle: a width of
            // 100, no padding, r of 3 and 4 pages give an extent of 33 and first = 3 + (100 - 33)
            // / 2 = 36.5, so the centres are at 36.5, 45.5, 54.5 and 63.5.
            first += (length - start - end - (count * step - mRadius)) / 2f;
        }
        for (int i = 0; i < count; i++) {
            float along = first + i * step;
            float x = horizontal ? along : across;
            float y = horizontal ? across : along;
            // The page fill is skipped when it is fully transparent, as with the default colour.
            if (mPagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, y, mRadius, mPagePaint);
            }
            if (mStrokePaint.getStrokeWidth() > 0) {
                // Shrinking the radius by half the stroke width keeps the outline inside the
                // circle's radius.
                canvas.drawCircle(x, y, mRadius - mStrokePaint.getStrokeWidth() / 2, mStrokePaint);
            }
        }
        // During a scroll the fill sits part way between circles: page 1 with an offset of 0.5
        // puts it at first + 1.5 steps; with snap it moves only when the page changes.
        float along = first + (mCurrentPage + (mSnap ? 0 : mPageOffset)) * step;
        canvas.drawCircle(horizontal ? along : across, horizontal ? across : along, mRadius, mFillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Matches the drawn extent, count * 3r - r, plus 1 pixel; the cross size is one diameter
        // plus 1.
        int along = (int) (count * mRadius * 3 - mRadius + 1);
        int across = (int) (2 * mRadius + 1);
        if (mOrientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(
                    resolveSize(along + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(across + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            setMeasuredDimension(
                    resolveSize(across + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(along + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
