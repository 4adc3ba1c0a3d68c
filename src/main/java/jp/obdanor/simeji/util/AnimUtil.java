/*
 * Plays a short scale animation about a view's centre from its touch events: a press shrinks the
 * view to 95%, and a release or cancel grows it back to full size.
 */
package jp.obdanor.simeji.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

public class AnimUtil {

    private static final float PRESSED_SCALE = 0.95f;

    /**
     * Shrinks the view a little while it is pressed and brings it back on release.
     */
    public static void startTouchlAnim(View view, MotionEvent event) {
        float from;
        float to;
        // Only down, up and cancel start an animation; moves and other actions return without
        // touching the view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                from = 1f;
                to = PRESSED_SCALE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                from = PRESSED_SCALE;
                to = 1f;
                break;
            default:
                return;
        }
        ScaleAnimation anim = new ScaleAnimation(from, to, from, to,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(100);
        // Keeps the end scale after the 100 ms run, so a held view stays shrunk until an up or
        // cancel event starts the reverse animation.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
}
