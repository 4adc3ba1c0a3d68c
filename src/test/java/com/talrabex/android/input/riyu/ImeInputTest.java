/*
 * Robolectric tests of Japanese and English input through a Launch helper: each test starts a
 * named keyboard layout, sends key codes or typed sequences, and checks the editor text, the
 * candidate list or a key pop-up. The helpers all use the test's one Launch, and idleMainLooper
 * runs after some clicks so that queued main-thread work is done before the next check.
 */
package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.kbd.behindpanel.item.NumSystemPannelItem;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Keys on the soft keyboard compose a reading, the engine's candidates show, a tap commits: the service as Launch joins it. */
@RunWith(RobolectricTestRunner.class)
public class ImeInputTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Launch.
     */
    private final Launch launch = new Launch();

    private void keys(int... codes) {
        for (int code : codes) {
            launch.key(code, 0, 0);
        }
    }

    /** きょう on the flick keyboard: か flicked left, や down, small, あ up */
    private void flickKyou() {
        launch.type("1002< 1008v -213 1001^");
    }

    /** Flicks the key of a code left; the text of the flick pop-up showing while it is held */
    private String flickLeftHeld(int code) {
        // press returns a Runnable that lets the key go, so the pop-up can be read while the key
        // is still down.
        Runnable release = launch.press(code, -1, 0);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A pop-up that is not showing gives null, so the caller's assert fails instead of reading
        // stale text.
        String shown = popup.isShowing() ? ((TextView) popup.getContentView()).getText().toString() : null;
        release.run();
        return shown;
    }

    private String first() {
        // Throws IndexOutOfBoundsException when no candidates are shown.
        return launch.candidates().getCandidates().get(0).candidate;
    }

    @Test
    public void flickKanaThenTappedCandidateIsCommitted() throws Exception {
        launch.start("keyboard_simeji_flick");
        flickKyou();
        assertEquals("きょう", launch.text());
        launch.candidate("今日").performClick();
        ShadowLooper.idleMainLooper();
        // The tapped candidate replaces the reading きょう in the editor.
        assertEquals("今日", launch.text());
    }

    @Test
    public void romajiOnQwerty() throws Exception {
        launch.start("keyboard_simeji_qwerty_ja");
        launch.type("kyou");
        assertEquals("きょう", launch.text());
        launch.candidate("今日");
    }

    @Test
    public void toggleDelEnterAndSpace() throws Exception {
        launch.start("keyboard_simeji_toggle");
        keys(-202, -202, -201);
        // Repeated codes stay on one key, as the assert shows: two -202 give き and one -201 gives
        // あ.
        assertEquals("きあ", launch.text());
        keys(-214);
        assertEquals("き", launch.text());
        keys(-216);
        assertEquals("き", launch.text());
        keys(-202, -202, -208, -208, -208, -213, -201, -201, -201);
        assertEquals("ききょう", launch.text());
        // after a reading the space key converts
        keys(-200);
        // Only the reading typed after the first き is converted; that き is kept.
        assertEquals("き今日", launch.text());
    }

    @Test
    public void bellKana() throws Exception {
        launch.start("keyboard_simeji_bell");
        keys(1002, 1002, 1008, 1006, 1001, 1003);
        assertEquals("きょう", launch.text());
    }

    @Test
    public void learnedWordComesFirstUntilDeletedFromLearning() throws Exception {
        launch.start("keyboard_simeji_flick");
        flickKyou();
        assertEquals("今日", first());
        // Choosing 強 once is enough to put it first the next time きょう is typed.
        launch.candidate("強").performClick();
        flickKyou();
        assertEquals("強", first());
        launch.candidate("強").performLongClick();
        // The long click brings up the layout's delete button, which removes 強 from learning and
        // puts 今日 back in first place.
        launch.candidates().getLayout().findViewById(R.id.candidate_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("今日", first());
    }

    @Test
    public void readMoreOpensTheFullList() throws Exception {
        launch.start("keyboard_simeji_flick");
        flickKyou();
        launch.candidates().getLayout().findViewById(R.id.read_more_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(launch.candidates().isFullView());
        // The full view shows the list view, with the candidates in the same order.
        assertEquals(View.VISIBLE, launch.candidates().getLayout().getListView().getVisibility());
        assertEquals("今日", first());
    }

    @Test
    public void numberKeyboardTypesStarAndSharp() throws Exception {
        launch.start("keyboard_simeji_flick");
        // the number keyboard's item in the panel behind the keyboard
        launch.key(5000, 0, 0);
        ViewGroup behind = (ViewGroup) launch.ims.getKeyboardFrame().findViewById(R.id.behind_panel);
        // The panel is taken to be the behind panel's first child, a GridView of items.
        GridView panel = (GridView) behind.getChildAt(0);
        for (int i = 0; i < panel.getCount(); i++) {
            if (panel.getAdapter().getItem(i) instanceof NumSystemPannelItem) {
                // getView builds a fresh view for the matching item, and clicking it runs that
                // item's action, here switching to the number keyboard.
                panel.getAdapter().getView(i, null, panel).performClick();
            }
        }
        keys(-213, 48, -211);
        // On the number keyboard these codes give *, 0 and #.
        assertEquals("*0#", launch.text());
    }

    @Test
    public void englishToggleTapsToggle() throws Exception {
        // The English style is written before start, so it is in place when the keyboard first
        // loads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("keyboard_en_style", "keyboard_simeji_alphabet_toggle").commit();
        launch.start("keyboard_simeji_flick");
        // the mode key, then abc twice
        keys(-230, -202, -202);
        assertEquals("b", launch.text());
    }

    @Test
    public void englishPrefixShowsEnglishWords() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        // Only th is typed, so the candidate the comes from prediction, not from the keys alone.
        launch.type("th");
        launch.candidate("the").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("the", launch.text());
    }

    @Test
    public void englishFlickShowsItsPopupWhileHeld() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("keyboard_en_style", "keyboard_simeji_alphabet_flick").commit();
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        // abc flicked left
        assertEquals("b", flickLeftHeld(2002));
        // Letting the key go after the pop-up types the flicked letter.
        assertEquals("b", launch.text());
    }

    @Test
    public void kanaFlickShowsItsPopupWhileHeld() throws Exception {
        launch.start("keyboard_simeji_flick");
        assertEquals("き", flickLeftHeld(1002));
    }

    @Test
    public void englishQwertyFirstShownBringsUpTheOperationHint() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(-230, 0, 0);
        SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) launch.ims.getInputViewManager();
        // The hint is checked only after 200 ms of main-looper time have passed.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(kbd.isOperationHintShowed());
        // a touch on the keyboard puts it away and types
        launch.type("t");
        assertFalse(kbd.isOperationHintShowed());
        assertEquals("t", launch.text());
    }
}
