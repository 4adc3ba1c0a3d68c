/*
 * Base class that gives every IPlus lifecycle, key, keyboard and candidate hook an empty body, so
 * a subclass overrides only the callbacks it needs. getKey falls back to the class name when no
 * key was passed in. getBadgeAnimation hands out one reusable red-point animation per instance and
 * rebinds it to whichever view asks for it.
 */
package com.talrabex.android.input.riyu.framework;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.talrabex.android.input.riyu.framework.animation.AbstractAnimation;
import com.talrabex.android.input.riyu.framework.animation.IBadgeAnimation;
import com.talrabex.android.input.riyu.framework.animation.RedPointAnimation;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.co.cymera.openwnn.WnnEngine;
import jp.co.cymera.openwnn.WnnWord;

/**
 * A default implementation of IPlus which
 * handles basic operations for plus'
 * <ul>
 * <li>run
 * <li>add a badge
 * </ul>
 *
 * A plus should extend AbstractProvider rather than IPlus
 *
 */
public abstract class AbstractPlus implements IPlus {

    /**
     * Optional identifier; the one-argument constructor leaves it null.
     */
    private String key;

    private IPlusManager plusManager;
    /**
     * Created on the first call with a positive count and then kept, so later calls rebind it to a
     * view instead of allocating a new one.
     */
    private AbstractAnimation mAnimation;
    
    public AbstractPlus(final IPlusManager plusManager) {
        this(plusManager, null);
    }

    public AbstractPlus(final IPlusManager plusManager, final String key) {
        this.plusManager = plusManager;
        this.key = key;
    }

    @Override
    public IPlusManager getPlusManager() {
        return plusManager;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onCreateInputView(View view) {

    }

    @Override
    public void onCreateCandidatesView(View view) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {

    }

    @Override
    public void onKeyLongPress(int keyCode, KeyEvent event) {

    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {

    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {

    }

    @Override
    public void onKeyboardKeyDown(SimejiKeyboardView mainInputView, Keyboard.Key key) {

    }

    @Override
    public void onKeyboardKeyUp(SimejiKeyboardView mainInputView, Keyboard.Key key) {

    }

    @Override
    public void onKeyboardKeyLongPress(SimejiKeyboardView mainInputView, Keyboard.Key key) {

    }

    @Override
    public void onFinishCandidatesView() {

    }

    @Override
    public void onFinishInput() {

    }

    @Override
    public void onFinishInputView() {

    }

    /**
     * With no explicit key, all instances of the same class return the same key, their fully
     * qualified class name.
     */
    @Override
    public String getKey() {
        return key == null ? getClass().getName() : key;
    }

    @Override
    public void onUpdateTheme() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {

    }

    @Override
    public void onCandidateWordSelected(WnnWord word) {

    }

    /**
     * Empty by default; AbstractLaunchableProvider.onLaunch calls it.
     */
    @Override
    public void run() {

    }

    @Override
    public void onResizeWindow() {

    }

    /**
     * Empty here; AbstractLaunchableProvider overrides it to refresh the badge on its stored view.
     */
    @Override
    public void onRegister() {

    }

    @Override
    public void onUnregister() {

    }

    @Override
    public void onPlusClicked(ILauchable launcher) {

    }

    @Override
    public void onLearnedCandidateWord(WnnEngine wnn, WnnWord candidate) {

    }

    /**
     * get IBadgeAnimation, if count <= 0 , return null
     * when updating the animation, call this first
     */
    protected IBadgeAnimation getBadgeAnimation(int count, View candidateIconThemeImageView) {
        // A count of zero or less returns null and leaves any cached animation as it is. A count
        // of 3 on a second view returns the same cached animation, now bound to that view.
        if (count > 0) {
            if(mAnimation  == null){
                mAnimation = new RedPointAnimation(candidateIconThemeImageView);
            }else{
                mAnimation.updateView(candidateIconThemeImageView);
            }
            return mAnimation;
        }
        return null;
    }


}
