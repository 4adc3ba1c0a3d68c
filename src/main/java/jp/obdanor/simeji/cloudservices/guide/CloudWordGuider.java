/*
 * Keeps one process-wide flag saying whether the cloud word guide may show, recomputed by init
 * from the paid state and two stored preferences. Both setters save first and then call init, so
 * canShow reflects the change at once; before any init, canShow returns false.
 */
package jp.obdanor.simeji.cloudservices.guide;

import android.content.Context;

import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.cloudservices.UserInfoHelper;

public class CloudWordGuider {
    private static CloudWordGuider instance = new CloudWordGuider();
    private boolean mShow = false;
    private CloudWordGuider(){

    }

    public static CloudWordGuider getInstance(){
        return instance;
    }

    /**
     * Example: an unpaid user whose switch is saved true and whose show key was never saved gets
     * true, since the show key defaults to true; a paid user always gets false.
     */
    public void init(Context context){
        mShow = false;
        if(!UserInfoHelper.isPayed(context)){
            boolean sw = SimejiPreference.getBooleanPreference(context, "key_cloud_service_cloud_word_dialog_switch", false);
            if(sw){
                if(SimejiPreference.getBooleanPreference(context, "key_cloud_service_cloud_word_dialog_show", true)){
                    mShow = true;
                }
            }
        }
    }

    public void setCloudWordSwitch(Context context, boolean flag){
        SimejiPreference.save(context, "key_cloud_service_cloud_word_dialog_switch", flag);
        init(context);
    }

    public void setCloudWordDialog(Context context, boolean show){
        SimejiPreference.save(context, "key_cloud_service_cloud_word_dialog_show", show);
        init(context);
    }

    public boolean canShow(){
        return mShow;
    }
}
