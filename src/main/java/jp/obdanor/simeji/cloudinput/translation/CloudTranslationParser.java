/*
 * Fetches translations of Japanese text from the cloud service and hands the result back to
 * OpenWnn. accessCloudInputAsync() pushes a new AsyncTask onto a shared stack and starts it. The
 * task checks internet access and then sends its HTTP request only while it is still the newest
 * task on the stack. A global lock makes requests run one at a time, so older tasks waiting behind
 * a newer one give up. onPostExecute() removes the task, updates the CloudTranslationText state
 * and posts UPDATE_CLOUD_TRANSLATION while the input view is shown.
 */
package jp.obdanor.simeji.cloudinput.translation;

import android.os.AsyncTask;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.net.URLEncoder;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;

import jp.obdanor.simeji.util.HttpUtil;
import jp.co.cymera.openwnn.OpenWnn;

import org.json.JSONObject;

public class CloudTranslationParser {

    private static final String TAG = "CloudTranslationParser";
    private static final String DOMAIN = "https://cloud.ime.example";
    private static final String TRANSLATE_URL = DOMAIN + "/translate?";

    /**
     * The top of the stack is the most recently started task. Every access synchronises on the
     * stack itself.
     */
    private static volatile Stack<AsyncTask> accessStack = new Stack<AsyncTask>();

    /**
     * Returns null for null input or for any failure, such as a network error or bad JSON, and the
     * task reports null as a net error.
     */
    private static String parseCloudTranslate(String words) {
        if (words == null) {
            return null;
        }
        long start = System.currentTimeMillis();
        String ret = null;
        try {
            String languageKey = getParams();
            // For example, with Chinese selected and the words "あ", the URL ends in
            // "&from=jp&to=zh&query=%E3%81%82".
            String query = TRANSLATE_URL + "version=" + App.sVersionName + "&os=android" + "&from=jp&to=" + languageKey
                    + "&query=" + URLEncoder.encode(words, "UTF-8");
            Logging.D("WebTools", "cloud query = " + words);

            String ori = HttpUtil.doHttpGet(query);
            JSONObject json = new JSONObject(ori);
            // The reply field is named after the target key. optString gives "" when the field is
            // missing, so that case shows empty text rather than a net error.
            ret = json.optString(languageKey);

            long now = System.currentTimeMillis();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * This maps the current language code to the key used both in the URL and in the reply.
     * Unknown codes fall back to "en".
     */
    public static String getParams() {
        String languageKey = "en";
        int language = CloudTranslationManager.getInstance().getCurLanguage();
        switch (language) {
            case CloudTranslationManager.CLOUD_ENGLISH:
                languageKey = "en";
                break;
            case CloudTranslationManager.CLOUD_CHINEASE:
                languageKey = "zh";
                break;
            case CloudTranslationManager.CLOUD_KOREA:
                languageKey = "kor";
                break;
        }

        return languageKey;
    }

    /**
     * Held for the whole HTTP call, so at most one translation request is in flight at a time.
     */
    private static final Object LOCK = new Object();

    public static void accessCloudInputAsync(OpenWnn mWnn, String words) {
        // Null or empty text starts no task.
        if (null != words && words.length() > 0) {
            CloudTranslateAsyncTask task = new CloudTranslateAsyncTask(mWnn);

            synchronized (accessStack) {
                accessStack.push(task);
            }

            try {
                task.execute(words);
            } catch (RejectedExecutionException e) {
                // A rejected task is only logged. It has already been pushed, so it stays on the
                // stack.
                Logging.D("RejectedExecutionException!!");
            }
        }
    }

    private static class CloudTranslateAsyncTask extends AsyncTask<String, Integer, String> {

        private final OpenWnn simeji;

        /**
         * Written on the worker thread and read in onPostExecute on the UI thread, hence volatile.
         */
        private volatile boolean superseded;

        public CloudTranslateAsyncTask(OpenWnn simeji) {
            super();
            this.simeji  = simeji;
        }
        @Override
        protected String doInBackground(String... params) {
            if (!BaiduSimeji.enableInternetAccess(simeji)) {
                // No internet access returns null without marking the task superseded, so
                // onPostExecute takes the net-error path.
                UserLog.addCount(636);
                return null;
            }

            // only the most recently queued task performs the query
            synchronized (accessStack) {
                // This first check lets a stale task quit without waiting on LOCK.
                AsyncTask task = accessStack.peek();
                if (this != task) {
                    superseded = true;
                    return null;
                }
            }

            String ret = null;
            try {
                synchronized (LOCK) {
                    synchronized (accessStack) {
                        // Checked again after LOCK is acquired, because newer tasks may have been
                        // pushed while this one waited. For example, A holds the lock, B waits,
                        // then C is pushed; when B gets the lock it sees C on top and returns.
                        AsyncTask task2 = accessStack.peek();
                        if (this != task2) {
                            superseded = true;
                            return null;
                        }
                    }

                    // Only the first parameter is used, matching the single string passed to
                    // execute.
                    String words = params[0];

                    if (words != null) {
                        // API call
                        ret = parseCloudTranslate(words);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Every finished task leaves the stack. A task that was replaced by a newer one stops
         * there; the others clear the searching flag. The event is posted only while the input
         * view is shown.
         */
        protected void onPostExecute(String result) {
            synchronized (accessStack) {
                accessStack.remove(this);
            }
            if (superseded) {
                return;
            }
            try {
                // The searching flag is cleared even when the input view is no longer shown.
                CloudTranslationText.getInstance().setSerching(false);
                if (simeji != null && simeji.isInputViewShown()) {
                    OpenWnnSimejiEvent event = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.UPDATE_CLOUD_TRANSLATION);
                    if (result == null) {
                        // error
                        CloudTranslationText.getInstance().setNetError(true);
                        // On error the previous translated text is kept, and only the flag and the
                        // event text change.
                        event.stroke = CloudTranslationText.NET_ERROR;
                    } else {
                        CloudTranslationText.getInstance().setNetError(false);
                        CloudTranslationText.getInstance().setTranslatedString(result);
                        event.stroke = result;
                    }
                    simeji.onEvent(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
