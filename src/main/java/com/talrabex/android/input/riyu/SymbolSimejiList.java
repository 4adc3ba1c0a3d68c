/*
 * Supplies symbol candidates one at a time. While predictive results exist, it returns them in
 * order by index; otherwise it walks the current symbol list iterator. Each symbol string maps to
 * one WnnWord kept in a map, so the same object comes back every time that symbol appears.
 */
package com.talrabex.android.input.riyu;

import android.content.Context;

import java.util.HashMap;

import jp.co.cymera.openwnn.SymbolList;
import jp.co.cymera.openwnn.WnnWord;

public class SymbolSimejiList extends SymbolList {

    private final HashMap<String,WnnWord> mHashMap = new HashMap<String,WnnWord>();

    public SymbolSimejiList(Context parent, int lang)
    {
        super(parent, lang);
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.cymera.openwnn.SymbolList#getNextCandidate
     */ 
    @Override
    public WnnWord getNextCandidate() {
        WnnWord ret = null;
        // Predictive results take priority: the iterator is read only when there are none.
        if (mPredictiveResults.size() <= 0) {
            if (mCurrentListIterator != null && mCurrentListIterator.hasNext()) {
                String str = mCurrentListIterator.next(); 
                ret = mHashMap.get(str);
                // The map lives as long as the list, so it grows by one entry for each distinct
                // symbol string ever returned.
                if (ret == null) {//The WnnWord object is eligible to reuse,to reduce the memory garbage.
                    ret = new WnnWord(str,"");
                    mHashMap.put(str, ret);
                }
            }
        } else {
            if (mPrediciveIndex < mPredictiveResults.size()) {
                ret = mPredictiveResults.get(mPrediciveIndex);
                // The index moves forward once per call, and null comes back once it reaches the
                // end of the results.
                mPrediciveIndex++;
            }
        }
        return ret;
    }

    @Override
    public int searchWords(WnnWord word) {
        return super.searchWords(word);
    }
}
