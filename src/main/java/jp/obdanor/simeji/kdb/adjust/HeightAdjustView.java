/*
 * A plain View whose onDraw hands its canvas to a registered listener after the standard drawing,
 * letting another object paint its content. HeightAdjustPopupWindow implements the listener
 * interface to draw the height line and marker. With no listener set, only the default View
 * drawing happens.
 */
package jp.obdanor.simeji.kdb.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class HeightAdjustView extends View {

    public static interface OnHeightAdjustDrawListener {
        void onDraw(Canvas pCanvas);
    }

    private OnHeightAdjustDrawListener mOnHeightAdjustDrawListener;

    public void setOnHeightAdjustDrawListener(OnHeightAdjustDrawListener pListener) {
        mOnHeightAdjustDrawListener = pListener;
    }

    public HeightAdjustView(Context context) {
        super(context);
    }

    public HeightAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeightAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOnHeightAdjustDrawListener != null) {
            mOnHeightAdjustDrawListener.onDraw(canvas);
        }
    }
}
