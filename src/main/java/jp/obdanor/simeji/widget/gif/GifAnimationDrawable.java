/*
 * Decodes a GIF from an asset path or a file into an AnimationDrawable, either on the calling
 * thread or through ThreadManager.runImg. Each loading constructor registers this drawable with
 * SimejiRunnable under the path, then builds a SimejiRunnable whose onRunning reads the stream
 * with GifDecoder and returns its frame vector. onPostRun unregisters the callback and marks the
 * drawable decoded. It then adds each frame with its delay, caches the animation state in
 * ImageManager under the same id, and starts playback if the drawable is visible and auto-start is
 * on.
 */
package jp.obdanor.simeji.widget.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableContainer;

import com.talrabex.android.input.riyu.App;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;

public class GifAnimationDrawable extends AnimationDrawable implements SimejiRunnable.Listener {

    private int height;
    private int width;

    private String filePath;
    private Context mContext;
    private SimejiRunnable loader;
    private boolean isAssestFile = false;
    private boolean decoded;
    private boolean mOneShot = false;
    private boolean mAutoStart = true;

    public GifAnimationDrawable(Context context, String assestPath) {

        isAssestFile = true;
        filePath = assestPath;
        mContext = context;
        SimejiRunnable.registerCallback(filePath, this);
        doDecoder(false);
    }

    /**
     * When the file is null or missing, nothing is registered or decoded, so the drawable keeps no
     * frames and decoded stays false.
     */
    public GifAnimationDrawable(File f, boolean inline) throws IOException {
        if (f != null && f.exists()) {
            filePath = f.getAbsolutePath();
            SimejiRunnable.registerCallback(filePath, this);
            doDecoder(inline);
        }
    }

    public GifAnimationDrawable(File f) throws IOException {
        this(f, false);
    }

    /**
     * Read only in onPostRun, just before auto-started playback.
     */
    public void setGifOneShot(boolean b) {
        mOneShot = b;
    }

    public void setAutoStart(boolean b) {
        mAutoStart = b;
    }

    private void doDecoder(boolean inline) {
        // The runnable is keyed by filePath, the same key the constructor registered the callback
        // under.
        loader = new SimejiRunnable(filePath) {

            @Override
            public Object onRunning() {
                GifDecoder mGifDecoder = new GifDecoder();
                InputStream is = null;
                // If the stream cannot be opened, the error is printed and null is returned
                // instead of frames; an asset path with no context also yields null.
                if (!isAssestFile) {
                    try {
                        File file = new File(filePath);
                        is = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (mContext != null) {
                    try {
                        is = mContext.getAssets().open(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Vector<GifDecoder.GifFrame> frames = null;
                if (is != null) {
                    // Reads through a 32 KB buffer.
                    mGifDecoder.read(new BufferedInputStream(is, 32768));
                    mGifDecoder.complete();
                    frames = mGifDecoder.getFrames();
                }
                return frames;
            }

        };
        // Inline mode decodes on the calling thread; otherwise the runnable is handed to
        // ThreadManager.runImg.
        if (inline) {
            loader.run();
        } else {
            ThreadManager.runImg(loader);
        }
    }

    public boolean isDecoded() {
        return decoded;
    }

    @Override
    public void onPreRun(String id) {
        decoded = false;

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPostRun(String id, Object param) {
        SimejiRunnable.unRegisterCallback(id);
        decoded = true;
        // A null result adds no frames but still reaches the auto-start check, while an empty
        // frame list returns early and skips it.
        if (param != null) {
            Vector<GifDecoder.GifFrame> frames = (Vector<GifDecoder.GifFrame>) param;
            if (frames.isEmpty()) {
                return;
            }

            // The first frame's bitmap sets the stored width and height.
            Bitmap tmpBitmap = frames.get(0).image;
            if (tmpBitmap != null) {
                height = tmpBitmap.getHeight();
                width = tmpBitmap.getWidth();
            }

            for (GifDecoder.GifFrame frame : frames) {
                addFrame(new BitmapDrawable(App.instance.getResources(), frame.image), frame.delay);
            }

            // Cache the decoded animation state, read from AnimationDrawable's private field
            try {

                // The lookup fails silently: any of the three caught exceptions leaves the cache
                // unchanged.
                Field f = this.getClass().getSuperclass().getDeclaredField("mAnimationState");
                f.setAccessible(true);

                Object object = f.get(this);
                if (object != null) {
                    ImageManager.addCache(id, (DrawableContainer.DrawableContainerState) object);
                }

            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }

        }
        // setVisible(true, true) restarts the animation from its first frame before start() runs
        // it.
        if (isVisible() && mAutoStart) {
            setOneShot(mOneShot);
            setVisible(true,true);
            start();

        }
    }
}
