/*
 * Launcher entry that forces the keyboard view closed. Launching calls run, which sends a forced
 * close-keyboard event to the input method instance, and statistic counts each use of the close
 * control.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.IStatistic;
import com.talrabex.android.input.riyu.util.UserLog;

public class ClosePlus extends AbstractPlus implements ILauchable, IStatistic {

    public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.close";

    public ClosePlus(IPlusManager plusManager) {
        super(plusManager, KEY);
    }

    @Override
    public void run() {
        OpenWnnSimeji mWnn = OpenWnnSimeji.getInstance();
        // Nothing happens when no input method instance exists.
        if (mWnn != null) {
            mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.CLOSE_KEYBOARD_FORCE_VIEW));
        }
    }

    @Override
    public Drawable getLauncherIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.compane_keyboardclose);
    }

    @Override
    public CharSequence getLauncherLabel(Context context) {
        // Supplies no label, so the icon is the entry's only visual.
        return null;
    }

    @Override
    public void statistic() {
        UserLog.addCount(UserLog.INDEX_CONTROL_CLOSEKEYBOARD);
    }

    @Override
    public void onLaunch() {
        // Launching and run do the same thing.
        run();
    }

}
