/*
 * Backs a list of translation language pairs. Each row shows a source label, a destination label
 * and a checkbox. setData supplies the rows. setCheck marks the matching language as chosen, and
 * setShowCheck toggles the checkboxes of every row; both redraw the list. Each checkbox carries
 * its LanguageItem as tag and gets the listener from setOnLanClickListener, so a click handler can
 * read which item was tapped.
 */
package jp.obdanor.simeji.cloudservices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.List;

public class CloudTranslateListAdapter extends BaseAdapter {

    /**
     * srcId and desId are string resource ids that getView shows; language is the key that
     * setCheck compares.
     */
    public static class LanguageItem {
        public String language;
        public int srcId;
        public int desId;

        public boolean showCheck;
        public boolean setCheck;

        public LanguageItem(String language, int srcId, int desId, boolean showCheck, boolean isCheck) {
            this.language = language;
            this.srcId = srcId;
            this.desId = desId;
            this.showCheck = showCheck;
            this.setCheck = isCheck;
        }

        /**
         * Checks the item when curLan equals language. curLan must not be null, because equals is
         * called on it.
         */
        public LanguageItem(String language, int srcId, int desId, boolean showCheck, String curLan) {
            this.language = language;
            this.srcId = srcId;
            this.desId = desId;
            this.showCheck = showCheck;
            this.setCheck = curLan.equals(language);
        }
    }

    private List<LanguageItem> mDataList = new ArrayList<LanguageItem>();
    private LayoutInflater mInflater;
    private View.OnClickListener mClickListener;

    public CloudTranslateListAdapter(Context c) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list appear on the next
     * redraw. The list must not be null, because getCount calls size on it.
     */
    public void setData(List<LanguageItem> data) {
        mDataList = data;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnLanClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageItem item = mDataList.get(position);
        Holder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.cloudservice_translate_listitem, null);
            holder = new Holder();
            holder.language1 = (TextView) convertView.findViewById(R.id.cs_translate_language1);
            holder.language2 = (TextView) convertView.findViewById(R.id.cs_translate_language2);
            holder.status = (CheckBox) convertView.findViewById(R.id.cs_translate_checkbox);
            // The checkbox id is replaced by the row position, both on inflation and on reuse.
            // After that, a lookup by the layout id would fail, which is why the holder keeps the
            // reference.
            holder.status.setId(position);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            holder.status.setId(position);
        }

        // A null item leaves a recycled row showing the texts and check state of its previous
        // item.
        if (item != null) {
            holder.language1.setText(item.srcId);
            holder.language1.setVisibility(View.VISIBLE);
            holder.language2.setText(item.desId);
            holder.language2.setVisibility(View.VISIBLE);
            holder.status.setChecked(item.setCheck);

            if (item.showCheck) {
                holder.status.setVisibility(View.VISIBLE);
            } else {
                holder.status.setVisibility(View.GONE);
            }
        }

        // Tag and listener are set again on every bind, so a reused checkbox always refers to the
        // item now shown in that row.
        holder.status.setTag(item);
        holder.status.setOnClickListener(mClickListener);
        return convertView;
    }

    /**
     * Clears every row, then checks each row whose language equals lan.language. For example, with
     * [en, ja] and lan ja, en ends false and ja true. Duplicate languages would all be checked,
     * and lan need not be in the list.
     */
    public void setCheck(LanguageItem lan) {
        for (int index = 0; index < mDataList.size(); index++) {
            mDataList.get(index).setCheck = false;
            if (mDataList.get(index).language.equals(lan.language)) {
                mDataList.get(index).setCheck = true;
            }
        }
        notifyDataSetChanged();
    }

    public void setShowCheck(boolean show) {
        for (LanguageItem lan : mDataList) {
            lan.showCheck = show;
        }
        notifyDataSetChanged();
    }

    private class Holder {
        TextView language1;
        TextView language2;
        CheckBox status;
    }

}
