/*
 * Robolectric tests for the plus framework's control-panel tabs and quick settings, the plug-in,
 * voice and palette activities the IME starts, the contacts import, and the dialogs shown at input
 * start. The PlusManager singleton does part of its work on its own thread, so idle alternates
 * short sleeps with main-looper runs. Because the singleton keeps state between tests, the @After
 * hook closes any open provider. Activities the IME starts are read back from the application
 * shadow, built with Robolectric, and sent results through receiveResult. back then restarts input
 * so that the IME commits what a plug-in returned.
 */
package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.BaseDialogPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.ClosePlus;
import com.talrabex.android.input.riyu.framework.imp.plus.SkinPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.setting.SettingProvider;
import com.talrabex.android.input.riyu.mashup.AsciiArtActivity;
import com.talrabex.android.input.riyu.mashup.HanKanaCandy;
import com.talrabex.android.input.riyu.mashup.MushroomProxyActivity;
import com.talrabex.android.input.riyu.mashup.SyncContactsActivity;
import com.talrabex.android.input.riyu.mashup.VoiceInputMushroomActivity;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.skin.SkinStoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The plus framework's control-panel tabs and quick settings, other-app plug-ins and contacts, as Launch joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlusAndPluginTest {
    /**
     * A new Launch per test; app is the Robolectric application, used for preferences, the package
     * manager and the record of started activities.
     */
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The plus manager outlives a test: a panel left open would come back at the next start */
    @After
    public void closePanel() {
        PlusManager.getInstance().closeCurrentProvider();
        // Running the main looper here lets the close finish before the next test's setup.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the plus manager's own thread and the main looper run */
    private void idle() throws InterruptedException {
        // Five rounds of a 30 ms sleep followed by a main-looper run, about 150 ms in all: a task
        // the plus thread posts during a sleep runs in the same round. Work that takes longer is
        // not waited for.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the control-panel tab of a plus; returns what the displayer shows */
    private ViewGroup tab(String key) throws InterruptedException {
        // The launcher's children are the tabs; each carries its plus object as its tag, which is
        // compared here by identity.
        ViewGroup launcher = (ViewGroup) PlusManager.getInstance().getLauncher();
        for (int i = 0; i < launcher.getChildCount(); i++) {
            // Every child tagged with that plus is clicked; if none matches, nothing is clicked
            // and the returned container is whatever the displayer already holds.
            if (launcher.getChildAt(i).getTag() == PlusManager.getInstance().getPlus(key)) {
                launcher.getChildAt(i).performClick();
            }
        }
        idle();
        // The displayer's private container field, read by reflection, holds the provider view the
        // tab opened.
        return ReflectionHelpers.getField(PlusManager.getInstance().getProviderDisplayer(), "container");
    }

    /** Taps the icon of the quick-settings item with a label */
    private void item(ViewGroup panel, int label) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText finds views that contain the label, ignoring case, and the first hit
        // is used; the icon clicked is the one under that label's parent.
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
        // Index 3 of the style id array is the value the QWERTY key must store; typing ka and
        // getting か shows that romaji input is active.
        assertEquals(app.getResources().getStringArray(R.array.keyboard_ja_style_id)[3],
                PreferenceManager.getDefaultSharedPreferences(app).getString("keyboard_ja_style", ""));
        launch.type("ka");
        assertEquals("か", launch.text());
    }

    @Test
    public void translationItemLeadsAnUnpaidUserToCloudServices() throws Exception {
        launch.start("keyboard_simeji_flick");
        item(tab(SettingProvider.KEY), R.string.provider_setting_item_title_translation);
        // The set button in the latest dialog leads to the cloud services screen, while the
        // translation switch stays off.
        ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SimejiCloudServicesActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_cloud_service_translation_switch", false));
    }

    @Test
    public void translationItemIsASwitchForAPaidUser() throws Exception {
        Launch.paid("token");
        launch.start("keyboard_simeji_flick");
        // its one-time confirm dialog seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_cloud_service_translation_dialog", false).commit();
        item(tab(SettingProvider.KEY), R.string.provider_setting_item_title_translation);
        // With the dialog flag false, the tap turns the switch on without showing a dialog.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_cloud_service_translation_switch", false));
        // on, with the dialog's flag never set: a tap switches it off, as the translation screen does
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("key_cloud_service_translation_dialog").commit();
        item(tab(SettingProvider.KEY), R.string.provider_setting_item_title_translation);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_cloud_service_translation_switch", true));
    }

    /** Another app whose activity answers an action (and category) */
    private void install(String action, String category) throws Exception {
        // Registers an activity and its filter in the package manager shadow, so intent queries
        // for the action resolve to it.
        ComponentName other = new ComponentName("com.example.plugin", "com.example.plugin.Main");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(action);
        if (category != null) {
            filter.addCategory(category);
        }
        pm.addIntentFilterForActivity(other, filter);
    }

    /** The activity the IME started (after its 200 or 250 ms), as the system would create it */
    private <T extends Activity> T started(Class<T> type) {
        // Running the main looper 250 ms ahead lets either delayed start fire before its intent is
        // read.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives create, start and resume, so the activity's own startup code runs with the
        // recorded intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user is back in the editor: its input starts again and the IME's 400 ms pass */
    private void back() {
        back(app.getPackageName());
    }

    /** An editor of an app's package gets the input */
    private void back(String pack) {
        // Restarting input for that package's editor gives the IME the point at which it commits
        // pending text.
        launch.restartInput(pack);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private void shiftEnter() {
        // A hardware Enter key-down with shift in its meta state; these tests use it to start the
        // plug-in proxy.
        launch.ims.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_SHIFT_ON));
    }

    @Test
    public void pluginResultIsCommittedAtTheNextInputStart() throws Exception {
        // The plug-in answers the intercept action with the replace category, which is what the
        // proxy looks for.
        install("com.talrabex.android.simeji.ACTION_INTERCEPT", "com.talrabex.android.simeji.REPLACE");
        launch.start("keyboard_simeji_flick");
        launch.type("1001");
        shiftEnter();
        MushroomProxyActivity proxy = started(MushroomProxyActivity.class);
        ShadowActivity.IntentForResult plugin = Shadows.shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals("com.example.plugin.Main", plugin.intent.getComponent().getClassName());
        // What was typed reaches the plug-in as あ under replace_key.
        assertEquals("あ", plugin.intent.getStringExtra("replace_key"));
        // An OK result with [あ] finishes the proxy, but the text reaches the editor only after
        // input restarts.
        Shadows.shadowOf(proxy).receiveResult(plugin.intent, Activity.RESULT_OK, new Intent().putExtra("replace_key", "[あ]"));
        assertTrue(proxy.isFinishing());
        back();
        assertEquals("[あ]", launch.text());
    }

    @Test
    public void withNoPluginInstalledTheTextComesBack() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.type("1001");
        shiftEnter();
        // With nothing resolving the intent, the proxy finishes at once and the original text is
        // committed when input restarts.
        assertTrue(started(MushroomProxyActivity.class).isFinishing());
        back();
        assertEquals("あ", launch.text());
    }

    @Test
    public void voiceInputCommitsTheRecognisedText() throws Exception {
        install("android.speech.action.RECOGNIZE_SPEECH", null);
        launch.start("keyboard_simeji_flick");
        launch.ims.onEvent(new OpenWnnEvent(-268435389));
        VoiceInputMushroomActivity voice = started(VoiceInputMushroomActivity.class);
        ShadowActivity.IntentForResult recogniser = Shadows.shadowOf(voice).getNextStartedActivityForResult();
        // The recogniser is asked for Japanese.
        assertEquals("ja_JP", recogniser.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<String>();
        heard.add("こんにちは");
        // A single transcript is committed without any choice.
        Shadows.shadowOf(voice).receiveResult(recogniser.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        back();
        assertEquals("こんにちは", launch.text());

        // two transcripts: the user picks one from a list
        launch.ims.onEvent(new OpenWnnEvent(-268435389));
        voice = started(VoiceInputMushroomActivity.class);
        recogniser = Shadows.shadowOf(voice).getNextStartedActivityForResult();
        heard.set(0, "晴れ");
        heard.add("腫れ");
        Shadows.shadowOf(voice).receiveResult(recogniser.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // Two transcripts bring up a list dialog; clicking position 1 picks 腫れ, which is appended
        // after the earlier こんにちは.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        back();
        assertEquals("こんにちは腫れ", launch.text());
    }

    @Test
    public void anImportedContactConvertsFromItsReading() throws Exception {
        launch.start("keyboard_simeji_flick");
        // newIntent builds the start intent, and setup runs the activity through resume.
        SyncContactsActivity sync = Robolectric.buildActivity(SyncContactsActivity.class, SyncContactsActivity.newIntent(app)).setup().get();
        sync.findViewById(R.id.import_button).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(sync).getNextStartedActivityForResult();
        // The import button asks the contact picker's package for a result.
        assertEquals("jp.simeji.mushroom.contactpicker", picker.intent.getComponent().getPackageName());
        // Two contacts as JSON, the second with an empty given name and no readings; the success
        // toast expects a count of 1.
        String contacts = "[{\"familyName\":\"槙田\",\"givenName\":\"莉緒\",\"phoneticFamilyName\":\"マキタ\",\"phoneticGivenName\":\"リオ\"},"
                + "{\"familyName\":\"名無\",\"givenName\":\"\",\"phoneticFamilyName\":\"\",\"phoneticGivenName\":\"\"}]";
        Shadows.shadowOf(sync).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(SyncContactsActivity.KEY_RESULT, contacts));
        // Polls until the time label shows text, for up to 100 idle rounds, because the import is
        // not finished when receiveResult returns.
        for (int i = 0; i < 100 && ((TextView) sync.findViewById(R.id.time)).getText().length() == 0; i++) {
            idle();
        }
        assertEquals(app.getString(R.string.sync_contacts_success_tip, 1), ShadowToast.getTextOfLatestToast());
        // The typed codes bring up the family name as a candidate, and more typing brings up the
        // full name, whose tap commits it.
        launch.type("1007 1002< 1004");
        launch.candidate("槙田");
        launch.type("1009< 1001v");
        launch.candidate("槙田莉緒").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("槙田莉緒", launch.text());
    }

    @Test
    public void skinTabOpensTheStoreAndDropsItsBadgeAndCloseTabHidesTheKeyboard() throws Exception {
        launch.start("keyboard_simeji_flick");
        SkinPlus skin = (SkinPlus) PlusManager.getInstance().getPlus(SkinPlus.KEY);
        // The skin plus starts with a badge; opening its tab starts the skin store and clears the
        // count.
        assertTrue(skin.getBadgeCount() > 0);
        tab(SkinPlus.KEY);
        assertEquals(SkinStoreActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, skin.getBadgeCount());
        tab(ClosePlus.KEY);
        // The close tab hides the input view.
        assertFalse(launch.ims.isInputViewShown());
    }

    /** The dialog shown over the keyboard, if any */
    private Dialog dialog() {
        // The IME's own window is a shown dialog too, so it is skipped; the first other dialog
        // still showing is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d != launch.ims.getWindow()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void ratingPromptComesAfterTenInputStartsAndLeadsToTheStore() throws Exception {
        launch.start("keyboard_simeji_flick");
        // Up to 200 input restarts, stopping as soon as a dialog shows.
        for (int i = 0; i < 200 && dialog() == null; i++) {
            // The stored count of input starts before this restart.
            int starts = PreferenceManager.getDefaultSharedPreferences(app).getInt("key_start_input_view", 0);
            back();
            // Waits up to 50 rounds for the count to change from its value before the restart;
            // from 10 on there is no wait.
            for (int j = 0; j < 50 && starts < 10 && PreferenceManager.getDefaultSharedPreferences(app).getInt("key_start_input_view", 0) == starts; j++) {
                idle();
            }
            // the plus thread has handed on the start; the dialog's 200 ms pass
            idle();
            // Main-looper time equal to the dialog open delay lets a queued dialog appear.
            ShadowLooper.idleMainLooper(BaseDialogPlus.OPEN_DIALOG_DELAY, TimeUnit.MILLISECONDS);
        }
        // The prompt comes when the count is exactly 10.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_start_input_view", 0));
        // Tapping mark and then the store button sets the jump flag in the multi-process
        // preferences and leaves no dialog showing.
        dialog().findViewById(R.id.dialog_mark_btn).performClick();
        dialog().findViewById(R.id.dialog_mark_jump_to_google_play).performClick();
        assertTrue(SimejiPreference.getBooleanInMulti(app, "key_jump_to_google_play", false));
        assertNull(dialog());
    }

    /** Lets an input-start dialog's delay pass until it shows */
    private Dialog shownDialog() throws InterruptedException {
        // Up to 20 rounds of thread idling plus the open delay; returns null if nothing showed.
        for (int i = 0; i < 20 && dialog() == null; i++) {
            idle();
            ShadowLooper.idleMainLooper(BaseDialogPlus.OPEN_DIALOG_DELAY, TimeUnit.MILLISECONDS);
        }
        return dialog();
    }

    @Test
    public void updateTipsPageThroughThenTheCloudIntroTurnsCloudOn() throws Exception {
        // a user of an older version, whom the cloud intro is due for too
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_versioncode", 1)
                .putString("key_versionname", "0.9").putBoolean("key_cloud_popup_firsttime_input", true)
                .putBoolean("opt_cloud_engine", false).commit();
        // a panel another test left open would hold the dialog back
        closePanel();
        launch.start("keyboard_simeji_flick");
        Dialog tips = shownDialog();
        // Two taps on next page through the tips to their end, which closes them.
        tips.findViewById(R.id.nextbtn).performClick();
        tips.findViewById(R.id.nextbtn).performClick();
        assertFalse(tips.isShowing());
        // The cloud intro appears at a later input start, not together with the tips.
        back();
        Dialog cloud = shownDialog();
        // Use-cloud sets opt_cloud_engine to true and closes the intro.
        cloud.findViewById(R.id.btnusecloud).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_cloud_engine", false));
        assertFalse(cloud.isShowing());
    }

    @Test
    public void flickOnlyTipsLeadToTheQuickSettingsSwitch() throws Exception {
        launch.start("keyboard_simeji_flick");
        // The typed sequence brings up the flick-only tips; their set button opens the quick
        // settings panel, read here straight from the displayer's container instead of through
        // tab.
        launch.type("1002 -217 1002 -217");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
        idle();
        ViewGroup panel = ReflectionHelpers.getField(PlusManager.getInstance().getProviderDisplayer(), "container");
        item(panel, R.string.provider_setting_item_title_flick_only);
        // Tapping the flick-only item there writes false to flick_toggle.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("flick_toggle", true));
    }

    @Test
    public void wikiConsentInTheSearchAppTurnsOnWikiPreviews() throws Exception {
        PackageInfo search = new PackageInfo();
        search.packageName = "com.google.android.googlequicksearchbox";
        // With the search package installed, input restarts can come from its editor.
        Shadows.shadowOf(app.getPackageManager()).installPackage(search);
        launch.start("keyboard_simeji_flick");
        // Up to five input starts in the search app, until the consent dialog shows.
        for (int i = 0; i < 5 && dialog() == null; i++) {
            back(search.packageName);
            idle();
            ShadowLooper.idleMainLooper(BaseDialogPlus.OPEN_DIALOG_DELAY, TimeUnit.MILLISECONDS);
        }
        dialog().findViewById(R.id.agree).performClick();
        // Agreeing turns wiki previews on and records the agreement.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("opt_input_wiki", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_has_agree_show_wiki", false));
    }

    @Test
    public void halfWidthKanaPluginListIsKeptForTheCandidates() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.ims.onEvent(new OpenWnnEvent(-268435391));
        MushroomProxyActivity proxy = started(MushroomProxyActivity.class);
        // The proxy lists plug-ins in a dialog; the first row's view is built through the adapter
        // and clicked directly.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.getAdapter().getView(0, null, list).performClick();
        ShadowActivity.IntentForResult candy = Shadows.shadowOf(proxy).getNextStartedActivityForResult();
        // The half-width kana activity is built from the proxy's intent, and its own result code
        // and intent are passed back to the proxy.
        HanKanaCandy hanKana = Robolectric.buildActivity(HanKanaCandy.class, candy.intent).setup().get();
        Shadows.shadowOf(proxy).receiveResult(candy.intent, Shadows.shadowOf(hanKana).getResultCode(), Shadows.shadowOf(hanKana).getResultIntent());
        // 300 ms lets the proxy's delayed finish run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(proxy.isFinishing());
        // what the IME shows as candidates at its next input start
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("candidate_key", "").contains("\"ｶﾞ\""));
    }

    /** The list views under a view */
    private void lists(View v, List<ListView> found) {
        // Collects every ListView under v, parent before children; a ListView's own children are
        // not searched.
        if (v instanceof ListView) {
            found.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    @Test
    public void asciiArtPaletteReturnsThePickedArtToTheCallingApp() throws Exception {
        // Starts the palette with the intercept action and replace category, as a calling app
        // would.
        Intent intercept = new Intent("com.talrabex.android.simeji.ACTION_INTERCEPT").addCategory("com.talrabex.android.simeji.REPLACE");
        // visible attaches the activity's window, so the pager's lists are laid out before they
        // are searched.
        AsciiArtActivity palette = Robolectric.buildActivity(AsciiArtActivity.class, intercept).setup().visible().get();
        ShadowLooper.idleMainLooper();
        List<ListView> found = new ArrayList<ListView>();
        lists(palette.findViewById(R.id.conpane_aa_pager), found);
        TextView first = null;
        // Each list with rows overwrites first, so the row used comes from the last non-empty list
        // found.
        for (ListView list : found) {
            if (list.getAdapter().getCount() > 0) {
                first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.aa_item1);
            }
        }
        String art = first.getText().toString();
        // Clicking the art finishes the palette with the art under replace_key and writes to the
        // aas_history file.
        first.performClick();
        assertTrue(palette.isFinishing());
        assertEquals(art, Shadows.shadowOf(palette).getResultIntent().getStringExtra("replace_key"));
        assertTrue(new File(app.getFilesDir(), "aas_history").length() > 0);
    }
}
