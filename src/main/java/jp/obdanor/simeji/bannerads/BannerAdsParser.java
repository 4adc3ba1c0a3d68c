/*
 * Looks up a banner ad for a typed word through a remote service and delivers at most one result
 * to a callback. Each request is an AsyncTask pushed onto a shared stack, and only the task on
 * top, the latest request, is allowed to fetch or deliver. A task that is no longer on top when it
 * finishes throws its result away. A global lock serializes the network work, and parsing fills
 * one shared static list. Ads for packages in the caller's package list are skipped, and the icon
 * of the first remaining ad is downloaded.
 */
package jp.obdanor.simeji.bannerads;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.Web;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;

import jp.obdanor.simeji.logsession.GlobalValueUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdsParser {

    private static final String TAG = "BannerAds";

    private static final String TEST_DOMAIN = "http://10.252.28.30:8123/wisevs/keyWordAds.php";
    private static final String RELEASE_DOMAIN = "https://rs.example/rs.php";
    private static final String DOMAIN = RELEASE_DOMAIN;
    private static final String PROTOCOL_VERSION = "1.0";

    /**
     * Held for the whole fetch and parse in doInBackground, so only one parse touches LIST_RESULTS
     * at a time.
     */
    private static final Object LOCK = new Object();

    /**
     * Reused across calls: parse clears it and returns this same instance, so a list handed to a
     * callback changes when the next parse runs.
     */
    private static final ArrayList<BannerAdsResults> LIST_RESULTS = new ArrayList<BannerAdsResults>();

    /**
     * Tasks in request order; the top entry is the latest request. Each entry is removed in its
     * own onPostExecute.
     */
    private static Stack<AsyncTask<String, Integer, ArrayList<BannerAdsResults>>> accessStack =
            new Stack<AsyncTask<String, Integer, ArrayList<BannerAdsResults>>>();

    /**
     * Replaced on each accessCloudInputAsync call and read by hasAppInstalled on the background
     * thread. When it is null, no package counts as installed.
     */
    private static List<PackageInfo> mPackageList = null;

    private static class AdsAccessAsyncTask extends AsyncTask<String, Integer, ArrayList<BannerAdsResults>> {

        private final BannerAdsResults.ResultCallback mResultCallback;

        public AdsAccessAsyncTask(BannerAdsResults.ResultCallback callback) {
            mResultCallback = callback;
        }

        @Override
        protected ArrayList<BannerAdsResults> doInBackground(final String... params) {
            // Early exit before waiting on LOCK, when a newer request has already been pushed.
            synchronized (accessStack) {
                AsyncTask<String, Integer, ArrayList<BannerAdsResults>> task = accessStack.peek();
                if (this != task) {
                    return null;
                }
            }
            ArrayList<BannerAdsResults> list = null;
            try {
                synchronized (LOCK) {
                    // Checked again after LOCK is acquired, because newer requests may have been
                    // pushed while this task waited behind another fetch.
                    synchronized (accessStack) {
                        AsyncTask<String, Integer, ArrayList<BannerAdsResults>> task = accessStack.peek();
                        if (this != task) {
                            return null;
                        }
                    }
                    // params must hold the input, then the word, in the order
                    // accessCloudInputAsync passes them.
                    String input = params[0];
                    String word = params[1];
                    if (word == null) {
                        return null;
                    }

                    long starttime = System.currentTimeMillis();
                    list = parse(input, word);
                    long endtime = System.currentTimeMillis();
                    Logging.D(TAG, "doInBackgroundTime=" + (endtime - starttime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<BannerAdsResults> list) {
            // A task that was superseded still removes itself so finished tasks do not pile up on
            // the stack, but its result is not delivered.
            AsyncTask<String, Integer, ArrayList<BannerAdsResults>> task = accessStack.peek();
            if (this != task) {
                synchronized (accessStack) {
                    accessStack.remove(this);
                }
                return;
            }
            synchronized (accessStack) {
                accessStack.remove(this);
            }

            try {
                // A null list (skipped, superseded or failed) gives no callback. An empty list,
                // where every ad's package was installed, is still delivered.
                if (list != null && mResultCallback != null) {
                    long starttime = System.currentTimeMillis();
                    Logging.D(TAG, "onResult size=" + list.size());
                    mResultCallback.onResult(list);
                    long endtime = System.currentTimeMillis();
                    Logging.D(TAG, "onPostExecute=" + (endtime - starttime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Throws IOException for a null word or for any failure while building the URL, fetching or
     * reading JSON; only the wrapped exception's message is kept. Required keys are read with get*
     * methods, so a missing key in the reply or in the chosen ad aborts the whole parse.
     */
    private static ArrayList<BannerAdsResults> parse(String input,
                                                     String word) throws IOException {
        if (word == null) {
            throw new IOException("Blank query");
        }
        try {
            String url = DOMAIN + "?version=" + PROTOCOL_VERSION + "&uuid=" + GlobalValueUtils.gUU + "&app=" + GlobalValueUtils.gApp + "&input=" + URLEncoder.encode(input, "UTF-8") + "&word=" + URLEncoder.encode(word, "UTF-8");
            Logging.D(TAG, url);


            long starttime = System.currentTimeMillis();
            final String jsonStr = Web.getHttpString(url);
            long endtime = System.currentTimeMillis();
            Logging.D(TAG, "WebTime=" + (endtime - starttime));
            Logging.D(TAG, jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            String inputResult = jsonObject.getString("input");
            String wordResult = jsonObject.getString("word");
            JSONArray jsonArr = jsonObject.getJSONArray("advertisement");
            LIST_RESULTS.clear();
            int len = jsonArr.length();
            // Example: with ads for package A (installed) and package B, A is skipped, B is filled
            // in and added, and the loop stops, so the list holds only B.
            for (int i = 0; i < len; i++) {
                JSONObject jsonResult = jsonArr.getJSONObject(i);
                String tempPkg = jsonResult.getString("package");
                if (!hasAppInstalled(tempPkg)) {
                    BannerAdsResults result = new BannerAdsResults();
                    result.mWord = wordResult;
                    result.mInput = inputResult;
                    result.mPackage = tempPkg;
                    result.mId = jsonResult.getString("id");
                    result.mType = jsonResult.getString("type");
                    result.mTitle = jsonResult.getString("title");
                    result.mDescription = jsonResult.getString("description");
                    result.mIcon = jsonResult.getString("icon");
                    if (result != null && result.mIcon != null) {
                        long imgstarttime = System.currentTimeMillis();
                        // The icon is downloaded synchronously, still under LOCK, so its time adds
                        // to the request. A failed download leaves mBitmap null.
                        result.mBitmap = getImage(result.mIcon);
                        long imgeendtime = System.currentTimeMillis();
                        Logging.D(TAG, "ImageTime=" + (imgeendtime - imgstarttime));
                    }
                    result.mURL = jsonResult.getString("url");
                    result.mScore = jsonResult.getString("score");
                    result.mDownload = jsonResult.getString("download");
                    // Limit to one ad per query
                    LIST_RESULTS.add(result);
                    break;
                }
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return LIST_RESULTS;
    }

    /**
     * Records the package list for the installed check and pushes the new task so it becomes the
     * top, then executes it with input and word. If the executor rejects the task, it stays on the
     * stack, because only onPostExecute removes entries.
     */
    public static void accessCloudInputAsync(String input, String word, BannerAdsResults.ResultCallback callback, List<PackageInfo> paklist) {
        Logging.D(TAG, "accessCloudInputAsync:input=" + input + "word=" + word);
        mPackageList = paklist;
        AdsAccessAsyncTask task = new AdsAccessAsyncTask(callback);
        synchronized (accessStack) {
            accessStack.push(task);
        }
        try {
            task.execute(input, word);
        } catch (RejectedExecutionException dummy) {
            Logging.D("RejectedExecutionException!!");
        }
    }

    /**
     * Linear scan by package name; returns false when the list is null or empty.
     */
    private static boolean hasAppInstalled(String pkgName) {
        for (int i = 0; null != mPackageList && i < mPackageList.size(); i++) {
            PackageInfo pak = mPackageList.get(i);
            if (pkgName.equals(pak.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the decoded icon, or null on a non-200 status, a decode failure or any exception.
     * Only a 5000 ms connect timeout is set, and the connection is disconnected in finally
     * whenever it was opened.
     */
    private static Bitmap getImage(String urlpath) {
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlpath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return bitmap;
    }

}
