/*
 * Decodes a bitmap from a URL on ThreadManager's background executor and hands the result to a
 * listener on the UI thread. The ImageView constructor builds a listener that sets the bitmap only
 * when it is non-null. setReqWH must come before startExecute because doInBackground reads the
 * required size.
 */
package jp.obdanor.simeji.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.lang.reflect.Field;

import jp.obdanor.simeji.util.ImageUtils;
import jp.obdanor.simeji.util.ThreadManager;

public class ImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    
    public interface AsyncTaskListener {
        public void onPreExecute();
        public void onPostExecute(Bitmap bitmap);
    }
    
    /**
     * When setReqWH is never called, these -1 values are what decodeNetFile receives.
     */
    private int mReqW = -1;
    private int mReqH = -1;
    private String mUrl;
    private AsyncTaskListener mAsyncListener;
    
    public ImageAsyncTask(String url, final ImageView imageView) {
        mUrl = url;
        mAsyncListener = new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }
            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
    }
    
    public ImageAsyncTask(String url, AsyncTaskListener asyncListener) {
        mUrl = url;
        mAsyncListener = asyncListener;
    }
    
    /**
     * set required width and height. need set before CALL startExecute().
     */
    public ImageAsyncTask setReqWH(int reqW, int reqH) {
        mReqW = reqW;
        mReqH = reqH;
        // Returning this allows chaining, e.g. new ImageAsyncTask(url, view).setReqWH(120,
        // 120).startExecute().
        return this;
    }
    
    public void startExecute() {
        // From Honeycomb on, the executor is passed per call. Before that, AsyncTask's private
        // sExecutor field is replaced by reflection, and if that fails the error is only printed
        // and execute() still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(ThreadManager.bgThreadExecutor);
        } else {
            try {
                Field f = AsyncTask.class.getDeclaredField("sExecutor");
                f.setAccessible(true);
                f.set(this, ThreadManager.bgThreadExecutor);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            execute();
        }
    }
    
    @Override
    protected void onPreExecute(){
        if (mAsyncListener != null) {
            mAsyncListener.onPreExecute();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageUtils.decodeNetFile(mUrl, mReqW, mReqH);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // The listener receives null when decodeNetFile returned null, so listeners must handle a
        // failed load.
        if (mAsyncListener != null) {
            mAsyncListener.onPostExecute(result);
        }
    }
}
