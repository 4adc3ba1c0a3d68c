/*
 * Drives the app end to end under Robolectric through the Launch helper: each test opens a screen
 * by tapping its label, building an Activity or starting the keyboard, and most then poll with
 * await until background work has reached the UI, the server's records or the stamp folder. setUp
 * runs before each test and clears the StampDataManager singleton and the stamp provider's
 * manager, so static state from an earlier test does not leak in. Views are found by their texts
 * through texts, by the class of their tag through tagged, and inside my box through tapInMyBox.
 * Started Activities are read, and their results fed back, through Robolectric's shadows. Tests
 * that stop StandInServer restart it in a finally block, so later tests still find it running.
 */
package jp.obdanor.simeji.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlus;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.obdanor.simeji.ranking.DicDialogActivity;
import jp.obdanor.simeji.ranking.DicRankingData;
import jp.obdanor.simeji.ranking.NewsDetailContentActivity;
import jp.obdanor.simeji.ranking.RankingActivity;
import jp.obdanor.simeji.ranking.RankingXmlData;
import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampProvider;
import jp.obdanor.simeji.stamp.widget.PngStampAdapter;

import standin.server.DictionaryApi;
import standin.server.StampRankingApi;
import standin.server.StandInServer;

/**
 * Stamps, ranking and hot news, tried as a new user: from the launcher's rows and the keyboard,
 * against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StampRankingTest {
    /**
     * A new Launch for each test, since JUnit builds a fresh instance of the class per test
     * method; its screen and ims fields are what window() and the keyboard steps read.
     */
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so both flags are stored before launch.app() starts the
        // first Activity.
        prefs.edit().putBoolean("key_first_use", false).putBoolean("key_guidepass", true).commit();
        // Makes this package's OpenWnnSimeji component the default input method in the secure
        // settings, as the component name "package/class".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + OpenWnnSimeji.class.getName());
        // a new process: no stamp data left from an earlier test's application
        ReflectionHelpers.setStaticField(StampDataManager.class, "sInstance", null);
        // PlusManager is a static singleton, so its stamp provider can still hold the manager of
        // an earlier test's application; null means no provider is registered under the key and
        // there is nothing to clear.
        IPlus panel = PlusManager.getInstance().getPlus(StampProvider.KEY);
        if (panel != null) {
            ReflectionHelpers.setField(panel, "mManager", null);
        }
    }

    /** Lets the app's background work and the main looper run until the condition holds */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Runs the main looper's tasks due within 50 ms, so results that background threads
            // posted back reach the views before the condition is checked.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            // Real time for background threads; 100 rounds of 50 ms looper time plus 50 ms sleep
            // give roughly 5 seconds before giving up.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        // A fresh list on each call, so the result reflects the window as it is now, not a cached
        // earlier read.
        Launch.find(v, texts);
        return texts;
    }

    private View window() {
        // Reads launch.screen on every call, because taps replace the front Activity and an
        // earlier decor view would be stale.
        return launch.screen.getWindow().getDecorView();
    }

    @Test
    public void aPackDownloadsShowsInMyBoxAndItsStampGoesOutFromTheKeyboard() throws Exception {
        launch.app();
        launch.tap("スタンプ");
        assertTrue(launch.screen instanceof StampManagerActivity);
        // The pack list loads in the background; once one pack's name shows, the other from the
        // same list must show as well.
        await(() -> texts(window()).contains("ねこ"));
        assertTrue(texts(window()).contains("いぬ"));
        // the list and its banners come over https
        await(() -> StandInServer.RECEIVED.stream().filter(r -> r.secure).map(r -> r.path)
                .collect(java.util.stream.Collectors.toSet()).containsAll(List.of("/smallapp/stamp/android/getStampList", "/smallapp/banner/android/getBannerList")));
        launch.tap("ダウンロード");
        // unzipped into the stamp folder, a STAMP row: my box lists it
        File pack = new File(ExternalStrageUtil.createStampDir(), "1");
        // Waits for a stamp image and the keyboard tab image together, so my box is opened only
        // after the pack's folder holds both.
        await(() -> new File(pack, "004.png").exists() && new File(pack, "main_kb.png").exists());
        launch.tap("マイボックス");
        List<String> box = texts(window());
        // Only packs downloaded into the stamp folder appear in my box: the downloaded one shows,
        // the other listed pack does not.
        assertTrue(box.contains("ダウンロードしたスタンプ") && box.contains("ねこ") && !box.contains("いぬ"));

        // the keyboard's stamp panel: the pack's tab, a stamp goes out to the editor's app
        launch.start("keyboard_simeji_flick");
        // ims.getWindow() gives the keyboard's Dialog, and its getWindow() the platform Window
        // whose decor view holds the keyboard.
        View ime = launch.ims.getWindow().getWindow().getDecorView();
        // The keyboard button for the stamp panel is the shown view whose tag is a StampProvider.
        tagged(ime, StampProvider.class).performClick();
        ShadowLooper.idleMainLooper();
        // the panel's pop-up
        View panel = ReflectionHelpers.getField(PlusManager.getInstance().getPlus(StampProvider.KEY), "mView");
        assertTrue(panel.isShown());
        ViewGroup tabs = (ViewGroup) panel.findViewById(R.id.symbol_category_content);
        // custom, bundled, the downloaded pack, settings, new
        assertEquals(5, tabs.getChildCount());
        // Index 2 is the downloaded pack's tab in the order given above.
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(app.getPackageName());
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = app.getPackageName();
        target.activityInfo.name = "Messages";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        // The first shown DownloadStamp-tagged tile, found depth-first, is the page's first stamp.
        tagged(panel, PngStampAdapter.DownloadStamp.class).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The started Activity is a chooser; the send intent it wraps sits in EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The first tile is expected to share the pack's 001.jpg from the folder the download
        // filled.
        assertEquals(new File(pack, "001.jpg").getPath(), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void aPacksDetailDownloadsItOnTheTapAfterAFailedOne() throws Exception {
        launch.app();
        launch.tap("スタンプ");
        await(() -> texts(window()).contains("ねこ"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("simeji://com.talrabex.android.input.riyu/stamp?id=1"));
        // setup() takes the Activity through create, start, post-create, resume and becoming
        // visible, so the detail starts loading at once.
        StampDetailActivity detail = Robolectric.buildActivity(StampDetailActivity.class, link).setup().get();
        await(() -> texts(detail.getWindow().getDecorView()).contains("ダウンロード"));
        View download = detail.findViewById(R.id.stamp_detail_download);
        // With the server down the first tap must fail; the finally block restarts it even if the
        // failure toast never comes.
        StandInServer.stop();
        try {
            download.performClick();
            await(() -> "ダウンロードに失敗しました".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.start();
        }
        // The same button, tapped again once the server is back, must still start a download after
        // the failed one.
        download.performClick();
        await(() -> texts(detail.getWindow().getDecorView()).contains("ダウンロード済み"));
        // The detail screen writes into the same per-pack folder, named by the pack id 1, as the
        // manager's download.
        assertTrue(new File(new File(ExternalStrageUtil.createStampDir(), "1"), "004.png").exists());
    }

    @Test
    public void theKeyboardsRecommendedPackShowsUntilItIsDownloadedFromThePanel() throws Exception {
        launch.start("keyboard_simeji_flick");
        View ime = launch.ims.getWindow().getWindow().getDecorView();
        // Fetched before opening, because the panel's view is read from this provider below.
        IPlus provider = PlusManager.getInstance().getPlus(StampProvider.KEY);
        tagged(ime, StampProvider.class).performClick();
        ShadowLooper.idleMainLooper();
        View panel = ReflectionHelpers.getField(provider, "mView");
        ViewGroup tabs = (ViewGroup) panel.findViewById(R.id.symbol_category_content);
        // the recommended list is fetched in the background for the next time
        assertEquals(4, tabs.getChildCount());
        // The recommended list is saved as recommend.json in the stamp folder, which is what the
        // next opening of the panel reads.
        await(() -> new File(ExternalStrageUtil.createStampDir(), "recommend.json").exists());
        // Closes the panel, so the next tap builds its tabs again from the saved list.
        panel.findViewById(R.id.symbol_foot_back).performClick();
        ShadowLooper.idleMainLooper();
        tagged(ime, StampProvider.class).performClick();
        ShadowLooper.idleMainLooper();
        // custom, bundled, the recommended pack, settings, new
        assertEquals(5, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // Downloads the recommended pack from its page in the panel.
        panel.findViewById(R.id.stamp_page_download).performClick();
        // downloaded, it leaves the recommended ones and gets a page of its stamps
        await(() -> tagged(panel, PngStampAdapter.DownloadStamp.class) != null);
        // Still five: the pack leaves the recommended tab and takes the downloaded one's place, so
        // the count holds.
        assertEquals(5, tabs.getChildCount());
        // The tile's tag carries id 2, the id of the recommended pack, tying the new page to that
        // download.
        assertEquals(2, ((PngStampAdapter.DownloadStamp) tagged(panel, PngStampAdapter.DownloadStamp.class).getTag()).id);
    }

    @Test
    public void aCustomStampFromAPickedPictureIsAddedThenDeleted() throws Exception {
        // the phone's pictures: one in the media store
        File picture = new File(app.getCacheDir(), "photo.png");
        // PNG bytes made by StampRankingApi.png, written where the fake media row's DATA column
        // points.
        Files.write(picture.toPath(), StampRankingApi.png("001.png", 0xff8bc34a));
        ShadowActivity manager = pickInMyBox(picture.getPath());
        // the crop screen is asked for a 1:1, 400 px cut of the picture into the stamp folder
        Intent crop = manager.getNextStartedActivityForResult().intent;
        assertEquals(picture.getPath(), crop.getStringExtra("path"));
        assertEquals(400, crop.getIntExtra("scale_width", 0));
        // No crop Activity runs here, so the test writes the crop's output to the outpath itself.
        File tmp = new File(crop.getStringExtra("outpath"));
        Files.write(tmp.toPath(), StampRankingApi.png("002.png", 0xff8bc34a));
        // Delivers RESULT_OK to the stamp screen's onActivityResult, as a finished crop would.
        manager.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The count label in my box goes to one stamp once the crop result is stored.
        await(() -> texts(window()).contains("1個"));
        // kept under its own name in the stamp folder, a CUSTOM row
        assertTrue(!tmp.exists() && ExternalStrageUtil.createStampDir().list((d, n) -> n.endsWith(".png")).length == 1);

        // its preview shares it
        tapInMyBox(R.id.item_stamp_preview_1);
        ShadowLooper.idleMainLooper();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Launch.find(dialog, "シェア").performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Skips any Activities started earlier until the share chooser is reached.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(app).getNextStartedActivity();
        }
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is a .jpg that exists on disk.
        assertTrue(shared.getPath().endsWith(".jpg") && new File(shared.getPath()).exists());

        // selected and deleted in the custom stamps' screen
        StampCustomActivity custom = Robolectric.buildActivity(StampCustomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) custom.findViewById(R.id.stamp_custom_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // Calls the grid's long-click listener directly for position 0, which puts the screen into
        // selection.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        Launch.find(custom.getWindow().getDecorView(), "削除").performClick();
        await(() -> grid.getAdapter().getCount() == 0);
        // Deleting in the screen removes the png from the stamp folder as well as from the grid.
        assertEquals(0, ExternalStrageUtil.createStampDir().list((d, n) -> n.endsWith(".png")).length);
    }

    @Test
    public void aPictureTheMediaStoreHasNoFileForIsReportedNotFound() throws Exception {
        // a cloud photo: a media row without a file path
        pickInMyBox(null);
        // A row whose DATA path is null gives the no-image-found string as a toast, with no crop
        // started.
        assertEquals(app.getString(R.string.preference_my_skin_no_selected_image_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks the media store's one picture (its file path, or null for none) through my box's "+"
     * tile; gives the stamp screen's started Activities.
     */
    private ShadowActivity pickInMyBox(String path) throws Exception {
        // One row: DATA holds the path (or null), _ID is 7 to match the content URI returned as
        // the pick's result.
        MatrixCursor media = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.MediaColumns._ID});
        media.addRow(new Object[] {path, 7});
        // Every query to the media store's authority returns this same cursor, whatever its
        // projection or selection.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return media; }
            public String getType(Uri u) { return "image/png"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        launch.app();
        launch.tap("スタンプ");
        launch.tap("マイボックス");
        ShadowActivity manager = shadowOf(launch.screen);
        // Drains the Activities started for a result while the screens opened, so the next one
        // read comes from the "+" tile.
        while (manager.getNextStartedActivityForResult() != null) {
            // the screens opened so far
        }
        // the "+" tile of my box
        tapInMyBox(R.id.item_stamp_preview_0);
        Intent pick = manager.getNextStartedActivityForResult().intent;
        manager.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return manager;
    }

    private void tapInMyBox(int id) {
        // Clicks the view in each attached StampLocalFragment; with no such fragment nothing is
        // clicked and no error is raised.
        for (Fragment f : ((FragmentActivity) launch.screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof StampLocalFragment) {
                f.getView().findViewById(id).performClick();
            }
        }
    }

    @Test
    public void withoutTheServerTheGalleryTabIsAnErrorPage() throws Exception {
        StandInServer.stop();
        try {
            StampManagerActivity manager = Robolectric.buildActivity(StampManagerActivity.class).setup().get();
            // With no server the gallery tab shows a page with a reload label instead of the list.
            await(() -> texts(manager.getWindow().getDecorView()).contains("再読み込み"));
            // The my box tab is still offered beside the error page.
            assertTrue(texts(manager.getWindow().getDecorView()).contains("マイボックス"));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void theStampLinkOpensThePacksDetailAnUnknownOneCloses() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("simeji://com.talrabex.android.input.riyu/stamp?id=2"));
        // Checks that the manifest's filter sends this simeji link to StampDetailActivity.
        assertEquals(StampDetailActivity.class.getName(), link.resolveActivity(app.getPackageManager()).getClassName());
        StampDetailActivity detail = Robolectric.buildActivity(StampDetailActivity.class, link).setup().get();
        // Pack 2's title and its stamp count come from the server, so the screen polls until they
        // show.
        await(() -> texts(detail.getWindow().getDecorView()).contains("いぬのスタンプ 4こ"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("ダウンロード"));

        // The same intent with id 99, which the server does not know; the screen finishes and
        // shows a not-found toast.
        link.setData(Uri.parse("simeji://com.talrabex.android.input.riyu/stamp?id=99"));
        StampDetailActivity unknown = Robolectric.buildActivity(StampDetailActivity.class, link).setup().get();
        await(unknown::isFinishing);
        assertEquals("スタンプが見つかりません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRankingListsTheServersWordsALikeCountsAWordIsSharedAndAddedAndConverts() throws Exception {
        // Puts the server's vote counts back to their starting values, so word 101 starts at 30.
        StampRankingApi.resetVotes();
        // the keyboard has been in use; it is hidden when the app comes up
        launch.start("keyboard_simeji_flick");
        // The keyboard stays started but hidden, so the ranking opens over it and it can be shown
        // again at the end.
        launch.ims.getWindow().dismiss();
        launch.app();
        launch.tap("ランキング");
        assertTrue(launch.screen instanceof RankingActivity);
        await(() -> texts(window()).contains("リヤ語"));
        List<String> shown = texts(window());
        assertTrue(shown.contains("スタンプ帳") && shown.contains("30"));
        // Tapping a word sends a like; its count goes from 30 to 31 both on the server and in the
        // row.
        launch.tap("リヤ語");
        // the server counts the vote, the row shows it
        await(() -> StampRankingApi.VOTES.get("101") == 31);
        assertTrue(texts(window()).contains("31"));
        // shared to a messaging app the phone has
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "Composer";
        // A send Activity in another package for image/jpeg, so the share chooser wraps an intent
        // for that package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), twitter);
        window().findViewById(R.id.ranking_shared).performClick();
        Intent tweet = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        // The shared text ends with the liked word.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith("リヤ語"));
        // a word of one's own: the word service's rules, then the word
        window().findViewById(R.id.add).performClick();
        // The add button starts DicDialogActivity; the test builds that Activity from the very
        // intent it started.
        Activity dic = Robolectric.buildActivity(DicDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The rules dialog must be accepted first; only then does the dialog with the reading and
        // word fields open.
        Launch.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意する").performClick();
        ShadowLooper.idleMainLooper();
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) add.findViewById(R.id.setting_dic_adduser_stroke)).setText("ねこ");
        ((EditText) add.findViewById(R.id.setting_dic_adduser_candidate)).setText("猫スタンプ");
        Launch.find(add, "OK").performClick();
        // Three things must hold together: the dialog finished, the server received "reading word"
        // separated by a space, and the ranking lists the new word.
        await(() -> dic.isFinishing() && DictionaryApi.SHARED.contains("ねこ 猫スタンプ") && texts(window()).contains("猫スタンプ"));
        // back in the editor, the liked word is in the user dictionary
        launch.ims.getWindow().show();
        ShadowLooper.idleMainLooper();
        launch.type("1009< 1008");
        launch.candidate("リヤ語").performClick();
        launch.type("1005> 1002v");
        launch.candidate("猫スタンプ");
    }

    @Test
    public void wordsAddedEarlierAreCheckedAgainstTheRankingAndComeFirst() throws Exception {
        StampRankingApi.resetVotes();
        // an earlier visit of this issue left two words of one's own
        app.getSharedPreferences("dic_ranking_shard_file", 0).edit().putInt("key_version", 3).commit();
        LinkedList<DicRankingData> own = new LinkedList<DicRankingData>();
        for (String[] w : new String[][] {{"ねこ", "猫スタンプ"}, {"りや", "リヤ語"}}) {
            DicRankingData d = new DicRankingData();
            d.mStroke = w[0];
            d.mCandidate = w[1];
            // Integer.MAX_VALUE is the rank an own word has before it is matched to the server's
            // ranking.
            d.mRanking = Integer.MAX_VALUE;
            own.add(d);
        }
        // Stored under the new-version key that the ranking screen reads back on opening.
        RankingXmlData.setRankingData(app, own, RankingXmlData.LOCAL_DATA_NEWVER_PREF);
        launch.app();
        launch.tap("ランキング");
        await(() -> texts(window()).contains("猫スタンプ"));
        // the one in the ranking takes its place and votes, and is kept first
        LinkedList<DicRankingData> kept = RankingXmlData.getRankingData(app, RankingXmlData.LOCAL_DATA_NEWVER_PREF);
        // The word found in the ranking moves to the front with the server's rank 1 and its 30
        // votes.
        assertEquals("リヤ語", kept.get(0).mCandidate);
        assertEquals(1, kept.get(0).mRanking);
        assertEquals(30, kept.get(0).mMarkNum);
        // The word not in the ranking keeps Integer.MAX_VALUE as its rank.
        assertEquals(Integer.MAX_VALUE, kept.get(1).mRanking);
    }

    @Test
    public void aHotNewsItemOpensItsPage() throws Exception {
        launch.app();
        launch.tap("ランキング");
        launch.tap("ホットニュース");
        await(() -> texts(window()).contains("ニュース一"));
        launch.tap("ニュース二");
        assertTrue(launch.screen instanceof NewsDetailContentActivity);
        WebView page = (WebView) launch.screen.findViewById(R.id.webview);
        // The news page loads from the API host with the tapped item's id n2 as its news_id.
        assertEquals("http://api.service.example/page?news_id=n2", shadowOf(page).getLastLoadedUrl());
        // the click reported with the user's id
        await(() -> StandInServer.RECEIVED.stream().anyMatch(r -> r.path.equals("/news") && "n2".equals(r.param("news_id")) && r.param("uid") != null));
    }

    /** The first view whose tag is of the class */
    private static View tagged(View v, Class<?> tag) {
        // Pre-order, depth-first: the view itself is tested before its children; isInstance is
        // false for a null tag, and isShown is false when the view or any parent is not visible.
        if (tag.isInstance(v.getTag()) && v.isShown()) {
            return v;
        }
        // The instanceof check makes the loop run no rounds for a plain View; null comes back when
        // no shown view in the tree has a tag of the class.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
