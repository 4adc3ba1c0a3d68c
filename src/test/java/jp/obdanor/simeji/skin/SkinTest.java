/*
 * Drives the skin store end to end under Robolectric with native graphics. Each test starts the
 * keyboard through the shared Launch helper, has its service open the store, and clicks through
 * the store's views. It then checks the outcome in shared preferences, toasts, started intents or
 * pixels drawn from the keyboard view. Downloads and image work run on the app's own threads, so
 * the helpers poll with waitFor until views and buttons appear. The singleton reset must run
 * before each test, and a store must be opened before any helper that reads the store field. A
 * small content provider answers media queries for the photo tests.
 */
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

import com.talrabex.android.input.riyu.Launch;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.theme.ThemeFromFileResManager;
import jp.obdanor.simeji.theme.ThemeFromInnerResManager;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The skin store as a user meets it, from the keyboard's control panel to the keyboard's looks */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh Launch, unlike the
     * static singletons reset below.
     */
    private final Launch launch = new Launch();
    /**
     * Set by reopenStore, or directly by the link test. screen, settle, okButton and the pixel
     * asserts read it, so they fail with a NullPointerException if no store was opened.
     */
    private Activity store;

    /** The skin manager and resource managers are app singletons that keep the storage path of the first test */
    @Before
    public void forgetSkinPaths() throws Exception {
        // Each of the three classes keeps its instance in a static field: SkinManager's is named
        // instance, and the two resource managers' is mResourcesManager.
        for (Class<?> c : new Class<?>[] {SkinManager.class, ThemeFromFileResManager.class, ThemeFromInnerResManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField(c == SkinManager.class ? "instance" : "mResourcesManager");
            f.setAccessible(true);
            // The receiver is null because the fields are static. Clearing them makes the next
            // access build a fresh object with this test's storage path.
            f.set(null, null);
        }
        // the graphics library looks up its NIO classes once: here, before the store's image threads race to it
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    /** The keyboard opens the store as its control panel's skin button does */
    private Activity openStore() throws Exception {
        // Starts the keyboard with the flick layout before asking its service for the store.
        // reopenStore alone assumes a keyboard is already running.
        launch.start("keyboard_simeji_flick");
        return reopenStore();
    }

    private Activity reopenStore() throws Exception {
        // The service only records a started activity. Its intent is taken from the application's
        // shadow and replayed into a real activity, which setup moves through create, start and
        // resume.
        launch.ims.launchSkin(-268435383);
        // getNextStartedActivity removes and returns the oldest recorded intent, so an earlier
        // start that no one consumed would be taken instead.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        store = Robolectric.buildActivity(SkinStoreActivity.class, intent).setup().get();
        return store;
    }

    /** Lets the app's threads and the main looper run until the condition holds */
    private static <T> T waitFor(Supplier<T> what) throws Exception {
        // Runs 200 rounds, each advancing the main looper's clock 50 ms and sleeping 25 ms of real
        // time for the background threads. That is about 10 s of looper time and at least 5 s of
        // wall time before the timeout.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T t = what.get();
            // Both null and Boolean.FALSE mean not yet. Any other value, Boolean.TRUE or a view,
            // ends the wait and is returned, so Boolean and View suppliers share this helper.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private View screen(String text) throws Exception {
        // Searches the store's whole decor view for a view showing the text, polling until one
        // appears.
        return waitFor(() -> Launch.find(store.getWindow().getDecorView(), text));
    }

    /** Shows the keyboard again, as the next editor focus does, and gives a pixel of its background */
    private int keyboardPixel(String name) throws Exception {
        Bitmap b = keyboard(name);
        // Samples two pixels in from the left and bottom edges. A view less than 2 pixels high
        // would make getPixel throw.
        return b.getPixel(2, b.getHeight() - 2);
    }

    /** Types あ: its first word stands out in brightness from the candidate line, as drawn over the editor's white */
    private void assertCandidatesReadable(String name) throws Exception {
        launch.type("1001");
        launch.report(name);
        // The contrast check below is limited to this candidate's bounds within the window.
        View word = launch.candidate("ありがとう");
        View window = launch.ims.getWindow().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Filling with opaque white first makes transparent parts of the window measure as white,
        // not as zero-alpha black.
        b.eraseColor(0xffffffff);
        window.draw(new Canvas(b));
        int[] at = new int[2];
        // Window coordinates match the bitmap, because the bitmap covers the decor view from its
        // top-left corner.
        word.getLocationInWindow(at);
        // Holds the largest luma difference between any pixel in the word's box and its top-left
        // pixel, which serves as the line's background.
        int most = 0;
        for (int y = at[1]; y < at[1] + word.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + word.getWidth(); x++) {
                most = Math.max(most, Math.abs(luma(b.getPixel(x, y)) - luma(b.getPixel(at[0], at[1]))));
            }
        }
        // The threshold 0x80 is 128 of 255. Black text (luma 0) on white (255) gives 255 and
        // passes; mid grey 0x808080 (luma 128) on white gives 127 and fails.
        assertTrue(name + " " + most, most > 0x80);
    }

    private static int luma(int c) {
        // Weights red, green and blue 3:6:1 and divides by 10, keeping the result in 0..255, and
        // ignores alpha. White gives (765+1530+255)/10 = 255; pure red 0xffff0000 gives 765/10 =
        // 76.
        return (((c >> 16) & 0xff) * 3 + ((c >> 8) & 0xff) * 6 + (c & 0xff)) / 10;
    }

    /** Shows the keyboard again and draws it */
    private Bitmap keyboard(String name) throws Exception {
        // The keyboard view is fetched after the restart, not before, so the drawing shows what
        // the restart produced.
        launch.restartInput(launch.editor.getContext().getPackageName());
        View kv = launch.ims.getKeyboardView();
        // Drawn at the view's own size, so bitmap coordinates line up with the Keyboard.Key
        // positions that keyPixel reads.
        Bitmap b = Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888);
        kv.draw(new Canvas(b));
        // The saved picture covers the whole input window, while the returned bitmap holds only
        // the keyboard view.
        Launch.png(launch.ims.getWindow().getWindow().getDecorView(), name);
        return b;
    }

    /** A pixel a quarter into the key of a code, away from its label */
    private int keyPixel(Bitmap b, int code) {
        Keyboard.Key k = launch.keyOf(code);
        // Integer quarters of the key's size: a key at x 10 with width 80 is sampled at x 30.
        return b.getPixel(k.x + k.width / 4, k.y + k.height / 4);
    }

    /** Lets the store's pages scroll into place as frames are drawn */
    private void settle() {
        // One bitmap is reused for all 20 frames. Its pixels are never read; each round gives 50
        // ms of looper time plus a draw, one simulated second in all.
        Bitmap b = Bitmap.createBitmap(store.getWindow().getDecorView().getWidth(), store.getWindow().getDecorView().getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            store.getWindow().getDecorView().draw(new Canvas(b));
        }
    }

    /** Scrolls the list that holds a view */
    private static void scroll(View inList, int dy) {
        // Walks up parents to the nearest ListView. For a view outside any list, the walk reaches
        // the decor view, whose parent is not a View, and the cast throws.
        while (!(inList instanceof android.widget.ListView)) {
            inList = (View) inList.getParent();
        }
        ((android.widget.ListView) inList).scrollListBy(dy);
        // Runs posted work so the list lays out the rows the scroll brought in.
        ShadowLooper.idleMainLooper();
    }

    /** Opens a group's detail from the gallery and taps its button once it says the text */
    private void detailButton(String group, String text) throws Exception {
        screen(group).performClick();
        okButton(text);
    }

    /** Taps the detail's button once it says the text */
    private void okButton(String text) throws Exception {
        android.widget.Button ok = waitFor(() -> {
            android.widget.Button b = store.findViewById(com.talrabex.android.input.riyu.R.id.ok_btn);
            // A button counts as ready only once it has a click listener and its label contains
            // the text. contains, not equality, lets a longer label match.
            return b != null && b.hasOnClickListeners() && b.getText().toString().contains(text) ? b : null;
        });
        ok.performClick();
        // Runs work the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void galleryDownloadsAndAppliesABackgroundSkin() throws Exception {
        openStore();
        screen("Blue Sky").performClick();
        Launch.png(store.getWindow().getDecorView(), "skin-gallery");
        // the group's zip downloaded and its preview shown, the button (below, scrolled to) applies it
        android.widget.Button ok = waitFor(() -> {
            android.widget.Button b = store.findViewById(com.talrabex.android.input.riyu.R.id.ok_btn);
            // Here the label must equal the text exactly, unlike okButton's contains check.
            return b != null && b.hasOnClickListeners() && "適用する".contentEquals(b.getText()) ? b : null;
        });
        Launch.png(store.getWindow().getDecorView(), "skin-detail");
        ok.performClick();
        ShadowLooper.idleMainLooper();
        // Mode 0 is MODE_PRIVATE. The applied skin's id must be stored under theme_preference_str
        // in the share_process_theme file.
        assertEquals("s_blue", RuntimeEnvironment.getApplication().getSharedPreferences("share_process_theme", 0)
                .getString("theme_preference_str", null));
        // Blue Sky's background colour, read at keyboardPixel's corner sample.
        assertEquals(0xff2266dd, keyboardPixel("skin-blue"));
        assertCandidatesReadable("skin-blue-typed");
    }

    @Test
    public void aButtonSkinChangesTheKeys() throws Exception {
        openStore();
        // Waits for the gallery to show the group, so before is measured with the store loaded but
        // nothing applied.
        screen("Green Keys");
        int before = keyPixel(keyboard("skin-btn-before"), 1001);
        detailButton("Green Keys", "適用する");
        assertEquals("green", RuntimeEnvironment.getApplication().getSharedPreferences("share_process_theme", 0)
                .getString("theme_name", null));
        int after = keyPixel(keyboard("skin-btn"), 1001);
        // Guards against a keyboard already showing the green colour, which would let the next
        // check pass with no change.
        assertTrue(Integer.toHexString(before), before != 0xff22aa44);
        assertEquals(0xff22aa44, after);
        assertCandidatesReadable("skin-btn-typed");
    }

    @Test
    public void theBlueKeyTopColourTappedInTheDetailIsApplied() throws Exception {
        openStore();
        screen("Blue Sky").performClick();
        // Only a listener is awaited here, not a label, because a key-top colour is tapped before
        // the apply button.
        waitFor(() -> {
            View b = store.findViewById(com.talrabex.android.input.riyu.R.id.ok_btn);
            return b != null && b.hasOnClickListeners();
        });
        store.findViewById(com.talrabex.android.input.riyu.R.id.setting_keytop_color_blue).performClick();
        okButton("適用する");
        assertKeyTopBlue();
    }

    private void assertKeyTopBlue() {
        // The expected colour is read from the app's resources. getInt's default of 0 means an
        // unset preference fails unless the resource colour is itself 0.
        assertEquals(store.getResources().getColor(com.talrabex.android.input.riyu.R.color.keytop_color_blue),
                RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", 0)
                        .getInt("keyboard_preview_keytop_color", 0));
    }

    @Test
    public void anUnpaidPaidSkinStaysLocked() throws Exception {
        openStore();
        // Scrolls the gallery list 150 pixels so the paid group comes into view.
        scroll(screen("Blue Sky"), 150);
        Launch.png(store.getWindow().getDecorView(), "skin-store");
        // no billing service: the buy button reports it and the skin is not applied
        detailButton("Gold Paid", "¥120 で購入");
        assertEquals(store.getString(com.talrabex.android.input.riyu.R.string.no_google_service), ShadowToast.getTextOfLatestToast());
        // A null default with a null result means no skin id was ever saved, so nothing was
        // applied.
        assertEquals(null, RuntimeEnvironment.getApplication().getSharedPreferences("share_process_theme", 0)
                .getString("theme_preference_str", null));
    }

    @Test
    public void mySkinsListsTheDownloadedSkin() throws Exception {
        myBoxBlueSky();
        Launch.png(store.getWindow().getDecorView(), "skin-mybox");
    }

    /** Blue Sky, applied from its detail, in the reopened store's my box. */
    private View myBoxBlueSky() throws Exception {
        openStore();
        detailButton("Blue Sky", "適用する");
        // Reopening builds a new store activity, so its list reflects what the apply stored.
        reopenStore();
        screen("マイボックス").performClick();
        // Scrolls 300 pixels past the create-from-photo tile to reach the downloaded skins.
        scroll(screen("写真から作る"), 300);
        return screen("Blue Sky");
    }

    @Test
    public void aSkinsPreviewAppliesTheKeyTopColourTapped() throws Exception {
        myBoxBlueSky().performClick();
        // The cast fixes waitFor's type as View, so performClick can be called on its result.
        waitFor(() -> (View) store.findViewById(com.talrabex.android.input.riyu.R.id.setting_keytop_color_blue)).performClick();
        waitFor(() -> {
            View b = store.findViewById(com.talrabex.android.input.riyu.R.id.skin_ok_or_buy_btn);
            // isShown needs the view and every ancestor to be visible and attached to a window.
            return b != null && b.isShown() ? b : null;
        }).performClick();
        ShadowLooper.idleMainLooper();
        assertKeyTopBlue();
    }

    @Test
    public void aCategoryListsItsSkinsAndOpensOne() throws Exception {
        openStore();
        screen("Cute").performClick();
        android.widget.ListView list = waitFor(() -> {
            android.widget.ListView l = store.findViewById(com.talrabex.android.input.riyu.R.id.setting_skin_more_list);
            // Waits until the adapter has at least one row, not merely until the list exists.
            return l != null && l.getCount() > 0 ? l : null;
        });
        settle();
        Launch.png(store.getWindow().getDecorView(), "skin-category");
        // the category's page: its two free skins, not the paid one
        assertEquals(1, list.getCount());
        // Launch.find returns null when no view shows the text, so this asserts the paid skin is
        // absent from the category.
        assertEquals(null, Launch.find(list, "Gold Paid"));
        Launch.find(list, "Green Keys").performClick();
        okButton("適用する");
        assertEquals("green", RuntimeEnvironment.getApplication().getSharedPreferences("share_process_theme", 0)
                .getString("theme_name", null));
    }

    @Test
    public void onceASkinIsAppliedTheStoreAsksForARatingWhenTheServerSaysSo() throws Exception {
        openStore();
        detailButton("Blue Sky", "適用する");
        // the config service's item turning the store's rating prompt on
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.input.action.set_mark_guide_store")
                .putExtra("mark_guide_value", true));
        // A fresh store is built after both the apply and the broadcast, so it starts with both
        // already in place.
        reopenStore();
        View notQuite = waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Only a showing dialog counts, and only once a view with that text exists inside it.
            return d != null && d.isShowing() ? Launch.find(d.getWindow().getDecorView(), "いまいち") : null;
        });
        Launch.png(notQuite.getRootView(), "skin-mark");
        notQuite.performClick();
        ShadowLooper.idleMainLooper();
        // After the tap, the latest dialog is the one the tap opened.
        android.app.Dialog feedback = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Launch.find(feedback.getWindow().getDecorView(), "意見を送る").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The feedback choice must start the settings screen with extra_open_feedback set to true.
        assertEquals(jp.obdanor.simeji.newsetting.SettingMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("extra_open_feedback", false));
    }

    @Test
    public void theCloudServicesCloudSkinsAskAnUnpaidUserToSignIn() throws Exception {
        // a user past the guide, with the keyboard chosen
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Uses commit, not apply, so the values are written synchronously before the app is
        // launched.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_first_use", false)
                .putBoolean("key_guidepass", true).commit();
        // Records this app's input method service as the default input method in secure settings.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + com.talrabex.android.input.riyu.OpenWnnSimeji.class.getName());
        launch.app();
        launch.tap("クラウドサービス");
        launch.tap("クラウド着せかえ");
        assertTrue(launch.screen instanceof SkinStoreActivity);
        launch.tap("ログインして使う");
        assertTrue(launch.screen instanceof jp.obdanor.simeji.cloudservices.CloudServicesLoginActivity);
    }

    /** The phone's media store as a picker's content URI reaches it: one photo and its file */
    public static class Photos extends android.content.ContentProvider {
        /**
         * Static, and set by each photo test before the provider is registered. Every query row
         * returns this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so any column set works. A null projection
            // would throw here.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // _data gets the file path and every other column the number 1, so an id column
                // reads 1, matching the media/1 URI the tests use.
                row[i] = "_data".equals(projection[i]) ? path : (Object) 1L;
            }
            // Returns exactly one row, whatever the URI, selection or order.
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Reports a PNG for every URI.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aCroppedFilteredPhotoBecomesTheKeyboardBackground() throws Exception {
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "photo.png");
        // 640 by 440 pixels of opaque 0xffcc3300, a colour whose red, green and blue differ, so it
        // is not grey.
        Bitmap red = Bitmap.createBitmap(640, 440, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffcc3300);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // PNG is lossless, and Bitmap.compress ignores the quality argument for it.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photos.path = photo.getPath();
        Robolectric.setupContentProvider(Photos.class, "media");
        openStore();
        screen("マイボックス").performClick();
        screen("写真から作る").performClick();
        // the system picker answers with the photo's content URI
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(store);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The URI ends in 1, but Photos answers any URI alike, with the file path set above.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        // The crop screen is built from the intent the store started. Its result is fed back to
        // the store by hand below.
        Activity crop = Robolectric.buildActivity(jp.obdanor.simeji.media.cropper.CropActivity.class, cropIntent).setup().get();
        // Polls until btn_choose is enabled before the ok button is tapped.
        waitFor(() -> crop.findViewById(com.talrabex.android.input.riyu.R.id.btn_choose).isEnabled());
        Launch.png(crop.getWindow().getDecorView(), "skin-crop");
        crop.findViewById(com.talrabex.android.input.riyu.R.id.ok).performClick();
        waitFor(crop::isFinishing);
        // Hands the crop activity's result code and data to the store, as the system would on
        // finish.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // text, flick, then the filter page: grey
        screen("次へ").performClick();
        settle();
        screen("次へ").performClick();
        settle();
        Launch.png(store.getWindow().getDecorView(), "skin-custom");
        screen("モノクロ").performClick();
        screen("完了").performClick();
        ShadowLooper.idleMainLooper();
        // The -1 default makes an unset preference fail the check.
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("share_process_theme", 0)
                .getInt("theme_preference", -1));
        int pixel = keyboardPixel("skin-photo");
        int r = (pixel >> 16) & 0xff;
        // Grey means equal red, green and blue, and r above 0x20 rules out near-black. 0xff6e6e6e
        // passes; the photo's own 0xffcc3300 fails, since its red differs from green and blue.
        assertTrue(Integer.toHexString(pixel), r > 0x20 && r == (pixel & 0xff) && r == ((pixel >> 8) & 0xff));
        assertCandidatesReadable("skin-photo-typed");
        // my skins lists the made skin after the "+" tile; its preview deletes it
        reopenStore();
        screen("マイボックス").performClick();
        // Waits for this heading before collecting tiles.
        screen("自作");
        java.util.List<View> tiles = new java.util.ArrayList<View>();
        tiles(store.getWindow().getDecorView(), tiles);
        // Takes the second shown tile in depth-first order, since the first is the + tile.
        tiles.get(1).performClick();
        waitFor(() -> {
            View d = store.findViewById(com.talrabex.android.input.riyu.R.id.preview_delete_icon);
            return d != null && d.isShown() ? d : null;
        }).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the deletion with the yes button of the latest dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.talrabex.android.input.riyu.R.id.yesno_dialog_fragment_yes_button)
                .performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(store.getString(com.talrabex.android.input.riyu.R.string.skin_delete_success), ShadowToast.getTextOfLatestToast());
    }

    private static void tiles(View v, java.util.List<View> found) {
        // Only shown tiles are collected, but the walk still descends into every child.
        if (v instanceof jp.obdanor.simeji.widget.SimejiSkinItemView && v.isShown()) {
            found.add(v);
        }
        // The loop runs zero times for a view that is not a ViewGroup, which ends the recursion.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            tiles(((android.view.ViewGroup) v).getChildAt(i), found);
        }
    }

    @Test
    public void themeInfoShowsTheLoungeOrItsOwnErrorPage() {
        Activity info = Robolectric.buildActivity(jp.obdanor.simeji.theme.ThemeInfoActivity.class).setup().get();
        android.webkit.WebView web = info.findViewById(com.talrabex.android.input.riyu.R.id.slide_webview);
        assertEquals(jp.obdanor.simeji.theme.ThemeInfoActivity.INFO_URL, shadowOf(web).getLastLoadedUrl());
        // Calls the client's error callback directly, as the WebView would after a failed load of
        // the info page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", jp.obdanor.simeji.theme.ThemeInfoActivity.INFO_URL);
        // The client answers by loading a page bundled in the app's assets.
        assertEquals("file:///android_asset/sorry.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anotherAppsThemePreviewShowsWithoutThatApp() {
        android.os.Bundle theme = new android.os.Bundle();
        // The theme names another app's package, taken from a SkinManager constant; the test
        // installs no such package.
        theme.putString("theme_extpackage", SkinManager.EXTAPK_PACKAGE_STAR);
        theme.putString("theme_name", "star");
        Activity preview = Robolectric.buildActivity(jp.obdanor.simeji.theme.APPThemePreviewActivity.class,
                new Intent().putExtra("bundle", theme)).setup().get();
        // Passes if any background drawable was set; its content is not checked.
        assertNotNull(preview.findViewById(com.talrabex.android.input.riyu.R.id.keyboard_background).getBackground());
    }

    @Test
    public void withNoPickerTheAppsOwnGalleryPicksThePhoto() throws Exception {
        // Only the path is set; this test writes no file to it.
        Photos.path = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "photo.png").getPath();
        Robolectric.setupContentProvider(Photos.class, "media");
        openStore();
        // checkActivities(true) makes starts of intents with no matching activity throw, which is
        // the case this test expects the store to handle.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen("マイボックス").performClick();
        screen("写真から作る").performClick();
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(jp.obdanor.simeji.media.gallery.SimejiGalleryActivity.class.getName(), pick.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(jp.obdanor.simeji.media.gallery.SimejiGalleryActivity.class, pick).setup().get();
        // an album, then its photo
        waitFor(() -> Launch.find(gallery.getWindow().getDecorView(), "1 (1)"));
        android.widget.GridView albums = grid(gallery);
        // Clicks the first album, at position 0 with id 0.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        android.widget.GridView photos = waitFor(() -> {
            android.widget.GridView g = grid(gallery);
            // A different GridView with children means the photo grid has replaced the album grid.
            return g != albums && g.getChildCount() > 0 ? g : null;
        });
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The gallery returns the same content URI that Photos serves.
        assertEquals("content://media/external/images/media/1", shadowOf(gallery).getResultIntent().getDataString());
    }

    private static android.widget.GridView grid(Activity gallery) {
        // Runs posted work first, so the grid found reflects the latest click.
        ShadowLooper.idleMainLooper();
        View v = gallery.findViewById(com.talrabex.android.input.riyu.R.id.imageLayout);
        // Descends through first children only. If that chain holds no GridView, it ends in a
        // ClassCastException or a NullPointerException.
        while (!(v instanceof android.widget.GridView)) {
            v = ((android.view.ViewGroup) v).getChildAt(0);
        }
        return (android.widget.GridView) v;
    }

    @Test
    public void theShareDialogWithNoAppsTweetsInTheBrowser() throws Exception {
        openStore();
        detailButton("Blue Sky", "適用する");
        // Applying from the detail is expected to leave a share dialog as the latest dialog.
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Launch.find(dialog, "LINE").performClick();
        // No app handles the first share entry, so a toast reports it.
        assertEquals(store.getString(com.talrabex.android.input.riyu.R.string.share_no_app), ShadowToast.getTextOfLatestToast());
        Launch.find(dialog, "Twitter").performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the presence of a text query parameter in the opened URL is checked.
        assertTrue(browser.getDataString(), browser.getDataString().contains("&text="));
    }

    @Test
    public void aSkingalleryLinkOpensItsGroupInTheStore() throws Exception {
        launch.start("keyboard_simeji_flick");
        // A view link with the skingallery scheme and host g_btn.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("skingallery://g_btn"));
        // resolveActivity matches the link against the activities and intent filters registered in
        // the app's manifest.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SkinStoreActivity.class.getName(), target.activityInfo.name);
        // The store is built directly from the link rather than through the keyboard's launch. The
        // apply button awaited next must set theme_name to green.
        store = Robolectric.buildActivity(SkinStoreActivity.class, link).setup().get();
        okButton("適用する");
        assertEquals("green", RuntimeEnvironment.getApplication().getSharedPreferences("share_process_theme", 0)
                .getString("theme_name", null));
    }
}
