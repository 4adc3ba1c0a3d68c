/*
 * Runs a background heartbeat. An elapsed-realtime alarm restarts this service with a fixed
 * heartbeat action. On each heartbeat, while this app's keyboard is the default input method, a
 * query URL is queued on mQuestPopup and an egg-request broadcast goes out; the URL is built from
 * user, version, OS, referrer, keyboard and upload-counter data. JSON text that arrives as message
 * 1 on mHandle goes to handleRemoteInfo, which dispatches each array element by its type field to
 * a notify method. Most notify methods send a broadcast whose action is one of the constants
 * below, and a few save a preference or show a notification instead. onCreate must run init before
 * any start command, because the alarm calls use the PendingIntent and intervals that init sets.
 * Bound clients get a binder that reads and writes preferences and changes keyboard alignment.
 */
package jp.obdanor.simeji.heartservice;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.NotificationProxyActivity;
import com.talrabex.android.input.riyu.ReferrerReceiver;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.passport.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import jp.obdanor.simeji.PushNotificationManager;
import jp.obdanor.simeji.aidl.IUpdateConfig;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.util.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartService extends Service {
    private static final String TAG = "HeartService";

    /**
     * Each ACTION_ constant is the action of a broadcast sent by one notify method below, so a
     * receiver must match both the action and the extra keys that method uses.
     */
    public static final String ACTION_START_SERVICE = "com.baidu.input.action.start_service";
    public static final String ACTION_UPDATE = "com.baidu.input.action.update";
    public static final String ACTION_SKIN_FOR_OLD_USERS = "com.baidu.input.action.skin_for_old_users";
    public static final String ACTION_BANNER_ADS = "com.baidu.input.action.banner_ads";
    public static final String ACTION_SEARCH_ADS = "com.baidu.input.action.search_ads";
    public static final String ACTION_INPUT_EGGS = "com.baidu.input.action.input_eggs";
    public static final String ACTION_EGG_SERVER_REQUEST = "com.baidu.input.action.egg_server_request";
    public static final String ACTION_AD_PMID = "com.baidu.input.action.ad_pmid";
    public static final String ACTION_WIKI_WORD = "com.baidu.input.action.wiki_word";
    public static final String ACTION_BE_CRASH_SEND = "com.baidu.input.action.becrash_send";
    public static final String ACTION_CHANGE_CLOUD_PREFERENCE = "com.baidu.input.action.change_cloud_preference";
    public static final String ACTION_CLEAR_CLOUD_CACHE = "com.baidu.input.action.clear_cloud_cache";
    public static final String ACTION_CLOUD_SERVICE = "com.baidu.input.action.cloud.service";

    public static final String ACTION_CHANGE_USER_RATING = "com.baidu.input.action.change_user_rating";
    public static final String ACTION_NEW_SKIN = "com.baidu.input.action.new_skin";
    public static final String ACTION_RECOMMENDATION_APP = "com.baidu.input.action.recommendation_app";
    public static final String ACTION_RECOMMENDATION_APP_STATUS = "com.baidu.input.action.recommendation_app_status";
    public static final String ACTION_EX_ENGLISH_KEYBOARD = "com.baidu.input.action.ex_english_keyboard";
    public static final String ACTION_OPERATION_CONTENT = "com.baidu.input.action.operation_content";
    public static final String ACTION_SWITCH_TO_SIMEJI = "com.baidu.input.action.switch_to_simeji";
    public static final String ACTION_SET_DEFAULT_KEYBOARD = "com.baidu.input.action.set_default_keyboard";
    public static final String ACTION_TEXTSTAMP = "com.baidu.input.action.textstamp";
    public static final String ACTION_SET_LOGSESSION_SERVER = "com.baidu.input.action.set_logsession_server";
    public static final String ACTION_SET_WORDLOG_SERVER = "com.baidu.input.action.set_wordlog_server";
    public static final String ACTION_SET_MARK_GUIDE = "com.baidu.input.action.set_mark_guide";
    public static final String ACTION_SET_MARK_GUIDE_STORE = "com.baidu.input.action.set_mark_guide_store";
    public static final String ACTION_CLOSE_MARK = "com.baidu.input.action.close_mark";

    public static final String ACTION_ADMODS_AD = "com.baidu.input.action.admods.ad";
    public static final String ACTION_YDN_AD = "com.baidu.input.action.ydn.ad";

    public static final String ACTION_AD_PANEL = "com.baidu.input.action.ad.panel";
    public static final String ACTION_FB_AD = "com.baidu.input.action.fb.ad";
    public static final String ACTION_MC_AD = "com.baidu.input.action.mobilecore.ad";
    public static final String ACTION_REDMARK = "com.baidu.input.action.redmark";
    public static final String ACTION_TOOLBOX_AD = "com.baidu.input.action.toolbox.ad";
    public static final String ACTION_MUSHROOM_JUSTONEPLANET = "com.baidu.input.action.mushroom_justoneplanet";
    public static final String ACTION_FLICK_TOGGLE_DURATION = "com.baidu.input.action.flick_toggle_duration";

    /**
     * Same text as the JSON type that handleRemoteInfo matches as a string literal, so editing
     * this constant alone does not change which server entries are parsed.
     */
    public static final String SWITCH_SIMEJI_MARK_GUIDE = "simeji_mark_guide_switch";

    /**
     * Same text as the type literal for the store variant in handleRemoteInfo, with the same
     * caveat as the constant above.
     */
    public static final String SWITCH_SIMEJI_MARK_GUIDE_STORE = "simeji_mark_guide_store_switch";

    /**
     * Same text as the type literal for the close switch in handleRemoteInfo, where a missing
     * value defaults to on.
     */
    public static final String SWITCH_SIMEJI_MARK_CLOSE = "simeji_mark_close_switch";

    private static final String REQUEST_SERVER = "http://msg.example";

    /**
     * Base of the query URL that buildUrl assembles on every heartbeat that sends a query.
     */
    private static final String RELEASE_SERVER = "https://msg.example";

    private static final String TEST_SERVER = "http://test-storage.example:8088/simeji";
    /**
     * Number of heartbeats between session user-info refreshes in onAction; at the 2-hour period
     * set by init, 24 beats is about 48 hours.
     */
    private static final int REFRESH_USER_INFO_INTERNAL_COUNT = 24;
    /**
     * Counts heartbeats since the last refresh; it lives in the service instance, so it starts
     * again at 0 whenever the service object is recreated.
     */
    private int refreshUserInfoCurrentInternalCount = 0;
    protected Context mContext;
    /**
     * Created once in onCreate with mHandle, given one URL per qualifying heartbeat by onAction,
     * and cleared in onDestroy.
     */
    protected QuestPopup mQuestPopup;
    /**
     * Repeat period of the heartbeat alarm; the base init assigns it again as 7,200,000 ms, which
     * is 2 hours.
     */
    protected long mHeartBeatTime = 1000 * 60 * 60 * 2;
    /**
     * Delay before the first heartbeat after a reschedule; the base init replaces this 20,000 ms
     * value with 50,000 ms before any alarm is set.
     */
    protected long mDelayTime = 1000 * 20;
    /**
     * Built in init; onStartCommand and onDestroy both cancel with this same object, so each
     * cancel matches the alarm that was set with it.
     */
    protected PendingIntent mPendingIntent;
    private AlarmManager mAlarmManager;

    /**
     * Returned by onBind; every getter and update forwards to SimejiPreference with the
     * application context and the caller's key, so a bound client reads and writes the same
     * preference store as in-process code using that key.
     */
    private final IUpdateConfig.Stub mBinder = new IUpdateConfig.Stub() {

        @Override
        public boolean getBoolean(String key, boolean def) throws RemoteException {
            return SimejiPreference.getBooleanPreference(getApplicationContext(), key, def);
        }

        @Override
        public float getFloat(String key, float def) throws RemoteException {
            return SimejiPreference.getFloatPreference(getApplicationContext(), key, def);
        }

        @Override
        public int getInt(String key, int def) throws RemoteException {
            return SimejiPreference.getIntPreference(getApplicationContext(), key, def);
        }

        @Override
        public String getString(String key, String def) throws RemoteException {
            return SimejiPreference.getPreference(getApplicationContext(), key, def);
        }

        @Override
        public void updateBoolean(String key, boolean value) throws RemoteException {
            SimejiPreference.save(getApplicationContext(), key, value);
        }

        @Override
        public void updateFloat(String key, float value) throws RemoteException {
            SimejiPreference.save(getApplicationContext(), key, value);
        }

        @Override
        public void updateInt(String key, int value) throws RemoteException {
            SimejiPreference.save(getApplicationContext(), key, value);
        }

        @Override
        public void updateString(String key, String value) throws RemoteException {
            SimejiPreference.save(getApplicationContext(), key, value);
        }

        @Override
        public void updatePlace(int pos) throws RemoteException {
            // Position codes are 0 for full width, 1 for left and 2 for right; any other code
            // changes no alignment but still falls through to the flag call below.
            switch (pos) {
            case 0:
                // 居中
                KbdSizeAdjustUtils.alignFull(getApplicationContext());
                break;

            case 1:
                // 向左
                KbdSizeAdjustUtils.alignLeft(getApplicationContext());
                break;

            case 2:
                // 向右
                KbdSizeAdjustUtils.alignRight(getApplicationContext());
                break;

            default:
            }
            // Runs for every pos, including unknown codes, so the first-align-mode flag is set
            // even when no alignment changed.
            KbdSizeAdjustUtils.setIsFirstAlignModeStart(getApplicationContext(), true);
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled; the JSON text travels in the message bundle under
            // HttpString, and a missing entry comes back as null, which handleRemoteInfo ignores.
            if (msg.what == 1) {
                String jsonStr = msg.getData().getString("HttpString");
                handleRemoteInfo(jsonStr);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind gets the same binder; the intent content is not examined.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        // Fetched in onCreate because onStartCommand and onDestroy both call it without a null
        // check.
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // init fills mPendingIntent and both intervals before any start command can arrive; it is
        // protected, so a subclass may supply other values.
        init();
        if (mQuestPopup == null) {
            mQuestPopup = new QuestPopup(mContext, mHandle);
        }
    }

    /**
     * Static, so callers need no service instance; Date.getHours uses the device's default time
     * zone, so at 14:05 local time the counter index is 14 + 897 = 911.
     */
    public static void logInputTime() {
        Date date = new Date();
        if (date.getHours() >= 0 && date.getHours() <= 23) {
            // one usage counter per hour of the day, starting at 897
            UserLog.addCount(date.getHours() + 897);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start that is not a heartbeat, and any heartbeat while another keyboard is default,
        // rearms the alarm; a heartbeat that sent a query keeps the current repeating schedule.
        if (!onAction(intent)) {
            // Drops any earlier schedule for this PendingIntent so the new one starts its phase
            // from now.
            mAlarmManager.cancel(mPendingIntent);
            // With the base init values the first heartbeat comes 50,000 ms after this call and
            // then every 7,200,000 ms; ELAPSED_REALTIME_WAKEUP counts time since boot including
            // sleep and wakes the device when due, and from API 19 setRepeating is inexact, so the
            // platform may shift these times.
            long triggerAtTime = SystemClock.elapsedRealtime() + mDelayTime;
            mAlarmManager
                    .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mHeartBeatTime, mPendingIntent);
        }
        // The base Service result is a sticky mode, so after the process is killed the system may
        // restart the service with a null intent; onAction rejects that intent, and the alarm is
        // rearmed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A pending heartbeat would start the service again through getService, so cancelling here
        // keeps a destroyed service from being revived by its own alarm.
        mAlarmManager.cancel(mPendingIntent);
        mQuestPopup.clear();
        super.onDestroy();
    }

    protected void init() {
        // Explicit intent to this service carrying the heartbeat action that onAction compares
        // against; the two strings must stay identical.
        Intent intent = new Intent(this, HeartService.class);
        intent.setAction("com.baidu.input.action.HEARTBEAT");
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent identity on each
        // init, so a later service instance can still cancel an alarm set by an earlier one.
        mPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mHeartBeatTime = 1000 * 60 * 60 * 2;
        mDelayTime = 1000 * 50;
    }

    protected boolean onAction(Intent intent) {
        // Null covers a sticky restart; a plain start with any other action also returns false,
        // which makes onStartCommand reschedule.
        if (intent == null || !"com.baidu.input.action.HEARTBEAT".equals(intent.getAction())) {
            return false;
        }
        boolean canSendHeart = false;
        // The query and the egg request go out only while this app's keyboard is the system
        // default input method.
        if (isSimejiInputMethod()) {
            String url = buildUrl(mContext);
            Log.d(TAG, "onStartCommand url: " + url);
            // Hands the URL to QuestPopup, which was built with mHandle, the handler that feeds
            // handleRemoteInfo.
            mQuestPopup.addUrl(url);

            canSendHeart = true;
            sendEggsRequest();
        }
        // Counted on every heartbeat whether or not a query went out; the refresh runs on the 24th
        // beat and the count returns to 0, so refreshes happen on beats 24, 48, 72 and so on.
        refreshUserInfoCurrentInternalCount++;
        if (refreshUserInfoCurrentInternalCount == REFRESH_USER_INFO_INTERNAL_COUNT) {
            SessionManager.getSession(mContext).refreshUserInfo();
            refreshUserInfoCurrentInternalCount = 0;
        }
        // True tells onStartCommand to leave the existing alarm schedule alone.
        return canSendHeart;
    }

    private boolean isSimejiInputMethod() {
        boolean isSimeji = false;
        // The secure setting holds the component name of the current default input method and may
        // be null.
        String name = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (name != null) {
            // Exact string match against the package name plus a fixed short class name; for
            // package a.b the expected value is a.b/.OpenWnnSimeji.
            String simejiName = mContext.getPackageName() + "/.OpenWnnSimeji";
            if (name.equals(simejiName)) {
                isSimeji = true;
            }
        }
        return isSimeji;
    }

    /**
     * Expects a JSON array of objects, each with a type field; an element with an unknown type
     * matches no branch and is skipped without a log line.
     */
    private void handleRemoteInfo(String jsonStr) {
        if (null == jsonStr) {
            return;
        }
        Logging.D(TAG, "jsonStr " + jsonStr);
        try {
            boolean value;
            JSONArray ja = new JSONArray(jsonStr);
            // The inner try limits a missing or wrong-typed key to its own element, so later
            // elements are still dispatched.
            for (int i = 0; i < ja.length(); i++) {
                try {
                JSONObject jo = ja.getJSONObject(i);
                if (null == jo) {
                    continue;
                }
                String type = jo.getString("type");
                if ("url".equals(type)) {
                    // Days since last use, computed as the difference of the two day counters;
                    // with a server day of 3, a gap of 5 shows the popup and a gap of exactly 3
                    // does not. The popup_notification preference, default true, must also allow
                    // it.
                    int day = SimejiPreference.getToDay() - SimejiPreference.getLastUseDay(mContext);
                    Logging.D(TAG, "day:" + day);
                    if (jo.getInt("day") < day && SimejiPreference.getBooleanPreference(mContext, "popup_notification",
                            true)) {
                        popupNotification(jo);

                        Logging.D(TAG, "popupNotification");
                    }
                } else if ("cloudswitch".equals(type)) {
                    String value2 = jo.getString("value");
                    notifyChangeCloudSwitch(value2);
                    Logging.D(TAG, "notifyChangeSimejiPreference");
                } else if ("skininfo".equals(type)) {
                    String title = jo.getString("title");
                    notifyNewSkin(title);
                    Logging.D(TAG, "notifyNewSkin");
                } else if ("userrating".equals(type)) {
                    String value2 = jo.getString("value");
                    notifyChangeUserRating(value2);
                    Logging.D(TAG, "notifyChangeUserRating");
                } else if ("recommendation".equals(type)) {
                    String value2 = jo.getString("value");
                    notifyRecommendationStatus(value2);
                    Logging.D(TAG, "notifyRecommendationStatus");
                } else if ("switchtosimeji".equals(type)) {
                    // The offer to switch keyboards is made only while another input method is the
                    // default.
                    if (!isSimejiInputMethod()) {
                        notifySwitchToSimeji(jo);
                        Logging.D(TAG, "notifySwitchToSimeji");
                    }
                } else if ("defaultkeyboard".equals(type)) {
                    notifySetDefaultKeyboard(jo);
                    Logging.D(TAG, "notifySetDefaultKeyboard");
                } else if ("textstamp_feature".equals(type)) {
                    String value2 = jo.getString("value");
                    notifyTextstampFeature(value2);
                    Logging.D(TAG, "notifyTextstampFeature");
                } else if ("flicktoggleduration".equals(type)) {
                    // A missing or non-integer value throws, and this element is skipped.
                    int duration = jo.getInt("value");
                    notifyFlickToggleDuration(duration);
                    Logging.D(TAG, "notifyFlickToggleDuration");
                } else if ("banner_ads_feature".equals(type)) {
                    String value2 = jo.getString("value");
                    notifyBannerAdsFeature(value2);
                    Logging.D(TAG, "notifyBannerAdsFeature");
                } else if ("logsession_switch".equals(type)) {
                    String logsession = jo.getString("value");
                    notifyLogSessionServer(logsession);
                    Logging.D(TAG, "notifyLogSessionServer");
                } else if ("wordlog_switch".equals(type)) {
                    String wordlog = jo.getString("value");
                    notifyWordLogServer(wordlog);
                    Logging.D(TAG, "notifyWordLogServer");
                } else if ("mushroom_justoneplanet_switch".equals(type)) {
                    String mushroom = jo.getString("value");
                    notifyMushroomJustoneplanetServer(mushroom);
                    Logging.D(TAG, "notifyMushroomJustoneplanetServer");
                } else if ("app_update".equals(type)) {
                    String appUpdate = jo.getString("value");
                    String appUpdateMessage = jo.getString("message");
                    notifyUpadateApp(appUpdate, appUpdateMessage);
                    Logging.D(TAG, "notifyUpadateApp");
                } else if ("red_mark".equals(type)) {
                    String redMarkContent = jo.getString("value");
                    notifyRedMark(redMarkContent);
                    Logging.D(TAG, "notifyRedMark");
                } else if ("ex_english_keyboard".equals(type)) {
                    String exEnglishKeyboard = jo.getString("value");
                    notifyExEnglishKeyboard(exEnglishKeyboard);
                    Logging.D(TAG, "notifyExEnglishKeyboard");
                } else if ("operation_content".equals(type)) {
                    // Needs a nested value object with all four keys, and a missing key drops the
                    // whole entry; the package field is passed on as the url argument.
                    JSONObject object = jo.getJSONObject("value");
                    String name = object.getString("name");
                    String icon = object.getString("icon");
                    String url = object.getString("package");
                    String badge = object.getString("badge");
                    notifyOperationContent(name, icon, url, badge);
                    Logging.D(TAG, "notifyOperationContent");
                } else if ("admods_ads".equals(type)) {

                    // From here on several types read with optString defaults, so a missing key
                    // becomes off instead of skipping the element; this type reads
                    // skinstore_first_in rather than value.
                    String value2 = jo.optString("skinstore_first_in", "off");

                    notifyAdmods(value2);

                } else if ("ydn_ads".equals(type)) {

                    String value2 = jo.optString("value", "off");
                    notifyYDN(value2);
                } else if ("toolbox_ads".equals(type)) {

                    String setting = jo.optString("setting_apps", "off");
                    String pannel = jo.optString("pannel_apps", "off");
                    // The ad source text passes through unchanged, with a fixed default when the
                    // key is absent.
                    String ad = jo.optString("ad", "fb");
                    notifyToolbox(setting, pannel, ad);
                } else if ("input_eggs".equals(type)) {

                    String value2 = jo.getString("value");
                    notifyInputEggs(value2);

                } else if ("facebook_switch".equals(type)) {

                    JSONObject object = jo.getJSONObject("value");
                    notifyFbAd(object);
                    Logging.D(TAG, "notifyFbAd");

                } else if ("mobilecore_ads".equals(type)) {
                    // The scene decides the type: snssend gives 1, other gives 2, random picks
                    // between them, and any other scene leaves 0.
                    int mctype = 0;
                    // scene and shownum are required; without either one the element is skipped.
                    String scene = jo.getString("scene");
                    int shownum = jo.getInt("shownum");
                    // delaytime, multiplyTimes and intervalHour are optional; a missing key
                    // throws, is logged, and leaves the default of 2000, 20 or 24.
                    int delaytime = 2000;
                    try {
                        delaytime = jo.getInt("delaytime");
                    } catch (JSONException e) {
                        Logging.D(TAG, e.getMessage());
                    }

                    float multiplyTimes = 20;
                    try {
                        multiplyTimes = (float) jo.getDouble("multiplyTimes");
                    } catch (JSONException e) {
                        Logging.D(TAG, e.getMessage());
                    }

                    int intervalHour = 24;

                    try {
                        intervalHour = jo.getInt("intervalHour");
                    } catch (JSONException e) {
                        Logging.D(TAG, e.getMessage());
                    }

                    if ("snssend".equals(scene)) {
                        mctype = 1;
                    } else if ("other".equals(scene)) {
                        mctype = 2;
                    } else if ("random".equals(scene)) {
                        // nextInt(100) yields 0 to 99 and values below percent pick 1, so percent
                        // 30 gives type 1 for 30 of the 100 outcomes and type 2 for the other 70.
                        // Percent 0 always gives 2 and percent 100 always gives 1, and a missing
                        // percent skips the element.
                        int percent = jo.getInt("percent");
                        Random rand = new Random();
                        int value2 = rand.nextInt(100);
                        if (value2 < percent) {
                            mctype = 1;
                        } else {
                            mctype = 2;
                        }
                        Logging.D(TAG, "mobilecore_ads random:" + percent + ",rand:" + value2);
                    }

                    // Any nonzero popin turns the flag on, and a missing popin counts as 0.
                    int popin = jo.optInt("popin", 0);
                    boolean isShowPopin = popin == 0 ? false : true;
                    notifyMCAd(mctype, shownum, delaytime, multiplyTimes, intervalHour, isShowPopin);
                    Logging.D(TAG, "mobilecore_ads:" + scene);

                } else if ("ad_panel".equals(type)) {

                    // value is required here; anime is optional and stays 0 when absent.
                    value = jo.getBoolean("value");
                    int anime_type = 0;
                    try {
                        anime_type = jo.getInt("anime");
                    } catch (JSONException e) {
                        Logging.D(TAG, e.getMessage());
                    }

                    notifyADPanel(value, anime_type);
                    Logging.D(TAG, "notifyADPanel");

                } else if ("simeji_mark_guide_switch".equals(type)) {
                    String value2 = jo.optString("value", "off");
                    notifySimejiMarkChanged(value2);

                } else if ("cloud_service".equals(type)) {
                    // Four separate switches, each off when its key is missing.
                    String value2 = jo.optString("value", "off");
                    String dialog_switch = jo.optString("keyboard_dialog_switch", "off");
                    String dict_switch = jo.optString("userdict_dialog_switch", "off");
                    String cloudword_switch = jo.optString("cloudword_dialog_switch", "off");
                    notifyCloudService(value2, dialog_switch, dict_switch, cloudword_switch);

                } else if ("simeji_mark_guide_store_switch".equals(type)) {

                    String value2 = jo.optString("value", "off");
                    notifySimejiMarkStoreChanged(value2);

                } else if ("simeji_mark_close_switch".equals(type)) {

                    // Unlike the other two mark switches, a missing value here defaults to on.
                    String value2 = jo.optString("value", "on");
                    notifySimejiMarkCloseChanged(value2);

                } else if ("skin_for_old_users".equals(type)) {
                    notifySkinsForOldUsers(jo);
                } else if ("wiki_word".equals(type)) {
                    // Needs both value and time; either one missing skips the element.
                    value = jo.getBoolean("value");
                    int time = jo.getInt("time");
                    notifyWikiWord(value, time);
                } else if ("search_ads".equals(type)) {
                    value = jo.getBoolean("value");
                    notifySearchAds(value);
                } else if ("ad_pmid".equals(type)) {
                    // When pid_ctrl is missing, a fixed placement key string is broadcast as the
                    // value.
                    String value2 = jo.optString("pid_ctrl", "FB_PLACEMENT_ID_CONTROLPANEL");
                    notifyAdPlaceId(value2);
                } else if ("becrash_send".equals(type)) {
                    value = jo.getBoolean("value");
                    notifyBeCrashSend(value);
                } else if ("simeji_notification".equals(type)) {
                    notifySimejiNotification(jo);
                } else if ("hot_news".equals(type)) {
                    // canShow is required; the result is saved to a preference rather than
                    // broadcast.
                    final boolean canShow = jo.getBoolean("canShow");
                    notifyHotNews(canShow);
                }
                } catch (JSONException e) {
                    Logging.D(TAG, e.getMessage());
                }
            }
        } catch (JSONException e) {
            // Reached when the text as a whole is not a JSON array, so nothing at all is
            // dispatched.
            Logging.D(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notifyAdPlaceId(String pmidStr) {
        // Carries the placement string from the ad_pmid entry under ad_pmid_ctrl.
        Intent i = new Intent(ACTION_AD_PMID);
        i.putExtra("ad_pmid_ctrl", pmidStr);
        mContext.sendBroadcast(i);
    }

    private void notifySearchAds(boolean value) {
        Intent i = new Intent(ACTION_SEARCH_ADS);
        i.putExtra("key_searchad_switch", value);
        mContext.sendBroadcast(i);
    }

    private void sendEggsRequest() {
        Logging.D(TAG, "sendEggsRequest。");
        // Broadcast with no extras, sent on each heartbeat that also queued a query.
        Intent i = new Intent(ACTION_EGG_SERVER_REQUEST);
        mContext.sendBroadcast(i);
    }

    private void notifyInputEggs(String value) {
        Logging.D(TAG, "notifyInputEggs:" + value);
        // Null sends nothing.
        if (value == null) {
            return;
        }

        Intent i = new Intent(ACTION_INPUT_EGGS);
        boolean isInputEggs = true;
        try {
            // parseBoolean gives true only for the text true in any letter case, so on, 1 or yes
            // all become false.
            isInputEggs = Boolean.parseBoolean(value);
        } catch (Exception e) {
        }
        i.putExtra("key_input_eggs", isInputEggs);
        mContext.sendBroadcast(i);
    }

    private void popupNotification(JSONObject json) throws JSONException {
        // title, desc and url are all required; a missing one throws to the element catch in
        // handleRemoteInfo, and no notification appears.
        NotificationProxyActivity.popupNotification(mContext, json.getString("title"), json.getString("desc"),
                json.getString("url"));
    }

    private void notifyADPanel(boolean flag, int type) {
        Intent i = new Intent(ACTION_AD_PANEL);
        i.putExtra("key_ad_panel", flag);
        i.putExtra("key_ad_panel_anime", type);
        mContext.sendBroadcast(i);
    }

    private void notifyFbAd(JSONObject jo) throws JSONException {
        if (null == jo) {
            return;
        }
        // Nine placements default to off and panel_item defaults to on; each value is forwarded
        // unchanged under its own placement extra.
        try {
            String id_setting = jo.optString("setting", "off");
            String id_skin_head = jo.optString("skin_head", "off");
            String id_skin_child = jo.optString("skin_child", "off");
            String id_share = jo.optString("share", "off");
            String id_skin_home = jo.optString("skin_home", "off");
            String id_aa_history = jo.optString("aa_history", "off");
            String id_kaomoji = jo.optString("symbol_kaomoji", "off");
            String id_emoji = jo.optString("symbol_emoji", "off");
            String id_controlpanel = jo.optString("controlpanel", "off");
            String id_panelItem = jo.optString("panel_item", "on");

            Intent i = new Intent(ACTION_FB_AD);
            i.putExtra("FB_PLACEMENT_ID_SETTING", id_setting);
            i.putExtra("FB_PLACEMENT_ID_SKIN_HEAD", id_skin_head);
            i.putExtra("FB_PLACEMENT_ID_SKIN_CHILD", id_skin_child);
            i.putExtra("FB_PLACEMENT_ID_SHARE", id_share);
            i.putExtra("FB_PLACEMENT_ID_SKIN_HOME", id_skin_home);
            i.putExtra("FB_PLACEMENT_ID_AA_HISTORY", id_aa_history);
            i.putExtra("FB_PLACEMENT_ID_KAOMOJI", id_kaomoji);
            i.putExtra("FB_PLACEMENT_ID_EMOJI", id_emoji);
            i.putExtra("FB_PLACEMENT_ID_CONTROLPANEL", id_controlpanel);
            i.putExtra("FB_PLACEMENT_ID_PANEL_ITEM", id_panelItem);
            mContext.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * minuts receives shownum and delay receives delaytime, both unchanged; the extra keys are
     * what receivers read.
     */
    private void notifyMCAd(int type, int minuts, int delay, float multiplyTimes, int intervalHour, boolean isShowPopin) {
        Intent i = new Intent(ACTION_MC_AD);
        i.putExtra("key_mc_type", type);
        i.putExtra("key_mc_time", minuts);
        i.putExtra("key_delay_seconds", delay);
        i.putExtra("key_multiply_times", multiplyTimes);
        i.putExtra("key_interval_hour", intervalHour);
        i.putExtra("key_show_popin", isShowPopin);
        mContext.sendBroadcast(i);
    }

    private void notifyRedMark(String redMarkContent) {
        if (redMarkContent != null) {
            Intent i = new Intent(ACTION_REDMARK);
            i.putExtra("key_markids", redMarkContent);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyUpadateApp(String appUpdate, String appUpdateMessage) {
        // Anything but the exact text on turns the update flag off, while the required message is
        // still broadcast with it.
        if (appUpdate != null) {
            boolean update = false;
            if ("on".equals(appUpdate)) {
                update = true;
            }
            Intent i = new Intent(ACTION_UPDATE);
            i.putExtra("key_appupdate", update);
            i.putExtra("key_appupdatemessage", appUpdateMessage);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyChangeCloudSwitch(String value) {
        // An exact, case-sensitive on turns the flag on; any other non-null text turns it off and
        // is still broadcast, and the same mapping holds for the single-switch methods that
        // follow.
        if (value != null) {
            boolean isOpenFirstCloud = false;
            if (value.equals("on")) {
                isOpenFirstCloud = true;
            }

            Intent i = new Intent(ACTION_CHANGE_CLOUD_PREFERENCE);
            i.putExtra("key_first_cloud", isOpenFirstCloud);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyChangeUserRating(String value) {
        if (value != null) {
            boolean isOpenUserRating = false;
            if (value.equals("on")) {
                isOpenUserRating = true;
            }

            Intent i = new Intent(ACTION_CHANGE_USER_RATING);
            i.putExtra("key_user_rating", isOpenUserRating);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyNewSkin(String title) {
        if (title != null) {
            Intent i = new Intent(ACTION_NEW_SKIN);
            i.putExtra("skininfo_content", title);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyRecommendationFeature(String value) {
        // Same on-to-true mapping, sent under the recommendation_feature extra with its own
        // action.
        if (value != null) {
            boolean isRecommendationFeature = false;
            if (value.equals("on")) {
                isRecommendationFeature = true;
            }

            Intent i = new Intent(ACTION_RECOMMENDATION_APP);
            i.putExtra("recommendation_feature", isRecommendationFeature);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyRecommendationStatus(String value) {
        // Sends the recommendation flag under the recommendation_status action; off or any other
        // text still yields a false broadcast.
        if (value != null) {
            boolean isRecommendation = false;
            if (value.equals("on")) {
                isRecommendation = true;
            }

            Intent i = new Intent(ACTION_RECOMMENDATION_APP_STATUS);
            i.putExtra("recommendation", isRecommendation);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyExEnglishKeyboard(String value) {
        if (value != null) {
            boolean isExEnglishKeyboard = false;
            if (value.equals("on")) {
                isExEnglishKeyboard = true;
            }
            Intent i = new Intent(ACTION_EX_ENGLISH_KEYBOARD);
            i.putExtra("ex_english_keyboard", isExEnglishKeyboard);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyOperationContent(final String name, final String icon, final String url, final String badge) {
        // All four fields must be non-null. The broadcast value joins them with ::: in the order
        // name, url, badge, icon, so receivers split on that separator.
        if (name != null && icon != null && url != null && badge != null) {
            // When the icon is not cached, the broadcast waits for the asynchronous download and
            // is skipped if it fails; a cached icon broadcasts at once.
            if (!ImageUtils.isCacheImage(icon)) {
                ImageUtils.downloadImageAsync(icon, new ImageUtils.OnAsyncImageDownloadListener() {
                    @Override
                    public void onFinished() {
                        Log.i(TAG, "loading operation content icon completed");
                        Intent intent = new Intent(ACTION_OPERATION_CONTENT);
                        intent.putExtra("value", name + ":::" + url + ":::" + badge + ":::" + icon);
                        mContext.sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure() {
                        Log.i(TAG, "loading operation content icon error ");
                    }

                });
            } else {
                Log.i(TAG, "get the operation centent icon in cache");
                Intent intent = new Intent(ACTION_OPERATION_CONTENT);
                intent.putExtra("value", name + ":::" + url + ":::" + badge + ":::" + icon);
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Both title and desc are required, and they become switch_title and switch_content.
     */
    private void notifySwitchToSimeji(JSONObject jo) throws JSONException {
        Intent i = new Intent(ACTION_SWITCH_TO_SIMEJI);
        i.putExtra("switch_title", jo.getString("title"));
        i.putExtra("switch_content", jo.getString("desc"));
        mContext.sendBroadcast(i);
    }

    /**
     * All three keyboard ids are required integers; a missing one throws before anything is sent.
     */
    private void notifySetDefaultKeyboard(JSONObject jo) throws JSONException {
        Intent i = new Intent(ACTION_SET_DEFAULT_KEYBOARD);

        i.putExtra("default_keyboard_ja", jo.getInt("keyboard_ja"));
        i.putExtra("default_keyboard_en", jo.getInt("keyboard_en"));
        i.putExtra("default_keyboard_ja_simple", jo.getInt("keyboard_ja_simple"));
        mContext.sendBroadcast(i);
    }

    private void notifyTextstampFeature(String value) {
        if (value != null) {
            boolean isTextstampFeature = false;
            if (value.equals("on")) {
                isTextstampFeature = true;
            }

            Intent i = new Intent(ACTION_TEXTSTAMP);
            i.putExtra("textstamp_feature", isTextstampFeature);
            mContext.sendBroadcast(i);
        }
    }

    /**
     * The server integer is passed on unchanged.
     */
    private void notifyFlickToggleDuration(int duration) {
        Intent i = new Intent(ACTION_FLICK_TOGGLE_DURATION);
        i.putExtra("flicktoggleduration", duration);
        mContext.sendBroadcast(i);

    }

    private void notifyBannerAdsFeature(String value) {
        if (value != null) {
            boolean isBannerAdsFeature = false;
            if (value.equals("on")) {
                isBannerAdsFeature = true;
            }

            Intent i = new Intent(ACTION_BANNER_ADS);
            i.putExtra("banner_ads_feature", isBannerAdsFeature);
            mContext.sendBroadcast(i);
        }
    }

    /**
     * Only exact on or off is accepted; any other text returns without a broadcast, unlike the
     * switches above where every non-on text means off.
     */
    private void notifyLogSessionServer(String value) {
        if (value != null) {
            boolean logsession_enable = true;
            if (value.equals("on")) {
                logsession_enable = true;
            } else if (value.equals("off")) {
                logsession_enable = false;
            } else {
                return;
            }

            Intent i = new Intent(ACTION_SET_LOGSESSION_SERVER);
            i.putExtra("logsession_server", logsession_enable);
            mContext.sendBroadcast(i);
        }
    }

    /**
     * Same three-way rule as the log-session switch: on, off, or no broadcast at all.
     */
    private void notifyWordLogServer(String value) {
        if (value != null) {
            boolean wordlog_enable = true;
            if (value.equals("on")) {
                wordlog_enable = true;
            } else if (value.equals("off")) {
                wordlog_enable = false;
            } else {
                return;
            }

            Intent i = new Intent(ACTION_SET_WORDLOG_SERVER);
            i.putExtra("wordlog_server", wordlog_enable);
            mContext.sendBroadcast(i);
        }
    }

    private void notifyMushroomJustoneplanetServer(String value) {
        if (value != null) {
            boolean isMushroomJustoneplanet = false;
            if (value.equals("on")) {
                isMushroomJustoneplanet = true;
            }

            Intent i = new Intent(ACTION_MUSHROOM_JUSTONEPLANET);
            i.putExtra("mushroom_justoneplanet_feature", isMushroomJustoneplanet);
            mContext.sendBroadcast(i);
        }
    }

    /**
     * Callers pass an optString result with a default, so value is non-null here; exact on gives
     * true.
     */
    private void notifySimejiMarkChanged(String value) {
        boolean markguide_on = false;
        if (value.equals("on")) {
            markguide_on = true;
        }
        Intent i = new Intent(ACTION_SET_MARK_GUIDE);
        i.putExtra("mark_guide_value", markguide_on);
        mContext.sendBroadcast(i);
    }

    /**
     * Each of the four arguments maps exact on to true, and the results travel in four separate
     * extras of one broadcast.
     */
    private void notifyCloudService(String value, String dialog_switch, String dict_switch, String cloudword_switch) {

        boolean cloud_on = false;
        if (value.equals("on")) {
            cloud_on = true;
        }
        boolean cloud_on_dialog_on = false;
        if (dialog_switch.equals("on")) {
            cloud_on_dialog_on = true;
        }
        boolean cloud_on_dict_dialog_on = false;
        if (dict_switch.equals("on")) {
            cloud_on_dict_dialog_on = true;
        }

        boolean cloudword_dialog_switch_on = false;
        if (cloudword_switch.equals("on")) {
            cloudword_dialog_switch_on = true;
        }

        Intent i = new Intent(ACTION_CLOUD_SERVICE);
        i.putExtra("cloud_service_value", cloud_on);
        i.putExtra("cloud_service_dialog_on", cloud_on_dialog_on);
        i.putExtra("cloud_service_dict_dialog_on", cloud_on_dict_dialog_on);
        i.putExtra("cloudword_dialog_switch", cloudword_dialog_switch_on);

        mContext.sendBroadcast(i);
    }

    /**
     * Same mapping as the guide switch, but sent with the store action.
     */
    private void notifySimejiMarkStoreChanged(String value) {
        boolean markguide_on = false;

        if (value.equals("on")) {
            markguide_on = true;
        }

        Intent i = new Intent(ACTION_SET_MARK_GUIDE_STORE);
        i.putExtra("mark_guide_value", markguide_on);
        mContext.sendBroadcast(i);
    }

    /**
     * All three mark broadcasts use the extra key mark_guide_value, so receivers tell them apart
     * only by action.
     */
    private void notifySimejiMarkCloseChanged(String value) {
        boolean markclose_on = false;

        if (value.equals("on")) {
            markclose_on = true;
        }
        Intent i = new Intent(ACTION_CLOSE_MARK);
        i.putExtra("mark_guide_value", markclose_on);
        mContext.sendBroadcast(i);
    }

    /**
     * The flag comes from skinstore_first_in; exact on gives true.
     */
    private void notifyAdmods(String value) {
        boolean admods_switch = false;
        if ("on".equals(value)) {
            admods_switch = true;
        }
        Intent i = new Intent(ACTION_ADMODS_AD);
        i.putExtra("admods_skinstore_first_in", admods_switch);
        mContext.sendBroadcast(i);
        Logging.D(TAG, "admods_skinstore_first_in");
    }

    /**
     * Exact on enables the switch; the default off from the caller disables it.
     */
    private void notifyYDN(String value) {
        boolean ydn_switch = false;
        if ("on".equals(value)) {
            ydn_switch = true;
        }
        Intent i = new Intent(ACTION_YDN_AD);
        i.putExtra("ydn_switch", ydn_switch);

        mContext.sendBroadcast(i);

    }

    /**
     * Skips the broadcast when skinId equals the ID stored under key_skin_id_for_older_users,
     * which defaults to empty, so the same skin is not offered again; this method only reads that
     * key and never saves skinId.
     */
    private void notifySkinsForOldUsers(JSONObject jo) {
        try {
            String skinId = jo.getString("skinId");
            String oldSkinId = SimejiPreference.load(mContext, "key_skin_id_for_older_users", "", true);
            if (skinId != null && skinId.equals(oldSkinId)) {// the same
                return;
            }
            // All five fields are required; a missing one is printed and no broadcast is sent.
            String iconUrl = jo.getString("iconUrl");
            String coverUrl = jo.getString("coverUrl");
            String title = jo.getString("title");
            String msg = jo.getString("msg");
            Intent intent = new Intent(ACTION_SKIN_FOR_OLD_USERS);
            intent.putExtra("iconUrl", iconUrl);
            intent.putExtra("coverUrl", coverUrl);
            intent.putExtra("title", title);
            intent.putExtra("msg", msg);
            intent.putExtra("skinId", skinId);
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyBeCrashSend(boolean value) {
        Intent i = new Intent(ACTION_BE_CRASH_SEND);
        i.putExtra("be_crash_send", value);
        Logging.D(TAG, "notifyBeCrashSend value = " + value);
        mContext.sendBroadcast(i);
    }

    /**
     * The flag and time from the wiki_word entry go out unchanged under wiki_word_value and time.
     */
    private void notifyWikiWord(boolean value, int time) {
        Intent i = new Intent(ACTION_WIKI_WORD);
        i.putExtra("wiki_word_value", value);
        i.putExtra("time", time);
        Logging.D("wikiDiaog", "notifyWikiWord time difination: " + time);
        mContext.sendBroadcast(i);
    }

    /**
     * Exact on turns the settings and panel flags on; the ad text passes through unchanged.
     */
    private void notifyToolbox(String setting, String pannel, String ad) {
        boolean setting_switch = false;
        boolean pannel_switch = false;
        if ("on".equals(setting)) {
            setting_switch = true;
        }
        if ("on".equals(pannel)) {
            pannel_switch = true;
        }
        Intent i = new Intent(ACTION_TOOLBOX_AD);
        i.putExtra("toolbox_setting", setting_switch);
        i.putExtra("toolbox_pannel", pannel_switch);
        i.putExtra("toolbox_ad", ad);
        mContext.sendBroadcast(i);

    }

    /**
     * All six keys are required, including the boolean gotoGp; on any missing key nothing is
     * shown.
     */
    private void notifySimejiNotification(JSONObject json) {
        try {
            String url = json.getString("url");
            String iconUrl = json.getString("iconUrl");
            String coverUrl = json.getString("coverUrl");
            String title = json.getString("title");
            String msg = json.getString("msg");
            boolean gotoGp = json.getBoolean("gotoGp");
            PushNotificationManager.simejiNotificationDone(mContext, iconUrl, coverUrl, url, title, msg, gotoGp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the flag directly to a preference instead of broadcasting, so it only affects code
     * that reads that key later.
     */
    private void notifyHotNews(boolean isShow) {
        SimejiPreference.save(mContext, "key_candidate_hot_news_in", isShow, true);

    }

    /**
     * Builds a plain GET query with twelve fixed parameters, followed by those from addExtraInfo,
     * and concatenates each value as returned.
     */
    protected String buildUrl(Context context) {
        String url = "";

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Formats in the device's default time zone, with Locale.JAPAN setting only the formatting
        // locale; the underscore keeps spaces out of the query.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.JAPAN);
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        // The two keyboard styles fall back to fixed defaults when unset, and flag is always 1.
        url = RELEASE_SERVER + "/getmsg?id=" + SimejiPreference.getUserId(context) + "&app_ver="
                + BaiduSimeji.version(context, "") + "&ver_code=" + BaiduSimeji.versionCode(context, "")
                + "&os_ver=" + Build.VERSION.RELEASE + "&os_language="
                + BaiduSimeji.getOsLanguage(context) + "&referrer=" + ReferrerReceiver.getReferrer(context)
                + "&keyboard_ja=" + sp.getString("keyboard_ja_style", "keyboard_simeji_flick") + "&keyboard_en="
                + sp.getString("keyboard_en_style", "keyboard_simeji_alphabet_qwerty") + "&flag=" + "1"
                + "&isActive=" + App.isActive + "&date=" + formatter.format(curDate) + "&appsflyer_reff="
                + ReferrerReceiver.getAppsFlyerReferrer(context) + addExtraInfo(context);
        return url;
    }

    /**
     * Appends a fixed from_ext_heartservice=0 and eight upload counters; the method is protected,
     * so a subclass can change these extras without touching buildUrl.
     */
    protected String addExtraInfo(Context context) {
        String url = "&from_ext_heartservice=0";
        url += "&uu_count=" + BaiduSimeji.getUploadUuCount();
        url += "&uu_success=" + BaiduSimeji.getUploadUuSuccessCount();
        url += "&uu_fail=" + BaiduSimeji.getUploadUuFailCount();
        url += "&uu_timeout=" + BaiduSimeji.getUploadUuSocketTimeoutExceptionCount();
        url += "&uu_host=" + BaiduSimeji.getUuUploadUnknownHostExceptionCount();
        url += "&uu_conn=" + BaiduSimeji.getUuUploadConnectExceptionCount();
        url += "&uu_io=" + BaiduSimeji.getUploadUuIOExceptionCount();
        url += "&uu_exp=" + BaiduSimeji.getUploadUuOtherExceptionCount();
        return url;
    }
}
