/*
 * Loads the popin list off the main thread with PopinDataParser.getPopinData and hands the result,
 * possibly null, to an OnLoadListener in onPostExecute on the UI thread. startExecute sends the
 * work to ThreadManager.bgThreadExecutor. A listener must be set before the task finishes, or the
 * result is dropped. AsyncTask lets each instance run only once, so callers create a new task for
 * every load.
 */
package jp.obdanor.simeji.ad.popin;

import android.os.AsyncTask;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.List;

import jp.obdanor.simeji.util.ThreadManager;

public class PopinTask extends AsyncTask<Void, Void, List<PopinData>>{

    public interface OnLoadListener {
        public void onLoadFinish(List<PopinData> datas);
    }
    
    private OnLoadListener mOnLoadListener;
    
    public void setOnLoadListener(OnLoadListener onLoadListener){
        this.mOnLoadListener=onLoadListener;
    }

    /**
     * Runs the task on the background executor; before Honeycomb the
     * executor is swapped into AsyncTask via reflection.
     */
    public void startExecute() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	executeOnExecutor(ThreadManager.bgThreadExecutor);
        	return;
        }
		// If the reflection fails, the exception is printed and execute still runs the task.
		try {
			Field exeField = AsyncTask.class.getDeclaredField("sExecutor");
			exeField.setAccessible(true);
			exeField.set(this, ThreadManager.bgThreadExecutor);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		execute();
    }

    @Override
    protected List<PopinData> doInBackground(Void... params) {
        return PopinDataParser.getPopinData();
    }

    @Override
    protected void onPostExecute(List<PopinData> datas) {
        // With no listener set, the loaded list is discarded.
        if(mOnLoadListener!=null){
            mOnLoadListener.onLoadFinish(datas);
        }
    }

}
