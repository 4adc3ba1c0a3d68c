/*
 * Page for the ascii art symbol list: obtainView builds a ListView backed by AaAdapter. When
 * setShowAddView(true) is called before the view is built, the page uses a layout with an empty
 * view. Both that view's button and the adapter's trailing plus cell then open SettingAaActivity
 * through jumpToTextStamp.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

import jp.obdanor.simeji.newsetting.dictionary.SettingAaActivity;

public class AaSymbolPage extends AbstractSymbolPage implements AaAdapter.OnAddTextStampListener {
	private List<SymbolWord> mWords;
	private int mPosition;

	private boolean mShow;
	public AaSymbolPage(Context context, List<SymbolWord> word, int position){
        super(context);
		mWords = word;
		mPosition = position;
	}

	/**
	 * Read only in obtainView, so it must be set before the view is first built.
	 */
	public void setShowAddView(boolean show){
		this.mShow = show;
	}

	@Override
	public View obtainView(Context c, View.OnClickListener l) {
		View v = null;
		if(c != null){
			if(mShow){
				v = View.inflate(c, R.layout.symbol_list_view_aa, null);
			} else {
				v = View.inflate(c, R.layout.symbol_list_view, null);
			}
			mListView = (ListView)v.findViewById(R.id.symbol_content_list_view);
            // The page passes itself as listener only when mShow is set. With null, the adapter
            // adds no plus cell.
            mAdapter = new AaAdapter(c, mWords, l, mShow?this:null);
			v.setBackgroundColor(Color.parseColor("#5b5959"));
			mListView.setDividerHeight(0);
			mListView.setAdapter(mAdapter);

			if(mShow) {
				View emptyView = v.findViewById(R.id.symbol_content_empty_view);
				Button jumpSetting = (Button) emptyView.findViewById(R.id.symbol_content_empty_view_button);
				jumpSetting.setOnClickListener(mJumpListener);
				mListView.setEmptyView(emptyView);
			}
		}
		return v;
	}

	@Override
	public void release() {
		super.release();
		mWords = null;
		mPosition = -1;
	}

	@Override
	public boolean isEmpty() {
		// A list that was never given or has been released counts as not empty.
		return mWords != null && mWords.isEmpty();
	}

	void jumpToTextStamp(){
		if(mContext != null){
            Intent jumpTextStamp = new Intent(mContext, SettingAaActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
            jumpTextStamp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(jumpTextStamp);
		}
	}

    @Override
    public void onAddTextStamp() {
        jumpToTextStamp();
    }

    public void addAdHeader( View ad){
		if(mListView != null) {
			// Adds at most one header. Older platform releases reject addHeaderView once an
			// adapter is set, so the adapter is detached around the call and then restored.
			if (mListView.getHeaderViewsCount() <= 0) {
				mListView.setAdapter(null);
				mListView.addHeaderView(ad);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	private View.OnClickListener mJumpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpToTextStamp();
		}
	};
}
