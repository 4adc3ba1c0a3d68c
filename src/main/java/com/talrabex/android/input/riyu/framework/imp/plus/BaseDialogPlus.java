/*
 * Base for a plus that shows a single dialog while the keyboard's input view is up. Starting the
 * input view posts an open runnable after a delay, unless a provider view is displayed or the
 * keyguard is up. Finishing the input view, or a configuration change, cancels that pending open
 * and posts a close. The two runnables share mDialogOpened so that each acts only once. Subclasses
 * supply openDialog and closeDialog, and closing hands over to the factory's next plus, so dialog
 * plusses run one after another.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.IProviderDisplayer;
import com.talrabex.android.input.riyu.framework.core.PlusManager;

public abstract class BaseDialogPlus extends AbstractPlus {

    /**
     * True from a completed open until the next close; it stops a repeated open or close from
     * acting twice.
     */
    private boolean mDialogOpened;

    /**
     * Delay in milliseconds before the open runs. Each restart removes and reposts the runnable,
     * so quick restarts lead to a single open.
     */
    public static final int OPEN_DIALOG_DELAY = 200;

    /**
     * Returns false for a null context. Otherwise it asks the keyguard service whether input is in
     * restricted mode.
     */
    public static final boolean isScreenLocked(Context context) {
        boolean locked = false;
        if (context == null) {
            locked = false;
        } else {
            KeyguardManager mKeyguardManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            locked = mKeyguardManager.inKeyguardRestrictedInputMode();
        }
        return locked;
    }

    private Runnable mOpenRunnable = new Runnable() {

        @Override
        public void run() {
            // Opens only while a plus is still registered under this key and no dialog is open.
            // The hook runs before openDialog.
            if (PlusManager.getInstance().getPlus(getKey()) != null && !mDialogOpened) {
                onDialogOpened();
                openDialog();
                mDialogOpened = true;
            }
        }
    };

    private Runnable mCloseRunnable = new Runnable() {

        @Override
        public void run() {
            if (mDialogOpened) {
                // The flag is cleared before onDialogClosed, which unregisters this plus and
                // registers the next one.
                closeDialog();
                mDialogOpened = false;
                onDialogClosed();
            }
        }
    };

    public BaseDialogPlus(IPlusManager plusManager) {
        super(plusManager);
    }

    abstract void openDialog();

    abstract void closeDialog();

    void onDialogOpened() {

    }

    void onDialogClosed() {
        //注销自身并尝试开启下一个窗口
        getPlusManager().unregister(BaseDialogPlus.this);
        InputViewPlusFactory.registerNextPlus(getPlusManager());
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        IProviderDisplayer displayer = PlusManager.getInstance().getProviderDisplayer();
        // Skips opening while a provider view is displayed or the screen is locked.
        if ((displayer == null || !displayer.isDisplaying())
                && !isScreenLocked(getPlusManager().getContext())) {
            // Removing before posting leaves only one pending open and restarts its delay.
            PlusManager.getInstance().removeRunnableOnUiThread(mOpenRunnable);
            PlusManager.getInstance().runOnUiThreadDelayed(mOpenRunnable, OPEN_DIALOG_DELAY);
            PlusManager.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SearchAdPlus.getInstance(getPlusManager()).release();
                }
            });
        }
    }

    @Override
    public void onFinishInputView() {
        super.onFinishInputView();
        // Drops an open that has not fired yet, then closes any dialog that is showing.
        PlusManager.getInstance().removeRunnableOnUiThread(mOpenRunnable);
        PlusManager.getInstance().runOnUiThread(mCloseRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        PlusManager.getInstance().removeRunnableOnUiThread(mOpenRunnable);
        PlusManager.getInstance().runOnUiThread(mCloseRunnable);
}
}
