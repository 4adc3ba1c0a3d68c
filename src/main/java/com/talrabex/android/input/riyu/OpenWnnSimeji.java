/*
 * Runs the Japanese input method service: it extends the OpenWnnJAJP engine and routes its own
 * event codes through onEvent, handing every other code, and the cases that break out of the
 * switch, to the parent. For mushroom and candy launches, the service hides the keyboard, records
 * the editor package and starts a proxy activity after a short delay. The result comes back
 * through default preferences, and a later onStartInput in the same package posts commitMushroom
 * to apply it. Cloud lookups are debounced through one reusable runnable and accepted only if the
 * composing text still matches. Preference changes are diffed against the last applied snapshot
 * before they reach feedback and views.
 */
package com.talrabex.android.input.riyu;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.copy.CopyAndPasteManager;
import com.talrabex.android.input.riyu.framework.ILauncher;
import com.talrabex.android.input.riyu.framework.IProviderDisplayer;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.PopupProviderDisplayer;
import com.talrabex.android.input.riyu.framework.imp.SymbolPopupProviderDisplayer;
import com.talrabex.android.input.riyu.framework.imp.plus.InputViewPlusFactory;
import com.talrabex.android.input.riyu.framework.imp.plus.SearchAdPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.WikiPlus;
import com.talrabex.android.input.riyu.gif.GifCommit;
import com.talrabex.android.input.riyu.kbd.AbstractKeyboardView;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;
import com.talrabex.android.input.riyu.mashup.MushroomProxyActivity;
import com.talrabex.android.input.riyu.mashup.SocialIMETask;
import com.talrabex.android.input.riyu.mashup.VoiceInputMushroomActivity;
import com.talrabex.android.input.riyu.mashup.WifiServer;
import com.talrabex.android.input.riyu.plugin.PluginWindow;
import com.talrabex.android.input.riyu.symbol.HotInfoDialog;
import com.talrabex.android.input.riyu.symbol.gif.GifSymbol;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.RecommendationUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.ime.engine.ext.ExternalEngine;
import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.ClientSidePreference;
import jp.obdanor.simeji.FeedbackManager;
import jp.obdanor.simeji.ViewEventListener;
import jp.obdanor.simeji.ad.SceneFacade;
import jp.obdanor.simeji.ad.popin.PopinFacade;
import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.ydn.YdnAdFacade;
import jp.obdanor.simeji.cloudinput.CloudInputParser;
import jp.obdanor.simeji.cloudinput.translation.CloudTranslationParser;
import jp.obdanor.simeji.cloudinput.translation.CloudTranslationText;
import jp.obdanor.simeji.cloudservices.GuideToTranslate;
import jp.obdanor.simeji.cloudservices.guide.CloudWordGuider;
import jp.obdanor.simeji.egg.EggsBaseView;
import jp.obdanor.simeji.egg.PluginEnter;
import jp.obdanor.simeji.extdic.ExtDictUpdateAsyncTask;
import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.obdanor.simeji.extdic.ExtendDictionary;
import jp.obdanor.simeji.heartservice.HeartService;
import jp.obdanor.simeji.install.InstructionActivity;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.logsession.AppLog;
import jp.obdanor.simeji.logsession.GlobalValueUtils;
import jp.obdanor.simeji.logsession.LogManager;
import jp.obdanor.simeji.logsession.WordLog;
import jp.obdanor.simeji.newsetting.DialogFeedback;
import jp.obdanor.simeji.newsetting.SettingCloudActivity;
import jp.obdanor.simeji.newsetting.SettingMainActivity;
import jp.obdanor.simeji.newsetting.dictionary.UserDicSyncUtils;
import jp.obdanor.simeji.popupmenu.PopupMenuDialog;
import jp.obdanor.simeji.popupmenu.PopupMushroomDialog;
import jp.obdanor.simeji.preference.net.HttpManager;
import jp.obdanor.simeji.preference.settings.SettingsUploadProcessor;
import jp.obdanor.simeji.ranking.RankingActivity;
import jp.obdanor.simeji.skin.SkinStoreActivity;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.widget.dialog.MaterialDialog;
import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.InputViewManager;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.OpenWnnJAJP;
import jp.co.cymera.openwnn.StrSegment;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The running instance is published in the static sSelf during onCreate and cleared in onDestroy,
 * so static helpers and dialogs built outside the service reach it only while it lives.
 */
public class OpenWnnSimeji extends OpenWnnJAJP {

    /** Delay before the cloud input is accessed (ms). */
    private static final long ACCESS_CLOUD_INPUT_DELAYED = 250L;

    /**
     * AlertDialog to select input method or settings.
     */
    private Dialog mPopupSettingDialog;

    /**
     * A new PopupMushroomDialog is created on every showMushroom call; this field holds the latest
     * one so onConfigurationChanged can dismiss it.
     */
    private Dialog mPopupMushroomDialog;

    private Dialog mPopupCloudGuideDialog;

    /**
     * Created lazily by the SHOW_FEEDBACK event and then reused; its window token is taken from
     * the keyboard view at the moment of creation.
     */
    private Dialog mFeedbackDialog;

    /** support hard keyboard */
    private boolean mHardInputVerifierOn = false;

    /**
     * Recomputed in each onStartInput as "hardKeyboardHidden is not HARDKEYBOARDHIDDEN_YES", so an
     * undefined hidden state also counts as on; it gates the Shift shortcuts and the input
     * verifier in onKeyDown.
     */
    private boolean mHardKeyboardOn;

    /**
     * support cursor on mini qwerty
     */
    private boolean mCursorKeyboardOn = true;

    /**
     * Read from "opt_fullscreen_land" (default true) in onCreate and later replaced by
     * propagateClientSidePreference; both onEvaluateFullscreenMode and
     * onUpdateExtractingVisibility depend on it.
     */
    private boolean mFullscreenLandOn = false;

    /**
     * Result of canFullScreen for the editor passed to the last onStartInput; stale until the next
     * start.
     */
    private boolean mCanFullScreen;

    /**
     * Package of the editor from the last onStartInput; compared with mMushroomTargetPackage to
     * decide whether a returned mushroom or candy result belongs to the editor now bound.
     */
    private String mCurrentBindPackage;

    /**
     * Set in onStartInputView and stays null until the first one; it supplies editor extras to the
     * full-text replace intent and the editor info to GIF and stamp commits.
     */
    private EditorInfo mEditorAttribute;

    /**
     * When this holds a view whose tag is a WnnWord, processKeyEvent consumes Enter while
     * composing instead of passing it on.
     */
    private TextView mFocusedTV;

    /**
     * Three-thread pool created in onCreate; it runs the startup log upload and, on each
     * onStartInputView, mStartDelayRunable. onDestroy shuts it down and nulls it, so nothing may
     * be submitted after that.
     */
    private ExecutorService mUploadService;

    /*
     * Start the Voice Input from MushroomExtention
     * 
     * @attr public
     */
    public static final String VOICEINPUT_CATEGORY = "com.talrabex.android.simeji.VOICE";

    /*
     * Start the replace mechanism.
     * 
     * @attr public
     */
    public static final String REPLACE_CATEGORY = "com.talrabex.android.simeji.REPLACE";

    /**
     * Intent extra key for the target mushroom class that invokeMushroomDirect sends together with
     * REPLACE_DIRECT_CATEGORY.
     */
    public static final String MUSHROOM_CLASS = "mushroom_class";

    public static final String MUSHROOM_PACKAGE = "mushroom_package";

    /*
     * Start the replace mechanism.
     * 
     * @attr public
     */
    public static final String REPLACE_DIRECT_CATEGORY = "com.talrabex.android.simeji.REPLACE_DIRECT";

    /*
     * Start the replace all mechanism.
     * 
     * @attr public
     */
    public static final String REPLACE_ALL_CATEGORY = "com.talrabex.android.simeji.REPLACE_ALL";

    /*
     * For activity report key.
     */
    public static final String REPLACE_KEY = "replace_key";

    /*
     * For activity report key.
     */
    public static final String PACKAGE_KEY = "package";

    /*
     * For replace editor key meta.
     */
    public static final String EDITOR_META_KEY = "editor_meta";

    /**
     * Separating candidates list
     * 
     * @attr public
     */
    public static final String CANDIDATE_SPLIE_TERM = ":s-m-j:";

    public static final String EXTRA_FROM_INSTRUCTION = "extra_from_instruction";

    public static final String EXTRA_FROM_INSTRUCTION_SKIN = "extra_from_instruction_skin";

    public static final String EXTRA_FROM_LONGPRESS = "extra_from_longpress";

    /**
     * Flag value that the LAUNCH_SETTINGS event passes when its mode is SETTINGS_MODE_CLOUD;
     * EXTRA_FROM_SLIDESETTING is used for every other mode.
     */
    public static final String EXTRA_FROM_CLOUDIME = "extra_from_cloud_ime";

    public static final String EXTRA_FROM_SLIDESETTING = "extra_from_slidesetting";

    public static final String EXTRA_FROM_SLIDESKIN = "extra_from_slideskin";

    public static final String EXTRA_FROM_SLIDELOCALSKIN = "extra_from_slidelocalskin";

    /**
     * Bundle key under which launchSettings and launchSetting store the caller's origin flag;
     * nothing is put under this key when the flag is null.
     */
    public static final String EXTRA_LAUNCHSETTING = "extra_launchsetting";

    public static final String CLOSE_TIME_LOG = "false";

    public static final String PREFERENCES_TIMELOG = "timelog";

    public static final String OPEN_TIME_LOG = "notfalseortrue";

    // user log
    public static final String CLOSE_USER_LOG = "false";

    public static final String OPEN_USER_LOG = "notfalseortrue";

    public static final String CLOSE_CANDIDATE_LOG = "false";

    public static final String OPEN_CANDIDATE_LOG = "notfalseortrue";

    public static final String PREFERENCES_LOGGING = "xmllog";

    /**
     * Assigned before super.onCreate runs, so code reached during the parent's initialisation
     * already finds this instance through getInstance(); reset to null in onDestroy.
     */
    private static OpenWnnSimeji sSelf = null;

    public static boolean mNeedShowCloudPopup = false;

    static int count = 0;

    /**
     * Toggled through enableReplaceKey; when true, replaceKeyInLeftProcess and
     * replaceKeyInRightEdge forward cursor-edge handling to the soft keyboard.
     */
    private boolean mIsReplaceKey = false;

    public static final int REINSTALL = 1;

    public static final int REPORT = 2;

    public static final String REINSTALL_KEY = "reinstall";

    public static final String REPORT_KEY = "report";

    /**
     * Default-preferences key under which a JSON array of candidate strings waits for
     * processCandy; clearCandy and clearMushroomAndCandy reset it to an empty string.
     */
    public static final String CANDIDATE_KEY = "candidate_key";

    /**
     * the flag of refresh skin
     */
    private boolean mRefreshSkinPort = false;

    /**
     * Together with mRefreshSkinPort, this is set by refreshSkin and onConfigurationChanged.
     * onStartInputView applies the skin for the current orientation and clears only that
     * orientation's flag, so the other one stays pending until the keyboard next starts in that
     * orientation.
     */
    private boolean mRefreshSkinLand = false;

    /**
     * Created in initSound during onCreate; candidate selection and view events fire through it,
     * and propagateClientSidePreference switches its sound and haptic parts.
     */
    private FeedbackManager feedbackManager;

    /*
     * Intercept the Simeji.
     * 
     * @attr public
     */
    public static final String ACTION_INTERCEPT = "com.talrabex.android.simeji.ACTION_INTERCEPT";

    public static final String ACTION_DIRECT_MUSHROOM = "com.talrabex.android.simeji.ACTION_DIRECT_MUSHROOM";

    /*
     * Input the Simeji.
     * 
     * @attr public
     */
    public static final String ACTION_INPUT = "com.talrabex.android.simeji.ACTION_INPUT";
    
    /**
     * Attribute to be used to input the Simeji.
     * 
     * @attr public
     */
    public static final String ACTION_INJECTION = "com.talrabex.android.simeji.ACTION_INJECTION";

    /*
     * Start the candiadates mechanism.
     * 
     * @attr public
     */
    public static final String CANDIDATES_CATEGORY = "com.talrabex.android.simeji.CANDIDATES";

    /**
     * Every delayed task here goes through this one handler: cloud lookups, activity launches, the
     * mushroom commit and the bracket cursor move. That lets removeCallbacks cancel a pending task
     * by its runnable.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds the most recent delayed launch runnable; each call to launchSettings,
     * launchSettingCloudActivity, startMushrooms or startCandy overwrites it.
     */
    private Runnable mWindowHideListener;

    /**
     * Built lazily in onStartInput and reposted there with a 400 ms delay; onDestroy removes it
     * from the handler before the service goes away.
     */
    private Runnable mCommitMushroom;

    public static final int START_MASHROOM_REQUEST_CODE = 484; // 0x1e4

    public static final int START_CANDY_REQUEST_CODE = 485;

    private static final String TAG = "OpenWnnSimeji";

    /**
     * These four package names are compared with the editor package in onStartInputView to decide
     * whether the text stamp badge is raised.
     */
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";

    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";

    public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";

    private static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";

    /**
     * Set by checkExtDictUpdate on a worker thread at most once per calendar day;
     * extDictAutoUpdate consumes it when the window hides and clears it before starting the
     * update.
     */
    private boolean mNeedUpdateExtDict;

    /**
     * Null when no server exists. TOGGLE_SIEMJI_WIFI starts a server when this is null, closes a
     * running one and drops a stopped one, so two toggles in a row return to null.
     */
    private WifiServer mWifiServer;

    /**
     * Editor package recorded when a mushroom or candy activity is launched; a later onStartInput
     * for the same package schedules commitMushroom. The clear methods reset it to null.
     */
    private String mMushroomTargetPackage;

    /**
     * Last preference snapshot applied; while it is null, propagateClientSidePreference treats
     * every setting as changed and applies all of them.
     */
    private ClientSidePreference propagatedClientSidePreference = null;

    /**
     * Final so the same instance registered in initSound is the one unregistered in onDestroy;
     * unregistering needs the identical listener object.
     */
    final SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferenceChangeAdapter();

    private boolean lockShowPopup = false;

    private boolean lockUpdateDialog = false;

    /**
     * No-argument constructor through which the system instantiates the service.
     */
    public OpenWnnSimeji() {
        super();
    }

    /**
     * Reached only through getInstance(Context), which builds an instance outside the normal
     * service lifecycle.
     */
    private OpenWnnSimeji(Context context) {
        super(context);
    }

    /**
     * Returns null before onCreate and after onDestroy, so callers must handle a missing service.
     */
    public static OpenWnnSimeji getInstance() {
        return sSelf;
    }

    /**
     * Synchronized so concurrent callers cannot build two instances. A new instance is made only
     * when none exists and a context is given; with a null context and no instance, the result is
     * null.
     */
    public static synchronized OpenWnnSimeji getInstance(Context context) {
        if (sSelf == null && context != null) {
            sSelf = new OpenWnnSimeji(context);
        }
        return sSelf;
    }

    /**
     * True only when a context is given and the utility check reports this input method as the
     * selected one; a null context gives false without any lookup.
     */
    public static boolean isUsed(Context context) {
        // use or not
        if (context == null || !BaiduSimeji.isSimejiInputMethod(context)) {
            return false;
        }
        return true;
    }

    /**
     * One reusable runnable: each SET_CLOUD_INPUT overwrites its stroke and reposts it, so a
     * pending lookup always sends the newest reading. onDestroy drops it.
     */
    private AccessCloudInput mAccessCloudInput = new AccessCloudInput();

    @Override
    public void onCreate() {
        
        // The timing log is reset and sSelf published before super.onCreate, so anything the
        // parent triggers can already reach this instance.
        tXmlLog = null;
        sSelf = this;

        super.onCreate();

        Context context = getApplicationContext();

        // initSound creates feedbackManager, which onEvent uses without a null check on candidate
        // selection, so it must run during creation.
        initSound();
        
        mUploadService = Executors.newFixedThreadPool(3);
        mAppLog = new AppLog(context);
        mWordLog = new WordLog(context);

        // Runs off the main thread. It resets the app log, saves it, uploads it when LogManager
        // allows, then uploads the word log that onDestroy saved when the service last ended.
        mUploadService.submit(new Runnable() {
            @Override
            public void run() {
                if (mAppLog != null) {
                    mAppLog.clear();
                }
                LogManager logManager = LogManager.getInstance();
                logManager.save(getApplicationContext(), mAppLog);
                if (logManager.canUpload(getApplicationContext(), mAppLog)) {
                    logManager.upload(getApplicationContext(), mAppLog, false);
                }
                // the word log saved when the service last ended
                if (logManager.canUpload(getApplicationContext(), mWordLog)) {
                    logManager.upload(getApplicationContext(), mWordLog, false);
                }
            }
        });

        Configuration config = getResources().getConfiguration();
        // Orientation is recorded here so isPortrateMode answers correctly before the first
        // onStartInput updates it.
        mOrientation = config.orientation;

        // enable simeji
        SimejiPreference.saveEnableSimeji(context);

        // The first-cloud flag is set again on every service creation.
        SimejiPreference.setFirstCloud(context, true);

        // enable full screen input mode for land
        mFullscreenLandOn = SimejiPreference.getBooleanPreference(
                getApplicationContext(), "opt_fullscreen_land", true);
        // initialize (Global) app session
        GlobalValueUtils.initGolbalValue(context);

        BaiduSimeji.analytics(context);

        BaiduSimeji.showTimer();
        
        UserLog.getDataFromFile();

        // Keyboard Size Adjust
        if (context != null && KbdSizeAdjustUtils.isUnderAlignMode(context)) {
            KbdSizeAdjustUtils.setIsFirstAlignModeStart(context, true);
        }

        HttpManager.getInstance().init();

        SettingsUploadProcessor.getInstance().upload(this);

        // HeartService is started here and stopped in onDestroy, so its lifetime follows this
        // service.
        startService(new Intent(this, HeartService.class));

        GuideToTranslate.getInstance().initPreference(context);
    }

    @Override
    public void onDestroy() {
        
        // Teardown order: user log first, then the preference listener so no change arrives during
        // teardown, then the logs, then the external engine. super.onDestroy runs before the
        // remaining resources are released and sSelf is cleared.
        UserLog.saveData();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        }

        // Both logs are saved here so the worker posted in the next onCreate can upload the word
        // log left by this session.
        LogManager.getInstance().save(getApplicationContext(), mAppLog);
        LogManager.getInstance().save(getApplicationContext(), mWordLog);

        // The external engine is released only when the current language comes from an external
        // package.
        if (KeyboardManager.getInstance().isExtApkLanguage()) {
            ExternalEngine.getInstance().release();
        }

        SimejiAdManager.getInstance().setSearchLoadTime(0L);

        super.onDestroy();

        CopyAndPasteManager.getInstance().release();

        if (mHandler != null) {
            // Removes a pending mushroom commit so it cannot run against a destroyed service.
            mHandler.removeCallbacks(mCommitMushroom);
        }

        // The Wi-Fi server is closed only when running; the reference is dropped either way.
        if (mWifiServer != null && mWifiServer.isRunning()) {
            mWifiServer.closeConnection();
        }
        mWifiServer = null;

        feedbackManager.release();
        // shutdown lets tasks already submitted finish but accepts no new ones; nulling the field
        // makes later use fail fast.
        mUploadService.shutdown();
        mUploadService = null;
        mAccessCloudInput = null;
        mWindowHideListener = null;
        mCommitMushroom = null;
        tXmlLog = null;
        sSelf = null;
        BaiduSimeji.stop();

        SettingsUploadProcessor.getInstance().cancel(this);
        HttpManager.getInstance().destroy();

        stopService(new Intent(this, HeartService.class));

        // Reset here; selecting a candidate sets it back to 1.
        App.isActive = 0;

        PopinFacade.getInstance().reset();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        KbdSizeAdjustUtils.getInstance(getApplicationContext());
        Context context = getApplicationContext();
        if (context != null && KbdSizeAdjustUtils.isUnderAlignMode(context)) {
            KbdSizeAdjustUtils.setIsFirstAlignModeStart(context, true);
        }

        // Each dialog is attached to the keyboard view's window token, so it is dismissed before
        // the parent handles the configuration change rather than left attached across it.
        if (mPopupSettingDialog != null && mPopupSettingDialog.isShowing()) {
            mPopupSettingDialog.dismiss();
        }
        if (mPopupMushroomDialog != null && mPopupMushroomDialog.isShowing()) {
            mPopupMushroomDialog.dismiss();
        }
        if (mPopupCloudGuideDialog != null && mPopupCloudGuideDialog.isShowing()) {
            mPopupCloudGuideDialog.dismiss();
        }

        /* clear the candidates view */
        if (mCandidatesViewManager != null)
            mCandidatesViewManager.clearCandidates();

        super.onConfigurationChanged(newConfig);

        // Portrait marks the portrait skin for refresh; any other orientation marks landscape and
        // also releases the search ad plus.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRefreshSkinPort = true;
        } else {
            mRefreshSkinLand = true;
            SearchAdPlus.getInstance(PlusManager.getInstance()).release();
        }

        // Assumes the input view manager is a SimejiSoftKeyboard; the operation hint is hidden
        // after a configuration change.
        SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;

        // Keyboard Size Adjust
        kbd.hideOperationHint();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logging.D("OpenWnnSiemji onLowMemory!!");
        // An explicit collection request follows the parent's low-memory handling.
        System.gc();
    }

    /**
     * Handles the Simeji specific events; the others are passed to the super class.
     * 
     * @param ev [in] The OpenWnnEvent
     */
    @Override
    public synchronized boolean onEvent(OpenWnnEvent ev) {
        // Keyboard Size Adjust
        if (ev.code != OpenWnnSimejiEvent.BREAK_TOGGLE_MODE && ev.code != OpenWnnSimejiEvent.ADD_CANDIDATES_IF_SAME_STROKE
                && ev.code != OpenWnnSimejiEvent.SET_CLOUD_INPUT && mInputViewManager != null) {
            // Most events hide the operation hint first. BREAK_TOGGLE_MODE,
            // ADD_CANDIDATES_IF_SAME_STROKE and SET_CLOUD_INPUT are exempt, so toggle breaks and
            // cloud traffic leave it on screen. Nothing is hidden when no input view manager
            // exists.
            SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
            kbd.hideOperationHint();
        }

        // Cases that return settle the event here; cases that break fall through to
        // OpenWnnJAJP.onEvent at the end. onEvent is synchronized and reentrant, so cases that
        // post further events to it from the same thread do not block.
        switch (ev.code) {
        /* a candidate is selected */
        case OpenWnnEvent.SELECT_CANDIDATE:
            Logging.D("simeji onScreen", ev.word.candidate);
            // When the wiki plus can show entries, the selected word and its reading start a wiki
            // lookup, and the static flag marks the input as not normal input.
            if (WikiPlus.getInstance(PlusManager.getInstance()).canShowWiki()) {
                WikiPlus.mIsNormalInput = false;
                WikiPlus.getInstance(PlusManager.getInstance())
                        .loadWordWikiResource(ev.word.candidate, ev.word.stroke);
            }
            PlusManager.getInstance().onCandidateWordSelected(ev.word);
            YdnAdFacade.getInstance().requestCategoryId(this, ev.word.candidate);
            // The word log learns selections only outside alphabet and symbol modes.
            if (!isAlphabetMode() && !isSymbolMode()) {
                mWordLog.updateData(ev.word);
            }
            feedbackManager.fireFeedback(FeedbackManager.FeedbackEvent.CANDIDATE_SELECTED);
            // When both the keyboard and the candidate view are in symbol input, the candidate is
            // committed here and the parent never sees the event. A hot-info entry instead opens
            // its dialog and commits nothing.
            if (mInputViewManager.isSymbolMode()
                    && ((TextCandidatesViewManager) mCandidatesViewManager).isSymbolInputMode()) {
                if (ev.word.attribute == TextCandidatesViewManager.SYMBOL_HOT_INFO) {
                    HotInfoDialog dialog = new HotInfoDialog(this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    SimejiKeyboardView kv = mInputViewManager.getKeyboardView();
                    // A service has no activity window, so the dialog takes the keyboard view's
                    // token and the attached-dialog type; FLAG_ALT_FOCUSABLE_IM lets it sit over
                    // the input method window.
                    lp.token = kv.getWindowToken();
                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lp);
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    if (dialog != null) {
                        dialog.show();
                    }
                    return true;
                }
                mInputConnection.commitText(ev.word.candidate, 1);
                // Bracket pairs get their cursor moved between the two characters after the
                // commit.
                checkAndHandleSymmetrySymbol(ev.word);
                return true;
            }
            if (ev.word.attribute == TextCandidatesViewManager.FIRST_CLOUD_IME) {
                UserLog.addCount(UserLog.INDEX_CLOUDCANDIDATECOUNT);
            }
            if (ev.word.isCloudCache) {
                UserLog.addCount(UserLog.INDEX_CLOUD_CACHE_ONSCREEN_COUNT);
            }
            if (ev.word.isCorrected()) {
                UserLog.addCount(UserLog.INDEX_CORRECTSELECT);
            }
            // In symbol mode, a non-empty reading adds its length to the symbol count. A null
            // reading, or an empty one whose candidate is not among the listed characters, counts
            // under the current list id plus 4000; for example, mCurrentSymbol 2 gives 4002.
            if (isSymbolMode() && ev.word.stroke != null && !"".equals(ev.word.stroke)) {
                UserLog.addCount(UserLog.INDEX_SYMBOLONSCREENCOUNT, ev.word.stroke.length());
            } else if (isSymbolMode() && (ev.word.stroke == null || "".equals(ev.word.stroke)
                    && !"\u3064\u6708\u6642\u65e5\u5e74\u5186\u4eba\u500b\u5206\u4e07\u56de"
                            .contains(ev.word.candidate))) {
                int tmpSymbolMode = mCurrentSymbol + 4000;
                UserLog.addSymbolCount(tmpSymbolMode);
            } else if (!isSymbolMode()) {
                // Outside symbol mode, user statistics get the word, the conversion type and the
                // size of composing layer 1.
                UserLog.updateuserinfo(ev.word, mEngineState.convertType, mComposingText.size(1));
                UserLog.inputStatistic(ev.word, isAlphabetMode(), false, mEngineState.convertType,
                        mComposingText.toString(1), mExactMatchMode);
            }
            App.isActive = 1;
            // The analytics thread starts on the first selection only; App.isFirstTimeUse then
            // turns false for the rest of the process.
            if (App.isFirstTimeUse) {
                BaiduSimeji.analyticsThread(getApplicationContext());
                App.isFirstTimeUse = false;
            }
            // May post a plugin view for this candidate 10 ms later.
            candidateEffect(ev.word.candidate);
            // The || lets social IME and cloud-guide entries through even in symbol contexts. Both
            // return true, so the parent never commits these entries as text.
            if (!mEngineState.isSymbolList() && !mInputViewManager.isSymbolMode()
                    || ev.word.attribute == TextCandidatesViewManager.SOCIAL_IME || ev.word.attribute == TextCandidatesViewManager.CLOUD_IME_GUIDE) {
                if (ev.word.attribute == TextCandidatesViewManager.SOCIAL_IME) {
                    UserLog.addCount(UserLog.INDEX_SOCIALIMEKEYCOUNT);
                    // The social lookup needs network access; without it only a toast is shown.
                    if (BaiduSimeji.enableInternetAccess(getApplicationContext())) {
                        invokeSocialIME(ev.word.stroke);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.disable_network,
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                if (ev.word.attribute == TextCandidatesViewManager.CLOUD_IME_GUIDE) {
                    UserLog.addCount(UserLog.INDEX_POPUP_CLOUD_CLICK);
                    if (mCandidatesViewManager != null) {
                        // The candidate list is redrawn before the cloud consent dialog opens over
                        // it.
                        mCandidatesViewManager.displayCandidates(mConverter);
                    }
                    showGuidingAvailableCloudDialog();
                    return true;
                }
            }
            // Ordinary candidates reach the parent, which commits them.
            break;
        /* change the input mode */
        case OpenWnnEvent.CHANGE_MODE: {
            // Prediction is switched on before the parent changes mode; the symbol branch below
            // switches it off again.
            mNeedPrediction = true;
            super.onEvent(ev);
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                if (kbd.isHiraganaMode()) {
                    kbd.setIndicatorJAJP(R.string.indicator_ja);
                } else if (kbd.isEnglishMode()) {
                    kbd.setIndicatorJAJP(R.string.indicator_en);
                } else {
                    // Symbol mode needs the back symbol engine, created here on first use.
                    // SET_CANDY_CANDIDATE depends on this.
                    if (mConverterSymbolEngineBack == null) {
                        mConverterSymbolEngineBack = new SymbolSimejiList(getApplicationContext(), 1);
                    }
                    mNeedPrediction = false;
                }
                kbd.onChangingKeyboard();
                UserLog.updateStatus(kbd.getlanguage(), kbd.getdisplaymode(), kbd.getkeyboardtype(),
                        kbd.getkeyboardmode());
            }
            // Returns without a second call to the parent, because it has already handled the mode
            // change.
            return true;
        }
        case OpenWnnSimejiEvent.CONVERT_KANA_KATAKANA:
            UserLog.addCount(UserLog.INDEX_KANA);
            // The composing text turns into katakana in place, and the view refreshes without a
            // new prediction.
            mComposingText.convKanaKatakana();
            // the editor shows the katakana at once
            updateViewStatus(mTargetLayer, false, true, true);
            return true;
        case OpenWnnSimejiEvent.CHANGE_SYMBOL_IN_CANDIDATES: {
            // ev.mode indexes SYMBOL_LISTS directly, so a mode outside the array throws. The same
            // value feeds the symbol count offset on selection.
            mCurrentSymbol = ev.mode;
            String type = SYMBOL_LISTS[mCurrentSymbol];
            if (mConverterSymbolEngineBack != null) {
                mConverterSymbolEngineBack.setDictionary(type);
            }
            return true;
        }
        case OpenWnnSimejiEvent.SET_SYMBOL_CANDIDATE:
            // Unlike SET_CANDY_CANDIDATE, this case creates the symbol engine when missing before
            // it loads the list and refreshes prediction.
            if (mConverterSymbolEngineBack == null) {
                mConverterSymbolEngineBack = new SymbolSimejiList(getApplicationContext(), 1);
            }
            if (mConverterSymbolEngineBack instanceof SymbolSimejiList) {
                ArrayList<String> list = ((OpenWnnSimejiEvent) ev).list;
                ((SymbolSimejiList) mConverterSymbolEngineBack).setDictionary(list);
                updateViewStatusForPrediction(true, true);
            }
            return true;
            /** start Mushroom */
        case OpenWnnSimejiEvent.INVOKE_MUSHROOM: {
            UserLog.addCount(UserLog.INDEX_MUSHROOMCOUNT);

            // The text sent is composing layer 2. When that is empty, the current selection is
            // used, and when no selection can be read, the empty string.
            String mushroom_string = mComposingText.toString(2);
            Logging.D("-- SEND:" + mushroom_string);

            /* clear the candidates view */
            mCandidatesViewManager.clearCandidates();
            initializeScreen();

            if (mushroom_string == null || mushroom_string.length() == 0) {
                mushroom_string = getSelectedText();
                if (mushroom_string == null) {
                    mushroom_string = "";
                }
            }

            Intent it = new Intent(Intent.ACTION_MAIN);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra(REPLACE_KEY, mushroom_string);
            it.addCategory(REPLACE_CATEGORY);
            it.setClass(this, MushroomProxyActivity.class);
            startMushrooms(it, mushroom_string);
            return true;
        }
        case OpenWnnSimejiEvent.SIMEJI_REVERSE_CHAR:
            // When the layer-2 cursor is past the start, it moves back to the start and prediction
            // refreshes; at the start nothing changes.
            if (mComposingText.getCursor(2) > 0) {
                mComposingText.setCursor(2, 0);
                updateViewStatusForPrediction(true, true);
            }
            return true;
        case OpenWnnSimejiEvent.REFRESH_MUSHROOM_DIALOG:
            ((SimejiSoftKeyboard) mInputViewManager).refreshBehindMenu();
            return true;
        case OpenWnnSimejiEvent.INPUT_ALPHABET: {
            // The characters join the composing text as one new segment, then prediction
            // refreshes.
            appendStrSegment(new StrSegment(ev.chars));
            updateViewStatusForPrediction(true, true);
            return true;
        }
        case OpenWnnSimejiEvent.BREAK_TOGGLE_MODE:
            mStatus = 3;
            return true;
        case OpenWnnSimejiEvent.TOGGLE_SIEMJI_WIFI:
            // Three states: no server starts one; a running server is closed and dropped; a
            // stopped one is only dropped. The event then also reaches the parent.
            if (mWifiServer == null) {
                mWifiServer = new WifiServer(this);
                mWifiServer.start();
            } else if (mWifiServer.isRunning()) {
                mWifiServer.closeConnection();
                mWifiServer = null;
            } else {
                mWifiServer = null;
            }
            break;
        case OpenWnnSimejiEvent.SHOW_SETTINGS:
            // Failures while building the settings dialog are logged and the event is still
            // consumed.
            try {
                showOptionsMenu();
            } catch (Exception e) {
                Logging.E("OpenWnnSimeji", "OpenWnnSimejiEvent.SHOW_SETTINGS", e);
            }
            return true;
        case OpenWnnSimejiEvent.TOGGLE_SIEMJI_BT:
            return true;
        case OpenWnnSimejiEvent.ADD_CANDIDATES:
            // Only OpenWnnSimejiEvent instances carry a candidate list; plain events are consumed
            // without effect.
            if (ev instanceof OpenWnnSimejiEvent) {
                ArrayList<WnnWord> candidates = ((OpenWnnSimejiEvent) ev).candidates;
                String stroke = ((OpenWnnSimejiEvent) ev).stroke;
                addSocialImeCandidates(stroke, candidates);
            }
            return true;
        case OpenWnnSimejiEvent.DELETE_LEARN_WORD:
            deleteLearnWord(ev.word);
            return true;
        case OpenWnnSimejiEvent.CHANGE_CURSOR_MODE:
            // Switches the soft keyboard's key mode and records the new keyboard state in the user
            // log.
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                kbd.changeKeyMode(2);
                kbd.onChangingKeyboard();
                UserLog.updateStatus(kbd.getlanguage(), kbd.getdisplaymode(), kbd.getkeyboardtype(),
                        kbd.getkeyboardmode());
            }
            return true;
        case OpenWnnSimejiEvent.PERFORM_START_SELECTING_ACTION:
            // The following five context-menu actions need a live input connection; without one
            // they are consumed silently.
            if (mInputConnection != null) {
                mInputConnection.performContextMenuAction(android.R.id.startSelectingText);
            }
            return true;
        case OpenWnnSimejiEvent.PERFORM_STOP_SELECTING_ACTION:
            if (mInputConnection != null) {
                mInputConnection.performContextMenuAction(android.R.id.stopSelectingText);
            }
            return true;
        case OpenWnnSimejiEvent.PERFORM_PASTE_ACTION:
            if (mInputConnection != null) {
                mInputConnection.performContextMenuAction(android.R.id.paste);
            }
            return true;
        case OpenWnnSimejiEvent.PERFORM_COPY_ACTION:
            if (mInputConnection != null) {
                mInputConnection.performContextMenuAction(android.R.id.copy);
            }
            return true;
        case OpenWnnSimejiEvent.PERFORM_CUT_ACTION:
            if (mInputConnection != null) {
                mInputConnection.performContextMenuAction(android.R.id.cut);
            }
            return true;
        case OpenWnnSimejiEvent.CHANGE_INPUT_VIEW_BG:
            // Marks both orientations for a skin refresh that onStartInputView applies; the event
            // then reaches the parent.
            refreshSkin(getApplicationContext());
            break;
        case OpenWnnSimejiEvent.INVOKE_CANDY:
            startCandy("");
            return true;
        case OpenWnnSimejiEvent.SET_CANDY_CANDIDATE:
            // Works only once the back engine is a SymbolSimejiList. setCandyCandidates guarantees
            // that by sending CHANGE_MODE to symbol mode first.
            if (mConverterSymbolEngineBack instanceof SymbolSimejiList) {
                ArrayList<String> list = ((OpenWnnSimejiEvent) ev).list;
                ((SymbolSimejiList) mConverterSymbolEngineBack).setDictionary(list);
                updateViewStatusForPrediction(true, true);
            }
            return true;
        case OpenWnnSimejiEvent.VOICE_INPUT: {
            PackageManager pm = getPackageManager();
            // Voice input starts only if some activity resolves the speech recognition intent;
            // otherwise a long toast is shown.
            if (pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0).size() > 0) {
                hideWindow();
                startVoiceInput();
            } else {
                Toast.makeText(this, getString(R.string.no_recognize_speech), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        case OpenWnnSimejiEvent.SHOW_KEYBOARD_VIEW: {
            // Both the keyboard frame and the current view are made visible, each only when it
            // exists and is hidden.
            View k = mInputViewManager.getKeyboardFrame();
            if (k != null && k.getVisibility() != View.VISIBLE) {
                k.setVisibility(View.VISIBLE);
            }
            k = mInputViewManager.getCurrentView();
            if (k != null && k.getVisibility() != View.VISIBLE) {
                k.setVisibility(View.VISIBLE);
            }
            return true;
        }
        case OpenWnnSimejiEvent.CLOSE_KEYBOARD_VIEW:
            // The candidates view is forced hidden before the window is asked to hide, then the
            // input view manager runs its closing steps.
            setCandidatesViewShownForce(false);
            requestHideSelf(0);
            mInputViewManager.closing();
            return true;
        case OpenWnnSimejiEvent.GONE_KEYBOARD_VIEW: {
            if (mInputViewManager == null) {
                return true;
            }
            View k = mInputViewManager.getKeyboardFrame();
            if (k != null) {
                k.setVisibility(View.GONE);
            }
            return true;
        }
        case OpenWnnSimejiEvent.CLOSE_CTRL_VIEW:
            setCandidatesViewShownForce(false);
            return true;
        case OpenWnnSimejiEvent.LAUNCH_SETTINGS: {
            // Both branches delay the settings launch; only the origin flag differs.
            if (ev.mode == OpenWnnSimejiEvent.SETTINGS_MODE_CLOUD) {
                launchSettings(this, true, EXTRA_FROM_CLOUDIME);
            } else {
                launchSettings(this, true, EXTRA_FROM_SLIDESETTING);
            }
            return true;
        }
        case OpenWnnSimejiEvent.LAUNCH_SKIN:
        case OpenWnnSimejiEvent.LAUNCH_MYSKIN_LOCALSKIN:
        case OpenWnnSimejiEvent.LAUNCH_THEME:
            // The event code itself is passed on as the origin extra.
            launchSkin(ev.code);
            return true;
        case OpenWnnSimejiEvent.CLOSE_KEYBOARD_FORCE_VIEW: {

            // Timing marks bracket the forced close when a timing log exists.
            if (tXmlLog != null)
                tXmlLog.keyboardCloseStart();
            forceCloseKeyboard(0);
            mInputViewManager.closing();

            if (tXmlLog != null)
                tXmlLog.keyboardCloseEnd();
        }
            return true;
        case OpenWnnSimejiEvent.REBOOT_SIMEJI:
            // Kills this process; nothing after it runs.
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        case OpenWnnSimejiEvent.CHANGE_CANDIDATE_FONT_SIZE: {
            if (mCandidatesViewManager != null) {
                ((TextCandidatesViewManager) mCandidatesViewManager).setCandidateFontSize();
            }
        }
            break;
        case OpenWnnSimejiEvent.INVOKE_REPLACE_FULL_TEXT: {
            // Reads up to 5000 characters before the cursor and 1000 after it, plus the styled
            // extracted text capped at 10000 characters and 100 lines. All of this happens before
            // deleting, because deleteSurroundingText then removes exactly those lengths. For
            // example, "abc|de" deletes 3 and 2 characters and empties the field.
            CharSequence before = mInputConnection.getTextBeforeCursor(5000, 0);
            CharSequence after = mInputConnection.getTextAfterCursor(1000, 0);
            String originalString = before.toString() + after.toString();
            ExtractedTextRequest req = new ExtractedTextRequest();
            req.token = 0;
            req.flags = InputConnection.GET_TEXT_WITH_STYLES;
            req.hintMaxLines = 100;
            req.hintMaxChars = 10000;
            ExtractedText cs = mInputConnection.getExtractedText(req, 0);
            mInputConnection.deleteSurroundingText(before.length(), after.length());
            Intent it0 = new Intent(Intent.ACTION_MAIN);
            it0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extracted text, not the concatenated string, is what the proxy activity
            // receives; the editor's package and extras go along with it.
            it0.putExtra(REPLACE_KEY, cs);
            it0.addCategory(REPLACE_ALL_CATEGORY);
            it0.putExtra(PACKAGE_KEY, mCurrentBindPackage);
            if (mEditorAttribute != null) {
                it0.putExtra(EDITOR_META_KEY, mEditorAttribute.extras);
            }
            it0.setClass(this, MushroomProxyActivity.class);
            startMushrooms(it0, originalString);
            return true;
        }
        case OpenWnnSimejiEvent.ADD_CANDIDATES_IF_SAME_STROKE: {
            ArrayList<WnnWord> candidates = ((OpenWnnSimejiEvent) ev).candidates;
            String stroke = ((OpenWnnSimejiEvent) ev).stroke;
            // Cloud results are applied only if the composing text still equals the stroke they
            // were requested for.
            addCloudImeCandidates(stroke, candidates);
            return true;
        }
        case OpenWnnSimejiEvent.SET_CLOUD_INPUT: {
            // Only outside conversion while hiragana is being typed. Any pending lookup is
            // cancelled first; then only a reading longer than one character is scheduled, 250 ms
            // later. A one-character reading cancels, schedules nothing and returns false.
            if (!mEngineState.isConvertState() && isInputingHiragana()) {
                mHandler.removeCallbacks(mAccessCloudInput);

                // Access to cloudinput and get result candidate.
                String text = mComposingText.toString(1);
                if (text != null && 1 < text.length()) {
                    if (OpenWnn.tXmlLog != null) {
                        OpenWnn.tXmlLog.saveStartCloud(System.nanoTime());
                    }
                    mAccessCloudInput.stroke = text;
                    mHandler.postDelayed(mAccessCloudInput, ACCESS_CLOUD_INPUT_DELAYED);
                    return true;
                }
            }
            return false;
        }

        case OpenWnnSimejiEvent.REMOVE_CLOUD_INPUT: {
            // Drops a scheduled lookup that has not started yet.
            mHandler.removeCallbacks(mAccessCloudInput);
            return true;
        }
        case OpenWnnSimejiEvent.ADD_KATAKANA_CANDIDATES_IF_SAME_STROKE: {
            ArrayList<WnnWord> candidates = ((OpenWnnSimejiEvent) ev).candidates;
            String stroke = ((OpenWnnSimejiEvent) ev).stroke;
            addKatakanaCandidates(stroke, candidates);

            return true;
        }
        case OpenWnnSimejiEvent.SELECT_TEXT_STAMP: {
            // The stamp text is committed directly and the event then reaches the parent.
            commitTextThroughInputConnection(ev.word.candidate, false);
        }
            break;
        case OpenWnnSimejiEvent.INPUT_NUMBER_DIRECT: {
            // Only the first character of ev.chars is committed, and only with an input
            // connection.
            String num = Character.toString(ev.chars[0]);
            if (mInputConnection != null) {
                commitTextThroughInputConnection(num, false);
            }
        }
            break;
            
        case OpenWnnSimejiEvent.SHOW_NUM_KEYBOARD:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                // After the numeric panel opens, a nested UPDATE_PLUS_ATTACH_VIEW with mode 0
                // attaches the popup displayer rather than the symbol one.
                kbd.openNumKeyboardWithAnim();
                kbd.changeKeyMode(8);
            }
            onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.UPDATE_PLUS_ATTACH_VIEW, 0));
            return true;
            
        case OpenWnnSimejiEvent.SHOW_COPY_KEYBOARD:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                kbd.openNumKeyboardWithAnim();
                kbd.showCopyLayout();
            }
            return true;
            
        case OpenWnnSimejiEvent.PERFORM_SELECTALL_ACTION:
            if (mInputConnection != null) {
                // Exceptions from the select-all action are swallowed so the event is always
                // consumed.
                try {
                    mInputConnection.performContextMenuAction(android.R.id.selectAll);
                } catch (Exception e) {
                }
            }
            return true;
        case OpenWnnSimejiEvent.CHANGE_KEYBOARD:
            mInputViewManager.switchKeyboard();
            return true;
        case OpenWnnSimejiEvent.LAUNCH_SLIDE_INFO:
            launchSlideInfo(getApplicationContext());
            return true;

        /* function for keyboard align mode */
        case OpenWnnSimejiEvent.ADJUST_KBD_SIZE:
            // Keyboard Size Adjust
            mInputViewManager.resizeKbdSize();

            // Candidate Size Adjust
            mCandidatesViewManager.resizeCandidatesView();

            // Size changes are applied in order: keyboard, candidates, plus windows, then the
            // symbol layout, which reads the new sizes.
            PlusManager.getInstance().onResizeWindow();

            showSymbolLayoutWhenKbdSizeChanged();

            return true;
        case OpenWnnSimejiEvent.CLOSE_ADJUST_KBD_SIZE:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                ((SimejiSoftKeyboard) mInputViewManager).hideHeightAdjustLayout();
            }

            // The symbol layout is shown again once the height-adjust layout closes.
            showSymbolLayoutWhenKbdSizeChanged();

            return true;
        case OpenWnnSimejiEvent.OPEN_ADJSUT_KBD_SIZE:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                ((SimejiSoftKeyboard) mInputViewManager).showHeightAdjustLayout();
            }
            return true;
        case OpenWnnSimejiEvent.CLOSE_ALIGN_KBD_LAYOUT:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                ((SimejiSoftKeyboard) mInputViewManager).hideAlignAdjustLayout();
            }
            return true;
        case OpenWnnSimejiEvent.OPEN_ALIGN_KBD_LAYOUT:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                ((SimejiSoftKeyboard) mInputViewManager).showAlignAdjustLayout();
            }
            return true;
        // Keyboard Size Adjust
        case OpenWnnSimejiEvent.RESIZE_SLIDE_MENU_ON_SCALE:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                ((SimejiSoftKeyboard) mInputViewManager).resizeOnScale();
            }
            return true;
        case OpenWnnSimejiEvent.SHOW_OPERATION_HINT_EN:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                // The hint appears 200 ms later; the cast happens when the runnable runs, against
                // whatever manager is current then.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                        kbd.showOperationHintEn();
                    }
                }, 200);
            }
            return true;
        case OpenWnnSimejiEvent.OPEN_RANKING_ACTIVITY: {
            Intent intent = new Intent(this, RankingActivity.class);
            // The ranking activity opens on its first page in a new task, since a service has no
            // task of its own.
            intent.putExtra("currentPage", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        case OpenWnnSimejiEvent.SHOW_EMOJI_FROM_CONTROLPANEL: {
            // The candidate view's symbol display type is set first, then a key code goes to the
            // soft keyboard so the symbol view opens with that type.
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                ((TextCandidatesViewManager) mCandidatesViewManager).setDisplaySymbolType(2);
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                kbd.onKey(3000, null);
            }
            return true;
        }
        case OpenWnnSimejiEvent.SHOW_EXT_EMOJI:
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                kbd.openNumKeyboardWithAnim();
                kbd.showExtEmojiLayout();
            }
            return true;
        /* show the plugin view bound to a candidate */
        case OpenWnnSimejiEvent.SHOW_PLUGIN_VIEW:
            // Only mode 0 events carrying a View open the plugin window.
            if (ev.mode == 0 && ev instanceof OpenWnnSimejiEvent) {
                Object obj = ((OpenWnnSimejiEvent) ev).obj;
                if (obj instanceof View) {
                    int m = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
                    // Height is the keyboard's total height plus the control panel height once in
                    // landscape (width greater than height), or twice in portrait. With a total of
                    // 600 and a panel of 50, landscape gives 650 and portrait 700.
                    int n = getResources().getDimensionPixelSize(R.dimen.conpane_land_height);
                    if (getResources().getDisplayMetrics().widthPixels > getResources()
                            .getDisplayMetrics().heightPixels) {
                        m = m + n;
                    } else {
                        m = m + n + n;
                    }
                    final PluginWindow window = PluginWindow.getWindow();
                    window.initWindow((View) obj, getResources().getDisplayMetrics().widthPixels, m);
                    // The window is released when the plugin reports that it has finished.
                    PluginEnter.getInstance().setOnCallBack(new EggsBaseView.FinishListener() {

                        @Override
                        public void onFinish() {
                            window.release();
                        }
                    });
                    window.show(mInputViewManager.getKeyboardView());
                    PluginEnter.getInstance().setRect(getResources().getDisplayMetrics().widthPixels,
                            m);
                    PluginEnter.getInstance().start();
                }
            }
            return true;
        case OpenWnnSimejiEvent.UPDATE_PLUS_ATTACH_VIEW:
            // Plus views attach only when the keyboard view is in a window, meaning its token is
            // non-null. Mode 0 picks the popup displayer and any other mode the symbol popup
            // displayer.
            if (mInputViewManager != null && mInputViewManager.getKeyboardView() != null
                    && mInputViewManager.getKeyboardView().getWindowToken() != null) {
                IProviderDisplayer providerDisplayer;
                if (ev.mode == 0) {
                    providerDisplayer = new PopupProviderDisplayer(mInputViewManager);
                } else {
                    providerDisplayer = new SymbolPopupProviderDisplayer(mInputViewManager);
                }
                PlusManager.getInstance().attach(
                        (ILauncher) mCandidatesViewManager.getPlusProviderLaucher(), providerDisplayer);
            }
            return true;
        case OpenWnnSimejiEvent.UPDATE_CLOUD_TRANSLATION: {
            String text = ((OpenWnnSimejiEvent) ev).stroke;
            // The translation text reaches the candidate view only when it is a
            // TextCandidatesViewManager.
            if (mCandidatesViewManager instanceof TextCandidatesViewManager) {
                ((TextCandidatesViewManager) mCandidatesViewManager).updateTranslation(text);

            }
            return true;
        }
        case OpenWnnSimejiEvent.CLOUD_INPUT_TRANSLATION: {
            String queryString = ((OpenWnnSimejiEvent) ev).stroke;
            // A non-empty query marks translation as searching and starts the async lookup; an
            // empty one returns false.
            if (queryString.length() > 0) {
                CloudTranslationText.getInstance().setSerching(true);
                CloudTranslationParser.accessCloudInputAsync(this, queryString);
                return true;
            } else {
                return false;
            }
        }
        case OpenWnnSimejiEvent.SELECT_GIF_INPUT: {
            Object obj = ((OpenWnnSimejiEvent) ev).obj;
            // Only GifSymbol objects are committed, using the editor info from the last
            // onStartInputView.
            if (obj instanceof GifSymbol) {
                GifCommit.commit((GifSymbol) obj, mEditorAttribute);
            }
            return true;
        }
        case OpenWnnSimejiEvent.CANDIDATE_CLEAR:
            // Any wiki lookup in progress is cancelled when the candidates clear.
            WikiPlus.getInstance(PlusManager.getInstance()).cancelWiki();
            return true;
        case OpenWnnSimejiEvent.SHOW_FEEDBACK: {
            // Built once, with the keyboard view's window token at that moment, and reused
            // afterwards; show is skipped while the dialog is already on screen.
            if (mFeedbackDialog == null) {
                mFeedbackDialog = new DialogFeedback(this, R.style.setting_dialog);

                Window window = mFeedbackDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.token = mInputViewManager.getKeyboardView().getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            if (!mFeedbackDialog.isShowing()) {
                mFeedbackDialog.show();
            }

            return true;
        }
        case OpenWnnSimejiEvent.SHOW_MUSHROOM_SELECTOR:
            // Failures while opening the selector are logged, and the event still reaches the
            // parent.
            try {
                showMushroom();
            } catch (Exception e) {
                Logging.E("OpenWnnSimeji", "OpenWnnSimejiEvent.SHOW_MUSHROOM", e);
            }
            break;
        case OpenWnnSimejiEvent.SELECT_STAMP_INPUT: {
            Object tag = ((OpenWnnSimejiEvent) ev).obj;
            // Only String tags are committed as stamps; the event then reaches the parent.
            if (tag instanceof String) {
                GifCommit.commit((String) tag, mEditorAttribute);
            }
            break;
        }
        case OpenWnnSimejiEvent.SYMBOL_RESET_KEYBOARD:
            // The symbol layout is dismissed and the soft keyboard returns to its previous key
            // mode.
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                ((TextCandidatesViewManager) mCandidatesViewManager).dismissSymbolLayout();
                ((SimejiSoftKeyboard) mInputViewManager).reverseKeyMode();
            }
            return true;
        // Code -10 runs the left-edge replace handling without switching the candy key, then
        // reaches the parent.
        case -10:
            replaceKeyInLeftProcess(false);
            break;
        default: {
            break;
        }
        }

        // Unhandled codes and the cases that break end up in the parent.
        return super.onEvent(ev);
    }

    /**
     * The context argument is not read; both orientations are only marked, and onStartInputView
     * performs the redraw.
     */
    public void refreshSkin(Context context) {
        mRefreshSkinPort = true;
        mRefreshSkinLand = true;
    }

    /**
     * Nothing happens when no keyboard view exists.
     */
    public void refreshMushroomStatus(boolean enable) {
        SimejiKeyboardView view = getKeyboardView();
        if (view != null) {
            view.refreshPanelBadgeStatus(enable);
        }
    }

    /**
     * Requests the hide, then hides the window directly without waiting for that request.
     */
    public void forceCloseKeyboard(int flags) {
        requestHideSelf(flags);
        hideWindow();
    }

    /**
     * Invoke social IME function on another thread
     * @param stroke
     */
    private void invokeSocialIME(String stroke) {
        // The result returns as event ADD_CANDIDATES without a stroke; addSocialImeCandidates does not
        // read the stroke. The full candidate view opens 300 ms later, and failures there are only
        // logged.
        new SocialIMETask(this, new SocialIMETask.ResultListener() {

            // Runs with the fetched list, which is first merged through the ADD_CANDIDATES event;
            // 300 ms later the full candidate view opens.
            @Override
            public void result(ArrayList<WnnWord> candidates) {
                OpenWnnSimejiEvent event = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.ADD_CANDIDATES);
                event.candidates = candidates;
                onEvent(event);

                if (mCandidatesViewManager instanceof TextCandidatesViewManager) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                ((TextCandidatesViewManager) mCandidatesViewManager)
                                        .openFullCandidatesView();
                            } catch (Exception e) {
                                Logging.E("OpenWnnSimeji", "invokeSocialIME", e);
                            }
                        }
                    }, 300);
                }

            }
        }).execute(stroke);
    }

    /**
     * Same text rules as the INVOKE_MUSHROOM event, but targets the given class and package through
     * REPLACE_DIRECT_CATEGORY.
     */
    public void invokeMushroomDirect(String clazz, String pack) {
        // The composing screen is cleared before launch; the class and package travel as extras to
        // the proxy activity.
        String mushroom_string = mComposingText.toString(2);
        
        /* clear the candidates view */
        mCandidatesViewManager.clearCandidates();
        initializeScreen();

        if (mushroom_string == null || mushroom_string.length() == 0) {
            mushroom_string = getSelectedText();
            if (mushroom_string == null) {
                mushroom_string = "";
            }
        }

        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(REPLACE_KEY, mushroom_string);
        it.addCategory(REPLACE_DIRECT_CATEGORY);
        it.putExtra(MUSHROOM_CLASS, clazz);
        it.putExtra("mushroom_pack", pack);
        it.setClass(this, MushroomProxyActivity.class);
        startMushrooms(it, mushroom_string);
    }

    /**
     * add social IME candidates to current candidates
     * 
     * @param candidates
     */
    private void addSocialImeCandidates(String stroke, ArrayList<WnnWord> candidates) {
        if (mCandidatesViewManager instanceof TextCandidatesViewManager) {
            TextCandidatesViewManager tcm = (TextCandidatesViewManager) mCandidatesViewManager;
            // The social list is handed over first, so the refresh below already includes it.
            // addSocialList runs after the refresh.
            tcm.setSocialImeCandidateList(candidates);

            if (mEngineState.isRenbun()) {
                // In consecutive-phrase mode, the layer-1 cursor moves to the end of the reading
                // (a three-character reading gives cursor 3). Exact-match mode is turned off so
                // prediction covers the whole reading.
                mComposingText.setCursor(1, mComposingText.toString(1).length());
                // Update the composing text and candidate
                mExactMatchMode = false;
                updateViewStatusForPrediction(false, true);
            } else {
                // Outside consecutive-phrase mode, the timing log is flagged as cloud and the
                // current layer is redrawn in place.
                if (tXmlLog != null) {
                    tXmlLog.setcloudflag();
                }
                updateViewStatus(mTargetLayer, false, true, true);
            }
            tcm.addSocialList();
        }
    }

    private void addCloudImeCandidates(String stroke, ArrayList<WnnWord> candidates) {
        if (mCandidatesViewManager instanceof TextCandidatesViewManager) {
            TextCandidatesViewManager tcm = (TextCandidatesViewManager) mCandidatesViewManager;
            // Stale replies are dropped: if the reading is "ab" when the lookup is sent and "abc"
            // when it returns, or if the text has been converted, the list is discarded and
            // counted as a mismatch.
            if (mComposingText.toString(1).equals(stroke)
                    && !mComposingText.isConverted()) {
                tcm.addCloudImeCandidateList(candidates);

                if (mEngineState.isRenbun()) {
                    mComposingText.setCursor(1, mComposingText.toString(1).length());
                    // Update the composing text and candidate
                    mExactMatchMode = false;
                    updateViewStatusForPrediction(false, true);
                } else {
                    if (tXmlLog != null) {
                        tXmlLog.setcloudflag();
                    }
                    updateViewStatus(mTargetLayer, false, true, true);
                }
                // The cloud list is appended after the view refresh so it is not overwritten by
                // the redraw.
                tcm.addCloudList(true);

                // The cloud timing ends only when the reply is applied; discarded replies leave it
                // open.
                if (tXmlLog != null) {
                    tXmlLog.saveEndCloud(System.nanoTime());
                    tXmlLog.showCloudTime();
                }
            } else {
                Logging.D("CloudInputParser", "云输入请求返回结果与当前读音不一致次数");
                UserLog.addCount(UserLog.INDEX_ClOUD_STROKEERROR_COUNT);
            }
        }
    }

    private void addKatakanaCandidates(String stroke, ArrayList<WnnWord> candidates) {
        if (mCandidatesViewManager instanceof TextCandidatesViewManager) {
            TextCandidatesViewManager tcm = (TextCandidatesViewManager) mCandidatesViewManager;
            // Same refresh paths as the cloud case, but the stroke is not compared and the
            // katakana list is added after the refresh in either mode.
            if (mEngineState.isRenbun()) {
                mComposingText.setCursor(1, mComposingText.toString(1).length());
                mExactMatchMode = false;
                updateViewStatusForPrediction(true, true);
            } else {
                WikiPlus.getInstance(PlusManager.getInstance());
                WikiPlus.mIsNormalInput = false;
                updateViewStatus(mTargetLayer, true, true, true);
            }
            tcm.addKatakanaCandidateList(candidates);
            tcm.addKatakanaList();
        }
    }

    /**
     * Reads the selection through a reflected method on an internal wrapper class. Any failure,
     * such as a missing class or method or an input connection of another type, is logged and
     * yields null, which callers replace with an empty string.
     */
    private String getSelectedText() {
        try {
            Class<?> clazz = Class.forName("com.android.internal.view.InputConnectionWrapper");
            Method mtd = clazz.getMethod("getSelectedText", int.class);
            if (mtd != null) {
                return (String) mtd.invoke(mInputConnection, 0);
            }
        } catch (Exception e) {
            Logging.E("OpenWnnSimeji", "getSelectedText", e);
        }

        return null;
    }

    public void enableReplaceKey(boolean enable) {
        // Read back through isReplaceKey and by the cursor-edge handlers.
        mIsReplaceKey = enable;
    }

    private void replaceNewString(String replace_str) {
        commitText(replace_str);
    }

    private void setCandyCandidates(ArrayList<String> strings) {
        // Order matters: the mode change creates the symbol engine, which SET_CANDY_CANDIDATE
        // requires before it loads the strings.
        onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_SYMBOL));
        onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SET_CANDY_CANDIDATE, strings));
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        Context context = getApplicationContext();
        // On first use the input view is never shown. While this input method is selected and the
        // screen is locked, the service switches to another enabled method; otherwise it toggles
        // the soft input and opens the instruction screen.
        if (SimejiPreference.isFirstUse(getApplicationContext())) {

            if (isUsed(context)) {
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null && km.inKeyguardRestrictedInputMode()) {
                    // switch to another enabled input method while the screen is locked
                    String id = "";
                    InputMethodManager imManager = (InputMethodManager) getApplicationContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    List<InputMethodInfo> imList = imManager.getEnabledInputMethodList();
                    // The loop keeps overwriting id, so the last enabled method whose id has
                    // neither "simeji" nor the voice-search service name wins. With enabled
                    // methods [A, simeji, B], B is chosen.
                    for (InputMethodInfo im : imList) {
                        String imId = im.getId();
                        if (imId != null && !imId.contains("simeji")
                                && !imId.contains("com.google.android.voicesearch.ime.VoiceInputMethodService")) {
                            if (!"".equals(imId)) {
                                id = im.getId();
                            }
                        }
                    }
                    // When no other method qualifies, id stays empty and no switch happens.
                    if (!"".equals(id)) {
                        switchInputMethod(id);
                    }
                } else {
                    ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                            InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent(getApplicationContext(), InstructionActivity.class);
                    intent.putExtra("key_fromonstartinputview", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            return false;
        } else {
            return super.onEvaluateInputViewShown();
        }
    }

    /**
     * Terminal process of the onStartInputView().
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {

        // Work before super sets up logs, plus views, ads and the skin; work after super relies on
        // the views the parent prepared for this editor.
        if (tXmlLog != null)
            tXmlLog.keyboardOpenStart(false);

        // Cloud warm-up, counters and dictionary checks run on the worker pool so the keyboard
        // opens without waiting for them.
        mUploadService.submit(mStartDelayRunable);

        WikiPlus.getInstance(PlusManager.getInstance()).updateData();
        WikiPlus.getInstance(PlusManager.getInstance()).checkInputInGoogle(attribute);
        
        CloudWordGuider.getInstance().init(this);

        InputViewPlusFactory.registerNextPlus(PlusManager.getInstance());
        
        SceneFacade.getInstance().resetStartInputViewData();
        
        PopinFacade.getInstance().hidePopWnd();
        
        KeyboardManager.getInstance().refreshChangeEnLanguage();

        Context context = getApplicationContext();

        GlobalValueUtils.initMode(context, attribute.packageName);

        // Theme work runs only while the skin-refresh preference is set; it is cleared at the end
        // so it runs once per change.
        if (SimejiPreference.isSkinRefresh(context)) {
            ThemeManager.getInstance().init(context);

            if (ThemeManager.getInstance().getCurTheme().hasSkin()) {
                // refreshSkin marks both orientations, but only the current one is applied and
                // cleared below.
                refreshSkin(context);

                if (isPortrateMode()) {
                    if (mRefreshSkinPort) {
                        if (mInputViewManager instanceof SimejiSoftKeyboard) {
                            ((SimejiSoftKeyboard) mInputViewManager).setKeyboardBG(true);
                            ((SimejiSoftKeyboard) mInputViewManager).setCandyKey();
                        }
                        mRefreshSkinPort = false;
                    }
                } else {
                    if (mRefreshSkinLand) {
                        if (mInputViewManager instanceof SimejiSoftKeyboard) {
                            ((SimejiSoftKeyboard) mInputViewManager).setKeyboardBG(false);
                            ((SimejiSoftKeyboard) mInputViewManager).setCandyKey();
                        }
                        mRefreshSkinLand = false;
                    }
                }
            } else {// 自带皮肤无皮肤主题
                // A theme without a skin image sets the keyboard background drawable directly.
                mInputViewManager.getKeyboardView().setBackgroundDrawable(
                        ThemeManager.getInstance().getCurTheme()
                                .getKeyboardBackground(getApplicationContext()));
            }

            if (mCandidatesViewManager != null) {
                TextCandidatesViewManager tcvm = (TextCandidatesViewManager) mCandidatesViewManager;
                tcvm.refreshControlPanel();
            }
            
            PlusManager.getInstance().onUpdateTheme();

            SimejiPreference.setIsSkinRefresh(context, false);
        }

        // The parent must run before the size, enter key and ad setup below, which use the views
        // it prepares.
        super.onStartInputView(attribute, restarting);

        Logging.D(TAG, "onStartInputview");
        
        /* Update keyboard align size */
        if (mInputViewManager != null && KbdSizeAdjustUtils.getIsFirstAlignModeStart(context)) {
            // The keyboard is resized once after align mode first starts, and the flag is cleared
            // so later starts skip it.
            Logging.D(TAG, "update keyboard size");
            KbdSizeAdjustUtils.refreshKbd(this);
            KbdSizeAdjustUtils.setIsFirstAlignModeStart(context, false);
        }
        
        /* Keyboard Align Adjust */
        if (KbdSizeAdjustUtils.getInstance().checkAlignModeAvailable()) {
            onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.OPEN_ALIGN_KBD_LAYOUT));
        } else {
            onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CLOSE_ALIGN_KBD_LAYOUT));
        }
        // The height-adjust layout is hidden on fresh starts but left as it is on restarts.
        if (mInputViewManager instanceof SimejiSoftKeyboard && !restarting) {
            SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
            kbd.hideHeightAdjustLayout();
        }
        
        // A keytop color changed in another process is applied here once, then the flag is
        // cleared.
        if (KeyTopColorManager.getInstance().getNeedRefreshInterProcess(context)) {
            Logging.D(TAG, "update keytop color");
            mInputViewManager.getKeyboardView().updataKeytopColor();
            mInputViewManager.getKeyboardView().invalidateKeysWithNewKeytopColor();
            KeyTopColorManager.getInstance().setNeedRefreshInterProcess(context, false);
        }
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mEditorAttribute = attribute;
        mHardInputVerifierOn = pref.getBoolean("hard_input_verifier", true); // default support
        // The cursor keyboard preference applies only on API level 10 and below; newer systems
        // always turn it off.
        if (Build.VERSION.SDK_INT <= 10) {
            mCursorKeyboardOn = pref.getBoolean("cursor_kbd", true);       // default support
        } else {
            mCursorKeyboardOn = false;
        }
        mKeyEnBraceOn = pref.getBoolean("key_en_brace", false);
        
        // A symbol-mode converter gets its symbol layout redrawn for the new editor.
        if (isSymbolMode() && mConverter instanceof SymbolSimejiList) {
            ((TextCandidatesViewManager) mCandidatesViewManager).displaySymbolLayout(mConverter);
        }
        
        // refresh keyboard
        if (mInputViewManager != null
                && SimejiPreference.isKeyboardRefresh(getApplicationContext())) {
            // A pending keyboard refresh rebuilds the keyboard, then the candidate font size, then
            // clears the flag.
            Logging.D(TAG, "switchKeyboard");
            mInputViewManager.switchKeyboard();
            if (mCandidatesViewManager != null) {
                TextCandidatesViewManager tcvm = (TextCandidatesViewManager) mCandidatesViewManager;
                tcvm.setCandidateFontSize();
            }
            SimejiPreference.setIsKeyboardRefresh(getApplicationContext(), false);
        }
        
        /* TEXTSTAMP */
        if (attribute.packageName != null
                && (attribute.packageName.equals(PACKAGE_NAME_FACEBOOK)
                        || attribute.packageName.equals(PACKAGE_NAME_LINE)
                        || attribute.packageName.equals(PACKAGE_NAME_TWITTER) || attribute.packageName
                        .equals(PACKAGE_NAME_WECHAT))) {
            // For editors from the four listed packages, the badge is raised only when the text
            // stamp feature is on and neither the used flag nor the stamp setting is set.
            if (SimejiPreference.getBooleanPreference(getApplicationContext(),
                    "key_textstamp_feature", false)) {
                if (!SimejiPreference.getBooleanPreference(getApplicationContext(),
                        "key_textstamp_use_flag", false)
                        && !SimejiPreference.getBooleanPreference(getApplicationContext(),
                                "key_textstamp", false)) {
                    RecommendationUtil.updateTextstampStatus(getApplicationContext(), true);
                    UserLog.addCount(UserLog.INDEX_TEXTSTAMP_RED_SHOW);
                }
            }
        }
        Logging.D("OpenWnnSiemji onStartInputView!!");
        if (tXmlLog != null)
            tXmlLog.keyboardOpenEnd();

        if (mInputViewManager != null) {
            
            // Keeps the action bits plus the no-enter-action flag. A multi-line editor resets it
            // to 0, but only when multi-line is the only flag set: MULTI_LINE alone gives 0, while
            // MULTI_LINE with CAP_SENTENCES keeps the action.
            int action = attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            if ((attribute.inputType & InputType.TYPE_MASK_FLAGS) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
                action = 0;
            }
            
            AbstractKeyboardView keyboardView = (AbstractKeyboardView) mInputViewManager.getKeyboardView();
            keyboardView.updateEnterKeyStatus(action);
            
            TextCandidatesViewManager tcvm = (TextCandidatesViewManager) mCandidatesViewManager;
            boolean isControlModeOn = tcvm.getContorlPanelOn();
            // The ad facade learns whether the editor's action is search, along with the package,
            // orientation and control panel state.
            YdnAdFacade.getInstance().initMode(EditorInfo.IME_ACTION_SEARCH == action, 
                    attribute.packageName, isPortrateMode(), isControlModeOn);
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        if (tXmlLog != null)
            tXmlLog.keyboardOpenStart(true);

        // The parent starts input before the app log records the package.
        super.onStartInput(attribute, restarting);

        mAppLog.updateData(attribute.packageName);
        // saves orientation
        Configuration config = getResources().getConfiguration();
        mOrientation = config.orientation;
        // Orientation and hard keyboard state are read again on each start because either can
        // change while the service lives.
        mHardKeyboardOn = (getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES);
        mCurrentBindPackage = attribute.packageName;
        // Returning to the package that launched a mushroom schedules commitMushroom after 400 ms.
        // Repeated starts remove the pending one first, so only the last start commits.
        if (mMushroomTargetPackage != null && mMushroomTargetPackage.equals(attribute.packageName)) {
            if (mCommitMushroom == null) {
                mCommitMushroom = new Runnable() {

                    @Override
                    public void run() {
                        commitMushroom();
                    }
                };
            } else {
                mHandler.removeCallbacks(mCommitMushroom);
            }
            mHandler.postDelayed(mCommitMushroom, 400);
        }
        // Evaluated now, while this editor's input connection is current.
        mCanFullScreen = canFullScreen(attribute);
        Logging.D("OpenWnnSiemji onStartInput!!");
    }

    /**
     * Termination process when the input view is finished.
     * 
     * @param finishingInput True if finish input completely; otherwise false
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The screen is reset only when an input connection exists.
        if (mInputConnection != null) {
            initializeScreen();
        }

        // Records that the keyboard has been shown at least once; the preference is written only
        // the first time.
        if (!SimejiPreference.getIsKeyboardShowed(getApplicationContext())) {
            SimejiPreference.setIsKeyboardShowed(getApplicationContext(), true);
        }
        super.onFinishInputView(finishingInput);
        YdnAdFacade.getInstance().cancelYdn();
    }

    @Override
    public void onUpdateExtractingVisibility(EditorInfo ei) {
        // In landscape with full-screen enabled, the extract view is always shown; otherwise the
        // parent decides.
        if (isPortrateMode() || !mFullscreenLandOn) {
            super.onUpdateExtractingVisibility(ei);
        } else {
            setExtractViewShown(true);
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Full screen needs the setting, an editor that permits it and the parent's own evaluation
        // all at once.
        return mFullscreenLandOn && mCanFullScreen && super.onEvaluateFullscreenMode();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();

        if (mInputViewManager instanceof SimejiSoftKeyboard) {
            SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
            // The soft keyboard runs its closing steps before the dialogs attached to its window
            // are dismissed.
            kbd.onClosingKeyboard();
        }
        // Close PopupWindow
        if (mPopupSettingDialog != null && mPopupSettingDialog.isShowing()) {
            mPopupSettingDialog.dismiss();
        }
        
        if (mPopupCloudGuideDialog != null && mPopupCloudGuideDialog.isShowing()) {
            mPopupCloudGuideDialog.dismiss();
        }
        
        if (mFeedbackDialog != null && mFeedbackDialog.isShowing()) {
            mFeedbackDialog.dismiss();
        }
        // A dictionary update flagged by the daily check starts here, on window hide.
        extDictAutoUpdate();

        BaiduSimeji.analytics(getApplicationContext());
        SearchAdPlus.getInstance(PlusManager.getInstance()).release();
    }

    @Override
    protected void candidateEffect(String cand) {
        // A null candidate or one without a plugin view does nothing; otherwise SHOW_PLUGIN_VIEW
        // is posted 10 ms later with the view attached.
        if (cand != null) {
            final View v = PluginEnter.getInstance().getView(this, cand);
            if (v != null) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        OpenWnnSimejiEvent se = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SHOW_PLUGIN_VIEW);
                        se.obj = v;
                        onEvent(se);
                    }
                }, 10);
            }
        }
    }

    @Override
    protected boolean processKeyEvent(KeyEvent ev) {
        int key = ev.getKeyCode();
        Logging.I(OpenWnnSimeji.class, "processKeyEvent:" + key);
        // With no composing text, Enter or D-pad centre first tries the editor's default action;
        // if the editor handles it, the cursor-idle hook runs and the key is consumed.
        if (mComposingText.size(0) == 0) {
            switch (key) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                boolean result = sendDefaultEditorAction(true);
                if (result) {
                    onCoursorNoInput();
                    return true;
                }
                break;
            }
            default:
                break;
            }
        }

        // While layer 1 holds text, Enter is swallowed if the focused view is tagged with a
        // WnnWord. Otherwise the focus reference is cleared and the key continues.
        if (mComposingText != null && mComposingText.size(1) > 0) {
            switch (key) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (mFocusedTV != null) {
                    Object t = mFocusedTV.getTag();
                    if (t != null && t instanceof WnnWord) {
                        return true;
                    }
                    mFocusedTV = null;
                }
                break;
            }
            default:
                break;
            }
        }
        // After the parent, composing text that has become empty, for example when Enter committed
        // it, triggers the cursor-idle hook.
        boolean result = super.processKeyEvent(ev);
        if (mComposingText.size(0) == 0) {
            switch (key) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                onCoursorNoInput();
                break;
            }
            default:
                break;
            }
        }
        return result;
    }

    
    private final void processMushroomOrCandy(String targetPackage) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The replacement text is read through the preference helper, while the candidate list
        // comes from default preferences.
        String replace_str = SimejiPreference.load(getApplicationContext(), REPLACE_KEY, "", true);
        String candidate = pref.getString(CANDIDATE_KEY, "");

        // Results apply only to the editor package now bound. A replacement takes priority: if
        // both values are set, only the replacement is committed and cleared, and the candidates
        // wait.
        if (targetPackage != null && targetPackage.equals(mCurrentBindPackage)) {
            if (replace_str.length() > 0) {
                replaceNewString(replace_str);
                clearMushroom();
            } else if (candidate.length() > 0) {
                // processCandy reads mMushroomTargetPackage, so clearCandy, which nulls it, must
                // run after it.
                processCandy();
                clearCandy();
            } else {
                Logging.V(OpenWnnSimeji.class, "--NO MUSHROOM");
            }
        }

    }
    
    private void extDictAutoUpdate() {
        if (mNeedUpdateExtDict) {
            // The flag is cleared before the update starts, so later window hides do not start it
            // again.
            mNeedUpdateExtDict = false;
            
            Logging.D("extDictAutoUpdate : updateing...");
            
            ExtendDictUtils.autoUpdate(this, new ExtDictUpdateAsyncTask.ICloudDictFinish() {
                @Override
                public void finish() {
                    Logging.D("extDictAutoUpdate : check update finish.");
                }
            }, new ExtDictUpdateAsyncTask.IExtDictFilter() {
                @Override
                public boolean isAdd(ExtendDictionary extDict) {
                    // Only dictionaries that report a pending download are included.
                    return extDict.isNeedDown();
                }
                
            });
        }
    }
    
    private void userDictSync() {
        // Syncs at most once per calendar day while auto-update is on. The stored value is cut at
        // its first space so a time part is ignored; the default value never equals a formatted
        // day, so the first run always syncs.
        boolean isAuotUpdate = SimejiPreference.getBooleanPreference(this, "opt_dictsync_autoupdate", false);
        if (isAuotUpdate) {
            // format to YYYY-MM-DD
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String curDate = formatter.format(new Date());
            String formatDate = SimejiPreference.getPreference(this, "opt_dictsync_actionupdate", "2014");
            formatDate = formatDate.split(" ")[0];
            if (!curDate.equals(formatDate) && isAuotUpdate) {
                UserDicSyncUtils.autoUpdate(getApplicationContext(), curDate);
            }
        }
    }
    
    private final void processCandy() {
        String candidate = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).getString(CANDIDATE_KEY,
                        "");
        // Candy candidates apply only when the launching package is still bound.
        if (mMushroomTargetPackage != null
                && mMushroomTargetPackage.equals(mCurrentBindPackage)) {
            if (candidate != null && candidate.length() > 0) {
                Logging.V(OpenWnnSimeji.class, "--CANDIDATE:" + candidate);

                try {
                    JSONArray json = new JSONArray(candidate);
                    int len = json.length();
                    ArrayList<String> list = new ArrayList<String>(len);
                    // Empty entries are skipped, so ["a", "", "b"] yields [a, b]. A list that ends
                    // up empty changes nothing, and invalid JSON is logged.
                    for (int i = 0; i < len; i++) {
                        String val = json.getString(i);
                        if (val.length() > 0) {
                            list.add(json.getString(i));
                        }
                    }

                    if (list != null && list.size() > 0) {
                        setCandyCandidates(list);

                        // The window is shown again if the keyboard is hidden, so the candidates
                        // become visible.
                        if (!isInputViewShown()) {
                            showWindow(true);
                        }
                    }
                } catch (JSONException e) {
                    Logging.E("OpenWnnSimeji", "processCandy", e);
                }
            } else {
                Logging.V(OpenWnnSimeji.class, "--NO MUSHROOM");
            }
        }
    }

    public void clearMushroom() {
        mMushroomTargetPackage = null;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(REPLACE_KEY, "");
        // commit writes synchronously, so the cleared value is stored before this method returns.
        editor.commit();
    }

    public void clearCandy() {
        mMushroomTargetPackage = null;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CANDIDATE_KEY, "");
        editor.commit();
    }

    public void clearMushroomAndCandy() {
        mMushroomTargetPackage = null;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CANDIDATE_KEY, "");
        // Clears both results in one write, so a new launch cannot pick up output left from the
        // previous one.
        editor.putString(REPLACE_KEY, "");
        editor.commit();
    }

    @Override
    public void hideWindow() {
        super.hideWindow();
    }

    /**
     * Overrides a processing in Onkey
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* Special processing on the hard keyboard */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logging.I(OpenWnnSimeji.class, "onKeyDown:" + keyCode);
            // Back first closes candidate-view states while the keyboard is visible. An open
            // height-adjust layout or operation hint consumes the key; otherwise
            // directOnKeyboardDown handles it.
            Logging.V(OpenWnnSimeji.class, "type:" + mCandidatesViewManager.getViewType());

            if (isInputViewShown()) {
                mCandidatesViewManager.processBackKey();
            }
            // Keyboard Size Adjust
            if (mInputViewManager instanceof SimejiSoftKeyboard) {
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                if (kbd.isHeightAdjustLayoutShowed()) {
                    kbd.hideHeightAdjustLayout();
                    return true;
                }
                if (kbd.isOperationHintShowed()) {
                    kbd.hideOperationHint();
                    return true;
                }
            }
            return directOnKeyboardDown(keyCode, event);

        } else if (mHardKeyboardOn) {

            // Hard keyboard Shift shortcuts: Enter opens a mushroom, 7 or Search converts to
            // katakana, Menu opens settings, and Space converts only while composing text exists.
            if (event.isShiftPressed()) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Shift + Enter = start Mushroom
                    onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.INVOKE_MUSHROOM));
                    return true;

                /* Convert a Kana character into a Katakana character */
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_SEARCH:
                    onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CONVERT_KANA_KATAKANA));
                    return true;

                case KeyEvent.KEYCODE_MENU:
                    // Shift + menu key = show the settings menu.
                    onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SHOW_SETTINGS));
                    return true;
                case KeyEvent.KEYCODE_SPACE:
                    // when exist candidate words, Shift+Space convert next candidate words
                    if (mComposingText != null && mComposingText.size(1) > 0) {
                        UserLog.updatesentenceconvertinfo(mComposingText.size(1));
                        onEvent(DefaultSoftKeyboard.INPUT_SPACE_CONVERT_EVENT);
                        return true;
                    }
                    break;
                default:
                    break;
                }
            }

            // In hiragana mode with the verifier on, a key is swallowed when
            // AbstractKeyboardView.isSafe rejects the unconverted letters plus the typed
            // character.
            if (mHardInputVerifierOn && ((SimejiSoftKeyboard) mInputViewManager).isHiraganaMode()) {
                StringBuilder alph = getNonConvertedAlphabets();
                if (alph != null) {
                    char tail = (char) event.getUnicodeChar();
                    if (!AbstractKeyboardView.isSafe(alph, tail)) {
                        return true;
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Without a hard keyboard, Menu first commits any composing text through the enter
            // event. It then switches to cursor mode when that is enabled, the keyboard is visible
            // and cursor mode is not already active.
            if (mComposingText != null && mComposingText.size(0) > 0) {
                UserLog.updatedirectword(mComposingText.size(1));
                onEvent(DefaultSoftKeyboard.INPUT_SOFT_KEY_DOWN_ENTER_EVENT);
            }

            if (mCursorKeyboardOn && isInputViewShown()) {
                SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                if (!kbd.isCursorMode()) {
                    onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_CURSOR_MODE));
                    return true;
                }
            }
        }

        // Every key not consumed above, including Back-free hard keyboard input, goes to the
        // parent.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isReplaceKey() {
        return mIsReplaceKey;
    }

    @Override
    public void replaceKeyInLeftProcess(boolean isChange) {
        // The left-edge handling forwards only while replace-key mode is on; the candy key is
        // reset whenever isChange is set, independent of that mode.
        if (mIsReplaceKey)
            ((SimejiSoftKeyboard) mInputViewManager).onLeftKeyPress();
        if (isChange)
            ((SimejiSoftKeyboard) mInputViewManager).setCandyKey();
    }

    @Override
    public void replaceKeyInRightEdge(boolean isChange) {
        Logging.I(OpenWnnSimeji.class, "replaceKeyInRightEdge:" + mIsReplaceKey);
        // The mirror of the left-edge handling: isChange switches to the non-candy key.
        if (mIsReplaceKey)
            ((SimejiSoftKeyboard) mInputViewManager).onCursorRightEdge();
        if (isChange)
            ((SimejiSoftKeyboard) mInputViewManager).setNonCandyKey();
    }

    public final StringBuilder getNonConvertedAlphabets() {
        return mComposingText.getNonConvertedAlphabets();
    }

    public final SimejiKeyboardView getKeyboardView() {
        return mInputViewManager.getKeyboardView();
    }

    private void showMushroom() throws Exception {
    	// A fresh dialog is built on each call and attached to the keyboard view's window the same
    	// way as the other popups.
    	mPopupMushroomDialog = new PopupMushroomDialog(this);

        Window window = mPopupMushroomDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        SimejiKeyboardView kv = mInputViewManager.getKeyboardView();

        lp.token = kv.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        mPopupMushroomDialog.show();

    }

    private void showOptionsMenu() throws Exception {
       
    	// Uses the same window attachment as showMushroom; a missing keyboard view throws, and
    	// SHOW_SETTINGS catches and logs that.
    	mPopupSettingDialog = new PopupMenuDialog(this);
        
        Window window = mPopupSettingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        SimejiKeyboardView kv = mInputViewManager.getKeyboardView();

        lp.token = kv.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        mPopupSettingDialog.show();
    }   

    private void launchInputMethodPicker() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
    }
    
    public void launchSettings(final OpenWnnSimeji simeji, boolean delay, String flag) {
        
        final Intent it = new Intent();
        // Origin flags travel in a bundle only when one is given.
        if (flag != null) {
            Bundle bundle = new Bundle();
            bundle.putString(OpenWnnSimeji.EXTRA_LAUNCHSETTING, flag);
            it.putExtras(bundle);
        }

        it.setAction(Intent.ACTION_MAIN);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(simeji, SettingMainActivity.class);
        // After 200 ms the keyboard closes through event CLOSE_KEYBOARD_FORCE_VIEW and the activity starts. Both
        // steps are skipped when no activity resolves.
        mWindowHideListener = new Runnable() {

            @Override
            public void run() {
                PackageManager packman = getPackageManager();
                ResolveInfo ri = packman.resolveActivity(it, Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ri != null) {
                    OpenWnnSimejiEvent event = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.CLOSE_KEYBOARD_FORCE_VIEW);
                    onEvent(event);
                    startActivity(it);
                }
            }
        };
        mHandler.postDelayed(mWindowHideListener, 200);
    }

    public void launchSettingCloudActivity() {
        final Intent it = new Intent();

        it.setAction(Intent.ACTION_MAIN);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(getApplicationContext(), SettingCloudActivity.class);
        mWindowHideListener = new Runnable() {

            @Override
            public void run() {
                PackageManager packman = getPackageManager();
                ResolveInfo ri = packman.resolveActivity(it, Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ri != null) {
                    OpenWnnSimejiEvent event = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.CLOSE_KEYBOARD_FORCE_VIEW);
                    onEvent(event);
                    startActivity(it);
                }
            }
        };
        mHandler.postDelayed(mWindowHideListener, 200);
    }
    
    private void showGuidingAvailableCloudDialog() {
        // The dialog is built from sSelf, so the service must be running.
        MaterialDialog dialog = new MaterialDialog.Builder(sSelf, R.string.guiding_cloud_title, R.string.guiding_cloud_agree)
                .content(sSelf.getResources().getString(R.string.guiding_cloud_content))
                .negativeText(R.string.guiding_cloud_cancle)
                .contentColor("#585858")
                .titleColor("#000000")
                .positiveColorRes(R.color.use_wiki_agreement_selected)
                .negativeColorRes(R.color.use_wiki_agreement_selected)
                .build();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        InputViewManager inputViewManager = PlusManager.getInstance().getPlusConnector().getInputViewManager();
        // Without an input view or keyboard view, the method returns before showing the dialog,
        // and the ad facade's dialog flag stays unset.
        if (inputViewManager == null) {
            return;
        }
        SimejiKeyboardView keyboardView = inputViewManager.getKeyboardView();
        if (keyboardView == null) {
            return;
        }
        lp.token = keyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Either button stores the cloud engine choice both in preferences and in the candidate
        // view's static flag, counts the choice and clears the ad facade's dialog flag.
        dialog.setClickListener(new MaterialDialog.ClickListener() {
                
                @Override
                public void onConfirmClick() {
                    SimejiPreference.save(App.instance, "opt_cloud_engine", true);
                    TextCandidatesViewManager.mCloudEngine = true;
                    UserLog.addCount(UserLog.INDEX_POPUP_CLOUD_AGREE);
                    YdnAdFacade.getInstance().setCloudDialogShow(false);
                }
                
                @Override
                public void onCancelClick() {
                    SimejiPreference.save(App.instance, "opt_cloud_engine", false);
                    TextCandidatesViewManager.mCloudEngine = false;
                    UserLog.addCount(UserLog.INDEX_POPUP_CLOUD_CANCLE);
                    YdnAdFacade.getInstance().setCloudDialogShow(false);
                }
            });
        dialog.show();
        YdnAdFacade.getInstance().setCloudDialogShow(true);
        
    }

    public void launchSkin(int action) {
        // The first-visit flag is cleared when set; the origin code travels as "openskin_from".
        if (SimejiPreference.load(App.instance, "key_first_into_skin", false, true)) {
            SimejiPreference.save(App.instance, "key_first_into_skin", false, true);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("openskin_from", action);

        Intent intent = new Intent(this, SkinStoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Static variant: starts the settings activity at once from any context, without closing the
     * keyboard or any delay.
     */
    public static void launchSetting(Context context, int from, String flag) {
        final Intent it = new Intent();
        if (flag != null) {
            Bundle bundle = new Bundle();
            bundle.putString(OpenWnnSimeji.EXTRA_LAUNCHSETTING, flag);
            it.putExtras(bundle);
        }
        it.setAction(Intent.ACTION_MAIN);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(context.getApplicationContext(), SettingMainActivity.class);
        context.startActivity(it);
    }

    private void startVoiceInput() {
        final Intent it = new Intent(Intent.ACTION_MAIN);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(REPLACE_KEY, "");

        // Locale strings are "ja_JP" by default and "en_US" when the keyboard is in English mode.
        String locale = Locale.JAPAN.toString();
        if (((SimejiSoftKeyboard) mInputViewManager).isEnglishMode()) {
            // English
            locale = Locale.US.toString();
        }
        it.putExtra("locale", locale);

        it.addCategory(REPLACE_CATEGORY);
        it.setClass(this, VoiceInputMushroomActivity.class);
        // Launched through startMushrooms, so recognised text returns by the same REPLACE_KEY path
        // as a mushroom result.
        startMushrooms(it, "");

    }

    private void startMushrooms(final Intent it, String pack) {
        // The keyboard hides and earlier results are cleared before the target package is
        // recorded, so commitMushroom later matches only this launch.
        requestHideSelf(0);
        mInputViewManager.closing();
        clearMushroomAndCandy();

        mMushroomTargetPackage = mCurrentBindPackage;
        mWindowHideListener = new Runnable() {

            @Override
            public void run() {
                PackageManager packman = getPackageManager();
                ResolveInfo ri = packman.resolveActivity(it, Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ri != null) {
                    OpenWnnSimejiEvent event = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.CLOSE_KEYBOARD_FORCE_VIEW);
                    onEvent(event);
                    startActivity(it);
                }
            }
        };

        // The launch runs 200 ms after the hide request. The keyboard is closed through event
        // CLOSE_KEYBOARD_FORCE_VIEW only if the intent resolves.
        mHandler.postDelayed(mWindowHideListener, 200);
    }

    /**
     * Unlike startMushrooms, the launch waits 250 ms, sends no forced-close event and requests the
     * hide after posting the launch.
     */
    private void startCandy(String pack) {
        clearMushroomAndCandy();

        mMushroomTargetPackage = mCurrentBindPackage;
        mWindowHideListener = new Runnable() {

            @Override
            public void run() {
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addCategory(CANDIDATES_CATEGORY);
                it.setClass(OpenWnnSimeji.this, MushroomProxyActivity.class);
                PackageManager packman = getPackageManager();
                ResolveInfo ri = packman.resolveActivity(it, Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ri != null) {
                    startActivity(it);
                }
            }
        };

        mHandler.postDelayed(mWindowHideListener, 250);
        requestHideSelf(0);
        mInputViewManager.closing();
    }

    public boolean isPortrateMode() {
        // Reads the orientation cached in onCreate, onStartInput or the configuration change, not
        // the live configuration.
        return mOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void hideBehindMenu() {
        // Nothing happens unless the input view manager is a DefaultSoftKeyboard.
        if (mInputViewManager != null && mInputViewManager instanceof DefaultSoftKeyboard) {
            ((DefaultSoftKeyboard) mInputViewManager).hideBehindMenu();
        }
    }

    @Override
    protected void checkAndHandleSymmetrySymbol(final WnnWord word) {
        // for a bracket pair, move the cursor back between the two brackets
        if (word.candidate.length() <= 1 || word.candidate.contains("_")
                || !("_()_\uff08\uff09_[]_{}_\uff5b\uff5d_\u3008\u3009_\uff3b\uff3d_\u300c\u300d_\u300a\u300b_\u00ab\u00bb_\u300e\u300f_\u3010\u3011_\u3014\u3015_\uff62\uff63_"
                        .contains(word.candidate))) {
            return;
        }
        // 100 ms later, after the pair is committed, the candidates clear and a D-pad left moves
        // the cursor between the two brackets.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCandidatesViewManager != null) {
                    mCandidatesViewManager.clearCandidates();
                }
                onEvent(DefaultSoftKeyboard.INPUT_SOFT_KEY_DOWN_DPAD_LEFT);
            }
        }, 100);
        // In symbol mode, the symbol layout closes and the keyboard advances to its next key mode.
        if (mInputViewManager.isSymbolMode()) {
            ((TextCandidatesViewManager) mCandidatesViewManager).dismissSymbolLayout();
            SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
            kbd.nextKeyMode();
        }
    }
    
    private void commitMushroom() {
        if (mInputConnection != null) {
            // The replacement or candy result is applied inside one batch edit, and only when the
            // editor's imeOptions is non-zero.
            mInputConnection.beginBatchEdit();
            final EditorInfo info = getCurrentInputEditorInfo();
            if (info.imeOptions != 0) {
                updateInputViewShown();
                processMushroomOrCandy(mMushroomTargetPackage);
            }
            mInputConnection.endBatchEdit();
        }
    }
    
    private void launchSlideInfo(Context context) {
        // Recommendation flags and the mushroom badge are cleared before the keyboard hides and
        // the activity starts at once.
        if (SimejiPreference.getBooleanPreference(context, "key_app_recommendation_feature_flag", false)) {
            SimejiPreference.save(context, "key_app_recommendation_feature_flag", false);
            SimejiPreference.setAppRecommendationFeature(context, false);
        }
        SimejiPreference.setAppRecommendation(getApplicationContext(), false);
        RecommendationUtil.updateMushroomStatus(false);

        requestHideSelf(0);
        mInputViewManager.closing();
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(context, SlideInfoActivity.class);
        startActivity(it);
    }
    
    private boolean canFullScreen(EditorInfo info) {
        boolean isFullscreenMode = false;
        boolean isNoFullScreen = false;

        // An editor asking for no extract UI or no full screen can never go full screen; otherwise
        // full screen needs a connection that returns extracted text.
        isFullscreenMode = ((info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        isNoFullScreen = ((info.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) == EditorInfo.IME_FLAG_NO_FULLSCREEN);

        boolean canFullScreen = false;
        if (isFullscreenMode || isNoFullScreen) {
            canFullScreen = false;
        } else {
            InputConnection ic = getCurrentInputConnection();
            if (ic == null) {
                canFullScreen = false;
            } else {
                // a null extracted text means full screen mode is not possible
                ExtractedTextRequest req = new ExtractedTextRequest();
                // GET_EXTRACTED_TEXT_MONITOR also asks the editor to report later extracted-text
                // changes.
                ExtractedText et = ic.getExtractedText(req, InputConnection.GET_EXTRACTED_TEXT_MONITOR);
                if (et != null) {
                    canFullScreen = true;
                } else {
                    canFullScreen = false;
                }
            }
        }
        return canFullScreen;
    }
    
    private void propagateClientSidePreference(ClientSidePreference newPreference) {
        // A null snapshot is logged and ignored, so the previous snapshot stays in effect.
        if (newPreference == null) {
            Logging.D("newPreference must be non-null. No update is performed.");
            return;
        }

        final ClientSidePreference oldPreference = propagatedClientSidePreference;

        // Each setting below is applied when no snapshot exists yet or its value differs from the
        // last one, so repeated identical changes do no work.
        if (oldPreference == null
                || oldPreference.isHapitEnable() != newPreference.isHapitEnable()) {
            feedbackManager.setHapticFeedbackEnabled(newPreference.isHapitEnable());
        }

        if (oldPreference == null
                || oldPreference.isSoundEnable() != newPreference.isSoundEnable()) {
            feedbackManager.setSoundFeedbackEnabled(newPreference.isSoundEnable());
        }

        if (oldPreference == null
                || oldPreference.isFullViewLanscape() != newPreference.isFullViewLanscape()) {
            mFullscreenLandOn = newPreference.isFullViewLanscape();
        }

        if ((oldPreference == null || oldPreference.isSinegleCandidateLine() != newPreference
                .isSinegleCandidateLine()) && mCandidatesViewManager != null) {
            // A single-line setting maps to 1 candidate line, otherwise 2.
            mCandidatesViewManager.refreshCandidateLine(newPreference.isSinegleCandidateLine() ? 1 : 2);
        }

        if ((oldPreference == null || oldPreference.isControlPanelOn() != newPreference
                .isControlPanelOn()) && mCandidatesViewManager != null) {
            mCandidatesViewManager.setContorlPanelOn(newPreference.isControlPanelOn(), false);
        }

        // The behind menu refreshes whenever the snapshot requests it, with no comparison to the
        // last one.
        if (newPreference.isRefreshBehindMenu() && mInputViewManager != null) {
            ((SimejiSoftKeyboard) mInputViewManager).refreshBehindMenu();
        }

        // The sound id changes only when both raw names exist and differ, so the first snapshot
        // never sets it. "system" and "off" map to 0, and other names look up a raw resource,
        // where getIdentifier returns 0 when none exists.
        if (oldPreference != null) {
            String oldRaw = oldPreference.getSoundRaw();
            String newRaw = newPreference.getSoundRaw();
            if (oldRaw != null && newRaw != null && !oldRaw.equals(newRaw)) {
                int sound_id = 0;
                if (!"system".equals(newRaw) && !"off".equals(newRaw)) {
                    sound_id = getResources().getIdentifier(newRaw, "raw",
                            "com.talrabex.android.input.riyu");
                }
                feedbackManager.setSoundId(sound_id);
            }
        }

        // Stored last so the next call compares against what was just applied.
        propagatedClientSidePreference = newPreference;
    }

    /**
     * Re-displays the symbol layout after the keyboard size changed.
     */
    private void showSymbolLayoutWhenKbdSizeChanged() {
        // Only in symbol mode: the candidates view is shown and resized, and the symbol layout is
        // redrawn when its head is set visible.
        TextCandidatesViewManager textCandidatesViewManager = (TextCandidatesViewManager) mCandidatesViewManager;

        if (mInputViewManager.isSymbolMode()) {
            setCandidatesViewShown(true);
            textCandidatesViewManager.resizeCandidatesView();
            if (KbdSizeAdjustUtils.getSymbolLayoutHeadVisible(getApplicationContext())) {
                textCandidatesViewManager.displaySymbolLayout(mConverter);
            }
        }
    }
    
    private void initSound() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // Sound is on for any value other than "off", but only "simple" and "typewriter" resolve
        // to a raw resource; any other value gives sound id 0.
        String soundRaw = pref.getString("key_sound_new", "off");
        boolean soundEnable = !"off".equals(soundRaw);
        int sound_id = 0;
        if ("simple".equals(soundRaw) || "typewriter".equals(soundRaw)) {
            sound_id = getResources().getIdentifier(soundRaw, "raw", "com.talrabex.android.input.riyu");
        }
        
        feedbackManager = new FeedbackManager(new RealFeedbackListener(
                Vibrator.class.cast(getSystemService(Context.VIBRATOR_SERVICE)),
                AudioManager.class.cast(getSystemService(Context.AUDIO_SERVICE)),
                sound_id, getApplicationContext()), getApplicationContext());
        ViewEventListener listner = new SimejiEventListener();
        
        if (pref != null) {
            // Registered with the final listener field so onDestroy can unregister the same
            // object.
            pref.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        }
        feedbackManager.setSoundFeedbackEnabled(soundEnable);
        feedbackManager.setHapticFeedbackEnabled(SimejiPreference.getBooleanPreference(getApplicationContext(), "key_vibration", false));

        // The view event listener is attached only if the input view manager already exists at
        // this point.
        if (mInputViewManager != null) {
            mInputViewManager.setViewEventListener(listner);
        }
    }
    
    @Override
    public void onTrimMemory(int level){
        super.onTrimMemory(level);
    }
    
    @Override
    public void onWindowShown(){
        super.onWindowShown();
        UserLog.addCount(UserLog.INDEX_INPUT_WINDOWSHOWN);
    }
    
    private Runnable mStartDelayRunable = new Runnable() {
        @Override
        public void run() {
            // Cloud input is warmed up only with the cloud engine on, secret mode off and network
            // access allowed; any Throwable is logged so the remaining steps still run.
            boolean isCloudOpen = SimejiPreference.getBooleanPreference(getApplicationContext(), "opt_cloud_engine", false);
            boolean isSafeOn = SimejiPreference.getBooleanPreference(getApplicationContext(), "opt_secret_mode", false);
            if (isCloudOpen && !isSafeOn) {
                try {
                    if (BaiduSimeji.enableInternetAccess(getApplicationContext())) {
                        CloudInputParser.punchCloudInput();
                    }
                } catch (Throwable e) {
                    Logging.E("OpenWnnSimeji", "onStartInputView", e);
                }
            }
          // The start counter goes up on each input view start until the 10-use check passes.
          if(!InputViewPlusFactory.isUsed10Times(getApplicationContext())){ 
            int start_input_view_time = SimejiPreference.getIntPreference(OpenWnnSimeji.this.getApplicationContext(), "key_start_input_view", 0);
            SimejiPreference.save(OpenWnnSimeji.this.getApplicationContext(), "key_start_input_view", start_input_view_time+1);
           }
            SimejiPreference.setLastUseDay(OpenWnnSimeji.this.getApplicationContext());
            // Both checks run on this worker thread; the dictionary update itself waits for the
            // next window hide.
            checkExtDictUpdate();
            userDictSync();
        }
    };
    
    /**
     * Runs at most once per calendar day while auto-update is on. The new day is saved before the
     * flag is raised, so a second start that day does nothing.
     */
    private void checkExtDictUpdate() {
        
        boolean isupdate = SimejiPreference.getBooleanPreference(getApplicationContext(), "opt_extdict_autoupdate", true);
        if (isupdate) {
            
            // format to YYYY-MM-DD
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String curDate = formatter.format(new Date());
            String preDate = SimejiPreference.getPreference(
                    getApplicationContext(), "extdict_update_time", "2014");
            Logging.D("extDictAutoUpdate : curDate=" + curDate + ", preDate=" + preDate);
            if (!curDate.equals(preDate)) {
                
                SimejiPreference.save(getApplicationContext(),
                        "extdict_update_time", curDate);
                mNeedUpdateExtDict = isupdate;
            }
        }
    }
    
    private class AccessCloudInput implements Runnable {
        /**
         * Read only when the runnable runs, so the latest stroke written before the delay ends is
         * the one sent.
         */
        String stroke;
        @Override
        public void run() {
            CloudInputParser.accessCloudInputAsync(stroke, OpenWnnSimeji.this);
        }
        
    }
    
    private class SharedPreferenceChangeAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
            // Every preference change rebuilds the whole snapshot and propagates it; the diff
            // inside keeps unchanged settings untouched.
            Logging.D("onSharedPreferenceChanged : " + key);
            propagateClientSidePreference(
                    new ClientSidePreference(sharedPreferences, getResources().getConfiguration()));
            
            if ("key_markshow".equals(key)) {
                if (mCandidatesViewManager != null) {
                    mCandidatesViewManager.refreshControlPanelHotmark();
                    
                    SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) mInputViewManager;
                    if (kbd != null) {
                        kbd.refreshHotmark();
                    }
                }
            }
            
            if ("key_wordlog_server".equals(key)
                    || "key_logssionsetting".equals(key)
                    || "opt_input_funny_convert".equals(key)
                    || "opt_input_kaomoji".equals(key)) {
                
                // Logging reaches the engine only when both the log session setting and
                // "key_wordlog_server" are on.
                boolean isHasLog = SimejiPreference
                        .getLogSessionSetting(OpenWnnSimeji.this.getApplicationContext()) &&SimejiPreference.getBooleanPreference(
                        OpenWnnSimeji.this.getApplicationContext(), "key_wordlog_server",
                        false);
                boolean isCloud = SimejiPreference.getIsCloud(OpenWnnSimeji.this.getApplicationContext());
                
                String packageName = null;
                // With no current editor, the engine gets a null package.
                if (OpenWnnSimeji.this.getCurrentInputEditorInfo() != null) {
                    packageName = OpenWnnSimeji.this.getCurrentInputEditorInfo().packageName;
                }

                Logging.D("更新后端日志开关 :" + isHasLog +"|"+ isCloud+ "|" + packageName);
                
                BaiduImeEngine.setEnvironment(packageName, isCloud, isHasLog);
            }
        }
        
    }
    
    public class SimejiEventListener implements ViewEventListener {

        /**
         * Forwards view feedback events to the service's feedback manager.
         */
        @Override
        public void onFireFeedbackEvent(FeedbackManager.FeedbackEvent event) {
            feedbackManager.fireFeedback(event);
        }
        
    }
}
