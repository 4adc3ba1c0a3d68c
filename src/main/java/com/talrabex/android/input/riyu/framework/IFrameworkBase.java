/*
 * Callbacks shared by pluses and the plus manager. They cover service create and destroy,
 * creating, starting and finishing the input and candidates views, key events, keys on the
 * on-screen keyboard view, theme, configuration, selection and window changes, and candidate word
 * events. Every method has a filter bit of the same name in IEventFilters.
 */
package com.talrabex.android.input.riyu.framework;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.co.cymera.openwnn.WnnEngine;
import jp.co.cymera.openwnn.WnnWord;

public interface IFrameworkBase {

    void onCreate();

    void onDestroy();

    void onCreateInputView(View inputView);

    void onStartInputView(EditorInfo attribute, boolean restarting);

    void onCreateCandidatesView(View candidatesView);

    void onStartInput(EditorInfo attribute, boolean restarting);

    /**
     * These three carry an Android key code and KeyEvent; the onKeyboard variants below carry the
     * SimejiKeyboardView and its Keyboard.Key instead.
     */
    void onKeyDown(int keyCode, KeyEvent event);

    void onKeyUp(int keyCode, KeyEvent event);

    void onKeyLongPress(int keyCode, KeyEvent event);
    
    void onKeyboardKeyDown(SimejiKeyboardView target, Keyboard.Key key);
    
    void onKeyboardKeyUp(SimejiKeyboardView target, Keyboard.Key key);
    
    void onKeyboardKeyLongPress(SimejiKeyboardView target, Keyboard.Key key);

    void onFinishCandidatesView();

    void onFinishInputView();

    void onFinishInput();

    void onUpdateTheme();

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Receives the previous and new selection bounds plus the current candidate span bounds.
     */
    void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd);

    void onResizeWindow();
    
    void onCandidateWordSelected(WnnWord word);
    
    void onPlusClicked(ILauchable plus);

    void onLearnedCandidateWord(WnnEngine engine, WnnWord targetWord);
}
