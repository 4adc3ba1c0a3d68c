/*
 * Symbol-keyboard page listing the user's custom stamps. obtainView inflates a list with no
 * dividers, backs it with StampCustomPageAdapter, wires the given click listener into that adapter
 * and paints the background with the current theme's emoji color; onThemeUpdate repaints it.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.AbstractSymbolPage;

import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;

import org.json.JSONArray;

public class StampCustomPage extends AbstractSymbolPage {
    private JSONArray mData;

    public StampCustomPage(Context context, JSONArray custom) {
        super(context);
        mData = custom;
    }

    @Override
    public View obtainView(Context context, View.OnClickListener click) {
        View view = null;
        if (context != null) {
            // Returns null when context is null; inflation itself uses the stored mContext.
            view = View.inflate(mContext, R.layout.symbol_list_view, null);
            ListView listView = (ListView) view.findViewById(R.id.symbol_content_list_view);
            StampCustomPageAdapter adapter = new StampCustomPageAdapter(mContext, mData);
            adapter.setOnClickListener(click);
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);
            view.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getEmojiBackgroundColor(mContext));
        }
        return view;
    }

    @Override
    public boolean isEmpty() {
        // The page always reports itself non-empty, since the adapter shows its new-stamp cell
        // even with no custom stamps.
        return false;
    }

    @Override
    public void onThemeUpdate(ITheme theme) {
        View view = getRefView();
        if (view != null) {
            view.setBackgroundColor(theme.getEmojiBackgroundColor(mContext));
        }
    }
}
