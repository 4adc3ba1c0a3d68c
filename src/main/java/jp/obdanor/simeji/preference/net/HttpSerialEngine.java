/*
 * Runs HTTP requests one after another on its own HandlerThread. startEngine starts the thread,
 * and its looper callback creates the handler. performHttpTask posts a task under a message code,
 * and the handler runs either the HttpURLConnection path or a form POST through HttpUtil. The
 * connection path opens the connection, sends any POST body, reads the response code and streams a
 * 200 or 206 body in 4 KB chunks, reporting each step to the single EngineListener. Between steps
 * it checks the running flag and the task's stop flag, so stopEngine or HttpTask.stop can abandon
 * a request, which then ends without error callbacks.
 */
package jp.obdanor.simeji.preference.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talrabex.android.input.riyu.util.Logging;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import jp.obdanor.simeji.preference.net.HttpNet.HttpMethod;
import jp.obdanor.simeji.preference.net.HttpNet.NetError;
import jp.obdanor.simeji.preference.net.HttpNet.NetState;
import jp.obdanor.simeji.util.HttpUtil;

/**
 * HTTP请求引擎
 *
 */
public class HttpSerialEngine extends HandlerThread {
	private final static String LOG_TAG = HttpSerialEngine.class.getSimpleName();
	
	/**
	 * Codes for performHttpTask's msg argument: 1 runs the HttpURLConnection path and 2 the
	 * HttpUtil form POST. The handler ignores any other code.
	 */
	private static final int MSG_EXCUTE_HTTP_TASK = 1;
	private static final int MSG_EXCUTE_HTTP_POST = 2;
	public static final int EXCUTE_TASK_SUCCESS = 1;
	public static final int EXCUTE_TASK_ERROR = 2;
	
	private Handler mMyHandler;
	
	/**
	 * Written under mLock by callers of start and stop, and read without the lock on the engine
	 * thread, hence volatile.
	 */
	private volatile boolean mIsRunning = false;
	
	private final Object mLock = new Object();
	
	/**
	 * Only one connection is kept because the looper runs one task at a time. stopEngine
	 * disconnects it from another thread to interrupt a request in progress.
	 */
	private HttpURLConnection mConnection;
	
	private EngineListener mListener;

	public HttpSerialEngine() {
		super("HttpSerialEngine");
		
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onLooperPrepared() {
		// The handler is created here, on the engine thread. Until the looper is ready it stays
		// null, and performHttpTask fails any task sent before then.
		mMyHandler = new Handler(getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_EXCUTE_HTTP_TASK:
					HttpTask httpTask = (HttpTask) msg.obj;
					if (excuteHttpTask(httpTask) == EXCUTE_TASK_SUCCESS) {
					}
					
					break;
				case MSG_EXCUTE_HTTP_POST:
					httpTask = (HttpTask) msg.obj;
					doHttpPost(httpTask);
					break;
				}
			}
		};
	}
	
	/**
	 * A second call while the thread is alive is only logged. Once a stopped thread has died,
	 * start throws IllegalThreadStateException, which is rethrown after the flag is cleared.
	 */
	public void startEngine() {
		synchronized (mLock) {
			if (!isAlive()) {
				this.mIsRunning = true;
				try {
					start();
				} catch (IllegalThreadStateException ite) {
					mIsRunning = false;
					throw ite;
				}
			} else if (!mIsRunning) { 
				Logging.E(LOG_TAG, "Engine is stopped!", new IllegalThreadStateException("Engine is stopped!")); 
			} else {
				Logging.E(LOG_TAG, "Engine is working!", new IllegalThreadStateException("Engine is working!"));
			}
		}
	}
	
	/**
	 * Clears the running flag first so the engine thread's checks abandon the current task, then
	 * disconnects any live connection and quits the looper, which discards messages not yet
	 * handled.
	 */
	public void stopEngine() {
		synchronized (mLock) {
			mIsRunning = false;
			if (mMyHandler != null) {
				mMyHandler.removeMessages(MSG_EXCUTE_HTTP_TASK);
			}
			
			if (mConnection != null) {
				mConnection.disconnect();
			}
			quit();
		}
	}
	
	public void setEngineListener(EngineListener listener) {
		mListener = listener;
	}
	
	/**
	 * Copies every task header onto the current connection. It must run after openConnection and
	 * before connect, since request properties cannot be set once connected.
	 */
	private void addHeaders(HttpTask httpTask) {
		final Map<String, String> headers = httpTask.getHeaders();
        final Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        Map.Entry<String, String> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            final String key = entry.getKey();
            final String value = entry.getValue();
            mConnection.addRequestProperty(key, value);
        }
        entry = null;
	}
	
	/**
	 * 执行HttpTask
	 * 
	 * @param httpTask
	 * 	任务
	 * @return 
	 * 	{@link #EXCUTE_TASK_ERROR}出错，{@link #EXCUTE_TASK_SUCCESS}成功
	 */
	private int excuteHttpTask(HttpTask httpTask) {
		// For a GET that returns 200, the calls run: onTaskStart, onConnectStart,
		// onConnectResponce, onDownloadStart, onDownloadData per chunk, onDownloadComplete(true),
		// then in finally a disconnect and onStateChanged(STATE_DISCONNECT).
		try {
			URL url = new URL(httpTask.getUrl());
			
			if (mListener != null) {
				mListener.onTaskStart(this, httpTask);
			}
			
			// onTaskStart runs before the connection opens, so the task's onSetup can still fill
			// in the headers, body and timeouts read below. The URL has already been parsed, so
			// onSetup cannot change it.
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setConnectTimeout(httpTask.getConnectionTimeOut());
            mConnection.setReadTimeout(httpTask.getReadTimeOut());
            
            // If the task was stopped before this point, no request is sent, and the later checks
            // return success without a response.
            if (mIsRunning && !httpTask.isStop()) {
                httpTask.setConnection(mConnection);
                
	            if (httpTask.getMethod() == HttpMethod.METHOD_POST) {
	                final byte[] data = httpTask.getContent();
	
	                mConnection.setDoOutput(true);
	                mConnection.setDoInput(true);
	                mConnection.setUseCaches(false);
	                mConnection.setRequestMethod("POST");
	                mConnection.setRequestProperty("Content-length", String.valueOf(data.length));
	            }
	            
	            addHeaders(httpTask);
	            
	            if (mListener != null) {
                    mListener.onConnectStart(this, httpTask);
                }
	            mConnection.connect();
            }
           
            
            // The POST body is written after connect. An upload failure reports
            // onUploadComplete(false) after uploadData's own onError.
            if (mIsRunning && !httpTask.isStop() && httpTask.getMethod() == HttpMethod.METHOD_POST) {
                if (!uploadData(httpTask)) {
                    if (mListener != null) {
                        mListener.onUploadComplete(this, httpTask, false);
                    }
                    
                    return EXCUTE_TASK_ERROR;
                } else if (mListener != null) {
                    mListener.onUploadComplete(this, httpTask, true);
                }
            }
            
            if (!mIsRunning || httpTask.isStop()) {
                return EXCUTE_TASK_SUCCESS;
            }
            
            // getResponseCode blocks until the server replies, so the stop flags are checked again
            // afterwards.
            final int eventCode = mConnection.getResponseCode();
            if (!mIsRunning || httpTask.isStop()) {
                return EXCUTE_TASK_SUCCESS;
            }
            
			if (mListener != null) {
				mListener.onConnectResponce(this, httpTask, eventCode);
			}
			
			// 200 and 206 stream the body, and 404, 500 and 503 go to onError. Any other status,
			// such as 302 or 403, ends with only onConnectResponce reported.
			switch (eventCode) {
			
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_PARTIAL:
				if (mListener != null) {
					mListener.onDownloadStart(this, httpTask);
				}
				if (!downloadData(httpTask)) {
				    if (mListener != null) {
		                mListener.onDownloadComplete(this, httpTask, false);
		            }
					// A failed download breaks out to the final return, which gives
					// EXCUTE_TASK_ERROR.
					break;
				} else if (mListener != null) {
		            mListener.onDownloadComplete(this, httpTask, true);
		        }
				return EXCUTE_TASK_SUCCESS;
			case HttpURLConnection.HTTP_NOT_FOUND:
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
			case HttpURLConnection.HTTP_UNAVAILABLE:
				mListener.onError(this, httpTask, NetError.ERROR_UNKNOWN);
				return EXCUTE_TASK_SUCCESS;
			default:
				return EXCUTE_TASK_SUCCESS;
			}
			
		} catch (MalformedURLException me) {
			Logging.E(LOG_TAG, "excuteHttpTask MalformedURLException", me);
			
			if (mListener != null) {
				mListener.onError(this, httpTask, NetError.ERROR_MALFORMEDURL);
			}
			return EXCUTE_TASK_ERROR;
		} catch (SocketTimeoutException se) {
			Logging.E(LOG_TAG, "excuteHttpTask SocketTimeoutException", se);
			
			if (mListener != null) {
				mListener.onError(this, httpTask, NetError.ERROR_CONNECT_TIMEOUT);
			}
			return EXCUTE_TASK_ERROR;
		} catch (IOException ie) {
			// Disconnecting for a stopped task or engine makes blocked I/O throw, so such
			// IOExceptions are treated as a quiet cancel rather than an error.
			if (!mIsRunning || httpTask.isStop()) {
				return EXCUTE_TASK_SUCCESS;
			}
			Logging.E(LOG_TAG, "excuteHttpTask IOException", ie);
			
			if (mListener != null) {
				mListener.onError(this, httpTask, NetError.ERROR_IO);
			}
			return EXCUTE_TASK_ERROR;
		} catch (Exception e) {
		    Logging.E(LOG_TAG, "excuteHttpTask Exception", e);
            
            if (mListener != null) {
                mListener.onError(this, httpTask, NetError.ERROR_UNKNOWN);
            }
            return EXCUTE_TASK_ERROR;
		} finally {
			// Runs on every exit, including early returns and caught exceptions, whenever
			// mConnection is non-null.
			if (mConnection != null) {
				mConnection.disconnect();
				if (mListener != null) {
					mListener.onStateChanged(this, httpTask, NetState.STATE_DISCONNECT);
				}
			}
		}
		return EXCUTE_TASK_ERROR;
	}

	/**
	 * Writes the whole body in one call and reports it as a single onUploadData with equal sent
	 * and total sizes; a 120-byte body gives (120, 120).
	 */
	private boolean uploadData(HttpTask httpTask) {
	    DataOutputStream out = null;
	    try {
            final byte[] data = httpTask.getContent();
            final int length = data.length;
            out = new DataOutputStream(mConnection.getOutputStream());
            out.write(data);
            out.flush();
            
            if (mIsRunning && !httpTask.isStop() && mListener != null) {
                mListener.onUploadData(this, httpTask, length, length);
            }
        } catch (IOException ie) {
            Logging.E(LOG_TAG, "upload IOException", ie);
            if (mListener != null) {
                mListener.onError(this, httpTask, NetError.ERROR_UPLOAD);
            }
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logging.E(LOG_TAG, "upload IOException", e);
                }
            }
        }
        
        return true;
	}
	
	/**
	 * Returns true at the normal end of the stream and also when a stop cut the read short. It
	 * returns false only after reporting ERROR_DOWNLOAD.
	 */
	private boolean downloadData(HttpTask httpTask) {
        InputStream in = null;
        try {
            in = mConnection.getInputStream();
            if (in != null && mIsRunning && !httpTask.isStop()) {
                // The same 4 KB buffer is reused for every chunk, so listeners must copy the first
                // len bytes before returning.
                final byte[] buffer = new byte[4096];
                int len = 0;
                // The stop flags are tested after each read, so a stop takes effect between
                // chunks. A chunk that was just read when the stop is seen is not delivered.
                while ((len = in.read(buffer)) != -1 && mIsRunning && !httpTask.isStop()) {
                    if (mListener != null) {
                        mListener.onDownloadData(this, httpTask, buffer, len);
                    }
                }
            }
        } catch (IOException e) {
            if (!mIsRunning || httpTask.isStop()) {
                return true;
            }
            Logging.E(LOG_TAG, "download IOException", e);
            if (mListener != null) {
                mListener.onError(this, httpTask, NetError.ERROR_DOWNLOAD);
            }
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logging.E(LOG_TAG, "download close IOException", e);
                }
            }
        }
        return true;
	}

	/**
	 * msg selects the handler branch, MSG_EXCUTE_HTTP_TASK or MSG_EXCUTE_HTTP_POST. Before the
	 * looper is ready, the task fails at once on the caller's thread.
	 */
	public void performHttpTask(HttpTask httpTask, int msg) {
		if (mMyHandler != null) {
			Message message = mMyHandler.obtainMessage(msg, httpTask);
			mMyHandler.sendMessage(message);
		} else if (httpTask.getListener() != null) {
		    httpTask.getListener().onRequestFail();
		}
	}
	
	/**
	 * Sends the task's entity through HttpUtil and passes the returned string to onResult. This
	 * path skips the stop flags, the shared connection and every listener callback except
	 * onTaskStart.
	 */
	private void doHttpPost(HttpTask httpTask) {
        if (mListener != null) {
            mListener.onTaskStart(this, httpTask);
        }
        try {
            String jsonRes = HttpUtil.doHttpPost(httpTask.getUrl(), httpTask.getEntity());
            if(httpTask.getListener() != null){
                httpTask.getListener().onResult(jsonRes);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (httpTask.getListener() != null) {
                httpTask.getListener().onRequestFail();
            }
        }
    }
	
	/**
	 * All of these callbacks are invoked on the engine thread, in the order traced in
	 * excuteHttpTask.
	 */
	interface EngineListener {
		public void onTaskStart(HttpSerialEngine engine, HttpTask httpTask);
		public void onConnectStart(HttpSerialEngine engine, HttpTask httpTask);
		public void onUploadData(HttpSerialEngine engine, HttpTask httpTask, int bufferSize, int totalSize);
		public void onUploadComplete(HttpSerialEngine engine, HttpTask httpTask, boolean isSuccess);
		public void onConnectResponce(HttpSerialEngine engine, HttpTask httpTask, int eventCode);
		public void onError(HttpSerialEngine engine, HttpTask httpTask, NetError errorCode);
		public void onDownloadStart(HttpSerialEngine engine, HttpTask httpTask);
		public void onDownloadData(HttpSerialEngine engine, HttpTask httpTask, byte[] buffer, int length);
		public void onDownloadComplete(HttpSerialEngine engine, HttpTask httpTask, boolean isSuccess);
		public void onStateChanged(HttpSerialEngine engine, HttpTask httpTask, NetState stateCode);
	}
}
