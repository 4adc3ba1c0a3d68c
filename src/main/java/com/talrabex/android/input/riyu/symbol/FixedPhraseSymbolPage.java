/*
 * Page for fixed phrases: obtainView builds a ListView backed by FixedPhraseWordAdapter with an
 * empty-state text, and each display refreshes the adapter through updateView. An add entry point
 * that opens SettingFixedPhraseActivity appears in one of two forms. With setShowLastAdd(true) it
 * is the adapter's trailing plus cell; with only setShowAddView(true) it is a separate view in the
 * layout. Both setters must be called before the view is first built.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.newsetting.dictionary.SettingFixedPhraseActivity;

public class FixedPhraseSymbolPage extends AbstractSymbolPage implements FixedPhraseWordAdapter.Callback {
	private List<SymbolWord> mWords;
	private int mPosition;

	private boolean mShow;
	private boolean mShowLastAdd;
	public FixedPhraseSymbolPage(Context context, List<SymbolWord> word, int position){
        super(context);
		mWords = word;
		mPosition = position;
	}

	public void setShowAddView(boolean show){
		this.mShow = show;
	}

	public void setShowLastAdd(boolean show){
		mShowLastAdd = show;
	}

	@Override
	public View obtainView(Context c, View.OnClickListener l) {
		View v = null;
		if(c != null){
			v = View.inflate(c, R.layout.symbol_list_view_fixed_phrase, null);
			mListView = (ListView)v.findViewById(R.id.symbol_content_list_view);
            // The page is passed as callback only with mShowLastAdd, which also makes the adapter
            // count a cell for the add button.
            mAdapter = new FixedPhraseWordAdapter(c, mWords, l, mShowLastAdd?this:null);
			v.setBackgroundColor(Color.parseColor("#504f4f"));
			mListView.setDividerHeight(0);
			mListView.setAdapter(mAdapter);

			//empty view
			TextView fixedPhraseEmpty = (TextView)v.findViewById(R.id.symbol_content_fixed_phrase_empty);
			// Position 0 shows a history tip instead of the layout's default empty text.
			if (mPosition == 0) {
				fixedPhraseEmpty.setText(R.string.symbol_category_fixed_phrase_history_tips);
			}
			mListView.setEmptyView(fixedPhraseEmpty);

			if(mShow) {
				// The layout's add view is shown only when the adapter shows no plus cell, so the
				// two never appear together.
				if(!mShowLastAdd) {
					View fixedPhraseAdd = v.findViewById(R.id.symbol_content_fixed_phrase_add);
					fixedPhraseAdd.setVisibility(View.VISIBLE);
					fixedPhraseAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							jumpToFixedPhrase();
						}
					});
				}
			}
		}
		return v;
	}

	@Override
	protected void updateView(View view) {
		super.updateView(view);
		// Rebuilds rows each time the cached view is displayed, so changes made to the word list
		// in the meantime show up.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void release() {
		super.release();
		mWords = null;
		mPosition = -1;
	}

	@Override
	public boolean isEmpty() {
		return mWords != null && mWords.isEmpty();
	}

	void jumpToFixedPhrase(){
		if(mContext != null){
			// Counts the click before opening the settings screen. Nothing happens after release,
			// when mContext is null.
			UserLog.addCount(UserLog.INDEX_FIXED_PHRASE_ADD_CLICKED);
            Intent jumpFixedPhrase = new Intent(mContext, SettingFixedPhraseActivity.class);
            jumpFixedPhrase.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            jumpFixedPhrase.putExtra("extra_from_page", true);
            mContext.startActivity(jumpFixedPhrase);
		}
	}

	@Override
	public void onButtonClicked() {
		jumpToFixedPhrase();
	}
}
