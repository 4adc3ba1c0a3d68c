package com.talrabex.android.input.riyu.symbol;

import java.util.List;

/**
 * Supplies titles and pages for a key and receives item, delete and back clicks.
 */
public interface ISymbolViewManager {

	int[] getSymbolTitles(int key);

	List<ISymbolPage> getSymbolData(int key);

	void onSymboItemClick(SymbolWord word, int position);
	
	void onDeleteClick();

	void onBackClick();

	int getCorrectPosition(int keyCode, int softKeyCode);
}
