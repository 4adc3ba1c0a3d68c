/*
 * Sends usage events about skins, banners and categories to a remote log endpoint as HTTP POST
 * form parameters. Each report method only queues a runnable with ThreadManager.runBg and returns
 * at once. The runnable builds the name/value list, posts it with HttpUtil.doHttpPost and prints
 * any IOException instead of passing it on, so callers never learn whether a report arrived. Skin
 * reports add the stored user id and the app version name. Banner and category reports reuse the
 * skin field names and mark their kind through skinGroupName.
 */
package jp.obdanor.simeji.statistics;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.util.HttpUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Statistics {
    /**
     * The only constant the shown code sends itself: reportSkin always posts it as eventName "1".
     */
    public static final int REPORT_EVENT_SKIN = 1;

    /**
     * Location codes: passed as reportSkin's location argument, they are sent in decimal, so
     * LOCATION_PREVIEW becomes "3".
     */
    public static final int LOCATION_HOMEPAGE = 1;
    public static final int LOCATION_DETAIL = 2;
    public static final int LOCATION_PREVIEW = 3;
    public static final int LOCATION_SHARE = 4;
    public static final int LOCATION_TOPSKIN_APPLY = 5;
    public static final int LOCATION_SKIN_UPDATE = 6;

    /**
     * Event codes of the same shape: passed as reportSkin's eValue, they are sent as eventValue,
     * so SKIN_APPLY becomes "2".
     */
    public static final int SKIN_PREVIEW = 1;
    public static final int SKIN_APPLY = 2;
    public static final int SKIN_SHARED = 3;
    public static final int SKIN_SHARE_TWITTER = 4;
    public static final int SKIN_BUY_SUCCESS = 5;
    public static final int SKIN_BUY_FAILE = 6;
    public static final int SKIN_UPDATE = 7;
    public static final int SKIN_UPDATE_SUCCESS = 8;

    private static final String TAG = Statistics.class.getSimpleName();

    @Deprecated
    public static void asynReportSkin(final String skinId, final String subId, final String skinName, final int categoryType, final String eType, final String eValue) {
        // The runnable is used only for its side effect; its result is always null.
        ThreadManager.runBg(new SimejiRunnable(null) {
            @Override
            public Object onRunning() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("skinId", skinId));
                // A null subId is sent as "0", and the log line below makes the same substitution
                // so the two agree.
                params.add(new BasicNameValuePair("subId", subId == null ? "0" : subId));
                params.add(new BasicNameValuePair("skinName", skinName));
                params.add(new BasicNameValuePair("skinCategory", String.valueOf(categoryType)));
                params.add(new BasicNameValuePair("uuid", SimejiPreference.getUserId(App.instance)));
                params.add(new BasicNameValuePair("versionName", App.sVersionName));
                params.add(new BasicNameValuePair("eventName", eType));
                params.add(new BasicNameValuePair("eventValue", eValue));
                Logging.V(TAG, "ReportSkin skinId：" + skinId + ",subId:" + (subId == null ? "0" : subId) + ",(" + eType + "," + eValue + ")");
                try {
                    // A network failure only prints a stack trace; the report is dropped with no
                    // retry.
                    HttpUtil.doHttpPost("http://skinlog.example/skinLog.php", params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }


    @Deprecated
    public static void reportSkin(String skinId, String subId, String skinName, int categoryType, int subCategoryType) {
    }

    /**
     * Every argument is final because the anonymous runnable reads them later on the background
     * thread.
     */
    public static void reportSkin(final String skinId, final String groupdId, final String skinName, final String groupName, final int category, final int category_second, final boolean isNew, final int type, final int location, final int eValue) {
        ThreadManager.runBg(new SimejiRunnable(null) {
            @Override
            public Object onRunning() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("skinId", skinId));
                params.add(new BasicNameValuePair("skinGroupId", groupdId));
                params.add(new BasicNameValuePair("skinName", skinName));
                params.add(new BasicNameValuePair("skinGroupName", groupName));
                params.add(new BasicNameValuePair("skinCategory", String.valueOf(category)));
                params.add(new BasicNameValuePair("skinCategorySecond", String.valueOf(category_second)));
                // The boolean is flattened to "1" or "0" because form values are strings.
                params.add(new BasicNameValuePair("skinIsNew", String.valueOf(isNew ? 1 : 0)));
                // The type argument is sent under the skinIsFee name.
                params.add(new BasicNameValuePair("skinIsFee", String.valueOf(type)));

                params.add(new BasicNameValuePair("uuid", SimejiPreference.getUserId(App.instance)));
                params.add(new BasicNameValuePair("versionName", App.sVersionName));
                params.add(new BasicNameValuePair("location", String.valueOf(location)));
                // eventName is fixed, so every call through this method is tagged as a skin event
                // and only eventValue varies.
                params.add(new BasicNameValuePair("eventName", String.valueOf(REPORT_EVENT_SKIN)));
                params.add(new BasicNameValuePair("eventValue", String.valueOf(eValue)));

                try {
                    HttpUtil.doHttpPost("http://skinlog.example/skinLog.php", params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    public static void reportBanner(final String bannerId, final String title){
        ThreadManager.runBg(new SimejiRunnable(null) {
            @Override
            public Object onRunning() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Banner reports reuse the skin field names: the banner id goes in skinId, the
                // title in skinName, and skinGroupName is the literal "banner". No user id or
                // version is attached.
                params.add(new BasicNameValuePair("skinId", bannerId));
                params.add(new BasicNameValuePair("skinGroupName", "banner"));
                params.add(new BasicNameValuePair("skinName", title));

                try {
                    HttpUtil.doHttpPost("http://skinlog.example/skinLog.php", params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    public static void reportCategory(final String categoryId, final String typeName){
        ThreadManager.runBg(new SimejiRunnable(null) {
            @Override
            public Object onRunning() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Same scheme as reportBanner but with skinGroupName "category", which lets the
                // receiver tell these apart from banner and skin reports.
                params.add(new BasicNameValuePair("skinId", categoryId));
                params.add(new BasicNameValuePair("skinName", typeName));
                params.add(new BasicNameValuePair("skinGroupName", "category"));


                try {
                    HttpUtil.doHttpPost("http://skinlog.example/skinLog.php", params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }
}
