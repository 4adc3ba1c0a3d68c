package jp.obdanor.simeji.egg;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Random;

/**
 * State shared by the textures: the picture, its position, scale and rotation, and whether it has
 * ended.
 */
public abstract class BaseTexture implements Texture {
    protected Random random;
    protected boolean isEnd;
    protected float scale;
    protected float rotate;
    protected Bitmap bitmap;
    protected Point p;

    @Override
    public boolean isEnd() {
        return isEnd;
    }

    @Override
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
