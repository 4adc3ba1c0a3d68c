/*
 * Draws the Japanese-to-English switch hint: a dimmed overlay with a gap over the highlighted key,
 * a centered caption, a skip button at the bottom right, and a finger bitmap that slides onto the
 * key and taps it. onInit first lets the base class configure the paints, then caches the key
 * size, the vertical travel distance and the caption's measurements. onDrawAnim runs once per
 * frame: it paints the static layer, then drawAnim places the finger and tap-ripple bitmaps for
 * mCurrentFrame.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.talrabex.android.input.riyu.R;

/**
 * 日本語から英語の切り替えに関する操作説明View
 * @see OperationHintView
 */
public class OperationHintJa2EnView extends OperationHintView {


	private int mKeyHeight;
	private int mKeyWidth;

	/**
	 * mOffsetX is only read in this class, so at its default of 0 the finger starts directly above
	 * the key and slides straight down.
	 */
	private int mOffsetX;
	private int mOffsetY;

	// 説明文字のサイズ
	private float mStringHintWidth;
	private float mStringHintHeight;

	public OperationHintJa2EnView(Context context) {
		this(context, null);
	}

	public OperationHintJa2EnView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OperationHintJa2EnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onInit() {
		// The base setup must run first because it sets the text size of mTextPaint, which the
		// caption measurements below depend on.
		super.onInit();
		mKeyHeight = mKey.height;
		mKeyWidth = mKey.width;
		// 50dp converted to pixels and rounded; at density 2.0 this is (int)(100 + 0.5) = 100 px
		// of vertical travel.
		mOffsetY = (int) (50 * mContext.getResources().getDisplayMetrics().density + 0.5f);
		mStringHint = mContext.getResources().getString(R.string.operation_hint_bottom_left);
		mStringHintWidth = mTextPaint.measureText(mStringHint);
		mStringHintHeight = mTextPaint.descent() - mTextPaint.ascent();
	}

	/**
	 * アニメーションを描画
	 * @see OperationHintView#onDrawAnim(Canvas)
	 */
	@Override
	protected void onDrawAnim(Canvas canvas) {
		// The finger's target is the key's center, with the key taken as sitting on the bottom
		// edge of the view.
		mAnimEndX = mKey.x + (mKeyWidth >> 1);
		mAnimEndY = getHeight() - (mKeyHeight >> 1);

		mAnimStartX = mAnimEndX + mOffsetX;
		mAnimStartY = mAnimEndY - mOffsetY;

		canvas.save();
		// Three rectangles dim everything except the key: the strip left of key.x+2, the column
		// above the key down to its top edge plus 2, and everything right of the key, leaving an
		// undimmed hole over the key at the bottom.
		canvas.drawRect(0, 0, mKey.x + 2, getMeasuredHeight(), mBGPaint);
		canvas.drawRect(mKey.x + 2, 0, mKey.x + mKeyWidth, getMeasuredHeight() - mKeyHeight + 2, mBGPaint);
		canvas.drawRect(mKey.x + mKeyWidth, 0, getMeasuredWidth(), getMeasuredHeight(), mBGPaint);

		float textDrawX = (getMeasuredWidth() - mStringHintWidth) / 2f;
		float textDrawY = (getMeasuredHeight() - mStringHintHeight) / 2f;
		float paddingTop = mStringHintHeight / 2f;
		// Padding scales with the caption's line height: half of it above and below, twice it on
		// each side; the skip button below reuses the same padding.
		float paddingLeft = mStringHintHeight * 2f;

		mTextBackgroundDrawable.setBounds(
				(int) (textDrawX - paddingLeft),
				(int) (textDrawY - paddingTop),
				(int) (textDrawX + mStringHintWidth + paddingLeft),
				(int) (textDrawY + mStringHintHeight + paddingTop));
		mTextBackgroundDrawable.draw(canvas);

		mSkipButtonRect.set(mTextBackgroundDrawable.getBounds());
		// This baseline centers the caption's ascent-to-descent box on the view's vertical middle.
		canvas.drawText(mStringHint, //
				textDrawX, //
				getMeasuredHeight() / 2 + mStringHintHeight / 2f - mTextPaint.descent(),//
				mTextPaint);

		// The skip button's box is its text size plus padding, anchored to the bottom-right corner
		// with mSkipMarginRightAndBottom on both sides.
		float skipButtonDrawX = getMeasuredWidth() - mSkipHintWidth - paddingLeft * 2 - mSkipMarginRightAndBottom;
		float skipButtonDrawY = getHeight() - mSkipHintHeight - paddingTop * 2 - mSkipMarginRightAndBottom;

		mSkipDrawable.setBounds(//
				(int) skipButtonDrawX, //
				(int) skipButtonDrawY, //
				(int) (skipButtonDrawX + mSkipHintWidth + paddingLeft * 2), //
				(int) (skipButtonDrawY + mSkipHintHeight + paddingTop * 2));

		mSkipDrawable.draw(canvas);

		// The rectangle that onTouchEvent hit-tests ends up as the skip button's drawn bounds.
		mSkipButtonRect.set(mSkipDrawable.getBounds());
		canvas.drawText(mSkipHint, //
				skipButtonDrawX + paddingLeft, //
				skipButtonDrawY + paddingTop - mSkipTextPaint.ascent(), //
				mSkipTextPaint);

		canvas.restore();

		drawAnim(canvas);
	}

	private void drawAnim(Canvas canvas) {
		canvas.save();
		Bitmap point = mPoint1;
		mCurrentFingerX = mAnimEndX;
		mCurrentFingerY = mAnimEndY;

		// For frames 0–9 the finger moves from the start offset to the key in tenths, using
		// integer division, and no ripple is shown; e.g. with mOffsetY 100 at frame 3 it sits 100
		// - 300/10 = 70 px above the end point.
		if (mCurrentFrame < 10) {
			mCurrentFingerX = mAnimEndX + (mOffsetX - mOffsetX * mCurrentFrame / 10);
			mCurrentFingerY = mAnimEndY - (mOffsetY - mOffsetY * mCurrentFrame / 10);
			point = null;
		} else if (mCurrentFrame >= 10 && mCurrentFrame < 15//
				|| mCurrentFrame >= 28 && mCurrentFrame < 33//
				|| mCurrentFrame >= 46) {
			point = mPoint1;
		} else if (mCurrentFrame >= 15 && mCurrentFrame < 18//
				|| mCurrentFrame >= 25 && mCurrentFrame < 28//
				|| mCurrentFrame >= 33 && mCurrentFrame < 36//
				|| mCurrentFrame >= 43 && mCurrentFrame < 46) {
			point = mPoint2;
		} else if (mCurrentFrame >= 18 && mCurrentFrame < 21//
				|| mCurrentFrame >= 22 && mCurrentFrame < 25//
				|| mCurrentFrame >= 36 && mCurrentFrame < 39//
				|| mCurrentFrame >= 40 && mCurrentFrame < 43) {
			point = mPoint3;
		} else if (mCurrentFrame == 21 || mCurrentFrame == 39) {
			point = mPoint4;
		}

		// The ripple is centered on the key; the finger is drawn afterwards so it lies on top,
		// with its top-left corner at the current position.
		if (point != null) {
			canvas.drawBitmap(point, //
					mAnimEndX - (point.getWidth() >> 1), //
					mAnimEndY - (point.getHeight() >> 1), //
					null);
		}

		canvas.drawBitmap(mFinger, mCurrentFingerX, mCurrentFingerY, null);
		canvas.restore();
	}

}
