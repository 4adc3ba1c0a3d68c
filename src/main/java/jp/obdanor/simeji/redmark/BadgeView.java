/*
 * Draws a small red dot that starts hidden; show and hide switch its visibility. setBadgeMargin
 * moves it within a parent that uses margin layout params, onMeasure sizes it at 8 dp, and onDraw
 * fills a circle unless a background is set.
 */
package jp.obdanor.simeji.redmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The red "new" dot set over an icon; hidden until show().
 */
public class BadgeView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Places the dot this many dp from the right and from the top of its parent.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params without margins leave the view where it is, and the call does nothing.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            float density = getResources().getDisplayMetrics().density;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.rightMargin = (int) (horizontal * density);
            mlp.topMargin = (int) (vertical * density);
            setLayoutParams(mlp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 the wanted size is 24 px, which resolveSize may shrink to the parent's
        // exact or at-most limit.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When a background is set, only the background shows and no circle is drawn.
        if (getBackground() == null) {
            // The radius is half the smaller side, so the circle fits a view that is not square.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
        }
    }
}
