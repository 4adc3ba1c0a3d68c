/*
 * Lists the files in src/main/res/xml whose names start with "keyboard_", resolves each to an xml
 * resource id and parses it into a SimejiKeyboard. It then checks every key: its first code must
 * pass handled, it must have a label or an icon, and its box must have positive size and fit
 * inside the keyboard. The test also requires more than 60 such keyboards.
 */
package jp.obdanor.simeji.keyboard;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every keyboard XML parses into keys laid out inside the keyboard, sending codes the IME handles. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardXmlTest {

    /** The codes of kbd/*, SimejiSoftKeyboard and DefaultSoftKeyboardJAJP, and characters */
    private static boolean handled(int code) {
        // Any code from 32 up passes, plus -1, -2111, -2131 and two negative ranges; for example
        // -105 passes and -116 fails.
        return code >= 32 || code == -1 || -115 <= code && code <= -100 || -232 <= code && code <= -201
                || code == -2111 || code == -2131;
    }

    @Test
    public void eachKeyboardParsesIntoHandledKeys() {
        Context context = RuntimeEnvironment.getApplication();
        // The relative path resolves against the working directory, so the test must run from the
        // module directory.
        String[] files = new File("src/main/res/xml").list();
        int keyboards = 0;
        for (String file : files) {
            if (!file.startsWith("keyboard_")) {
                continue;
            }
            // Drops the four-character extension, so "keyboard_simeji_alphabet_azerty.xml" becomes
            // the resource name "keyboard_simeji_alphabet_azerty".
            String name = file.substring(0, file.length() - 4);
            int id = context.getResources().getIdentifier(name, "xml", context.getPackageName());
            SimejiKeyboard keyboard = new SimejiKeyboard(context, id);
            assertTrue(name, keyboard.getKeys().size() >= 5);
            for (Keyboard.Key key : keyboard.getKeys()) {
                String where = name + " key " + key.label;
                assertTrue(where + " code " + key.codes[0], handled(key.codes[0]));
                // The right edge may equal the minimum width but not pass it: x 900 plus width 200
                // fails against a width of 1080.
                assertTrue(where, key.width > 0 && key.x + key.width <= keyboard.getMinWidth());
                assertTrue(where, key.height > 0 && key.y + key.height <= keyboard.getHeight());
                assertTrue(where, key.label != null || key.icon != null);
            }
            keyboards++;
        }
        // Counting keyboards keeps an empty or wrong directory from passing with no keys checked.
        assertTrue(keyboards > 60);
    }
}
