/*
 * A plus that supplies an input view; AbstractProviderDisplayer calls onStart, onResume, onPause
 * and onStop as it shows and hides that view.
 */
package com.talrabex.android.input.riyu.framework;

import android.content.Context;
import android.view.View;

public interface IProvider extends IPlus{
    IPlusConnector getPlusConnector();
    View getInputView(Context context);
    
    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
