/*
 * Swaps which provider is on screen and drives its lifecycle in a fixed order. The old provider is
 * paused and stopped, the new one is started, handed to the subclass's onDisplay, then resumed.
 * The launcher from PlusManager is told last, if there is one. shutdown runs the same steps in
 * reverse and also ends by notifying the launcher.
 */
package com.talrabex.android.input.riyu.framework;

import com.talrabex.android.input.riyu.framework.core.PlusManager;

public abstract class AbstractProviderDisplayer implements IProviderDisplayer{

    private IProvider currentProvider;
    private boolean isDisplaying = false;
    
    @Override
    public void display(IProvider targetProvider) {
        display(targetProvider, WINDOWN_FLAG_NORMAL_SIZE);
    }

    @Override
    public final void display(IProvider targetProvider, final int flag){
        // Passing the provider already shown does nothing, so it is not restarted; passing null
        // while none is current does nothing either.
        if(targetProvider != this.currentProvider){
            // A null target means hide, and is handled by shutdown.
            if(targetProvider == null){
                shutdown();
            }else{
                
                if(currentProvider != null){
                    currentProvider.onPause();
                    currentProvider.onStop();
                }
                
                currentProvider = targetProvider;
                currentProvider.onStart();
                onDisplay(targetProvider, flag);
                isDisplaying = true;
                
                currentProvider.onResume();
                
                ILauncher launcher = PlusManager.getInstance().getLauncher();
                if(launcher != null){
                    launcher.onDisplayerDisplay(targetProvider);
                }
            }
        }
    }
    
    protected abstract void onDisplay(IProvider targetProvider, final int flag);
    
    @Override
    public final void shutdown() {
        // Acts only while displaying, so repeated calls do nothing.
        if(isDisplaying){
            if(currentProvider != null){
                currentProvider.onPause();
            }
            // The provider is paused before the subclass removes its view, and stopped only after
            // that.
            onShutdown();
            isDisplaying = false;
            
            if(currentProvider != null){
                currentProvider.onStop();
                currentProvider = null;
            }
            
            ILauncher launcher = PlusManager.getInstance().getLauncher();
            if(launcher != null){
                launcher.onDisplayerShutdown();
            }
        }
    }
    
    protected abstract void onShutdown();

    @Override
    public IProvider getCurrentProvider() {
        return this.currentProvider;
    }
    
    @Override
    public void onUpdateTheme() {
    }
    
    @Override
    public boolean isDisplaying() {
        return isDisplaying;
    }
}
