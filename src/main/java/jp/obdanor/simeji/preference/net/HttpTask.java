/*
 * Base for one request. Subclasses supply onSetup, which the engine calls just before connecting
 * to fill in headers, method, body and timeouts, and onParse, which turns the UTF-8 body into
 * success or failure. The object carries the settings the engine reads, the live connection the
 * engine sets, a stop flag, and a listener that is never null.
 */
package jp.obdanor.simeji.preference.net;

import com.talrabex.android.input.riyu.util.Logging;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obdanor.simeji.preference.net.HttpNet.HttpMethod;

import org.apache.http.NameValuePair;

public abstract class HttpTask {
	private static final String LOG_TAG = HttpTask.class.getSimpleName();

	/**
	 * In HttpURLConnection, 0 means no connect timeout, so by default a connect waits
	 * indefinitely; reads give up after 25 s.
	 */
	public static final int TIMEOUT_CONNECTION = 0;
	public static final int TIMEOUT_READ = 25000;

	/**
	 * Shared immutable empty map used as the marker for no headers yet. addHeaders compares
	 * against it by identity.
	 */
	private static final Map<String, String> NULL_ARRAY = Collections.emptyMap();

	/** httpTask请求的Url */
	private String mUrl;
	/** httpTask发送的方式， HttpMethod.GET */
	private HttpMethod mMethod = HttpMethod.METHOD_GET;
	/** httpTask请求的头信息 */
	private Map<String, String> mHeaders = NULL_ARRAY;
	/** 要发送的内容 */
	private byte[] mContent;
	/** 读取超时 */
	private int mReadTimeOut = TIMEOUT_READ;
	/** 连接超时 */
	private int mConnectionTimeOut = TIMEOUT_CONNECTION;

	/** HTTP Post所需参数 */
	private List<NameValuePair> mEntity;
	
	/** 当前连接 */
	private HttpURLConnection mConnection;

	/** 当前任务是否停止 */
	private volatile boolean mIsStop = true;

	/** 默认的监听器 */
	private HttpTaskListener mDefaultListener = new HttpTaskListener() {
		@Override
		public void onReqeustSuccess() {
		}

		@Override
		public void onRequestFail() {
		}

		@Override
		public void onReceivedData(byte[] data) {
		}

		@Override
		public void onResult(String result) {
		}

	};

	/** 监听器 */
	private HttpTaskListener mListener = mDefaultListener;

	/**
	 * 在请求之前设置它的内容以及头信息
	 * 
	 * @param httpTask
	 * 	请求的任务
	 */
	protected abstract void onSetup(HttpTask httpTask);

	/**
	 * 解析返回的内容
	 * 
	 * @param result
	 * 	返回的result字符串
	 * @return
	 * 		成功 <code>true</code> 失败 <code>false</code>
	 */
	protected abstract boolean onParse(String result);

	public interface HttpTaskListener {
		public void onReceivedData(byte[] data);

		public void onReqeustSuccess();

		public void onRequestFail();

		public void onResult(String result);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void addHeaders(String filed, String value) {
		// The first header swaps the shared empty map for a private HashMap, so adding never
		// writes into the immutable shared instance. A repeated name overwrites the earlier value.
		if (mHeaders == NULL_ARRAY) {
			this.mHeaders = new HashMap<String, String>();
		}
		this.mHeaders.put(filed, value);
	}

	public Map<String, String> getHeaders() {
		return this.mHeaders;
	}

	public void setMethod(HttpMethod method) {
		this.mMethod = method;
	}

	public HttpMethod getMethod() {
		return this.mMethod;
	}

	public void setContent(byte[] content) {
		this.mContent = content;
	}

	public byte[] getContent() {
		return this.mContent;
	}

	public void setConnectionTimeOut(int timeOut) {
		this.mConnectionTimeOut = timeOut;
	}

	public int getConnectionTimeOut() {
		return this.mConnectionTimeOut;
	}

	public void setReadTimeOut(int timeOut) {
		this.mReadTimeOut = timeOut;
	}

	public int getReadTimeOut() {
		return this.mReadTimeOut;
	}

	public void setConnection(HttpURLConnection connection) {
		this.mConnection = connection;
	}

	public HttpURLConnection getConnection() {
		return this.mConnection;
	}

	/**
	 * HttpManager.startHttpTask clears this flag before queueing. Tasks begin stopped, so a task
	 * sent without this call is skipped by the engine after onSetup.
	 */
	public synchronized void start() {
		this.mIsStop = false;
	}
	
	public void setEntity(List<NameValuePair> entity) {
	    mEntity = entity;
	}
	
	public List<NameValuePair> getEntity() {
	    return mEntity;
	}

	/**
	 * May be called from any thread. Disconnecting the engine's connection makes its blocking I/O
	 * fail, which the engine treats as a cancel.
	 */
	public synchronized void stop() {
		try {
			this.mIsStop = true;
			if (mConnection != null) {
				mConnection.disconnect();
				mConnection = null;
			}
		} catch (Exception e) {
			Logging.E(LOG_TAG, "Stop Exception", e);
		}
	}

	public boolean isStop() {
		return this.mIsStop;
	}

	public void setListener(HttpTaskListener listener) {
		// Null is ignored and the no-op default is kept, so getListener never returns null.
		if (listener != null) {
			this.mListener = listener;
		}
	}

	public HttpTaskListener getListener() {
		return this.mListener;
	}
}
