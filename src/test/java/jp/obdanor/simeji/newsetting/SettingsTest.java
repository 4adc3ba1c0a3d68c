package jp.obdanor.simeji.newsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.CandidateWordView;
import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.cloudinput.CloudInputCache;
import jp.obdanor.simeji.heartservice.HeartService;
import jp.obdanor.simeji.newsetting.dictionary.SettingExtDictActivity;
import jp.obdanor.simeji.newsetting.keyboard.SettingKeyboardActivity;
import jp.obdanor.simeji.setting.ManageSpaceActivity;
import jp.obdanor.simeji.setting.ManageSpaceView;

import standin.server.FeedbackApi;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The settings screens as a user drives them, read back by the keyboard and the app's servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The Launch helper that holds the running input method service and its typing and candidate
     * helpers.
     */
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The keyboard settings screen, bound to HeartService as the system would bind it */
    private SettingKeyboardActivity keyboardSettings() throws Exception {
        launch.bind();
        SettingKeyboardActivity activity = Robolectric.buildActivity(SettingKeyboardActivity.class).setup().get();
        // Advancing the main looper by 100 ms lets the work posted during setup and the service
        // binding run before the screen is used.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the screen as the user sees it: the layout previews drawn
        View screen = activity.getWindow().getDecorView();
        // Drawing into a throwaway bitmap runs the views' drawing code, which a laid-out screen
        // needs for its previews. createBitmap rejects a zero width or height, so the window must
        // already be laid out.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** Taps a preference's row */
    private void tap(PreferenceActivity activity, String key) {
        // The adapter's items are the Preference objects themselves, so rows are matched by
        // identity with findPreference. The position i is passed both as the position and as the
        // id.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (activity.findPreference(key) == list.getAdapter().getItem(i)) {
                list.performItemClick(null, i, i);
                // Idling runs the click handlers and lets any dialog the preference opens appear.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no row of the top-level list holds the key, for example when the preference
        // sits on a nested screen.
        throw new AssertionError("no preference " + key);
    }

    private <T extends View> T dialogView(int id) {
        // An unchecked cast, so the caller's declared type must match the view. A dialog must
        // already be showing.
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        // Reads the text of the latest toast, whose view must be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private String first() {
        // The top candidate the engine offers for what was typed last.
        return launch.candidates().getCandidates().get(0).candidate;
    }

    @Test
    public void japaneseQwertyChosenInKeyboardSettingsIsWhatTheKeyboardShows() throws Exception {
        SettingKeyboardActivity settings = keyboardSettings();
        // portrait Japanese: flick, flick guide, toggle, bell, QWERTY...
        settings.mKeyboardSettingGalleryView.mGallery.setSelection(4);
        // setSelection only queues the selection; idling delivers it to the gallery's listener,
        // which stores the style read below.
        ShadowLooper.idleMainLooper();
        assertEquals("keyboard_simeji_qwerty_ja", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("keyboard_ja_style", null));
        // No layout is given, so the keyboard starts with whichever Japanese style the settings
        // just saved.
        launch.start(null);
        launch.type("kyou");
        // Romaji typed on the QWERTY layout comes out as hiragana.
        assertEquals("きょう", launch.text());
    }

    @Test
    public void keytopColourChosenShowsOnTheKeys() throws Exception {
        launch.start("keyboard_simeji_flick");
        // The red swatch is clicked on a fresh settings screen while the keyboard is already
        // running.
        keyboardSettings().findViewById(R.id.setting_keytop_color_red).performClick();
        // Restarting input for the app's own package makes the running keyboard rebuild with the
        // new colour.
        launch.restartInput(app.getPackageName());
        View keys = launch.ims.getKeyboardView();
        Bitmap bitmap = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(bitmap));
        int red = app.getResources().getColor(R.color.keytop_color_red);
        // Counts the pixels that exactly equal the red colour resource over the whole drawn
        // keyboard. More than 50 shows the key tops are drawn in it, while anti-aliased edges and
        // labels are allowed to differ.
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == red ? 1 : 0;
            }
        }
        assertTrue("red key tops", count > 50);
    }

    @Test
    public void keyboardFlicksAfterAFlickColourIsChosenInFlickDetails() throws Exception {
        SettingKeyboardActivity settings = keyboardSettings();
        // Opens the detail section before the flick colour swatch is chosen from it.
        settings.findViewById(R.id.keyboard_detail_title).performClick();
        settings.findViewById(R.id.setting_jflick_color_warm).performClick();
        launch.start("keyboard_simeji_flick");
        launch.type("1001<");
        // After a flick colour is chosen, the typed flick must still produce い.
        assertEquals("い", launch.text());
    }

    /** The user drags a settings bar */
    private static void drag(SeekBar bar, int progress) {
        // Calls ProgressBar's private setProgressInternal with fromUser true and no animation. The
        // bar's listener then sees a user change, as a real drag gives; setProgress would report
        // fromUser false.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keyboardHeightSetInKeyboardSettingsIsTheKeyboardsHeight() throws Exception {
        launch.start("keyboard_simeji_flick");
        int before = launch.ims.getKeyboardView().getHeight();
        // The test expects this bar position to give a keyboard 1.15 times as tall as before.
        drag((SeekBar) keyboardSettings().findViewById(R.id.setting_keyboard_size_bar), 35);
        launch.restartInput(app.getPackageName());
        int after = launch.ims.getKeyboardView().getHeight();
        // The message shows both heights. With a tolerance of 4 px, a 600 px keyboard must come
        // out between 686 and 694 px.
        assertEquals(before + " -> " + after, before * 1.15f, after, 4);
    }

    @Test
    public void conversionSettingsOpenTheExtendedDictionaries() throws Exception {
        SettingConvertActivity convert = Robolectric.buildActivity(SettingConvertActivity.class).setup().get();
        ListView list = (ListView) convert.findViewById(android.R.id.list);
        // Rows are matched by their title text, not by key, and every row with that title is
        // clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference row = (Preference) list.getAdapter().getItem(i);
            if (app.getString(R.string.setting_clouddictionary).equals(String.valueOf(row.getTitle()))) {
                list.performItemClick(null, i, i);
            }
        }
        // The row opens the extended dictionary screen.
        Intent next = Shadows.shadowOf(convert).getNextStartedActivity();
        assertEquals(SettingExtDictActivity.class.getName(), next.getComponent().getClassName());
        // its title bar names it; tapping the title goes back
        Launch.find(convert.getWindow().getDecorView(), app.getString(R.string.setting_convert)).performClick();
        // The title bar sits in the decor view, found by its label; clicking it finishes the
        // conversion screen.
        assertTrue(convert.isFinishing());
    }

    @Test
    public void settingsBackedUpChangedAndRestoredComeBack() throws Exception {
        Launch.phoneDataDir();
        SettingInputActivity input = Robolectric.buildActivity(SettingInputActivity.class).setup().get();
        CheckBoxPreference vibration = (CheckBoxPreference) input.findPreference("key_vibration");
        // The first tap turns vibration on, and the export below saves that state.
        tap(input, "key_vibration");
        assertTrue(vibration.isChecked());

        tap(input, "setting_input_io");
        click(dialogView(R.id.setting_base_settings_io_export));
        // The dialog's exec button runs the export, and a toast confirms it.
        click(dialogView(R.id.pref_dialog_btn_exec));
        assertEquals(app.getString(R.string.simeji_settings_o_finished), toast());

        // Vibration is turned off after the export, so the import has something to restore.
        tap(input, "key_vibration");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_vibration", false));

        tap(input, "setting_input_io");
        click(dialogView(R.id.setting_base_settings_io_import));
        click(dialogView(R.id.pref_dialog_btn_exec));
        assertEquals(app.getString(R.string.simeji_settings_i_finished), toast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_vibration", false));
        // The import updates both the stored value and the checkbox on the screen that is still
        // open.
        assertTrue(vibration.isChecked());
    }

    @Test
    public void candidateSizeChosenInInputAssistSizesTheCandidates() throws Exception {
        launch.start("keyboard_simeji_flick");
        SettingInputActivity input = Robolectric.buildActivity(SettingInputActivity.class).setup().get();
        tap(input, "key_candidate_size");
        SeekBar bar = dialogView(R.id.setting_base_candidate_size_bar);
        drag(bar, 12);
        // The expected size is the bar position plus the minimum candidate font size; with a
        // minimum of 10 that is 22, which the assert scales by scaledDensity to pixels.
        int size = 12 + (int) app.getResources().getDimension(R.dimen.candidate_font_size_min);
        launch.restartInput(app.getPackageName());
        // The same key sequence is used by the learning tests; its candidates include 今日 and 強.
        launch.type("1002< 1008v -213 1001^");
        float px = ((CandidateWordView) launch.candidate("今日")).getTextView().getTextSize();
        // A tolerance of half a pixel allows for rounding in the text size.
        assertEquals(size * app.getResources().getDisplayMetrics().scaledDensity, px, 0.5f);
    }

    @Test
    public void clearingLearningInConversionSettingsDropsALearnedOrder() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.type("1002< 1008v -213 1001^");
        // Picking 強 once teaches the engine, so typing the same keys again must put it first.
        launch.candidate("強").performClick();
        ShadowLooper.idleMainLooper();
        launch.type("1002< 1008v -213 1001^");
        assertEquals("強", first());
        launch.candidate("強").performClick();
        ShadowLooper.idleMainLooper();

        SettingConvertActivity convert = Robolectric.buildActivity(SettingConvertActivity.class).setup().get();
        tap(convert, "key_convert_reset");
        // OK in the reset dialog clears what the engine learned.
        click(dialogView(R.id.pref_dialog_btn_ok));

        // Restarting input lets the engine pick up the reset. 今日 comes back on top, the order
        // before any learning.
        launch.restartInput(app.getPackageName());
        launch.type("1002< 1008v -213 1001^");
        assertEquals("今日", first());
    }

    @Test
    public void learningSwitchedOffInConversionSettingsLearnsNothing() throws Exception {
        launch.start("keyboard_simeji_flick");
        // A single tap switches learning off from its default of on.
        tap(Robolectric.buildActivity(SettingConvertActivity.class).setup().get(), "opt_enable_learning");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_enable_learning", true));
        launch.type("1002< 1008v -213 1001^");
        launch.candidate("強").performClick();
        ShadowLooper.idleMainLooper();
        launch.type("1002< 1008v -213 1001^");
        // With learning off, picking 強 does not move it ahead of 今日.
        assertEquals("今日", first());
    }

    @Test
    public void freeingSpaceClearsTheCloudCache() throws Exception {
        // One cached cloud word for きょう. The same 10 goes to both put and get, so the lookups
        // address the same entry.
        ArrayList<WnnWord> words = new ArrayList<WnnWord>();
        WnnWord word = new WnnWord("今日", "きょう");
        word.isCloudCache = true;
        words.add(word);
        CloudInputCache.getInstance(app).put("きょう", words, 10);
        assertNotNull(CloudInputCache.getInstance(app).get("きょう", 10));
        Activity space = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        // The clear button empties the cloud cache and also closes the screen.
        click(space.findViewById(ManageSpaceView.ID_BUTTON_CLEAR));
        assertNull(CloudInputCache.getInstance(app).get("きょう", 10));
        assertTrue(space.isFinishing());
    }

    @Test
    public void freeSpaceRowsTickedThenCancelledAreNotTickedNextTime() throws Exception {
        Activity space = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        ListView rows = (ListView) space.findViewById(R.id.manage_space_list);
        int reset = ManageSpaceActivity.INDEX_RESET_SETTINGS;
        // Ticks the settings-reset row by its index; the child at that index is passed as the
        // clicked view, so the row must already be laid out.
        rows.performItemClick(rows.getChildAt(reset), reset, reset);
        // Cancel must drop the tick, so a screen built afterwards starts with the row unticked.
        click(space.findViewById(ManageSpaceView.ID_BUTTON_CANCEL));
        space = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        rows = (ListView) space.findViewById(R.id.manage_space_list);
        assertFalse(((CheckBox) rows.getChildAt(reset).findViewById(R.id.manage_space_checkbox)).isChecked());
    }

    /** Waits for the stand-in server to hold n feedback messages */
    private void awaitFeedback(int n) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper so callbacks
        // posted back from the sending thread run. The final assert fails if fewer than n messages
        // arrived, or if more did.
        for (int i = 0; i < 100 && FeedbackApi.FEEDBACK.size() < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(n, FeedbackApi.FEEDBACK.size());
    }

    private DialogFeedback feedback(String text) {
        // A plain activity hosts the dialog, so these tests don't depend on the main screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogFeedback dialog = new DialogFeedback(activity, R.style.setting_dialog);
        dialog.show();
        // The text is set after show, once the dialog's views exist.
        dialog.mContentEditText.setText(text);
        return dialog;
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        StandInServer.start();
        // FEEDBACK is static, so it is cleared before the first message is sent.
        FeedbackApi.FEEDBACK.clear();
        DialogFeedback dialog = feedback("キーが小さい");
        click(dialog.findViewById(R.id.feedback_ok));
        awaitFeedback(1);
        assertEquals("キーが小さい", FeedbackApi.FEEDBACK.get(0).get("content"));

        dialog = feedback("x");
        // Emptying the text must disable the OK button: the button follows the text.
        dialog.mContentEditText.setText("");
        assertFalse(dialog.findViewById(R.id.feedback_ok).isEnabled());
    }

    @Test
    public void feedbackSentOfflineIsResentWhenTheConnectionComesBack() throws Exception {
        // With the server stopped, sending fails and the message must be kept for later.
        StandInServer.stop();
        FeedbackApi.FEEDBACK.clear();
        click(feedback("変換が遅い").findViewById(R.id.feedback_ok));
        // Waits up to about five seconds for the failed message to be stored in preferences. The
        // stored value ends with the text but may hold more before it, hence endsWith.
        for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(app).contains(DialogFeedback.KEY_FEEDBACK_CONTENT); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString(DialogFeedback.KEY_FEEDBACK_CONTENT, "").endsWith("変換が遅い"));

        StandInServer.start();
        // The connectivity broadcast, with the server running again, must make the app resend the
        // stored message.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        awaitFeedback(1);
        assertTrue(FeedbackApi.FEEDBACK.get(0).get("content").endsWith("変換が遅い"));
    }

    @Test
    public void pluginSwitchedOffInPluginSettingsIsLeftOutOfTheKeyboardsPluginList() throws Exception {
        // A fake plugin activity, registered with the action and category that the keyboard and
        // the plugin settings look up.
        ComponentName plugin = new ComponentName("org.example.plugin", "org.example.plugin.Lookup");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(plugin);
        IntentFilter filter = new IntentFilter(SimejiMushroomPreference.ACTION_INTERCEPT);
        filter.addCategory(SimejiMushroomPreference.REPLACE_CATEGORY);
        pm.addIntentFilterForActivity(plugin, filter);
        launch.start("keyboard_simeji_flick");
        // The same event is sent before and after the setting; each time the dialog's container
        // lists the plugins offered, one entry here.
        launch.ims.onEvent(new OpenWnnEvent(-268435319));
        assertEquals(1, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildCount());

        SettingMushroomActivity settings = Robolectric.buildActivity(SettingMushroomActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SimejiMushroomPreference) {
                // Each plugin row is built fresh from the adapter and its first child is clicked,
                // which switches that plugin off.
                View rows = list.getAdapter().getView(i, null, list);
                click(((ViewGroup) rows).getChildAt(0));
            }
        }
        // The switch is stored under the plugin activity's class name, with on as the default.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(plugin.getClassName(), true));
        launch.ims.onEvent(new OpenWnnEvent(-268435319));
        assertEquals(0, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void secretModeKeepsCloudConversionTheLogAndTheLearningSwitches() throws Exception {
        SettingCloudActivity cloud = Robolectric.buildActivity(SettingCloudActivity.class).setup().get();
        click(cloud.findViewById(R.id.btnusecloud));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_cloud_engine", false));
        // The cloud button toggles: a second click turns cloud conversion off again.
        click(cloud.findViewById(R.id.btnusecloud));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_cloud_engine", false));

        // Turns secret mode on from its own screen.
        click(Robolectric.buildActivity(SettingSecretActivity.class).setup().get().findViewById(R.id.btnusesafe));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_secret_mode", false));
        cloud = Robolectric.buildActivity(SettingCloudActivity.class).setup().get();
        // With secret mode on, the cloud button no longer turns cloud conversion on.
        click(cloud.findViewById(R.id.btnusecloud));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_cloud_engine", false));
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        // In secret mode the log switch stays off and the learning switch stays on, whatever is
        // tapped.
        tap(about, "key_logssionsetting");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_logssionsetting", false));
        tap(Robolectric.buildActivity(SettingConvertActivity.class).setup().get(), "opt_enable_learning");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_enable_learning", true));
    }

    @Test
    public void aboutShowsTheVersionTurnsLoggingOffAndOpensTheStoreToRate() throws Exception {
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        // The version row's summary must start with "1.0".
        assertTrue(about.findPreference("setting_version").getSummary().toString().startsWith("1.0"));
        tap(about, "key_logssionsetting");
        // The first tap turns logging on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_logssionsetting", false));
        // A log file is created so the next tap, which turns logging off, can be checked to delete
        // it.
        File log = new File(app.getFilesDir(), "dat/simeji.dat0");
        log.getParentFile().mkdirs();
        log.createNewFile();
        tap(about, "key_logssionsetting");
        assertFalse(log.exists());

        tap(about, "setting_rate");
        Intent rate = Shadows.shadowOf(app).getNextStartedActivity();
        // Rate opens the store's details page for this package; its URL is the assert message.
        assertTrue(rate.getDataString(), rate.getDataString().endsWith("details?id=" + app.getPackageName()));
    }
}
