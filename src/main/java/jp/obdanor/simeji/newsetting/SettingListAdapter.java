/*
 * Adapts a list of SettingListItem entries to list rows and can slot in one extra row, holding a
 * supplied ad view, at a chosen position. Rows after the ad position map back one list index. With
 * five items and an ad at 2, getCount gives 6, position 1 shows item 1, position 2 shows the ad
 * and position 3 shows item 2. Rows are recycled through a Holder, so each branch of getView
 * resets the visibility and listeners it touches.
 */
package jp.obdanor.simeji.newsetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SettingListItem> mList;
    private Context mContext;
    private View mAdView;
    /**
     * -1 means there is no ad row; any other value is the row index where the ad goes.
     */
    private int mAdPosition = -1;

    public SettingListAdapter(Context context) {
        mContext = context;
        mInflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public int getCount() {
        // A null list gives zero rows even when an ad has been added.
        return mList != null ? (mList.size() + (mAdPosition != -1 ? 1 : 0)) : 0;
    }

    public void addAd(View view, int position){
        mAdView = view;
        mAdPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.activity_setting_main_list_item, null);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.summary = (TextView) convertView.findViewById(R.id.item_summary);
            holder.iconRight = (ImageView) convertView.findViewById(R.id.item_jump);
            holder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.normal_layout);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_container);
            holder.adLayout.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A View can have only one parent, so the ad is first detached from the RelativeLayout it
        // was last added to, possibly another recycled row, before being added here.
        if (mAdPosition != -1 && mAdPosition == position) {
            holder.layout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.VISIBLE);
            if (mAdView != null) {
                if (mAdView.getParent() instanceof RelativeLayout) {
                    ((RelativeLayout) mAdView.getParent()).removeAllViews();
                }
            }
            holder.adLayout.addView(mAdView);
        } else {
            SettingListItem item;
            // Only rows past the ad shift back by one. Rows before it, and every row when there is
            // no ad, use the position directly.
            if (mAdPosition != -1 && mAdPosition < position) {
                item = mList.get(position - 1);
            } else if (mAdPosition != -1 && mAdPosition > position) {
                item = mList.get(position);
            } else {
                item = mList.get(position);
            }

            // A recycled row may have been the ad row, so its container is emptied and hidden
            // before the normal layout is shown.
            holder.adLayout.removeAllViews();
            holder.adLayout.setVisibility(View.GONE);

            holder.layout.setVisibility(View.VISIBLE);
            // A null or empty title or summary hides its TextView instead of leaving blank space.
            // Likewise, a zero icon resource below hides that ImageView.
            if(item.title != null && !"".equals(item.title)){
                holder.title.setText(item.title);
                holder.title.setVisibility(View.VISIBLE);
            }else{
                holder.title.setVisibility(View.GONE);
            }
            if(item.summary != null && !"".equals(item.summary)){
                holder.summary.setText(item.summary);
                holder.summary.setVisibility(View.VISIBLE);
            }else{
                holder.summary.setVisibility(View.GONE);
            }

            if (item.iconLeft != 0) {
                holder.icon.setImageResource(item.iconLeft);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            if (item.isShowNewMark) {
                holder.mark.setVisibility(View.VISIBLE);
            } else {
                holder.mark.setVisibility(View.GONE);
            }
            if (item.iconRight != 0) {
                holder.iconRight.setImageResource(item.iconRight);
                holder.iconRight.setVisibility(View.VISIBLE);
            } else {
                holder.iconRight.setVisibility(View.GONE);
            }
            // Clears any listener left from the row's previous use. If an item has both an intent
            // and a click, click wins because it is assigned last.
            convertView.setOnClickListener(null);
            if (mContext != null && item.intent != null){
                final SettingListItem clickItem = item;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(clickItem.intent);
                    }
                });
            }
            if (item.click != null) {
                convertView.setOnClickListener(item.click);
            }
        }
        return convertView;
    }

    public void setData(List<SettingListItem> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    public void addSettingData(SettingListItem setting) {
        // Does nothing before setData is called, and an entry already present by equals is not
        // added again.
        if (mList != null && !mList.contains(setting)) {
            mList.add(setting);
            notifyDataSetChanged();
        }
    }

    public void removeSettingData(SettingListItem setting) {
        if (mList != null) {
            mList.remove(setting);
            notifyDataSetChanged();
        }
    }

    private class Holder{
        ImageView icon;
        TextView title;
        TextView summary;
        ImageView iconRight;
        ImageView mark;
        LinearLayout layout;
        RelativeLayout adLayout;
    }
}
