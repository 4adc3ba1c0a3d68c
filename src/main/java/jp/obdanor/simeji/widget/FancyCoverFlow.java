/*
 * Bends a Gallery into a cover flow by giving each child a static transformation and, when needed,
 * a desaturating layer. getEffect turns a child's offset from the centre into a value from -1 to
 * 1. getChildStaticTransformation scales rotation, size and alpha by that value, and drawChild
 * scales saturation by it, so a centred item is drawn unchanged.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.talrabex.android.input.riyu.R;

/**
 * A Gallery drawn as a cover flow: items away from the centre turn about their vertical axis and
 * get smaller, more transparent and less saturated, fully so at actionDistance from the centre.
 * Attributes (R.styleable.FancyCoverFlow): unselectedAlpha, unselectedSaturation, unselectedScale
 * (floats 0..1), maxRotation (degrees), scaleDownGravity (0 top .. 1 bottom), actionDistance
 * (pixels; unset: half the width).
 */
public class FancyCoverFlow extends Gallery {
    /**
     * Marks an unset actionDistance.
     */
    private static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

    /**
     * Shared by every child, so each use is bracketed by save and restore to keep rotations from
     * adding up.
     */
    private final Camera mCamera = new Camera();
    private final Paint mLayerPaint = new Paint();
    private float mUnselectedAlpha;
    private float mUnselectedSaturation;
    private float mUnselectedScale;
    private int mMaxRotation;
    private float mScaleDownGravity;
    private int mActionDistance;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
        mUnselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.3f);
        mUnselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 0f);
        mUnselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);
        mMaxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, 75);
        mScaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 0.5f);
        mActionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, ACTION_DISTANCE_AUTO);
        a.recycle();
        // Without this, Gallery does not call getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    // -1 (left) .. 1 (right): how far the child's centre is from the centre of the flow.
    private float getEffect(View child) {
        float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        // An unset distance uses (width + child width) / 2: in a flow 400 wide, a child 100 wide
        // at left 250 gives (300 - 200) / 250 = 0.4. A distance of 0 or less gives no effect.
        float distance = mActionDistance == ACTION_DISTANCE_AUTO ? (getWidth() + child.getWidth()) / 2f : mActionDistance;
        if (distance <= 0) {
            return 0;
        }
        return Math.max(-1f, Math.min(1f, (childCenter - center) / distance));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float effect = getEffect(child);
        float amount = Math.abs(effect);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        // At an effect of 0.4 with the defaults, alpha is 1 - 0.7 * 0.4 = 0.72, the rotation is
        // -30 degrees and the scale is 1 - 0.25 * 0.4 = 0.9.
        t.setAlpha(1f - (1f - mUnselectedAlpha) * amount);

        Matrix matrix = t.getMatrix();
        float pivotX = child.getWidth() / 2f;
        float pivotY = child.getHeight() * mScaleDownGravity;
        mCamera.save();
        mCamera.rotateY(-mMaxRotation * effect);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        float scale = 1f - (1f - mUnselectedScale) * amount;
        // The pre-translation moves the pivot (the centre x, and the height times
        // scaleDownGravity) to the origin before the rotation, and the post steps scale and move
        // it back, so both rotation and scaling happen about that pivot.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(pivotX, pivotY);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float saturation = 1f - (1f - mUnselectedSaturation) * Math.abs(getEffect(child));
        // A fully saturated child is drawn directly, without the off-screen layer.
        if (saturation >= 1f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        mLayerPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The child draws into a layer whose paint carries the colour filter, so restoring the
        // layer applies the saturation: 0.6 for the 0.4 example with the default of 0.
        int count = canvas.saveLayer(null, mLayerPaint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return result;
    }
}
