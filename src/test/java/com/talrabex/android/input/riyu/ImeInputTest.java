package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.keyboard.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Keys on the soft keyboard compose a reading, the engine's candidates show, a tap commits. */
@RunWith(RobolectricTestRunner.class)
public class ImeInputTest {
    private OpenWnnSimeji ims;
    private EditText editor;

    /** The service attached to an editor with its input view shown, with the given kana keyboard */
    private void start(String jaStyle) throws Exception {
        SimejiPreference.setFirstUse(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("keyboard_ja_style", jaStyle).commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        // key events from the input method reach only a focused window
        Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ClassParameter.from(boolean.class, true));
        ims = Robolectric.buildService(OpenWnnSimeji.class).create().get();
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(ims, "mConverterJAJP"), "mEngine");
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getField(engine, "mIsInitialized"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        EditorInfo info = new EditorInfo();
        InputMethod im = (InputMethod) ims.onCreateInputMethodInterface();
        im.startInput(editor.onCreateInputConnection(info), info);
        info.packageName = activity.getPackageName();
        // the window token the system would give
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ims, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the key of a code, flicked by dx, dy key sizes */
    private void key(int code, int dx, int dy) {
        View view = ims.getKeyboardView();
        for (Keyboard.Key k : ((DefaultSoftKeyboard) ims.getInputViewManager()).getCurrentKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                int x = k.x + k.width / 2;
                int y = k.y + k.height / 2;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx * k.width, y + dy * k.height, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx * k.width, y + dy * k.height, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private void keys(int... codes) {
        for (int code : codes) {
            key(code, 0, 0);
        }
    }

    /** きょう on the flick keyboard: か flicked left, や down, small, あ up */
    private void flickKyou() {
        key(1002, -1, 0);
        key(1008, 0, 1);
        key(-213, 0, 0);
        key(1001, 0, -1);
    }

    private TextCandidatesViewManager candidates() {
        return (TextCandidatesViewManager) ims.getCandidatesViewManager();
    }

    private String first() {
        return candidates().getCandidates().get(0).candidate;
    }

    /** A candidate view in the candidate lines */
    private View candidate(String word) {
        ViewGroup lines = candidates().getLayout().getHeadView();
        for (int i = 0; i < lines.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) lines.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                View v = line.getChildAt(j);
                if (v instanceof CandidateWordView && v.getVisibility() == View.VISIBLE
                        && word.equals(((CandidateWordView) v).getText())) {
                    return v;
                }
            }
        }
        throw new AssertionError("no candidate " + word);
    }

    private String text() {
        return editor.getText().toString();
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
        keys('k', 'y', 'o', 'u');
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
}
