/*
 * Shows one downloaded stamp set, described by a JSON object with id, format and stamp_count, as
 * rows of four image cells for a list view. bindView numbers cells row*4+column and hides those
 * past stamp_count. Each remaining cell is tagged with a DownloadStamp and handed to
 * StampImageHelper with its 1-based stamp number. Every cell's clicks go to one shared listener,
 * which must be set before rows are built.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampImageHelper;
import jp.obdanor.simeji.widget.AbstractHolderAdapter;

import org.json.JSONObject;

public class PngStampAdapter extends AbstractHolderAdapter<PngStampAdapter.PngViewHolder> {

    public static final int STAMP_COLUMN = 4;
    protected Context mContext;
    protected JSONObject mData;
    private int mLineCount;
    private View.OnClickListener mOnClickListener;
    private StampDataManager mManager;

    public PngStampAdapter(Context context, JSONObject object, StampDataManager manager) {
        super();
        mContext = context;
        mData = object;
        int count = mData != null ? mData.optInt("stamp_count", 0) : 0;
        // Ceiling division: 10 stamps give (10 + 3) / 4 = 3 rows, the last showing two; a null
        // object or a missing count gives 0 rows.
        mLineCount = (count + STAMP_COLUMN - 1) / STAMP_COLUMN;
        mManager = manager;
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
    protected PngViewHolder createViewHolder(int position, ViewGroup parent) {
        View convertView = View.inflate(mContext, R.layout.layout_gif, null);
        return new PngViewHolder(convertView);
    }

    @Override
    protected void bindView(PngViewHolder holder, int position) {
        int count = mData.optInt("stamp_count", 0);
        int id = mData.optInt("id");
        String format = mData.optString("format");
        for (int i = 0; i < STAMP_COLUMN; i++) {
            int realPosition = position * STAMP_COLUMN + i;
            ImageView gif = holder.mStamps[i];
            if (realPosition >= count) {
                // INVISIBLE keeps the grid aligned; clearing the image stops a reused row showing
                // a stamp from another position.
                gif.setVisibility(View.INVISIBLE);
                gif.setImageDrawable(null);
            } else {
                gif.setVisibility(View.VISIBLE);
                // The tag records the set id, the 0-based position and the format on the cell for
                // whoever handles the click.
                gif.setTag(new DownloadStamp(id, realPosition, format));
                // Stamp numbers start at 1, so cell 0 loads stamp 1.
                StampImageHelper.loadStampAtPosition(mContext, mManager, mData, realPosition + 1, holder.mStamps[i]);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public class PngViewHolder extends AbstractHolderAdapter.ViewHolder {

        public ImageView[] mStamps = new ImageView[STAMP_COLUMN];

        public PngViewHolder(View view) {
            super(view);
            mStamps[0] = (ImageView) view.findViewById(R.id.item_gif_0);
            // The listener is read once here, so it must already be set when the holder is
            // created.
            mStamps[0].setOnClickListener(mOnClickListener);
            mStamps[1] = (ImageView) view.findViewById(R.id.item_gif_1);
            mStamps[1].setOnClickListener(mOnClickListener);
            mStamps[2] = (ImageView) view.findViewById(R.id.item_gif_2);
            mStamps[2].setOnClickListener(mOnClickListener);
            mStamps[3] = (ImageView) view.findViewById(R.id.item_gif_3);
            mStamps[3].setOnClickListener(mOnClickListener);
        }

    }

    public static class DownloadStamp {
        public int id;

        public String format;

        public int position;

        public DownloadStamp(int id, int position, String format) {
            super();
            this.id = id;
            this.position = position;
            this.format = format;
        }

    }

}
