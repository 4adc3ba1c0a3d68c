/*
 * Feeds user-made stamps, one JSON object per item, to the stamp dialog's cover flow; getItem
 * returns an item's path.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import jp.obdanor.simeji.stamp.data.StampImageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampCustomDialogAdapter extends AbstractStampDialogAdapter {

    private JSONArray mData;

    public StampCustomDialogAdapter(Context context) {
        super(context);
    }

    public void setData(JSONArray data) {
        // Only a new array reference triggers a refresh; edits inside the same array are not
        // announced here.
        if (mData != data) {
            mData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindView(View view, int position) {
        try {
            JSONObject object = mData.getJSONObject(position);
            // The item view is cast to ImageView, so the dialog item's layout root must be one; a
            // bad entry is logged and the view is left unfilled.
            StampImageHelper.loadCustomStamp(mContext, object, (ImageView) view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length() : 0;
    }

    @Override
    public String getItem(int position) {
        String path = null;
        // A null array or an out-of-range position gives null.
        if (mData != null && mData.length() > position && position >= 0) {
            try {
                path = mData.getJSONObject(position).optString("path");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
