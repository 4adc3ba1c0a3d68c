/*
 * Builds GET requests for three ad-service endpoints (category id lookup, ad fetch and event
 * trace), sends them through HttpUtil and reads the JSON replies. Each URL carries the stored user
 * id and a session id, and appendUrl adds the same client parameters to every request. JSON,
 * argument, state and I/O errors are caught and printed, so on those failures callers get null or
 * false instead of an exception.
 */
package jp.obdanor.simeji.ad.ydn;

import android.os.Build;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Random;

import jp.obdanor.simeji.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YdnDataParser {

    public static final String TAG = "YdnDataParser";
    public static final String YDN_DOMAIN = "https://cloud.ime.example/";
    public static final String YDN_REQUEST_CATEGORY_ID_URL = YDN_DOMAIN + "cid?";
    public static final String YDN_CATEGORY_AD_URL = YDN_DOMAIN + "ad?";
    public static final String YDN_REPORT_LOG_URL = YDN_DOMAIN + "trace?";
    static Random random = new Random();

    /**
     * Returns the cid string from the reply's data object, or null if the request fails, no body
     * comes back or data is missing. If data exists but has no cid, optString returns an empty
     * string, not null.
     */
    public static String requestCategoryId(String word, String sid) {
        String categoryId = null;
        String uid = SimejiPreference.getUserId(App.instance);

        try {
            String url = YDN_REQUEST_CATEGORY_ID_URL + "uid=" + uid + "&kw="
                    + URLEncoder.encode(String.valueOf(word), "UTF-8") + "&sid=" + sid;
            Logging.D(TAG, url);

            String jsonStr = HttpUtil.doHttpGet(appendUrl(url));

            if (jsonStr != null) {
                Logging.D(TAG, jsonStr);
                JSONObject obj = new JSONObject(jsonStr);
                if (obj != null) {
                    JSONObject dataJsonObject = obj.optJSONObject("data");
                    if (dataJsonObject != null) {
                        categoryId = dataJsonObject.optString("cid");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return categoryId;
    }

    /**
     * Returns null when the request or the JSON parsing fails or no body comes back. Otherwise
     * errno comes from the reply, and optInt gives 0 when it is absent. The text fields stay null
     * unless data holds a non-empty ads array, and then only the first ad is read.
     */
    public static YdnAdData getYdnAdData(String cid, String sid, String userAgent) {
        YdnAdData ydn = null;
        String uid = SimejiPreference.getUserId(App.instance);
        // Unlike the keyword in requestCategoryId, cid and sid are concatenated without URL
        // encoding, and a null value appears as the text "null".
        String url = YDN_CATEGORY_AD_URL + "uid=" + uid + "&cid=" + cid + "&sid=" + sid;

        Logging.D(TAG, url);
        Logging.D(TAG, userAgent);

        try {
            String jsonStr = HttpUtil.doHttpUserAgentGet(appendUrl(url), userAgent);

            if (jsonStr != null) {
                Logging.D(TAG, jsonStr);

                JSONObject obj = new JSONObject(jsonStr);
                if (obj != null) {
                    ydn = new YdnAdData();
                    ydn.errno = obj.optInt("errno");
                    JSONObject dataJsonObject = obj.optJSONObject("data");
                    if (dataJsonObject != null) {
                        // feedback is read from data, not from the ad entry, and is copied into
                        // the result only when at least one ad is present.
                        String feedback = dataJsonObject.optString("feedback");
                        JSONArray adArray = dataJsonObject.optJSONArray("ads");
                        if (adArray != null && adArray.length() > 0) {
                            JSONObject adDataJsonObject = adArray.getJSONObject(0);
                            String adUrl = adDataJsonObject.optString("url");
                            String adDescription = adDataJsonObject.optString("description");
                            String title = adDataJsonObject.optString("title");
                            String sitehost = adDataJsonObject.optString("sitehost");

                            ydn.url = adUrl;
                            ydn.description = adDescription;
                            ydn.title = title;
                            ydn.sitehost = sitehost;
                            ydn.feedback = feedback;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ydn;
    }

    /**
     * Returns true only when the reply's errno is 0. A reply without errno also counts as success,
     * because optInt defaults to 0, while a failed request or a null body gives false.
     */
    public static boolean reportLog(String eid, String sid) {
        boolean res = false;

        String uid = SimejiPreference.getUserId(App.instance);
        // The session id is sent under the parameter name v.
        String url = YDN_REPORT_LOG_URL + "uid=" + uid + "&eid=" + eid + "&v=" + sid;
        Logging.D(TAG, url);
        try {
            String jsonStr = HttpUtil.doHttpGet(appendUrl(url));
            if (jsonStr != null) {
                Logging.D(TAG, jsonStr);
                JSONObject obj = new JSONObject(jsonStr);
                if (obj != null) {
                    int errno = obj.optInt("errno");
                    if (errno == 0) {
                        res = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Adds the client parameters after the given query. For example, on SDK level 19 the tail is
     * &os=1&limit=1&app_version=<version name>&system_version=19. The input must already contain a
     * '?' and at least one parameter, because this starts with '&'.
     */
    private static String appendUrl(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("&").append("os").append("=").append("1");
        sb.append("&").append("limit").append("=").append("1");
        sb.append("&").append("app_version").append("=").append(App.sVersionName);
        sb.append("&").append("system_version").append("=").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }


}
