/*
 * Queues URLs and fetches them one at a time with HTTP GET on a single background thread, which
 * the constructor starts. Each non-null response body goes to the supplied Handler as message 1,
 * with the text under the key "HttpString". addUrl and addTask append under the queue's lock and
 * then notify the thread's own monitor, where the thread waits while the queue is empty or no
 * network is connected. A failed request is re-queued through addTask until its task reaches
 * COUNT_MAX attempts.
 */
package jp.obdanor.simeji.heartservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrabex.android.input.riyu.util.Logging;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class QuestPopup {
	private static final String TAG = "QuestPopup";

	private Thread mThread = new Thread() {
		public void run() {
			while (true) {
				// This check runs once per outer pass: with more than 36 waiting tasks the whole
				// backlog is discarded, not trimmed.
				if (mTaskQueue.size() > 36) {
					Logging.D(TAG, "mTaskQueue size is MAX!!");
					mTaskQueue.clear();
				}
				// Network state is queried again before each task, so draining stops as soon as no
				// connection is reported.
				while (mTaskQueue.size() > 0 && isNetworkAvailable()) {
					Task task = null;
					synchronized (mTaskQueue) {
						if (mTaskQueue.size() > 0) {
							// Taking from the head under the lock keeps FIFO order. The size is
							// checked again inside the lock because clear() may empty the queue
							// after the unlocked check.
							task = mTaskQueue.remove(0);
						}
					}
					if (task != null && task.path != null) {
						try {
							Logging.D(TAG, "getHttpString start: " + task.path);
							String json = sendGetRequest(task);
							Logging.D(TAG, "getHttpString result:" + json);
							Logging.D(TAG, "getHttpString end");
							if (mHandler != null && json != null) {
								Message msg = mHandler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putString("HttpString", json);
								msg.setData(bundle);
								msg.what = 1;
								mHandler.sendMessage(msg);
								Logging.D(TAG, "sendMessage end");
							}
							// The 5 s pause follows every request that returns, even one with a
							// null result, so requests are spaced at least five seconds apart.
							Thread.sleep(5000);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// This is the same monitor that addUrl and addTask notify, and the condition is
				// re-checked while holding it, so a notify cannot fall between the check and
				// wait(). Nothing notifies on a connectivity change, so tasks left while offline
				// wait for the next addUrl or addTask.
				synchronized (this) {
					try {
						if (mTaskQueue.size() == 0 || !isNetworkAvailable()) {
							this.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	private ArrayList<Task> mTaskQueue = new ArrayList<Task>();
	private Context mContext;
	private Handler mHandler;

	public QuestPopup(Context c, Handler h) {
		mThread.setName("QuestPopup");
		mThread.start();
		mContext = c;
		mHandler = h;
	}

	/**
	 * A Task is one queued URL plus how many times sendGetRequest has tried it. The same instance
	 * is re-queued on failure, so the count carries over.
	 */
	class Task {
		/**
		 * Most attempts per URL; addTask() drops a task whose count has reached it.
		 */
		static final int COUNT_MAX = 3;
		String path;
		int count = 0;

		Task(String path) {
			this.path = path;
		}
	}

	/**
	 * Each call wraps the URL in a fresh task with count 0, and duplicates are not filtered, so
	 * one URL can be queued many times.
	 */
	public void addUrl(String url) {
		if (url == null || mTaskQueue == null) {
			return;
		}
		synchronized (mTaskQueue) {
			mTaskQueue.add(new Task(url));
		}
		synchronized (mThread) {
			mThread.notify();
		}
	}

	public void addTask(Task task) {
		if (task == null || mTaskQueue == null) {
			return;
		}
		// sendGetRequest increments count before each try, so a failing task is re-queued at
		// counts 1 and 2 and dropped at 3, which gives three attempts in all.
		if (task.count >= Task.COUNT_MAX) {
			return;
		}
		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
		}
		synchronized (mThread) {
			mThread.notify();
		}
	}

	public void clear() {
		synchronized (mTaskQueue) {
			if (mTaskQueue != null) {
				mTaskQueue.clear();
			}
		}
	}

	/**
	 * Performs one GET with 5 s connect and read timeouts, following redirects, on a client built
	 * just for this call. Only status 200 with an entity yields the body; anything else returns
	 * null. Exceptions re-queue the task, while a non-200 answer is logged and not retried.
	 */
	public String sendGetRequest(Task task) throws Exception {

		String path = task.path;
		// The attempt is counted before the request so that addTask's limit includes the try that
		// is failing now.
		task.count++;
		HttpClient httpclient = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		String result = null;
		HttpGet getMethod = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, true);

		httpclient = new DefaultHttpClient(httpParams);
		try {
			getMethod = new HttpGet(path);
			getMethod.setHeader("Connection", "close");

			response = httpclient.execute(getMethod);
			entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					&& entity != null) {
				result = EntityUtils.toString(entity);
			} else {
				Logging.D(TAG, "sendGetRequest "
						+ response.getStatusLine().getStatusCode());
			}
			getMethod.abort();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logging.D(TAG, "sendGetRequest " + e.getMessage());
			addTask(task);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Logging.D(TAG, "sendGetRequest " + e.getMessage());
			addTask(task);
		} catch (IOException e) {
			e.printStackTrace();
			Logging.D(TAG, "sendGetRequest " + e.getMessage());
			addTask(task);
		} catch (Exception e) {
			e.printStackTrace();
			Logging.D(TAG, "sendGetRequest " + e.getMessage());
			addTask(task);
		} finally {
			// Shutting down the per-call connection manager in finally releases its connections on
			// success and on every caught failure.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
    
	/**
	 * Returns true if any network entry reports CONNECTED. It reads mContext, so it needs the
	 * constructor's assignment to have happened.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Logging.D(TAG, "NetWorkState Unavailabel");
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Logging.D(TAG, "NetWorkState Availabel");
						return true;
					}
				}
			}
			Logging.D(TAG, "NetWorkState Unavailabel");
		}
		return false;
	}
}
