package com.talrabex.android.input.riyu.symbol;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Draws a small description (its own text, size and colour) in place of the characters it spans.
 */
public class DescriptionSpan extends ReplacementSpan {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private String mText;

    /**
     * @param px the size in pixels
     */
    public void setTextSize(float px) {
        mPaint.setTextSize(px);
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * The width of the description. Called without a paint, it measures text as a description
     * (how the symbol list sizes its cells); in a layout it measures the span's own text.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence s = (paint == null) ? text : mText;
        if (fm != null && paint != null) {
            paint.getFontMetricsInt(fm);
        }
        if (s == null) {
            return 0;
        }
        return (int) Math.ceil(mPaint.measureText(s, 0, s.length()));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {
        if (mText != null) {
            canvas.drawText(mText, x, y, mPaint);
        }
    }
}
