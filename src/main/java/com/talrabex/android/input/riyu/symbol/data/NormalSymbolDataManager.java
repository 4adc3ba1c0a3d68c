/*
 * Builds the general symbol pages from XML resources, with a history list at index 0 that is kept
 * under the "history_sign" key through the base class's save and load helpers. All lists live in
 * static fields shared by every instance. loadData copies the current history reference into index
 * 0 only when it first builds the lists, so loadHistory or mergeHistory must run before it for the
 * history page to show that list; addToHistory then edits the same object in place. mergeHistory
 * folds the histories stored under the "j", "e" and "num" keys into the single history.
 */
package com.talrabex.android.input.riyu.symbol.data;

import android.content.Context;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.ISymbolPage;
import com.talrabex.android.input.riyu.symbol.NormalSymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolWord;

import java.util.ArrayList;
import java.util.List;

public class NormalSymbolDataManager extends AbstractSymbolDataManager {

    private static final String SYMBOL_HISTORY_NORMAL = "history_sign";

    public static final String SYMBOL_NUMBER = "num";

    public static final String SYMBOL_JAPANESE = "j";

    public static final String SYMBOL_ENGLISH = "e";

    private static ArrayList<ArrayList<SymbolWord>> mNormalSymbols = null;

    private static ArrayList<SymbolWord> mNormalHistorys = null;

    /**
     * One title per list in loadData order; -1 marks the history page, which has no string
     * resource here.
     */
    public static final int[] SIGN_CATEGORY = {-1, R.string.symbol_sign_category_general,
            R.string.symbol_sign_category_fb, R.string.symbol_sign_category_half_full,
            R.string.symbol_sign_category_Paren, R.string.symbol_sign_category_arrow,
            R.string.symbol_sign_category_uom, R.string.symbol_sign_category_special,};

    public NormalSymbolDataManager() {
        super();
    }

    public void init(Context context) {
    }

    public void loadData(Context context) {
        if (null == mNormalSymbols) {
            mNormalSymbols = new ArrayList<ArrayList<SymbolWord>>();
            // Stores the current reference, which is null if no history was loaded yet; a later
            // reassignment of mNormalHistorys does not change this slot.
            mNormalSymbols.add(mNormalHistorys);
            mNormalSymbols.add(getSymbolXmlfile(context, R.xml.symbols_category_list1));

            mNormalSymbols.add(getSymbolXmlfile(context, R.xml.symbols_category_fb));
            mNormalSymbols.add(getSymbolXmlfile(context, R.xml.symbols_category_list6));
            mNormalSymbols.add(getSymbolXmlfile(context, R.xml.symbols_category_list2));
            mNormalSymbols.add(getSymbolXmlfile(context, R.xml.symbols_category_list3));
            mNormalSymbols.add(getSymbolXmlfile(context, R.xml.symbols_category_list4));
            mNormalSymbols.add(getSymbolXmlfile(context, R.xml.symbols_category_list5));
        }
    }

    public void mergeHistory(Context context) {
        // Concatenates the three lists in the order j, e, num, skipping any that come back null.
        ArrayList<String> historyList = loadList(context, SYMBOL_JAPANESE);
        if (null != historyList) {
            ArrayList<String> temp = loadList(context, SYMBOL_ENGLISH);
            if (null != temp) {
                historyList.addAll(temp);
            }
        } else {
            historyList = loadList(context, SYMBOL_ENGLISH);
        }

        if (null != historyList) {
            ArrayList<String> temp = loadList(context, SYMBOL_NUMBER);
            if (null != temp) {
                historyList.addAll(temp);
            }
        } else {
            historyList = loadList(context, SYMBOL_NUMBER);
        }

        // Starts again from the default XML history, so the previously saved history is not part
        // of the result.
        mNormalHistorys = getSymbolXmlfile(context, R.xml.symbols_category_list0);
        ArrayList<SymbolWord> newList = mNormalHistorys;
        String preferenceKey = SYMBOL_HISTORY_NORMAL;
        if ((0 < preferenceKey.length()) && (null != historyList) && (null != newList)) {
            // Uses at most the first 20 merged entries: 25 entries give max 19 and 3 give max 2,
            // while an empty list gives -1 and only the defaults are saved.
            int max = historyList.size() > 20 ? 19 : (historyList.size() - 1);
            // Walking backward and inserting at the front keeps the merged order: [a, b, c] ends
            // up as a, b, c ahead of the remaining defaults, with any duplicates taken out of the
            // defaults.
            for (int i = max; i >= 0; i--) {
                SymbolWord wnnWord = new SymbolWord();
              wnnWord.candidate = historyList.get(i);
                int index = getListDuplicateItme(newList, wnnWord);

                if (-1 != index) {
                    newList.remove(index);
                }
                newList.add(0, wnnWord);
            }
            saveHistory(context, preferenceKey, newList);
        }
    }

    public void loadHistory(Context context) {
        // Falls back to the XML defaults when nothing was saved.
        mNormalHistorys = loadHistory(context, SYMBOL_HISTORY_NORMAL);
        if (null == mNormalHistorys) {
            mNormalHistorys = getSymbolXmlfile(context, R.xml.symbols_category_list0);
        }
    }

    public void addToHistory(Context context, SymbolWord symbol) {
        ArrayList<SymbolWord> temp = mNormalHistorys;
        String preferenceKey = SYMBOL_HISTORY_NORMAL;
        // Skipped when the history is missing or empty, so nothing is saved then.
        if ((0 < preferenceKey.length()) && (null != temp) && (0 != temp.size())) {
            
            int index = getListDuplicateItme(temp, symbol);
            if (-1 != index) {
                temp.remove(index);
            }
            temp.add(0, symbol);

            // Moving a symbol to the front adds at most one entry, so removing the last one brings
            // a list of 41 back to 40.
            if (temp.size() > 40) {
                temp.remove(temp.size() - 1);
            }
            saveHistory(context, preferenceKey, temp);
        }
    }

    public List<ISymbolPage> getSymbolPages(Context context) {
        List<ISymbolPage> list = new ArrayList<ISymbolPage>();
        // The result is empty until loadData has built the lists.
        if (null != mNormalSymbols) {
            NormalSymbolPage page = null;
            int max = mNormalSymbols.size();
            for (int i = 0; i < max; i++) {
                page = new NormalSymbolPage(context, mNormalSymbols.get(i), i);
                page.setFullLine(false);
                list.add(page);
            }
        }
        return list;
    }

    public int[] getCategoryTitles() {
        return SIGN_CATEGORY;
    }

}
