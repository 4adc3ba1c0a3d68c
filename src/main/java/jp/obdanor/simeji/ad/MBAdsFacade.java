/*
 * Turns a view into a click target that opens a Play Store page for a randomly chosen app package.
 * setListener logs each click by the scene SceneFacade reports for the view's context, then calls
 * gotoSimejiApp. When the view or its context is missing, it logs a no-action event instead.
 * initAds(Context) has an empty body, so initAds(Context, View) only sets the click listener.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrabex.android.input.riyu.util.UserLog;

import java.util.Random;

import jp.obdanor.simeji.util.Util;

public class MBAdsFacade {

    public static final String KEYCODE  = "YOUR_MB_KEYCODE";
    public static final String HASHCODE = "YOUR_MB_HASHCODE";

    public static void initAds(Context c) {
    }

    public static void initAds(Context c, View v) {
        initAds(c);
        setListener(v);
    }

    /**
     * 为这个View设置点击事件
     *
     * @param view
     */
    public static void setListener(View view) {
        // A null view gets no listener, so the call is a no-op.
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SceneFacade.SCENE scene = SceneFacade.SCENE.NONE;
                if(v != null) {
                    scene = SceneFacade.getInstance().getScene(v.getContext());
                    // Only the SNS_SEND and OTHRE scenes are counted; any other scene, including
                    // NONE, logs nothing.
                    if(scene == SceneFacade.SCENE.SNS_SEND) {
                        UserLog.addCount(UserLog.INDEX_ADS_MC_SNSSEND_CLICK);
                    } else if(scene == SceneFacade.SCENE.OTHRE){
                        UserLog.addCount(UserLog.INDEX_ADS_MC_OTHER_CLICK);
                    }
                }
                if (v != null && v.getContext() != null) {
                    gotoSimejiApp(v.getContext());
                } else {
                    if(scene == SceneFacade.SCENE.SNS_SEND) {
                        UserLog.addCount(UserLog.INDEX_ADS_MC_SNSSEND_NOACTION);
                    } else if(scene == SceneFacade.SCENE.OTHRE){
                        UserLog.addCount(UserLog.INDEX_ADS_MC_OTHER_NOACTION);
                    }
                }
            }
        });
    }

    public static void gotoSimejiApp(Context mContext) {
        String[] values = new String[] {
                "jp.simeji.mushroom.handdraw",
                "jp.simeji.mushroom.contactpicker",
                "com.talrabex.android.input.riyu.theme.kusonemi.glitter",
                "com.talrabex.android.input.riyu.theme.kusonemi.mirror",
                "com.talrabex.android.input.riyu.theme.kusonemi.leather",
                "com.talrabex.android.input.riyu.theme.collection.star",
                "com.talrabex.android.input.riyu.theme.collection.cookies",
                "com.talrabex.android.input.riyu.theme.collection.choco"
        };
        String packageName;
        boolean result;
        Random rand = new Random();
        // nextInt(values.length) gives an index from 0 to 7, so each of the eight packages is
        // equally likely on each click.
        int id = rand.nextInt(values.length);
        packageName = values[id];
        result = Util.isGooglePlayExist(mContext);
        // If Google Play is present, the market: scheme opens the store app directly; otherwise
        // the https store page is opened, for example in a browser.
        if (result) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is added because the context may not be an Activity, and starting an
            // activity from a non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
