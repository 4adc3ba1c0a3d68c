/*
 * Turns engine callbacks into HttpTask calls. When a task starts, it lets the task configure
 * itself through onSetup. A download is gathered into an in-memory buffer: onDownloadStart creates
 * it, onDownloadData appends to it, and on completion it is decoded as UTF-8. The raw bytes go to
 * the task's listener, then the text goes to onParse, whose result picks the success or fail
 * callback. The buffer is instance state, so it depends on the engine delivering one task's
 * callbacks at a time on its single thread.
 */
package jp.obdanor.simeji.preference.net;

import com.talrabex.android.input.riyu.util.Logging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HttpNet implements HttpSerialEngine.EngineListener {
	private final static String LOG_TAG = HttpNet.class.getSimpleName();

	public static enum HttpMethod {
		METHOD_GET, METHOD_POST;
	}
	
	public static enum NetState {
		STATE_CONNECT_START, STATE_DISCONNECT, STATE_UNKNOWN;
	}
	
	public static enum NetError {
		ERROR_MALFORMEDURL, ERROR_CONNECT_TIMEOUT, ERROR_IO, ERROR_UPLOAD, ERROR_DOWNLOAD, ERROR_UNKNOWN;
	}
	
	private void log(String msg) {
		Logging.D(LOG_TAG, msg);
	}
	
	private ByteArrayOutputStream mByteArrayOutputStream;
	
	
	private DataOutputStream mDataOutputStream;

	/**
	 * Drops both stream references after closing them, so the next onDownloadStart begins with an
	 * empty buffer.
	 */
	protected void closeStreams() {
		try {
			mByteArrayOutputStream.close();
			mDataOutputStream.close();
			
			mByteArrayOutputStream = null;
			mDataOutputStream = null;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	
	@Override
	public void onTaskStart(HttpSerialEngine engine, HttpTask httpTask) {
		log("onTaskStart");
		httpTask.onSetup(httpTask);
	}

	@Override
	public void onConnectStart(HttpSerialEngine engine, HttpTask httpTask) {
		log("onConnectStart");
	}
	
	@Override
	public void onUploadData(HttpSerialEngine engine, HttpTask httpTask, int bufferSize,
			int totalSize) {
		log("onUploadData");
		
	}

	@Override
	public void onUploadComplete(HttpSerialEngine engine, HttpTask httpTask,
			boolean isSuccess) {
        log("onUploadComplete");
	}

	@Override
	public void onConnectResponce(HttpSerialEngine engine, HttpTask httpTask,
			int eventCode) {
		log("onConnectResponce");
	}

	@Override
	public void onError(HttpSerialEngine engine, HttpTask httpTask,
			NetError errorCode) {
		log("onError");
	    // Every engine error, including HTTP 404, 500 and 503 replies, reaches the caller as
	    // onRequestFail.
	    httpTask.getListener().onRequestFail();
	}

	@Override
	public void onDownloadStart(HttpSerialEngine engine, HttpTask httpTask) {
		log("onDownloadStart");
		 mByteArrayOutputStream = new ByteArrayOutputStream();
	     mDataOutputStream = new DataOutputStream(mByteArrayOutputStream);
	     
	}

	@Override
	public void onDownloadData(HttpSerialEngine engine, HttpTask httpTask,
			byte[] buffer, int length) {
		log("onDownloadData");
				
		try {
			// Chunks that arrive without a prior onDownloadStart are dropped rather than written.
			if (mDataOutputStream != null) {
				mDataOutputStream.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadComplete(HttpSerialEngine engine, HttpTask httpTask,
			boolean isSuccess) {
		log("onDownloadComplete");

		
		// isSuccess is not consulted, so whatever bytes were buffered are still decoded and
		// parsed. Any exception here, such as a missing buffer, becomes onRequestFail.
		try {
			byte[] byteData = mByteArrayOutputStream.toByteArray();
			final String result = new String(mByteArrayOutputStream.toByteArray(), "utf-8");
			log("result Data:" + result);
			httpTask.getListener().onReceivedData(byteData);
			if (httpTask.onParse(result)) {
				httpTask.getListener().onReqeustSuccess();
			} else {
				httpTask.getListener().onRequestFail();
			}
		} catch (Exception ex) {
		    httpTask.getListener().onRequestFail();
			ex.printStackTrace();
		} finally {
			closeStreams();
		}
	}

	@Override
	public void onStateChanged(HttpSerialEngine engine, HttpTask httpTask,
			NetState stateCode) {
		log("onDownloadData");
	}

}
