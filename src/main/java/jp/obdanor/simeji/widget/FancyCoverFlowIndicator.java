/*
 * Draws mCount grey dots of 3 dp radius in a centred row, with the dot at mSelection in white;
 * setCount remeasures and redraws, while setSelection only redraws.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a cover flow, one per item, the selected one highlighted.
 */
public class FancyCoverFlowIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mCount;
    private int mSelection;

    public FancyCoverFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        // An index outside 0..count-1 leaves every dot grey.
        mSelection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mCount * mRadius * 3) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = mRadius * 3;
        // Each dot is centred in a cell 3r wide, and the cells are centred as a group: a width of
        // 100, r of 3 and 4 dots give 36 px of cells starting at 32, so the centres run from 36.5
        // to 63.5.
        float x = (getWidth() - mCount * step) / 2f + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }
}
