/*
 * Cover-flow adapter for one downloaded stamp set in the detail dialog: it has one item per stamp
 * in stamp_count, and StampImageHelper loads each item by its 1-based number.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampImageHelper;

import org.json.JSONObject;

public class StampDetailDailogAdapter extends AbstractStampDialogAdapter {

    private JSONObject object;
    private StampDataManager mManager;

    public StampDetailDailogAdapter(Context context, JSONObject stamp, StampDataManager manager) {
        super(context);
        object = stamp;
        mManager = manager;
    }

    @Override
    public int getCount() {
        // A null object or a missing count gives 0 items.
        return object != null ? object.optInt("stamp_count") : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the file name relative to the set, always with png: id 7 at position 0 gives
        // 7/001.png.
        return String.format(Locale.ROOT, "%d/%03d.png", object.optInt("id"), position + 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected void bindView(View view, int position) {
        StampImageHelper.loadStampAtPosition(mContext, mManager, object, position + 1, (ImageView) view);
    }

}
