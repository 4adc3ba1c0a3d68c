/*
 * Symbol-keyboard page for one downloaded stamp set. obtainView builds a list with no dividers,
 * chooses its adapter by the set's format and paints the background from the current theme;
 * onThemeUpdate repaints it.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.AbstractSymbolPage;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;

import org.json.JSONObject;

public class StampDownloadedPage extends AbstractSymbolPage {
    private JSONObject mData;
    private StampDataManager mManager;

    public StampDownloadedPage(Context context, JSONObject item, StampDataManager manager) {
        super(context);
        mData = item;
        mManager = manager;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View obtainView(Context context, View.OnClickListener click) {
        // Returns null when context is null; the list and adapter are stored in the page's
        // mListView and mAdapter fields.
        View view = null;
        if (context != null) {
            view = View.inflate(context, R.layout.symbol_list_view, null);
            mListView = (ListView) view.findViewById(R.id.symbol_content_list_view);
            PngStampAdapter adapter;
            // Only the exact string gif gets the long-press preview adapter; any other or missing
            // format falls back to the plain PNG grid.
            if ("gif".equals(mData.optString("format"))) {
                adapter = new GifStampAdapter(mContext, mData, mManager);
            } else {
                adapter = new PngStampAdapter(mContext, mData, mManager);
            }
            // Set before setAdapter so that every row holder picks up the listener when it is
            // built.
            adapter.setOnClickListener(click);
            mAdapter = adapter;
            mListView.setAdapter(adapter);
            mListView.setDividerHeight(0);
            view.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getEmojiBackgroundColor(mContext));
        }
        return view;
    }

    @Override
    public void onThemeUpdate(ITheme theme) {
        View view = getRefView();
        if (view != null) {
            view.setBackgroundColor(theme.getEmojiBackgroundColor(mContext));
        }
    }

}
