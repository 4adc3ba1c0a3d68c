/*
 * Puts a SimejiKeyboardView showing the AZERTY layout into a Robolectric activity and drives it
 * with synthetic touches. Holding 'a' for the long-press timeout and then releasing must show a
 * popup and send nothing to the listener. The test then touches 'à' in the popup's content view,
 * using coordinates taken from a separately parsed special_a_list keyboard. That touch must send
 * exactly that code and close the popup. The listener records onKey codes in sent, which the final
 * assertion reads.
 */
package jp.obdanor.simeji.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A held key opens its popup keyboard, whose keys reach the listener (taps: ImeInputTest). */
@RunWith(RobolectricTestRunner.class)
public class SimejiKeyboardViewTest {
    /**
     * Primary codes in arrival order; JUnit builds a new test instance per test, so the list
     * starts empty.
     */
    private final List<Integer> sent = new ArrayList<Integer>();

    private final SimejiKeyboardView.OnKeyboardActionListener listener = new SimejiKeyboardView.OnKeyboardActionListener() {
        public void onPress(int primaryCode) {
        }

        public void onRelease(int primaryCode) {
        }

        public void onKey(int primaryCode, int[] keyCodes) {
            sent.add(primaryCode);
        }
    };

    /**
     * Returns the first key whose primary code matches, and fails the test if none does.
     */
    private static Keyboard.Key find(Keyboard keyboard, int code) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static void touch(SimejiKeyboardView view, int action, Keyboard.Key key) {
        // Touches the key's centre using integer division: x 0, width 101 gives 50.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, key.x + key.width / 2, key.y + key.height / 2, 0));
    }

    @Test
    public void longPressOpensPopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimejiKeyboard azerty = new SimejiKeyboard(activity, R.xml.keyboard_simeji_alphabet_azerty);
        SimejiKeyboardView view = new SimejiKeyboardView(activity, null);
        view.setKeyboard(azerty);
        view.setOnKeyboardActionListener(listener);
        activity.setContentView(view);
        // Running pending main-looper work lets the view be laid out before touches reach it.
        shadowOf(Looper.getMainLooper()).idle();
        Keyboard.Key a = find(azerty, 'a');
        touch(view, MotionEvent.ACTION_DOWN, a);
        // Advancing by the full timeout lets the long-press callback posted on ACTION_DOWN run
        // before ACTION_UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(view, MotionEvent.ACTION_UP, a);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(sent.isEmpty());

        SimejiKeyboardView accents = (SimejiKeyboardView) popup.getContentView();
        // These coordinates are only correct if the popup lays out special_a_list the same way at
        // the same origin.
        Keyboard.Key agrave = find(new SimejiKeyboard(activity, R.xml.special_a_list), 'à');
        touch(accents, MotionEvent.ACTION_DOWN, agrave);
        touch(accents, MotionEvent.ACTION_UP, agrave);
        // A single entry also shows that releasing 'a' after the long press sent no code.
        assertEquals(Arrays.asList((int) 'à'), sent);
        assertFalse(popup.isShowing());
    }
}
