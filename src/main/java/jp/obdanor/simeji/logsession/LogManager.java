/*
 * Turns data gathered by ILog collectors into encrypted lines in a local file and uploads that
 * file. save pulls the plain data from a collector and seals it with a fresh AES key, whose
 * encoding is sealed with an RSA public key. It appends one Base64 record line to the collector's
 * file and then clears the collector's buffer. canUpload decides whether to try, based on a
 * day-of-year period, the collector's on switch and network availability. upload then runs
 * doUpload on the calling thread or an AsyncTask; doUpload retries uploadMethod up to MAX_COUNT
 * times and deletes the file if all attempts fail. save and uploadMethod share the singleton's
 * lock.
 */
package jp.obdanor.simeji.logsession;

import android.content.Context;
import android.os.AsyncTask;

import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.crypto.spec.SecretKeySpec;

import jp.obdanor.ime.engine.BaiduImeEngine;

/**
 * 功用：日志管理
 * 
 * 日志管理类用来统一管理各种日志。ILog指定具体的数据采集模块；本类通过接口实现将日志信息进行加密存储、以及加密上传。
 * 
 * 另外，日志管理类还规范了具体数据采集模块接口的作用。
 * 
 */
public class LogManager {
	private static final String TAG = "LogManager";
	/**
	 * 上报成功判断标示
	 */
	private static String UPLOAD_SUCCESS ="OK";
	/**
	 * 最大上报次数
	 */
	private static int MAX_COUNT ;
	/**
	 * 日志生成周期
	 */
	private static int INTERVAL ;
	static {
		// MAX_COUNT caps attempts per doUpload call; INTERVAL is the minimum gap in days between
		// successful uploads, compared against day-of-year values in canUpload.
		MAX_COUNT = 3;
		INTERVAL = 1;
	}
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and every caller
	 * shares the lock held by save and uploadMethod.
	 */
	private static LogManager mLogManager = new LogManager();
	
	/**
	 * 私有构造函数（单例模式）。
	 * 
	 */
	private LogManager(){}
	
	/**
	 * 函数功用：日志管理类创建；
	 * <P>
	 * 功用说明：日志管理类用来管理统一的各种数据采集类，采用单例模式。 管理各种不同的数据采集，根据约定从数据采集类中获取
	 * 待上报的数据。
	 * 
	 * @return 日志管理器实例
	 */
	public static LogManager getInstance() {
		return mLogManager;
	}
	
	/**
	 * 函数功用：加密存储待上传数据。
	 * <P>
	 * 功能说明：首先对上报数据进行加密，然后写入到待上报本地文件。
	 * 
	 * @param context
	 *            上下文实例
	 * @param log
	 * 			  数据采集接口实例
	 * @return 是否存储成功
	 */
	public synchronized boolean save(Context context, ILog log) {
		if (log == null) {
			return false;
		}
		boolean isSaved = false;
		// 判断是否已经开启
		if (!log.isLogOn()) {
			// A disabled collector keeps its buffered data, since clear is only reached after a
			// successful write.
			return false;
		} 
			
		else {
			//保存log
			isSaved = true;
			FileOutputStream fout = null;
			try {
				File file = log.getLogFile();
				// Opened in append mode: each save adds one record, so the file can hold several
				// records until an upload or clearLocal deletes it.
				fout = new FileOutputStream(file, true);
				// 1.加密
				String mdata = log.getData();
				// (1)生成AES-256密钥key.
				SecretKeySpec skey = LogUtil.getAES256key();
				// (2)使用AES key数据data加密.
				byte[] cdata = LogUtil.aesEncrypt(skey, mdata.getBytes());
				// (3)存储过程使用Base64编码
				byte[] ucdata = LogUtil.base64Encode(cdata);
				
				// (4)使用内置RSA公钥rkey加密AES key.
				byte[] rkey = LogUtil.rsaEncrypt(LogUtil.loadPublicKey(BaiduImeEngine.getPData()),
				        LogUtil.base64Encode(skey.getEncoded()));
				// (5)加密后的rkey需要使用Base64编码
				byte[] brkey = LogUtil.base64Encode(rkey);
				
				// (6)然后将所有的加密数据和rkey按JSON封装打包
				String sb = "{\"data\":\"";
				// The record is a JSON object whose data field holds the Base64 AES ciphertext and
				// whose key field holds Base64 of the RSA-encrypted Base64 form of the AES key; a
				// new AES key is made on every save, so each record carries its own key.
				sb += new String(ucdata);
				sb += "\",\""+"key"+"\":\"";
				sb += new String(brkey);
				sb += "\"}";
				
				// 2.写入文件
				byte[] adata = LogUtil.base64Encode(sb.getBytes());
				fout.write(adata);
				// CRLF separates this record from the next one appended by a later save.
				fout.write("\r\n".getBytes());

			} catch (Exception e) {
				// Any failure in reading data, encrypting, loading the public key or writing lands
				// here, and the collector's buffer is then kept for a later save.
				isSaved = false;
			} finally {
				if (fout != null) {
					try {
						// A failing close is only printed and does not change isSaved.
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// 如果保存成功，则删除未加密的数据
			if (isSaved) {
				log.clear();
			}
		}
		return isSaved;
	}
	
	/**
	 * 函数功用：上传待加密数据。
	 * <P>
	 * 功能说明：数据采集接口实例为空时不执行上传。
	 * 
	 * @param context
	 *            上下文实例
	 * @param log
	 * 			  数据采集接口实例
	 * @param isAsync 
	 * 		      是否异步上传（如果为TRUE，则启动异步线程进行上传；否则，在当前线程进行上传）
	 * @return 是否执行了上传
	 */
	public boolean upload(Context context, final ILog log,boolean isAsync) {
		boolean result =false;
		if(log == null)
			return result;
		// The return value only reports that an upload was started for a non-null log; in async
		// mode the method returns before the transfer ends and the task's result is not read.
		if(isAsync){
			//异步进行上传
			UploadTask task = new UploadTask(context,log);
			task.execute();
			
		}else{
			//同步上传上报
			doUpload(context,log);
		}
		result =true;
		return result;
	}
	
	/**
	 * 函数功用：判断是否允许执行上传。
	 * <P>
	 * 功能说明：根据上传周期和网络链接状态综合判断是否允许本次上传。
	 * 
	 * @param context
	 *            上下文实例
	 * @param log
	 * 			  数据采集接口实例
	 * @return 是否允许上传
	 */
	public boolean canUpload(Context context,ILog log){
		boolean canUpload = true;
		if(log == null)
			return false;
		//判断上传周期
		int day = getDay();
		// Day of year stored by uploadMethod after the last successful upload; 0 when never
		// stored.
		int last = SimejiPreference.getIntPreference(context, log.getLastUploadDayKey(), 0);
		//如果当前日期小于上次日期（跨年），则将按照一年365天来算.
		if(day < last)
			day = day + 365;
		// Blocked only when a last day exists and fewer than INTERVAL days have passed. Example:
		// last 360 and today 3 gives day 368 after the wrap, 368-360=8 is not below 1, so allowed;
		// a second check on the day of a successful upload gives 0 < 1 and is blocked.
		canUpload = !(SimejiPreference.findPreference(context, log.getLastUploadDayKey()) && ((day-last)< INTERVAL));
		// Checked after the period, so a disabled collector is refused even when the period allows
		// it.
		if(!log.isLogOn()){
			canUpload = false;
		}
		if(canUpload){
			//如果允许上传，判断网络异常次数:异常三次直接删除文件.
			if(BaiduSimeji.enableInternetAccess(context)){		
				//网络可用
				if(canUpload){
					canUpload=true;
				}else{
					canUpload=false;
				}
				//连接次数清零。
				Logging.D(TAG, "网络无链接次数清零");
				// Any check that finds the network reachable resets the consecutive offline count.
				SimejiPreference.save(context, log.getNetworkErrorTimeKey(), 0);
			}else{
				//网络不可用
				canUpload=false;
				//网络连接次数
				int time = SimejiPreference.getIntPreference(context, log.getNetworkErrorTimeKey(), 0);
				Logging.D(TAG, "网络无链接次数:"+time);
				// Offline checks raise the count 0→1→2→3; the fourth consecutive offline check
				// finds 3, deletes the pending file and resets the count. Checks already refused
				// by the period or the switch never touch this counter.
				if(time >= 3){ //如果多次无网络,删除文件
					//删除文件
					clearLocal(log.getLogFile());
					//清零。
					Logging.D(TAG, "网络无链接次数清零");
					SimejiPreference.save(context, log.getNetworkErrorTimeKey(), 0);
				}else{
					time++;
					Logging.D(TAG, "网络无链接次数增加为:"+time);
					SimejiPreference.save(context, log.getNetworkErrorTimeKey(), time);
				}
			}
		}
		Logging.D(TAG, "判断上报条件: "+canUpload);
		return canUpload;
	}
	
	/**
	 * 函数功用：执行上报
	 * <P>
	 * 功能说明：如果上报失败，则重复上传，最多三次. 如果三次都不成功，则删除本地数据.
	 * 
	 * @param context
	 *            上下文实例
	 * @param log
	 * 			  数据采集接口实例
	 * @return 返回最终的上传结果
	 */
	private boolean doUpload(Context context,ILog log){
		boolean result = false;
		//尝试上传，最多3次，无间隔
		for(int i = 0; i < MAX_COUNT;i++){
			// Attempts run back to back with no delay; each adds to the attempt counter and then
			// to either the success or the failure counter.
			Logging.D(TAG, "第"+(i + 1)+"次上报");
			UserLog.addCount(UserLog.INDEX_APPLOG_UPLOADCOUNT);
			result = uploadMethod(context,log);
			if(result){
				UserLog.addCount(UserLog.INDEX_APPLOG_UPLOADSUCCESS);// 数据上传成功
				break;
			}
			UserLog.addCount(UserLog.INDEX_APPLOG_UPLOADFAIL);
		    
		}
		//如果失败，则删除本地文件
		if(!result){
			// After MAX_COUNT failed attempts the pending records are discarded, and the last
			// upload day stays unchanged.
			clearLocal(log.getLogFile());
		}
		return result;
	}
	
	/**
	 * 函数功用：尝试一次上传
	 * <P>
	 * 功能说明：尝试性发布一次上报请求.
	 * 
	 * @param context
	 *            上下文实例
	 * @param log
	 * 			  数据采集接口实例
	 * @return 返回本次的上报结果
	 */
	
	private synchronized boolean uploadMethod(Context context,ILog log){
		boolean result = false;
		File file = log.getLogFile();
		//如果文件为空
		if(file == null){
			Logging.D(TAG, "文件不存在");
			return result;
		}
		//执行上传，并更新上次上传时间为当天.
		try {
			byte[] data = LogUtil.loadFile(file);
			// An empty file counts as a failed attempt, so doUpload retries and then deletes it.
			if(data.length == 0){
				Logging.D(TAG, "执行上报 :"+file.getAbsolutePath()+" 文件长度为0");
				return result;
			}
			String res = LogUtil.postData(data, log);
			// Only a reply exactly equal to OK is success; any other reply returns false without
			// being counted as a network error.
			if(UPLOAD_SUCCESS.equals(res)){
				//1.删除文件
				//2.更新上传时间
				clearLocal(file);
				// Deleting the file and recording today's day of year starts the INTERVAL wait
				// checked by canUpload.
				SimejiPreference.save(context, log.getLastUploadDayKey(), getDay());
				result = true;
			}
		} catch (Exception e) {
			Logging.D(TAG, "上报异常 :"+e.toString());
			result = false;
			// Only thrown exceptions, from loading the file or posting, count as network errors.
			UserLog.addCount(UserLog.INDEX_APPLOG_UPLOADNETWORK);
			e.printStackTrace();
		}
		Logging.D(TAG, "执行上报 :"+file.getAbsolutePath()+"| 结果"+result);
		return result;
	}
	
	/**
	 * 函数功用：获取一年中的第几天(1-366)
	 * 
	 * @return 返回一年中的第几天
	 */
	private int getDay(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	
	/**
	 * 函数功用：清空本地文件
	 * <P>
	 * 功能说明：上传成功/失败（多次无网络链接/上传失败）后需执行本地文件清空操作.
	 * 
	 * @param file           文件句柄
	 */
	protected void clearLocal(File file){
		if(file!= null && file.exists())
			file.delete();
		Logging.D(TAG, "执行本地数据清空");
	}
	
	/**
	 * 函数功用：清空Log文件(AppLog文件和WordLog文件)
	 * 
	 * @param context
	 *            上下文实例
	 */
	public void clearLog(Context context) {
		// 删除AppLog文件
		Logging.D(TAG, "删除AppLog文件");
		// Deletes only the two files; in-memory buffers and the stored upload day and offline
		// count are left as they are.
		File file = LogUtil.getFile(context, "/dat", "simeji.dat0");
		if (file != null && file.exists()) {
			file.delete();
		}
		// WordLog文件
		Logging.D(TAG, "WordLog文件");
		File wordLogfile = LogUtil.getFile(context, WordLog.PATH_WORDLOG, WordLog.FILE_WORDLOG);
		if (wordLogfile != null && wordLogfile.exists()) {
			wordLogfile.delete();
		}
	}
	
	/**
	 * 异步上传任务
	 *
	 */
	private class UploadTask extends AsyncTask<Void, Void, Boolean> {

		ILog log;
		Context context;
		public UploadTask(Context context,ILog log){
			this.log = log;
			this.context  = context;
		}
		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs on the AsyncTask worker thread; no onPostExecute is defined, so the Boolean
			// result goes unused.
			return doUpload(context,log);
		}

	}
}
