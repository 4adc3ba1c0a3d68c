/*
 * Collects native crash dumps on external storage and uploads them. sendCrash2Server fixes the
 * dump directory, stores it in NATIVE_CRASH_PATH for getherExtraInfo and passes it to native code.
 * On a call that finds files there and a Wi-Fi connection, a background thread zips the directory
 * and posts it as multipart form data with device and app fields. The dumps are deleted once the
 * server replies "ok". setOnCrashedCallBackListener links NativeCrash to the app's callback, and
 * getherExtraInfo writes extra text files into the same directory.
 */
package com.baidu.nativecrash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.android.util.DeviceUtil;
import com.android.util.NetworkUtil;
import com.android.util.ZipUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.obdanor.simeji.util.IoUtils;

public class QACrashHelper
{
	private static final String DIR_NATIVE_CRASH = "NativeCrash";
	private static final String NATIVE_CRASH_URL = "http://crash-upload.example/upload_crash.php";
	/**
	 * getherExtraInfo prefixes every file path with this value, so sendCrash2Server must run first
	 * for extra info to land in the dump directory.
	 */
	private static String NATIVE_CRASH_PATH = "";

	public interface OnCrashedCallBackListener
	{
		void OnCallBackCrashed();
	}

	protected static OnCrashedCallBackListener mCallBackListener;

	/**
	 * The adapter ignores the native description and only fires the app callback.
	 */
	private static NativeCrash.OnCrashedListener mOnCrashedListener = new NativeCrash.OnCrashedListener()
	{
		@Override
		public void onCrashed(String desc)
		{
			notifyCrashed();
		}
	};

	protected static void notifyCrashed()
	{
		if (mCallBackListener != null)
		{
			mCallBackListener.OnCallBackCrashed();
		}
	}

	public static void setOnCrashedCallBackListener(OnCrashedCallBackListener l)
	{
		mCallBackListener = l;
		// NativeCrash has no listener until this call, so native crashes reach the app callback
		// only after it.
		NativeCrash.setOnCrashedListener(mOnCrashedListener);
	}

	public static String getAppVersionName(Context context)
	{
		String versionName = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty version name both give the empty string; on an exception the
			// still-empty initial value is returned.
			if (versionName != null && versionName.length() > 0)
			{
				return versionName;
			}
			else
			{
				return "";
			}
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
			return versionName;
		}
	}
	/**
	 * 本地保存收集的其他信息
	 * 
	 * @param tag
	 * @param info
	 */
	public static void dumpLogWithTagSync(String tag, String info)
	{
		getherExtraInfo(tag, info);
	}

	/**
	 * Does the same work as the sync variant but on a new thread, so the caller does not wait for
	 * the disk write.
	 */
	public static void dumpLogWithTagASync(final String tag, final String info)
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				getherExtraInfo(tag, info);
			}
		}.start();
	}

	public static void getherExtraInfo(String tag, String info)
	{
		Log.v("getherExtraInfo", "++dump start++");
		// The name has one-second precision. Two dumps with the same tag in the same second get
		// the same name, and the second write replaces the first.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String nowtime = formatter.format(new Date());
		String filename = tag += "_" + nowtime + ".txt";
		String path = NATIVE_CRASH_PATH + "/" + filename;
		Log.v("getherExtraInfo", path);
		try
		{
			FileOutputStream fos = new FileOutputStream(path);
			try
			{
				// The text is encoded with the platform default charset.
				fos.write(info.getBytes());
			}
			finally
			{
				fos.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Log.v("getherExtraInfo", "++dump end++");
	}

	/**
	 * 强制产生一个测试用的crash
	 * 
	 */

	public static void forceCrash()
	{
		NativeCrash.forceCrashMethod();
	}

	public static void sendCrash2Server(final Context context, final String appfolder)
	{
		// For example, appfolder "myapp" gives <external storage>/myapp/NativeCrash.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appfolder + "/"
				+ DIR_NATIVE_CRASH;
		NATIVE_CRASH_PATH = path;
		// Native code is told the directory on every call, even when the method returns early
		// below.
		NativeCrash.setNativeCrashDir(path);
		final File desc = new File(path);

		// 目录不存在则创建；目录中有文件且连着wifi时才上传

		if (desc != null)
		{
			// A missing directory is created and nothing is sent, because it cannot hold dumps
			// yet.
			if (!desc.exists())
			{
				desc.mkdirs();
				return;
			}
			else
			{
				if (desc.exists() && desc.listFiles().length == 0)
				{
					return;
				}
				// 判断网络
				if (!NetworkUtil.isNetworkConnected(context))
				{
					// 没有网络情况先不传，等待下次再传
					return;
				}
				// When connected but not on Wi-Fi, nothing is sent and the files stay for a later
				// call.
				if (NetworkUtil.isWifi(context))
				{
					Thread send2ServerThread = new Thread()
					{
						public void run()
						{
							sendFileAndParm(context, NATIVE_CRASH_URL, desc, appfolder);
						}
					};
					send2ServerThread.start();
				}
			}
		}
	}

	/**
	 * 发送压缩文件和参数
	 * 
	 * @param context
	 * @param posturl
	 * @param desc
	 * @param appfolder
	 */
	public static void sendFileAndParm(Context context, String posturl, File desc, String appfolder)
	{
		FileInputStream fis = null;
		DataOutputStream dos = null;
		HttpURLConnection conn = null;
		try
		{
			String boundary = "Boundary-nativecrash--";
			String Enter = "\r\n";
			// The zip is placed beside the directory, as NativeCrash.zip, so it is not packed into
			// itself.
			String zipFilePath = desc.getAbsolutePath() + ".zip";
			File zipFile = new File(zipFilePath);
			ZipUtil.zip(desc.getAbsolutePath(), zipFilePath);
			fis = new FileInputStream(zipFile);
			URL url = new URL(posturl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());

			// The body order is: the zip part, then text parts sys_version, app_version, model,
			// tag and app. The app part ends with the closing delimiter, which is the boundary
			// with "--" on both sides.
			String strTopBoundary = "--" + boundary + Enter + "Content-Type: application/octet-stream" + Enter
					+ "Content-Disposition: form-data; filename=\"" + zipFile.getName() + "\"; name=\"zipFile\"" + Enter
					+ Enter;
			String strFileBoundary = Enter + "--" + boundary + Enter + "Content-Type: text/plain" + Enter
					+ "Content-Disposition: form-data; name=\"sys_version\"" + Enter + Enter
					+ DeviceUtil.getSdkVersion();
			String strPhoneModelBoundary = Enter + "--" + boundary + Enter + "Content-Type: text/plain" + Enter
					+ "Content-Disposition: form-data; name=\"app_version\"" + Enter + Enter
					+ getAppVersionName(context);
			String strcontentTypeBoundary = Enter + "--" + boundary + Enter + "Content-Type: text/plain" + Enter
					+ "Content-Disposition: form-data; name=\"model\"" + Enter + Enter
					+ DeviceUtil.getPhoneVersion();
			String strTag = Enter + "--" + boundary + Enter + "Content-Type: text/plain" + Enter
					+ "Content-Disposition: form-data; name=\"tag\"" + Enter + Enter + "native_crash";
			String strApp = Enter + "--" + boundary + Enter + "Content-Type: text/plain" + Enter
					+ "Content-Disposition: form-data; name=\"app\"" + Enter + Enter + appfolder + Enter + "--"
					+ boundary + "--";

			// The whole zip is held in memory and written between the top boundary and the text
			// parts.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			dos.writeBytes(strTopBoundary);
			dos.write(buffer);
			dos.writeBytes(strFileBoundary);
			dos.writeBytes(strPhoneModelBoundary);
			dos.writeBytes(strcontentTypeBoundary);
			dos.writeBytes(strTag);
			dos.writeBytes(strApp);
			dos.flush();
			dos.close();
			fis.close();

			// The output stream is closed before the response code is read, so the full body has
			// been written.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK)
			{
				// 上传成功,删除本地文件
				Log.v("QACrashHelper", "upload native crash success");
				String strLine = "";
				String strResponse = "";
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				while ((strLine = reader.readLine()) != null)
				{
					strResponse += strLine;
				}
				Log.v("QACrashHelper", strResponse + "##");
				// Lines are joined without separators. Only a reply exactly "ok", in any case,
				// deletes the dumps and the zip; any other reply keeps them for the next upload.
				if ("ok".equalsIgnoreCase(strResponse))
				{
					{ // 如果返回结果为ok，则删除文件
						deleteFiles(desc);
						if (zipFile.exists())
						{
							zipFile.delete();
						}
					}
				}
			}
			else
			{
				Log.d("QACrashHelper", "upload native crash error");
			}
			conn.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// These run on both the success and exception paths, so streams left open by a thrown
			// exception are also passed to closeStream.
			IoUtils.closeStream(dos);
			IoUtils.closeStream(fis);
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	public static void deleteFiles(File desc)
	{
		// Deletes each direct child of the directory but keeps the directory itself for new dumps.
		File[] files = desc.listFiles();
		if (files.length == 0)
		{ // 如果空就不删
			return;
		}
		for (int i = 0; i < files.length; i++)
		{ // 删除目录下的各项
			File file = files[i];
			file.delete();
		}
	}
}
