/*
 * AbstractProviderDisplayer calls onDisplayerDisplay after a provider is resumed on screen, and
 * onDisplayerShutdown after the provider is stopped.
 */
package com.talrabex.android.input.riyu.framework;

import com.talrabex.android.input.riyu.framework.core.PlusManager;

public interface ILauncher {
    void onDisplayerDisplay(IProvider content);

    void onDisplayerShutdown();

    void onResizeWindow();
    
    void attachLauncher(PlusManager manager);
    
    void dettach();
    
    void onUpdateTheme();
}
