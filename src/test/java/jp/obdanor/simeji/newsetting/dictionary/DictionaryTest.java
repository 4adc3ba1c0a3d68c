package jp.obdanor.simeji.newsetting.dictionary;

import static com.talrabex.android.input.riyu.Launch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.passport.SessionManager;
import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.SymbolWord;
import com.talrabex.android.input.riyu.symbol.data.AsciiArtSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.FixedPhraseSymbolDataManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.ime.engine.UserDictionaryOperation;
import jp.obdanor.simeji.cloudservices.CloudServicesLoginActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.obdanor.simeji.extdic.ExtendDictionary;

import standin.server.DictionaryApi;
import standin.server.StandInServer;

import jp.obdanor.simeji.util.WebTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The dictionary screens as the launcher or the keyboard opens them, reaching the keyboard through the engine. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private final Launch launch = new Launch();
    private final Context app = RuntimeEnvironment.getApplication();


    /**
     * The dialog shown most recently, which is how each step reaches the dialog it just opened.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a view of the dialog by id, then idles so the handler's work and any dialog it opens
     * are done.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }


    private static List<String> userWords() {
        List<String> words = new ArrayList<String>();
        // Reads the engine's user dictionary and formats each word as "reading candidate", for
        // example "かな 叶奈", so asserts can compare whole lists.
        for (WnnWord w : new UserDictionaryOperation(true).getWords()) {
            words.add(w.stroke + " " + w.candidate);
        }
        return words;
    }

    /** Adds a word with the user dictionary's add dialog */
    /** Runs the export and waits for the message that closes its dialog */
    private static void export(Activity screen) throws InterruptedException {
        // The flag is set by the handler's message; constructing DialogExportLearn starts the
        // export, without any call to show.
        AtomicBoolean done = new AtomicBoolean();
        new DialogExportLearn(screen, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                done.set(true);
            }
        });
        // Blocks until the handler has run, that is, until the export's message arrives.
        await(done::get);
    }

    private static void addWord(Activity screen, String reading, String word) {
        // Opens the add dialog, fills in the reading and the word, and confirms with OK.
        screen.findViewById(R.id.setting_user_dic_btn_new).performClick();
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.setting_dic_adduser_stroke)).setText(reading);
        ((EditText) add.findViewById(R.id.setting_dic_adduser_candidate)).setText(word);
        click(add, R.id.setting_dic_adduser_btn_ok);
    }

    @Test
    public void userWordConvertsInTheKeyboardAndAnEmptyReadingIsRefused() throws Exception {
        launch.start("keyboard_simeji_flick");
        Activity screen = Robolectric.buildActivity(SettingDictionaryActivity.class).setup().get();
        addWord(screen, "かな", "叶奈");
        // The new word shows in the screen's list.
        assertEquals("叶奈", ((TextView) screen.findViewById(R.id.dictionary_item_candidate)).getText().toString());

        launch.type("1002 1005");
        // Typing the reading on the keyboard offers the new word among the candidates.
        assertTrue(launch.words().contains("叶奈"));

        // no reading: OK stays off, and a click anyway adds nothing
        screen.findViewById(R.id.setting_user_dic_btn_new).performClick();
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.setting_dic_adduser_candidate)).setText("空");
        // With no reading, OK is disabled; the forced click below must still add nothing.
        assertFalse(add.findViewById(R.id.setting_dic_adduser_btn_ok).isEnabled());
        click(add, R.id.setting_dic_adduser_btn_ok);
        // The dictionary still holds only the first word.
        assertEquals(List.of("かな 叶奈"), userWords());
    }

    @Test
    public void exportedWordsAreImportedBack() throws Exception {
        launch.start("keyboard_simeji_flick");
        Activity screen = Robolectric.buildActivity(SettingDictionaryActivity.class).setup().get();
        addWord(screen, "かな", "叶奈");

        export(screen);
        // The export writes the user dictionary to this file on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Simeji/simeji_user_dic.txt");
        // The exported text holds the word in double quotes.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"叶奈\""));

        // deleted on the screen, then read back from the file
        ((CheckBox) screen.findViewById(R.id.dictionary_item_checkbox)).setChecked(true);
        screen.findViewById(R.id.setting_user_dic_btn_del).performClick();
        // Ticking the word's checkbox and deleting removes it from the engine's dictionary.
        assertTrue(userWords().isEmpty());
        // The import dialog is built directly on the dictionary screen and reads the file written
        // above.
        Dialog load = new DialogImportLearn(screen);
        load.show();
        click(load, R.id.setting_dict_io_btn_ok);
        await(() -> userWords().equals(List.of("かな 叶奈")));
        launch.type("1002 1005");
        assertTrue(launch.words().contains("叶奈"));

        // where the file can't be written, the export says so
        file.delete();
        // A directory with a child now sits at the file's path, so the export can't write its file
        // there.
        new File(file, "in-the-way").mkdirs();
        export(screen);
        // The failure toast ends with a colon and the path it could not write.
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().endsWith(":" + file.getPath()));
    }

    @Test
    public void selectedWordsAreSharedAfterConsentButNotInSecretMode() throws Exception {
        launch.start("keyboard_simeji_flick");
        Activity screen = Robolectric.buildActivity(SettingDictionaryActivity.class).setup().get();
        addWord(screen, "かな", "叶奈");
        ((CheckBox) screen.findViewById(R.id.dictionary_item_checkbox)).setChecked(true);

        // With secret mode saved before the press, the share button only shows a toast: the latest
        // dialog is still the one from before.
        SimejiPreference.save(app, "opt_secret_mode", true);
        Dialog before = dialog();
        screen.findViewById(R.id.setting_user_dic_btn_mina).performClick();
        assertEquals(app.getString(R.string.mina_secreton_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(before == dialog());

        SimejiPreference.save(app, "opt_secret_mode", false);
        screen.findViewById(R.id.setting_user_dic_btn_mina).performClick();
        // Once secret mode is off, the user agrees to the terms and then confirms the upload.
        click(dialog(), R.id.mina_agree_agree);
        click(dialog(), R.id.mina_upload_suru);
        // Waits until the shared store holds the word.
        await(() -> DictionaryApi.SHARED.contains("かな 叶奈"));
    }

    @Test
    public void wordAddedForSharingIsSentAfterTheCloudConsent() throws Exception {
        launch.start("keyboard_simeji_flick");
        // Cloud conversion is off, so saving a word for sharing asks to turn it on.
        SimejiPreference.setIsCloud(app, false);
        Activity screen = Robolectric.buildActivity(SettingDictionaryActivity.class).setup().get();
        screen.findViewById(R.id.setting_user_dic_btn_new).performClick();
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.setting_dic_adduser_stroke)).setText("さな");
        ((EditText) add.findViewById(R.id.setting_dic_adduser_candidate)).setText("紗奈");
        // Ticking share opens the agreement. Agreeing returns to the add dialog, whose OK then
        // saves the word and asks about cloud conversion.
        click(add, R.id.mina_linearlayout);
        click(dialog(), R.id.mina_agree_agree);
        click(add, R.id.setting_dic_adduser_btn_ok);
        click(dialog(), R.id.cloud_yes);
        await(() -> DictionaryApi.SHARED.contains("さな 紗奈"));
        // The shared word is also kept in the local user dictionary.
        assertEquals(List.of("さな 紗奈"), userWords());
    }

    @Test
    public void fixedPhraseAndTextStampAddedShowInThePalettesData() throws Exception {
        Activity phrases = Robolectric.buildActivity(SettingFixedPhraseActivity.class).setup().get();
        phrases.findViewById(R.id.fixed_phrase_dict_add).performClick();
        ((EditText) dialog().findViewById(R.id.setting_dic_add_fixedphrase_candidate)).setText("お世話になっております");
        click(dialog(), R.id.setting_dic_add_fixedphrase_btn_ok);

        Activity stamps = Robolectric.buildActivity(SettingAaActivity.class).setup().get();
        stamps.findViewById(R.id.textstamp_dict_actionbar_add).performClick();
        ((EditText) dialog().findViewById(R.id.setting_dic_addtextstamp_candidate)).setText("(=^・^=)");
        click(dialog(), R.id.setting_dic_addtextstamp_btn_ok);

        // loadData fills static fields, which are read by reflection. The new phrase is the first
        // item, and the new stamp is the first item of the last page. trim ignores whitespace
        // around the stored text.
        new FixedPhraseSymbolDataManager().loadData(app);
        List<SymbolWord> page = ReflectionHelpers.getStaticField(FixedPhraseSymbolDataManager.class, "mFixedPhraseDictionary");
        assertEquals("お世話になっております", page.get(0).candidate.toString().trim());
        new AsciiArtSymbolDataManager().loadData(app);
        List<List<SymbolWord>> pages = ReflectionHelpers.getStaticField(AsciiArtSymbolDataManager.class, "mAsciiArtSymbols");
        assertEquals("(=^・^=)", pages.get(pages.size() - 1).get(0).candidate.toString().trim());
    }

    @Test
    public void textStampEditedToAnotherStampsTextIsRefusedAndKept() throws Exception {
        Activity stamps = Robolectric.buildActivity(SettingAaActivity.class).setup().get();
        for (String stamp : new String[] {"(=^・^=)", "(^_^)"}) {
            stamps.findViewById(R.id.textstamp_dict_actionbar_add).performClick();
            ((EditText) dialog().findViewById(R.id.setting_dic_addtextstamp_candidate)).setText(stamp);
            click(dialog(), R.id.setting_dic_addtextstamp_btn_ok);
        }
        // Clicking the second stamp opens its edit dialog, and its text is changed to the first
        // stamp's text.
        Launch.find(stamps.getWindow().getDecorView(), "(^_^)").performClick();
        ((EditText) dialog().findViewById(R.id.setting_dic_addtextstamp_candidate)).setText("(=^・^=)");
        click(dialog(), R.id.setting_dic_addtextstamp_btn_ok);
        // The edit is refused with a toast, and the second stamp stays in the list.
        assertEquals(app.getString(R.string.dictionary_ascii_art_same_exist), ShadowToast.getTextOfLatestToast());
        assertNotNull(Launch.find(stamps.getWindow().getDecorView(), "(^_^)"));
    }

    /** The extended dictionary screen's row of a file */
    private static View row(Activity screen, String file) {
        // Finds the row whose tag is an ExtendDictionary with that file key. It returns null when
        // the rows are not built yet, which the await conditions rely on.
        ViewGroup rows = screen.findViewById(R.id.setting_extdict_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            if (tag != null && file.equals(((ExtendDictionary) tag).getKey())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void extendedDictionaryDownloadsAndConvertsAndAWrongMd5IsRefused() throws Exception {
        // a new process: the HTTP client's pool holds no connection of the runs before
        ReflectionHelpers.setStaticField(WebTools.class, "sHttpClient", null);
        // Starts the keyboard so the downloaded dictionary can be tested by typing.
        launch.start("keyboard_simeji_flick");
        Launch.phoneDataDir();
        // The server serves acg.dat with two entries.
        DictionaryApi.FILES.put("acg.dat", "あお\t青春戦隊\nまほうしょうじょ\t魔法少女\n".getBytes(StandardCharsets.UTF_8));
        Activity screen = Robolectric.buildActivity(SettingExtDictActivity.class).setup().get();
        // the rows as rebuilt from the server's list
        String md5 = DictionaryApi.md5(DictionaryApi.FILES.get("acg.dat"));
        // Waits until the row exists and its MD5 matches the served file, which shows the rows
        // were rebuilt from the server's list.
        await(() -> row(screen, "acg.dat") != null && md5.equals(((ExtendDictionary) row(screen, "acg.dat").getTag()).getMd5()));

        // The operate button downloads the file. The row's checkbox ticks once it is installed,
        // and the file on disk has the served MD5.
        row(screen, "acg.dat").findViewById(R.id.btnDicOperate).performClick();
        await(() -> ((CheckBox) row(screen, "acg.dat").findViewById(R.id.cbDicSelected)).isChecked());
        assertEquals(md5, jp.obdanor.ime.engine.BaiduImeEngine.fileMD5(new File(ExtendDictUtils.DICT_DIR + "acg.dat")));
        launch.type("1001 1001v");
        // The downloaded dictionary's reading now converts to its word.
        assertTrue(launch.words().contains("青春戦隊"));

        // the file served no longer matches the MD5 listed
        DictionaryApi.FILES.put("kaomoji.dat", "あお\t(>_<)\n".getBytes(StandardCharsets.UTF_8));
        // The listed MD5 no longer matches the served bytes, so the download must fail. The
        // operate button shows again, a failure toast appears, and no file is left.
        View kaomoji = row(screen, "kaomoji.dat");
        kaomoji.findViewById(R.id.btnDicOperate).performClick();
        await(() -> kaomoji.findViewById(R.id.btnDicOperate).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ExtendDictUtils.DICT_DIR + "kaomoji.dat").exists());

        // deleted on the delete screen: the file goes and its words no longer convert
        Activity delete = Robolectric.buildActivity(SettingExtDictDeleteActivity.class).setup().get();
        ListView files = delete.findViewById(R.id.dictionary_listview);
        // Only acg.dat is installed, so the delete screen lists one file.
        assertEquals(1, files.getCount());
        files.performItemClick(files.getChildAt(0), 0, 0);
        delete.findViewById(R.id.dictionary_del).performClick();
        assertFalse(new File(ExtendDictUtils.DICT_DIR + "acg.dat").exists());
        // Typed again after the delete, the same reading stays unconverted as あお and the
        // dictionary's word is no longer offered.
        launch.type("-214 -214 1001 1001v");
        assertEquals("あお", launch.text());
        assertFalse(launch.words().contains("青春戦隊"));
    }

    @Test
    public void detailScreenDownloadsItsDictionary() throws Exception {
        StandInServer.start();
        Launch.phoneDataDir();
        Activity screen = Robolectric.buildActivity(SettingExtDictActivity.class).setup().get();
        String md5 = DictionaryApi.md5(DictionaryApi.FILES.get("funny.dat"));
        // Waits until the list holds funny.dat with the MD5 of the served file.
        await(() -> row(screen, "funny.dat") != null && md5.equals(((ExtendDictionary) row(screen, "funny.dat").getTag()).getMd5()));
        // Clicking the row opens the detail screen, whose intent is kept to build that screen and
        // to return its result.
        row(screen, "funny.dat").performClick();
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(SettingExtDictDetailActivity.class, open).setup().get();
        TextView button = detail.findViewById(R.id.dictinfo_operate);
        assertEquals(app.getString(R.string.setting_extdict_detail_status_download), button.getText().toString());
        button.performClick();
        // Hands the detail screen's result back to the list screen as returning from it would; the
        // list's checkbox then ticks once the download finishes.
        Shadows.shadowOf(screen).receiveResult(open, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        await(() -> ((CheckBox) row(screen, "funny.dat").findViewById(R.id.cbDicSelected)).isChecked());
        assertTrue(ExtendDictUtils.getExtDictionary(app, "funny.dat").isSelected());
    }

    @Test
    public void keyboardUpdatesADownloadedDictionaryOnceADay() throws Exception {
        Launch.phoneDataDir();
        // acg.dat downloaded before, now older than the server's
        ExtendDictionary acg = ExtendDictUtils.getDefaultDicts(app, true).get(1);
        acg.setSelected(true);
        ExtendDictUtils.setNeedDown(app, acg, true);
        Files.write(Paths.get(ExtendDictUtils.DICT_DIR + "acg.dat"), "あか\t赤\n".getBytes(StandardCharsets.UTF_8));
        DictionaryApi.FILES.put("acg.dat", "あお\t青春戦隊\nまほうしょうじょ\t魔法少女\n".getBytes(StandardCharsets.UTF_8));

        launch.start("keyboard_simeji_flick");
        // Hiding the keyboard's window starts the update, which must replace the file with the
        // server's version and record it under the loading ids.
        launch.ims.onWindowHidden();
        String md5 = DictionaryApi.md5(DictionaryApi.FILES.get("acg.dat"));
        await(() -> md5.equals(jp.obdanor.ime.engine.BaiduImeEngine.fileMD5(new File(ExtendDictUtils.DICT_DIR + "acg.dat"))));
        await(() -> !SimejiPreference.getPreference(app, ExtendDictUtils.KEY_EXTDICT_LOADING_IDS, "").isEmpty());
        launch.type("1001 1001v");
        // The updated file's words now convert.
        assertTrue(launch.words().contains("青春戦隊"));
    }

    /** The sign-in caches keep the first context they are given: each test starts with its own app's */
    private static void freshAccount() {
        // Clears both static singletons, so each is built again with this test's application.
        ReflectionHelpers.setStaticField(UserInfoHelper.class, "preferencesHelper", null);
        ReflectionHelpers.setStaticField(SessionManager.class, "INSTANCE", null);
    }

    @Test
    public void unpaidSyncIsRefusedWithTheSignInGuide() throws Exception {
        StandInServer.start();
        freshAccount();
        // Request count before the screen opens, so only this test's requests are checked below.
        int received = StandInServer.RECEIVED.size();
        Activity screen = Robolectric.buildActivity(SettingDictSyncActivity.class).setup().get();
        // Without a purchase the button shows the unpurchased label, the sync checkbox is
        // invisible and the details are gone.
        assertEquals(app.getString(R.string.setting_dictionary_sync_unpurchase),
                ((TextView) screen.findViewById(R.id.setting_dic_sync_open_bt)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.dic_sync_checkbox).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dic_sync_detail_layout).getVisibility());
        screen.findViewById(R.id.setting_dic_sync_open_bt).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(CloudServicesLoginActivity.class.getName(), next.getComponent().getClassName());
        // The refusal makes no user-info request to the server.
        assertFalse(StandInServer.RECEIVED.subList(received, StandInServer.RECEIVED.size()).stream()
                .anyMatch(r -> r.path.equals("/passport/user")));
    }
    @Test
    public void paidSyncPostsTheDictionaryAndReloadsTheMergedOne() throws Exception {
        launch.start("keyboard_simeji_flick");
        // signed in with a paid subscription: set by the test alone
        freshAccount();
        // Signs in as a paid user with this token.
        Launch.paid("token-1");
        // a word this user synced from another device
        DictionaryApi.SYNCED.computeIfAbsent("token-1", k -> new LinkedHashSet<List<String>>()).add(List.of("1", "あお", "青森の友"));
        // A word of this device's own, which the sync must send.
        new UserDictionaryOperation(true).addWord("かな", "叶奈");

        Activity screen = Robolectric.buildActivity(SettingDictSyncActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dic_sync_checkbox).getVisibility());
        // Turning sync on posts the local dictionary, then reloads the merged one from the server.
        screen.findViewById(R.id.dic_sync_checkbox_layout).performClick();
        await(() -> userWords().contains("あお 青森の友"));
        // The local word reached this token's store on the server, and the word from the other
        // device now converts.
        assertTrue(DictionaryApi.SYNCED.get("token-1").contains(List.of("1", "かな", "叶奈")));
        launch.type("1001 1001v");
        assertTrue(launch.words().contains("青森の友"));
    }
}
