package com.talrabex.android.input.riyu;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's TabHost: its own code runs, so tab indicators go into its TabWidget and a tab change
 * switches the content. Robolectric's ShadowTabHost adds each indicator to the TabHost itself,
 * over the content.
 */
@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowViewGroup {
    /** The phone's TabSpec: its indicator is the one TabHost reads */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowPhoneTabSpec {
    }
}
