/*
 * Singleton entry point the keyboard uses to show an egg for a typed word. getView looks the word
 * up and creates the view, setRect supplies its size, and start, which needs a successful getView
 * first, wires taps and the end of the animation to the registered callback and begins the
 * animation. release fires the callback and stops the view. The fields hold state from the last
 * getView, so one egg is handled at a time.
 */
package jp.obdanor.simeji.egg;

import android.content.Context;
import android.view.View;

public class PluginEnter {
    private static PluginEnter plugin = null;

    private PluginEnter() {

    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static PluginEnter getInstance() {
        if (plugin == null) {
            plugin = new PluginEnter();
        }

        return plugin;
    }

    private EggsBaseView.FinishListener mCall = null;

    public void setOnCallBack(EggsBaseView.FinishListener obj) {
        this.mCall = obj;
    }

    private EggsBaseView eggsView = null;
    private Object eggsIcons;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Returns null when obj is not a String or the word has no loaded entry; on a miss the old
     * view is kept but eggsIcons becomes null, so start does nothing.
     */
    public View getView(Context context, Object obj) {
        View mView = null;
        if (obj != null && obj instanceof String) {
            eggsIcons = EggsData.getInstance().getEggsResource((String) obj);
            if (eggsIcons != null) {
                eggsView = new EggsBaseView(context);
                mView = eggsView;
            }
        }
        return mView;
    }

    /**
     * Zero or negative sizes make showEggs fall back to the parent's size.
     */
    public void setRect(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void start() {
        if (eggsView == null || eggsIcons == null) {
            return;
        }
        // A tap ends the egg early through the same callback used when the animation finishes.
        eggsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCall != null) {
                    mCall.onFinish();
                }
            }
        });

        eggsView.setFinishListener(new EggsBaseView.FinishListener() {
            @Override
            public void onFinish() {
                if (mCall != null) {
                    mCall.onFinish();
                }
            }
        });
        if (eggsIcons instanceof EggServerData) {
            eggsView.showEggs((EggServerData) eggsIcons, mWidth, mHeight);
        }
    }

    public void release() {
        // The callback fires here as well as when the animation finishes, so it can run twice for
        // one egg.
        if (mCall != null) {
            mCall.onFinish();
        }

        if (eggsView != null) {
            eggsView.release();
        }
    }

}
