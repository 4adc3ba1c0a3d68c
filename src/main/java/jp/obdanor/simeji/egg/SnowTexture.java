/*
 * Drops an icon from just above the top edge, after a random delay, with a fixed sideways drift
 * and a fall speed that keeps increasing. The icon ends once its top passes the bottom edge. draw
 * places the bitmap's top-left corner at the point without rotation.
 */
package jp.obdanor.simeji.egg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Random;

public class SnowTexture extends BaseTexture {
    private int mx;
    private int my;
    private float vx;
    private float vy;
    private float by;
    private final float delta = 0.05f;
    private final int DTIME = 120;

    private int time;

    public SnowTexture(Bitmap bit, int w, int h) {
        random = new Random();
        isEnd = false;
        mx = w;
        my = h;
        // Drift is -3 to 2 px per frame: nextInt(6) gives 0 to 5, and 3.0 is subtracted.
        vx = random.nextInt(6) - 6 * 1.0f / 2;
        by = h * 0.0092f;
        // Each moving frame adds delta 0.05 to vy and moves down by by + vy; for example, h 500
        // gives by 4.6, so after 20 moving frames each step is 5.6 px, truncated to whole pixels.
        vy = 0;
        time = random.nextInt(DTIME);
        scale = random.nextFloat() * 0.4f + 0.7f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        p = new Point();
        p.x = random.nextInt(mx);
        // Starts one bitmap height above the top edge, so the icon enters from out of view.
        p.y = -bitmap.getHeight();
    }

    @Override
    public void updateLogic() {
        if (time < DTIME) {
            time++;
        } else if (!isEnd) {
            rotate = 0;
            p.x += vx;
            vy += delta;
            p.y += (by + vy);

            // Ends as soon as the top edge passes the view height stored in my.
            if (p.y > my) {
                isEnd = true;
                recycle();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, p.x, p.y, null);
    }
}
