package jp.obdanor.simeji.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter whose rows keep a view holder: subclasses make the holder for a new row and bind
 * it to a position, and can reach the holder a position is shown in.
 */
public abstract class AbstractHolderAdapter<VH extends AbstractHolderAdapter.ViewHolder> extends BaseAdapter {

    public static class ViewHolder {
        public final View view;
        int position = -1;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    private final List<VH> mHolders = new ArrayList<VH>();

    protected abstract VH createViewHolder(int position, ViewGroup parent);

    protected abstract void bindView(VH holder, int position);

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = createViewHolder(position, parent);
            holder.view.setTag(holder);
            mHolders.add(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        holder.position = position;
        bindView(holder, position);
        return holder.view;
    }

    /**
     * The holder of the row now showing position, or null when none does.
     */
    public VH getViewHolderAtPosition(int position) {
        for (VH holder : mHolders) {
            if (holder.position == position) {
                return holder;
            }
        }
        return null;
    }
}
