/*
 * Watches released keys for three short press sequences. When one completes, it logs which
 * sequence it was, stores a status preference and shows a flick-toggle guide dialog over the
 * keyboard. Each sequence has its own step and last-matched code, advanced in turn by the A, B and
 * C detectors on the UI thread. A key outside a detector's watched codes resets that detector to
 * step 0. Showing the guide unregisters this plus, and the dialog's settings button runs the
 * settings plus when one is registered.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IPlus;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.kbd.FlickToggleGuideDialog;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;

/**
 * 根据按键序列判断是否展示flick toggle提示框
 */
public class FlickOnlyTipsPlus extends AbstractPlus {

    public FlickOnlyTipsPlus(IPlusManager plusManager) {
        super(plusManager);
    }

    /** 三组按键序列检测各自记录的匹配按键和当前步骤 */
    int flickToggleGuideMatchA = -1;
    /**
     * A step value runs from 0 to 3. Branches that set it to -1 or 0 rely on the increment after
     * the switch to land on step 0 or 1.
     */
    int flickToggleGuideStepA = 0;
    int flickToggleGuideMatchB = -1;
    int flickToggleGuideStepB = 0;
    int flickToggleGuideMatchC = -1;
    int flickToggleGuideStepC = 0;


    @Override
    public void onKeyboardKeyUp(final SimejiKeyboardView keyboardView, final Keyboard.Key key) {
        super.onKeyboardKeyUp(keyboardView, key);
        // For each released key, the three detectors run in the order A, B, C. Each works only on
        // its own fields.
        PlusManager.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tryToShowFlickToggleGuideA(keyboardView, key);
                tryToShowFlickToggleGuideB(keyboardView, key);
                tryToShowFlickToggleGuideC(keyboardView, key);
            }

        });

    }

    private void tryToShowFlickToggleGuideA(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        // Any key other than codes 1000 to 1009 and -217 resets this sequence to step 0.
        if (isFlickToggleGuideACareActionJAKey(key)) {
            int code = key.codes[0];
            boolean isKeycodeFLICK_TOGGLE_GUIDE_TOGGLE = (-217 == code);
            // Detects X, -217, X, -217 with the same X. Example: 1003 at step 0 sets the match and
            // moves to step 1. Then -217 moves to step 2, 1003 moves to step 3, and -217 shows the
            // guide. Another digit in the wrong place restarts with that digit as the match, and a
            // misplaced -217 drops back to step 0.
            switch (flickToggleGuideStepA) {
                case 0:
                    if (isKeycodeFLICK_TOGGLE_GUIDE_TOGGLE == false) {
                        flickToggleGuideMatchA = code;
                    } else {
                        flickToggleGuideStepA = -1;
                    }
                    break;
                case 1:
                    if (isKeycodeFLICK_TOGGLE_GUIDE_TOGGLE == false) {
                        flickToggleGuideMatchA = code;
                        flickToggleGuideStepA = 0;
                    }
                    break;
                case 2:
                    // An equal code falls through, and the increment moves to step 3.
                    if (code != flickToggleGuideMatchA) {
                        if (isKeycodeFLICK_TOGGLE_GUIDE_TOGGLE == false) {
                            flickToggleGuideMatchA = code;
                            flickToggleGuideStepA = 0;
                        } else {
                            flickToggleGuideStepA = -1;
                        }
                    }
                    break;
                case 3:
                    if (isKeycodeFLICK_TOGGLE_GUIDE_TOGGLE == false) {
                        flickToggleGuideMatchA = code;
                        flickToggleGuideStepA = 0;
                    } else {
                        UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_X_NEXT_X_NEXT);
                        showGuide(keyboardView);

                    }
                    break;
            }
            // Every branch ends here, so the values set above are one less than the step that
            // follows.
            flickToggleGuideStepA++;
        } else {
            flickToggleGuideStepA = 0;
        }
    }

    private void tryToShowFlickToggleGuideB(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        if (isFlickToggleGuideBCareActionJAKey(key)) {
            int code = key.codes[0];
            // Detects X repeated one or more times, then -214, then X again. Example: 1005 at step
            // 0 sets the match. Then 1005 moves to step 2, any further 1005 keeps step 2, -214
            // moves to step 3, and 1005 shows the guide. A -214 at step 1 or 3 drops back to step
            // 0, and a different digit restarts with that digit as the match.
            switch (flickToggleGuideStepB) {
                case 0:
                    if (-214 != code) {
                        flickToggleGuideMatchB = code;
                    } else {
                        flickToggleGuideStepB = -1;
                    }
                    break;
                case 1:
                    if (-214 == code) {
                        flickToggleGuideStepB = -1;
                    } else {
                        if (flickToggleGuideMatchB != code) {
                            flickToggleGuideMatchB = code;
                            flickToggleGuideStepB = 0;
                        }
                    }
                    break;
                case 2:
                    if (code == flickToggleGuideMatchB) {
                        // Set to 1 so that the increment keeps step 2 for repeated presses of the
                        // matched key.
                        flickToggleGuideStepB = 1;
                    } else {
                        // A -214 here matches no branch, and the increment moves to step 3.
                        if (-214 != code) {
                            flickToggleGuideMatchB = code;
                            flickToggleGuideStepB = 0;
                        }
                    }
                    break;
                case 3:
                    if (-214 == code) {
                        flickToggleGuideStepB = -1;
                    } else {
                        if (flickToggleGuideMatchB != code) {
                            flickToggleGuideMatchB = code;
                            flickToggleGuideStepB = 0;
                        } else {
                            UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_X_X_BACK);
                            showGuide(keyboardView);
                        }
                    }
                    break;
            }
            flickToggleGuideStepB++;
        } else {
            flickToggleGuideStepB = 0;
        }
    }

    private void tryToShowFlickToggleGuideC(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        if (isFlickToggleGuideCCareActionJAKey(key)) {
            int code = key.codes[0];
            boolean isKeycodeFLICK_TOGGLE_GUIDE_PORTRAIT_ALL_TOGGLE = (-218 == code);
            // Same pattern as A, with -218 as the second key. X, -218, X, -218 with the same X
            // shows the guide.
            switch (flickToggleGuideStepC) {
                case 0:
                    if (isKeycodeFLICK_TOGGLE_GUIDE_PORTRAIT_ALL_TOGGLE == false) {
                        flickToggleGuideMatchC = code;
                    } else {
                        flickToggleGuideStepC = -1;
                    }
                    break;
                case 1:
                    if (isKeycodeFLICK_TOGGLE_GUIDE_PORTRAIT_ALL_TOGGLE == false) {
                        flickToggleGuideMatchC = code;
                        flickToggleGuideStepC = 0;
                    }
                    break;
                case 2:
                    if (code != flickToggleGuideMatchC) {
                        if (isKeycodeFLICK_TOGGLE_GUIDE_PORTRAIT_ALL_TOGGLE == false) {
                            flickToggleGuideMatchC = code;
                            flickToggleGuideStepC = 0;
                        } else {
                            flickToggleGuideStepC = -1;
                        }
                    }
                    break;
                case 3:
                    if (isKeycodeFLICK_TOGGLE_GUIDE_PORTRAIT_ALL_TOGGLE == false) {
                        flickToggleGuideMatchC = code;
                        flickToggleGuideStepC = 0;
                    } else {
                        UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_X_BACK_X_BACK);
                        showGuide(keyboardView);

                    }
                    break;
            }
            flickToggleGuideStepC++;
        } else {
            flickToggleGuideStepC = 0;
        }
    }

    private void showGuide(SimejiKeyboardView keyboardView) {
        // Removes this plus from the manager and resets steps A and B. Step C keeps its value.
        getPlusManager().unregister(this);
        flickToggleGuideStepA = 0;
        flickToggleGuideStepB = 0;
        // Stores status 1 before the dialog is built and shown.
        SimejiPreference.setShowFlickToggleStatus(getPlusManager().getContext(), 1);
        showFlickToggleGuide(keyboardView);
    }

    private void showFlickToggleGuide(final SimejiKeyboardView keyboardView) {
        FlickToggleGuideDialog mFlickOnlyGuideDialog = new FlickToggleGuideDialog(
                getPlusManager().getContext());
        Window window = mFlickOnlyGuideDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The keyboard view's window token and the attached-dialog type place the guide over the
        // input method's window.
        lp.token = keyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        mFlickOnlyGuideDialog.setOnSetClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the plus registered under the setting key, if there is one. Only then is
                // the quick-setting badge preference saved as true.
                IPlus plus = PlusManager.getInstance()
                        .getPlus("com.talrabex.android.input.riyu.plus.provider.setting");
                if (plus != null) {
                    plus.run();
                    SimejiPreference.save(getPlusManager().getContext(),
                            "KEY_CONTROL_QUICK_SETTING_BADGE", true);
                }
            }
        });

        mFlickOnlyGuideDialog.show();

    }


    /**
     * True for a non-null key with non-null codes whose first code is 1000 to 1009 or -217.
     * Otherwise it is false.
     */
    protected boolean isFlickToggleGuideACareActionJAKey(Keyboard.Key key) {
        boolean result = false;
        if (key != null && key.codes != null) {
            int code = key.codes[0];
            if ((1000 <= code && code <= 1009)
                    || code == -217) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same test as the A detector, but the extra code is -214.
     */
    protected boolean isFlickToggleGuideBCareActionJAKey(Keyboard.Key key) {
        boolean result = false;
        if (key != null && key.codes != null) {
            int code = key.codes[0];
            if ((1000 <= code && code <= 1009)
                    || code == -214) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same test as the A detector, but the extra code is -218.
     */
    protected boolean isFlickToggleGuideCCareActionJAKey(Keyboard.Key key) {
        boolean result = false;
        if (key != null && key.codes != null) {
            int code = key.codes[0];
            if ((1000 <= code && code <= 1009)
                    || code == -218) {
                result = true;
            }
        }
        return result;
    }
}
