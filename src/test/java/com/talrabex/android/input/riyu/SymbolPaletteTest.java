/*
 * Drives the symbol palette the way a user would: a Launch starts a keyboard layout, sends key
 * codes and reports the committed text and candidates, while clicks go to views found in the
 * palette popup's content. Before each test, the static state of the plus manager and of the
 * symbol data managers is replaced or nulled, so nothing built in an earlier test survives. Every
 * helper idles the main looper after a click, so work the click posts has run before the next
 * lookup or assertion.
 */
package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.AaProvider;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.FixedPhraseProvider;
import com.talrabex.android.input.riyu.symbol.GifSymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolManagerImpl;
import com.talrabex.android.input.riyu.symbol.SymbolWord;
import com.talrabex.android.input.riyu.symbol.data.AsciiArtSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.EmojiSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.FaceSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.FixedPhraseSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.NormalSymbolDataManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.newsetting.dictionary.SettingAaActivity;
import jp.obdanor.simeji.newsetting.dictionary.SettingFixedPhraseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.Predicate;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The symbol palette as a user reaches it from the keyboard: tabs, pages, taps, history. */
@RunWith(RobolectricTestRunner.class)
public class SymbolPaletteTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Launch.
     */
    private final Launch launch = new Launch();

    /** A new process: the plus manager, the palette's singleton and its data keep the first test's context */
    @Before
    public void freshProcess() throws Exception {
        // callConstructor can reach a non-public constructor; the new object replaces the static
        // INSTANCE that getInstance would otherwise keep returning.
        ReflectionHelpers.setStaticField(PlusManager.class, "INSTANCE", ReflectionHelpers.callConstructor(PlusManager.class));
        for (Class<?> c : new Class<?>[] {SymbolManagerImpl.class, FaceSymbolDataManager.class,
                FaceSymbolDataManager.LikeKaomojiDataManager.class, EmojiSymbolDataManager.class,
                NormalSymbolDataManager.class, AsciiArtSymbolDataManager.class, FixedPhraseSymbolDataManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Finals are skipped because Field.set cannot change a static final field. Setting
                // null works only on reference fields, so a primitive non-final static in any
                // listed class would make this throw for every test.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private View palette() {
        // Idles first, so a popup whose showing was posted is up before it is looked for.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("palette shown", popup != null && popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Depth-first, parent before children, returning the first match that isShown. A view that
     * matches but is not shown is passed over, although its children are still searched.
     */
    private View find(View v, Predicate<View> which) {
        if (v.isShown() && which.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void category(int index) {
        ViewGroup strip = (ViewGroup) palette().findViewById(R.id.symbol_category_content);
        // A negative index counts from the end, e.g. -1 with five tabs clicks the tab at index 4.
        strip.getChildAt(index < 0 ? strip.getChildCount() + index : index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the category tab of an index on the palette's strip, then the entry of a text */
    private void tap(int category, String text) {
        // A negative category leaves the current page as it is.
        if (category >= 0) {
            category(category);
        }
        // Compares trimmed text, so whitespace around an entry's label does not stop the match.
        View word = find(palette(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()));
        assertTrue("no " + text, word != null);
        word.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a tab of the symbol launcher above the palette (0 preset, 1 face, 2 emoji, 3 normal) */
    private void tab(int index) {
        ((ViewGroup) PlusManager.getInstance().getLauncher()).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void symbolKeyOpensFacesAndTappedFaceIsCommittedAndInHistory() throws Exception {
        launch.start("keyboard_simeji_flick");
        // a new user: the cloud guide entry is still offered, but not in place of the tab row
        assertTrue(SimejiPreference.isAvailableDisplayCloudIcon(RuntimeEnvironment.getApplication()));
        // Key code 3000 brings up the symbol launcher, as the next assertion checks.
        launch.key(3000, 0, 0);
        assertTrue(((View) PlusManager.getInstance().getLauncher()).isShown());
        tab(1);
        tap(2, "(≧▽≦)");
        assertEquals("(≧▽≦)", launch.text());
        // Category 0 now holds the face just committed, so tapping it there commits it a second
        // time.
        tap(0, "(≧▽≦)");
        assertEquals("(≧▽≦)(≧▽≦)", launch.text());
    }

    @Test
    public void faceKeyShowsFacesAsCandidates() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(3000, 0, 0);
        // After 3000, key 4000 puts the faces into the candidate list rather than the palette.
        launch.key(4000, 0, 0);
        List<String> words = launch.words();
        assertTrue(words.toString(), words.contains("(^_^)"));
    }

    @Test
    public void abcAndNumberKeysShowTheirLists() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(3000, 0, 0);
        // Key 4003 fills the candidates with a list whose first entry is "!".
        launch.key(4003, 0, 0);
        assertEquals("!", launch.candidates().getCandidates().get(0).candidate);
        // no keyboard here carries the number key: its code as a pack's keyboard would send it
        ((SimejiSoftKeyboard) launch.ims.getInputViewManager()).onKey(4004, new int[] {4004});
        ShadowLooper.idleMainLooper();
        assertEquals("℃", launch.candidates().getCandidates().get(0).candidate);
    }

    @Test
    public void kanaKeyWithNoInputOpensFaces() throws Exception {
        launch.start("keyboard_simeji_qwerty_ja");
        // On this layout, key 1100 with nothing typed opens the face page directly, so no tab is
        // clicked before the tap.
        launch.key(1100, 0, 0);
        tap(2, "(≧▽≦)");
        assertEquals("(≧▽≦)", launch.text());
    }

    @Test
    public void emojiSymbolAndFixedPhraseAreCommitted() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(3000, 0, 0);
        tab(2);
        tap(1, "😀");
        tab(3);
        tap(1, "※");
        assertEquals("😀※", launch.text());
        // The fixed-phrase page is opened by its provider key rather than by a tab.
        PlusManager.getInstance().run(FixedPhraseProvider.KEY);
        tap(1, "おはようございます。");
        // A fixed phrase is committed with a trailing newline, unlike the emoji and the symbol
        // before it.
        assertEquals("😀※おはようございます。\n", launch.text());
    }

    @Test
    public void asciiArtIsCommitted() throws Exception {
        launch.start("keyboard_simeji_flick");
        PlusManager.getInstance().run(AaProvider.KEY);
        tap(2, "(　･∀･)ﾉ ｵﾊﾖｰ");
        // Ascii art also ends in a newline when committed.
        assertEquals("(　･∀･)ﾉ ｵﾊﾖｰ\n", launch.text());
    }

    @Test
    public void stampGoesOutThroughShareIntent() throws Exception {
        launch.start("keyboard_simeji_flick");
        // the editor's app takes shared images
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        ComponentName editorApp = new ComponentName(RuntimeEnvironment.getApplication(), "EditorShare");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(editorApp);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(editorApp, filter);
        // The stamp page is built directly, not through the palette. Measuring and laying it out
        // at 480 by 800 gives its views the size they would have on screen before the item is
        // clicked.
        View page = new GifSymbolPage(launch.ims, R.xml.gif_resource_bear).getDisplayView(launch.ims, null);
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        page.findViewById(R.id.item_gif_1).performClick();
        // The click wraps an ACTION_SEND carrying the stamp's image as EXTRA_STREAM inside a
        // chooser; the filter registered above gives that send a receiving activity.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(stream), stream.getPath().endsWith("stampMashike002.jpg"));
    }

    @Test
    public void deleteRepeatsWhileHeldAndBackCloses() throws Exception {
        launch.start("keyboard_simeji_flick");
        launch.key(3000, 0, 0);
        tab(1);
        tap(2, "(≧▽≦)");
        View del = palette().findViewById(R.id.symbol_foot_del);
        long t = SystemClock.uptimeMillis();
        // Pressing delete removes one character at once: "(≧▽≦)" becomes "(≧▽≦".
        del.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("(≧▽≦", launch.text());
        // repeats from 400 ms, then every 50 ms
        ShadowLooper.idleMainLooper(460, java.util.concurrent.TimeUnit.MILLISECONDS);
        del.dispatchTouchEvent(MotionEvent.obtain(t, t + 460, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling another 500 ms after the release checks that the repeat has stopped; at one
        // removal every 50 ms it would otherwise have cleared the text.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("(≧", launch.text());
        palette().findViewById(R.id.symbol_foot_back).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void addButtonsOpenTheEditorsAndHotInfoShows() throws Exception {
        launch.start("keyboard_simeji_flick");
        PlusManager.getInstance().run(AaProvider.KEY);
        // The last category is the user's own list, which here is empty, so its empty view shows
        // the button that opens the editor.
        category(-1);
        palette().findViewById(R.id.symbol_content_empty_view_button).performClick();
        assertEquals(SettingAaActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        PlusManager.getInstance().run(FixedPhraseProvider.KEY);
        category(-1);
        palette().findViewById(R.id.symbol_content_fixed_phrase_add).performClick();
        assertEquals(SettingFixedPhraseActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // the info entry closing the hot faces page
        PlusManager.getInstance().run("com.talrabex.android.input.riyu.plus.provider.face");
        category(1);
        // The entry is found by its tag's attribute, not by its text. If it is missing, find
        // returns null and the click throws.
        find(palette(), v -> v.getTag() instanceof SymbolWord && ((SymbolWord) v.getTag()).attribute == 22).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's button dismisses it, which the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.mina_info_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likedFacesComeRightAfterHistory() throws Exception {
        launch.start("keyboard_simeji_flick");
        SymbolWord liked = new SymbolWord();
        liked.candidate = "(=^・^=)";
        // The face is liked before the palette opens, so category 1 on the face tab already lists
        // it.
        FaceSymbolDataManager.LikeKaomojiDataManager.like(RuntimeEnvironment.getApplication(), liked);
        launch.key(3000, 0, 0);
        tab(1);
        tap(1, "(=^・^=)");
        assertEquals("(=^・^=)", launch.text());
    }
}
