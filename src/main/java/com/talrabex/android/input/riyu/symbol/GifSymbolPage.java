/*
 * Page listing stamps through AssetsPngStampAdapter. The stamps come from GifSymbol.init, loaded
 * once from the given resource id at construction. The background color is taken from the current
 * theme when the view is built, and onThemeUpdate updates it while the cached view is still alive.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.gif.GifSymbol;

import java.util.List;

import jp.obdanor.simeji.stamp.widget.AssetsPngStampAdapter;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;

public class GifSymbolPage extends AbstractSymbolPage {
	private List<GifSymbol> mWords;
	
	public GifSymbolPage(Context context, int xml){
        super(context);
		mWords = GifSymbol.init(context, xml);
	}
	
	@Override
	public View obtainView(Context context, View.OnClickListener l) {
		View v = null;
		if(context != null){
			v = View.inflate(context, R.layout.symbol_list_view, null);
			mListView = (ListView)v.findViewById(R.id.symbol_content_list_view);
            mAdapter = new AssetsPngStampAdapter(context, mWords);
			mListView.setDividerHeight(0);
			mListView.setAdapter(mAdapter);
            // Resolves the theme color with mContext, not with the context passed in.
            v.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getEmojiBackgroundColor(mContext));
		}
		return v;
	}

	@Override
	public void onThemeUpdate(ITheme theme) {
		// Does nothing if the view was never built or has been collected. A rebuilt view reads the
		// current theme anyway.
		View view = getRefView();
		if(view != null) {
			view.setBackgroundColor(theme.getEmojiBackgroundColor(mContext));
		}
	}

	@Override
	public void release() {
		super.release();
		mWords = null;
	}

	@Override
	public boolean isEmpty() {
		return mWords != null && mWords.isEmpty();
	}
}
