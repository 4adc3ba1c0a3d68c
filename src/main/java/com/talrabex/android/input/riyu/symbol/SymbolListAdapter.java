/*
 * Packs a flat list of symbol words into rows of four columns for a list view. Each word takes
 * between one and four columns, depending on its width as measured by a shared template view. In
 * fullLine mode the last word of each row is widened to fill the row. getView binds each row to
 * four word views, giving each view a layout weight equal to its column count. The rows are
 * rebuilt from the current words whenever notifyDataSetChanged is called.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.theme.ThemeManager;

public class SymbolListAdapter extends BaseAdapter {

    /**
     * Sets both the number of columns in a row and the number of word views each row layout holds.
     */
    public static final int LINE_COUNT = 4;
    /**
     * Static and created once from the first adapter's context; it is used only to measure word
     * widths, never displayed.
     */
    private static SymbolWordView mTemplateWordView;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private List<SymbolLine> mSymbolLines;
    private List<SymbolWord> mWords;
    private int mMaxWidth;
    private boolean mFullLine;

    public SymbolListAdapter(Context context, List<SymbolWord> words,
                             int maxWidth, View.OnClickListener onClickListener, boolean fullLine) {
        this.mContext = context;
        this.mWords = words;
        // A null word list becomes an empty one, which produces zero rows.
        if (mWords == null) {
            mWords = new ArrayList<>();
        }
        this.mFullLine = fullLine;
        mOnClickListener = onClickListener;
        if (mTemplateWordView == null) {
            mTemplateWordView = SymbolWordView.getTemplateView(context);
        }
        mMaxWidth = maxWidth;
        computeSymbolLine(mMaxWidth);
    }

    private void computeSymbolLine(int maxWidth) {
        // basicWidth is the width of one column; for example, maxWidth 400 gives columns of 100.
        int basicWidth = maxWidth / 4;
        mSymbolLines = new ArrayList<>();
        SymbolLine symbolLine = null;
        int leftEnableLineCount = 0;
        for (int i = 0; i < mWords.size(); i++) {
            if (symbolLine == null) {
                symbolLine = new SymbolLine();
                leftEnableLineCount = LINE_COUNT;
            }
            SymbolWord word = mWords.get(i);
            int width = mTemplateWordView
                    .computeWordWidth(word);
            // With basicWidth 100: a width of 0 or 99 gives 1 column, 100 or 150 gives 2, and 450
            // gives min(5, 4) = 4. The cap means a fresh row with 4 free columns always accepts
            // the word.
            int columnCount = Math.min((width + basicWidth) / basicWidth,
                    LINE_COUNT);
            if (columnCount <= leftEnableLineCount) {
                // Could add to this line
                symbolLine.addWord(word, columnCount);
                leftEnableLineCount -= columnCount;
            } else {
                // next line;
                if (mFullLine) {
                    symbolLine.full();
                }
                mSymbolLines.add(symbolLine);
                symbolLine = null;
                // Steps back so that the same word is tried again on a fresh row; the cap of four
                // columns guarantees it fits there, so this never loops.
                i--;
            }

        }
        // Doesn't contain enough words
        if (symbolLine != null && !symbolLine.isEmpty()) {
            if (mFullLine) {
                symbolLine.full();
            }
            mSymbolLines.add(symbolLine);
        }
    }

    @Override
    public int getCount() {
        return mSymbolLines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = null;
        ViewHolder holder = null;
        if (convertView == null) {
            root = View.inflate(mContext, R.layout.symbol_list_item, null);
            holder = new ViewHolder(root);
            root.setTag(holder);
        } else {
            root = convertView;
            holder = (ViewHolder) root.getTag();
            // A recycled row still carries listeners and tags from its earlier binding, and they
            // are cleared before rebinding.
            holder.reset();
        }
        SymbolLine symbolLine = mSymbolLines.get(position);
        // Slots beyond the row's word count get null from getWordInfo and are hidden with GONE.
        for (int i = 0; i < LINE_COUNT; i++) {
            SymbolWordView textView = holder.texts[i];
            Pair<SymbolWord, Integer> wordInfo = symbolLine.getWordInfo(i);
            if (wordInfo != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                        .getCandidateWordItemBackground(mContext));
                textView.setTag(wordInfo.first);
                textView.setOnClickListener(mOnClickListener);
                // Width is 0 and the weight is the word's column count, so the view's width comes
                // from its weight share of the row.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        mContext.getResources().getDimensionPixelOffset(
                                R.dimen.symbol_list_item_height),
                        wordInfo.second);
                textView.setLayoutParams(layoutParams);
                // set text now
                try {
                    textView.setSymbolWord(wordInfo.first);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        return root;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before the super call, so the list reads the new getCount.
        computeSymbolLine(mMaxWidth);
        super.notifyDataSetChanged();
    }

    private static final class SymbolLine {
        private ArrayList<Pair<SymbolWord, Integer>> words;

        public SymbolLine() {
            words = new ArrayList<>();
        }

        public void addWord(SymbolWord word, int columnCount) {
            Pair<SymbolWord, Integer> wordInfo = new Pair<>(
                    word, columnCount);
            words.add(wordInfo);
        }

        public Pair<SymbolWord, Integer> getWordInfo(int position) {
            return position < words.size() ? words.get(position) : null;

        }

        /**
         * Example: a row whose words take 1 and 1 columns totals 2, so the last word is replaced
         * by the same word with 1 + 2 = 3 columns. Pair is immutable, which is why the word is
         * removed and added again instead of updated.
         */
        public void full() {
            int totalCount = 0;
            for (Pair<SymbolWord, Integer> wordInfo : words) {
                totalCount += wordInfo.second;
            }
            if (totalCount < LINE_COUNT) {
                // Full it
                int extendCount = LINE_COUNT - totalCount;
                // Both callers pass only rows that hold at least one word, so this index is valid.
                Pair<SymbolWord, Integer> lastWord = words.get(words.size() - 1);
                words.remove(lastWord);
                addWord(lastWord.first, lastWord.second
                        + extendCount);
            }

        }

        public boolean isEmpty() {
            return words.isEmpty();
        }
    }

    public static class ViewHolder {
        private SymbolWordView[] texts = new SymbolWordView[LINE_COUNT];

        /**
         * Looks up the four word views of the item layout by id, in left-to-right column order.
         */
        public ViewHolder(View root) {
            texts[0] = (SymbolWordView) root.findViewById(R.id.text1);
            texts[1] = (SymbolWordView) root.findViewById(R.id.text2);
            texts[2] = (SymbolWordView) root.findViewById(R.id.text3);
            texts[3] = (SymbolWordView) root.findViewById(R.id.text4);
        }

        public void reset() {
            texts[0].setOnClickListener(null);
            texts[0].setTag(null);
            texts[1].setOnClickListener(null);
            texts[1].setTag(null);
            texts[2].setOnClickListener(null);
            texts[2].setTag(null);
            texts[3].setOnClickListener(null);
            texts[3].setTag(null);
        }
    }
}
