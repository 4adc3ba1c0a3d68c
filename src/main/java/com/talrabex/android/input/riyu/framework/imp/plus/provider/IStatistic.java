/*
 * Callback that implementing providers use to bump one usage counter.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

public interface IStatistic {
	public void statistic();
}
