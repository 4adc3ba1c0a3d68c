/*
 * Base for the cover-flow adapters of the stamp dialogs: each item view is inflated from
 * item_stamp_dialog and then filled by the subclass's bindView, so subclasses supply only the
 * count and the binding for each position.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.widget.FancyCoverFlowAdapter;

public abstract class AbstractStampDialogAdapter extends FancyCoverFlowAdapter {

    protected Context mContext;

    public AbstractStampDialogAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        // reusableView is ignored, so every call inflates a new view.
        View view = obtainView(parent, position);
        bindView(view, position);
        return view;
    }

    protected View obtainView(ViewGroup container, int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_stamp_dialog, container, false);
    }

    protected abstract void bindView(View view, int position);

    @Override
    public String getItem(int position) {
        return null;
    }
}
