package jp.obdanor.internation.emoji;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A grid of emoji: each cell shows the emoji's icon from the language pack and carries the
 * (icon, text) pair as its tag.
 */
public class EmojiconAdapter extends BaseAdapter {

    private final Context mContext;

    /** The language pack whose drawables the icon ids name */
    private final Context mPkgContext;

    private final ArrayList<Pair<Integer, String>> mData;

    private View.OnClickListener mClickListener;

    public EmojiconAdapter(Context context, Context pkgContext, ArrayList<Pair<Integer, String>> data) {
        mContext = context;
        mPkgContext = pkgContext;
        mData = data;
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (convertView instanceof ImageView) ? (ImageView) convertView
                : new ImageView(mContext);
        Pair<Integer, String> emoji = mData.get(position);
        view.setImageDrawable(mPkgContext.getResources().getDrawable(emoji.first));
        view.setTag(emoji);
        view.setOnClickListener(mClickListener);
        return view;
    }
}
