/*
 * Panel item that logs a count and opens SimejiCloudServicesActivity on click. Static helpers
 * cache the item's on/off switch preference in the flag field.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.Intent;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;

public class CloudServicePannelItem extends BasePannelItem {

    public CloudServicePannelItem(Context context) {
        super(context, context.getResources().getDrawable(R.drawable.keyboard_panel_premium),
                context.getResources().getString(R.string.cloud_service_pannel_item));
        this.setOnBasePanneItemClickListener(new BasePannelItem.OnBasePanneItemClickListener() {
            @Override
            public void onClicked(BasePannelItem item) {
               UserLog.addCount(UserLog.INDEX_CLOUD_SERVICE_PANNEL_ITEM);
                Intent intent = new Intent(getContext(), 
                        SimejiCloudServicesActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
                // is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Fixed constant, so clicks never change the count this item reports.
     */
    @Override
    public int getLauchCount() {
        return 2147483642;
    }
    
    /**
     * 状态变量
     * -1 未刷新
     * 0 关
     * 1 开
     * */
    public static int flag = -1;
    
    /**
     * Reads the preference only while flag is -1. Later calls return the cached value even if the
     * preference changes elsewhere, unless it is written through setCloudServicePannelItemOn.
     */
    public static boolean cloudServicePannelItemOn(Context context){
        if(flag == -1) {
            boolean flagBoolean = SimejiPreference.getBooleanPreference(
                    context, "key_cloud_service_pannel_switch", false);
            if(flagBoolean) {
                flag = 1;
            } else {
                flag = 0;
            }
        }
        return flag == 1 ? true : false;
    }
    
    /**
     * Writes the preference and the cached flag together, so later reads skip the preference.
     */
    public static void setCloudServicePannelItemOn(Context context , boolean flagBoolean) {
        SimejiPreference.save(context, "key_cloud_service_pannel_switch", flagBoolean);
        if (flagBoolean) {
            flag = 1;
        } else {
            flag = 0;
        }
    }
    
}
