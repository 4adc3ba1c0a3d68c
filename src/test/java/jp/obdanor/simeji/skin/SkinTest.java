package jp.obdanor.simeji.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;

import com.talrabex.android.input.riyu.Launch;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The skin store as a user meets it, from the keyboard's control panel to the keyboard's looks */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest {
    private final Launch launch = new Launch();
    private Activity store;

    /** The keyboard opens the store as its control panel's skin button does */
    private Activity openStore() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.ims.launchSkin(-268435383);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        store = Robolectric.buildActivity(SkinStoreActivity.class, intent).setup().get();
        return store;
    }

    /** Lets the app's threads and the main looper run until the condition holds */
    private static <T> T waitFor(Supplier<T> what) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T t = what.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private View screen(String text) throws Exception {
        return waitFor(() -> Launch.find(store.getWindow().getDecorView(), text));
    }

    /** Shows the keyboard again, as the next editor focus does, and gives a pixel of its background */
    private int keyboardPixel(String name) throws Exception {
        EditorInfo info = new EditorInfo();
        info.packageName = launch.editor.getContext().getPackageName();
        InputMethod im = (InputMethod) launch.ims.onCreateInputMethodInterface();
        im.restartInput(launch.editor.onCreateInputConnection(info), info);
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        View kv = launch.ims.getKeyboardView();
        Bitmap b = Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888);
        kv.draw(new Canvas(b));
        Launch.png(launch.ims.getWindow().getWindow().getDecorView(), name);
        return b.getPixel(2, kv.getHeight() - 2);
    }

    @Test
    public void galleryDownloadsAndAppliesABackgroundSkin() throws Exception {
        openStore();
        screen("Blue Sky").performClick();
        Launch.png(store.getWindow().getDecorView(), "skin-gallery");
        // the group's zip downloaded and its preview shown, the button (below, scrolled to) applies it
        android.widget.Button ok = waitFor(() -> {
            android.widget.Button b = store.findViewById(com.talrabex.android.input.riyu.R.id.ok_btn);
            return b != null && b.hasOnClickListeners() && "適用する".contentEquals(b.getText()) ? b : null;
        });
        Launch.png(store.getWindow().getDecorView(), "skin-detail");
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("s_blue", RuntimeEnvironment.getApplication().getSharedPreferences("share_process_theme", 0)
                .getString("theme_preference_str", null));
        assertEquals(0xff2266dd, keyboardPixel("skin-blue"));
    }
}
