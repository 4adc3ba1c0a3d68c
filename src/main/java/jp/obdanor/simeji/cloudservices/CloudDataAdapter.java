/*
 * The adapter holds the caller's list and a set of ids whose status change is in flight.
 * setCloudItemLoading adds an id and redraws with the spinner; setCloudItemCheck takes the new
 * status and removes the id; setData replaces the list and forgets every pending id. All rows
 * share one click listener for the check, and the item tag tells it which row was tapped.
 */
package jp.obdanor.simeji.cloudservices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Rows of the cloud dictionary list (layout cloudservice_dictdetail_listitem: tvDicName,
 * tvDicSummary, the check image dictionary_item_checkbox and the spinner loading). The check
 * shows status 1 as on and carries its item as tag; while an item's change is pending the
 * spinner replaces the check.
 */
public class CloudDataAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedList<CloudDataListItem> mData = new LinkedList<CloudDataListItem>();
    private Set<String> mLoadingIds = new HashSet<String>();
    private View.OnClickListener mCheckListener;
    private boolean mShowCheck = true;

    public CloudDataAdapter(Context context) {
        mContext = context;
    }

    public void setCheckedChangeListener(View.OnClickListener listener) {
        mCheckListener = listener;
    }

    /**
     * The list is held by reference, not copied, and no redraw is requested here.
     */
    public void setData(LinkedList<CloudDataListItem> data) {
        mData = data;
        mLoadingIds.clear();
    }

    /**
     * When false, no row shows either the check or the spinner at the next redraw.
     */
    public void showCheck(boolean show) {
        mShowCheck = show;
    }

    public void setCloudItemLoading(CloudDataListItem item) {
        mLoadingIds.add(item.id);
        notifyDataSetChanged();
    }

    /**
     * Takes the status of the given item (matched by id) and ends its loading state.
     */
    public void setCloudItemCheck(CloudDataListItem item) {
        mLoadingIds.remove(item.id);
        for (CloudDataListItem data : mData) {
            // Every item with a matching id is updated; items with a null id never match.
            if (data.id != null && data.id.equals(item.id)) {
                data.setStatus(item.status);
            }
        }
        notifyDataSetChanged();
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
        // The id is the row position, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous item's visibility, picture, tag and listener,
        // so all of them are set again below for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cloudservice_dictdetail_listitem, parent, false);
        }
        CloudDataListItem item = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tvDicName)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tvDicSummary)).setText(item.desc);

        ImageView check = (ImageView) convertView.findViewById(R.id.dictionary_item_checkbox);
        View loading = convertView.findViewById(R.id.loading);
        boolean isLoading = mLoadingIds.contains(item.id);
        check.setVisibility(mShowCheck && !isLoading ? View.VISIBLE : View.GONE);
        loading.setVisibility(mShowCheck && isLoading ? View.VISIBLE : View.GONE);
        check.setImageResource(item.status == 1 ? R.drawable.cloudservice_chek_on : R.drawable.cloudservice_check_off);
        check.setTag(item);
        check.setOnClickListener(mCheckListener);
        return convertView;
    }
}
