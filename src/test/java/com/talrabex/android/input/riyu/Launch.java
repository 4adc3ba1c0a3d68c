package com.talrabex.android.input.riyu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.passport.entity.User;
import com.baidu.passport.entity.VipInfo;
import com.baidu.passport.utils.PreferencesHelper;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.keyboard.Keyboard;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: does what a phone does with the app. Robolectric has created the App; this creates
 * the input method service, attaches it to an EditText, shows its input view, types the keys of
 * -Dkeys, taps the candidate of -Dpick, prints the editor's text and the candidates and writes
 * screenshots under target/launch/. The README gives the command.
 * -Dkeyboard: keyboard_simeji_flick, _toggle, _bell or _qwerty_ja; by default the one the keyboard
 * settings chose (flick at first).
 * -Den: the English keyboard the mode key shows: keyboard_simeji_alphabet_qwerty (default),
 * _flick, _toggle or _azerty.
 * -Dkeys: tokens split by spaces; a key code, with &lt; ^ &gt; v for a flick left, up, right,
 * down (1002&lt; is き on the flick keyboard), or text whose characters are key codes (kyou).
 * -Dapp: the app's start instead: opens the launcher Activity, taps the views whose texts -Dtaps
 * names (split by commas), follows what each tap opens and prints and screenshots each screen;
 * the word back presses the phone's back key.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final Pattern CODE = Pattern.compile("(-?\\d+)([<^>v]?)");

    public OpenWnnSimeji ims;
    public EditText editor;
    /** The app's Activity in front, and the system screen over it (an action) if one is */
    public Activity screen;
    private String system;
    private int shots;
    /** The app's Activities opened, the front one first */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The editor's app (-Deditor.package), else this one */
    public String editorPackage = System.getProperty("editor.package");

    @Test
    public void launch() throws Exception {
        if (System.getProperty("app") != null) {
            app();
            for (String t : System.getProperty("taps", "").split(",")) {
                if (!t.trim().isEmpty()) {
                    tap(t.trim());
                }
            }
            return;
        }
        String en = System.getProperty("en", "");
        if (!en.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("keyboard_en_style", en).commit();
        }
        start(System.getProperty("keyboard"));
        type(System.getProperty("keys", ""));
        report("typed");
        String pick = System.getProperty("pick", "");
        if (!pick.isEmpty()) {
            candidate(pick).performClick();
            ShadowLooper.idleMainLooper();
            report("picked");
        }
    }

    /** The service attached to a focused editor, its input view shown with the given kana keyboard (null: the one set) */
    public void start(String jaStyle) throws Exception {
        phone();
        // what the first-run guide's agreement does
        SimejiPreference.setFirstUse(RuntimeEnvironment.getApplication());
        if (jaStyle != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("keyboard_ja_style", jaStyle).commit();
        }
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
        InputConnection ic = editor.onCreateInputConnection(info);
        // the system names the editor's app before the input starts
        info.packageName = editorPackage != null ? editorPackage : activity.getPackageName();
        im.startInput(ic, info);
        // the window token the system would give
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ims, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
    }

    /** The user is back in the editor, of the given app: the input restarts in it and the keyboard shows */
    public void restartInput(String editorApp) {
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        info.packageName = editorApp;
        InputMethod im = (InputMethod) ims.onCreateInputMethodInterface();
        im.restartInput(ic, info);
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
    }

    /** The app's data directory at the path the code names (/data/data/<package>), as the phone has it */
    public static void phoneDataDir() throws Exception {
        Path path = Paths.get("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
        if (Files.isSymbolicLink(path) || !Files.exists(path)) {
            Files.deleteIfExists(path);
            Files.createDirectories(path.getParent());
            Files.createSymbolicLink(path, RuntimeEnvironment.getApplication().getDataDir().toPath());
        }
    }

    /** Runs the main looper until the background work has done what is waited for */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A paying user signed in with a token, as the server's VIP reply stores one: set by test code alone */
    public static void paid(String token) {
        PreferencesHelper account = UserInfoHelper.getPreferencesHelper(RuntimeEnvironment.getApplication());
        account.saveToken(token);
        User user = new User();
        user.vip = new VipInfo();
        user.vip.expire = 0;
        account.saveUserInfo(user);
    }

    /** What a phone has before any app runs */
    private void phone() throws Exception {
        // the app's servers, as the phone's network would reach them
        StandInServer.start();
        // the phone's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the graphics library looks up its NIO classes once: here, before any image thread races to it
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    /** Opens the launcher Activity as the phone's launcher does and follows what it starts */
    public Activity app() throws Exception {
        phone();
        Application app = RuntimeEnvironment.getApplication();
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return screen;
    }

    /**
     * Taps the view showing the text in the window in front. The app's name is tapped in a system
     * screen: the one in front (input method settings) enables the keyboard, the home screen (once
     * the app's Activity has finished) opens the launcher Activity, else the picker (not recorded
     * by Robolectric) selects the keyboard.
     */
    public void tap(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (text.equals("back")) {
            back();
        } else if (!text.equals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString())) {
            View v = find(top(), text);
            if (v == null) {
                throw new AssertionError("no view " + text);
            }
            v.performClick();
        } else {
            if (system == null && screen.isFinishing()) {
                app();
                return;
            } else if (system != null) {
                shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                        Collections.singletonList(new InputMethodInfo(app.getPackageName(), OpenWnnSimeji.class.getName(), text, null)));
            } else {
                // the system keeps the input method's short id (package/.Class)
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                        new ComponentName(app, OpenWnnSimeji.class).flattenToShortString());
            }
            // back in the app: its window has the focus again
            system = null;
            Object root = ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView(), "getViewRootImpl");
            ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ClassParameter.from(boolean.class, true));
        }
        follow(null);
    }

    /**
     * The back key: leaves a system screen or closes the dialog in front, else the Activity in
     * front handles it; once that one finishes, the one below it comes back.
     */
    private void back() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (system != null) {
            system = null;
        } else if (d != null && d.isShowing()) {
            d.onBackPressed();
        } else {
            // a screen that ends its process (System.exit) ends only itself: the phone restarts the app below it
            SecurityManager none = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("process ended");
                }
            });
            try {
                try {
                    screen.onBackPressed();
                } catch (SecurityException e) {
                    screen.finish();
                }
                while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                    try {
                        screens.pop().pause().stop().destroy();
                    } catch (SecurityException e) {
                    }
                }
            } finally {
                System.setSecurityManager(none);
            }
            if (!screens.isEmpty()) {
                screen = screens.peek().resume().get();
            }
        }
    }

    /** Lets the app run, opens the Activities and services it starts, then prints and draws the window in front */
    private void follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 8; i++, intent = shadowOf(app).getNextStartedActivity()) {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                // an implicit intent (target 19) goes to the service the package manager resolves
                String service = s.getComponent() != null ? s.getComponent().getClassName() : app.getPackageManager().resolveService(s, 0).serviceInfo.name;
                Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), s).create().startCommand(0, 1);
            }
            if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                    if (!screens.isEmpty()) {
                        screens.peek().pause();
                    }
                    screens.push(opened);
                    screen = opened.get();
                } catch (RuntimeException e) {
                    System.out.println("[" + intent.getComponent().getShortClassName() + "] not shown: " + e);
                }
            } else if (intent != null) {
                system = intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // a frame: scrolls move on as the window draws
            frame(top());
        }
        String name = String.format("app%02d-%s", ++shots, system != null ? "system" : screen.getClass().getSimpleName());
        List<String> texts = new ArrayList<String>();
        find(top(), texts);
        System.out.println("[" + name + "] " + (system != null ? system : texts));
        png(top(), name);
    }

    /** The window in front: a dialog shown, or the Activity's */
    private View top() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    /** The view a tap on the text on screen reaches; with a list, gathers the texts on screen */
    public static View find(View v, Object text) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            if (text instanceof List) {
                ((List<String>) text).add(t);
            } else if (t.equals(text)) {
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        png(ims.getWindow().getWindow().getDecorView(), name);
    }

    private static Bitmap frame(View window) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void png(View window, String name) throws Exception {
        Bitmap bitmap = frame(window);
        File dir = new File(System.getProperty("launch.dir", "target/launch"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screenshot: " + png);
    }
}
