/*
 * Draws a fixed red dot on the badge view while the animation is active. It never invalidates
 * itself, so the dot is redrawn only when the view redraws.
 */
package com.talrabex.android.input.riyu.framework.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class RedPointAnimation extends AbstractAnimation {

    private Paint mPaint;
    
    public RedPointAnimation(View target) {
        super(target);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.rgb(255, 81, 81));
    }

    @Override
    public void draw(Canvas canvas) {
        if(mIsInAnimation && mView != null){
            // Uses integer division: a 96 by 64 view gives a centre of (72, 16) and a radius of 8.
            canvas.drawCircle(mView.getMeasuredWidth() * 3 / 4, mView.getMeasuredHeight() / 4, mView.getMeasuredHeight() / 8, mPaint);
        }
    }

}
