package jp.obdanor.simeji.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for URLDrawables: while one is shown in an attached view it is marked as used, so
 * it loads and its bitmap is not recycled; it is unmarked when replaced or detached.
 */
public class URLImageView extends ImageView {
    private boolean mUsing;

    public URLImageView(Context context) {
        super(context);
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setUsing(boolean using) {
        Drawable d = getDrawable();
        if (using != mUsing && d instanceof URLDrawable) {
            mUsing = using;
            ((URLDrawable) d).setBeingUsed(using);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == getDrawable()) {
            return;
        }
        setUsing(false);
        mUsing = false;
        super.setImageDrawable(drawable);
        if (getWindowToken() != null) {
            setUsing(true);
        }
    }

    @Override
    public void setImageResource(int resId) {
        setUsing(false);
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setUsing(false);
        super.setImageBitmap(bm);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUsing(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        setUsing(false);
        super.onDetachedFromWindow();
    }
}
