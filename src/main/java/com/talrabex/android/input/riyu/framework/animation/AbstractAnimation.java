/*
 * Base class for badge animations. startAnimation posts a delayed runnable to the view that sets
 * mIsInAnimation and invalidates the view, so a subclass's draw starts painting. endAnimation
 * fires the callback once, clears the flag, cancels a pending start and detaches the view.
 */
package com.talrabex.android.input.riyu.framework.animation;

import android.view.View;

public abstract class AbstractAnimation implements IBadgeAnimation{
    
    public static interface Callback {
        void onAnimationEnd();
    }

    protected View mView;
    
    protected boolean mIsInAnimation;
    
    private Callback mCallback;
    
    private Runnable mDelayRunnable;

    public AbstractAnimation(View target){
        mView = target;
    }
    
    public void updateView(View target){
        mView = target;
    }
    
    public void setCallback(Callback callback){
        mCallback = callback;
    }

    @Override
    public void startAnimation(int offTimeInMills) {
        if(mView != null){
            
            mDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    if(mView != null){
                        mIsInAnimation = true;
                        mView.invalidate();
                    }    
                }
            };
            mView.postDelayed(mDelayRunnable, offTimeInMills);
        }
    }

    @Override
    public void endAnimation() {
        if(mCallback != null){
            // The callback is cleared before it runs, so an endAnimation call from inside it does
            // not fire it again.
            Callback cb = mCallback;
            mCallback = null;
            cb.onAnimationEnd();
        }
        
        mIsInAnimation = false;
        
        if(mView != null && mDelayRunnable != null){
            mView.removeCallbacks(mDelayRunnable);
        }
        // With no view, later startAnimation calls do nothing until updateView sets one.
        mView = null;
    }
}
