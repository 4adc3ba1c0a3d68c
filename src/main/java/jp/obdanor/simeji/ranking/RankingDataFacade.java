/*
 * Fetches ranking and news data over HTTP and turns the JSON replies into data objects for the
 * caller. Each read goes through WebTools.getHttpString, parses a top-level object, and maps its
 * array field item by item into HotNewsData or DicRankingData. The ranking check works the other
 * way round: it POSTs a form built from the caller's list and writes rank and vote counts back
 * into those same list items. Apart from the log tag, the static methods share no state. They
 * report failure through return values: null, -1 or false.
 */
package jp.obdanor.simeji.ranking;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.Web;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;

import jp.obdanor.simeji.util.WebTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingDataFacade {
	public static final String	TAG	= RankingDataFacade.class.getSimpleName();

	/**
	 * ホットニュースデータ取得関数
	 */
	public static final ArrayList<Object> getHotNewsRankingData(String url) {
		ArrayList<Object> data = null;

		// A null url returns before any request is made. The list is created only after the reply
		// parses, so callers can tell no data (null) from an empty "data" array (an empty list).
		if (url == null) {
			return null;
		}

		try {
			// keeps the IOException handler below compilable
			if (false) {
				throw (IOException) null;
			}
			String dataString = WebTools.getHttpString(url);
			if (dataString == null) {
				return null;
			}

			JSONObject dataObj = new JSONObject(dataString);
			if (dataObj == null) {
				return null;
			}
			JSONArray dataArray = dataObj.getJSONArray("data");
			data = new ArrayList<Object>();

			// Null entries are skipped. A missing field in any entry raises JSONException, which
			// drops the whole list and returns null.
			for (int i = 0; (dataArray != null) && (i < dataArray.length()); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				if (dataObject == null) {
					continue;
				}

				HotNewsData itemData = new HotNewsData();
				itemData.title = dataObject.getString("title");
				itemData.imgURL = dataObject.getString("image");
				itemData.linkURL = dataObject.getString("news");
				itemData.date = dataObject.getString("date");
				itemData.newsId = dataObject.getString("news_id");

				data.add(itemData);
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends every entry's reading and word to the ranking server and returns the reply's "issue"
	 * number. It returns -1 for a null or empty list, an encoding failure, or any error in the
	 * request or reply. Ranks come back in a "data" array matched to the list by index, so element
	 * i updates data.get(i). Entries whose ranking is 0 keep their previous rank and votes. A
	 * failure partway through can leave earlier entries already updated.
	 */
	public static int getVersionAndCheckRanking(LinkedList<DicRankingData> data) {
		int version = -1;
		if (data == null || data.size() == 0) {
			return -1;
		}
		StringBuilder strBuilder = new StringBuilder();
		long starttime = System.currentTimeMillis();
		int length = data.size();
		String httpString = null;
		try {
			// The last pair is written outside the loop so the body has no trailing "&". With two
			// entries the body reads hira0=A&word0=B&hira1=C&word1=D, where A to D are the encoded
			// values.
			for (int i = 0; i < length - 1; i++) {
				strBuilder.append("hira").append(i).append("=").append(URLEncoder.encode(data.get(i).mStroke, "UTF-8")).append("&");
				strBuilder.append("word").append(i).append("=").append(URLEncoder.encode(data.get(i).mCandidate, "UTF-8"))
						.append("&");
			}
			strBuilder.append("hira").append(length - 1).append("=").append(URLEncoder.encode(data.get(length - 1).mStroke, "UTF-8"))
					.append("&");
			strBuilder.append("word").append(length - 1).append("=").append(URLEncoder.encode(data.get(length - 1).mCandidate, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			return version;
		}
		long endtime = System.currentTimeMillis();
		Logging.D(TAG, "parse argument " + (endtime - starttime));
		HttpsURLConnection con = null;
		try {
			String url = "https://ranking.example/viewrank?new=1";
			Logging.D(TAG, url);
			starttime = System.currentTimeMillis();
			con = openHttpsPostConnection(url);
			// URLEncoder turns spaces into "+" and a literal plus into %2B, so replacing "+" with
			// %20 rewrites only the encoded spaces.
			httpString = Web.getHttpsStringByPost(con, strBuilder.toString().replaceAll("\\+", "%20"));
			endtime = System.currentTimeMillis();
			Logging.D(TAG, "Web Requst Time=" + (endtime - starttime));
			JSONObject jsonObject = new JSONObject(httpString);
			if (jsonObject != null) {
				version = jsonObject.getInt("issue");
				JSONArray jsonArr = jsonObject.getJSONArray("data");
				int jsonLen = jsonArr.length();
				// データを走査
				for (int i = 0; i < jsonLen; i++) {
					JSONObject jsonObject1 = jsonArr.getJSONObject(i);
					if (jsonObject1.getInt("ranking") != 0) {
						data.get(i).mRanking = jsonObject1.getInt("ranking");
						data.get(i).mMarkNum = jsonObject1.getInt("votes");
					}
				}
			}

		} catch (Exception e) {
			version = -1;
		}
		return version;
	}

	/**
	 * Prepares a form-encoded POST with caching off. Opening a URLConnection does not connect, so
	 * the caller can still write the body before the exchange starts. A non-https URL fails the
	 * cast with ClassCastException.
	 */
	private static HttpsURLConnection openHttpsPostConnection(String url) throws IOException {
		HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		return con;
	}

	/**
	 * ランキングデータを取得及び解析
	 * 
	 * @param data
	 * @return バージョン、失敗時は-1
	 */
	public static int getVersionAndParseData(ArrayList<Object> data, String url) {

		// Appends one DicRankingData to the caller's list for each element of the reply's "words"
		// array and returns "issue". It copies the id, reading, word and vote count; mRanking is
		// not set here. Any exception gives -1, but items appended before the failure stay in the
		// list.
		int version = -1;

		try {
			long starttime = System.currentTimeMillis();
			String httpString = WebTools.getHttpString(url);
			long endtime = System.currentTimeMillis();
			Logging.D(TAG, "WebTime=" + (endtime - starttime));
			Logging.D(TAG, httpString);
			JSONObject jsonObject = new JSONObject(httpString);
			version = jsonObject.getInt("issue");
			JSONArray jsonArr = jsonObject.getJSONArray("words");
			int len = jsonArr.length();
			// データを走査
			for (int i = 0; i < len; i++) {

				JSONObject jsonObject1 = jsonArr.getJSONObject(i);
				DicRankingData itemData = new DicRankingData();
				itemData.mId = jsonObject1.getString("id");
				itemData.mStroke = jsonObject1.getString("hira");
				itemData.mCandidate = jsonObject1.getString("word");
				itemData.mMarkNum = jsonObject1.getInt("votes");
				data.add(itemData);
			}
		} catch (Exception e) {
			version = -1;
		}
		return version;
	}

	/**
	 * 評価データを送信
	 * 
	 * @return true: 応答あり , false: 応答なし
	 */
	public static boolean sendMarkData(String url) {

		// Only whether a body came back matters; its content is ignored. Any exception leaves the
		// result false.
		boolean result = false;

		try {
			String httpString = WebTools.getHttpString(url);
			if (httpString != null) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Fire-and-forget request: the reply is discarded and any Exception is only printed.
	 */
	public static void sendReport(String url) {
		try {
			WebTools.getHttpString(url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
