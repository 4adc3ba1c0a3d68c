/*
 * A plug-in that receives IFrameworkBase callbacks and is looked up by its getKey string.
 */
package com.talrabex.android.input.riyu.framework;

public interface IPlus extends IFrameworkBase{
    void onRegister();
    void onUnregister();
    
    String getKey();
    void run();
    
    IPlusManager getPlusManager();
}
