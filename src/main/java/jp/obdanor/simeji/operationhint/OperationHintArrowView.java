/*
 * Draws the arrow hint: a dimmed overlay with holes over one candidate slot and the target key, a
 * centred label, a skip button at the bottom right, and a finger that taps the key twice. onInit
 * loads the finger image and measures the label. setKeyboardHeight and the candidate setters must
 * run before drawing, because every rect is placed from the keyboard top, which is view height
 * minus keyboard height. onDrawAnim draws the overlay and label, then drawAnim draws the finger
 * and tap marks on top; both are driven by mCurrentFrame.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.talrabex.android.input.riyu.R;

public class OperationHintArrowView extends OperationHintView {
    private int mOffsetX;
    private int mOffsetY;
    private int mFirstCandidateViewHeight;
    private int mFirstCandidateViewWidth;
    private int mSecondCandidateViewWidth;
    private int mSecondCandidateViewHeight;
    private int mKeyboardHeight;
    private float mStringHintWidth;
    private float mStringHintHeight;
    public OperationHintArrowView(Context context) {
        super(context);
    }

    public OperationHintArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperationHintArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // 50 dp in pixels, rounded to nearest: at density 2.0 this gives 100.5, which truncates to
        // 100.
        mOffsetY = (int) (50 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        // Horizontal centre of the target key; drawAnim puts the finger's right edge here.
        mAnimEndX = mKey.x + (mKey.width >> 1);
        mAnimStartX = mAnimEndX + mOffsetX;
        Resources r = mContext.getResources();
        mFinger = BitmapFactory.decodeResource(r, R.drawable.guide_hand_left);
        mStringHint = r.getString(R.string.operation_hint_arrow);
        mStringHintWidth = mTextPaint.measureText(mStringHint);
        // Full line height, since ascent is negative.
        mStringHintHeight = mTextPaint.descent() - mTextPaint.ascent();
    }

    @Override
    protected void onDrawAnim(Canvas canvas)
    {
        canvas.save();
        // Top of the keyboard in view coordinates; key y values are added to it.
        int keyboardY = getHeight() - mKeyboardHeight;
        mAnimEndY = mKey.y + keyboardY + (mKey.height >> 1);
        int blankH =  mFirstCandidateViewHeight;
        int blankW = mFirstCandidateViewWidth;

        // The band of candidate height at the top is fully dimmed until frame 8. From frame 8 it
        // leaves a gap of the first candidate width, starting at the first key's x. From frame 24
        // that gap moves right by the first width to show the second candidate. These switches
        // match the taps that start at frames 8 and 24 in drawAnim, and they need the keyboard to
        // have at least one key.
        if(mCurrentFrame < 8) {
            canvas.drawRect(0, 0, this.getWidth(), blankH, mBGPaint);
        } else if (mCurrentFrame >= 24) {
            canvas.drawRect(0 , 0,  mKeyboard.getKeys().get(0).x + blankW, blankH, mBGPaint);
            blankW += mSecondCandidateViewWidth;
            canvas.drawRect(mKeyboard.getKeys().get(0).x + blankW, 0, this.getWidth(), blankH, mBGPaint);
        } else {
            canvas.drawRect(0, 0, mKeyboard.getKeys().get(0).x, blankH, mBGPaint);
            canvas.drawRect(mKeyboard.getKeys().get(0).x + blankW, 0, this.getWidth(), blankH, mBGPaint);
        }
        // Four rects dim everything below the band except the target key: left of it, above it,
        // below it and right of it. The left and top strips reach 2 px into the key.
        canvas.drawRect(0, blankH, mKey.x + 2, getHeight(), mBGPaint);
        canvas.drawRect(mKey.x + 2, blankH, mKey.x + mKey.width, mKey.y + keyboardY + 2, mBGPaint);
        canvas.drawRect(mKey.x + 2, mKey.y + keyboardY + mKey.height, mKey.x + mKey.width, this.getHeight(), mBGPaint);
        canvas.drawRect(mKey.x + mKey.width, blankH, this.getWidth(), getHeight(), mBGPaint);

        //draw hint text
        float textDrawX = (getMeasuredWidth() - mStringHintWidth) / 2;
        // Top of the label box: centred in the view height, then pushed down by the band height
        // plus one line height. The baseline below works out to this value plus one line height
        // minus descent, so the text fills the box from here.
        float textDrawY = blankH + (getMeasuredHeight() - mStringHintHeight) / 2 + mStringHintHeight;
        float paddingTop = mStringHintHeight / 2;
        // Horizontal padding is two line heights. With a 40 px line and a 200 px label in a 1080
        // px wide view, the label starts at 440 and its background runs from 360 to 720.
        float paddingLeft = mStringHintHeight * 2;
        mTextBackgroundDrawable.setBounds((int) (textDrawX - paddingLeft), (int) (textDrawY - paddingTop),
                (int) (textDrawX + mStringHintWidth + paddingLeft), (int) (textDrawY + mStringHintHeight + paddingTop));
        mTextBackgroundDrawable.draw(canvas);
        mSkipButtonRect.set(mTextBackgroundDrawable.getBounds());
        canvas.drawText(mStringHint, textDrawX, getMeasuredHeight() / 2 + mStringHintHeight / 2 - mTextPaint.descent() + mStringHintHeight + blankH, mTextPaint);

        //draw skip button
        float skipButtonDrawX = getMeasuredWidth() - mSkipHintWidth - 2 * paddingLeft - mSkipMarginRightAndBottom;
        float skipButtonDrawY = getHeight() - mSkipHintHeight - 2 * paddingTop - mSkipMarginRightAndBottom;
        mSkipDrawable.setBounds((int) (skipButtonDrawX), (int) (skipButtonDrawY), (int) (skipButtonDrawX + mSkipHintWidth + 2 * paddingLeft), (int) (skipButtonDrawY + mSkipHintHeight + 2 * paddingTop));
        mSkipDrawable.draw(canvas);
        // At the end of this pass mSkipButtonRect holds the skip button bounds, replacing the
        // label bounds stored above.
        mSkipButtonRect.set(mSkipDrawable.getBounds());
        // Subtracting the negative ascent puts the top of the skip text paddingTop below the
        // button's top edge.
        canvas.drawText(mSkipHint, skipButtonDrawX + paddingLeft, skipButtonDrawY + paddingTop - mSkipTextPaint.ascent(), mSkipTextPaint);

        canvas.restore();
        // Called after restore, so the finger and tap marks draw over the overlay.
        drawAnim(canvas);
    }

    //draw finger anim
    private void drawAnim(Canvas canvas)
    {
        canvas.save();
        int keyboardY = getHeight() - mKeyboardHeight;
        mAnimEndY = mKey.y + keyboardY + (mKey.height >> 1);
        mCurrentFingerX = mAnimEndX - mFinger.getWidth();
        // Frames 0 to 7 lower the finger from mOffsetY above the key centre down to the centre.
        // Frames 8 to 15 show mPoint1, then mPoint2, while the finger rises, and frames 16 to 31
        // repeat this; from frame 32 on it stays mOffsetY above. With mOffsetY 100, frame 4 is 50
        // above, frame 11 is 37 above after integer division, and frame 23 is 13 above. A negative
        // frame matches no branch and keeps the last Y.
        if (mCurrentFrame >= 0 && mCurrentFrame < 8)
        {
            mCurrentFingerY = mAnimEndY - (mOffsetY - mOffsetY * mCurrentFrame / 8);
        }
        else if (mCurrentFrame >= 8 && mCurrentFrame < 12)
        {
            canvas.drawBitmap(mPoint1, mAnimEndX - (mPoint1.getWidth() >> 1), mAnimEndY - (mPoint1.getHeight() >> 1), null);
            mCurrentFingerY = mAnimEndY - mOffsetY * (mCurrentFrame - 8) / 8;
        }
        else if (mCurrentFrame >= 12 && mCurrentFrame < 16)
        {
            canvas.drawBitmap(mPoint2, mAnimEndX - (mPoint2.getWidth() >> 1), mAnimEndY - (mPoint2.getHeight() >> 1), null);
            mCurrentFingerY = mAnimEndY - mOffsetY * (mCurrentFrame - 8) / 8;
        }
        else if (mCurrentFrame>= 16 && mCurrentFrame< 24)
        {
            mCurrentFingerY = mAnimEndY - (mOffsetY - mOffsetY * (mCurrentFrame - 16) / 8);
        }
        else if (mCurrentFrame >= 24 && mCurrentFrame < 28)
        {
            canvas.drawBitmap(mPoint1, mAnimEndX - (mPoint1.getWidth() >> 1), mAnimEndY - (mPoint1.getHeight() >> 1), null);
            mCurrentFingerY = mAnimEndY - mOffsetY * (mCurrentFrame - 24) / 8;
        }
        else if (mCurrentFrame >= 28 && mCurrentFrame < 32)
        {
            canvas.drawBitmap(mPoint2, mAnimEndX - (mPoint2.getWidth() >> 1), mAnimEndY - (mPoint2.getHeight() >> 1), null);
            mCurrentFingerY = mAnimEndY - mOffsetY * (mCurrentFrame - 24) / 8;
        }
        else if (mCurrentFrame >= 32)
        {
            mCurrentFingerY = mAnimEndY - mOffsetY;
        }
        canvas.drawBitmap(mFinger, mCurrentFingerX, mCurrentFingerY, null);
        canvas.restore();
    }

    /**
     * Called from the popup window's constructor; every vertical position in both draw methods
     * depends on this value.
     */
    void setKeyboardHeight(int height)
    {
        mKeyboardHeight = height;
    }

    void setFirstCandidateViewWidthAndHeight(int width, int height)
    {
        mFirstCandidateViewWidth = width;
        mFirstCandidateViewHeight = height;
    }

    void setSecondCandidateViewWidthAndHeight(int width, int height) {
        mSecondCandidateViewWidth = width;
        mSecondCandidateViewHeight =height;
    }
}
