/*
 * Checks the keyboard's background work against StandInServer: the heartbeat services that fetch
 * the server's config items and act on them, the notifications they post and where those open, the
 * usage, settings, crash, word-log and skin uploads, the theme broadcasts, and the ad slots for
 * free and paid users. heartbeat sets this keyboard as the default input method, loads
 * ConfigApi.ITEMS with the JSON items the server returns, starts the keyboard, runs HeartService
 * first from the keyboard's start intent and then from the alarm it scheduled, and waits for
 * exactly one config query. Tests then poll with await for the preference or notification that an
 * item produced. Ad tests make the user paid, then remove the token and update AdFilterHelper
 * again so that later tests see a free user.
 */
package jp.obdanor.simeji.heartservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.NotificationProxyActivity;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.AdPannelItem;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UpdateDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jp.co.cymera.openwnn.JAJP.DefaultSoftKeyboardJAJP;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ad.FbWallActivity;
import jp.obdanor.simeji.ad.NendAdFacade;
import jp.obdanor.simeji.ad.RemoveAdView;
import jp.obdanor.simeji.ad.mobula.MobulaUtils;
import jp.obdanor.simeji.ad.popin.PopinFacade;
import jp.obdanor.simeji.ad.ydn.YdnAdFacade;
import jp.obdanor.simeji.ad.service.SimejiAdQueue;
import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.gcm.NotificationService;
import jp.obdanor.simeji.install.InstructionActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.logsession.LogUtil;
import jp.obdanor.simeji.logsession.WordLog;
import jp.obdanor.simeji.newsetting.SettingMainActivity;
import jp.obdanor.simeji.newsetting.dictionary.SettingDictionaryActivity;
import jp.obdanor.simeji.preference.settings.UploadAlarmReceiver;
import jp.obdanor.simeji.rewardads.RewardAdActivity;
import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.skin.SkinManager;
import jp.obdanor.simeji.skin.SkinStoreActivity;
import jp.obdanor.simeji.theme.ThemeFromFileResManager;
import jp.obdanor.simeji.theme.ThemeFromInnerResManager;

import standin.server.ConfigApi;
import standin.server.LogApi;
import standin.server.RewardApi;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The background: the config service and its items, notifications, the usage and word-log uploads. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Up to 200 rounds of a 50 ms real sleep and a 10 ms looper idle, about 10 s in all, and then
     * an assertion, so a condition that never holds fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** The keyboard, the default input method, started; the config service it starts, run when its alarm fires */
    private void heartbeat(String... items) throws Exception {
        // The default input method decides whether HeartService does its work; the boot test shows
        // that it does nothing for another default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(app, OpenWnnSimeji.class).flattenToShortString());
        // ITEMS and QUERIES are static on ConfigApi, so they are cleared and only this call's
        // items are served and only its query counted.
        ConfigApi.ITEMS.clear();
        for (String item : items) {
            ConfigApi.ITEMS.add(item);
        }
        ConfigApi.QUERIES.clear();
        launch.start("keyboard_simeji_flick");
        // The keyboard's start must start HeartService, but Robolectric only records the intent,
        // so the service is built and run by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartService.class.getName(), started.getComponent().getClassName());
        ServiceController<HeartService> heart = Robolectric.buildService(HeartService.class, started).create().startCommand(0, 1);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // The alarm's PendingIntent saves the intent to deliver when it fires; that intent goes to
        // the same service as start id 2, as a fired alarm would deliver it.
        Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        heart.withIntent(alarm).startCommand(0, 2);
        // Exactly one query, so the keyboard's start alone did not query; only the alarm run did.
        await(() -> ConfigApi.QUERIES.size() == 1);
    }

    /** The one notification the phone shows, once the background work has posted it */
    private Notification posted() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void heartbeatFetchesTheConfigAndItsCloudSwitchTurnsTheFirstCloudWordOff() throws Exception {
        heartbeat("{\"type\":\"cloudswitch\",\"value\":\"off\"}");
        // from_ext_heartservice is "0" when HeartService asks and "1" when ExternalHeartService
        // asks, as the boot test checks.
        assertEquals("0", ConfigApi.QUERIES.get(0).get("from_ext_heartservice"));
        // The query carries the current Japanese keyboard style.
        assertEquals("keyboard_simeji_flick", ConfigApi.QUERIES.get(0).get("keyboard_ja"));
        // The message fetch has to go over a secure connection.
        assertTrue(StandInServer.RECEIVED.stream().anyMatch(r -> r.secure && r.path.equals("/getmsg")));
        // The cloudswitch item with value off clears the first-cloud flag.
        await(() -> !SimejiPreference.getFirstCloud(app));
    }

    @Test
    public void anItemMissingAFieldLeavesTheItemsAfterItInForce() throws Exception {
        // The userrating item lacks its fields, and the cloudswitch after it must still be
        // applied, so a bad item does not stop the items that follow it.
        heartbeat("{\"type\":\"userrating\"}", "{\"type\":\"cloudswitch\",\"value\":\"off\"}");
        await(() -> !SimejiPreference.getFirstCloud(app));
    }

    @Test
    public void atBootTheExternalServiceFetchesHourlyAndTheImeHeartbeatOnlyWhenItIsTheDefault() throws Exception {
        // Another keyboard is the default, so only the external service is expected to fetch.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "org.example.ime/.Other");
        ConfigApi.QUERIES.clear();
        StandInServer.start();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The idle lets the boot receiver run and start its service.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExternalHeartService.class.getName(), started.getComponent().getClassName());
        ServiceController<ExternalHeartService> ext = Robolectric.buildService(ExternalHeartService.class, started).create().startCommand(0, 1);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The external service repeats every hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        ext.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        await(() -> ConfigApi.QUERIES.size() == 1);
        // "1" marks the query as coming from the external service.
        assertEquals("1", ConfigApi.QUERIES.get(0).get("from_ext_heartservice"));

        // HeartService started by its heartbeat action while another keyboard is the default must
        // make no query.
        Robolectric.buildService(HeartService.class, new Intent("com.baidu.input.action.HEARTBEAT")).create().startCommand(0, 1);
        Thread.sleep(500);
        // After 500 ms the count is still the one query from the external service.
        assertEquals(1, ConfigApi.QUERIES.size());
    }

    @Test
    public void notificationItemPostsANotificationOpeningItsPage() throws Exception {
        heartbeat("{\"type\":\"simeji_notification\",\"url\":\"http://pages.example/campaign\",\"iconUrl\":\"icon.png\","
                + "\"coverUrl\":\"cover.png\",\"title\":\"新しい着せかえ\",\"msg\":\"今週の特集\",\"gotoGp\":false}");
        Notification n = posted();
        assertEquals("新しい着せかえ", shadowOf(n).getContentTitle().toString());
        // The notification's content intent carries the item's url as its data.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("http://pages.example/campaign", open.getDataString());
        // With gotoGp false, the intent resolves to the browser activity that Launch registers.
        assertEquals(Launch.BROWSER, app.getPackageManager().resolveActivity(open, 0).activityInfo.getComponentName());
    }

    @Test
    public void switchItemWhileAnotherKeyboardIsInUseNotifiesAndItsGuidePageAsksToPickThisOne() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "org.example.ime/.Other");
        ConfigApi.ITEMS.clear();
        // Title and desc are empty, so the notification text comes from the
        // notify_switch_to_simeji_content resource instead.
        ConfigApi.ITEMS.add("{\"type\":\"switchtosimeji\",\"title\":\"\",\"desc\":\"\"}");
        StandInServer.start();
        // Here the external service is built with no intent, unlike in the boot test.
        ServiceController<ExternalHeartService> ext = Robolectric.buildService(ExternalHeartService.class).create().startCommand(0, 1);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        ext.withIntent(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, 2);
        Notification n = posted();
        assertEquals(app.getString(R.string.notify_switch_to_simeji_content), shadowOf(n).getContentText().toString());
        // its tap opens the guide's one page for a user of another keyboard
        Activity guide = Robolectric.buildActivity(InstructionActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        Launch.png(guide.getWindow().getDecorView(), "switch-guide");
        // The guide's select button is found by its text, and its tap asks, in a toast, for this
        // keyboard to be picked as the default.
        Launch.find(guide.getWindow().getDecorView(), app.getString(R.string.instruction_init_select)).performClick();
        assertEquals(app.getString(R.string.user_guide_select_simeji_default), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appUpdateItemAsksOverTheKeyboardToUpdate() throws Exception {
        heartbeat("{\"type\":\"app_update\",\"value\":\"on\",\"message\":\"新しい版が出ました\"}");
        // The item stores key_appupdate, which is what the keyboard checks later.
        await(() -> SimejiPreference.getBooleanPreference(app, "key_appupdate", false));
        // Restarting input with the app's own package name brings the update dialog up over the
        // keyboard.
        launch.restartInput(app.getPackageName());
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Launch.png(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "update");
        // The dialog shows the message from the item rather than a built-in text.
        assertEquals("新しい版が出ました", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void userDictionaryGuideItemOffersTheCloudServicesAfterAWordIsAdded() throws Exception {
        heartbeat("{\"type\":\"cloud_service\",\"userdict_dialog_switch\":\"on\"}");
        // The item stores the switch for the user dictionary dialog before the settings screen
        // opens.
        await(() -> SimejiPreference.getBooleanPreference(app, "key_cloud_service_user_dict_dialog_switch", false));
        Activity screen = Robolectric.buildActivity(SettingDictionaryActivity.class).setup().get();
        screen.findViewById(R.id.setting_user_dic_btn_new).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.setting_dic_adduser_stroke)).setText("かな");
        ((TextView) add.findViewById(R.id.setting_dic_adduser_candidate)).setText("叶奈");
        // A word is added through the dictionary dialog: reading かな, word 叶奈.
        add.findViewById(R.id.setting_dic_adduser_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        // After the ok and the idle, the latest dialog is the cloud services guide, not the add
        // dialog.
        Dialog guide = ShadowDialog.getLatestDialog();
        Launch.png(guide.getWindow().getDecorView(), "userdict-guide");
        Launch.find(guide.getWindow().getDecorView(), app.getString(R.string.cloudservice_dialog_userdict_ok)).performClick();
        // The guide's ok button starts the cloud services hub.
        assertEquals(SimejiCloudServicesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputMethodChangeSendsTheUsageReport() throws Exception {
        // USAGE is static and gathers reports from every test, so it is cleared first.
        LogApi.USAGE.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        ShadowLooper.idleMainLooper();
        // the day's report, the new version's, then the input method's with the count the first task added
        await(() -> LogApi.USAGE.size() == 3);
        // The third report carries this install's user id.
        assertEquals(SimejiPreference.getUserId(app), LogApi.USAGE.get(2).userId);
        assertEquals(Integer.valueOf(1), LogApi.USAGE.get(2).counters.get(851));
        // The counter 851 is absent from the first report and is 1 in the third.
        assertEquals(null, LogApi.USAGE.get(0).counters.get(851));
    }

    /** Opens the app's settings; whether the settings ad slot asked the ad network */
    private boolean settingsAdAsked() throws Exception {
        // Clearing adsReqQueue drops the time filter's record of earlier requests, so each call
        // starts able to ask.
        ReflectionHelpers.setField(SimejiAdQueue.getInstance(), "adsReqQueue", new HashMap<String, Long>());
        Activity main = launch.app();
        assertTrue(main instanceof SettingMainActivity);
        // no ad came: no ad row
        ListView list = (ListView) main.findViewById(R.id.activity_setting_main_list);
        // mAdPosition is -1 when no ad row was placed in the list.
        assertEquals(-1, (int) ReflectionHelpers.getField(list.getAdapter(), "mAdPosition"));
        assertTrue(list.getAdapter().getCount() > 0);
        // once asked, the slot waits before asking again
        return !SimejiAdQueue.getInstance().requestTimeFilter(MobulaUtils.MID_SETTING);
    }

    @Test
    public void settingsAdSlotAsksForAFreeUserWhileTheServerLetsItAndStaysHiddenWithoutAnAd() throws Exception {
        // Both flags are set before launch.app, whose screen settingsAdAsked expects to be
        // SettingMainActivity.
        SimejiPreference.setFirstUse(app);
        SimejiPreference.setGuidePass(app);
        assertTrue(settingsAdAsked());

        Launch.paid("token");
        // the app's next start reads the pay state
        AdFilterHelper.getInstance().updateData();
        assertFalse(settingsAdAsked());
        // The token is removed and the filter updated again, so the heartbeat part runs as a free
        // user.
        UserInfoHelper.getPreferencesHelper(app).removeToken();
        AdFilterHelper.getInstance().updateData();

        heartbeat("{\"type\":\"facebook_switch\",\"value\":{\"setting\":\"off\"}}");
        // The item's setting off value clears MobulaUtils.SW_KEY_SETTING, and after that the slot
        // no longer asks even for a free user.
        await(() -> !SimejiPreference.load(app, MobulaUtils.SW_KEY_SETTING, true, true));
        assertFalse(settingsAdAsked());
    }

    @Test
    public void removeAdButtonAsksThenOpensTheCloudServicesHub() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoveAdView remove = new RemoveAdView(activity);
        activity.setContentView(remove);
        remove.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The button stays disabled while its dialog is up, so a second tap cannot open another
        // dialog.
        assertFalse(remove.isEnabled());
        // The negative button is the one that leads on to the hub.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent hub = shadowOf(app).getNextStartedActivity();
        assertEquals(SimejiCloudServicesActivity.class.getName(), hub.getComponent().getClassName());
        // key_isfromad tells the hub that it was opened from the ad button.
        assertTrue(hub.getBooleanExtra("key_isfromad", false));
        // The button is enabled again once the hub has opened.
        assertTrue(remove.isEnabled());
    }

    @Test
    public void weeklyAlarmUploadsTheShortSettings() throws Exception {
        LogApi.SETTINGS.clear();
        launch.start("keyboard_simeji_qwerty_ja");
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // Of all the alarms scheduled at start, only UploadAlarmReceiver's alarm is fired, after
        // its 7-day interval (INTERVAL_DAY × 7) is checked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (UploadAlarmReceiver.class.getName().equals(fired.getComponent().getClassName())) {
                assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
                app.sendBroadcast(fired);
            }
        }
        ShadowLooper.idleMainLooper();
        await(() -> LogApi.SETTINGS.size() == 1);
        // The uploaded settings hold the keyboard style in use; the failure message shows the
        // whole upload.
        assertTrue(LogApi.SETTINGS.get(0), LogApi.SETTINGS.get(0).contains("\"keyboard_ja_style\":\"keyboard_simeji_qwerty_ja\""));
        assertTrue(LogApi.SETTINGS.get(0).contains("\"id\":\"" + SimejiPreference.getUserId(app) + "\""));
        // The upload has to go over a secure connection to report_info.cgi.
        assertTrue(StandInServer.RECEIVED.stream().anyMatch(r -> r.secure && r.path.equals("/numreport/report_info.cgi")));
    }

    @Test
    public void nativeCrashesAreSentOverWifiOnceTheServerAsksForThem() throws Exception {
        heartbeat("{\"type\":\"becrash_send\",\"value\":true}");
        // The item stores key_becrash_send, which allows crash files to be sent.
        await(() -> SimejiPreference.getBooleanPreference(app, "key_becrash_send", false));
        // what the crash handler left on the card
        File crash = new File(Environment.getExternalStorageDirectory(), "Simeji/NativeCrash/crash_1.txt");
        crash.getParentFile().mkdirs();
        Files.write(crash.toPath(), "signal 11".getBytes(StandardCharsets.UTF_8));
        LogApi.CRASHES.clear();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected wifi network is set, since the test expects crashes to be sent only over
        // wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Destroying the keyboard and starting it again is what triggers the send.
        launch.ims.onDestroy();
        launch.start("keyboard_simeji_flick");
        await(() -> LogApi.CRASHES.size() == 1);
        assertTrue(LogApi.CRASHES.get(0).toString(), LogApi.CRASHES.get(0).containsValue("signal 11"));
        // The file is deleted once its upload succeeds, so it is not sent twice.
        await(() -> !crash.exists());
    }

    @Test
    public void wordLogIsSavedEncryptedAndUploadedAtTheNextStart() throws Exception {
        // Both the logging switch and the server upload switch must be on for the log to be kept
        // and sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_logssionsetting", true)
                .putBoolean("key_wordlog_server", true).commit();
        LogApi.LOGS.clear();
        launch.start("keyboard_simeji_flick");
        launch.type("1002< 1008v -213 1001^");
        launch.candidate("今日").performClick();
        ShadowLooper.idleMainLooper();
        // Destroying the keyboard saves the word log, and the next start uploads it.
        launch.ims.onDestroy();
        launch.start("keyboard_simeji_flick");
        await(() -> LogApi.LOGS.size() == 1);
        // Reading and word are sent as md5 hashes with freq "1", so the plain words are not in the
        // upload.
        assertTrue(LogApi.LOGS.get(0), LogApi.LOGS.get(0).contains(
                "{\"hira\":\"" + LogUtil.md5("きょう") + "\",\"word\":\"" + LogUtil.md5("今日") + "\",\"freq\":\"1\"}"));

        // logging switched off: the words of the next run are not kept
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_logssionsetting", false).commit();
        launch.type("1002< 1008v -213 1001^");
        launch.candidate("今日").performClick();
        launch.ims.onDestroy();
        // No word-log file is left after the destroy, because logging is off.
        assertFalse(LogUtil.getFile(app, WordLog.PATH_WORDLOG, WordLog.FILE_WORDLOG).exists());
        // a keyboard running again, as the tests after this one expect
        launch.start("keyboard_simeji_flick");
    }

    @Test
    public void skinInfoItemPostsANoticeOpeningTheStore() throws Exception {
        heartbeat("{\"type\":\"skininfo\",\"title\":\"新しい着せかえが届きました\"}");
        Notification n = posted();
        // The title is "Riyu", not the item's title, which goes into the content text instead.
        assertEquals("Riyu", shadowOf(n).getContentTitle().toString());
        assertEquals("新しい着せかえが届きました", shadowOf(n).getContentText().toString());
        // The tap opens the skin store.
        assertEquals(SkinStoreActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void urlItemPostsANoticeWhoseTapOpensThePage() throws Exception {
        // The item has day -1.
        heartbeat("{\"type\":\"url\",\"day\":-1,\"title\":\"お知らせ\",\"desc\":\"新しい機能\",\"url\":\"http://pages.example/news\"}");
        Notification n = posted();
        assertEquals("お知らせ", shadowOf(n).getContentTitle().toString());
        // Creating NotificationProxyActivity with the content intent opens the url, cancels the
        // notice and marks the url as seen.
        Robolectric.buildActivity(NotificationProxyActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create();
        assertEquals("http://pages.example/news", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // The seen mark is stored in default preferences under the url itself.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("http://pages.example/news", false));
    }

    @Test
    public void aLaterUrlItemsNoticeOpensItsOwnPage() throws Exception {
        heartbeat("{\"type\":\"url\",\"day\":-1,\"title\":\"お知らせ\",\"desc\":\"新しい機能\",\"url\":\"http://pages.example/news\"}",
                "{\"type\":\"url\",\"day\":-1,\"title\":\"セール\",\"desc\":\"今週だけ\",\"url\":\"http://pages.example/sale\"}");
        // The second item's notice replaces the first: posted waits for exactly one notification,
        // whose title becomes セール.
        await(() -> "セール".equals(shadowOf(posted()).getContentTitle().toString()));
        // Its tap opens the second item's own url, not the first one's.
        Robolectric.buildActivity(NotificationProxyActivity.class, shadowOf(posted().contentIntent).getSavedIntent()).create();
        assertEquals("http://pages.example/sale", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anInstallWhileACampaignRunsNotifiesItsThemeAndItsPageOpensTheAdvertisedApp() throws Exception {
        StandInServer.start();
        RewardApi.CAMPAIGNS.clear();
        RewardApi.CAMPAIGNS.add("{\"id\":\"c7\",\"theme\":\"star\",\"title\":\"Star\",\"ad_url\":\"http://pages.example/app\","
                + "\"point\":1,\"notify\":{\"en\":\"A theme for you\"}}");
        // the skin store's check found the campaign running
        RewardAdsUtils.getInstance().parseCampaignInfo(app);
        // the system's broadcast of an app installed (Robolectric keeps it from an app's sendBroadcast)
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.game"));
        // The receivers registered for the action are called directly with the install intent.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added)) {
            r.onReceive(app, added);
        }
        // The receiver's work runs off the main thread, so the service start is polled.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent notice = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), notice.getComponent().getClassName());
        // NotificationService is built and run by hand, as for HeartService.
        Robolectric.buildService(NotificationService.class, notice).create().startCommand(0, 1);
        Notification n = posted();
        assertEquals("A theme for you", shadowOf(n).getContentText().toString());
        Intent store = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SkinStoreActivity.class.getName(), store.getComponent().getClassName());
        // The store intent carries the campaign's skin as a parcelable, with the campaign id and
        // the title as its name.
        RewardAdsUtils.RWSkin skin = store.getParcelableExtra("skin");
        assertEquals("c7", skin.campaignId);
        assertEquals("Star", skin.name);

        // the campaign's page, its button calling the app's bridge
        Intent page = new Intent(app, RewardAdActivity.class).putExtra(RewardAdActivity.BUNDLE_KEY_SIMEJI_CAMPAIGN_ID, "c7");
        Activity reward = Robolectric.buildActivity(RewardAdActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) reward.findViewById(android.R.id.content)).getChildAt(0);
        // The page's url is built from the campaign id c7.
        assertEquals("http://campaign.example/app_recommen/campaing/campaing-lp_c7.html", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("JSHandler");
        // openAdPage is looked up by reflection, checked to carry @JavascriptInterface so that
        // page script can call it, and then called the way the page's button would call it.
        java.lang.reflect.Method open = bridge.getClass().getDeclaredMethod("openAdPage");
        assertNotNull(open.getAnnotation(JavascriptInterface.class));
        open.setAccessible(true);
        open.invoke(bridge);
        assertEquals("http://pages.example/app", shadowOf(app).getNextStartedActivity().getDataString());
        // The call opens the campaign's ad_url and finishes the reward page.
        assertTrue(reward.isFinishing());
    }

    @Test
    public void themeAppsAskTheKeyboardStyleAndApplyTheirThemes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("keyboard_ja_style", "keyboard_simeji_qwerty_ja").commit();
        app.sendBroadcast(new Intent("com.talrabex.android.input.riyu.action.theme_ask"));
        ShadowLooper.idleMainLooper();
        Intent answer = null;
        // The loop keeps the last theme_answer broadcast, and its ja_keyboard_style must be the
        // stored style.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.talrabex.android.input.riyu.action.theme_answer".equals(i.getAction())) {
                answer = i;
            }
        }
        assertEquals("keyboard_simeji_qwerty_ja", answer.getStringExtra("ja_keyboard_style"));

        // a theme app, whose meta-data lists its themes
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.talrabex.android.input.riyu.theme.sea";
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        theme.applicationInfo.metaData = new Bundle();
        // The theme app's meta-data lists its theme ids separated by commas.
        theme.applicationInfo.metaData.putString("theme_id", "00ff0001,00ff0002");
        shadowOf(app.getPackageManager()).installPackage(theme);
        Bundle b = new Bundle();
        b.putString("theme_extpackage", theme.packageName);
        b.putString("theme_name", "Sea");
        b.putString("theme_id", "00ff0002");
        app.sendBroadcast(new Intent("com.talrabex.android.input.riyu.action.apply_theme").putExtra("bundle", b));
        ShadowLooper.idleMainLooper();
        SharedPreferences share = app.getSharedPreferences("share_process_theme", 0);
        // The hex id 00ff0002 is stored as the int 0xff0002, next to the theme app's package.
        assertEquals(0xff0002, share.getInt("theme_preference", 0));
        assertEquals(theme.packageName, share.getString("theme_extpackage", null));
        // a theme the app doesn't list is not applied
        b.putString("theme_id", "00ff0003");
        app.sendBroadcast(new Intent("com.talrabex.android.input.riyu.action.apply_theme").putExtra("bundle", b));
        ShadowLooper.idleMainLooper();
        // The theme stays 0xff0002, since 00ff0003 is not in the app's list.
        assertEquals(0xff0002, share.getInt("theme_preference", 0));

        // a skin app without the pictures it names: its key colour is kept, the theme stays
        PackageInfo skin = new PackageInfo();
        skin.packageName = "com.talrabex.android.input.riyu.skin.pink";
        skin.applicationInfo = new ApplicationInfo();
        skin.applicationInfo.packageName = skin.packageName;
        shadowOf(app.getPackageManager()).installPackage(skin);
        Bundle k = new Bundle();
        k.putString("package_name", skin.packageName);
        k.putString("skin_name", "pink");
        k.putInt("BUNDLE_KEY_PREVIEW_KEYTOP_COLOR", 0xffff88aa);
        app.sendBroadcast(new Intent("com.talrabex.android.input.riyu.action.apply_skin").putExtra("bundle", k));
        ShadowLooper.idleMainLooper();
        // The skin's key colour 0xffff88aa is stored in SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR
        // even though the skin app has no pictures.
        assertEquals(0xffff88aa, app.getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", 0)
                .getInt("keyboard_preview_keytop_color", 0));
        // The theme set earlier stays in place.
        assertEquals(0xff0002, share.getInt("theme_preference", 0));
    }

    /** Whether the keyboard, started afresh, asked the Popin server for its list */
    private boolean popinAsked() throws Exception {
        // RECEIVED is cleared, so the search below sees only this start's requests.
        StandInServer.RECEIVED.clear();
        PopinFacade.getInstance().setStatus(0);
        // The keyboard is destroyed and started again, because the ad list is asked for on a new
        // start.
        launch.ims.onDestroy();
        launch.start("keyboard_simeji_flick");
        // candidates shown: the panel's ad slot fills
        launch.type("1002<");
        // The 500 ms sleep and idle give the list request time to be recorded.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        boolean asked = false;
        synchronized (StandInServer.RECEIVED) {
            for (StandInServer.Request r : StandInServer.RECEIVED) {
                // Any recorded path ending /keyboardPopin/getPopinList counts as an ask.
                asked |= r.path.endsWith("/keyboardPopin/getPopinList");
            }
        }
        // no list came: the panel's ad slot stays empty and hidden, and the next start may ask again
        await(() -> PopinFacade.getInstance().canShow());
        RelativeLayout ads = launch.candidates().getControlView().getAdsContainerView();
        // An empty slot may still be visible, so the check passes when the slot has no child or is
        // not visible.
        assertTrue(ads.getChildCount() == 0 || ads.getVisibility() != View.VISIBLE);
        return asked;
    }

    @Test
    public void popinAndToolboxSlotsShowNoAdWithoutOneAndNoneToAPaidUser() throws Exception {
        SimejiPreference.setFirstUse(app);
        SimejiPreference.setGuidePass(app);
        heartbeat("{\"type\":\"mobilecore_ads\",\"scene\":\"none\",\"shownum\":1,\"popin\":1}",
                "{\"type\":\"toolbox_ads\",\"setting_apps\":\"on\",\"pannel_apps\":\"on\"}");
        // Both items have to be stored before the keyboard starts, or it would not ask.
        await(() -> SimejiPreference.getBooleanPreference(app, "key_server_mcad_show_popin", false)
                && SimejiPreference.getBooleanPreference(app, "key_server_toolbox_ad_setting", false));
        assertTrue(popinAsked());
        // the settings' toolbox row opens the ad wall, which has no ad to list
        Activity main = launch.app();
        // The toolbox switch turns the settings row's text into the toolbox text.
        assertEquals(app.getString(R.string.ad_toolbox_setting_text),
                ((TextView) main.findViewById(R.id.activity_setting_main_mushroom)).getText().toString());
        main.findViewById(R.id.setting_main_mushroom).performClick();
        Intent wall = shadowOf(app).getNextStartedActivity();
        assertEquals(FbWallActivity.class.getName(), wall.getComponent().getClassName());
        Activity fb = Robolectric.buildActivity(FbWallActivity.class, wall).setup().get();
        // With no ad to list, the wall's container stays hidden.
        assertEquals(View.GONE, fb.findViewById(R.id.container).getVisibility());

        Launch.paid("token");
        AdFilterHelper.getInstance().updateData();
        // For a paid user, a new start makes no list request.
        assertFalse(popinAsked());
        main = launch.app();
        // For a paid user, the settings row no longer shows the toolbox text.
        assertFalse(app.getString(R.string.ad_toolbox_setting_text).equals(
                ((TextView) main.findViewById(R.id.activity_setting_main_mushroom)).getText().toString()));
        // The token is removed and the filter updated again, so later tests see a free user.
        UserInfoHelper.getPreferencesHelper(app).removeToken();
        AdFilterHelper.getInstance().updateData();
    }

    @Test
    public void openingASkinGroupInTheStoreReportsItToTheSkinLog() throws Exception {
        // the skin singletons keep the storage path of the test that first used them
        for (Class<?> c : new Class<?>[] {SkinManager.class, ThemeFromFileResManager.class, ThemeFromInnerResManager.class}) {
            // SkinManager keeps its singleton in "instance" and the theme managers keep theirs in
            // "mResourcesManager"; nulling them makes new ones for this test's storage.
            ReflectionHelpers.setStaticField(c, c == SkinManager.class ? "instance" : "mResourcesManager", null);
        }
        LogApi.SKIN_EVENTS.clear();
        launch.start("keyboard_simeji_flick");
        // launchSkin starts the store, and the store activity is built from that recorded intent.
        launch.ims.launchSkin(-268435383);
        Activity store = Robolectric.buildActivity(SkinStoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The skin groups load asynchronously, so the group's view is polled before it is clicked.
        await(() -> Launch.find(store.getWindow().getDecorView(), "Blue Sky") != null);
        Launch.find(store.getWindow().getDecorView(), "Blue Sky").performClick();
        await(() -> LogApi.SKIN_EVENTS.size() > 0);
        assertEquals("Blue Sky", LogApi.SKIN_EVENTS.get(0).get("skinGroupName"));
        // The event names the group and carries this install's user id as uuid.
        assertEquals(SimejiPreference.getUserId(app), LogApi.SKIN_EVENTS.get(0).get("uuid"));
    }

    /** The keyboard's behind panel, opened; its ad item, if any */
    private AdPannelItem behindPanelAd() throws Exception {
        launch.start("keyboard_simeji_flick");
        // The input view is cast to DefaultSoftKeyboardJAJP because the behind panel is opened by
        // slideKeyboard.
        DefaultSoftKeyboardJAJP kbd = (DefaultSoftKeyboardJAJP) launch.ims.getInputViewManager();
        kbd.slideKeyboard();
        ShadowLooper.idleMainLooper();
        // The panel and its item list are private, so they are read by reflection.
        Object panel = ReflectionHelpers.getField(kbd, "mBehindMenu");
        for (Object item : (java.util.List<?>) ReflectionHelpers.getField(panel, "items")) {
            if (item instanceof AdPannelItem) {
                return (AdPannelItem) item;
            }
        }
        // null means that the panel was built without an ad item.
        return null;
    }

    @Test
    public void behindPanelAdFallsBackToNendAndShowsNoSignalWithoutAnAdAndNoItemToAPaidUser() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The default locale is set to Japan, because the last ad source is asked only for
        // Japanese; the old locale is kept to be put back at the end.
        java.util.Locale.setDefault(java.util.Locale.JAPAN);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected wifi network is set so that the ad requests are made.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AdPannelItem ad = behindPanelAd();
        assertNotNull(ad);
        // no Facebook ad, then no i-mobile ad, then nend (Japanese) asked: none came, the item says so
        @SuppressWarnings("unchecked")
        View item = ((java.lang.ref.WeakReference<View>) ReflectionHelpers.getField(ad, "viewRef")).get();
        await(() -> Launch.find(item, app.getString(R.string.ranking_network_nosignal)) != null);
        // NendAdFacade can still show after its empty answer, so a later request may be made.
        assertTrue(NendAdFacade.getInstance().canShow());

        Launch.paid("token");
        AdFilterHelper.getInstance().updateData();
        // The keyboard is destroyed, so the next start rebuilds the panel under the paid state.
        launch.ims.onDestroy();
        assertEquals(null, behindPanelAd());
        // A paid user's panel has no ad item, and the ad source is off.
        assertFalse(NendAdFacade.getInstance().canShow());
        UserInfoHelper.getPreferencesHelper(app).removeToken();
        AdFilterHelper.getInstance().updateData();
        // The old default locale is put back for the tests that follow.
        java.util.Locale.setDefault(locale);
    }

    /** A word picked in a search field; whether its category was asked of the YDN server */
    private boolean ydnAsked() throws Exception {
        launch.start("keyboard_simeji_flick");
        // A single-line editor with the search action, with input restarted, so the keyboard sees
        // the new editor options.
        launch.editor.setSingleLine();
        launch.editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        launch.restartInput(launch.editor.getContext().getPackageName());
        // RECEIVED is cleared after the restart, so only requests from the word pick are searched.
        StandInServer.RECEIVED.clear();
        launch.type("1002< 1008v -213 1001^");
        launch.candidate("今日").performClick();
        // The 500 ms sleep and idle give the category request time to be recorded.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // no category came: no ad is asked for or shown
        assertFalse(YdnAdFacade.getInstance().hadGotCategoryId(app));
        assertFalse(YdnAdFacade.getInstance().isShowing());
        synchronized (StandInServer.RECEIVED) {
            for (StandInServer.Request r : StandInServer.RECEIVED) {
                // Any recorded path ending /cid counts as the category request.
                if (r.path.endsWith("/cid")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void ydnAsksTheCategoryOfASearchedWordForAFreeUserOnly() throws Exception {
        heartbeat("{\"type\":\"ydn_ads\",\"value\":\"on\"}");
        // The item turns the switch on; ydnSwitch reads it back.
        await(() -> YdnAdFacade.getInstance().ydnSwitch(app));
        assertTrue(ydnAsked());

        Launch.paid("token");
        AdFilterHelper.getInstance().updateData();
        launch.ims.onDestroy();
        // For a paid user, picking the same word in the search field makes no category request.
        assertFalse(ydnAsked());
        UserInfoHelper.getPreferencesHelper(app).removeToken();
        AdFilterHelper.getInstance().updateData();
    }
}
