/*
 * Holds the context, adapter and ListView that subclasses set in obtainView, and shares release
 * and refresh logic over them.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class AbstractSymbolPage extends AbstractCachePage {

    protected Context mContext;
    protected BaseAdapter mAdapter;
    protected ListView mListView;

    public AbstractSymbolPage(Context context){
        this.mContext = context;
    }

    @Override
    public void release() {
        // After release mContext is null, so subclass methods that check it, such as the jump
        // methods, do nothing.
        mContext = null;
        mAdapter = null;
        if(mListView != null){
            mListView.setAdapter(null);
            mListView = null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the list and scrolls back to its first row. Does nothing before obtainView has
        // run or after release.
        if(mAdapter != null && mListView != null){
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(0);
        }
    }
}
