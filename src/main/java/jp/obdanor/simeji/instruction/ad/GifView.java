/*
 * Draws one Movie frame per pass, picked from elapsed uptime modulo the movie's length, and asks
 * for the next frame while the movie has a length. The measured height follows the movie's aspect
 * ratio from the width it is given.
 */
package jp.obdanor.simeji.instruction.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF (a Movie) in a loop, scaled to the view's width.
 */
public class GifView extends View {
    private Movie mMovie;
    private long mStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifAnimationWithMovie(Movie movie) {
        mMovie = movie;
        // Zero marks the clock as unstarted, so the next draw restarts playback at the first
        // frame.
        mStart = 0;
        // Movies are drawn in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null || mMovie.width() <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 200 by 100 movie in a 540-pixel width gives a height of 270, which the height
        // spec can still limit.
        int height = width * mMovie.height() / mMovie.width();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        int duration = mMovie.duration();
        // Example: 2500 ms after start with a 1000 ms movie shows the frame at 500 ms; a zero
        // duration keeps the first frame.
        mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
        float scale = (float) getWidth() / mMovie.width();
        canvas.save();
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            // Only a movie with a duration schedules another frame; one with none is drawn once
            // per invalidation.
            postInvalidateOnAnimation();
        }
    }
}
