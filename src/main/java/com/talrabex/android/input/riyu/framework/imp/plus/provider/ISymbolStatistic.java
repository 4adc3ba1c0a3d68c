/*
 * Callback that symbol providers implement to record symbol-click counts.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

public interface ISymbolStatistic {
	public void symbolStatistic();
}
