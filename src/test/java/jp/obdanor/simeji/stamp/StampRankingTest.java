package jp.obdanor.simeji.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.io.File;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.obdanor.simeji.stamp.data.StampProvider;
import jp.obdanor.simeji.stamp.widget.PngStampAdapter;

import standin.server.StandInServer;

/**
 * Stamps, ranking and hot news, tried as a new user: from the launcher's rows and the keyboard,
 * against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StampRankingTest {
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("key_first_use", false).putBoolean("key_guidepass", true).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + OpenWnnSimeji.class.getName());
        // the phone's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Lets the app's background work and the main looper run until the condition holds */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        Launch.find(v, texts);
        return texts;
    }

    private View window() {
        return launch.screen.getWindow().getDecorView();
    }

    @Test
    public void aPackDownloadsShowsInMyBoxAndItsStampGoesOutFromTheKeyboard() throws Exception {
        launch.app();
        launch.tap("スタンプ");
        assertTrue(launch.screen instanceof StampManagerActivity);
        await(() -> texts(window()).contains("ねこ"));
        assertTrue(texts(window()).contains("いぬ"));
        launch.tap("ダウンロード");
        // unzipped into the stamp folder, a STAMP row: my box lists it
        File pack = new File(ExternalStrageUtil.createStampDir(), "1");
        await(() -> new File(pack, "004.png").exists() && new File(pack, "main_kb.png").exists());
        launch.tap("マイボックス");
        List<String> box = texts(window());
        assertTrue(box.contains("ダウンロードしたスタンプ") && box.contains("ねこ") && !box.contains("いぬ"));

        // the keyboard's stamp panel: the pack's tab, a stamp goes out to the editor's app
        launch.start("keyboard_simeji_flick");
        View ime = launch.ims.getWindow().getWindow().getDecorView();
        tagged(ime, StampProvider.class).performClick();
        ShadowLooper.idleMainLooper();
        // the panel's pop-up
        View panel = ReflectionHelpers.getField(PlusManager.getInstance().getPlus(StampProvider.KEY), "mView");
        assertTrue(panel.isShown());
        ViewGroup tabs = (ViewGroup) panel.findViewById(R.id.symbol_category_content);
        // custom, bundled, the downloaded pack, settings, new
        assertEquals(5, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(app.getPackageName());
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = app.getPackageName();
        target.activityInfo.name = "Messages";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        tagged(panel, PngStampAdapter.DownloadStamp.class).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(new File(pack, "001.jpg").getPath(), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The first view whose tag is of the class */
    private static View tagged(View v, Class<?> tag) {
        if (tag.isInstance(v.getTag()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
