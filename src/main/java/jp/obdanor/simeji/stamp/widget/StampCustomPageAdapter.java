/*
 * Lays out custom stamps in rows of four for a list view. Cell 0 is reserved for a new-stamp
 * button, and custom stamp k (0-based) sits in cell k + 1. Rows reuse their view through a
 * ViewHolder stored as the view's tag. Every cell shares one click listener, which must be set
 * before rows are built, and stamp cells carry their JSON object as the tag.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.stamp.data.StampImageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampCustomPageAdapter extends BaseAdapter {

    public static final int GIF_COLUMN = 4;
    private Context mContext;
    private JSONArray mCustom;
    private int mLineCount;
    private View.OnClickListener mOnClickListener;

    public StampCustomPageAdapter(Context context, JSONArray custom) {
        super();
        mContext = context;
        mCustom = custom;
        // the first cell is the "new stamp" button
        mLineCount = (mCustom != null ? mCustom.length() : 0) / GIF_COLUMN + 1;
    }

    @Override
    public int getCount() {
        return mLineCount;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_stamp_custom, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        for (int i = 0; i < GIF_COLUMN; i++) {
            int realPosition = position * GIF_COLUMN + i;
            ImageView gif = holder.mGifs[i];
            if (realPosition == 0) {
                gif.setVisibility(View.VISIBLE);
                gif.setImageDrawable(null);
                // Clearing first, then setting the button image and its framed background,
                // overwrites whatever a reused cell showed.
                gif.setImageResource(R.drawable.stamp_new);
                gif.setBackgroundResource(R.drawable.background_stamp_custom_item);
            } else if (realPosition > (mCustom != null ? mCustom.length() : 0)) {
                gif.setVisibility(View.INVISIBLE);
                gif.setImageDrawable(null);
                gif.setBackgroundDrawable(null);
            } else {
                gif.setVisibility(View.VISIBLE);
                gif.setBackgroundDrawable(null);
                try {
                    // Subtracts one for the button cell; the tag holds the stamp's object for the
                    // click handler, and a bad entry is logged and skipped.
                    JSONObject object = mCustom.getJSONObject(realPosition - 1);
                    gif.setTag(object);
                    StampImageHelper.loadCustomStamp(mContext, object, gif);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public class ViewHolder {
        private ImageView[] mGifs = new ImageView[GIF_COLUMN];

        public ViewHolder(View view) {
            mGifs[0] = (ImageView) view.findViewById(R.id.item_gif_0);
            // The listener is read once per holder, so setOnClickListener must be called before
            // the first getView.
            mGifs[0].setOnClickListener(mOnClickListener);

            mGifs[1] = (ImageView) view.findViewById(R.id.item_gif_1);
            mGifs[1].setOnClickListener(mOnClickListener);

            mGifs[2] = (ImageView) view.findViewById(R.id.item_gif_2);
            mGifs[2].setOnClickListener(mOnClickListener);

            mGifs[3] = (ImageView) view.findViewById(R.id.item_gif_3);
            mGifs[3].setOnClickListener(mOnClickListener);
        }
    }
}
