/*
 * Shows the user's liked symbols as a list page with an add entry at the end, or a themed
 * placeholder with an add button when nothing is liked. The constructor copies the liked words
 * into dataList and appends a sentinel SymbolWord whose single character is drawn as a tinted
 * icon. The page passes itself to the list adapter as the click listener. Clicks on the sentinel
 * open the ranking screen, and every other item click is forwarded to the listener given to
 * obtainView. setFullLine must be called before the list view is built for the adapter to see it.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.ranking.RankingActivity;
import jp.obdanor.simeji.theme.ThemeManager;

/**
 * Like Symbol Page
 */
public class LikeSymbolPage extends AbstractSymbolPage implements View.OnClickListener {

    /**
     * Source list handed in by the caller; it is only read for emptiness checks, and the rows come
     * from dataList.
     */
    private List<SymbolWord> likedList;
    /**
     * Snapshot of likedList taken in the constructor, with addButton as its last element; later
     * changes to likedList do not reach it.
     */
    private List<SymbolWord> dataList;
    /**
     * Sentinel row that onClick matches by identity, so no liked word can be mistaken for it.
     */
    private SymbolWord addButton;
    View.OnClickListener onItemClickedListener;
    private boolean mFullLine;

    public LikeSymbolPage(Context context, List<SymbolWord> likedList) {
        super(context);
        this.likedList = likedList;
        dataList = new ArrayList<SymbolWord>();
        addButton = new SymbolWord();
        // The one character is only a placeholder: the ImageSpan over range 0..1 draws the icon in
        // its place.
        SpannableString spannableString = new SpannableString("l");
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_like_add);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // SRC_ATOP tints only the icon's opaque pixels with the theme text color.
        drawable.setColorFilter(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(context), PorterDuff.Mode.SRC_ATOP);
        ImageSpan span = new ImageSpan(drawable);
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        addButton.candidate = spannableString;
        dataList.addAll(likedList);
        dataList.add(addButton);
    }

    @Override
    public View obtainView(Context context, View.OnClickListener click) {
        if (context == null) {
            return null;
        }

        this.onItemClickedListener = click;

        View view = null;
        // A null or empty list selects the placeholder layout, whose add button reaches onClick
        // through the add_button id.
        if (likedList == null || likedList.size() == 0) {
            view = View.inflate(context, R.layout.view_liked_empty, null);

            ImageView addButton = (ImageView) view.findViewById(R.id.add_button);
            addButton.setColorFilter(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(context), PorterDuff.Mode.SRC_ATOP);
            addButton.setOnClickListener(this);
            TextView prompt = (TextView) view.findViewById(R.id.prompt);
            prompt.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(context));
        } else {
            view = getContentDisplayView(context);
        }
        if (view != null) {
            view.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getEmojiBackgroundColor(context));
        }
        return view;
    }

    public void setFullLine(boolean mFullLine) {
        this.mFullLine = mFullLine;
    }

    public View getContentDisplayView(Context context) {
        View contentView = View.inflate(context, R.layout.symbol_list_view, null);
        mListView = (ListView) contentView.findViewById(R.id.symbol_content_list_view);
        // The page itself is the listener, not click, so the add sentinel can be caught before
        // anything is forwarded.
        mAdapter = new SymbolListAdapter(context, dataList, context.getResources().getDisplayMetrics().widthPixels, this, mFullLine);

        contentView.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getEmojiBackgroundColor(context));
        mListView.setDivider(new ColorDrawable(ThemeManager.getInstance().getCurTheme().getCandidateLineDivideLineColor(context)));
        // Adding 0.5 before the int cast rounds 0.5dp to whole pixels: at density 3, 1.5 + 0.5
        // gives 2px; at density 1, 0.5 + 0.5 gives 1px.
        mListView.setDividerHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics()) + 0.5));
        mListView.setAdapter(mAdapter);
        return contentView;
    }

    @Override
    public void release() {
        super.release();
        likedList = null;
        dataList = null;
        addButton = null;
    }

    @Override
    public boolean isEmpty() {
        // Returns false after release, when likedList is null, so a released page does not count
        // as empty.
        return likedList != null && likedList.isEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                onAddButtonClicked();
                break;

            default:
                // Row views must carry their SymbolWord as tag; the cast fails otherwise.
                SymbolWord tag = (SymbolWord) v.getTag();
                if (tag == addButton) {
                    onAddButtonClicked();
                } else {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onClick(v);
                    }
                }
                break;
        }
    }

    private void onAddButtonClicked() {
        UserLog.addCount(UserLog.INDEX_KAOMOJI_PANNEL_ADD);
        Intent intent = new Intent(mContext, RankingActivity.class);
        intent.putExtra("currentPage", RankingActivity.PAGE_KAOM0JI);
        // Required because mContext may not be an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
