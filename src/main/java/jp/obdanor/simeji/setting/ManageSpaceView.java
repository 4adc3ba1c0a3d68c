/*
 * RelativeLayout holding a list of checkable rows plus Clear and Cancel buttons. onFinishInflate
 * builds the row adapter from the title and summary string arrays and wires the list and buttons;
 * tapping a row flips both its checkbox and the adapter's flag, and Clear hands the adapter's flag
 * array to the listener. setChecked only takes effect once inflation has created the adapter, so
 * it must be called after the layout is set.
 */
package jp.obdanor.simeji.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

public class ManageSpaceView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Both buttons get these ids in onFinishInflate, replacing their layout ids, and onClick
     * compares against them.
     */
    public static final int ID_BUTTON_CLEAR = 0x01;
    public static final int ID_BUTTON_CANCEL = 0x02;

    /**
     * Off, so each row's summary text is set but hidden.
     */
    private static final boolean UI_NEED_SUMMARY = false;

    private ManageSpaceAdapter mAdapter;
    private ManageSpaceViewListener mListener;

    public interface ManageSpaceViewListener {
        void onClearClick(boolean[] checks);
        void onCancelClick();
    }

    public ManageSpaceView(Context context) {
        super(context);
    }

    // This constructor is used by LayoutInflater
    public ManageSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManageSpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The array is kept by reference and later toggled in place; it needs at least one entry per
     * row, or getView indexes past its end.
     */
    public void setChecked(boolean[] checks) {
        if (mAdapter != null) {
            mAdapter.setChecks(checks);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        ListView mListView = (ListView) findViewById(R.id.manage_space_list);
        if (mListView != null) {
            mAdapter = new ManageSpaceAdapter(getContext());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
        Button clearBtn = (Button) findViewById(R.id.manage_space_clear);
        // After this the button can no longer be found by its layout id.
        clearBtn.setId(ID_BUTTON_CLEAR);
        clearBtn.setOnClickListener(this);
        Button cancelBtn = (Button) findViewById(R.id.manage_space_cancel);
        cancelBtn.setId(ID_BUTTON_CANCEL);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            mAdapter.onItemClick(view, position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ID_BUTTON_CLEAR) {
            // Nothing is sent when no listener is set or the list was absent from the layout.
            if (mListener != null && mAdapter != null) {
                mListener.onClearClick(mAdapter.getChecks());
            }
        } else if (v.getId() == ID_BUTTON_CANCEL) {
            if (mListener != null) {
                mListener.onCancelClick();
            }
        }
    }

    public void setListener(ManageSpaceViewListener listener) {
        mListener = listener;
    }

    class ManageSpaceAdapter extends BaseAdapter {
        private Context mContext;
        private CharSequence[] mDataItemTitles;
        private CharSequence[] mDataItemSummarys;
        private boolean[] mChecks;

        /**
         * Rows come from the titles array; the summaries array needs at least as many entries, and
         * every flag starts false.
         */
        public ManageSpaceAdapter(Context context) {
            mContext = context;
            mDataItemTitles = getResources().getTextArray(R.array.manage_space_titles);
            mDataItemSummarys = getResources().getTextArray(R.array.manage_space_summarys);
            mChecks = new boolean[mDataItemTitles.length];
        }

        @Override
        public int getCount() {
            return mDataItemTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return mDataItemTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are re-bound below from the arrays, so a reused view shows the right
            // title and check state.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.manage_space_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.manage_space_title);
            title.setText(mDataItemTitles[position]);
            TextView summary = (TextView) convertView.findViewById(R.id.manage_space_summary);
            summary.setText(mDataItemSummarys[position]);
            summary.setVisibility(UI_NEED_SUMMARY ? View.VISIBLE : View.GONE);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.manage_space_checkbox);
            checkBox.setChecked(mChecks[position]);
            return convertView;
        }

        public void onItemClick(View view, int position) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.manage_space_checkbox);
            // The checkbox is flipped directly and the flag in step with it, so no data-set
            // refresh is needed.
            checkBox.setChecked(!checkBox.isChecked());
            mChecks[position] = !mChecks[position];
        }

        public void setChecks(boolean[] checks) {
            mChecks = checks;
        }

        /**
         * Returns the live array, not a copy, so later row taps still change what the caller
         * holds.
         */
        public boolean[] getChecks() {
            return mChecks;
        }
    }
}
