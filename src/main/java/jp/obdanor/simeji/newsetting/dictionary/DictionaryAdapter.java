/*
 * Shows a list of strings as plain text rows. swapData replaces the whole list and refreshes the
 * view. getView reuses rows and tags each with its position, so the one shared click listener can
 * tell which row was tapped.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of texts (text stamps, fixed phrases). A tap on a row goes to the click listener with the
 * row's index (an Integer) as the view's tag.
 */
public class DictionaryAdapter extends BaseAdapter {
    private final Context mContext;
    private final View.OnClickListener mClickListener;
    private List<String> mData = new ArrayList<String>();

    public DictionaryAdapter(Context context, View.OnClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
    }

    /**
     * A null list becomes an empty one, so getCount and getView never meet null.
     */
    public void swapData(List<String> data) {
        mData = data != null ? data : new ArrayList<String>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        // The listener is attached only when a row is created, and recycled rows keep it. Text and
        // tag are set on every call, so a reused row carries its new position.
        if (row == null) {
            row = new TextView(mContext);
            // This turns 16 dp into pixels, for example 32 px on each side on a density 2 screen.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    mContext.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setOnClickListener(mClickListener);
        }
        row.setText(mData.get(position));
        row.setTag(position);
        return row;
    }
}
