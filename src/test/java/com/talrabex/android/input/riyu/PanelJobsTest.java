/*
 * Robolectric tests that start the input method through Launch and drive its control panel, behind
 * panel, height adjuster and one-hand buttons by tapping views in the input method's window. Views
 * are found by their visible text with find, a depth-first search that starts at the window's
 * decor view. Each behind-panel test opens the panel with the same key press and a 500 ms idle
 * before tapping an item. idle advances the main looper and then renders the window, so scroll
 * checks read the state after a drawn frame. Two tests hide and reshow the soft input through the
 * InputMethod interface to check that a setting survives being shown again.
 */
package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethod;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.newsetting.SettingMainActivity;

/**
 * The control panel's quick switch, the panel behind the keyboard and the keyboard height, driven
 * through the running input method.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own Launch and its
     * own input method.
     */
    private final Launch l = new Launch();

    /**
     * Decor view of the input method's dialog window: the root that find searches and that idle
     * renders.
     */
    private View window() {
        return l.ims.getWindow().getWindow().getDecorView();
    }

    /** The view showing a text in the input method's window */
    private static View find(View v, String text) {
        // Parent before children: the first TextView whose whole text equals the label wins, so a
        // label shown twice returns the one met first in child order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        // No match gives null, and every caller uses the result straight away, so a missing label
        // ends the test with a NullPointerException rather than an assertion message.
        return null;
    }

    /** Lets ms pass and draws the window, as the screen would (the slide moves as it is drawn) */
    private void idle(int ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // A fresh ARGB bitmap the size of the window receives each draw; createBitmap throws on a
        // zero width or height, so this needs a laid-out window.
        window().draw(new Canvas(Bitmap.createBitmap(window().getWidth(), window().getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps an item of the panel behind the keyboard, by its label */
    private void tapPanelItem(String label) {
        ((View) find(window(), label).getParent().getParent()).performClick();
        // The label's TextView sits two levels below the clickable item, so the click above goes
        // to its grandparent; the half second lets the item's work run before the caller checks.
        idle(500);
    }

    /**
     * Opens the behind panel, picks its number item and returns the resource id of the keyboard
     * then shown, which depends on the layout chosen before the call.
     */
    private int numberKeyboard() {
        l.key(5000, 0, 0);
        idle(500);
        tapPanelItem("数字");
        return ((DefaultSoftKeyboard) l.ims.getInputViewManager()).getCurrentKeyboard().mResId;
    }

    @Test
    public void quickSwitchPicksTheNumberKeyboard() throws Exception {
        l.start("keyboard_simeji_flick");
        // The quick switch menu is opened directly on the candidates' control view, and the idle
        // attaches its views before find searches them.
        l.candidates().getControlView().ShowQuickSwitchMenu();
        ShadowLooper.idleMainLooper();
        ((View) find(window(), "QWERTY").getParent()).performClick();
        // The QWERTY label's parent is the clickable entry; after picking it, the number item
        // gives QWERTY's symbol layout rather than the flick one.
        ShadowLooper.idleMainLooper();
        assertEquals(R.xml.keyboard_qwerty_simeji_symbols, numberKeyboard());
    }

    @Test
    public void behindPanelSlidesOpenAndItsSettingItemStartsSettings() throws Exception {
        l.start("keyboard_simeji_flick");
        // The height is taken before the panel opens; the later check shows that the panel slides
        // the keyboard sideways and does not resize the window.
        int height = window().getHeight();
        l.key(5000, 0, 0);
        idle(500);
        View panel = window().findViewById(R.id.behind_panel);
        // Scrolling the keyboard base by minus the panel's width exposes the panel on the left; a
        // 300 px panel, for example, gives a scroll of -300.
        assertEquals(-panel.getWidth(), window().findViewById(R.id.keyboard_base).getScrollX());
        assertEquals(height, window().getHeight());
        tapPanelItem("設定");
        idle(500);
        // Robolectric records activities started from the application, and getNextStartedActivity
        // returns the oldest one not yet read.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingMainActivity.class.getName(), started.getComponent().getClassName());
        // Once settings has started, the keyboard base is back at scroll 0.
        assertEquals(0, window().findViewById(R.id.keyboard_base).getScrollX());
    }

    @Test
    public void behindPanelItemsOfAbsentAppsTakeTheirFallbacks() throws Exception {
        l.start("keyboard_simeji_flick");
        l.key(5000, 0, 0);
        idle(500);
        tapPanelItem("入力履歴");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With no app installed for this item, the started intent is the store page of that
        // package.
        assertEquals("market://details?id=jp.simeji.mushroom.recordinput", started.getDataString());
        // no speech recognizer: a toast says so
        l.key(5000, 0, 0);
        idle(500);
        tapPanelItem("音声入力");
        assertEquals(l.ims.getString(R.string.no_recognize_speech), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactPickerFromVersionThreeFirstOffersTheContactsImport() throws Exception {
        // A package record with version code 3 is enough for the package manager shadow to report
        // the picker as installed; the tap then shows a dialog instead of starting the picker.
        android.content.pm.PackageInfo picker = new android.content.pm.PackageInfo();
        picker.packageName = "jp.simeji.mushroom.contactpicker";
        picker.versionCode = 3;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(picker);
        l.start("keyboard_simeji_flick");
        l.key(5000, 0, 0);
        idle(500);
        tapPanelItem("連絡先");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        Launch.png(tips.getWindow().getDecorView(), "panel-contacts-tips");
        // The dialog's import button starts the contacts import activity once the looper runs.
        find(tips.getWindow().getDecorView(), "取り込む").performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.talrabex.android.input.riyu.mashup.PopupSyncContactsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void operatorsItemForAnAppOpensItsStorePage() throws Exception {
        // the item as the config service's broadcast stores it: name, package, badge, icon
        com.talrabex.android.input.riyu.util.SimejiPreference.setOperationContent(RuntimeEnvironment.getApplication(),
                "おすすめ:::com.example.game:::on:::http://img.example/game.png");
        l.start("keyboard_simeji_flick");
        l.key(5000, 0, 0);
        idle(500);
        tapPanelItem("おすすめ");
        // A toast about the store comes first, then the store page for the package named in the
        // stored content.
        assertEquals(l.ims.getString(R.string.behind_pannel_operaction_open_gp), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", started.getDataString());
    }

    @Test
    public void heightChangeShowsAndStaysWhenShownAgain() throws Exception {
        l.start("keyboard_simeji_flick");
        // Keyboard view height before any change, used as the baseline for the growth check.
        int before = l.ims.getKeyboardView().getHeight();
        // what the control panel's height item sends
        l.ims.onEvent(new OpenWnnEvent(-268435351));
        ShadowLooper.idleMainLooper();
        // The latest popup shown by the application is the height adjuster, and its root view
        // receives the raw touch events.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the line dragged to the top: the highest keyboard
        View surface = popup.getContentView().getRootView();
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 0, 0));
        ShadowLooper.idleMainLooper();
        int after = l.ims.getKeyboardView().getHeight();
        // On failure the message shows both heights; a finished drag must both grow the keyboard
        // and close the popup.
        assertTrue(before + " -> " + after, after > before && !popup.isShowing());

        // Hiding and showing go through the InputMethod interface, the way the system calls the
        // service, to check that the new height is kept.
        InputMethod im = (InputMethod) l.ims.onCreateInputMethodInterface();
        im.hideSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        assertEquals(after, l.ims.getKeyboardView().getHeight());
    }

    @Test
    public void oneHandKeyboardMovesSidesAndStaysWhenShownAgain() throws Exception {
        l.start("keyboard_simeji_flick");
        int fullHeight = l.ims.getKeyboardView().getHeight();
        // what the control panel's one-hand item does
        KbdSizeAdjustUtils.alignRight(l.ims.getApplicationContext(), true);
        KbdSizeAdjustUtils.refreshKbd(l.ims);
        l.ims.onEvent(new OpenWnnEvent(-268435343));
        ShadowLooper.idleMainLooper();
        // The first child of the align layout holds the side buttons, and each button is the first
        // child of its own group.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) window().findViewById(R.id.align_adjust_layout)).getChildAt(0);
        assertEquals(View.VISIBLE, window().findViewById(R.id.align_adjust_layout).getVisibility());
        // Right alignment shows as a positive horizontal shift, and the one-hand keyboard is
        // shorter than the full one.
        assertTrue(KbdSizeAdjustUtils.getInstance().getKbdShiftX() > 0);
        assertTrue(l.ims.getKeyboardView().getHeight() < fullHeight);
        // the middle button moves the keyboard to the left
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Left alignment means a shift of zero.
        assertEquals(0, KbdSizeAdjustUtils.getInstance().getKbdShiftX());

        InputMethod im = (InputMethod) l.ims.onCreateInputMethodInterface();
        im.hideSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        im.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        // After the reshow, both the stored alignment and the visible align buttons remain.
        assertEquals(KbdSizeAdjustUtils.ALIGN_LEFT, KbdSizeAdjustUtils.getAlign(l.ims));
        assertEquals(View.VISIBLE, window().findViewById(R.id.align_adjust_layout).getVisibility());
    }

    @Test
    public void longPressedModeKeyOpensTheOptionsMenuWhoseFeedbackOpensSettings() throws Exception {
        l.start("keyboard_simeji_flick");
        // press returns a Runnable that releases the key, so the test controls the hold time: one
        // idled second lies between down and up.
        Runnable release = l.press(-230, 0, 0);
        idle(1000);
        release.run();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.feedback).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The settings intent carries the feedback flag, and opening settings dismisses the menu.
        assertTrue(started.getBooleanExtra("extra_open_feedback", false));
        assertTrue(!menu.isShowing());
    }
}
