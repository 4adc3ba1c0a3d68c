/*
 * Tests the app's first start through Launch and Robolectric. They cover the guide from consent to
 * the skin choice, refusing consent, and the keyboard service sending the user to the guide while
 * first use is flagged. They also check that each main-screen row starts its screen, that new-item
 * badges clear once their row is opened, and that the enable dialog appears when another keyboard
 * is the default. The tests read back the application's default preferences and the secure
 * default-input-method setting. Tests that skip the guide set "key_first_use" and "key_guidepass"
 * and call selectThisKeyboard before building SettingMainActivity.
 */
package jp.obdanor.simeji.newsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SlideInfoActivity;

import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.install.InstructionActivity;
import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.newsetting.keyboard.SettingKeyboardActivity;
import jp.obdanor.simeji.ranking.RankingActivity;
import jp.obdanor.simeji.skin.SimejiWebViewActivity;
import jp.obdanor.simeji.skin.SkinStoreActivity;
import jp.obdanor.simeji.stamp.StampManagerActivity;
import jp.obdanor.simeji.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** The app's start as Launch drives it: the first-run guide, the launcher screen and its rows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The Launch helper whose screen and ims fields the tests drive: tap acts on launch.screen,
     * start and keyOf act on the input method service.
     */
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The application's default preferences, read back to check what the guide and the screens
     * stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Splits a comma-separated script of labels and taps each in order on whatever launch.screen
     * is at that moment. For example "同意する,OK" taps 同意する and then OK on the screen the first tap
     * leads to. A label can't contain a comma.
     */
    private void taps(String taps) throws Exception {
        for (String t : taps.split(",")) {
            launch.tap(t);
        }
    }

    private void selectThisKeyboard() {
        // Stores "package/class of OpenWnnSimeji" as the secure default input method, the
        // component string form that marks this keyboard as the one in use. Without it the main
        // screen finds another keyboard current and shows its enable dialog.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + OpenWnnSimeji.class.getName());
    }

    /**
     * Native graphics so the keyboard view really draws, which the skin pixel check further down
     * reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guideRunsPageByPageThenTheKeyboardShowsWithoutIt() throws Exception {
        // On a first run the launcher entry must land on the guide, not on the main screen.
        assertTrue(launch.app() instanceof InstructionActivity);
        taps("同意する,OK");
        // Agreeing clears the first-use flag at once, before the guide is finished.
        assertFalse(prefs.getBoolean("key_first_use", true));
        // Kept so the next assert can show that enabling the keyboard opens a new guide instance
        // rather than returning to this one.
        InstructionActivity first = (InstructionActivity) launch.screen;
        // the system's settings enable the keyboard: EnableService sees it and reopens the guide
        taps("有効にする,Riyu");
        assertTrue(launch.screen instanceof InstructionActivity && launch.screen != first);
        // The rest of the guide in order. Its two refusals must leave cloud conversion and the
        // extended dictionaries off, and its layout and skin choices must be stored; the asserts
        // below read each of them back.
        taps("選択する,Riyu,次へ,使わない,入れない,キーボード,QWERTY,OK,着せかえ,マテリアル黒,OK");
        assertFalse(prefs.getBoolean("opt_cloud_engine", false));
        assertFalse(prefs.getBoolean("key_use_extdict_on", true));
        assertEquals("keyboard_simeji_qwerty_ja", prefs.getString("keyboard_ja_style", null));
        // The skin goes into a separate preferences file as the enum's ordinal, so reordering
        // THEME_TYPE changes which value counts as a match here.
        assertEquals(ThemeManager.THEME_TYPE.TOGGLE_MATERIAL_BLACK.ordinal(),
                app.getSharedPreferences("share_process_theme", 0).getInt("theme_preference", -1));
        // key_guidepass marks the guide as done; later in this test the keyboard shows its view
        // without opening the guide.
        assertTrue(prefs.getBoolean("key_guidepass", false));
        // no ad from the ad server: finishing asks, then closes and opens the skin store
        android.app.Activity guide = launch.screen;
        taps("完了,閉じる");
        assertTrue(guide.isFinishing());
        assertTrue(StandInServer.RECEIVED.stream().anyMatch(r -> r.secure && r.path.equals("/simeji/get_initial_ad")));
        assertTrue(launch.screen instanceof jp.obdanor.simeji.skin.SkinStoreActivity);
        // the user leaves the store
        launch.screen.finish();

        // With both first-run flags now settled, starting the keyboard with the flick layout must
        // show its input view.
        launch.start("keyboard_simeji_flick");
        assertTrue(launch.ims.onEvaluateInputViewShown());
        // its keys wear the skin the guide chose: a pixel a quarter into あ, away from the label
        Keyboard.Key a = launch.keyOf(1001);
        // Launch.frame gives the drawn keyboard as a bitmap. The expected colour is the key colour
        // of the skin the guide picked, read away from the label so text pixels can't interfere.
        assertEquals(0xff3d3d3d, Launch.frame(launch.ims.getKeyboardView()).getPixel(a.x + a.width / 4, a.y + a.height / 4));
        // Showing the keyboard must start no activity: the redirect to the guide is gone.
        assertNull(shadowOf(app).getNextStartedActivity());
        // the launcher now opens the main screen
        launch.tap("Riyu");
        assertTrue(launch.screen instanceof SettingMainActivity);
    }

    @Test
    public void disagreeingLeavesTheFirstUseFlags() throws Exception {
        // Opens the launcher entry, which on a first run is the guide.
        launch.app();
        taps("同意しない,閉じる");
        assertTrue(launch.screen.isFinishing());
        // Refusing leaves both flags at their first-run values, so the guide comes back at the
        // next start.
        assertTrue(prefs.getBoolean("key_first_use", true));
        assertFalse(prefs.getBoolean("key_guidepass", false));
    }

    @Test
    public void theKeyboardOpensTheGuideWhileFirstUseIsFlagged() {
        selectThisKeyboard();
        // Creating the service while first use is still flagged makes it refuse the input view and
        // start the guide instead.
        OpenWnnSimeji ims = Robolectric.buildService(OpenWnnSimeji.class).create().get();
        assertFalse(ims.onEvaluateInputViewShown());
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), guide.getComponent().getClassName());
        // The extra tells the guide it was opened from the keyboard's input view rather than from
        // the launcher.
        assertTrue(guide.getBooleanExtra(InstructionActivity.KEY_FROMONSTARTINOUTVIEW, false));
    }

    @Test
    public void eachRowOfTheMainScreenStartsItsScreen() throws Exception {
        // Both flags as a finished guide leaves them, so the main screen opens directly. commit
        // writes synchronously, so the values are in place before the activity reads them.
        prefs.edit().putBoolean("key_first_use", false).putBoolean("key_guidepass", true).commit();
        selectThisKeyboard();
        // a screen tall enough for the whole list
        RuntimeEnvironment.setQualifiers("h900dp");
        ActivityController<SettingMainActivity> main = Robolectric.buildActivity(SettingMainActivity.class).setup();
        Launch.png(main.get().getWindow().getDecorView(), "main");
        // Each pair is a row label and the activity its click must start. Two rows, the plugin row
        // and the terms row, lead to the same web view activity.
        Object[][] rows = {
                {"キーボード", SettingKeyboardActivity.class}, {"着せかえ", SkinStoreActivity.class},
                {"辞書", SettingConvertActivity.class}, {"入力補助", SettingInputActivity.class},
                {"プラグイン", SimejiWebViewActivity.class}, {"情報", SettingAboutActivity.class},
                {"クラウドサービス", SimejiCloudServicesActivity.class}, {"スタンプ", StampManagerActivity.class},
                {"ランキング", RankingActivity.class}, {"クラウド変換", SettingCloudActivity.class},
                {"利用規約", SimejiWebViewActivity.class}, {"おすすめ", SlideInfoActivity.class}};
        for (Object[] row : rows) {
            Launch.find(main.get().getWindow().getDecorView(), row[0]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The row label is the assert message, so a failure names the row.
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            // Pausing and resuming brings the main screen back to the front before the next click,
            // as returning from the started screen would.
            main.pause().resume();
        }
        // None of the rows above may have opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // the recommendations page, with its script bridge, loads over https
        SlideInfoActivity info = Robolectric.buildActivity(SlideInfoActivity.class).setup().get();
        // The page's URL is checked, not its content: it must start with https.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.slide_webview)).getLastLoadedUrl().startsWith("https://"));
        // the feedback row opens its dialog over the list
        Launch.find(main.get().getWindow().getDecorView(), "ご意見・ご要望").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogFeedback && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redMarksShowUntilTheirRowIsOpened() {
        // The mark list is stored as JSON under key_markids. It holds two entries with status 1,
        // one for the keyboard row's icon and one for the cloud conversion row.
        prefs.edit().putBoolean("key_first_use", false).putBoolean("key_guidepass", true)
                .putString("key_markids", "[{\"id\":\"setting_main_keyboard_icon\",\"type\":0,\"status\":1,\"time\":0},"
                        + "{\"id\":\"cloud_icon\",\"type\":0,\"status\":1,\"time\":0}]").commit();
        selectThisKeyboard();
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        View keyboard = main.findViewById(R.id.setting_main_keyboard);
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.badge).getVisibility());
        // The dictionary row has no entry, so its badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.setting_main_dict).findViewById(R.id.badge).getVisibility());
        View cloudRow = Launch.find(main.getWindow().getDecorView(), "クラウド変換");
        assertEquals(View.VISIBLE, cloudRow.findViewById(R.id.item_mark).getVisibility());

        // Opening the keyboard row hides its badge and removes only its own entry from the stored
        // list; the cloud entry stays until its row is opened.
        keyboard.performClick();
        assertEquals(View.GONE, keyboard.findViewById(R.id.badge).getVisibility());
        assertFalse(prefs.getString("key_markids", "").contains("setting_main_keyboard_icon"));
        assertTrue(prefs.getString("key_markids", "").contains("cloud_icon"));
    }

    @Test
    public void anotherKeyboardInUseBringsTheEnableDialog() {
        // This keyboard is not selected here, so the secure setting names no input method of this
        // app.
        prefs.edit().putBoolean("key_first_use", false).putBoolean("key_guidepass", true).commit();
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advancing the main looper by 200 ms lets the dismissal posted by the button run.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

        // once this keyboard is the current one, coming back shows no dialog
        selectThisKeyboard();
        // A second main screen, built with this keyboard now current, must show no new dialog, so
        // the latest dialog is still the first one.
        Robolectric.buildActivity(SettingMainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        // Pressing the positive button closes only the dialog; the main screen stays open.
        assertFalse(main.isFinishing());
    }
}
