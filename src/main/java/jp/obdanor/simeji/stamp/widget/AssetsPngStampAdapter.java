/*
 * Lays out a flat list of bundled asset stamps as rows of four image cells for a list view. The
 * row count is the symbol count rounded up to whole rows. bindView maps each cell to index
 * row*4+column, loads its image from the app assets with Picasso and hides cells past the end.
 * Tapping a cell first copies that asset into the stamp directory through prepareGif. Only if the
 * copy succeeds does it send a SELECT_GIF_INPUT event carrying the symbol to the input method
 * instance.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.gif.GifSymbol;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.obdanor.simeji.util.FileUtil;
import jp.obdanor.simeji.widget.AbstractHolderAdapter;

public class AssetsPngStampAdapter extends AbstractHolderAdapter<AssetsPngStampAdapter.PngViewHolder> {

    public static final int STAMP_COLUMN = 4;
    protected Context mContext;

    private List<GifSymbol> mData;
    private int mLineCount;
    private View.OnClickListener mOnClickListener;

    public AssetsPngStampAdapter(Context context, List<GifSymbol> words) {
        super();
        mContext = context;
        mData = words;
        // Ceiling division: 9 symbols give (9 + 3) / 4 = 3 rows, the last holding one stamp; a
        // null list gives 0 rows.
        mLineCount = ((mData != null ? mData.size() : 0) + STAMP_COLUMN - 1) / STAMP_COLUMN;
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
        int count = mData.size();
        for (int i = 0; i < STAMP_COLUMN; i++) {
            // Cells are numbered across rows, so row 2, column 1 is symbol 9.
            int realPosition = position * STAMP_COLUMN + i;
            ImageView gif = holder.mStamps[i];
            if (realPosition >= count) {
                // INVISIBLE rather than GONE keeps the empty cells' space, so the last row stays
                // aligned with full rows; clearing the drawable stops a reused row view showing an
                // earlier stamp.
                gif.setVisibility(View.INVISIBLE);
                gif.setImageDrawable(null);
            } else {
                final GifSymbol symbol = mData.get(realPosition);
                gif.setVisibility(View.VISIBLE);
                // For this cell, this listener replaces the one attached when the holder was
                // built.
                gif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the copy fails the tap does nothing; the event carries the symbol,
                        // not the copied path.
                        if (prepareGif(symbol.path) == null) {
                            return;
                        }
                        OpenWnnSimejiEvent event = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SELECT_GIF_INPUT);
                        event.obj = symbol;
                        OpenWnnSimeji.getInstance().onEvent(event);
                    }
                });
                Picasso.with(mContext.getApplicationContext()).load("file:///android_asset/" + symbol.path).into(gif);
            }
        }
    }

    /**
     * Copies the asset at path into the stamp directory once and returns the target path. Slashes
     * are stripped, so "a/b.gif" becomes "ab.gif" in one flat directory. An existing file is
     * reused without rewriting. After an IOException any partial file is deleted and null is
     * returned.
     */
    private String prepareGif(String path) {
        String newGifPath = ExternalStrageUtil.createStampDir().getAbsolutePath() + "/" + path.replaceAll("\\/", "");
        File newfile = new File(newGifPath);
        if (newfile.exists()) {
            return newGifPath;
        }
        try {
            FileUtil.write2SDFromInput(newGifPath, mContext.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
            newfile.delete();
            return null;
        }
        return newGifPath;
    }

    /**
     * Must be set before rows are created: each holder attaches the listener once, in its
     * constructor, so holders built earlier keep the old one.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public class PngViewHolder extends AbstractHolderAdapter.ViewHolder {

        /**
         * One ImageView per column, taken from the four item_gif ids of layout_gif.
         */
        public ImageView[] mStamps = new ImageView[STAMP_COLUMN];

        public PngViewHolder(View view) {
            super(view);
            mStamps[0] = (ImageView) view.findViewById(R.id.item_gif_0);
            mStamps[0].setOnClickListener(mOnClickListener);
            mStamps[1] = (ImageView) view.findViewById(R.id.item_gif_1);
            mStamps[1].setOnClickListener(mOnClickListener);
            mStamps[2] = (ImageView) view.findViewById(R.id.item_gif_2);
            mStamps[2].setOnClickListener(mOnClickListener);
            mStamps[3] = (ImageView) view.findViewById(R.id.item_gif_3);
            mStamps[3].setOnClickListener(mOnClickListener);
        }

    }

    /**
     * Value pair of a stamp id and a cell position.
     */
    public static class DownloadStamp {
        public int id;

        public int position;

        public DownloadStamp(int id, int position) {
            super();
            this.id = id;
            this.position = position;
        }

    }

}
