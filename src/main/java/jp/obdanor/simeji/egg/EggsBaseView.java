/*
 * Plays a short animation of icons for one egg entry inside a custom view. showEggs builds up to
 * 15 textures from randomly chosen cached icons, picks their motion class from the entry's effect
 * code, starts a pacing thread and reports the word. The pacing thread and the UI thread take
 * turns through this object's monitor: run stamps the time, calls postInvalidate and waits, and
 * onUpdateDraw draws and advances each live texture, sleeps out the rest of a 16 ms frame and
 * notifies. When no texture is still running, or stopRunning is called, the loop ends and the
 * finish listener is posted to the main thread.
 */
package jp.obdanor.simeji.egg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import jp.obdanor.simeji.util.ImageUtils;

public class EggsBaseView extends View implements Runnable {
    private boolean isRun = true;
    private ArrayList<Texture> textures;
    private Random random;
    private long drawStartTime = 0;
    private long drawCostTime = 0;
    /**
     * Target frame length in milliseconds; onUpdateDraw sleeps for whatever the frame did not use,
     * so a draw costing 5 ms sleeps 11 ms, about 60 frames per second.
     */
    private long drawTotalTime = 16;
    private Paint mPaint = null;

    public interface FinishListener {
        public void onFinish();
    }

    /**
     * Number of textures built per showEggs call; each one picks its icon independently, so the
     * same icon can appear several times.
     */
    private final int GENER_SIZE = 15;
    private FinishListener mListener = null;

    public EggsBaseView(Context context) {
        super(context);
        mPaint = new Paint();
        textures = new ArrayList<Texture>();
        random = new Random();
        setFocusable(true);
        setClickable(true);
    }

    public void showEggs(EggServerData esdata, int w, int h) {
        // Without at least one icon URL there is nothing to draw, and neither the thread nor the
        // report is started.
        if (esdata == null || esdata.icon == null || esdata.icon.size() <= 0) {
            return;
        }
        // Textures from an earlier call are recycled first so their bitmaps are freed before the
        // list is refilled.
        if (textures == null) {
            textures = new ArrayList<Texture>();
        } else {
            for (Texture texture : textures) {
                texture.recycle();
            }
            textures.clear();
        }

        // A non-positive size falls back to the parent's size; if there is no parent, or it is not
        // a View, the exception is caught and the size stays as passed.
        try {
            if (w <= 0) {
                w = ((View) getParent()).getWidth();
            }
            if (h <= 0) {
                h = ((View) getParent()).getHeight();
            }
        } catch (Exception e) {

        }

        for (int i = 0; i < GENER_SIZE; i++) {
            String imgurl = esdata.icon.get(random.nextInt(esdata.icon.size()));
            Bitmap bit = ImageUtils.getCacheImage(imgurl);
            // A missing cached icon returns here: no thread starts and no report is sent, but
            // textures built so far remain in the list.
            if (bit == null) {
                return;
            }
            Texture texture = null;
            // Effect 2 rises and fades like a firework, 3 is thrown in an arc, and any other value
            // falls like snow.
            switch (esdata.effect) {
                case 2:
                    texture = new FireworkTexture(bit, w, h);
                    break;
                case 3:
                    texture = new ParabolicTexture(bit, w, h);
                    break;
                default:
                    texture = new SnowTexture(bit, w, h);
                    break;
            }
            textures.add(texture);
        }

        // Reset because an earlier release or detach may have left the flag false.
        isRun = true;
        new Thread(this).start();

        // Reached only after every icon was found and the thread started, so a report means an
        // animation actually began.
        EggReport.sendReport(esdata.word);
    }

    public void release() {
        stopRunning();
        if (textures != null) {
            for (Texture texture : textures) {
                texture.recycle();
            }
            textures.clear();
            textures = null;
        }
    }

    @Override
    public void run() {
        // Each iteration is one frame: stamp the start time, ask for a redraw, then block until
        // onUpdateDraw or stopRunning notifies.
        while (isRun) {
            drawStartTime = SystemClock.uptimeMillis();
            synchronized (this) {
                try {
                    // Rechecking the flag inside the lock keeps the thread from waiting after
                    // stopRunning has already set it false and notified.
                    if (isRun) {
                        postInvalidate();
                        this.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The listener is posted to the main looper so onFinish can touch views.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onUpdateDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRunning();
    }

    /**
     * Setting the flag and notifying under the same lock wakes a waiting pacing thread so it sees
     * false and exits the loop.
     */
    private void stopRunning() {
        synchronized (this) {
            isRun = false;
            this.notify();
        }
    }

    /**
     * Runs on the UI thread through onDraw; draws each unfinished texture and then advances it by
     * one step.
     */
    public void onUpdateDraw(Canvas mCanvas) {
        boolean anyRunning = false;
        if (textures != null) {
            for (Texture texture : textures) {
                if (!texture.isEnd()) {
                    anyRunning = true;
                    texture.draw(mCanvas, mPaint);
                    texture.updateLogic();
                }
            }
            // Once every texture has ended the flag turns false, and the pacing thread leaves its
            // loop after this frame's notify.
            isRun = anyRunning;
            synchronized (this) {
                drawCostTime = SystemClock.uptimeMillis() - drawStartTime;
                try {
                    // The sleep runs on the UI thread and pads the frame to drawTotalTime; for
                    // example, a start at 1000 and now at 1010 gives a cost of 10 and a 6 ms
                    // sleep.
                    if (drawCostTime < drawTotalTime) {
                        Thread.sleep(drawTotalTime - drawCostTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.notify();
            }
        }
    }

    public void setFinishListener(FinishListener listener) {
        this.mListener = listener;
    }

}
