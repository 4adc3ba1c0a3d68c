package jp.obdanor.simeji.egg;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One moving picture of an easter-egg animation, drawn and moved once a frame until it ends.
 */
public interface Texture {
    boolean isEnd();

    void draw(Canvas canvas, Paint paint);

    void updateLogic();

    void recycle();
}
