/*
 * Checks the keyboard's online input features by typing through Launch against StandInServer:
 * cloud candidates and their cache, the cloud opt-in dialog, the translation row, paid cloud
 * words, sentence conversion, the word preview, the hot face list and easter eggs. Each test types
 * with launch.type and then polls with until, which keeps the main looper moving while the
 * server's answers arrive on other threads. received counts recorded requests by path, so a test
 * can tell a fresh fetch from a cached reply. Several tests stop the server partway through to
 * check the offline path; unpaid runs before each test and serverBack after it, so every test
 * begins as a free user with the server running.
 */
package jp.obdanor.simeji.cloudinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.CandidateWordView;
import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.WikiPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.setting.FakeTranslationSettingItem;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.cloudinput.translation.CloudTranslationText;
import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.cloudservices.guide.CloudWordGuideDialog;
import jp.obdanor.simeji.egg.EggsBaseView;
import jp.obdanor.simeji.egg.EggsData;

import standin.server.CloudInputApi;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The IME's online features through the stand-in server, as Launch joins them. */
@RunWith(RobolectricTestRunner.class)
public class CloudInputTest {
    /**
     * JUnit builds a new instance for each test, so each test has its own Launch, while
     * UserInfoHelper and StandInServer keep static state that the hooks reset.
     */
    private final Launch launch = new Launch();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unpaid() {
        // Nulling the static helper makes UserInfoHelper build a new one for this test's app, so
        // no pay state from an earlier test is carried over.
        UserInfoHelper.preferencesHelper = null;
    }

    /** What the server's VIP reply stores for a paying user */
    private void paid() {
        // Every test that calls this starts the keyboard again right afterwards, before it types
        // anything.
        Launch.paid("token");
    }

    @After
    public void serverBack() throws Exception {
        // Clearing the helper here as well as before each test keeps a paid state from reaching
        // the next test class.
        UserInfoHelper.preferencesHelper = null;
        // Restarting the server undoes any StandInServer.stop the test made, so the next test
        // talks to a live server.
        StandInServer.start();
    }

    /** Runs the main looper, waiting for the server's answer, until done or 5 s */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, each idling the main looper for 50 ms of virtual time and sleeping
        // 50 ms of real time for the network threads: 100 × 50 ms gives the 5 s limit.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // A final idle runs whatever the last answer posted, in case the condition became true
        // during the sleep and its follow-up work is still queued.
        ShadowLooper.idleMainLooper();
        // The result is returned rather than asserted, so a caller can assert on it or use until
        // as a plain wait.
        return done.getAsBoolean();
    }

    private int received(String path) {
        int n = 0;
        // The lock is held while iterating because the server's threads may still be appending to
        // RECEIVED.
        synchronized (StandInServer.RECEIVED) {
            for (StandInServer.Request r : StandInServer.RECEIVED) {
                // Only exact path matches are counted, so "/py" does not count a request such as
                // "/py/x".
                n += r.path.equals(path) ? 1 : 0;
            }
        }
        return n;
    }

    /** The candidate view showing a word of the attribute (icons have no text) */
    private View candidateOf(int attribute) {
        // The head view holds one ViewGroup per candidate line, and each line's children are the
        // candidate views.
        ViewGroup lines = launch.candidates().getLayout().getHeadView();
        for (int i = 0; i < lines.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) lines.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                View v = line.getChildAt(j);
                // Only CandidateWordView children carry a WnnWord; other children give null and
                // are skipped.
                WnnWord word = v instanceof CandidateWordView ? ((CandidateWordView) v).getWnnWord() : null;
                if (word != null && v.getVisibility() == View.VISIBLE && word.attribute == attribute) {
                    return v;
                }
            }
        }
        // Throwing AssertionError fails the test at the lookup itself rather than with a null view
        // at performClick.
        throw new AssertionError("no candidate of attribute " + attribute);
    }

    @Test
    public void cloudCandidatesShowThenComeFromTheCache() throws Exception {
        // The cloud engine is switched on before start, so the keyboard asks the server while the
        // reading is typed.
        SimejiPreference.save(app, "opt_cloud_engine", true);
        launch.start("keyboard_simeji_qwerty_ja");
        launch.type("kyouhatenki");
        // The failure message is the list of words actually shown, which helps when the cloud word
        // never arrives.
        assertTrue(launch.words().toString(), until(() -> launch.words().contains("今日は天気")));
        launch.report("cloud");
        // This /py count is the baseline; typing the same reading again must not add to it.
        int asked = received("/py");
        launch.type("-101");
        // The keys after the reading leave it as kana, so the cloud word was shown but not
        // committed.
        assertEquals("きょうはてんき", launch.text());

        // server down: the same reading's words from the cache, another reading the engine's only
        StandInServer.stop();
        launch.type("kyouhatenki");
        // With the server down, 今日は天気 can only come from the cache.
        assertTrue(launch.words().toString(), until(() -> launch.words().contains("今日は天気")));
        // The unchanged count confirms that no request was recorded for the repeated reading.
        assertEquals(asked, received("/py"));
        launch.type("-101 ame");
        // until(() -> false) always runs the full 5 s, so any late reply has landed before the
        // local engine's 雨 is checked.
        until(() -> false);
        assertTrue(launch.words().contains("雨"));
        // Both earlier readings were committed as kana, then あめ: きょうはてんき + きょうはてんき + あめ.
        assertEquals("きょうはてんききょうはてんきあめ", launch.text());
    }

    @Test
    public void cloudOptInDialogTurnsTheEngineOn() throws Exception {
        launch.start("keyboard_simeji_qwerty_ja");
        launch.type("kyou");
        // The candidate is found by its word attribute and clicked; the idle that follows lets the
        // dialog show.
        candidateOf(287379).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> agree = new ArrayList<View>();
        // The agree button has no id to look up, so it is found by its string resource text within
        // the dialog's decor view.
        dialog.getWindow().getDecorView().findViewsWithText(agree, app.getString(R.string.guiding_cloud_agree),
                View.FIND_VIEWS_WITH_TEXT);
        agree.get(0).performClick();
        // Agreeing must store opt_cloud_engine, which is what makes the next keystrokes ask the
        // server.
        assertTrue(SimejiPreference.getBooleanPreference(app, "opt_cloud_engine", false));
        launch.type("ha");
        // ha extends the reading kyou to きょうは, whose cloud word 今日は has to arrive from the server.
        assertTrue(launch.words().toString(), until(() -> launch.words().contains("今日は")));
    }

    @Test
    public void translationRowForPaidUserOnly() throws Exception {
        SimejiPreference.save(app, "key_cloud_service_translation_switch", true);
        launch.start("keyboard_simeji_qwerty_ja");
        View window = launch.ims.getWindow().getWindow().getDecorView();
        // With the switch on but no payment, the window has no translation row at all.
        assertNull(window.findViewById(R.id.cloud_translated_text));
        // unpaid: the settings panel's translation item is the upsell
        new FakeTranslationSettingItem().listener.onClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
        assertEquals(SimejiCloudServicesActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        paid();
        launch.start("keyboard_simeji_qwerty_ja");
        window = launch.ims.getWindow().getWindow().getDecorView();
        // The row exists only after the paid start, so it is looked up only in the new window.
        TextView row = (TextView) window.findViewById(R.id.cloud_translated_text);
        launch.type("kyouhatenki");
        // The first translation comes back in English, as the server answers it.
        assertTrue(until(() -> "today weather".equals(row.getText().toString())));
        launch.report("translation");
        // The language button opens a chooser; the idle lets it show before the Chinese entry is
        // clicked.
        window.findViewById(R.id.cloud_language).performClick();
        ShadowLooper.idleMainLooper();
        window.findViewById(R.id.cloud_chinese).performClick();
        launch.type("-100 ki");
        // Once the target language is Chinese, the next translation of the reading comes back as
        // 今天天气.
        assertTrue(until(() -> "今天天气".equals(row.getText().toString())));
        // Tapping the row commits the translation in place of the typed reading.
        row.performClick();
        assertEquals("今天天气", launch.text());

        StandInServer.stop();
        launch.type("ame");
        // With the server down, the row shows NET_ERROR instead of a translation.
        assertTrue(until(() -> CloudTranslationText.NET_ERROR.equals(row.getText().toString())));
        row.performClick();
        // Tapping the error row commits the kana reading あめ after the earlier translation.
        assertEquals("今天天气あめ", launch.text());
    }

    @Test
    public void paidCloudWordCommitsForPaidUserElseOpensTheGuide() throws Exception {
        SimejiPreference.save(app, "opt_cloud_engine", true);
        launch.start("keyboard_simeji_qwerty_ja");
        launch.type("akihabarahe");
        // The cloud word has to arrive before it can be clicked; the message lists what was shown.
        assertTrue(launch.words().toString(), until(() -> launch.words().contains("秋葉原へ")));
        launch.candidate("秋葉原へ").performClick();
        ShadowLooper.idleMainLooper();
        // For a free user the tap opens CloudWordGuideDialog instead of committing the word.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CloudWordGuideDialog);
        // The editor is left holding only the kana reading.
        assertEquals("あきはばらへ", launch.text());

        paid();
        launch.start("keyboard_simeji_qwerty_ja");
        launch.type("akihabarahe");
        assertTrue(launch.words().toString(), until(() -> launch.words().contains("秋葉原へ")));
        launch.candidate("秋葉原へ").performClick();
        // For a paid user the same tap commits the cloud word, with no guide dialog.
        assertEquals("秋葉原へ", launch.text());
    }

    @Test
    public void socialImeSentencesThenErrorToastWithServerDown() throws Exception {
        SimejiPreference.save(app, "opt_social_ime", true);
        // Stored before start, like the social IME switch, so the keyboard reads both when it is
        // created.
        SimejiPreference.saveUnableDisplayCloudIcon(app);
        launch.start("keyboard_simeji_flick");
        // The flick sequence enters the reading key by key, with direction marks; clicking the
        // candidate with this attribute starts the sentence request.
        launch.type("1002< 1008v -213 1001^ 1006");
        candidateOf(287378).performClick();
        // The server's sentence answer adds 京は to the candidates.
        assertTrue(launch.words().toString(), until(() -> launch.words().contains("京は")));
        // the sentences open the full list
        assertTrue(until(() -> ((TextCandidatesViewManager) launch.ims.getCandidatesViewManager()).isFullView()));
        launch.report("social");

        StandInServer.stop();
        // The same keys and click are repeated after the server has stopped.
        launch.type("-216 1006 1004<");
        candidateOf(287378).performClick();
        // The wait result is ignored; the assertion that follows fails if no toast came.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_in_social_ime), ShadowToast.getTextOfLatestToast());
        // No sentence word was committed, so the editor holds only kana.
        assertEquals("きょうははち", launch.text());
    }

    @Test
    public void wikiPreviewInGoogleSearch() throws Exception {
        // The preview agreement is stored before start, and the editor's package is set before
        // start, so the keyboard sees both when the input begins.
        SimejiPreference.save(app, "key_has_agree_show_wiki", true);
        launch.editorPackage = "com.google.android.googlequicksearchbox";
        launch.start("keyboard_simeji_flick");
        launch.type("1004v 1001^ 1002< 1008v -213 1001^");
        launch.candidate("東京").performClick();
        WikiPlus wiki = WikiPlus.getInstance(PlusManager.getInstance());
        // isShowing turns true only after the server's text for the clicked word has come back.
        assertTrue(until(wiki::isShowing));
        // The preview is the app's latest popup window, and its tv view holds the text from the
        // server.
        TextView preview = (TextView) Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv);
        assertEquals("東京は日本の首都である。", preview.getText().toString());

        // server down: the preview closes, the word still commits
        StandInServer.stop();
        launch.type("1004v 1001^ 1002< 1008v -213 1001^");
        launch.candidate("東京").performClick();
        // Offline, the preview closes instead of staying on stale text.
        assertTrue(until(() -> !wiki.isShowing()));
        // Both clicks committed the word, so the editor holds 東京 twice.
        assertEquals("東京東京", launch.text());
    }

    /** Opens the palette's tab (1 face, 2 emoji) from the tab row and shows its second page (the hot faces) */
    private View palette(int tab) {
        ((ViewGroup) PlusManager.getInstance().getLauncher()).getChildAt(tab).performClick();
        // Each click is followed by an idle so that the popup and its page exist before the next
        // lookup.
        ShadowLooper.idleMainLooper();
        View palette = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        ((ViewGroup) palette.findViewById(R.id.symbol_category_content)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The popup's content view is returned, so callers can search it for a face.
        return palette;
    }

    @Test
    public void hotKaomojiFetchedOnceADay() throws Exception {
        launch.start("keyboard_simeji_flick");
        // the face tab fetches the day's hot list; the page shows it once the faces are loaded again
        launch.key(3000, 0, 0);
        // Opening the face tab starts the day's fetch of the hot list.
        palette(1);
        SharedPreferences symbols = app.getSharedPreferences("simeji_symbol_list", Context.MODE_PRIVATE);
        // The hot list is written to simeji_symbol_list under kaomaoji_hot_history, so finding the
        // face there shows that the fetch was stored.
        assertTrue(until(() -> symbols.getString("kaomaoji_hot_history", "").contains("(^▽^)")));
        // This flag marks the day's fetch as done; the /py count taken after it is the baseline
        // for the rest of the test.
        assertTrue(until(() -> SimejiPreference.getBooleanPreference(app, "key_hot_word_update_next_time_flag", false)));
        int asked = received("/py");
        // Switching to the emoji tab and back to faces reloads the faces, so the hot page now
        // lists (^▽^).
        palette(2);
        Launch.find(palette(1), "(^▽^)").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("(^▽^)", launch.text());
        // The full 5 s wait gives a second fetch time to be recorded, should the reopened face tab
        // make one.
        until(() -> false);
        // An equal count shows that reopening the tab the same day did not fetch again.
        assertEquals(asked, received("/py"));
    }

    @Test
    public void easterEggListThenAnimationAndReport() throws Exception {
        launch.start("keyboard_simeji_flick");
        // what the heartbeat's egg switch sends
        app.sendBroadcast(new Intent("com.baidu.input.action.egg_server_request"));
        // Polling stops once EggsData has a resource for the word, meaning the list has been
        // parsed.
        assertTrue(until(() -> EggsData.getInstance().getEggsResource("おめでとう") != null));
        launch.type("1001v 1007> 1004> -213 1004v 1001^");
        launch.candidate("おめでとう").performClick();
        // Committing the word both starts the animation and sends a report, which CloudInputApi
        // records under the word.
        assertTrue(until(() -> CloudInputApi.EGG_REPORTS.containsKey("おめでとう")));
        PopupWindow window = Shadows.shadowOf(app).getLatestPopupWindow();
        // The animation runs in the latest popup window, whose content view is an EggsBaseView.
        assertTrue(window.getContentView() instanceof EggsBaseView);
        // a tap on the animation closes it
        window.getContentView().performClick();
        assertFalse(window.isShowing());
    }
}
