package jp.obdanor.simeji.cloudservices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the cloud services screen (layout activity_cloudservices_list_item: item_icon,
 * item_title, item_summary, setting_right_icon). A Checkbox row shows its switch state on the
 * right instead of its arrow. A tap runs the row's click listener.
 */
public class CloudServicesListAdapter extends BaseAdapter {

    private Context mContext;
    private List<CloudServicesListItem> mData = new ArrayList<CloudServicesListItem>();
    /**
     * entrance tells where the screen was opened from (100 from an ad); the rows do not depend
     * on it.
     */
    public CloudServicesListAdapter(Context context, int entrance) {
        mContext = context;
    }

    public void setData(List<CloudServicesListItem> data) {
        mData = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_cloudservices_list_item, parent, false);
        }
        CloudServicesListItem item = mData.get(position);
        ((ImageView) convertView.findViewById(R.id.item_icon)).setImageResource(item.iconLeft);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.item_summary)).setText(item.summary);
        ImageView right = (ImageView) convertView.findViewById(R.id.setting_right_icon);
        if (item.type == CloudServicesListItem.CSType.Checkbox) {
            right.setImageResource(item.switchStatus == 1 ? R.drawable.cloudservice_chek_on : R.drawable.cloudservice_check_off);
        } else {
            right.setImageResource(item.iconRight);
        }
        convertView.setOnClickListener(item.click);
        return convertView;
    }
}
