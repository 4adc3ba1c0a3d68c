/*
 * Supplies the kaomoji symbol panel with its pages: a history page, a hot-word page, an optional
 * liked page and sixteen pages read from XML resources, all held in one static list that loadData
 * builds once. On later loadData calls only the liked and hot lists are taken out and put back, so
 * the liked page sits at index 1 when it has items and at the end otherwise; getCategoryTitles,
 * getSymbolPages and getCorrectPosition all follow that same layout. Hot words come from a JSON
 * string cached in shared preferences, which a background task refreshes at most once per calendar
 * day. History is kept in mFaceHistorys and saved under its own key, and the nested manager keeps
 * liked words as JSON in preferences.
 */
package com.talrabex.android.input.riyu.symbol.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.symbol.ISymbolPage;
import com.talrabex.android.input.riyu.symbol.LikeSymbolPage;
import com.talrabex.android.input.riyu.symbol.NormalSymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolWord;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.obdanor.simeji.util.WebTools;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责加载表情数据
 */
public class FaceSymbolDataManager extends AbstractSymbolDataManager {

	/**
	 * Preference key under which the SymbolWord history list is saved and loaded.
	 */
	private static final String SYMBOL_HISTORY_FACE = "history_face"; // 颜文字历史联想
	/**
	 * Key of the older string-only history that mergeHistory folds into the history saved under
	 * SYMBOL_HISTORY_FACE.
	 */
	public static final String SYMBOL_JAPANESE_FACE = "j_face"; // 颜文字历史联想

	private static final String RELEASE_DOMAIN="https://cloud.ime.example/py?web=1&ol=1&fmt=JSON";
	private static final String TEST_DOMAIN="https://test.ime.example:8443/py?cache=0&scache=0&web=1&ol=1&fmt=JSON";
	/**
	 * Base query used by the hot-word fetch; the encoded request text is appended as the py
	 * parameter.
	 */
	private static final String DOMAIN=RELEASE_DOMAIN;
	/**
	 * Preference key holding the raw JSON of the last hot-word response, which getHotKaomojiList
	 * parses.
	 */
	private static final String KAOMAOJI_HOT_HISTORY = "kaomaoji_hot_history"; //颜文字表情热词
	/**
	 * Preference key holding the liked words as a JSON array of objects with candidate and id
	 * fields.
	 */
	private static final String KAOMOJI_LIKED = "kaomoji_liked"; //颜文字收藏
	
	/**
	 * 颜文字分类标签文字
	 */
	public static final int[] FACE_CATEGORY_WITH_LIKED = {
		-1, -2,
		R.string.symbol_kaomoji_category_popularity, //1
		R.string.symbol_kaomoji_category_pickup, //2
		R.string.symbol_kaomoji_category_crazy, //3
		R.string.symbol_kaomoji_category_eyebrow, //4
		R.string.symbol_kaomoji_category_kusonemi, //5
		R.string.symbol_kaomoji_category_sorry, //6
		R.string.symbol_kaomoji_category_smile, //7
		R.string.symbol_kaomoji_category_sad, //8
		R.string.symbol_kaomoji_category_greet, //9
		R.string.symbol_kaomoji_category_weird, //10
		R.string.symbol_kaomoji_category_lovely, //11
		R.string.symbol_kaomoji_category_sweaty, //12
		R.string.symbol_kaomoji_category_surprise, //13
		R.string.symbol_kaomoji_category_shy, //14
		R.string.symbol_kaomoji_category_angry, //15
		R.string.symbol_kaomoji_category_character, //16
		R.string.symbol_kaomoji_category_movement //17
		};

	/**
	 * 颜文字分类标签文字
	 */
	public static final int[] FACE_CATEGORY_WITHOUT_LIKED = {
		-1,
		R.string.symbol_kaomoji_category_popularity, //1
		R.string.symbol_kaomoji_category_pickup, //2
		R.string.symbol_kaomoji_category_crazy, //3
		R.string.symbol_kaomoji_category_eyebrow, //4
		R.string.symbol_kaomoji_category_kusonemi, //5
		R.string.symbol_kaomoji_category_sorry, //6
		R.string.symbol_kaomoji_category_smile, //7
		R.string.symbol_kaomoji_category_sad, //8
		R.string.symbol_kaomoji_category_greet, //9
		R.string.symbol_kaomoji_category_weird, //10
		R.string.symbol_kaomoji_category_lovely, //11
		R.string.symbol_kaomoji_category_sweaty, //12
		R.string.symbol_kaomoji_category_surprise, //13
		R.string.symbol_kaomoji_category_shy, //14
		R.string.symbol_kaomoji_category_angry, //15
		R.string.symbol_kaomoji_category_character, //16
		R.string.symbol_kaomoji_category_movement, //17
		-2
	};

	/** SYMLE 略号 ____ START ____ */
	private static final int NORMAL_TAG[] = { 8544,8545,8546,8547,8548,8549,8550,8551,8552,8553,8554,8555, 65509,165,65284,36,128,163, 3647,8368,8355,8356,65504,37, 65285,137,176,8242,8243,8451,
    35,65283, 42,8251, 43,65291,65291,9547,177,215,9747, 8213,247,47,65295,60,65308,65309,65310,65311, 62,12298,12299,12296,12297,12300,12301,12302, 12303,12304,12305,12306,8806,8807,
    61,63,8800, 65371,65373,65374, 91,92,145,146,147,148,58,59,94,61246,124,
    65372,92,123,125,65339,65340,65341,126,133,8229,45,65293,9644,19968,33,65045,65281,12290,65377,
    12289,65105,65380,65131,65312, 64,65120,65286,38,46,8228,65106,65294,160,1,
    0,2 };

	/** SYMLE 略号 ____ END ____ */

	private static ArrayList<ArrayList<SymbolWord>> mFaceSymbols; // 简单符号表情表情

	// 表情历史记录模块
	private static ArrayList<SymbolWord> mFaceHistorys;
	/**
	 * Hot page currently stored in mFaceSymbols, kept so loadData can take it out and replace it
	 * with a freshly read list.
	 */
	private ArrayList<SymbolWord> hotList;
	/**
	 * The same instance is refilled in place by getLikedList, so loadData's remove and
	 * getSymbolPages' identity check can still find it in mFaceSymbols.
	 */
	private ArrayList<SymbolWord> likedList = new ArrayList<SymbolWord>();
	/**
	 * Non-null while a fetch is pending or running; onPostExecute sets it back to null, and
	 * updateHotKaomoji starts no new task while one exists and has not finished.
	 */
	private AsyncTask<Object, Integer, ArrayList<SymbolWord>> mUpdateHotKaomojiTask; //颜文字更新热词
	/**
	 * Candidate text of the first hot entry, set each time getHotKaomojiList builds a list.
	 */
	private String mFirstHotWord;
	
	public FaceSymbolDataManager(){	
	}
	
	
	@Override
	public void init(Context context) {
		
	}

	/**
	 * Builds or refreshes the page list; expects loadHistory or mergeHistory to have set
	 * mFaceHistorys first, since that list is added as the history page.
	 */
	@Override
	public void loadData(Context context) {
		// liked
		getLikedList(context);
		
		if (mFaceSymbols == null) {
			mFaceSymbols = new ArrayList<ArrayList<SymbolWord>>();
			// Called only after mFaceSymbols is assigned, because updateHotKaomoji returns at once
			// while it is null.
			updateHotKaomoji(context);
			mFaceSymbols.add(mFaceHistorys);
			hotList = getHotKaomojiList(context);
			mFaceSymbols.add(hotList);
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list12));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list13));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list14));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list15));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list16));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list1));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list2));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list7));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list9));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list3));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list5));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list6));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list8));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list10));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list4));
			mFaceSymbols.add(getSymbolXmlfile(context, R.xml.symbols_japan_face_list11));
			// With no likes the liked page goes last (index 18 of 19), matching
			// FACE_CATEGORY_WITHOUT_LIKED; with likes it goes to index 1 and pushes hot to 2,
			// matching FACE_CATEGORY_WITH_LIKED.
			if (likedList.size() == 0) {
				mFaceSymbols.add(likedList);
			} else {
				mFaceSymbols.add(1, likedList);
			}
		} else {
			//已经初始化了
			mFaceSymbols.remove(likedList);
			mFaceSymbols.remove(hotList);
			// Re-reads the hot list so that JSON cached by an earlier background fetch appears on
			// this load.
			hotList = getHotKaomojiList(context);
			// Keeps the same layout rule as the first build: liked at 1 and hot at 2, or hot at 1
			// and liked appended last.
			if (likedList.size() > 0) {
				mFaceSymbols.add(1, likedList);
				mFaceSymbols.add(2, hotList);
			} else {
				mFaceSymbols.add(likedList);
				mFaceSymbols.add(1, hotList);
			}
			updateHotKaomoji(context);
		}
	}

	@Override
	public void mergeHistory(Context context) {
		// Rebuilds history starting from the default XML list and puts up to 20 of the stored
		// strings in front of it, then saves the result under SYMBOL_HISTORY_FACE.
		String historyKey = SYMBOL_HISTORY_FACE;
		ArrayList<String> historyList = loadList(context, SYMBOL_JAPANESE_FACE);
		mFaceHistorys = getSymbolXmlfile(context, R.xml.symbols_japan_face_list0);
		ArrayList<SymbolWord> newList = mFaceHistorys;
		if (null != historyKey && 0 < historyKey.length() && null != historyList && null != newList) {
			int i;
			// Only indexes 0 to 19 are taken; for a list of 25 strings, i starts at 19 and counts
			// down.
			if(historyList.size() > 20){
				i = 19;
			}else{
				i = historyList.size() - 1;
			}
			for (; i >= 0; i--) {
				SymbolWord wnnWord = new SymbolWord();
				wnnWord.candidate = historyList.get(i);
				int duplicateIndex = getListDuplicateItme(newList, wnnWord);
				if (-1 != duplicateIndex) {
					newList.remove(duplicateIndex);
				}
				// Inserting each one at the front while walking backward leaves historyList.get(0)
				// first, so the stored order is kept.
				newList.add(0, wnnWord);
				
			}
			saveHistory(context, historyKey, newList);
		}
	}
	
	@Override
	public void loadHistory(Context context){
		// Falls back to the default XML list when nothing has been saved under
		// SYMBOL_HISTORY_FACE.
		mFaceHistorys = loadHistory(context, SYMBOL_HISTORY_FACE);
		if(mFaceHistorys == null){
			// 颜文字没有拼音对应的结构
			mFaceHistorys = getSymbolXmlfile(context, R.xml.symbols_japan_face_list0);
		}
	}

	
	@Override
	public void addToHistory(Context context,SymbolWord word){
		ArrayList<SymbolWord> temp = mFaceHistorys;
		String historyKey = SYMBOL_HISTORY_FACE;
		// Does nothing while the history list is null or empty.
		if (0 < historyKey.length() && temp != null && temp.size() != 0) {
			// Moves a repeated word to the front instead of storing it twice.
			int duplicateIndex = getListDuplicateItme(temp, word);
			if (-1 != duplicateIndex) {
				temp.remove(duplicateIndex);
			}
			temp.add(0, word); // 修改列表时，记得列表本身赋值修改
			// Caps the list at 40 by dropping the oldest entry, so when a new word makes 41
			// entries the last one is removed.
			if (40 < temp.size()){
				temp.remove(temp.size() - 1);
			}
			saveHistory(context,historyKey,temp);
		}	
	}

	@Override
	public int[] getCategoryTitles() {
		// Both arrays have 19 entries, one for each page that loadData builds.
		return likedList.size() > 0 ? FACE_CATEGORY_WITH_LIKED : FACE_CATEGORY_WITHOUT_LIKED;
	}

	@Override
	public List<ISymbolPage> getSymbolPages(Context context) {
		List<ISymbolPage> symbolPages = new ArrayList<ISymbolPage>();
		// Creates new page objects on every call; returns an empty list before loadData has run.
		if (null != mFaceSymbols) {
			int pageCount = mFaceSymbols.size();
			for (int i = 0; i < pageCount; i++) {
				ArrayList<SymbolWord> words = mFaceSymbols.get(i);
				ISymbolPage page = null;
				// Matches the liked page by reference, not by content, to give it the page type
				// used for liked words.
				if (words == likedList) {
					page = new LikeSymbolPage(context, words);
					((LikeSymbolPage) page).setFullLine(true);
				} else {
					// The other pages get their index in mFaceSymbols as a position.
					page = new NormalSymbolPage(context, words, i);
					((NormalSymbolPage) page).setFullLine(true);
				}
				symbolPages.add(page);
			}
		}
		
		return symbolPages;
	}
	
	private ArrayList<SymbolWord> getLikedList(Context context){
		// Refills the existing list rather than replacing it, keeping its reference stable for
		// loadData.
		likedList.clear();
		List<SymbolWord> likes = LikeKaomojiDataManager.getAllLikes(context);
		likedList.addAll(likes);
		return likedList;
	}
	
	private ArrayList<SymbolWord> getHotKaomojiList(Context context){
		ArrayList<SymbolWord> tempArrayList = null;
		final SharedPreferences sharedPrefs = context.getSharedPreferences("simeji_symbol_list",
				Context.MODE_PRIVATE);
		// The cached JSON from the last successful fetch wins over the bundled XML hot list.
		String cacheString = sharedPrefs.getString(KAOMAOJI_HOT_HISTORY, "");
		
		if (cacheString != null && cacheString.length() > 0) { //已经有了
			tempArrayList = parseHotKaomoji(cacheString);
		} else {
			tempArrayList = getSymbolXmlfile(context, R.xml.symbols_japan_face_hot);
		}
		
		if (tempArrayList != null){
			mFirstHotWord = tempArrayList.get(0).candidate.toString();
		}
		
		// Every hot list ends with this extra entry whose attribute marks it as the hot-info item
		// rather than a kaomoji.
		SymbolWord word = new SymbolWord();
		word.attribute = TextCandidatesViewManager.SYMBOL_HOT_INFO; //表情attribute
		tempArrayList.add(word);
		
		return tempArrayList;
	}
	
	private ArrayList<SymbolWord> parseLikedKaomoji(String jsonStr){
		ArrayList<SymbolWord> tempArrayList = new ArrayList<SymbolWord>();
		try {
			JSONArray jsonArr = new JSONArray(jsonStr);
			// Expects an outer array whose element [0][0] holds candidates at index 1 and property
			// codes at index 2; a different shape throws and the method returns an empty list.
			JSONArray arrCand  = jsonArr.getJSONArray(0).getJSONArray(0).getJSONArray(1);
			JSONArray arrProp  = jsonArr.getJSONArray(0).getJSONArray(0).getJSONArray(2);
			// Pairs the two arrays up to the shorter length; candidates ["a","b","c"] with codes
			// [7,3] give two pairs, and only "a" is kept.
			int len = Math.min(arrCand.length(), arrProp.length());
			for (int i = 0; i < len; i++) {
				SymbolWord word = new SymbolWord();
				try {
					word.candidate = arrCand.getString(i); //候选
					int prop = arrProp.getInt(i); //词性

					if (prop != 7 && prop != 8 && prop != 9 && prop != 11){
						continue; //词性不是颜文字
					}
				} catch (JSONException e) {
				}
				tempArrayList.add(word);
			}
		} catch (JSONException e) {e.printStackTrace();}
		
		return tempArrayList;
	}
	
	private ArrayList<SymbolWord> parseHotKaomoji(String jsonStr){
		ArrayList<SymbolWord> tempArrayList = new ArrayList<SymbolWord>();
		try {
			JSONArray jsonArr = new JSONArray(jsonStr);
			JSONArray arrCand  = jsonArr.getJSONArray(0).getJSONArray(0).getJSONArray(1);
			JSONArray arrProp  = jsonArr.getJSONArray(0).getJSONArray(0).getJSONArray(2);
			// Same shape and filtering as parseLikedKaomoji, except that an entry whose candidate
			// or code cannot be read is skipped.
			int len = Math.min(arrCand.length(), arrProp.length());
			for (int i = 0; i < len; i++) {
				SymbolWord word = new SymbolWord();
				try {
					word.candidate = arrCand.getString(i); //候选
					int prop = arrProp.getInt(i); //词性

					// Only codes 7, 8, 9 and 11 pass; any other code drops the entry.
					if (prop != 7 && prop != 8 && prop != 9 && prop != 11){
						continue; //词性不是颜文字
					}
				} catch (JSONException e) {
					continue;
				}
				tempArrayList.add(word);
			}
		} catch (JSONException e) {e.printStackTrace();}
		
		return tempArrayList;
	}
	
	/**
	 * 更新表情热词
	 * @param context
	 */
	protected void updateHotKaomoji(final Context context) {
		// Exits while no page list exists, while context is null, or while the secret-mode
		// preference is on, so no network request is made.
		if (mFaceSymbols == null || context == null) {
			return;
		}

  		if (SimejiPreference.getBooleanPreference(context, "opt_secret_mode", false)) {
  			//安心モードの時にはNetwork接続しない
  			return;
  		}
  		
		if (null == mUpdateHotKaomojiTask || mUpdateHotKaomojiTask.getStatus() == AsyncTask.Status.FINISHED) {
  			// A pending next-time flag, set by an earlier fetch that found new words, is moved
  			// into the update flag and cleared.
  			if (SimejiPreference.getBooleanPreference(context, "key_hot_word_update_next_time_flag", false)) {
				SimejiPreference.save(context, "key_hot_word_update_flag", true);
				SimejiPreference.save(context, "key_hot_word_update_next_time_flag", false);
			}
			Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime(); 
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			String dataStr=df.format(date);
			
  			String flagStr = SimejiPreference.getPreference(context, "key_hot_word_update_alarm", null);

  			// The stored date is written by onPostExecute, so one task run per calendar day is
  			// started no matter what it returned.
  			if (!dataStr.equals(flagStr)) {  	
  				mUpdateHotKaomojiTask = new AsyncTask<Object, Integer, ArrayList<SymbolWord>>() {
	     		   @Override
	     		   protected ArrayList<SymbolWord> doInBackground(Object... params) {
	     			   ArrayList<SymbolWord> tempArrayList = null;
	     			   try {
	     				   //カオモジHOT回数  スタート
	     				   //サーバーからしめじのかおもじを取得
	     				   String url;
	     				   url=DOMAIN+"&py="+URLEncoder.encode("しめじのかおもじ,", "UTF-8");
	     				   String jsonStr = WebTools.getHttpString(url);
	     				   final SharedPreferences sharedPrefs = context.getSharedPreferences("simeji_symbol_list",
	     						   Context.MODE_PRIVATE);
	     				   String cacheStr = sharedPrefs.getString(KAOMAOJI_HOT_HISTORY, "");
	     				   
	     				   // An unchanged response returns null, so neither the cache nor the
	     				   // next-time flag is touched.
	     				   if (cacheStr.equals(jsonStr)) {
			    		    return null;
			    	        }
	     				   
	     				   tempArrayList = parseHotKaomoji(jsonStr);

			    	        // The raw JSON replaces the cache only when parsing kept at least one
			    	        // kaomoji; the parsed list is not put into mFaceSymbols, and the next
			    	        // loadData picks it up through getHotKaomojiList.
			    	        if (tempArrayList != null && tempArrayList.size() > 0){
			    		    final SharedPreferences.Editor editor = context.getSharedPreferences("simeji_symbol_list", Context.MODE_PRIVATE).edit();
			    		    editor.putString(KAOMAOJI_HOT_HISTORY, jsonStr);
			    		    editor.commit();
			    	        }	
	     			   } catch (Exception e) {}
		    
	     			   return tempArrayList;
	     		   }

	     		   @Override
	     		   protected void onPostExecute(final ArrayList<SymbolWord> result) {
	     			  // Clearing the handle lets a later updateHotKaomoji start a new task.
	     			  mUpdateHotKaomojiTask = null;
			    
	     			  Calendar calendar = Calendar.getInstance();
	     			  Date date = calendar.getTime(); 
	     			  SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
	     			  String dataStr=df.format(date);
	     			  SimejiPreference.save(context, "key_hot_word_update_alarm", dataStr);
	        		    
	     			  if (context != null && result != null && result.size() > 0) {
	     				 SimejiPreference.save(context, "key_hot_word_update_next_time_flag", true);
		    		    }
	     		   }
	     	   };
	     	   mUpdateHotKaomojiTask.execute();
	    	      }
	    	   }
	}

	/**
	 * 判断是不是字符表情
	 * @param str
	 * @return
	 */
	public static boolean isKaomoji(String str) {
	    // First pass rewrites only code 12288 and codes 65280 to 65374; for example 65313 minus
	    // 65248 gives 65, and all other characters are kept as they are.
	    StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			char ch = c;
			if (ch == 12288) {
				ch = (char)32;
			} else if (ch >= 65280 && ch < 65375) {
				ch = (char) (ch - 65248);
			} else {
				ch = 0;
			}

			if (ch < 32 || ch > 126) {
				sb.append(c);
			} else {
				sb.append(ch);
			}
		}
		str = sb.toString();
		// Lower-casing runs before the checks, so upper and lower ASCII letters are treated alike.
		str = str.toLowerCase();

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == ' ') {
				continue;
			} else if (!isNormalChar(c) && !findInNormalList(c)) {
				return true;
			}
		}

		return false;
	}
	
	private static boolean findInNormalList(char c){
		int i;
		// Linear scan over NORMAL_TAG, comparing each entry with the character's code.
		for (i = 0; i < NORMAL_TAG.length; i++) {
			if(c == NORMAL_TAG[i]){
				return true;
			}
		}
		return false;
	}
	
	private static boolean isNormalChar(char c) {
		// True for ASCII digits and letters and for the four other fixed code point ranges listed.
		return (c >= 0x4e00 && c <= 0x9fa5) || (c >= '0' && c <= '9')
				|| (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
				|| (c >= 0x3040 && c <= 0x309f) || (c >= 0x30a0 && c <= 0x30ff)
				|| (c >= 0x31f0 && c <= 0x31ff) || (c >= 0xac00 && c <= 0xd7af);
	}
	

	@Override
	public int getCorrectPosition(int position) {
		// 如果有收藏就减去收藏的位置
		if(likedList.size() > 0){
			// With likes present, index 1 is the liked page and maps to 18, the last index of
			// FACE_CATEGORY_WITHOUT_LIKED; position 2 (hot) becomes 1, matching hot's index there;
			// position 0 stays 0.
			if(position > 1){
				position --;
			}else if(position == 1){
				position = FACE_CATEGORY_WITHOUT_LIKED.length - 1;
			}
		}
		return position;
	}
	
	
	/**
	 * Liked词管理
	 * 
	 */
	public static class LikeKaomojiDataManager {

		/**
		 * 最大可以收藏的个数
		 */
		public static final int MAX_COUNT_LIKES = 200;
		/**
		 * Cached liked list shared by all callers, loaded lazily from preferences and newest
		 * first.
		 */
		private static ArrayList<SymbolWord> datas = null;

		/**
		 * 返回所有收藏
		 * 
		 * @param context
		 * @return
		 */
		static public ArrayList<SymbolWord> getAllLikes(Context context) {
			// Loads only once; later calls return the same cached list.
			if (datas == null) {
				load(context);
			}
			return datas;
		}
		
		/**
		 * 是否有收藏数据
		 * 
		 * @param context
		 * @return
		 */
		static public boolean hasData(Context context) {
			// The key exists only after a save that wrote at least one entry, because save removes
			// it when the list is empty.
			SharedPreferences prefs=context.getSharedPreferences("simeji_symbol_list", Context.MODE_PRIVATE);
			return prefs.contains(KAOMOJI_LIKED);
		}

		/**
		 * 是否到达收藏上限
		 * 
		 * @return
		 */
		static public boolean isFull(Context context) {
			// Reloads from preferences on every call, so an in-memory change that was not saved is
			// replaced by what is stored.
			load(context);
			System.out.println(datas.size());
			// True only at exactly 200 entries.
			return datas.size() == MAX_COUNT_LIKES;
		}

		/**
		 * 收藏新Liked
		 * 
		 * @param context
		 * @param symbolWord
		 */
		public static void like(Context context, SymbolWord symbolWord) {
			if (datas == null) {
				load(context);
			}
			// Adds at the front only when the list does not already contain the word.
			if (!datas.contains(symbolWord)) {
				datas.add(0, symbolWord);
				// Pushing past 200 drops the oldest entry at index 200 and announces its id and
				// candidate before saving.
				if (datas.size() > MAX_COUNT_LIKES) {
					SymbolWord word = datas.remove(MAX_COUNT_LIKES);
					sendBroadcast(word.ext, word.candidate.toString());
				}
				save(context);

			}
		}
		
		/**
		 * 取消收藏Liked
		 * 
		 * @param context
		 * @param symbolWord
		 */
		public static void dislike(Context context, final SymbolWord symbolWord) {
			if (datas == null) {
				load(context);
			}
			// Saves only when something was actually removed.
			if (datas.remove(symbolWord)) {
				save(context);
			}
		}

		/**
		 * 删除收藏后发送广播
		 * 
		 * @param id
		 * @param candidate
		 */
		private static void sendBroadcast(String id, String candidate) {
			Intent intent = new Intent();
			intent.setAction("simeji.action.delete.word");
			Bundle bundle = new Bundle();

			// The broadcast is skipped when either id or candidate is null or empty.
			if (null == id || id.equals("") || null == candidate || candidate.equals("")) {
				return;
			}
			bundle.putString("mId", id); // ID
			bundle.putString("candidate", candidate); // 候选词
			intent.putExtras(bundle);
			// Sent through PlusManager's context, not one passed in by the caller.
			PlusManager.getInstance().getContext().sendBroadcast(intent);
		}

		/**
		 * 保存收藏
		 * 
		 * @param context
		 */
		private static void save(Context context) {
			if (datas != null) {
				JSONArray ja = new JSONArray();
				for (int i = 0, size = datas.size(); i < size; i++) {
					SymbolWord word = datas.get(i);
					try {
						// Each word is stored as candidate plus id, read back by load as candidate
						// and ext.
						JSONObject jsonObject = new JSONObject().put("candidate", word.candidate).put("id", word.ext);
						ja.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Multi-process mode, also used by load, so another process's writes can be seen
				// on reload.
				SharedPreferences sp = context.getSharedPreferences("simeji_symbol_list", Context.MODE_MULTI_PROCESS);
				// An empty list removes the key, which makes hasData report false.
				if (ja.length() > 0) {
					String json = ja.toString();
					sp.edit().putString(KAOMOJI_LIKED, json).commit();
				} else {
					sp.edit().remove(KAOMOJI_LIKED).commit();
				}
			}
		}
		
		/**
		 * 读取收藏
		 * 
		 * @param context
		 */
		private static void load(Context context) {
			SharedPreferences sp = context.getSharedPreferences("simeji_symbol_list", Context.MODE_MULTI_PROCESS);
			// A missing or unparsable value, or an element that is not an object, lands in the
			// catch and leaves datas as a new empty list.
			String strs = sp.getString(KAOMOJI_LIKED, "");
			try {
				JSONArray ja = new JSONArray(strs);
				int len = ja.length();
				ArrayList<SymbolWord> list = new ArrayList<SymbolWord>(len);
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = (JSONObject) ja.get(i);
					SymbolWord word = new SymbolWord();
					// A missing field leaves that field unset, but the word is still added.
					try {
						word.candidate = jsonObject.getString("candidate");
						word.ext = jsonObject.getString("id");
					} catch (JSONException e) {
					}
					list.add(word);
				}
				datas = list;
			} catch (Throwable e1) {
				datas = new ArrayList<SymbolWord>();
			}
		}
	}
	
	
}
