/*
 * Displays a bitmap scaled to fit inside the padded view and keeps a crop frame, in view
 * coordinates, over it. layoutImage recomputes mImageRect whenever the picture or the view size
 * changes and then calls initCrop, so a new picture or a resize replaces whatever frame the user
 * had set. onTouchEvent picks a mode on ACTION_DOWN, then ACTION_MOVE either shifts the frame,
 * clamped to the picture, or hands the finger to dragCorner. getCroppedImage maps the frame back
 * to bitmap pixels using the scale factor that layoutImage used.
 */
package jp.obdanor.simeji.media.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrabex.android.input.riyu.R;

/**
 * Shows a picture fitted to the view with a crop frame over it: dragging inside the frame moves
 * it, dragging a corner resizes it (keeping the aspect ratio when it is fixed), and
 * getCroppedImage() cuts the framed part out of the picture at its full resolution. Attributes:
 * R.styleable.CropImageView (guidelines 0 off / 1 while touched / 2 always, fixAspectRatio,
 * aspectRatioX, aspectRatioY, imageResource).
 */
public class CropImageView extends View {
    /**
     * Values of the guidelines attribute; any other value, including 0, draws no guides.
     */
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;
    /**
     * Touch modes held in mMode from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; NONE also hides
     * the guides that show only while the view is touched.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int CORNER = 2;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint();
    /**
     * Where the bitmap is drawn, in view pixels; mCrop uses the same coordinates and touch
     * handling keeps it inside this rectangle.
     */
    private final RectF mImageRect = new RectF();
    private final RectF mCrop = new RectF();
    /**
     * Set in the constructor: a touch this close to a corner grabs it (24 dp), and a corner drag
     * keeps each side at least mMinSize (40 dp); at density 2 these are 48 and 80 px.
     */
    private final float mTouchRadius;
    private final float mMinSize;
    private Bitmap mBitmap;
    private int mGuidelines;
    private boolean mFixedAspectRatio;
    private int mAspectX = 1;
    private int mAspectY = 1;
    private int mMode = NONE;
    /**
     * Which corner is being dragged; read only while mMode is CORNER.
     */
    private boolean mCornerLeft;
    private boolean mCornerTop;
    /**
     * Previous touch point, so each ACTION_MOVE applies only the distance since the last event.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinSize = 40 * density;
        mShadePaint.setColor(0xB0000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mGuidePaint.setColor(0xAAFFFFFF);
        mGuidePaint.setStrokeWidth(density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        mGuidelines = a.getInt(R.styleable.CropImageView_guidelines, GUIDELINES_ON_TOUCH);
        mFixedAspectRatio = a.getBoolean(R.styleable.CropImageView_fixAspectRatio, false);
        // Clamped to at least 1 so a zero or negative attribute cannot become a divisor in
        // initCrop or dragCorner.
        mAspectX = Math.max(1, a.getInteger(R.styleable.CropImageView_aspectRatioX, 1));
        mAspectY = Math.max(1, a.getInteger(R.styleable.CropImageView_aspectRatioY, 1));
        int imageResource = a.getResourceId(R.styleable.CropImageView_imageResource, 0);
        a.recycle();
        // A resource id of 0 means the attribute was not set.
        if (imageResource != 0) {
            setImageBitmap(BitmapFactory.decodeResource(getResources(), imageResource));
        }
    }

    /**
     * Before the first layout the view has zero size, so both rectangles stay empty until
     * onSizeChanged lays the picture out.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
        invalidate();
    }

    /**
     * The frame is rebuilt whether the ratio is being turned on or off.
     */
    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        initCrop();
        invalidate();
    }

    /**
     * Non-positive values are ignored; when the ratio is not fixed, the values are only stored and
     * take effect on the next setFixedAspectRatio(true).
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return;
        }
        mAspectX = aspectX;
        mAspectY = aspectY;
        if (mFixedAspectRatio) {
            initCrop();
            invalidate();
        }
    }

    /** The framed part of the picture in its own pixels; null without a picture. */
    public Bitmap getCroppedImage() {
        // A zero width would make the scale below a division by zero.
        if (mBitmap == null || mImageRect.width() <= 0) {
            return null;
        }
        // A single factor is enough because layoutImage scales both axes alike. Example: a
        // 1000-px-wide bitmap shown 500 px wide gives scale 2, so a frame starting 100 px right of
        // the picture's edge maps to x = 200.
        float scale = mBitmap.getWidth() / mImageRect.width();
        int x = Math.max(0, Math.round((mCrop.left - mImageRect.left) * scale));
        int y = Math.max(0, Math.round((mCrop.top - mImageRect.top) * scale));
        // Rounding can push the area past the bitmap's edge, and Bitmap.createBitmap throws when x
        // + w or y + h exceed it, so both sizes are capped.
        int w = Math.min(mBitmap.getWidth() - x, Math.round(mCrop.width() * scale));
        int h = Math.min(mBitmap.getHeight() - y, Math.round(mCrop.height() * scale));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    // Fits the picture into the view, centred, and starts a new frame.
    private void layoutImage() {
        // The content area inside the padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap == null || width <= 0 || height <= 0) {
            mImageRect.setEmpty();
            mCrop.setEmpty();
            return;
        }
        // The smaller ratio makes the whole picture fit. Example: a 400x600 area and an 800x600
        // bitmap give ratios 0.5 and 1.0, so scale 0.5 draws it at 400x300, with top = paddingTop
        // + 150.
        float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - w) / 2;
        float top = getPaddingTop() + (height - h) / 2;
        mImageRect.set(left, top, left + w, top + h);
        initCrop();
    }

    // The largest frame of the fixed ratio, or the picture less 10 % at each side, centred.
    private void initCrop() {
        // Nothing to frame before layout, or when there is no picture.
        if (mImageRect.isEmpty()) {
            return;
        }
        if (mFixedAspectRatio) {
            float w = mImageRect.width();
            // Start from full width and fall back to full height when too tall. Example: a 300x200
            // picture with 16:9 keeps w 300, h 168.75; with 1:1, h 300 exceeds 200, so h = 200 and
            // w = 200.
            float h = w * mAspectY / mAspectX;
            if (h > mImageRect.height()) {
                h = mImageRect.height();
                w = h * mAspectX / mAspectY;
            }
            float left = mImageRect.centerX() - w / 2;
            float top = mImageRect.centerY() - h / 2;
            mCrop.set(left, top, left + w, top + h);
        } else {
            // Insetting by 10 % on each side leaves a frame of 80 % of each dimension.
            mCrop.set(mImageRect);
            mCrop.inset(mImageRect.width() * 0.1f, mImageRect.height() * 0.1f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mImageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        // Shade the picture outside the frame.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCrop.top, mShadePaint);
        // The top and bottom bands span the full width while the side bands cover only the frame's
        // height, so no area is darkened twice.
        canvas.drawRect(mImageRect.left, mCrop.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
        canvas.drawRect(mImageRect.left, mCrop.top, mCrop.left, mCrop.bottom, mShadePaint);
        canvas.drawRect(mCrop.right, mCrop.top, mImageRect.right, mCrop.bottom, mShadePaint);
        // Two vertical and two horizontal lines at one and two thirds of the frame.
        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mMode != NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = mCrop.left + mCrop.width() * i / 3;
                float y = mCrop.top + mCrop.height() * i / 3;
                canvas.drawLine(x, mCrop.top, x, mCrop.bottom, mGuidePaint);
                canvas.drawLine(mCrop.left, y, mCrop.right, y, mGuidePaint);
            }
        }
        canvas.drawRect(mCrop, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a frame there is nothing to drag; returning false lets the touch go to other
        // views.
        if (!isEnabled() || mCrop.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = NONE;
                // Corners are tested in the order top-left, top-right, bottom-left, bottom-right
                // and the first within mTouchRadius wins, so a corner hit takes priority over
                // moving the whole frame.
                for (int i = 0; i < 4 && mMode == NONE; i++) {
                    boolean left = i % 2 == 0;
                    boolean top = i < 2;
                    if (Math.hypot(x - (left ? mCrop.left : mCrop.right), y - (top ? mCrop.top : mCrop.bottom)) <= mTouchRadius) {
                        mMode = CORNER;
                        mCornerLeft = left;
                        mCornerTop = top;
                    }
                }
                if (mMode == NONE && mCrop.contains(x, y)) {
                    mMode = MOVE;
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                // Returning false for a down outside the frame means the rest of that gesture is
                // not delivered to this view.
                return mMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MOVE) {
                    // Each shift is clamped between the room left of and right of the frame.
                    // Example: with the frame 10 px from the picture's right edge, a 30 px swipe
                    // to the right moves it only 10 px.
                    float dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, x - mLastX));
                    float dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, y - mLastY));
                    mCrop.offset(dx, dy);
                } else if (mMode == CORNER) {
                    dragCorner(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is in
                // progress.
                return mMode != NONE;
        }
    }

    // Moves the dragged corner to (x, y); the opposite corner stays.
    private void dragCorner(float x, float y) {
        // The anchor is the corner opposite the one being dragged, and it stays fixed.
        float anchorX = mCornerLeft ? mCrop.right : mCrop.left;
        float anchorY = mCornerTop ? mCrop.bottom : mCrop.top;
        float maxW = mCornerLeft ? anchorX - mImageRect.left : mImageRect.right - anchorX;
        float maxH = mCornerTop ? anchorY - mImageRect.top : mImageRect.bottom - anchorY;
        // A finger that crosses past the anchor gives a negative distance, which mMinSize
        // replaces, so the frame never flips; the outer min is applied last, so the room available
        // in the picture limits the size even below mMinSize.
        float w = Math.min(maxW, Math.max(mMinSize, mCornerLeft ? anchorX - x : x - anchorX));
        float h = Math.min(maxH, Math.max(mMinSize, mCornerTop ? anchorY - y : y - anchorY));
        // Width drives the height; if that is too tall, height is capped and width is recomputed.
        // Example at 4:3: w = 200 gives h = 150; with maxH = 120, h = 120 and w = 160.
        if (mFixedAspectRatio) {
            h = w * mAspectY / mAspectX;
            if (h > maxH) {
                h = maxH;
                w = h * mAspectX / mAspectY;
            }
        }
        // Rebuilt from the anchor so that left stays less than right and top less than bottom,
        // whichever corner is dragged.
        mCrop.set(mCornerLeft ? anchorX - w : anchorX, mCornerTop ? anchorY - h : anchorY,
                mCornerLeft ? anchorX : anchorX + w, mCornerTop ? anchorY : anchorY + h);
    }
}
