/*
 * Uploads the user dictionary file to a sync endpoint as a POST request and reports the outcome
 * through an IDicUploadManager. upload() builds the task with the fixed URL and hands it to
 * HttpManager. onSetup sets the method, headers and timeouts, then setEntity reads the whole file
 * and Base64-encodes it. It sends that data with the session token, device, version fields and an
 * MD5 of the file. The task is its own listener, so success, failure and result callbacks reach
 * the manager as onComplete(1) or onComplete(-1), and onResult also passes the response text.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Context;
import android.os.Build;

import com.talrabex.android.input.riyu.App;
import android.util.Base64;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.simeji.preference.net.HttpManager;
import jp.obdanor.simeji.preference.net.HttpNet;
import jp.obdanor.simeji.preference.net.HttpTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DicSyncHttpTask extends HttpTask implements HttpTask.HttpTaskListener{
	/**
	 * 25 * 1000 gives 25000, used for both the connect and the read timeout in onSetup.
	 */
	private final static int NETWORKTIMEOUT = 25 * 1000;
	private final static String TAG = "DicSyncHttpTask";
	private final static String URL = "https://stat.ime.example/passport/user?action=syncdict";
	private String mDicPath;
	private String mBDUss;
	private Context mContext = null;
	private IDicUploadManager mDicUploadManager;

	public DicSyncHttpTask(Context context, String url, String dictPath,
			IDicUploadManager dicUploadManager, String BDUss) {
		mDicUploadManager = dicUploadManager;
		mContext = context;
		mDicPath = dictPath;
		mBDUss = BDUss;
		setUrl(url);
		// Registering this object as the listener is how the callback overrides below receive the
		// request outcome.
		setListener(this);
	}

	private void setEntity(HttpTask task) {
		byte[] buffer = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mDicPath);
			// The buffer is sized from available() and filled with a single read call.
			int len = fis.available();
			buffer = new byte[len];
			fis.read(buffer);
		} catch (IOException e2) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		// If the file can't be opened, buffer stays null and the data field is sent as an empty
		// string.
		String content = "";
		if (buffer != null) {
			content = Base64.encodeToString(buffer, Base64.DEFAULT);
		}

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("bduss", mBDUss));
		list.add(new BasicNameValuePair("action", "syncdict"));
		list.add(new BasicNameValuePair("device", "android"));
		list.add(new BasicNameValuePair("app_version",
				App.sVersionName));
		list.add(new BasicNameValuePair("system_version", Build.VERSION.SDK));
		// getDictMd5 opens the file again by path. If the file doesn't exist, it sends its fixed
		// default string instead of a hash.
		list.add(new BasicNameValuePair("md5", getDictMd5()));
		list.add(new BasicNameValuePair("data", content));
		task.setEntity(list);
	}

	@Override
	public void onReqeustSuccess() {
		Logging.D(TAG, "onReqeustSuccess");
		if (mDicUploadManager != null) {
			// A plain success is reported as state 1. onResult below also reports 1 before handing
			// over the response text.
			mDicUploadManager.onComplete(1);
		}

	}

	@Override
	public void onReceivedData(byte[] data) {
	}

	@Override
	public void onRequestFail() {
		if (mDicUploadManager != null) {
			mDicUploadManager.onComplete(-1);
		}
	}

	@Override
	public void onResult(String result) {
		if (mDicUploadManager != null) {
			mDicUploadManager.onComplete(1);
			mDicUploadManager.onResult(result);
		}
	}

	@Override
	protected void onSetup(HttpTask task) {
		task.setMethod(HttpNet.HttpMethod.METHOD_POST);
		task.addHeaders("Connection", "Keep-Alive");
		task.addHeaders("Content-Type", "multipart/form-data");
		task.setConnectionTimeOut(NETWORKTIMEOUT);
		task.setReadTimeOut(NETWORKTIMEOUT);
		setEntity(task);
	}

	@Override
	protected boolean onParse(String result) {
		Logging.D(TAG, "data:" + result);
		return false;
	}

	public static void upload(Context context, String dictPath,
			IDicUploadManager dicUploadManager, String BDUss) {
		DicSyncHttpTask task = new DicSyncHttpTask(context, URL, dictPath,
				dicUploadManager, BDUss);
		HttpManager.getInstance().startHttpTask(task, 2);
	}

	private String getDictMd5() {
		String dictMd5 = "12345abcd";
        File file = new File(mDicPath);
        if (file.exists()) {
            dictMd5 = BaiduImeEngine.fileMD5(file);
        }
        return dictMd5;
    }

	/** 上传管理 */
	public interface IDicUploadManager {
		/**
		 * 上传进度
		 * 
		 * @param size
		 *            已上传大小
		 */
		void onProgress(int size);

		/**
		 * 上传完成
		 * 
		 * @param state
		 *            1 完成 -1 失败
		 */
		void onComplete(int state);

		void onResult(String result);

	}

}
