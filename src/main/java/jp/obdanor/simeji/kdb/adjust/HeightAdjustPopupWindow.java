/*
 * Shows a draggable horizontal dashed line with a marker that sets the keyboard height. onShow
 * loads the height limits and default from KbdSizeAdjustUtils and places the line at the current
 * height; HeightAdjustView calls onDraw to paint a dimmed area, the line and the marker. Touch
 * moves update the line within the allowed range, and release applies the new height, refreshes
 * the keyboard, asks the input method to close the adjuster and records a usage count. Heights are
 * measured upward from the bottom, while screen coordinates grow downward; translateToScreenCoord
 * converts between the two.
 */
package jp.obdanor.simeji.kdb.adjust;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.lang.reflect.Method;
import java.util.Timer;

import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;

public class HeightAdjustPopupWindow extends PopupWindow implements View.OnTouchListener, HeightAdjustView.OnHeightAdjustDrawListener {
    private static final String TAG = "HeightAdjustLayout";
    private static final int ARROW_SIZE = 36;
    private static final int DEFAULT_HEIGHT_MARK_SIZE = 90;
    /**
     * Pixel distance within which the line counts as being at the max, min or default height, for
     * choosing the line color, the marker and the usage-log category.
     */
    private static final int HEIGHT_CATEGORY_THRESHOLD = 10;
    private static final int LINE_HEIGHT = 8;
    /**
     * Stored line positions are shifted up by this amount, and each drawing or classifying method
     * adds it back first.
     */
    private static final int LINE_RENDER_SHIFT = LINE_HEIGHT / 2;

    private Timer mTimer;
    /* Drawables */
    private Drawable mUpArrow;
    private Drawable mDownArrow;
    private Drawable mArrow;
    private Drawable mDefaultArrow;
    private Drawable m100perMark;
    /* Settings */
    private OpenWnn mWnn;
    /* Internal */
    private int mAvailableHeightMin;
    private int mAvailableHeightMax;
    private int mDefaultHeight;
    private Paint mPaint = new Paint();
    private int mMoveableLineWidth;
    /**
     * Screen y of the line, kept in the shifted form described at LINE_RENDER_SHIFT.
     */
    private int mMoveableLineY;
    private int mTopMargin;

    public HeightAdjustPopupWindow(Context context) {
        super(context);
        // Routes every touch to onTouch, which returns true, so the popup handles all touches
        // itself.
        this.setTouchInterceptor(this);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mMoveableLineWidth = dm.widthPixels;
        mMoveableLineY = 0;
        mUpArrow = context.getResources().getDrawable(R.drawable.conpane_keyboard_height_up);
        mDownArrow = context.getResources().getDrawable(R.drawable.conpane_keyboard_height_down);
        mArrow = context.getResources().getDrawable(R.drawable.conpane_keyboard_height_mark);
        mDefaultArrow = context.getResources().getDrawable(R.drawable.conpane_keyboard_height_default);
        m100perMark = context.getResources().getDrawable(R.drawable.conpane_keyboard_height_default_text);
        mTopMargin = context.getResources().getDimensionPixelSize(R.dimen.height_adjust_view_top_margin);
        try {
            // setWindowLayoutType is reached by reflection so the popup window type becomes
            // TYPE_APPLICATION_ATTACHED_DIALOG; if the call fails, the stack trace is printed and
            // the default window type stays.
            Method setWindowLayoutType = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", new Class[]{
                    int.class
            });
            setWindowLayoutType.setAccessible(true);
            setWindowLayoutType.invoke(this, new Object[]{
                    Integer.valueOf(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG)
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public void setOpenWnnSimeji(OpenWnn pOpenWnn) {
        mWnn = pOpenWnn;
    }

    public void onShow() {
        mPaint.setColor(Color.WHITE);
        float density = KbdSizeAdjustUtils.getInstance().getDensity();
        // Converts the dp size to pixels; at density 3.0 the arrow is 108 px square.
        int arrowSize = (int) (ARROW_SIZE * density);
        mAvailableHeightMax = KbdSizeAdjustUtils.getInstance().getKbdAvailableHeightMax();
        mAvailableHeightMin = KbdSizeAdjustUtils.getInstance().getKbdAvailableHeightMin();
        mDefaultHeight = KbdSizeAdjustUtils.getInstance().getKbdDefaultHeight();
        mArrow.setBounds(0, 0, arrowSize, arrowSize);
        mDownArrow.setBounds(0, 0, arrowSize, arrowSize);
        mUpArrow.setBounds(0, 0, arrowSize, arrowSize);
        mDefaultArrow.setBounds(0, 0, arrowSize, arrowSize);
        m100perMark.setBounds(0, 0, (int) (DEFAULT_HEIGHT_MARK_SIZE * density), (int) (ARROW_SIZE * density));
        // Turns the current keyboard height minus the top margin into a screen y, then shifts it
        // up by LINE_RENDER_SHIFT to match the stored form.
        mMoveableLineY = translateToScreenCoord(KbdSizeAdjustUtils.getInstance().getKbdTotalHeight() - mTopMargin);
        mMoveableLineY -= LINE_RENDER_SHIFT;
        setPaint(mMoveableLineY);
    }

    public void onHide() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Flips between a height measured from the bottom and a y measured from the top, using the
     * content view height, or the max available height before layout. Applying it twice returns
     * the input: with a view 800 px high, 200 becomes 600 and 600 becomes 200.
     */
    private int translateToScreenCoord(float pY) {
        return getContentView().getHeight() > 0 ? (int) (getContentView().getHeight() - pY) : (int) (KbdSizeAdjustUtils.getInstance().getKbdAvailableHeightMax() - pY);
    }

    private void drawBrokenLine(Canvas pCanvas, int pY) {
        pY += LINE_RENDER_SHIFT;
        // The display width is split into 31 equal units, and the loop draws 16 dashes one unit
        // wide with a one-unit gap after each. Sixteen dashes plus 15 gaps cover all 31 units, so
        // on a 1080 px display each unit is about 34.8 px.
        float unit_width = (1 * KbdSizeAdjustUtils.getInstance().getDisplayWidth()) / 31f;
        pCanvas.save();
        for (int i = 0; i <= 15; i++) {
            pCanvas.drawRect(0, pY - LINE_HEIGHT / 2, unit_width, pY + LINE_HEIGHT / 2, mPaint);
            pCanvas.translate(2 * unit_width, 0);
        }
        pCanvas.restore();
    }

    private void drawArrow(Canvas pCanvas, float pX, float pY) {
        pY += LINE_RENDER_SHIFT;
        pCanvas.save();
        // Centers the marker on the line, offset horizontally from the screen center by pX.
        pCanvas.translate(KbdSizeAdjustUtils.getInstance().getDisplayWidth() / 2 + pX - mArrow.getBounds().right / 2, pY - mArrow.getBounds().bottom / 2);
        // The branches are checked in order max, min, default, so a line near more than one of
        // these takes the first match.
        if (Math.abs(pY - translateToScreenCoord(mAvailableHeightMax)) < HEIGHT_CATEGORY_THRESHOLD) {
            if (mDownArrow != null) {
                mDownArrow.draw(pCanvas);
            }
        } else if (Math.abs(pY - translateToScreenCoord(mAvailableHeightMin)) < HEIGHT_CATEGORY_THRESHOLD) {
            if (mUpArrow != null) {
                mUpArrow.draw(pCanvas);
            }
        } else if (Math.abs(pY - translateToScreenCoord(mDefaultHeight)) < HEIGHT_CATEGORY_THRESHOLD) {
            pCanvas.save();
            // undo the arrow offset, then place the mark at the left edge on the line
            pCanvas.translate(-(KbdSizeAdjustUtils.getInstance().getDisplayWidth() / 2 + pX - mArrow.getBounds().right / 2), -(pY - mArrow.getBounds().bottom / 2));
            pCanvas.translate(0, pY - m100perMark.getBounds().bottom / 2 - LINE_RENDER_SHIFT);
            if (m100perMark != null) {
                m100perMark.draw(pCanvas);
            }
            pCanvas.restore();
            if (mDefaultArrow != null) {
                mDefaultArrow.draw(pCanvas);
            }
        } else {
            if (mArrow != null) {
                mArrow.draw(pCanvas);
            }
        }
        pCanvas.restore();
    }

    /**
     * Picks the line color with the same max, min and default checks as drawArrow: one color at
     * either limit, another at the default height, white otherwise.
     */
    private void setPaint(float pY) {
        pY += LINE_RENDER_SHIFT;
        if (Math.abs(pY - translateToScreenCoord(mAvailableHeightMax)) < HEIGHT_CATEGORY_THRESHOLD) {
            mPaint.setColor(0xffcc0000);
        } else if (Math.abs(pY - translateToScreenCoord(mAvailableHeightMin)) < HEIGHT_CATEGORY_THRESHOLD) {
            mPaint.setColor(0xffcc0000);
        } else if (Math.abs(pY - translateToScreenCoord(mDefaultHeight)) < HEIGHT_CATEGORY_THRESHOLD) {
            mPaint.setColor(0xff0099cc);
        } else {
            mPaint.setColor(Color.WHITE);
        }
    }

    /**
     * Cancels any earlier timer before making a new one, then sorts the height into a category: 3
     * if above default plus the threshold, 1 if below default minus it, otherwise 2. With a
     * default of 600, a height of 615 gives 3 and 605 gives 2. The category is counted under one
     * of two counters depending on portrait or landscape.
     */
    private void activateUserLogTask(int height) {
        int cnt = -1;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();
        if (height > mDefaultHeight + HEIGHT_CATEGORY_THRESHOLD) { //高い
            cnt = 3;
        } else {
            if (height < mDefaultHeight - HEIGHT_CATEGORY_THRESHOLD) { //低い
                cnt = 1;
            } else {    //標準的
                cnt = 2;
            }
        }

        Logging.D(TAG, "added user log : " + cnt);
        if (isPort(mWnn.getApplicationContext())) {
            UserLog.addCount(313, cnt);
        } else {
            UserLog.addCount(326, cnt);
        }
    }

    public void draw(Canvas canvas) {
        // The color is chosen again on each draw because a move changes the line position without
        // calling setPaint.
        setPaint(mMoveableLineY);
        drawBrokenLine(canvas, mMoveableLineY);
        drawArrow(canvas, 0, mMoveableLineY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logging.D(TAG, event.getAction() + ", " + event.getX() + ", " + event.getY()
                + ", " + translateToScreenCoord(event.getY()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The line follows the raw touch y, then is clamped so the height it stands for
                // stays between the min and max available heights.
                mMoveableLineY = (int) event.getY();
                if (translateToScreenCoord(mMoveableLineY) > mAvailableHeightMax) {
                    mMoveableLineY = translateToScreenCoord(mAvailableHeightMax);
                }
                if (translateToScreenCoord(mMoveableLineY) < mAvailableHeightMin) {
                    mMoveableLineY = translateToScreenCoord(mAvailableHeightMin);
                }
                getContentView().invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Applies the height of the clamped line, but the usage category below comes from
                // the raw touch position.
                KbdSizeAdjustUtils.adjustHeightByAbsValue(mWnn.getApplicationContext(), translateToScreenCoord(mMoveableLineY));
                KbdSizeAdjustUtils.refreshKbd(mWnn);
                mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CLOSE_ADJUST_KBD_SIZE));
                activateUserLogTask(translateToScreenCoord(event.getY()));
                break;
            case MotionEvent.ACTION_OUTSIDE:
                // A touch outside the popup closes the adjuster without applying a new height.
                mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CLOSE_ADJUST_KBD_SIZE));
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Called through HeightAdjustView's draw listener; dims the area below the top margin with a
     * half-transparent gray before drawing the line and the marker.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setARGB(128, 128, 128, 128);
        canvas.drawRect(new Rect(0, mTopMargin, getWidth(), getHeight()), p);
        draw(canvas);
    }

    private boolean isPort(Context pContext) {
        return pContext.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
