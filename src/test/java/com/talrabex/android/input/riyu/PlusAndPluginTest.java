package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import com.baidu.passport.entity.User;
import com.baidu.passport.entity.VipInfo;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.setting.SettingProvider;

import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The plus framework's control-panel tabs and quick settings, other-app plug-ins and contacts, as Launch joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlusAndPluginTest {
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the plus manager's own thread and the main looper run */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the control-panel tab of a plus; returns what the displayer shows */
    private ViewGroup tab(String key) throws InterruptedException {
        ViewGroup launcher = (ViewGroup) PlusManager.getInstance().getLauncher();
        for (int i = 0; i < launcher.getChildCount(); i++) {
            if (launcher.getChildAt(i).getTag() == PlusManager.getInstance().getPlus(key)) {
                launcher.getChildAt(i).performClick();
            }
        }
        idle();
        return ReflectionHelpers.getField(PlusManager.getInstance().getProviderDisplayer(), "container");
    }

    /** Taps the icon of the quick-settings item with a label */
    private void item(ViewGroup panel, int label) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        panel.findViewsWithText(found, app.getString(label), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.icon).performClick();
        idle();
    }

    @Test
    public void quickSettingsKeyboardItemSwitchesToQwerty() throws Exception {
        launch.start("keyboard_simeji_flick");
        ViewGroup panel = tab(SettingProvider.KEY);
        item(panel, R.string.provider_setting_item_title_keyboard_layout);
        panel.findViewById(R.id.ja_qwerty_key).performClick();
        idle();
        assertEquals(app.getResources().getStringArray(R.array.keyboard_ja_style_id)[3],
                PreferenceManager.getDefaultSharedPreferences(app).getString("keyboard_ja_style", ""));
        launch.type("ka");
        assertEquals("か", launch.text());
    }

    @Test
    public void translationItemLeadsAnUnpaidUserToCloudServices() throws Exception {
        launch.start("keyboard_simeji_flick");
        item(tab(SettingProvider.KEY), R.string.provider_setting_item_title_translation);
        ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SimejiCloudServicesActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_cloud_service_translation_switch", false));
    }

    @Test
    public void translationItemIsASwitchForAPaidUser() throws Exception {
        UserInfoHelper.getPreferencesHelper(app).saveToken("token");
        User user = new User();
        user.vip = new VipInfo();
        user.vip.expire = 0;
        UserInfoHelper.getPreferencesHelper(app).saveUserInfo(user);
        launch.start("keyboard_simeji_flick");
        // its one-time confirm dialog seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_cloud_service_translation_dialog", false).commit();
        item(tab(SettingProvider.KEY), R.string.provider_setting_item_title_translation);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_cloud_service_translation_switch", false));
    }
}
