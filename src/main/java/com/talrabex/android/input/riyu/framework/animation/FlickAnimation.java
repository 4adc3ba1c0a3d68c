/*
 * Pulses a tinted drawable centred in the badge view. On the first draw after start it fixes the
 * bounds, theme tint and start time. Each later draw sets an eased alpha, paints, and invalidates
 * the drawable's area to ask for the next frame. After LOOP_COUNT loops of LOOP_TIME ms the
 * animation ends itself.
 */
package com.talrabex.android.input.riyu.framework.animation;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrabex.android.input.riyu.App;

import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;

public class FlickAnimation extends AbstractAnimation {

    /**
     * Two loops of 2250 ms give 4500 ms in total, which is four half-loops of 1125 ms: in, out,
     * in, out.
     */
    private static final int LOOP_COUNT = 2;
    private static final int LOOP_TIME = 2250;

    private Drawable mFlickDrawable;
    
    private boolean mHasInit;
    
    private long mStartTime;
    
    public FlickAnimation(View target, Drawable drawable) {
        super(target);
        mFlickDrawable = drawable;
    }

    @Override
    public void endAnimation() {
        mFlickDrawable = null;
        super.endAnimation();
    }

    @Override
    public void draw(Canvas canvas) {
        if(mIsInAnimation && mFlickDrawable != null){
            // The clock starts at this first drawn frame, not when startAnimation is called.
            if(!mHasInit){
                mHasInit = true;
                
                // Centres the drawable: for example, a 120 px wide view and a 40 px drawable give
                // startX 40.
                int startX = (mView.getMeasuredWidth() - mFlickDrawable.getIntrinsicWidth()) / 2;
                int startY = (mView.getMeasuredHeight() - mFlickDrawable.getIntrinsicHeight()) / 2;
                
                mFlickDrawable.setBounds(startX, startY, startX + mFlickDrawable.getIntrinsicWidth(),
                        startY + mFlickDrawable.getIntrinsicHeight());
                
                ITheme theme = ThemeManager.getInstance().getCurTheme();
                if (theme != null) {
                    int color = theme.getCandidatePlusFlickColor(App.instance);
                    // SRC_ATOP recolours only the drawable's existing pixels with the theme
                    // colour; with no theme, the filter is removed.
                    mFlickDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }else{
                    mFlickDrawable.setColorFilter(null);
                }
                
                mStartTime = System.currentTimeMillis();
            }
            
            long nowTime = System.currentTimeMillis();
            
            long timeOffset = nowTime - mStartTime;
            
            if(timeOffset >= (LOOP_COUNT * LOOP_TIME)){
                endAnimation();
            }else{
                canvas.save();
                mFlickDrawable.setAlpha(getAlphaAtOffset(timeOffset));
                mFlickDrawable.draw(canvas);
                canvas.restore();
                // Invalidating just the drawable's bounds keeps draw being called until the time
                // runs out.
                mView.postInvalidate(mFlickDrawable.getBounds().left, mFlickDrawable.getBounds().top,
                        mFlickDrawable.getBounds().right, mFlickDrawable.getBounds().bottom);
            }
        }
    }

    
    // Fades in during even half-loops and out during odd ones.
    private int getAlphaAtOffset(long offset){
        // Example: offset 1500 gives segment 1 (odd, so fading out) and loopOffset 375. The ease
        // gives about 0.148, so alpha is about 255 minus 37, or 217.
        long segmentTime = offset / (LOOP_TIME / 2);
        long loopOffset = offset % (LOOP_TIME / 2);
        
        if(segmentTime % 2 == 0){
            return (int) (getEaseInOutCubic(loopOffset, 0, 1.0f, LOOP_TIME / 2) * 255); 
        }else{
            return (int) (255 - getEaseInOutCubic(loopOffset, 0, 1.0f, LOOP_TIME / 2) * 255);
        }
    }
    
    /**
     * A cubic ease from begin to begin+change over duration, speeding up in the first half and
     * slowing down in the second. At time equal to duration, tf is 2, which becomes 0 after the
     * shift, so the result is exactly begin+change.
     */
    private float getEaseInOutCubic(float time, float begin, float change, float duration) {
        float halfChange = change / 2.0f;
        float halfDuration = duration / 2.0f;
        float tf = time / halfDuration;
        
        if(tf < 1.0f){
            return halfChange * tf * tf * tf + begin;
        }else{
            tf -= 2;
            return halfChange * (tf * tf * tf + 2) + begin; 
        }
        
    }
}
