/*
 * Base for providers: it stores a key, reads the connector through its plugin manager, and on run
 * hands itself and windowSizeFlag to the PlusManager singleton. finish asks that singleton to
 * close the current provider. The four lifecycle hooks do nothing unless overridden.
 */
package com.talrabex.android.input.riyu.framework;

import com.talrabex.android.input.riyu.framework.core.PlusManager;

public abstract class AbstractProvider extends AbstractPlus implements IProvider {

    private int windowSizeFlag = 0;
    private String key;

    public AbstractProvider(IPlusManager plusManager, String key) {
        super(plusManager);
        this.key = key;
    }

    @Override
    public IPlusConnector getPlusConnector() {
        return getPlusManager().getPlusConnector();
    }

    @Override
    public String getKey() {
        return this.key;
    }

    protected void finish() {
        PlusManager.getInstance().closeCurrentProvider();
    }

    protected void setWindownSizeFlag(int flag) {
        this.windowSizeFlag = flag;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void run() {
        // windowSizeFlag is read only here, so setWindownSizeFlag must be called before run; it
        // defaults to 0.
        PlusManager.getInstance().runProvider(this, windowSizeFlag);
    }

}
