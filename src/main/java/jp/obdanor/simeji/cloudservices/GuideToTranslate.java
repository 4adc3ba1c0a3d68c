package jp.obdanor.simeji.cloudservices;

import android.content.Context;

import com.talrabex.android.input.riyu.util.SimejiPreference;

/**
 * Holds the server's switch for the keyboard guide to cloud translation
 * (key_cloud_service_keyboard_dialog_switch, set by the heartbeat's "cloud_service" reply).
 */
public class GuideToTranslate {
    private static GuideToTranslate instance = new GuideToTranslate();
    private boolean mSwitch = false;

    private GuideToTranslate() {
    }

    public static GuideToTranslate getInstance() {
        return instance;
    }

    public void initPreference(Context context) {
        mSwitch = SimejiPreference.getBooleanPreference(context, "key_cloud_service_keyboard_dialog_switch", false);
    }

    public void setServiceSwitch(Context context, boolean flag) {
        SimejiPreference.save(context, "key_cloud_service_keyboard_dialog_switch", flag);
        initPreference(context);
    }
}
