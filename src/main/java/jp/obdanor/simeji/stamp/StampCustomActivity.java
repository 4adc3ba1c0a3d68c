/*
 * Lists the user's custom stamps in a grid, shows a preview dialog on tap, and enters a delete
 * mode on long press. Stamp data comes from the shared StampDataManager: the activity registers as
 * its listener in onResume, unregisters in onPause, and gets the custom stamp array through
 * onCustomDataChanged, which hands it to the nested adapter. In delete mode the adapter keeps one
 * selection flag per stamp. The footer's select-all and delete buttons act on those flags, and
 * deleting also returns the screen to normal mode.
 */
package jp.obdanor.simeji.stamp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.Arrays;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampImageHelper;
import jp.obdanor.simeji.stamp.widget.StampCustomDialogAdapter;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.AbstractHolderAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampCustomActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        StampDataManager.StampDataListener, AdapterView.OnItemLongClickListener {
    /**
     * The same array instance last handed to the adapter; showPreview passes it to the dialog so
     * preview positions line up with grid positions.
     */
    private JSONArray mData;
    private boolean mIsDeleteMode;
    private GridView mCustomGridView;
    private StampCustomAdapter mAdapter;

    private StampDataManager mManager;
    private StampPreviewDialogFragment mPreviewDialogFragment;
    private StampCustomDialogAdapter mDialogAdapter;
    
    private View mFooterView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stamp_custom);
		if (mManager == null) {
		    mManager = StampDataManager.getInstance(this);
		}
		initTop();
		initGridView();
		initFooterView();
	}
	
	@Override
	protected void onDestroy() {
        if (mManager != null) {
            // Releases the manager through the static release call, and only if this activity had
            // obtained it.
            StampDataManager.release();
            mManager = null;
        }
	    super.onDestroy();
	}
	
	private void initFooterView() {
	    findViewById(R.id.footer_stamp_select_all).setOnClickListener(this);
	    findViewById(R.id.footer_stamp_delete).setOnClickListener(this);
	}

    private void initGridView() {
        mCustomGridView = (GridView) findViewById(R.id.stamp_custom_grid);
        mAdapter = new StampCustomAdapter(this);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(this);
        mCustomGridView.setOnItemLongClickListener(this);
        
        mFooterView = findViewById(R.id.stamp_custom_footer);
    }
	
	private void initTop() {
        View v = findViewById(R.id.setting_title_left);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    mManager.registerDataListener(this);
	    // Each return to the screen starts outside delete mode with the footer hidden; selections
	    // are not cleared here but are reset on the next entry into delete mode.
	    switchToNormalMode();
	}
	
	@Override
	public void onBackPressed() {
	    // Back first leaves delete mode, and only in normal mode does it close the activity.
	    if (!backToNormalMode()) {
	        super.onBackPressed();
	    }
	}
	
	public boolean backToNormalMode() {
	    if (mIsDeleteMode) {
	        switchToNormalMode();
	        return true;
	    }
	    return false;
	}

	@Override
	protected void onPause() {
        mManager.unregisterDataListener(this);
	    super.onPause();
	}
    
	@Override
	public void onOnlineDataChanged(JSONArray data) {
	}

    @Override
    public void onCustomDataChanged(JSONArray data) {
        // Compares by reference, so the same array pushed again does not reset the adapter. A new
        // array replaces the data and drops all selections, because setData allocates fresh flags.
        if (mData != data && mAdapter != null) {
            mData = data;
            mAdapter.setData(data);
        }
    }

    @Override
    public void onDownloadDataChanged(JSONArray data) {
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.footer_stamp_select_all:
            if (mAdapter != null) {
                UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_CLICK_CUSTOM_SELECT_ALL);
                mAdapter.selectAll();
            }
            break;
        case R.id.footer_stamp_delete:
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_CLICK_CUSTOM_DELETE);
            if (mAdapter != null) {
                // getSelectedItems returns null when no data has arrived, and whatever it returns
                // is passed to the manager; the screen goes back to normal mode either way.
                mManager.deleteCustomStamp(mAdapter.getSelectedItems());
            }
            switchToNormalMode();
            break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIsDeleteMode) {
            if (mAdapter != null) {
                mAdapter.select(position);
            }
        } else {
            showPreview(mData, position);
        }
    }
    
    /**
     * The fragment and its adapter are created once and reused. executePendingTransactions runs
     * any earlier show that is still pending, so isAdded is current and the same fragment is not
     * shown twice.
     */
    protected void showPreview(JSONArray custom, int position) {
        if (mPreviewDialogFragment == null) {
            mPreviewDialogFragment = new StampPreviewDialogFragment();
        }
        if (mDialogAdapter == null) {
            mDialogAdapter = new StampCustomDialogAdapter(this);
        }
        mDialogAdapter.setData(custom);
        mPreviewDialogFragment.setAdapterAndPosition(mDialogAdapter, position);
		getSupportFragmentManager().executePendingTransactions();
		if (!mPreviewDialogFragment.isAdded()) {
			mPreviewDialogFragment.show(getSupportFragmentManager(), "");
		}
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        switchToDeleteMode();
        if (mAdapter != null) {
            mAdapter.select(position);
        }
        // Returning true consumes the long press, so onItemClick does not also toggle the item
        // just selected.
        return true;
    }
    
    /**
     * Selections are wiped before the footer appears; onItemLongClick then selects the pressed
     * item.
     */
    private void switchToDeleteMode() {
        mIsDeleteMode = true;
        mAdapter.setDeleteMode(mIsDeleteMode);
        mAdapter.clearSelect();
        mFooterView.setVisibility(View.VISIBLE);
    }
    
    private void switchToNormalMode() {
        mIsDeleteMode = false;
        // Only the mode and footer visibility change here, and the selection flags are kept.
        mAdapter.setDeleteMode(mIsDeleteMode);
        mFooterView.setVisibility(View.GONE);
    }

	/**
	 * Backs both modes. mSelected holds one flag per item in mData and is reallocated on each
	 * setData, and bindView shows the check overlay only in delete mode.
	 */
	public static class StampCustomAdapter extends AbstractHolderAdapter<StampCustomAdapter.StampCustomViewHolder> {
		private JSONArray mData;
		private boolean[] mSelected;
		private Context mContext;
		private boolean mIsDeleteMode;

		public StampCustomAdapter(Context context) {
			mContext = context;
		}

		public void setData(JSONArray data) {
			mData = data;
			if (data != null) {
                mSelected = new boolean[data.length()];
			} else {
			    mSelected = null;
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Collects the JSON objects whose flag is set, in grid order; for flags [true, false,
		 * true] it returns items 0 and 2. Returns null rather than an empty array when no data was
		 * ever set.
		 */
		public JSONArray getSelectedItems() {
		    JSONArray array = new JSONArray();
		    if (mSelected != null) {
    		    for (int i = 0; i< mSelected.length; i++) {
    		        if (mSelected[i]) {
    		            JSONObject obj = getItem(i);
    		            if (obj != null) {
                            array.put(obj);
    		            }
    		        }
    		    }
		    } else {
		        array = null;
		    }
    		return array;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.length();
		}

		@Override
		public JSONObject getItem(int position) {
			if (mData != null) {
				try {
					return mData.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Null when there is no data or the position can't be read as a JSON object.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}
		
        public void select(int position) {
            // Positions beyond the flag array are not toggled, but the cell is still refreshed
            // from isItemSelected, which reports false for them.
            if (mSelected != null && mSelected.length > position) {
                mSelected[position] = !mSelected[position];
            }
            // Updates the check image of the holder at that position directly instead of calling
            // notifyDataSetChanged.
            getViewHolderAtPosition(position).select.setSelected(isItemSelected(position));
        }
        
        public void clearSelect() {
            if (mSelected != null) {
                Arrays.fill(mSelected, false);
            }
            notifyDataSetChanged();
        }

        public void selectAll() {
            if (mSelected != null) {
                Arrays.fill(mSelected, true);
            }
            notifyDataSetChanged();
        }
        
        public boolean isItemSelected(int position) {
            if (mSelected != null && mSelected.length > position) {
                return mSelected[position];
            }
            return false;
        }
        
        public void setDeleteMode(boolean delete) {
            mIsDeleteMode = delete;
            notifyDataSetChanged();
        }

        @Override
        protected StampCustomViewHolder createViewHolder(int position,
                ViewGroup parent) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stmap_custom, parent, false);
            return new StampCustomViewHolder(convertView);
        }

        @Override
        protected void bindView(StampCustomViewHolder holder, int position) {
            JSONObject obj = getItem(position);
            StampImageHelper.loadCustomStamp(mContext, obj, holder.preview);
            if (mIsDeleteMode) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
            holder.select.setSelected(isItemSelected(position));
        }

        public class StampCustomViewHolder extends AbstractHolderAdapter.ViewHolder {
            private ImageView preview;
            private ImageView select;

            public StampCustomViewHolder(View view) {
                super(view);
                preview = (ImageView) view.findViewById(R.id.item_stamp_preview);
                select = (ImageView) view.findViewById(R.id.item_stamp_select);
            }
        }
    }
}
