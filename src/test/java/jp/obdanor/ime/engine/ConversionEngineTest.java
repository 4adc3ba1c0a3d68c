/*
 * Runs readings through the converter the IME uses: an OpenWnnEngineJAJP built on a
 * BaiduImeEngine. Setup waits for the engine's init thread and the main looper before building the
 * converter on the 12-key keyboard. candidates() feeds a reading into a ComposingText one
 * character at a time, asks for predictions and drains every candidate. The tests check candidate
 * order, the kana fallback, user dictionary words and the dictionary file check.
 */
package jp.obdanor.ime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cymera.openwnn.ComposingText;
import jp.co.cymera.openwnn.ComposingTextInfo;
import jp.co.cymera.openwnn.JAJP.OpenWnnEngineJAJP;
import jp.co.cymera.openwnn.StrSegment;
import jp.co.cymera.openwnn.WnnWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The conversion engine as the IME joins it: OpenWnnEngineJAJP over BaiduImeEngine over the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConversionEngineTest {
    private Context context;
    private BaiduImeEngine engine;
    private OpenWnnEngineJAJP converter;

    @Before
    public void startEngine() throws Exception {
        context = RuntimeEnvironment.getApplication();
        engine = new BaiduImeEngine(context);
        engine.init();
        // init runs on a thread with this name. Joining it lets the dictionaries finish loading
        // before any conversion, so predictions do not race the load.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("BaiduImeEngine.init".equals(t.getName())) {
                t.join();
            }
        }
        // Runs anything the init thread posted back to the main thread.
        ShadowLooper.idleMainLooper();
        converter = new OpenWnnEngineJAJP(context, engine);
        converter.init();
        converter.setKeyboardType(OpenWnnEngineJAJP.KEYBOARD_KEYPAD12);
    }

    /** The candidates for a reading typed on the kana keyboard */
    private List<String> candidates(String reading) {
        ComposingText text = new ComposingText();
        for (char c : reading.toCharArray()) {
            text.insertStrSegment(new StrSegment(String.valueOf(c)));
        }
        converter.predict(ComposingTextInfo.getPredictComposingTextInfo(text), 0, -1);
        List<String> words = new ArrayList<String>();
        // getNextCandidate returns null once the list is exhausted, which ends the loop.
        for (WnnWord w = converter.getNextCandidate(); w != null; w = converter.getNextCandidate()) {
            words.add(w.candidate);
        }
        return words;
    }

    @Test
    public void readingGivesWordsThenPredictionsThenKana() {
        // Dictionary words come first, then longer predictions, then the reading in hiragana and
        // katakana.
        assertEquals(Arrays.asList("今日", "京", "強", "京都", "教科書", "きょう", "キョウ"), candidates("きょう"));
    }

    @Test
    public void readingWithoutEntryGivesItsKanaForms() {
        // A reading with no entry still yields its two kana forms.
        assertEquals(Arrays.asList("ぬぬぬ", "ヌヌヌ"), candidates("ぬぬぬ"));
    }

    @Test
    public void userDictionaryWordIsACandidate() {
        // A word added to the user dictionary outranks the built-in entries for the same reading.
        new UserDictionaryOperation(true).addWord("りゆ", "理由");
        assertEquals("理由", candidates("りゆ").get(0));
        assertEquals("理由", BaiduImeEngineJni.GetAllCustomTerm(true)[0].word);
    }

    @Test
    public void corruptedDictionaryFailsMd5Check() throws Exception {
        // checkFile is private, so it is reached by reflection; it must first pass on the intact
        // dictionary.
        Method checkFile = BaiduImeEngine.class.getDeclaredMethod("checkFile");
        checkFile.setAccessible(true);
        assertTrue((Boolean) checkFile.invoke(engine));
        // Opening in append mode and writing one byte changes the file's digest, so the same check
        // must then fail.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "dict/dict.bin"), true)) {
            out.write('x');
        }
        assertFalse((Boolean) checkFile.invoke(engine));
    }
}
