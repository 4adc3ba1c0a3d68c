package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.kbd.behindpanel.item.NumSystemPannelItem;

import java.util.concurrent.TimeUnit;

import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.keyboard.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Keys on the soft keyboard compose a reading, the engine's candidates show, a tap commits: the service as Launch joins it. */
@RunWith(RobolectricTestRunner.class)
public class ImeInputTest {
    private final Launch launch = new Launch();

    private void start(String jaStyle) throws Exception {
        launch.start(jaStyle);
    }

    private void key(int code, int dx, int dy) {
        launch.key(code, dx, dy);
    }

    private void keys(int... codes) {
        for (int code : codes) {
            key(code, 0, 0);
        }
    }

    /** きょう on the flick keyboard: か flicked left, や down, small, あ up */
    private void flickKyou() {
        launch.type("1002< 1008v -213 1001^");
    }

    /** Flicks the key of a code left; the text of the flick pop-up showing while it is held */
    private String flickLeftHeld(int code) {
        String shown = null;
        for (Keyboard.Key k : ((DefaultSoftKeyboard) launch.ims.getInputViewManager()).getCurrentKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                int x = k.x + k.width / 2;
                int y = k.y + k.height / 2;
                long t = SystemClock.uptimeMillis();
                View view = launch.ims.getKeyboardView();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - k.width, y, 0));
                PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                shown = popup.isShowing() ? ((TextView) popup.getContentView()).getText().toString() : null;
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - k.width, y, 0));
                ShadowLooper.idleMainLooper();
            }
        }
        return shown;
    }

    private TextCandidatesViewManager candidates() {
        return launch.candidates();
    }

    private String first() {
        return candidates().getCandidates().get(0).candidate;
    }

    private View candidate(String word) {
        return launch.candidate(word);
    }

    private String text() {
        return launch.text();
    }

    @Test
    public void flickKanaThenTappedCandidateIsCommitted() throws Exception {
        start("keyboard_simeji_flick");
        flickKyou();
        assertEquals("きょう", text());
        candidate("今日").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("今日", text());
    }

    @Test
    public void romajiOnQwerty() throws Exception {
        start("keyboard_simeji_qwerty_ja");
        launch.type("kyou");
        assertEquals("きょう", text());
        candidate("今日");
    }

    @Test
    public void toggleDelEnterAndSpace() throws Exception {
        start("keyboard_simeji_toggle");
        keys(-202, -202, -201);
        assertEquals("きあ", text());
        keys(-214);
        assertEquals("き", text());
        keys(-216);
        assertEquals("き", text());
        keys(-202, -202, -208, -208, -208, -213, -201, -201, -201);
        assertEquals("ききょう", text());
        // after a reading the space key converts
        keys(-200);
        assertEquals("き今日", text());
    }

    @Test
    public void bellKana() throws Exception {
        start("keyboard_simeji_bell");
        keys(1002, 1002, 1008, 1006, 1001, 1003);
        assertEquals("きょう", text());
    }

    @Test
    public void learnedWordComesFirstUntilDeletedFromLearning() throws Exception {
        start("keyboard_simeji_flick");
        flickKyou();
        assertEquals("今日", first());
        candidate("強").performClick();
        flickKyou();
        assertEquals("強", first());
        candidate("強").performLongClick();
        candidates().getLayout().findViewById(R.id.candidate_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("今日", first());
    }

    @Test
    public void readMoreOpensTheFullList() throws Exception {
        start("keyboard_simeji_flick");
        flickKyou();
        candidates().getLayout().findViewById(R.id.read_more_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(candidates().isFullView());
        assertEquals(View.VISIBLE, candidates().getLayout().getListView().getVisibility());
        WnnWord word = candidates().getCandidates().get(0);
        assertEquals("今日", word.candidate);
    }

    @Test
    public void numberKeyboardTypesStarAndSharp() throws Exception {
        start("keyboard_simeji_flick");
        // the number keyboard's item in the panel behind the keyboard
        key(5000, 0, 0);
        ViewGroup behind = (ViewGroup) launch.ims.getKeyboardFrame().findViewById(R.id.behind_panel);
        GridView panel = (GridView) behind.getChildAt(0);
        for (int i = 0; i < panel.getCount(); i++) {
            if (panel.getAdapter().getItem(i) instanceof NumSystemPannelItem) {
                panel.getAdapter().getView(i, null, panel).performClick();
            }
        }
        keys(-213, 48, -211);
        assertEquals("*0#", text());
    }

    @Test
    public void englishToggleTapsToggle() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("keyboard_en_style", "keyboard_simeji_alphabet_toggle").commit();
        start("keyboard_simeji_flick");
        // the mode key, then abc twice
        keys(-230, -202, -202);
        assertEquals("b", text());
    }

    @Test
    public void englishPrefixShowsEnglishWords() throws Exception {
        start("keyboard_simeji_flick");
        key(-230, 0, 0);
        launch.type("th");
        candidate("the").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("the", text());
    }

    @Test
    public void englishFlickShowsItsPopupWhileHeld() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("keyboard_en_style", "keyboard_simeji_alphabet_flick").commit();
        start("keyboard_simeji_flick");
        key(-230, 0, 0);
        // abc flicked left
        assertEquals("b", flickLeftHeld(2002));
        assertEquals("b", text());
    }

    @Test
    public void kanaFlickShowsItsPopupWhileHeld() throws Exception {
        start("keyboard_simeji_flick");
        assertEquals("き", flickLeftHeld(1002));
    }

    @Test
    public void englishQwertyFirstShownBringsUpTheOperationHint() throws Exception {
        start("keyboard_simeji_flick");
        key(-230, 0, 0);
        SimejiSoftKeyboard kbd = (SimejiSoftKeyboard) launch.ims.getInputViewManager();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(kbd.isOperationHintShowed());
        // a touch on the keyboard puts it away and types
        launch.type("t");
        assertFalse(kbd.isOperationHintShowed());
        assertEquals("t", text());
    }
}
