/*
 * Robolectric tests that each drive the keyboard service through their own Launch: a test may
 * write preferences, then start loads a named layout, and key codes, panel taps, touch events or
 * hardware KeyEvents follow, with the editor text, selection, current keyboard resource, device
 * feedback or started intent checked after the steps. keyboard() assumes the input view manager is
 * a DefaultSoftKeyboardJAJP, and hardKey and touch run the main looper so queued work is done
 * before the next assert.
 */
package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.kbd.behindpanel.item.CopySystemPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.NumSystemPannelItem;
import com.talrabex.android.input.riyu.mashup.MushroomProxyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cymera.openwnn.JAJP.DefaultSoftKeyboardJAJP;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.internation.keyboard.KeyboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** English keyboards, the copy panel and cursor keys, key feedback, hardware keys and language packs, as Launch joins them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobsTest {
    private final Launch launch = new Launch();

    /**
     * commit returns only after the write, so the value is set before the test goes on.
     */
    private static void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    private String first() {
        return launch.candidates().getCandidates().get(0).candidate;
    }

    private DefaultSoftKeyboardJAJP keyboard() {
        // Fails with ClassCastException if the current input view manager is of another type.
        return (DefaultSoftKeyboardJAJP) launch.ims.getInputViewManager();
    }

    private String selected() {
        int a = launch.editor.getSelectionStart();
        int b = launch.editor.getSelectionEnd();
        // The selection start may lie after its end when a selection is extended leftward, so the
        // bounds are ordered first.
        return launch.text().substring(Math.min(a, b), Math.max(a, b));
    }

    private void hardKey(int code, int meta) {
        // Down and event times of 0, no repeat, and the given meta state, for example
        // META_SHIFT_ON for Shift.
        launch.ims.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the panel behind the keyboard and taps its item of a type */
    private void panelItem(Class<?> type) {
        launch.key(5000, 0, 0);
        // The panel's GridView is taken to be the first child of the behind-panel view.
        GridView panel = (GridView) ((ViewGroup) launch.ims.getKeyboardFrame().findViewById(R.id.behind_panel)).getChildAt(0);
        for (int i = 0; i < panel.getCount(); i++) {
            // Every item of the type is tapped, not just the first.
            if (type.isInstance(panel.getAdapter().getItem(i))) {
                panel.getAdapter().getView(i, null, panel).performClick();
            }
        }
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A real down and up at one point, for buttons that act on touch events, which
        // performClick does not send.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void englishQwertyPredictsAndShiftCapitalises() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        launch.type("hello");
        assertEquals("hello", launch.text());
        // The typed word itself is offered first.
        assertEquals("hello", first());
        launch.candidate("hello").performClick();
        ShadowLooper.idleMainLooper();
        // shift holds for one letter
        launch.type("-1 hello");
        assertEquals("helloHello", launch.text());
        // The first candidate follows the capital as well.
        assertEquals("Hello", first());
        // the mode key goes back to kana
        launch.key(-114, 0, 0);
        assertTrue(keyboard().isHiraganaMode());
    }

    @Test
    public void shiftHeldLocksCapitalsUntilTapped() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        Runnable release = launch.press(-1, 0, 0);
        // The key is kept down for one second of main-looper time before it is let go.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        release.run();
        launch.type("ab");
        assertEquals("AB", launch.text());
        launch.type("-1 c");
        // A further shift tap ends the lock, so c comes out lower case.
        assertEquals("ABc", launch.text());
    }

    @Test
    public void qwertyLongPressAndFlickUpGiveTheKeysOtherCharacters() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        // e held: its row offers 3, e and the accented letters, 3 first
        Runnable release = launch.press('e', 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        release.run();
        // Letting go after the hold types the first offered character, 3.
        assertEquals("3", launch.text());
        // q flicked up
        launch.type("113^");
        assertEquals("31", launch.text());
    }

    @Test
    public void englishFlickShiftGivesCapitals() throws Exception {
        pref("keyboard_en_style", "keyboard_simeji_alphabet_flick");
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        // abc flicked left, a/A, abc flicked left
        launch.type("2002< -1");
        // Shift on the flick layout switches to the complex shift layout, checked by its XML
        // resource id.
        assertEquals(R.xml.keyboard_simeji_alphabet_flick_complex_shift, keyboard().getCurrentKeyboard().mResId);
        launch.type("2002<");
        // b before shift, B after it.
        assertEquals("bB", launch.text());
    }

    @Test
    public void englishToggleShiftGivesCapitals() throws Exception {
        pref("keyboard_en_style", "keyboard_simeji_alphabet_toggle");
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        // shift, then abc flicked left
        launch.type("-1 -202<");
        assertEquals("B", launch.text());
    }

    @Test
    public void englishAzerty() throws Exception {
        pref("keyboard_en_style", "keyboard_simeji_alphabet_azerty");
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        assertEquals(R.xml.keyboard_simeji_alphabet_azerty, keyboard().getCurrentKeyboard().mResId);
        launch.type("az -1");
        assertEquals(R.xml.keyboard_simeji_alphabet_azerty_shift, keyboard().getCurrentKeyboard().mResId);
        launch.type("e");
        // Shift applies to the next letter only; a and z stay lower case.
        assertEquals("azE", launch.text());
    }

    @Test
    public void numberKeyboardTypesDigitsAndFlicks() throws Exception {
        launch.start("keyboard_simeji_flick");
        panelItem(NumSystemPannelItem.class);
        assertTrue(keyboard().isFullNumMode());
        // 1, then 0 flicked left and up
        launch.type("49 48< 48^ 48");
        // Worked through: 49 gives 1, 0 flicked left gives +, 0 flicked up gives =, and a plain 48
        // gives 0.
        assertEquals("1+=0", launch.text());
        launch.type("-230");
        // -230 here goes back to kana mode.
        assertTrue(keyboard().isHiraganaMode());
    }

    @Test
    public void copyPanelSelectAllCutAndPaste() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        launch.type("hello -101 -114");
        panelItem(CopySystemPannelItem.class);
        View copy = launch.ims.getKeyboardFrame().findViewById(R.id.copy_and_paste_content);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.findViewById(R.id.cpp_button_selectall).performClick();
        copy.findViewById(R.id.cpp_button_cut).performClick();
        // Cut after select all leaves the editor empty, and the cut text becomes what paste
        // inserts.
        assertEquals("", launch.text());
        copy.findViewById(R.id.cpp_button_paste).performClick();
        copy.findViewById(R.id.cpp_button_paste).performClick();
        // Each paste inserts it again, giving two copies.
        assertEquals("hellohello", launch.text());
        // between the two taps of the selection button an arrow extends the selection
        TextView center = (TextView) copy.findViewById(R.id.cpp_button_center);
        center.performClick();
        // After the first tap the button's label turns into the end-of-selection string.
        assertEquals(launch.ims.getString(R.string.copp_select_end), center.getText().toString());
        touch(copy.findViewById(R.id.cpp_button_left));
        // From the end of hellohello, one step left selects the last o.
        assertEquals("o", selected());
        copy.findViewById(R.id.cpp_button_copy).performClick();
        touch(copy.findViewById(R.id.cpp_button_right));
        copy.findViewById(R.id.cpp_button_paste).performClick();
        // The copied o is pasted after the right arrow, giving hellohelloo.
        assertEquals("hellohelloo", launch.text());
        copy.findViewById(R.id.cpp_button_close).performClick();
        // Close hides the copy panel with GONE, not INVISIBLE.
        assertEquals(View.GONE, copy.getVisibility());
    }

    @Test
    public void cursorKeyboardMovesSelectsCopiesAndPastes() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        launch.type("ab -101");
        // what the menu key sends where the code offers the cursor keyboard (SDK 10 and older)
        launch.ims.onEvent(new OpenWnnEvent(-268435404));
        assertTrue(keyboard().isCursorMode());
        launch.type("-218");
        // The cursor moves from 2, after b, to 1, between a and b.
        assertEquals(1, launch.editor.getSelectionStart());
        // another app's copy is pasted at the cursor
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "x"));
        launch.type("5005");
        // x lands at the cursor, between a and b.
        assertEquals("axb", launch.text());
    }

    @Test
    public void keyPressVibratesAndSounds() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_vibration", true).commit();
        pref("key_sound_new", "typewriter");
        // the device's player knows the sound
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every data source reports a 50 ms duration and no preparation delay, so setting any
        // sound file on the shadow player succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
        // Collects the shadow of each player created, so they can be counted and inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launch.start("keyboard_simeji_flick");
        launch.key(1001, 0, 0);
        Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // One key press vibrates for 20 ms and starts exactly one player.
        assertEquals(20, Shadows.shadowOf(v).getMilliseconds());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void shiftSevenOnAHardwareKeyboardMakesKatakana() throws Exception {
        launch.start("keyboard_simeji_flick");
        // Types きょう with flicks.
        launch.type("1002< 1008v -213 1001^");
        hardKey(KeyEvent.KEYCODE_7, KeyEvent.META_SHIFT_ON);
        // Shift+7 turns the reading into katakana.
        assertEquals("キョウ", launch.text());
        // Enter commits キョウ before the next reading is typed.
        hardKey(KeyEvent.KEYCODE_ENTER, 0);
        // Shift+Space converts
        launch.type("1002< 1008v -213 1001^");
        hardKey(KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
        // キョウ is left as it was; only the new reading becomes 今日.
        assertEquals("キョウ今日", launch.text());
    }

    @Test
    public void hardwareArrowsMoveInsideTheReadingThenDelKeepsTheRest() throws Exception {
        launch.start("keyboard_simeji_qwerty_ja");
        // n k gives ん k, both of the two keys; y typed between them, k deleted, a after y
        launch.type("nk");
        hardKey(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        launch.type("y");
        hardKey(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        launch.type("-100 a");
        assertEquals("んや", launch.text());
    }

    @Test
    public void shiftEnterHandsTheReadingToThePlugins() throws Exception {
        // The plugin proxy activity is registered so the platform can resolve it when it is
        // started.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(RuntimeEnvironment.getApplication(), MushroomProxyActivity.class));
        launch.start("keyboard_simeji_flick");
        launch.type("1002< 1008v -213 1001^");
        hardKey(KeyEvent.KEYCODE_ENTER, KeyEvent.META_SHIFT_ON);
        // 200 ms of main-looper time pass before the started activity is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MushroomProxyActivity.class.getName(), started.getComponent().getClassName());
        // The reading goes out in the intent extra under REPLACE_KEY.
        assertEquals("きょう", started.getStringExtra(OpenWnnSimeji.REPLACE_KEY));
        // The reading is removed from the editor once it is handed over.
        assertEquals("", launch.text());
    }

    @Test
    public void withNoLanguagePackTheBuiltInEnglishRuns() throws Exception {
        // a pack chosen once and since removed
        pref("key_language_package_name", "jp.simeji.extkeyboard.fr");
        launch.start("keyboard_simeji_flick");
        // A saved pack that is not installed leaves the built-in English in use.
        assertFalse(KeyboardManager.getInstance().isExtApkLanguage());
        launch.key(-230, 0, 0);
        launch.type("th");
        assertEquals("the", first());
        // the pack in use is removed
        pref("key_language_package_name", "jp.simeji.extkeyboard.fr");
        // The manager is told the pack is in use, as if it had been loaded.
        KeyboardManager.getInstance().setCurLanPackageName("jp.simeji.extkeyboard.fr");
        try {
            // Robolectric registers the manifest's receivers by action only, without the package
            // scheme, so the system's intent is handed to the registered receiver directly
            Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:jp.simeji.extkeyboard.fr"));
            for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                // Every receiver with the removal action gets the intent, whatever its filter's
                // data part.
                if (w.intentFilter.hasAction(removed.getAction())) {
                    w.broadcastReceiver.onReceive(RuntimeEnvironment.getApplication(), removed);
                }
            }
            ShadowLooper.idleMainLooper();
            assertFalse(KeyboardManager.getInstance().isExtApkLanguage());
        } finally {
            // Reset even when an assert fails, so the manager's pack name does not stay on the
            // removed pack for later tests.
            KeyboardManager.getInstance().setCurLanPackageName(RuntimeEnvironment.getApplication().getPackageName());
        }
        // After the removal, the English keyboard is the built-in QWERTY layout.
        assertEquals(R.xml.keyboard_simeji_alphabet_qwerty, keyboard().getCurrentKeyboard().mResId);
    }
}
