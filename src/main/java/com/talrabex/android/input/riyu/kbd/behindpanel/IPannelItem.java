/*
 * Declares the contract a panel item follows: supply its view, report a count, and react to the
 * panel opening and closing.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IPannelItem {
    View getView(Context context, View convertView, ViewGroup parent);

    int getLauchCount();

    void onPanelOpen();

    void onPanelclose();
}
