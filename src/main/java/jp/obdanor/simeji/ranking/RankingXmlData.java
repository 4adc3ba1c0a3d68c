/*
 * Saves and loads a list of DicRankingData as a JSON array string under KEY_LOCAL_WORDS in a named
 * SharedPreferences file opened with MODE_MULTI_PROCESS. Each entry keeps stroke, candidate,
 * ranking and markNum; mId and mIsMarked are not written. An empty list is stored as an empty
 * string, which reads back as null.
 */
package jp.obdanor.simeji.ranking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingXmlData {

    public static final String LOCAL_DATA_OLDVER_PREF = "ranking_local_word_oldver_pref";
    public static final String LOCAL_DATA_NEWVER_PREF = "ranking_local_word_newver_pref";
    public static final String KEY_LOCAL_WORDS = "local_words";

    public static LinkedList<DicRankingData> getRankingData(Context context, String spName) {
        LinkedList<DicRankingData> rtnList = null;
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
        String jsonStr = sp.getString(KEY_LOCAL_WORDS, "");

        // A missing or empty value returns null rather than an empty list.
        if (!"".equals(jsonStr) && jsonStr != null) {
            try {
                JSONArray ja = new JSONArray(jsonStr);
                int len = ja.length();
                rtnList = new LinkedList<DicRankingData>();
                for (int j = 0; j < len; j++){
                    JSONObject jsonObject = (JSONObject) ja.get(j);
                    DicRankingData w = new DicRankingData();
                    // A missing key stops only this entry's remaining fields, which keep their
                    // defaults, and the entry is still added; an entry without markNum keeps
                    // stroke, candidate and ranking.
                    try {
                        w.mStroke = jsonObject.getString("stroke");
                        w.mCandidate = jsonObject.getString("candidate");
                        w.mRanking = jsonObject.getInt("ranking");
                        w.mMarkNum = jsonObject.getInt("markNum");
                    } catch (JSONException e) {
                    }
                    rtnList.add(w);
                }
            } catch (Throwable t) {
                rtnList = null;
            }
        }

        return rtnList;
    }

    public static void setRankingData(Context context, List<DicRankingData> words, String spName) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        JSONArray ja = new JSONArray();
        if (words != null) {
            for(DicRankingData data : words){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("stroke",data.mStroke);
                    jsonObject.put("candidate",data.mCandidate);
                    jsonObject.put("ranking",data.mRanking);
                    jsonObject.put("markNum",data.mMarkNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ja.put(jsonObject);
            }
        }

        // commit writes synchronously, and an empty array is stored as an empty string so that
        // getRankingData returns null for it.
        editor.putString(KEY_LOCAL_WORDS, ja.length() == 0 ? "" : ja.toString()).commit();
    }
}
