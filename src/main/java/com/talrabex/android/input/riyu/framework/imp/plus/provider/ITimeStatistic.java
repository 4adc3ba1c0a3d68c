/*
 * Timing hook, and every implementation shown leaves tiemStatistic empty.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

public interface ITimeStatistic {
	public void tiemStatistic();
}
