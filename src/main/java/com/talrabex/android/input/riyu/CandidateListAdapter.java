package com.talrabex.android.input.riyu;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.WnnWord;

/**
 * The rows of the full candidate list below its header: each row is a line of candidate views
 * whose text views carry the candidate's index as their id, as the head lines do.
 */
public class CandidateListAdapter extends BaseAdapter {

    /** One candidate of a row */
    public static class ListData {
        /** Index of the word in the candidate array */
        public int count;
        public int height;
        /** Width of the word's text */
        public int width;
        public WnnWord word;
    }

    private final Context mContext;

    private final SparseArray<ArrayList<ListData>> mLines = new SparseArray<ArrayList<ListData>>();

    private View.OnClickListener mOnClickListener;

    public CandidateListAdapter(Context context) {
        mContext = context;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void addLineData(int line, ArrayList<ListData> data) {
        mLines.put(line, data);
    }

    @Override
    public int getCount() {
        return mLines.size();
    }

    @Override
    public Object getItem(int position) {
        return mLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout line = new LinearLayout(mContext);
        line.setOrientation(LinearLayout.HORIZONTAL);
        for (ListData d : mLines.get(position)) {
            CandidateWordView view = new CandidateWordView(mContext);
            view.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                    .getCandidateWordItemBackground(mContext));
            view.setGravity(Gravity.CENTER);
            view.setMinimumHeight(d.height);
            view.setWnnWord(d.word);
            view.setWordWidth(d.width);
            view.getTextView().setId(d.count);
            view.setOnClickListener(mOnClickListener);
            line.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, d.height));
        }
        return line;
    }
}
