/*
 * Decides whether the toolbox ad may appear in settings or in the panel, and opens FbWallActivity.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.util.NetUtil;

public class ToolboxFacade {
    /**
     * Both checks return false without network or when AdFilterHelper blocks ads. They then
     * require an API level above 8 and the server flag, which defaults to false.
     */
    public static boolean canShowInSetting(Context context){
        boolean rtn = false;
        if(!NetUtil.isAvailable()){
            return rtn;
        }
        if(!AdFilterHelper.getInstance().canShow()){
            return rtn;
        }
        if(Build.VERSION.SDK_INT > 8){
            rtn = SimejiPreference.getBooleanPreference(context, "key_server_toolbox_ad_setting", false);
        }
        return rtn;
    }

    public static boolean canShowInPannel(Context context){
        boolean rtn = false;
        if(!NetUtil.isAvailable()){
            return rtn;
        }
        if(!AdFilterHelper.getInstance().canShow()){
            return rtn;
        }
        if(Build.VERSION.SDK_INT > 8){
            rtn = SimejiPreference.getBooleanPreference(context, "key_server_toolbox_ad_pannel", false);
        }
        return rtn;
    }

    public static void showFbWallApp(Context context) {
        Intent i = new Intent(context, FbWallActivity.class);
        // NEW_TASK is set because the context passed in may not be an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
