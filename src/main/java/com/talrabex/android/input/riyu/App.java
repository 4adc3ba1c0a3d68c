package com.talrabex.android.input.riyu;

import android.app.Application;

import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.CrashExceptionHandler;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.util.DensityUtil;

/**
 * The application: process-wide state read across the app and the IME.
 */
public class App extends Application {

    public static App instance;

    /** versionName of this package, sent with server requests. */
    public static String sVersionName = "";

    /** Extra text for the next crash report; CrashExceptionHandler appends and clears it. */
    public static String crashLogInfo;

    /** 1 once a candidate was selected in this process, 0 after the IME is destroyed. */
    public static int isActive = 0;

    /** True until the first candidate selection of this process has run its analytics. */
    public static boolean isFirstTimeUse = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sVersionName = BaiduSimeji.version(this, "");
        // The extended-dictionary requests send this version code.
        SimejiPreference.setVersionCodeForApp(this, BaiduSimeji.versionCode(this));
        DensityUtil.initDensityConstants(this);
        // the shared image cache, before anything draws through ImageManager
        ImageManager.initMemCache();

        // The handler passes each crash on to the one installed before it. A phone always has
        // one; where there is none, or it is already ours (the application created again in the
        // same process), installing would make it pass crashes to itself.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != null && !previous.getClass().getName().equals(CrashExceptionHandler.class.getName())) {
            CrashExceptionHandler.getInstance().init(this);
        }
    }
}
