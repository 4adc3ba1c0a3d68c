/*
 * Throws an icon upward from the bottom edge along a gravity arc while it spins, and ends the icon
 * once it falls back below its launch height. After a random delay, updateLogic moves the point by
 * the velocity, adds gravity to vy and turns by delta each frame. draw rotates the bitmap about
 * its own centre and places its top-left corner at the point.
 */
package jp.obdanor.simeji.egg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Random;

public class ParabolicTexture extends BaseTexture {
    private float vx;
    private float vy;
    private float ay;
    private int py;
    private final int DTIME = 120;
    private float delta;

    private int time;


    public ParabolicTexture(Bitmap bit, int w, int h) {
        random = new Random();
        scale = random.nextFloat() * 0.4f + 0.7f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        time = random.nextInt(DTIME);
        p = new Point();
        p.x = random.nextInt(w);
        p.y = h;
        // With ay at 0.9, a launch at vy -40 takes about 45 frames to reach the top of the arc; p
        // is an int point, so each += truncates the float sum.
        ay = 0.9f;
        // vx ranges from -7 to 6 px per frame and vy from -40 to -31, which is upward because y
        // grows downward.
        vx = random.nextInt(14) - 7;
        vy = random.nextInt(10) - 40;
        py = h;
        // Spin rate is between -1 and 1 degree per frame, and the starting angle is between -10
        // and 9 degrees.
        delta = (random.nextFloat() - 0.5f) * 2f;
        rotate = random.nextInt(20)-10;
    }

    @Override
    public void updateLogic() {
        if (time < DTIME) {
            time++;
        } else if (!isEnd) {
            p.x += vx;
            p.y += vy;
            vy += ay;
            rotate += delta;

            // The icon ends only on the way down, once it is below the launch height.
            if (vy > 0 && p.y > py) {
                isEnd = true;
                recycle();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        Matrix m = new Matrix();
        float hw = bitmap.getWidth() / 2;
        float hh = bitmap.getHeight() / 2;
        // Rotation happens about the bitmap's centre before translation, so p marks the top-left
        // of the unrotated image.
        m.postRotate(rotate, hw, hh);
        m.postTranslate(p.x, p.y);
        canvas.drawBitmap(bitmap, m, null);
    }
}
