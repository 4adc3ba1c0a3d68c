/*
 * AbstractProviderDisplayer implements the lifecycle: display(provider) uses
 * WINDOWN_FLAG_NORMAL_SIZE, and the two-argument form hands its flag on to onDisplay.
 */
package com.talrabex.android.input.riyu.framework;

/**
 * Shows a provider's view and shuts it down again.
 * 
 * @see AbstractProviderDisplayer
 * 
 */
public interface IProviderDisplayer {
    /**
     * Window size flags for display's second argument, numbered 0 to 4.
     */
    final int WINDOWN_FLAG_NORMAL_SIZE = 0;
    final int WINDOWN_FLAG_FULL_SIZE = 1;
    final int WINDOWN_FLAG_SMALL_SIZE = 2;
    final int WINDOWN_FLAG_FIX_1_LINE_SIZE = 3;
    final int WINDOWN_FLAG_FIX_2_LINE_SIZE = 4;
    
    
    void display(IProvider provider);

    void display(final IProvider provider, final int windowFlag);
    
    void shutdown();
    
    void onUpdateTheme();

    boolean isDisplaying();

    IProvider getCurrentProvider();

    void onResizeWindow();
}
