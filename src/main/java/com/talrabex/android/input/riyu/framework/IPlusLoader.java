/*
 * Supplies pluses to the given IPlusManager in a single call.
 */
package com.talrabex.android.input.riyu.framework;

public interface IPlusLoader {
    void loadPluses(IPlusManager plusManager);
}
