package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import jp.co.cymera.openwnn.OpenWnn;

/**
 * Popup showing one flick character or image near a key. The position stored by update or
 * updateWithOffset is used at the next show.
 */
public class FlickPopupWindow extends PopupWindow {

    private static final String TAG = "FlickPopupWindow";
    private TextView mText;
    private int mDrawableId;
    public static final long DISMISS_DELAY_TIME = 50;
    private int mX, mY;
    private boolean mEnable = true;

    private Handler mHandler = new Handler();
    /**
     * Skipped if the popup is already hidden. Exceptions from dismiss are logged, not propagated.
     */
    private final Runnable sDismiss = new Runnable() {
        public void run() {
            if (isShowing()) {
                try {
                    FlickPopupWindow.this.dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sets no content view, so setChar, getChar and the other text methods must not be called on
     * an instance built this way.
     */
    public FlickPopupWindow(Context context) {
    }

    /**
     * Construct a flick keyboard popup view.
     * @param context	for application context
     */
    public FlickPopupWindow(Context context, int flick_keyid, Drawable drawable, int flick_color, boolean side) {
        super(context.getApplicationContext());

        Resources r = context.getResources();
        int long_short=r.getDimensionPixelSize(R.dimen.flick_long);
        int short_short=r.getDimensionPixelSize(R.dimen.flick_short);

        // Left/right popups are long horizontally; up/down popups are long vertically.
        if(side)
        {
            this.setWindowLayoutMode(long_short, short_short);
        }
        else
        {
            this.setWindowLayoutMode(short_short, long_short);
        }
        // Unclipped, so a popup may extend past the screen edge, such as a left popup with
        // negative x. Not touchable, so touches reach the keyboard view and the flick keeps being
        // tracked there.
        this.setClippingEnabled(false);
        this.setTouchable(false);
        this.setBackgroundDrawable(null);



        // Tries the OpenWnn service's inflater first, then one from the context. As a last resort
        // it builds a bare TextView sized like the window.
        try {
            LayoutInflater inflater = ((OpenWnn) context).getLayoutInflater();
            mText = (TextView) inflater.inflate(flick_keyid, null);
        } catch (Exception e) {
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                mText = (TextView) inflater.inflate(flick_keyid, null);

            } catch (Exception e2) {
                e.printStackTrace();
                e2.printStackTrace();

                mText = new TextView(context.getApplicationContext());
                // default parameter
                if(side)
                {
                    mText.setLayoutParams(new ViewGroup.LayoutParams(long_short, short_short));

                }
                else
                {
                    mText.setLayoutParams(new ViewGroup.LayoutParams(short_short, long_short));

                }
            }
        }
        // A null drawable keeps the inflated layout's own background.
        if( drawable!= null )
        mText.setBackgroundDrawable(drawable);

        this.setContentView(mText);
        mText.setTextColor(flick_color);
    }

    /**
     * Set a character to show.
     * @param character		a character to show
     */
    public final void setChar(char character) {
        Logging.D(TAG, "setChar");
        mText.setText(String.valueOf(character));
        mDrawableId = 0;
    }

    /**
     * Set an image to show.
     * @param resId		Image resource ID
     */
    public final void setTextImage(Context context, int resId) {
        Logging.D(TAG, "setTextImage");
        ImageSpan imgSpan = new ImageSpan(context, resId, ImageSpan.ALIGN_BASELINE);
        // The image sits on the middle of three spaces (span 1..2). mDrawableId is set even if
        // applying the span failed.
        SpannableString spanString = new SpannableString("   ");

        try {
            spanString.setSpan(imgSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mText.setText(spanString);
        } catch (ClassCastException e) {
        } catch (NullPointerException e) {
        }
        mDrawableId = resId;
    }

    public final void setBackground(int resid)
    {
        mText.setBackgroundResource(resid);
    }

    /**
     * Get the character which this instance have.
     *
     * @return the first character of the text
     */
    public final char getChar() {
        // For an image popup this returns a space, so check getDrawableId first. Empty text
        // throws.
        return mText.getText().charAt(0);
    }

    /**
     * Get the resource ID of the character which this instance have.
     *
     * @return the image resource ID, or 0 when a character is shown
     */
    public final int getDrawableId() {
        return mDrawableId;
    }

    /* (non-Javadoc)
     * @see android.widget.PopupWindow#update(int, int, int, int)
     */
    @Override
    public void update(int x, int y, int w, int h) {
        super.update(x, y, w, h);
        mX = x;
        mY = y;
    }

    /**
     * Only stores the position for the next show; an open window is not moved.
     */
    public void updateWithOffset(int offsetX, int offsetY) {
        super.update();
        mX = offsetX;
        mY = offsetY;
    }

    /**
     * Set the visibility of the popup window.
     *
     * @param parent	the parent view
     * @param visibility	if true, the popup window become to show<br>
     * 						if false, the popup window become to hide
     */
    private void visibility(View parent, boolean visibility) {
        // Hiding only sets the text GONE, and the window stays open. Showing opens it at mX, mY
        // only if it is not already open; a failed show is ignored.
        if (visibility == true) {
            mHandler.removeCallbacks(sDismiss);
            mText.setVisibility(View.VISIBLE);
            if (isShowing() == false) {
                try {
                    showAtLocation(parent, Gravity.NO_GRAVITY, mX, mY);
                } catch (Exception e) {
                }
            }
        } else {
            mText.setVisibility(View.GONE);
        }
    }

    public final void show(View parent, boolean visible) {
        visibility(parent, visible);
    }

    /**
     * Take a delay to hide this instance.
     */
    public final void dismissDelay() {
        Logging.I(FlickPopupWindow.class, "dismissDelay");
        // Hides the popup DISMISS_DELAY_TIME (50 ms) from now.
        mHandler.postDelayed(sDismiss, DISMISS_DELAY_TIME);
    }

    /* (non-Javadoc)
     * @see android.widget.PopupWindow#dismiss()
     */
    @Override
    public void dismiss() {
        // Cancels a pending delayed dismiss so it cannot hide the popup after it is shown again.
        mHandler.removeCallbacks(sDismiss);
        super.dismiss();
    }

    /**
     * Get the enable/disable state of this popup.
     *
     * @return		if true, enabled. else, disabled.
     */
    public boolean isFlickEnabled() {
        return mEnable;
    }

    /**
     * Set the enable/disable state of this popup.
     *
     * @param enabled		if true, enable this popup. else, disable this popup.
     */
    public void setFlickEnabled(boolean enabled) {
        mEnable = enabled;
    }
}
