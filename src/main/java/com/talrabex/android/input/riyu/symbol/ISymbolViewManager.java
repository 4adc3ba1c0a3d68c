/*
 * Declares, for each symbol type, the title ids and pages to show, along with handlers for item,
 * delete and back clicks.
 */
package com.talrabex.android.input.riyu.symbol;

import java.util.List;

public interface ISymbolViewManager {

	int[] getSymbolTitles(int symbolType);

	List<ISymbolPage> getSymbolData(int symbolType);

	void onSymboItemClick(SymbolWord word, int symbolType);
	
	void onDeleteClick();

	void onBackClick();

	int getCorrectPosition(int symbolType, int position);
}
