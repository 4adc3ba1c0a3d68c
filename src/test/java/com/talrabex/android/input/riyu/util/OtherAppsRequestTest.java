package com.talrabex.android.input.riyu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.OutputStream;

import com.talrabex.android.input.riyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The screens other apps open by name, with their extras: a skin's install and an uninstall */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The request another app sends: the Activity by name, which the manifest lets it open */
    private Intent request(Class<? extends Activity> screen) {
        Intent i = new Intent().setComponent(new ComponentName(app.getPackageName(), screen.getName()));
        assertTrue(app.getPackageManager().resolveActivity(i, 0).activityInfo.exported);
        return i;
    }

    @Test
    public void aSkinInstallRequestShowsTheSkinInTheKeyboardsPlaceThenOffersToShareIt() {
        Intent i = request(InstallSkinActivity.class).putExtra("is_default", true)
                .putExtra("skin_name", "Default").putExtra("skin_id", "s1");
        ActivityController<InstallSkinActivity> c = Robolectric.buildActivity(InstallSkinActivity.class, i).setup();
        ImageView skin = (ImageView) c.get().findViewById(R.id.skin_iv);
        // the skin's picture scaled to the keyboard's size
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.kb_height),
                ((BitmapDrawable) skin.getDrawable()).getBitmap().getHeight());
        // the window gets the focus: the skin slides up into the keyboard's place
        c.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        // once it has slid in: the share chooser with the skin's name and page
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("着せかえ「Default」をインストールしました http://skins.example/s1 #simeji",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aStoredSkinOfTheKeyboardsSizeIsShownAsItIs() throws Exception {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDimensionPixelSize(R.dimen.kb_height);
        try (OutputStream out = app.openFileOutput("port_bg.png", 0)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<InstallSkinActivity> c = Robolectric.buildActivity(InstallSkinActivity.class,
                request(InstallSkinActivity.class)).setup();
        // the picture about to slide in can still be drawn
        ImageView skin = (ImageView) c.get().findViewById(R.id.skin_iv);
        assertFalse(((BitmapDrawable) skin.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void anUninstallRequestOpensTheSystemsUninstallThenTheStorePage() {
        Intent i = request(UninstallerActivity.class).putExtra(UninstallerActivity.PACKAGE_NAME_KEY, "com.example.other");
        Activity u = Robolectric.buildActivity(UninstallerActivity.class, i).setup().get();
        Intent delete = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.other", delete.getDataString());
        // the system's uninstall screen closes
        shadowOf(u).receiveResult(delete, Activity.RESULT_OK, null);
        assertEquals("market://details?id=com.talrabex.android.input.riyu", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
