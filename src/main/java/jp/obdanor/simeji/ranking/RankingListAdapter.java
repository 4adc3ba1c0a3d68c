/*
 * Supplies rows for an Android list that shows local entries first and then the entries appended
 * through addData. getItem maps the first getLocalSize positions into mLocalData and every later
 * position into mArrayList, and getView picks a row builder by the item's runtime class. Each
 * dictionary row reuses a DicViewHolder kept in its view's tag, and initView styles local and
 * appended entries differently. Every method that changes the data calls notifyDataSetChanged so
 * the list redraws. The click listener should be set before rows are built: hot-news rows only
 * receive it when first inflated.
 */
package jp.obdanor.simeji.ranking;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.image.URLImageView;

public class RankingListAdapter extends BaseAdapter{

    private static final String TAG = "RankingListAdapter";

    public static final int TYPE_DIC_RANKING_VIEW = 0;
    public static final int TYPE_HOT_NEWS_RANKING_VIEW = 1;

    /**
     * Appended entries, displayed after all local entries; items may be DicRankingData or
     * HotNewsData.
     */
    private ArrayList<Object> mArrayList = new ArrayList<Object>();
    /**
     * Entries displayed at the head of the list; their positions come first in getItem and
     * initView.
     */
    private LinkedList<DicRankingData> mLocalData = new LinkedList<DicRankingData>();
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener mClickListener;
    /**
     * mParams1 sizes the number badge of the first three appended rows, and mParams2 sizes every
     * other badge.
     */
    private FrameLayout.LayoutParams mParams1;
    private FrameLayout.LayoutParams mParams2;
    /**
     * Drives the enabled state of the line and number views and the selected state of the share
     * count in every dictionary row.
     */
    private boolean mIsCurrentVer = true;
    private Drawable loadingDrawableSmall;


    public void setOnClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void addData(ArrayList<Object> list) {
        mArrayList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Matches on both mId and mCandidate, clears the mark and lowers the count by one, then stops
     * at the first match.
     */
    public void disLike(DicRankingData data) {
        for (int i = 0; i < mArrayList.size(); i++) {
            DicRankingData d = (DicRankingData) mArrayList.get(i);
            if (d.mId.equals(data.mId) && d.mCandidate.equals(data.mCandidate)) {
                d.mIsMarked = false;
                d.mMarkNum--;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the local entries rather than appending to them; a null list just empties them.
     */
    public void addLocalToHead(LinkedList<DicRankingData> list) {
        mLocalData.clear();
        if (list != null) {
            mLocalData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The new entry takes position 0, so every existing row moves down by one.
     */
    public void addLocalDataToHead(DicRankingData data) {
        mLocalData.addFirst(data);
        notifyDataSetChanged();
    }

    public int getLocalSize() {
        return (mLocalData == null || mLocalData.size() == 0) ? 0 : mLocalData.size();
    }

    @Override
    public int getCount() {
        // For example, 2 local entries plus 10 appended entries give 12 rows.
        return mArrayList.size() + mLocalData.size();
    }

    @Override
    public Object getItem(int position) {
        // With 2 local entries, position 1 returns mLocalData.get(1) and position 5 returns
        // mArrayList.get(3).
        return mLocalData != null && mLocalData.size() > 0 && position < mLocalData.size() ?
                mLocalData.get(position) : mLocalData != null ? mArrayList.get(position - mLocalData.size()) : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list's own item clicks do not fire; clicks
        // arrive through listeners set on child views.
        return false;
    }

    public RankingListAdapter(Context c) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        Resources resources = mContext.getResources();
        // Dimensions are read once here and truncated to whole pixels for the badge layout params.
        mParams1 = new FrameLayout.LayoutParams((int)resources.getDimension(R.dimen.ranking_num_width),
                (int)resources.getDimension(R.dimen.ranking_num_heigh));
        mParams1.gravity = Gravity.CENTER;
        mParams2 = new FrameLayout.LayoutParams((int)resources.getDimension(R.dimen.ranking_num_width1),
                (int)resources.getDimension(R.dimen.ranking_num_heigh1));
        mParams2.gravity = Gravity.CENTER;
        loadingDrawableSmall = c.getResources().getDrawable(R.drawable.skinsotre_image_load_small);
    }

    public void release() {
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (mLocalData != null) {
            mLocalData.clear();
        }
        notifyDataSetChanged();
    }

    public void isCurrentVersionView(boolean bool) {
        this.mIsCurrentVer = bool;
    }

    /**
     * Any class other than HotNewsData is routed to the dictionary row builder.
     */
    private int getItemType(Object obj) {
        if (obj instanceof DicRankingData) {
            return TYPE_DIC_RANKING_VIEW;
        } else if (obj instanceof HotNewsData) {
            return TYPE_HOT_NEWS_RANKING_VIEW;
        }
        return TYPE_DIC_RANKING_VIEW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        Object o = getItem(position);
        // A null item yields a null view instead of an inflated row.
        if (o == null) {
            return null;
        }
        int type = getItemType(o);
        switch (type) {
            case TYPE_DIC_RANKING_VIEW:
                v = getViewForDicRanking((DicRankingData) o, position, convertView, parent);
                break;
            case TYPE_HOT_NEWS_RANKING_VIEW:
                v = getViewForHotNewsRanking((HotNewsData) o, convertView, parent);
                break;
            default:
                break;
        }
        return v;
    }

    private View getViewForHotNewsRanking(HotNewsData data, View convertView, ViewGroup parent) {
        HotNewsViewHolder hotNewsViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ranking_hot_news_layout, parent, false);
            hotNewsViewHolder = new HotNewsViewHolder();
            hotNewsViewHolder.imgView = (URLImageView) convertView.findViewById(R.id.hot_news_img);
            hotNewsViewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.news_summary);
            hotNewsViewHolder.mDateTv = (TextView) convertView.findViewById(R.id.news_date);

            convertView.setTag(hotNewsViewHolder);
            // The listener is attached only when the row is inflated, so a later
            // setOnClickListener call does not reach rows already built.
            convertView.setOnClickListener(mClickListener);
        } else {
            hotNewsViewHolder = (HotNewsViewHolder) convertView.getTag();
        }
        // The bound item is stored on the title view's tag, where code that has only the view can
        // read it back.
        hotNewsViewHolder.mTitleTv.setTag(data);
        hotNewsViewHolder.mTitleTv.setText(data.title);
        hotNewsViewHolder.mDateTv.setText(data.date);
        // The small loading drawable is passed to ImageManager with the image URL.
        hotNewsViewHolder.imgView.setImageDrawable(ImageManager.getDrawable(data.imgURL,0,0,false,null, loadingDrawableSmall));
        return convertView;
    }

    private View getViewForDicRanking(DicRankingData data, int position, View convertView, ViewGroup parent) {
        Logging.D(TAG, "position is " + position);
        DicViewHolder dicViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dictionay_ranking_item, parent, false);
            dicViewHolder = new DicViewHolder();
            dicViewHolder.line = convertView.findViewById(R.id.line);
            dicViewHolder.numTv = (TextView) convertView.findViewById(R.id.num);
            dicViewHolder.strokeLayout = (FrameLayout) convertView.findViewById(R.id.stroke_layout);
            dicViewHolder.strokeText = (TextView) convertView.findViewById(R.id.stroke_text);
            dicViewHolder.candidateText = (TextView) convertView.findViewById(R.id.candidate_text);
            dicViewHolder.exellentIv = (ImageView) convertView.findViewById(R.id.ranking_exellent);
            dicViewHolder.sharedTv = (TextView) convertView.findViewById(R.id.shared_num);
            dicViewHolder.sharedView = (ImageView) convertView.findViewById(R.id.ranking_shared);

            convertView.setTag(dicViewHolder);
        } else {
            dicViewHolder = (DicViewHolder) convertView.getTag();
        }
        initView(position, convertView, dicViewHolder);
        return convertView;
    }


    /**
     * Local rows show their stored mRanking, while appended rows show their 1-based place among
     * the appended entries.
     */
    private void initView(int position, View convertView, DicViewHolder viewHolder) {
        viewHolder.line.setEnabled(mIsCurrentVer);
        viewHolder.numTv.setEnabled(mIsCurrentVer);
        if (position < getLocalSize()) {
            int ranking = mLocalData.get(position).mRanking;
            setRankingNum(viewHolder, ranking);
            viewHolder.numTv.setLayoutParams(mParams2);
            // A ranking of Integer.MAX_VALUE swaps the number for a person icon, clearing the text
            // that setRankingNum just wrote.
            if (mLocalData.get(position).mRanking == Integer.MAX_VALUE) {
                // A mark count of zero or less hides the share count.
                if (mLocalData.get(position).mMarkNum <= 0) {
                    viewHolder.sharedTv.setVisibility(View.GONE);
                    viewHolder.sharedTv.setText("0");
                } else {
                    viewHolder.sharedTv.setVisibility(View.VISIBLE);
                    viewHolder.sharedTv.setText("" + mLocalData.get(position).mMarkNum);
                }
                viewHolder.numTv.setText("");
                viewHolder.numTv.setBackgroundResource(R.drawable.setting_icon_person);
            } else {
                viewHolder.sharedTv.setVisibility(View.VISIBLE);
                viewHolder.sharedTv.setText("" + mLocalData.get(position).mMarkNum);
                viewHolder.numTv.setBackgroundResource(R.drawable.circle_for_ranking_selector);
            }
            // Local rows are never selectable. The excellent icon is shown selected but disabled,
            // and the stroke listener is removed so a reused view does not keep an appended row's
            // listener.
            viewHolder.numTv.setSelected(false);
            viewHolder.exellentIv.setSelected(true);
            viewHolder.exellentIv.setEnabled(false);
            viewHolder.strokeLayout.setEnabled(false);
            viewHolder.strokeLayout.setOnClickListener(null);
            setData(mLocalData.get(position), viewHolder);
        } else {
            viewHolder.numTv.setSelected(true);
            // With 2 local entries, position 3 gives index 1, rank 2 and the winner_2 badge; index
            // 3 and beyond fall back to the plain circle.
            int index = position - getLocalSize();
            setRankingNum(viewHolder, index + 1);
            if (index == 0) {
                viewHolder.numTv.setLayoutParams(mParams1);
                viewHolder.numTv.setBackgroundResource(R.drawable.setting_icon_winner_1);
            } else if (index == 1) {
                viewHolder.numTv.setLayoutParams(mParams1);
                viewHolder.numTv.setBackgroundResource(R.drawable.setting_icon_winner_2);
            } else if (index == 2) {
                viewHolder.numTv.setLayoutParams(mParams1);
                viewHolder.numTv.setBackgroundResource(R.drawable.setting_icon_winner_3);
            } else {
                viewHolder.numTv.setLayoutParams(mParams2);
                viewHolder.numTv.setBackgroundResource(R.drawable.circle_for_ranking_selector);
            }

            // A count above zero is shown. Zero hides the view but still resets its text, so a
            // reused row keeps no stale number.
            if (((DicRankingData) mArrayList.get(index)).mMarkNum > 0) {
                viewHolder.sharedTv.setVisibility(View.VISIBLE);
                viewHolder.sharedTv.setText("" + ((DicRankingData) mArrayList.get(index)).mMarkNum);
            } else {
                viewHolder.sharedTv.setVisibility(View.GONE);
                viewHolder.sharedTv.setText("0");
            }

            if (!((DicRankingData) mArrayList.get(index)).mIsMarked) {
                viewHolder.exellentIv.setSelected(false);
            } else {
                viewHolder.exellentIv.setSelected(true);
            }

            // Only appended rows get a clickable stroke layout.
            viewHolder.strokeLayout.setEnabled(true);
            viewHolder.strokeLayout.setOnClickListener(mClickListener);
            setData((DicRankingData) mArrayList.get(index), viewHolder);
        }
        viewHolder.sharedTv.setSelected(mIsCurrentVer ? true : false);
    }

    /**
     * Shrinks the text as the rank grows: 7 gives size 25, 150 gives 19 and 1500 gives 14.
     */
    private void setRankingNum(DicViewHolder dicViewHolder, int ranking) {
        if (ranking <= 99) {
            dicViewHolder.numTv.setTextSize(25);
        } else if (ranking > 99 && ranking <= 999) {
            dicViewHolder.numTv.setTextSize(19);
        } else if (ranking > 999) {
            dicViewHolder.numTv.setTextSize(14);
        }
        dicViewHolder.numTv.setText("" + ranking);
    }

    /**
     * Tags both clickable views with the entry so that click handlers can read it back; the share
     * icon's listener is reset on every bind.
     */
    private void setData(DicRankingData data, DicViewHolder dicViewHolder) {
        dicViewHolder.strokeText.setText(data.mStroke.toString());
        dicViewHolder.candidateText.setText(data.mCandidate.toString());
        dicViewHolder.sharedView.setTag(data);
        dicViewHolder.sharedView.setOnClickListener(mClickListener);
        dicViewHolder.strokeLayout.setTag(data);
    }


    /**
     * Caches a dictionary row's child views so that reused rows skip findViewById.
     */
    public final class DicViewHolder {
        public View line;
        public TextView numTv;
        public FrameLayout strokeLayout;
        public TextView strokeText;
        public TextView candidateText;
        public ImageView exellentIv;
        public TextView sharedTv;
        public ImageView sharedView;
    }

    /**
     * Caches a hot-news row's image, title and date views.
     */
    public final class HotNewsViewHolder {
        public URLImageView imgView;
        public TextView mTitleTv;
        public TextView mDateTv;
    }

}
