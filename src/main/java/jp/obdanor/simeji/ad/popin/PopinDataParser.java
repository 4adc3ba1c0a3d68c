/*
 * Fetches the popin list over HTTP and turns its JSON "data" array into PopinData objects.
 * appendUrl adds device, app-version and SDK-level query parameters, and the adapter also uses it
 * to build the list-page URL. getPopinData returns null when no body arrives, the body is not a
 * JSON object, the "data" array is missing, or an I/O error occurs; otherwise it returns a list,
 * possibly empty.
 */
package jp.obdanor.simeji.ad.popin;

import android.os.Build;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopinDataParser {
	public static final String URL_HOST = "http://popin.example";
	public static final String URL_POPIN = URL_HOST + "/smallapp/keyboardPopin/getPopinList?";
	public static final String URL_POPIN_LIST = URL_HOST + "/smallapp/keyboardPopin/popinList?";
	

	public static List<PopinData> getPopinData(){
		List<PopinData> list=null;
		String url = appendUrl(URL_POPIN);
		try {
			String str = HttpUtil.doHttpGet(url);
			if(str==null){
				return null;
			}
			Logging.D("PopinDataParser", str);
			JSONObject root = null;
			try {
				root = new JSONObject(str);
				if(root==null){
					return null;
				}
				JSONArray arr=root.optJSONArray("data");
				if(arr==null){
					return null;
				}
				list=new ArrayList<PopinData>();
				// Entries that are not objects are skipped; missing fields take the opt getters'
				// defaults.
				for(int i=0;i<arr.length();i++){
					JSONObject o=arr.optJSONObject(i);
					if(o==null){
						continue;
					}
					PopinData data = new PopinData();
					data.id=o.optInt("id");
					data.title=o.optString("title");
					data.icon=o.optString("icon");
					data.url=o.optString("url");
					list.add(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static String appendUrl(String url) {
		// The base URLs already end in "?", so on SDK 19 the result reads
		// "base?&device_type=android&app_version=<version>&system_version=19".
		StringBuffer buf = new StringBuffer();
		buf.append(url);
		buf.append("&").append("device_type").append("=").append("android");
		buf.append("&").append("app_version").append("=").append(App.sVersionName);
		buf.append("&").append("system_version").append("=").append(Build.VERSION.SDK_INT);
		return buf.toString();
	}
}
