/*
 * Contract for one category of symbol pages: loading its lists and history, recording a chosen
 * symbol, and supplying the pages, their title resource IDs and a position mapping.
 */
package com.talrabex.android.input.riyu.symbol.data;

import android.content.Context;

import com.talrabex.android.input.riyu.symbol.ISymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolWord;

import java.util.List;

public interface ISymbolDataManager {

    public void init(Context context);

    public void loadData(Context context);

    public void mergeHistory(Context context);

    public void loadHistory(Context context);

    public void addToHistory(Context context, SymbolWord symbol);

    public List<ISymbolPage> getSymbolPages(Context context);

    public int[] getCategoryTitles();

    public int getCorrectPosition(int position);

}
