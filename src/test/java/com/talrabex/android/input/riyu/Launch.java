package com.talrabex.android.input.riyu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.keyboard.Keyboard;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: does what a phone does with the app. Robolectric has created the App; this creates
 * the input method service, attaches it to an EditText, shows its input view, types the keys of
 * -Dkeys, taps the candidate of -Dpick, prints the editor's text and the candidates and writes
 * screenshots under target/launch/. The README gives the command.
 * -Dkeyboard: keyboard_simeji_flick (default), _toggle, _bell or _qwerty_ja.
 * -Dkeys: tokens split by spaces; a key code, with &lt; ^ &gt; v for a flick left, up, right,
 * down (1002&lt; is き on the flick keyboard), or text whose characters are key codes (kyou).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final Pattern CODE = Pattern.compile("(-?\\d+)([<^>v]?)");

    public OpenWnnSimeji ims;
    public EditText editor;
    /** The editor's app (-Deditor.package), else this one */
    public String editorPackage = System.getProperty("editor.package");

    @Test
    public void launch() throws Exception {
        start(System.getProperty("keyboard", "keyboard_simeji_flick"));
        type(System.getProperty("keys", ""));
        report("typed");
        String pick = System.getProperty("pick", "");
        if (!pick.isEmpty()) {
            candidate(pick).performClick();
            ShadowLooper.idleMainLooper();
            report("picked");
        }
    }

    /** The service attached to a focused editor, its input view shown with the given kana keyboard */
    public void start(String jaStyle) throws Exception {
        // the app's servers, as the phone's network would reach them
        StandInServer.start();
        // what the first-run guide's agreement does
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
        info.packageName = editorPackage != null ? editorPackage : activity.getPackageName();
        // the window token the system would give
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ims, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the key of a code, flicked by dx, dy key sizes */
    public void key(int code, int dx, int dy) {
        press(code, dx, dy).run();
    }

    /** Presses the key of a code and moves dx, dy key sizes; the task returned releases it */
    public Runnable press(int code, int dx, int dy) {
        View view = ims.getKeyboardView();
        for (Keyboard.Key k : ((DefaultSoftKeyboard) ims.getInputViewManager()).getCurrentKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                int x = k.x + k.width / 2 + dx * k.width;
                int y = k.y + k.height / 2 + dy * k.height;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - dx * k.width, y - dy * k.height, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
                return () -> {
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
                    ShadowLooper.idleMainLooper();
                };
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** Types the tokens of a -Dkeys string */
    public void type(String keys) {
        for (String token : keys.trim().split("\\s+")) {
            Matcher m = CODE.matcher(token);
            if (m.matches()) {
                int flick = m.group(2).isEmpty() ? -1 : "<^>v".indexOf(m.group(2));
                key(Integer.parseInt(m.group(1)), flick == 0 ? -1 : flick == 2 ? 1 : 0, flick == 1 ? -1 : flick == 3 ? 1 : 0);
            } else {
                for (char c : token.toCharArray()) {
                    key(c, 0, 0);
                }
            }
        }
    }

    public TextCandidatesViewManager candidates() {
        return (TextCandidatesViewManager) ims.getCandidatesViewManager();
    }

    /** A candidate's view in the candidate lines */
    public View candidate(String word) {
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

    public String text() {
        return editor.getText().toString();
    }

    /** Prints the editor's text and the candidates and draws the input method's window */
    public void report(String name) throws Exception {
        List<String> words = new ArrayList<String>();
        for (WnnWord w : candidates().getCandidates()) {
            words.add(w.candidate);
        }
        System.out.println("[" + name + "] text: " + text());
        System.out.println("[" + name + "] candidates: " + words);
        View window = ims.getWindow().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("launch.dir", "target/launch"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screenshot: " + png);
    }
}
