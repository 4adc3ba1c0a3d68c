/*
 * Holds the settings that decide whether cloud translation is available and which target language
 * it uses, in one eagerly created singleton. init() caches the paid status, orientation, control
 * panel preference, on/off switch and language; until it runs, the fields keep their declared
 * defaults. Languages are int codes in memory and strings in preferences: saveSelectLanguage()
 * writes a code as a string, and initLanguage() maps it back. queryTranslate() debounces requests
 * through one shared runnable, which sends a CLOUD_INPUT_TRANSLATION event to OpenWnn.
 */
package jp.obdanor.simeji.cloudinput.translation;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.co.cymera.openwnn.OpenWnn;

public class CloudTranslationManager {
    /**
     * Each code maps to the preference string "english", "chinese" or "korea" in
     * saveSelectLanguage and initLanguage.
     */
    public static final int CLOUD_ENGLISH = 0;
    public static final int CLOUD_CHINEASE = 1;
    public static final int CLOUD_KOREA = 2;

    public static final String TAG = CloudTranslationManager.class.getName();
    private static final CloudTranslationManager _cloudTranslationManager = new CloudTranslationManager();
    private OpenWnn mWnn;

    private CloudTranslationManager() {
    }

    public void init(OpenWnn wnn) {
        mWnn = wnn;
        Context context = wnn.getApplicationContext();
        mIsPayed = UserInfoHelper.isPayed(context);
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        mPortrait = (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
        mShowControlPanel = SimejiPreference.getBooleanPreference(context, "control_panel_kbd", true);
        mIsCloudTranslationOn = SimejiPreference.getBooleanPreference(context,
                "key_cloud_service_translation_switch", false);
        initLanguage(context);
    }

    public void setPortrait(boolean portait) {
        mPortrait = portait;
    }

    public static CloudTranslationManager getInstance() {
        return _cloudTranslationManager;
    }

    private boolean mIsPayed = false;

    public boolean isPayed() {
        return mIsPayed;
    }

    private boolean mPortrait = true;
    private boolean mShowControlPanel = true;

    /**
     * All three conditions must hold: paid, portrait, and control panel shown.
     */
    public boolean isShowCloudTranslation() {
        return isPayed() && mPortrait && mShowControlPanel;
    }

    private boolean mIsCloudTranslationOn = false;

    /**
     * The preference is read again here, and the cached flag that enableCloudTranslation uses is
     * refreshed.
     */
    public boolean getCloudTranslationOn(Context context) {
        mIsCloudTranslationOn = SimejiPreference
                .getBooleanPreference(context, "key_cloud_service_translation_switch", false);
        return mIsCloudTranslationOn;
    }

    public boolean enableCloudTranslation() {
        Log.d(TAG, "enableCloudTranslation");
        // This uses the cached switch, which reflects the latest init, getCloudTranslationOn or
        // setCloudTranslationOn call.
        return (isShowCloudTranslation() && mIsCloudTranslationOn);
    }

    public void setCloudTranslationOn(Context context, boolean mIsCloudTranslationOn) {
        SimejiPreference.save(context, "key_cloud_service_translation_switch", mIsCloudTranslationOn);
        // single line candidate when cloud input translation opened.
        SimejiPreference.save(context, "single_candidates_line", mIsCloudTranslationOn);
        this.mIsCloudTranslationOn = mIsCloudTranslationOn;
    }

    public boolean isLoginAndPurchased() {
        boolean ret = false;
        return ret;
    }

    public void saveSelectLanguage(Context context, int language) {
        String str;
        switch (language) {
            case CLOUD_ENGLISH:
                str = "english";
                break;
            case CLOUD_CHINEASE:
                str = "chinese";
                break;
            case CLOUD_KOREA:
                str = "korea";
                break;
            // An unknown code is saved as "english", but mLanguage still takes the code passed in
            // until the next init.
            default:
                str = "english";
        }
        SimejiPreference.save(context, "key_cloud_service_language", str);
        mLanguage = language;
    }

    private int mLanguage = CLOUD_ENGLISH;

    public int getCurLanguage() {
        return mLanguage;
    }

    public void queryTranslate(String queryString) {
        // This is a debounce. For example, calls with "a" at 0 ms and "ab" at 100 ms cancel the
        // first post, and a single event carrying "ab" fires at about 300 ms.
        handler.removeCallbacks(translateRunnable);
        // There is only one runnable, so each call overwrites the text that the pending post will
        // send.
        translateRunnable.queryString = queryString;
        handler.postDelayed(translateRunnable, 200l);
    }

    private TranslateRunnable translateRunnable = new TranslateRunnable();
    /**
     * The Handler is bound to the Looper of the thread that first initialises this class, and
     * runnables run on that thread.
     */
    private Handler handler = new Handler();

    public class TranslateRunnable implements Runnable {
        public String queryString;

        @Override
        public void run() {
            // Before init() sets mWnn, a fired query does nothing.
            if (mWnn != null) {
                OpenWnnSimejiEvent event = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.CLOUD_INPUT_TRANSLATION);
                event.stroke = queryString;

                mWnn.onEvent(event);
            }
        }
    }

    /**
     * A missing or unrecognised stored string falls back to English.
     */
    private void initLanguage(Context context) {
        String lan = SimejiPreference.getPreference(context, "key_cloud_service_language",
                "english");
        if ("chinese".equals(lan)) {
            mLanguage = CLOUD_CHINEASE;
        } else if ("korea".equals(lan)) {
            mLanguage = CLOUD_KOREA;
        } else {
            mLanguage = CLOUD_ENGLISH;
        }
    }
}
