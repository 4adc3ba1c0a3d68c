/*
 * Draws a hint that dims the keyboard except a key-sized hole at its top, shows a label centred
 * over the keyboard plus a skip button, and plays a finger that taps the key and moves upward
 * twice. onInit fixes the finger at the key's horizontal centre and loads the tap and flick
 * images. setKeyboardHeight must be called before drawing, since every vertical position starts
 * from the keyboard top, which is view height minus keyboard height. onDrawAnim draws the overlay,
 * label and skip button, then drawAnim draws the finger and images on top according to
 * mCurrentFrame.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.talrabex.android.input.riyu.R;

public class OperationHintEnView extends OperationHintView {
    private Bitmap mFlickNum;
    private Bitmap mFlickTap;
    private int mKeyboardHeight;
    private float mStringHintWidth;
    private float mStringHintHeight;
    private Paint mTransparentPaint;

    public OperationHintEnView(Context context) {
        this(context, null);
    }

    public OperationHintEnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperationHintEnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mAnimStartX = mKey.x + (mKey.width >> 1);
        // Start and end X are equal, so the finger moves only vertically.
        mAnimEndX = mAnimStartX;
        Resources r = mContext.getResources();
        mFlickNum = BitmapFactory.decodeResource(r, R.drawable.guide_point_flick_num);
        mFlickTap = BitmapFactory.decodeResource(r, R.drawable.guide_tap);
        mStringHint = r.getString(R.string.operation_hint_en);
        mStringHintWidth = mTextPaint.measureText(mStringHint);
        mStringHintHeight = mTextPaint.descent() - mTextPaint.ascent();
        mTransparentPaint = new Paint();
        // Alpha 0, so the rect drawn with this paint above the keyboard adds no visible shade.
        mTransparentPaint.setARGB(0, 255, 255, 255);
    }

    @Override
    protected void onDrawAnim(Canvas canvas)
    {
        canvas.save();
        int keyboardY = getHeight() - mKeyboardHeight;
        // When the keyboard fills the whole view, there is nothing above it to draw.
        if (keyboardY > 0) {
            canvas.drawRect(0, 0, this.getWidth(), keyboardY, mTransparentPaint);
        }
        // The hole runs from keyboardY down one key height and ignores mKey.y, so it lines up with
        // the key only when the key's y within the keyboard is 0. The left strip reaches 2 px into
        // the key.
        canvas.drawRect(0, keyboardY, mKey.x + 2, mKey.height + keyboardY, mBGPaint);
        canvas.drawRect(mKey.x + mKey.width, keyboardY, this.getWidth(), mKey.height + keyboardY, mBGPaint);
        canvas.drawRect(0, mKey.height + keyboardY, this.getWidth(), getHeight(), mBGPaint);

        //draw hint text
        float textDrawX = (getMeasuredWidth() - mStringHintWidth) / 2;
        // Top of the label box, centred in the keyboard height. The baseline below equals this
        // value plus one line height minus descent, give or take half a pixel from the integer
        // halving of the keyboard height.
        float textDrawY = keyboardY + (mKeyboardHeight - mStringHintHeight) / 2;
        float paddingTop = mStringHintHeight / 2;
        // Horizontal padding is one line height here.
        float paddingLeft = mStringHintHeight;
        mTextBackgroundDrawable.setBounds((int) (textDrawX - paddingLeft), (int) (textDrawY - paddingTop),
                (int) (textDrawX + mStringHintWidth + paddingLeft), (int) (textDrawY + mStringHintHeight + paddingTop));
        mTextBackgroundDrawable.draw(canvas);
        canvas.drawText(mStringHint, textDrawX, mKeyboardHeight / 2  + keyboardY + mStringHintHeight / 2 - mTextPaint.descent(), mTextPaint);

        //draw skip button
        float skipButtonDrawX = getMeasuredWidth() - mSkipHintWidth - 2 * paddingLeft - mSkipMarginRightAndBottom;
        float skipButtonDrawY = getHeight() - mSkipHintHeight - 2 * paddingTop - mSkipMarginRightAndBottom;
        mSkipDrawable.setBounds((int) (skipButtonDrawX), (int) (skipButtonDrawY), (int) (skipButtonDrawX + mSkipHintWidth + 2 * paddingLeft), (int) (skipButtonDrawY + mSkipHintHeight + 2 * paddingTop));
        mSkipDrawable.draw(canvas);
        mSkipButtonRect.set(mSkipDrawable.getBounds());
        canvas.drawText(mSkipHint, skipButtonDrawX + paddingLeft, skipButtonDrawY + paddingTop - mSkipTextPaint.ascent(), mSkipTextPaint);

        canvas.restore();
        drawAnim(canvas);
    }

    //draw finger anim
    private void drawAnim(Canvas canvas) {
        canvas.save();
        int keyboardY = getHeight() - mKeyboardHeight;
        // The finger's left edge sits at the key centre.
        mCurrentFingerX = mAnimEndX;
        // Take a 200 px flick image. Frames 0 to 4 lower the finger from 50 to 10 px above the key
        // centre. Frames 5 to 14 draw the tap image centred on the finger as it rises from 0 to 45
        // px. Frames 15 to 24 swap in the flick image and continue from 50 to 95 px. Frames 25 to
        // 49 repeat this, and from 50 on the finger stays 100 px up.
        if (mCurrentFrame >= 0 && mCurrentFrame < 5)
        {
            mCurrentFingerY = keyboardY + (mKey.height >> 1) - (mFlickNum.getHeight() >> 2) * (5 - mCurrentFrame) / 5;
        }
        else if (mCurrentFrame >= 5 && mCurrentFrame < 15)
        {
            mCurrentFingerY = keyboardY + (mKey.height >> 1) - (mFlickNum.getHeight() >> 1) * (mCurrentFrame - 5) / 20;
            canvas.drawBitmap(mFlickTap, mCurrentFingerX - (mFlickTap.getWidth() >> 1), mCurrentFingerY - (mFlickTap.getHeight() >> 1), null);
        }
        else if (mCurrentFrame >= 15 && mCurrentFrame < 25)
        {
            mCurrentFingerY = keyboardY + (mKey.height >> 1) - (mFlickNum.getHeight() >> 1) * (mCurrentFrame - 5) / 20;
            canvas.drawBitmap(mFlickNum, mCurrentFingerX - (mFlickNum.getWidth() >> 1), mCurrentFingerY - (mFlickNum.getHeight() >> 1), null);
        }
        else if (mCurrentFrame>= 25 && mCurrentFrame< 30)
        {
            // Same descent as frames 0 to 4: frame 25 is 50 px up and frame 29 is 10.
            mCurrentFingerY = keyboardY + (mKey.height >> 1) - (mFlickNum.getHeight() >> 2) * (30 - mCurrentFrame) / 5;
        }
        else if (mCurrentFrame>= 30 && mCurrentFrame< 40)
        {
            mCurrentFingerY = keyboardY + (mKey.height >> 1) - (mFlickNum.getHeight() >> 1) * (mCurrentFrame - 30) / 20;
            canvas.drawBitmap(mFlickTap, mCurrentFingerX - (mFlickTap.getWidth() >> 1), mCurrentFingerY - (mFlickTap.getHeight() >> 1), null);
        }
        else if (mCurrentFrame>= 40 && mCurrentFrame< 50)
        {
            mCurrentFingerY = keyboardY + (mKey.height >> 1) - (mFlickNum.getHeight() >> 1) * (mCurrentFrame - 30) / 20;
            canvas.drawBitmap(mFlickNum, mCurrentFingerX - (mFlickNum.getWidth() >> 1), mCurrentFingerY - (mFlickNum.getHeight() >> 1), null);
        }
        else if(mCurrentFrame >= 50)
        {
            mCurrentFingerY = keyboardY + (mKey.height >> 1) - (mFlickNum.getHeight() >> 1);
            // Drawing the image at key centre minus its full height centres it on the finger
            // point, as in the earlier frames.
            canvas.drawBitmap(mFlickNum, mCurrentFingerX - (mFlickNum.getWidth() >> 1), keyboardY + (mKey.height >> 1) - mFlickNum.getHeight(), null);
        }
        canvas.drawBitmap(mFinger, mCurrentFingerX, mCurrentFingerY, null);
        canvas.restore();
    }
    /**
     * Called by the popup window after its base onInit; until then the value is 0 and the keyboard
     * top is taken as the view's bottom.
     */
    void setKeyboardHeight(int height)
    {
        mKeyboardHeight = height;
    }
}
