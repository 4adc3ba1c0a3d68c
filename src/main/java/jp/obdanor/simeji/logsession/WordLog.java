/*
 * Counts confirmed reading/word pairs and hands them to LogManager as an ILog collector.
 * updateData splits each confirmed WnnWord into reading and word segments and counts every
 * "reading:word" pair in an in-memory map. getData turns that map into JSON with both parts
 * MD5-hashed, and clear empties the map once LogManager has stored the encrypted copy. The file
 * location, the preference keys for the last upload day and the offline counter, and the on switch
 * feed LogManager's save, canUpload and doUpload steps.
 */
package jp.obdanor.simeji.logsession;

import android.content.Context;

import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.cymera.openwnn.WnnWord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功用：日本本地化用户日志分析功能。
 * 
 */
public class WordLog implements ILog {
	public static final String TAG = "WordLog";
	
	/**
	 * Keys are "reading:word"; values count how often that pair was confirmed since the last
	 * clear.
	 */
	private Map<String,Integer> mData ;
	public static final String FILE_WORDLOG = "simeji.dat1";
	public static final String PATH_WORDLOG = "/dat";
	private static final String URL = "https://stat.log-service.example/8864944855";
	private static final String DEBUG_URL = "https://build-server.example:8443/8864944855";
	private static final String RELEASE_URL = "https://stat.log-service.example/8864944855";
	/**
	 * Preference keys under which LogManager stores this collector's consecutive offline count and
	 * last upload day of year.
	 */
	private static final String KEY_WORDLOGCONNECTIONERROR = "key_worklogconnectionerror";
	private static final String KEY_WORDLOGLASTDAY = "key_workloglastday";
	private Context mContext;
	/**
	 * 正则表达式，被清洗的信息
	 */
	protected Pattern pattern = Pattern.compile("^.*[０-９0-9\0-ÿＡ-Ｚａ-ｚ].*$");
	
	/**
	 * 函数功用：单词学习类实例创建；
	 * <P>
	 * 主要进行数据对象缓冲区的创建
	 * 
	 * @param context
	 *            上下文
	 */
	public WordLog(Context context){
		Logging.D(TAG, "执行WordLog构造函数");
		mData = new HashMap<String,Integer>();
		mContext = context;
	}
	
	/**
	 * 函数功用：生成加密前的单词数据；
	 * <P>
	 * 功能说明：本方法作为单词学习模块的数据提供者，供日志上报管理器进行加密储存和上传。
	 * 所需要上报的数据主要有：hira,word,freq以及VersionCode
	 * @return 加密前的json格式数据。
	 */
	@Override
	public String getData() {
		// Sent as the "version" field next to the word array.
		int v = BaiduSimeji.versionCode(mContext);
		String array = "[";
		Object[] keys = mData.keySet().toArray();
		// Example: a map holding "きょう:今日" → 2 gives one element with hira and word set to the MD5
		// of きょう and 今日 and freq "2", written as a string; only the first two pieces of a key
		// split on ':' are used.
		for(int i = 0 ; i < mData.size(); i++){
			String str  = keys[i].toString();
			String[] dataArray = str.split(":");
			if(dataArray!= null && dataArray.length >= 2){
				String hira = LogUtil.md5(dataArray[0]);
				String word = LogUtil.md5(dataArray[1]);
				//{"hira": "<读音md5>", "word": "<单词md5>", "freq": "<次数>"}
				array += "{";
				
				array += "\"hira\":";
				array += "\""+hira+"\",";
				array += "\"word\":";
				array += "\""+word+"\",";
				array += "\"freq\":";
				array += "\""+String.valueOf(mData.get(keys[i]))+"\"";
				array += "}";
				if(i != mData.size() - 1)
					array += ",";
			}
		}
		array += "]";
		JSONObject json = new JSONObject();
		try {
			json.put("version", v);
			// The hand-built text is parsed back into a JSONArray; if parsing fails the exception
			// is printed and the returned object holds only the version.
			JSONArray jsonArray = new JSONArray(array);
			json.put("apps", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String ret = json.toString();
		Logging.D(TAG, "明文数据:"+ret);
		return ret;
	}
	
	/**
	 * 函数功用：采集数据并保存
	 * <P>
	 * 参数相关：支持传递参数的类型为WnnWord类的对象，具体的数据要求见其类定义文档。
	 * 
	 * @param data
	 *            输入的WnnWord类对象
	 */
	@Override
	public <D> void updateData(D data) {
		// The same two switches as isLogOn; both must be on or nothing is collected.
		if (!SimejiPreference.getLogSessionSetting(mContext)
				|| !SimejiPreference.getBooleanPreference(mContext, "key_wordlog_server", false)) {
			return;
		}
		System.nanoTime();
		// The cast throws ClassCastException for any type other than WnnWord. The word is then
		// skipped when null, when it is an on-screen prediction, or when its candidate contains an
		// ASCII or full-width digit, any character from U+0000 to U+00FF, or a full-width Latin
		// letter.
		WnnWord word =(WnnWord) data;
		//如果候选词为in_screen_predict或者含有数字/半角/全角英数字,则不做处理
		if((word == null || word.isOnScreenPredict) || pattern.matcher(word.candidate).matches())
			return;
		String candidate = word.candidate;//单词汉字
		String stroke = word.stroke;//单词读音
		//长句上报
		if(word.kanaWordSegments != null && word.kanjiWordSegments != null){
			String key  = null;
			//对长句的情形,分段信息存储在word中
			for(int i = 0 ; i < word.kanaWordSegments.size() ; i++){
				//第一段为汉字段与假名段落都是从0开始
				if(i == 0){
					// The lists hold end offsets into stroke and candidate, and segment i runs
					// from the previous end (0 for the first) to its own end. Example: stroke きょうは
					// and candidate 今日は with kana ends [3,4] and kanji ends [2,3] give keys きょう:今日
					// and は:は. The loop follows the kana list, so the kanji list must be at least
					// as long, and every offset must fit its string, or the call throws.
					key = stroke.substring(0, word.kanaWordSegments.get(i))
							+":"+candidate.substring(0, word.kanjiWordSegments.get(i));
				}
				//第二段之后为[i-1,i]段
				else{
					key = stroke.substring(word.kanaWordSegments.get(i-1), word.kanaWordSegments.get(i))
							+":"+candidate.substring(word.kanjiWordSegments.get(i-1), word.kanjiWordSegments.get(i));
				}
				//片段上报
				if(mData.containsKey(key)){
					// A repeated pair adds one to its count; a new pair starts at 1.
					mData.put(String.valueOf(key), mData.get(key)+1);
				}
				else{
					mData.put(String.valueOf(key), 1);
				}
				Logging.D(TAG, "更新数据:"+key+", 值:"+String.valueOf(mData.get(key)));
			}
		}
	}

	/**
	 * [函数功用] 获取日志文件
	 * <P>
	 * [功能说明] 返回存放加密数据的本地文件，供日志上报管理器进行加密储存和上传。
	 * 
	 * @return 返回日志文件
	 */
	@Override
	public File getLogFile() {
		// The same path and name that LogManager.clearLog deletes.
		return LogUtil.getFile(mContext, PATH_WORDLOG, FILE_WORDLOG);
	}

	/**
	 * [函数功用]清空缓存数据
	 * <P>
	 * [功能说明] 日志管理器通知应用程序清空内部占用的缓存数据
	 */
	@Override
	public void clear() {
		// LogManager.save calls this only after the encrypted record was written.
		if(mData != null)
			mData.clear();
	}

	/**
	 * [函数功用]获取上次上传日期的设置键
	 * <P>
	 * [功能说明]返回保存上次上传日志日期（一年中的第几天）的设置键
	 * 
	 * @return 上次上传日期的设置键
	 */
	@Override
	public String getLastUploadDayKey() {
		return KEY_WORDLOGLASTDAY;
	}

	/**
	 * [函数功用]获取网络连接异常记录次数的设置键
	 * <P>
	 * [功能说明]返回保存网络异常连续次数的设置键（用于多次无网络后删除本地文件日志）
	 * 
	 * @return 网络连接失败连续次数的设置键
	 */
	@Override
	public String getNetworkErrorTimeKey() {
		return KEY_WORDLOGCONNECTIONERROR;
	}

	/**
	 * [函数功用]获取服务器日志接收服务的URL接口
	 * <P>
	 * [功能说明] 返回ＪＰ日志服务的接收接口URL
	 * 
	 * @return JP上传接口
	 */
	@Override
	public String getUploadUrl() {
		return URL;
	}

	@Override
	public boolean isLogOn() {
		// LogManager reads this before saving and in canUpload; a null context turns the collector
		// off.
		return mContext != null && SimejiPreference.getLogSessionSetting(mContext) 
				&& SimejiPreference.getBooleanPreference(mContext, "key_wordlog_server", false);
	}

}
