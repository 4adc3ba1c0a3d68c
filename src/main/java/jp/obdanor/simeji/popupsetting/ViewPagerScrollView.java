/*
 * Lets a vertical ScrollView hold a horizontally swiping child by deciding, for each gesture, who
 * gets the touches. A down event records the start point. Each later move compares horizontal and
 * vertical travel against a doubled touch slop. A mostly vertical drag goes to ScrollView's own
 * interception, while a mostly horizontal one sets a latch that leaves the rest of that gesture to
 * the child. Down, up and cancel reset the latch.
 */
package jp.obdanor.simeji.popupsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ViewPagerScrollView extends ScrollView {
    
    private boolean isViewPagerScrolling;
    private int initMotionX, initMotionY, touchSlop;

    public ViewPagerScrollView(Context context) {
        super(context);
        isViewPagerScrolling = false;
        init();
    }
    
    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isViewPagerScrolling = false;
        init();
    }

    public ViewPagerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isViewPagerScrolling = false;
        init();
    }
    
    private void init() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // The left shift doubles the system slop, so a scaled slop of 8 px becomes 16 px before a
        // direction is decided.
        touchSlop = viewConfiguration.getScaledTouchSlop() << 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initMotionX = (int)ev.getX();
                    initMotionY = (int)ev.getY();
                    isViewPagerScrolling = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isViewPagerScrolling = false;
                    initMotionX = 0;
                    initMotionY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isViewPagerScrolling) {
                        int x = (int)Math.abs(ev.getX() - initMotionX);
                        int y = (int)Math.abs(ev.getY() - initMotionY);
                        // With a slop of 16, a move of dx 5, dy 30 takes this branch, dx 30, dy 5
                        // takes the next, and dx 10, dy 10 falls through to the default.
                        if (y > x && y > touchSlop) { //垂直滑动
                            return super.onInterceptTouchEvent(ev);
                        } else if (x > y && x > touchSlop) { //水平滑动
                            isViewPagerScrolling = true;
                            return ret;
                        } else {
                            break;
                        }
                    } else {
                        return ret;
                    }
            } 
            // Calling super keeps ScrollView's drag tracking fed with down, up and undecided
            // moves, but its answer is dropped and false is returned.
            super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return ret;
    }
}
