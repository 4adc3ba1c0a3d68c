/*
 * An entry a launcher can list: a label and icon resolved against a Context, and onLaunch to start
 * it.
 */
package com.talrabex.android.input.riyu.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ILauchable {
    CharSequence getLauncherLabel(Context context);

    Drawable getLauncherIcon(Context context);

    void onLaunch();
}
