/*
 * Wraps a background task so that listeners registered under its key hear when it starts and
 * finishes. run() posts a pre message, calls the subclass's onRunning on the calling thread, then
 * posts a post message carrying the result. A single static Handler delivers both messages and
 * looks up the listener for the key at delivery time, so listeners run on the handler's looper
 * thread, not the worker. Events for keys with no live listener at delivery are dropped.
 */
package jp.obdanor.simeji.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrabex.android.input.riyu.util.Logging;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个带有callback的Runnable.
 */
public abstract class SimejiRunnable implements Runnable {
	private static final String TAG = SimejiRunnable.class.getSimpleName();

	/**
	 * Created with Handler's no-argument constructor during class initialization, so it is bound
	 * to the looper of whichever thread first loads SimejiRunnable; that thread must have a
	 * looper.
	 */
	private static final SimejiRunnableHandler HANDLER = new SimejiRunnableHandler();

	public static interface Listener {
		public void onPreRun(String key);

		public void onPostRun(String key, Object obj);
	}

	public String key;
	
	public boolean isFinished = false;
	
	public SimejiRunnable() {

	}

	public SimejiRunnable(String key) {
		this.key = key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if ((obj instanceof SimejiRunnable)) {
			final SimejiRunnable other = (SimejiRunnable) obj;
			// Two runnables are equal when both keys are non-null and equal; if either key is
			// null, Object.equals identity comparison decides.
			if (key != null && other.key != null) {
				return key.equals(other.key);
			}
		} else {
			return super.equals(obj);
		}
		return super.equals(obj);
	}

	public abstract Object onRunning();

	@Override
	public final void run() {
		Logging.V(TAG, "run key:" + key);
		Bundle b = new Bundle();
		b.putString("key", key);
		
		Message preMsg = HANDLER.obtainMessage(SimejiRunnableHandler.EVENT_PRE);
		preMsg.setData(b);
		HANDLER.sendMessage(preMsg);
		

		// Runs synchronously on the thread executing run(); its return value becomes msg.obj of
		// the post message and the onPostRun argument.
		Object obj = this.onRunning();

		Message sufMsg = HANDLER.obtainMessage(SimejiRunnableHandler.EVENT_POST);
		sufMsg.setData(b);
		sufMsg.obj = obj;
		HANDLER.sendMessage(sufMsg);
		isFinished = true;
	}
	
	public boolean isFinished(){
		return isFinished;
	}

	public static void registerCallback(String key, Listener callback) {
		Logging.V(TAG, "registerCallback key:" + key);
		HANDLER.registerCallback(key, callback);
	}

	public static void unRegisterCallback(String key) {
		Logging.V(TAG, "unRegisterCallback key:" + key);
		HANDLER.unRegisterCallback(key);
	}

	private static class SimejiRunnableHandler extends Handler {
		private static final int EVENT_PRE = 0x01;
		private static final int EVENT_POST = 0x02;

		/**
		 * Listeners are held softly, so one the caller no longer references strongly can be
		 * cleared under memory pressure and its events skipped. There is one listener per key:
		 * registering again replaces the earlier one.
		 */
		private ConcurrentHashMap<String, SoftReference<Listener>> callbacks = new ConcurrentHashMap<String, SoftReference<Listener>>();

		public void registerCallback(String key, Listener callback) {
			Logging.V(TAG, "registerCallback key:" + key);
			if (key != null) {
				callbacks.put(key, new SoftReference<Listener>(callback));
			}
		}

		public void unRegisterCallback(String key) {
			Logging.V(TAG, "unRegisterCallback key:" + key);
			if (key != null) {
				callbacks.remove(key);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			final String key = (String) msg.getData().get("key");

			if (key != null) {
				SoftReference<Listener> listenerRef = callbacks.get(key);
				Listener listener = null;
				if (listenerRef != null) {
					listener = listenerRef.get();
				}
				if (listener != null) {
					final Object obj = msg.obj;
					final int event = msg.what;
					switch (event) {
					case EVENT_PRE:
						Logging.V(TAG, "onPreRun key:" + key);
						listener.onPreRun(key);
						break;
					case EVENT_POST:
						Logging.V(TAG, "onPostRun key:" + key
								+ ",obj:" + obj);
						listener.onPostRun(key, obj);
						break;
					default:
						break;
					}
				}
			}
		}
	}

}
