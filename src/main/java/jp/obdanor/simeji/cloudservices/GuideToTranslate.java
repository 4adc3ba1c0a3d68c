package jp.obdanor.simeji.cloudservices;

import android.content.Context;

import com.talrabex.android.input.riyu.util.SimejiPreference;

/**
 * Stores the server's switch for the keyboard guide to cloud translation
 * (key_cloud_service_keyboard_dialog_switch, set by the heartbeat's "cloud_service" reply).
 */
public class GuideToTranslate {
    private static GuideToTranslate instance = new GuideToTranslate();

    private GuideToTranslate() {
    }

    public static GuideToTranslate getInstance() {
        return instance;
    }

    /** Nothing in this tree shows the guide, so the switch is only stored, not read. */
    public void initPreference(Context context) {
    }

    public void setServiceSwitch(Context context, boolean flag) {
        SimejiPreference.save(context, "key_cloud_service_keyboard_dialog_switch", flag);
    }
}
