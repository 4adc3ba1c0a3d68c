/*
 * Feeds the panel's grid from a fixed list of items. Each cell's view comes from its item, which
 * gets the adapter's context and the recycled view to reuse or replace. Positions double as item
 * ids.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The grid of the panel behind the keyboard: each item makes its own view.
 */
public class PannelAdapter extends BaseAdapter {

    private final Context mContext;

    private final List<IPannelItem> mItems;

    public PannelAdapter(Context context, List<IPannelItem> items) {
        mContext = context;
        // The list is kept as given, not copied.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).getView(mContext, convertView, parent);
    }
}
