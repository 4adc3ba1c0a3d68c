/*
 * Contract for a badge effect: start after a delay in ms, draw each frame, then end.
 */
package com.talrabex.android.input.riyu.framework.animation;

import android.graphics.Canvas;

public interface IBadgeAnimation {
    void startAnimation(int offTimeInMillis);
    
    void endAnimation();
    
    void draw(Canvas canvas);
}
