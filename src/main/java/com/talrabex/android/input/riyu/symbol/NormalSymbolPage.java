/*
 * Shows a fixed list of symbol words as a themed ListView page, and clicks on rows go straight to
 * the listener passed to obtainView. setFullLine must be called before obtainView for the adapter
 * to see it, and release drops the word list.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

import jp.obdanor.simeji.theme.ThemeManager;

/**
 * Normal Symbol Page
 */
public class NormalSymbolPage extends AbstractSymbolPage {

    private List<SymbolWord> mWords;
    private int mPosition;
    private boolean mFullLine;

    public NormalSymbolPage(Context context, List<SymbolWord> word, int position) {
        super(context);
        mWords = word;
        mPosition = position;
    }

    public void setFullLine(boolean mFullLine) {
        this.mFullLine = mFullLine;
    }

    @Override
    public View obtainView(Context context, View.OnClickListener click) {
        if (context == null) {
            return null;
        }
        View contentView = View.inflate(context, R.layout.symbol_list_view, null);
        mListView = (ListView) contentView.findViewById(R.id.symbol_content_list_view);
        // The adapter is given the screen width in pixels and uses the caller's listener directly,
        // with no interception.
        mAdapter = new SymbolListAdapter(context, mWords, context.getResources().getDisplayMetrics().widthPixels, click, mFullLine);

        contentView.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getEmojiBackgroundColor(context));
        mListView.setDivider(new ColorDrawable(ThemeManager.getInstance().getCurTheme().getCandidateLineDivideLineColor(context)));
        // 0.5dp is rounded to whole pixels by adding 0.5 before truncation. For example, density 2
        // gives 1.0 + 0.5 = 1.5, which casts to 1px.
        mListView.setDividerHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics()) + 0.5));
        mListView.setAdapter(mAdapter);
        return contentView;
    }

    @Override
    public void release() {
        super.release();
        mWords = null;
        mPosition = -1;
    }

    @Override
    public boolean isEmpty() {
        // A null list after release reports not empty.
        return mWords != null && mWords.isEmpty();
    }
}
