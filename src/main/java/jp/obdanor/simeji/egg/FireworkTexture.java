/*
 * Shows an icon that waits a random delay, rises from the bottom edge while growing, then shrinks
 * and fades near the top until it is fully transparent. updateLogic advances this state once per
 * frame, and draw renders the bitmap scaled by drawScale, centred on the point, at the current
 * alpha.
 */
package jp.obdanor.simeji.egg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class FireworkTexture extends BaseTexture {
    private final int DTIME = 120;
    private int time;
    private int toY;
    private float vy;
    private float alpha;
    private float drawScale;

    public FireworkTexture(Bitmap bit, int w, int h) {
        random = new Random();
        scale = random.nextFloat() * 0.4f + 0.7f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The scaled copy replaces the passed bitmap, which is recycled here, so callers must not
        // reuse it.
        bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }

        p = new Point();
        p.x = random.nextInt(w);
        p.y = h;
        // The target lies in the top fifth of the area plus half the icon's height; for example, h
        // 500 and an icon 80 tall give a target from 40 to 139.
        toY = random.nextInt((int) (h*0.2)) + bitmap.getHeight() / 2;
        // A start delay of 0 to 119 frames staggers the icons.
        time = random.nextInt(DTIME);
        vy = 12;
        alpha = 255;
        drawScale = 0.1f;
    }

    @Override
    public void updateLogic() {
        if (time < DTIME) {
            time++;
        } else if (!isEnd) {
            // Above the target, alpha falls by 15 per frame, so 255 reaches 0 after 17 frames
            // while the icon shrinks by 0.01 per frame; below it, the icon climbs 12 px per frame
            // and grows by 0.02, so 30 frames lift it 360 px and raise drawScale from 0.1 to 0.7.
            if (p.y < toY) {
                alpha -= 15;
                drawScale -= 0.01;
            } else {
                p.y = (int) (p.y - vy);
                drawScale += 0.02;
            }

            if ((int)alpha <= 0) {
                isEnd = true;
                recycle();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // drawScale applies on top of the size already scaled in the constructor; the half extents
        // give a destination rectangle centred on p.
        int dw = (int) (bitmap.getWidth() * drawScale/2);
        int dh = (int) (bitmap.getHeight() * drawScale/2);
        Rect dst = new Rect(p.x - dw, p.y - dh, p.x + dw, p.y + dh);
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAlpha((int)alpha);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
