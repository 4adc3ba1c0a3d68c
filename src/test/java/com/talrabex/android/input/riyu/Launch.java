package com.talrabex.android.input.riyu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.android.controller.ServiceController;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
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
 * names (split by commas; id:name the view of that id), follows what each tap opens and prints and
 * screenshots each screen; back presses the phone's back key, keys:tokens types in an editor,
 * pick:word taps a candidate, wait:minutes lets the phone's clock run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final Pattern CODE = Pattern.compile("(-?\\d+)([<^>v]?)");
    /** The phone's browser */
    public static final ComponentName BROWSER = new ComponentName("org.example.browser", "org.example.browser.Main");

    public OpenWnnSimeji ims;
    public EditText editor;
    /** The app's Activity in front, and the system screen over it (an action) if one is */
    public Activity screen;
    private String system;
    /** The request code of the system screen, when it was opened for a result */
    private int systemRequest = -1;
    /** The keyboard shows in the editor, in front of the app */
    private boolean typing;
    /** The app's text field tapped last, and the field the keyboard types in */
    private EditText field, served;
    /** The step was typed or picked: the candidates are printed */
    private boolean keyed;
    private int shots, toasts, notices;
    /** The app's Activities opened, the front one first */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The request codes of the Activities opened for a result, which the one below them gets */
    private final Map<Activity, Integer> requests = new HashMap<>();
    /** The app's services running: one each, as on a phone */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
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
        // the system binds the input method anew
        ims = null;
        editor();
    }

    /** A focused editor in an Activity of the editor's app, the chosen keyboard shown in it */
    private void editor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        // key events from the input method reach only a focused window
        focus(activity);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(app, OpenWnnSimeji.class).flattenToShortString());
        keyboard();
        EditorInfo info = new EditorInfo();
        InputMethod im = (InputMethod) ims.onCreateInputMethodInterface();
        InputConnection ic = editor.onCreateInputConnection(info);
        // the system names the editor's app, installed on the phone, before the input starts
        if (editorPackage != null) {
            shadowOf(app.getPackageManager()).addPackage(editorPackage);
        }
        info.packageName = editorPackage != null ? editorPackage : activity.getPackageName();
        im.startInput(ic, info);
        served = editor;
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
    }

    /** The chosen keyboard: the system keeps it bound in the app's process, its engine loaded */
    private void keyboard() throws Exception {
        if (ims != null) {
            return;
        }
        ims = Robolectric.buildService(OpenWnnSimeji.class).create().get();
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(ims, "mConverterJAJP"), "mEngine");
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getField(engine, "mIsInitialized"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the window token the system would give
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ims, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
    }

    private static void focus(Activity activity) {
        Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ClassParameter.from(boolean.class, true));
    }

    /** The user is back in the editor, of the given app: the input restarts in it and the keyboard shows */
    public void restartInput(String editorApp) {
        input(editor, editorApp);
    }

    /** The input starts in a text field of an app and the keyboard shows */
    private void input(EditText field, String app) {
        served = field;
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = app;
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
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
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
        phoneDataDir();
        // the phone's browser
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(BROWSER);
        shadowOf(pm).addIntentFilterForActivity(BROWSER, web);
        bind();
        // alarms fire as the phone's clock passes them
        ShadowAlarmManager.setAutoSchedule(true);
        // the graphics library looks up its NIO classes once: here, before any image thread races to it
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    /** The app's service of a class, created as the phone creates it: once, when first started or bound */
    public <T extends Service> T service(Class<T> type) {
        return type.cast(running(type).get());
    }

    private ServiceController<? extends Service> running(Class<? extends Service> type) {
        return services.computeIfAbsent(type, t -> Robolectric.buildService(type).create());
    }

    /** A service bound by an action gets the binder of the service the package manager resolves */
    public void bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName c = new ComponentName(app, s.name);
            // the input method's permission lets the system alone bind it
            for (IntentFilter f : s.permission != null ? Collections.<IntentFilter>emptyList() : shadowOf(app.getPackageManager()).getIntentFiltersForService(c)) {
                for (int i = 0; i < f.countActions(); i++) {
                    Intent intent = new Intent(f.getAction(i));
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, c,
                            service(Class.forName(s.name).asSubclass(Service.class)).onBind(intent));
                }
            }
        }
    }

    /** Opens the launcher Activity as the phone's launcher does and follows what it starts */
    public Activity app() throws Exception {
        phone();
        Application app = RuntimeEnvironment.getApplication();
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return screen;
    }

    /**
     * Taps the view showing the text (or id:name) in the window in front, or does a step of
     * -Dtaps (back, keys:, pick:, wait:). The app's name is tapped in a system screen: the one in
     * front (input method settings) enables the keyboard, the home screen (once the app's Activity
     * has finished) opens the launcher Activity, else the picker (not recorded by Robolectric)
     * selects the keyboard.
     */
    public void tap(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
                keyed = text.startsWith("keys:") || text.startsWith("pick:");
                if (text.equals("back")) {
                    back();
                } else if (text.startsWith("keys:")) {
                    if (field != null && field.isShown()) {
                        // in the app's text field tapped
                        keyboard();
                        input(field, app.getPackageName());
                    } else if (editor == null) {
                        editor();
                    } else if (!typing) {
                        restartInput(editorPackage != null ? editorPackage : app.getPackageName());
                    }
                    typing = served == editor;
                    type(text.substring(5));
                } else if (text.startsWith("pick:")) {
                    candidate(text.substring(5)).performClick();
                } else if (text.startsWith("wait:")) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(text.substring(5))));
                } else if (typing || !text.equals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString())) {
                    View v = reach(text);
                    field = v instanceof EditText ? (EditText) v : field;
                    click(v);
                } else if (system == null && screen.isFinishing()) {
                    app();
                    return;
                } else {
                    if (system != null) {
                        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                                Collections.singletonList(new InputMethodInfo(app.getPackageName(), OpenWnnSimeji.class.getName(), text, null)));
                    } else {
                        // the system keeps the input method's short id (package/.Class)
                        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                                new ComponentName(app, OpenWnnSimeji.class).flattenToShortString());
                    }
                    // back in the app: its window has the focus again
                    system = null;
                    focus(screen);
                }
            } catch (SecurityException e) {
                screen.finish();
            }
            follow(null);
        } finally {
            System.setSecurityManager(none);
        }
    }

    /**
     * The back key: leaves a system screen (cancelling it for the app that waits for its result),
     * closes the dialog or pop-up in front, hides the keyboard (the app comes back), else the
     * Activity in front handles it.
     */
    private void back() {
        Dialog d = dialog();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (system != null) {
            system = null;
            if (systemRequest >= 0) {
                shadowOf(screen).callOnActivityResult(systemRequest, Activity.RESULT_CANCELED, null);
            }
        } else if (d != null) {
            d.onBackPressed();
        } else if (typing && p != null && p.isShowing()) {
            p.dismiss();
        } else if (typing) {
            ((InputMethod) ims.onCreateInputMethodInterface()).hideSoftInput(0, null);
            typing = false;
        } else {
            screen.onBackPressed();
        }
    }

    /** Finished Activities go; the one below comes back, given the result of one opened for it */
    private void pop() {
        boolean popped = false;
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            try {
                done.pause().stop().destroy();
            } catch (SecurityException e) {
            }
            Integer request = requests.remove(done.get());
            if (request != null && !screens.isEmpty()) {
                shadowOf(screens.peek().get()).callOnActivityResult(request,
                        shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            popped = true;
        }
        if (popped && !screens.isEmpty()) {
            screen = screens.peek().resume().get();
        }
    }

    /** Lets the app run, opens the Activities and services it starts, then prints and draws the window in front */
    private void follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName chosen = ComponentName.unflattenFromString(String.valueOf(
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD)));
        if (new ComponentName(app, OpenWnnSimeji.class).equals(chosen)) {
            keyboard();
        }
        for (int i = 0; i < 8; i++, intent = shadowOf(app).getNextStartedActivity()) {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                // an implicit intent (target 19) goes to the service the package manager resolves
                String name = s.getComponent() != null ? s.getComponent().getClassName() : app.getPackageManager().resolveService(s, 0).serviceInfo.name;
                running(Class.forName(name).asSubclass(Service.class)).withIntent(s).startCommand(0, 1);
            }
            // opened for a result: the request code the app waits on
            ShadowActivity.IntentForResult forResult = intent == null || screen == null ? null : shadowOf(screen).peekNextStartedActivityForResult();
            int request = forResult != null && forResult.intent.filterEquals(intent) ? shadowOf(screen).getNextStartedActivityForResult().requestCode : -1;
            if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                    if (!screens.isEmpty()) {
                        screens.peek().pause();
                    }
                    screens.push(opened);
                    screen = opened.get();
                    typing = false;
                    if (request >= 0) {
                        requests.put(screen, request);
                    }
                } catch (RuntimeException e) {
                    System.out.println("[" + intent.getComponent().getShortClassName() + "] not shown: " + e);
                }
            } else if (intent != null) {
                system = intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction();
                systemRequest = request;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // a frame: scrolls move on as the window draws
            frame(top());
            pop();
        }
        String name = String.format("app%02d-%s", ++shots, system != null ? "system" : typing ? "keyboard" : screen.getClass().getSimpleName());
        List<String> texts = new ArrayList<String>();
        find(top(), texts);
        System.out.println("[" + name + "] " + (system != null ? system : texts));
        if (keyed) {
            System.out.println("[" + name + "] text: " + served.getText() + " candidates: " + words());
        }
        // what the phone shows over the screen: toasts, notifications
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            List<String> toast = texts(shown.get(toasts).getView());
            System.out.println("[" + name + "] toast: " + (toast.isEmpty() ? ShadowToast.getTextOfLatestToast() : toast));
        }
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (; notices < posted.size(); notices++) {
            Notification n = posted.get(notices);
            System.out.println("[" + name + "] notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        }
        png(top(), name);
    }

    /** The dialog in front: the last shown that still shows, the keyboard's window aside */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && (ims == null || shown.get(i) != ims.getWindow())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The window in front: a dialog shown, the keyboard's pop-up or window, or the Activity's */
    private View top() {
        Dialog d = dialog();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (d != null) {
            return d.getWindow().getDecorView();
        } else if (typing) {
            return p != null && p.isShowing() ? p.getContentView().getRootView() : ims.getWindow().getWindow().getDecorView();
        }
        return screen.getWindow().getDecorView();
    }

    /**
     * The view a finger reaches showing the text (id:name: of that id, or an image of that
     * drawable) in the window in front: scrolled to first when below the fold
     */
    private View reach(String text) {
        Application app = RuntimeEnvironment.getApplication();
        Object target = text;
        if (text.startsWith("id:")) {
            String name = text.substring(3);
            target = new int[] {app.getResources().getIdentifier(name, "id", app.getPackageName()),
                    app.getResources().getIdentifier(name, "drawable", app.getPackageName())};
        }
        View v = find(top(), target, true);
        if (v == null && (v = find(top(), target, false)) != null) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        }
        ShadowLooper.idleMainLooper();
        frame(top());
        // not in view: a list scrolled, a gallery swiped until it shows
        for (AdapterView<?> list : views(top(), AdapterView.class, new ArrayList<AdapterView>())) {
            for (int pos = 0; find(top(), target, true) == null && list.isShown() && pos < list.getCount(); pos++) {
                list.setSelection(pos);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                frame(top());
            }
        }
        if ((v = find(top(), target, true)) == null) {
            throw new AssertionError("no view " + text);
        }
        return v;
    }

    /** A tap: none on a view turned off, a list's row by the list's item click, else the view's click */
    private static void click(View v) {
        if (!v.isEnabled()) {
            return;
        } else if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    /** The view a tap on the text on screen reaches; with a list, gathers the texts on screen */
    public static View find(View v, Object text) {
        return find(v, text, true);
    }

    private static View find(View v, Object text, boolean onScreen) {
        if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        boolean found = false;
        if (text instanceof int[]) {
            int[] ids = (int[]) text;
            Drawable image = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
            found = ids[0] != 0 && v.getId() == ids[0] || ids[1] != 0 && image != null && shadowOf(image).getCreatedFromResId() == ids[1];
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            if (text instanceof List) {
                ((List<String>) text).add(t);
            }
            found = t.equals(text);
        }
        if (found) {
            while (!v.hasOnClickListeners() && !(v instanceof EditText) && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text, onScreen);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The views of a type in a view, itself included */
    private static <T> List<T> views(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    /** The texts a view holds, shown or not */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        for (TextView t : v == null ? Collections.<TextView>emptyList() : views(v, TextView.class, new ArrayList<TextView>())) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    /** Taps the key of a code, flicked by dx, dy key sizes */
    public void key(int code, int dx, int dy) {
        press(code, dx, dy).run();
    }

    /** Presses the key of a code and moves dx, dy key sizes; the task returned releases it */
    public Runnable press(int code, int dx, int dy) {
        View view = ims.getKeyboardView();
        Keyboard.Key k = keyOf(code);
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

    /** The key of a code on the keyboard shown */
    public Keyboard.Key keyOf(int code) {
        for (Keyboard.Key k : ((DefaultSoftKeyboard) ims.getInputViewManager()).getCurrentKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                return k;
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

    /** The candidates' words, in their order */
    public List<String> words() {
        List<String> words = new ArrayList<String>();
        for (WnnWord w : candidates().getCandidates()) {
            words.add(w.candidate);
        }
        return words;
    }

    public String text() {
        return editor.getText().toString();
    }

    /** Prints the editor's text and the candidates and draws the input method's window */
    public void report(String name) throws Exception {
        System.out.println("[" + name + "] text: " + text());
        System.out.println("[" + name + "] candidates: " + words());
        png(ims.getWindow().getWindow().getDecorView(), name);
    }

    /** The view as drawn */
    public static Bitmap frame(View window) {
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
