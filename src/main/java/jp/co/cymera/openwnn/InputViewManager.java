package jp.co.cymera.openwnn;

import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import jp.obdanor.simeji.ViewEventListener;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;

/**
 * Interface of InputViewManager.
 * 
 */
public interface InputViewManager {
    /**
     * Update a keyboard type.
     */
    void onUpdateState(OpenWnn parent);

    void nextKeyMode();

    /**
     * Create and initialize the input view.
     *
     * @param parent    The parent IME
     * @param height    The height of the software keyboard
     * @param maxWidth  The maximum size of the view
     *
     * @return The root view of the input view
     */
    View initView(OpenWnn parent, int height, int maxWidth);

    /**
     * Get the current view of the input view.
     *
     * @return The current view
     */
    View getCurrentView();

    /**
     * Get a keyboard base.
     *
     * @return The keyboard base
     */
    View getKeyboardBase();

    /**
     * Get a keyboard frame.
     * @return  The keyboard frame
     */
    FrameLayout getKeyboardFrame();

    /**
     * Get a keyboard view.
     * @return  The keyboard view
     */
    SimejiKeyboardView getKeyboardView();


    void slideKeyboard();

    /**
     * Destroy the views.
     */
    void closing();

    /**
     * Update shared preference information.
     *
     * @param pref      The shared preferences
     * @param editorInfo   The attribute of the editor
     */
    void setPreferences(SharedPreferences pref, EditorInfo editorInfo);

    void resizeKbdSize();

    /**
     * Mode queries reflect the keyboard currently shown by the implementation.
     */
    boolean isHiraganaMode();

    boolean isSymbolMode();

    boolean isEnglishMode();

    void setViewEventListener(ViewEventListener viewEventListener);

    void switchKeyboard();
}
