/*
 * Fetches one introduction ad for a screen name and decodes it into a plain data holder for
 * display. fetchAd formats the query URL from the screen name and performs a GET. It then walks
 * the returned JSON array and has AdObject.parse copy and entity-decode each "Ad" entry's fields.
 * Finally it downloads the thumbnail, banner and intro images with getBitmapFromWeb. A network
 * failure or a JSON failure, including a missing key, makes fetchAd return null rather than a
 * partly filled object.
 */
package jp.obdanor.simeji.instruction.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.talrabex.android.input.riyu.util.Logging;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.obdanor.simeji.util.IoUtils;

public class InstructionAd {

    /**
     * Holds a single %s, which getAdUrl fills with the screen name as given, without URL-encoding.
     */
    public static final String AD_QUERY_URL = "https://api.adserver.example/simeji/get_initial_ad?ScreenName=%s";

    /**
     * Holds one ad's text fields as strings defaulting to "", plus decoded images defaulting to
     * null. The display code can read every field without null checks on the strings.
     */
    public static class AdObject {
        // API Response schema
        private static final String KEY_AdDsitributeStarTimeDate = "AdDsitributeStartTimeDate";
        private static final String KEY_AdDsitributeEndTimeDate = "AdDsitributeEndTimeDate";
        private static final String KEY_AdID = "AdID";
        private static final String KEY_DisplayType = "DisplayType";
        private static final String KEY_CommonAppNameTitle = "CommonAppNameTitle";
        private static final String KEY_CommonAppLeadCopy = "CommonAppLeadCopy";
        private static final String KEY_CommonAppDescription = "CommonAppDescription";
        private static final String KEY_AppThumbImage = "AppThumbImage";
        private static final String KEY_LinkScheme = "LinkScheme";
        private static final String KEY_PopUpString = "PopUpString";
        private static final String KEY_ParamAdTracking = "ParamAdTracking";
        private static final String KEY_ParamForWebAnalysis = "ParamForWebAnalysis";
        private static final String KEY_DetailAppDescription = "DetailAppDescription";
        private static final String KEY_AppBannerImage = "AppBannerImage";
        private static final String KEY_UpdateTime = "UpdateTime";
        private static final String KEY_DeleteTime = "DeleteTime";
        private static final String KEY_PopIntroductionImgUrl = "PopIntroductionIMG";

        /**
         * getAdUrl formats this with screenName, so "Top" gives "...?ScreenName=Top". A null
         * screenName is formatted as the text "null".
         */
        String adUrlFormat = AD_QUERY_URL;
        String screenName;
        public String getAdUrl() {
            return String.format(adUrlFormat, screenName);
        }

        public String adDsitributeStarTimeDate = "",
                adDsitributeEndTimeDate = "",
                adID = "",
                displayType = "",
                commonAppNameTitle = "",
                commonAppLeadCopy = "",
                commonAppDescription = "",
                appThumbImageUrl = "",
                linkScheme = "",
                popUpString = "",
                paramAdTracking = "",
                paramForWebAnalysis = "",
                detailAppDescription = "",
                appBannerImageUrl = "",
                updateTime = "",
                deleteTime = "",
                popIntroductionImgUrl = "";

        /**
         * Filled only after parse, by downloading the matching *Url fields; each stays null when
         * its download or decode fails.
         */
        public Bitmap
                appThumbImage = null,
                bannerImage = null,
                popIntroductionImg = null;

        /**
         * fetchAd does not set this, so the banner code falls through to bannerImage unless
         * something else assigns it.
         */
        public Movie gifMovie = null;

        /**
         * Uses getString, so every one of the seventeen keys must be present. One missing key
         * throws JSONException before the decoding step, and fetchAd then returns null.
         */
        public void parse(JSONObject json)throws JSONException {
            adDsitributeStarTimeDate = json.getString(KEY_AdDsitributeStarTimeDate);
            adDsitributeEndTimeDate = json.getString(KEY_AdDsitributeEndTimeDate);
            adID = json.getString(KEY_AdID);
            displayType = json.getString(KEY_DisplayType);
            commonAppNameTitle = json.getString(KEY_CommonAppNameTitle);
            commonAppLeadCopy = json.getString(KEY_CommonAppLeadCopy);
            commonAppDescription = json.getString(KEY_CommonAppDescription);
            appThumbImageUrl = json.getString(KEY_AppThumbImage);
            linkScheme = json.getString(KEY_LinkScheme);
            popUpString = json.getString(KEY_PopUpString);
            paramAdTracking = json.getString(KEY_ParamAdTracking);
            paramForWebAnalysis = json.getString(KEY_ParamForWebAnalysis);
            detailAppDescription =  json.getString(KEY_DetailAppDescription);
            appBannerImageUrl =  json.getString(KEY_AppBannerImage);
            updateTime =  json.getString(KEY_UpdateTime);
            deleteTime =  json.getString(KEY_DeleteTime);
            popIntroductionImgUrl = json.getString(KEY_PopIntroductionImgUrl);

            // Only display text and the two tracking parameters are entity-decoded; URLs, times
            // and flags are kept exactly as received. The decoded text may then contain real HTML
            // tags, which the controller renders with Html.fromHtml.
            commonAppNameTitle = htmlMetaToString(commonAppNameTitle);
            commonAppLeadCopy = htmlMetaToString(commonAppLeadCopy);
            commonAppDescription = htmlMetaToString(commonAppDescription);
            detailAppDescription = htmlMetaToString(detailAppDescription);
            paramAdTracking = htmlMetaToString(paramAdTracking);
            paramForWebAnalysis = htmlMetaToString(paramForWebAnalysis);
        }
    }


    /**
     * Returns a filled AdObject, or null if the request or the JSON parse failed. An empty array
     * "[]" returns an object whose strings are all "" and whose images are null.
     */
    public static AdObject fetchAd(String screenName) {
        AdObject obj = new AdObject();
        obj.screenName = screenName;
        String url = obj.getAdUrl();
        Logging.D("Get instruction ad from: " + url);
        String response = "";
        HttpParams params = new BasicHttpParams();
        // Both the connect and read timeouts are 5000 ms, so a stalled server costs at most about
        // five seconds per phase.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        HttpClient client = new DefaultHttpClient(params);
        HttpGet method = new HttpGet(url);
        boolean success = true;
        try {
            HttpResponse res = client.execute(method);
            HttpEntity entity = res.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                Reader r = new InputStreamReader(is);
                BufferedReader bufferedreader = new BufferedReader(r);
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    // readLine strips line ends, so "\n" is re-added; the JSON parser treats it as
                    // whitespace.
                    stringbuilder.append(line + "\n");
                }
                response = stringbuilder.toString();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            success = false;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            success = false;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Runs on success and failure alike, releasing the client's connections before parsing
            // starts.
            client.getConnectionManager().shutdown();
        }
        try {
            // After a network failure response is still "", which makes this constructor throw as
            // well. Each array entry overwrites the same obj, so with several entries the last
            // one's fields and images are the ones kept.
            JSONArray arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject outer = arr.getJSONObject(i);
                if (outer != null) {
                    JSONObject inner = outer.getJSONObject("Ad");
                    if (inner != null) {
                        obj.parse(inner);
                        obj.appThumbImage = getBitmapFromWeb(obj.appThumbImageUrl);
                        obj.bannerImage = getBitmapFromWeb(obj.appBannerImageUrl);
                        obj.popIntroductionImg = getBitmapFromWeb(obj.popIntroductionImgUrl);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        // A single success flag covers both stages, so any caught exception above discards
        // whatever obj already holds.
        if (!success) return null;
        return obj;
    }

    /**
     * Returns null on any IOException, including the MalformedURLException thrown for an empty URL
     * string. It also returns null when BitmapFactory cannot decode the bytes. Stream and
     * connection are released in finally either way.
     */
    @Deprecated
    private static Bitmap getBitmapFromWeb(String src) {
        Bitmap b = null;
        HttpURLConnection http = null;
        InputStream is = null;
        try {
            URL url = new URL(src);
            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            http.setDoInput(true);
            http.connect();
            is = http.getInputStream();
            b = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeStream(is);
            if (http != null) {
                http.disconnect();
            }
        }
        return b;
    }

    /**
     * Reads the whole response into memory first because Movie.decodeByteArray needs the full byte
     * array. Returns null on IOException.
     */
    private static Movie getGifMovieFromWeb(String src) {
        Movie b = null;
        try {
            URL url = new URL(src);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setDoInput(true);
            http.connect();
            InputStream is = http.getInputStream();
            byte[] bytes = streamToBytes(is);
            b = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Replaces "&amp;" last so that double-encoded text decodes only one level. For example,
     * "&amp;lt;" becomes "&lt;", not "<". The other four entities never overlap one another.
     */
    private static String htmlMetaToString(String metastring) {
        return metastring.
                replace("&lt;", "<").
                replace("&gt;", ">").
                replace("&quot;", "\"").
                replace("&apos;", "'").
                replace("&amp;", "&");
    }


    /**
     * Collects the stream into a growing buffer in 1024-byte chunks. An IOException ends the loop
     * quietly and returns the bytes read up to that point.
     */
    private static byte[] streamToBytes(InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
            // read returns -1 only at end of stream; a 0-byte read just writes nothing and loops
            // again.
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
        } catch (java.io.IOException e) {
        }

        return os.toByteArray();
    }
}
