/*
 * Shows the detail screen for one stamp set. It reads a numeric id from the launching Uri's "id"
 * query parameter and asks the shared StampDataManager to look it up. The result arrives through
 * onFindStamp, which fills a list header (banner, texts, download button) and a list that shows
 * four previews per row. The download button calls downloadOnlineStamp, and the progress
 * callbacks, registered only between onResume and onPause, update the button when the reported id
 * matches the set's JSON "id". Tapping a preview opens a dialog fragment at that stamp's index.
 */
package jp.obdanor.simeji.stamp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampImageHelper;
import jp.obdanor.simeji.stamp.widget.StampDetailDailogAdapter;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.DownloadButtonController;

import org.json.JSONException;
import org.json.JSONObject;

public class StampDetailActivity extends FragmentActivity implements View.OnClickListener,
		StampDataManager.IFindStamp, StampDataManager.StampDownloadListener {

	public static final String		DATA				= "simeji://com.talrabex.android.input.riyu/stamp";
	public static final String		EXTRA_STAMP			= "extra_stamp";
	private ListView				mListView;
	private View					mHeaderView;
	private Button					mDownloadButton;
	private JSONObject				mStamp				= null;
	private StampDataManager		mManager			= null;
	private StampDetailDailogAdapter	mDialogAdapter		= null;
	private StampPreviewDialogFragment	mPreviewDialogFragment= null;
	private DownloadButtonController mDownloadController;
	/**
	 * Parsed from the Uri and used for isStampDownloaded checks, while the download callbacks
	 * compare against the "id" field inside mStamp instead.
	 */
	private int mId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mManager == null) {
			mManager = StampDataManager.getInstance(this);
		}
		setContentView(R.layout.activity_stamp_detail);
		// The header and list must exist before initData runs, because onFindStamp writes into
		// mHeaderView and may be called before this method returns.
		initTop();
		initListView();
		if (!initData()) {
			Toast.makeText(this, R.string.stamp_find_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Release runs only once per instance, because mManager is cleared right after.
		if (mManager != null) {
			StampDataManager.release();
			mManager = null;
		}
		super.onDestroy();
	}
	
	private boolean initData() {
		Intent intent = getIntent();
		
		if (intent != null) {
			Uri data = intent.getData();
			try {
				// A missing Uri or a missing or non-numeric id throws here. The lookup is then
				// skipped and the screen closes with an error message.
				mId = Integer.parseInt(data.getQueryParameter("id"));
				// Success here means only that the lookup was requested; a not-found result is
				// handled in onFindStamp.
				mManager.findStampById(mId, this);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	@Override
	public void onFindStamp(JSONObject data) {
		mStamp = data;
		// A null result means the id matched nothing, so the screen closes with the same message
		// that initData's failure path shows.
		if (mStamp == null) {
			Toast.makeText(this, R.string.stamp_find_error, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			TextView title = (TextView) findViewById(R.id.setting_title_text);
			title.setText(mStamp.optString("title"));
			// This has to run before the download-state check below, because initListViewData is
			// where mDownloadController is created.
			initListViewData();
			
			if (mManager != null) {
				if (mManager.isStampDownloaded(mId)) {
					mDownloadController.onDownloadSuccess();
				} else {
					mDownloadController.onDownloadFailed();
				}
			}
		}
	}
	
	private void initTop() {
		View v = findViewById(R.id.setting_title_left);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					StampDetailActivity.this.finish();
				}
			});
		}
	}
	
	private void initListView() {
		mListView = (ListView) findViewById(R.id.stamp_detail_list);
		
		mHeaderView = getLayoutInflater().inflate(R.layout.header_stamp_detail, mListView, false);
		mListView.addHeaderView(mHeaderView);
		// While no adapter is set or the adapter reports zero rows, the loading view is shown in
		// place of the list.
		mListView.setEmptyView(findViewById(R.id.loading));
	}
	
	private void initListViewData() {
		try {
			ImageView bannerView = (ImageView) mHeaderView.findViewById(R.id.stamp_detail_banner);
			StampImageHelper.loadBanner(this, mStamp, bannerView);
			
			// A missing "title" throws here, which skips the subtitle and description, although
			// the banner is already loaded. The button and adapter setup below still runs because
			// it sits outside the try.
			String title = mStamp.getString("title");
			
			TextView titleView = (TextView) mHeaderView.findViewById(R.id.stamp_detail_title);
			titleView.setText(title);
			
			TextView subtitleView = (TextView) mHeaderView.findViewById(R.id.stamp_detail_subtitle);
			subtitleView.setText(mStamp.optString("subtitle"));
			
			TextView descView = (TextView) mHeaderView.findViewById(R.id.stamp_detail_desc);
			descView.setText(mStamp.optString("desc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mDownloadButton = (Button) mHeaderView.findViewById(R.id.stamp_detail_download);
		mDownloadButton.setOnClickListener(this);
		mDownloadController = new DownloadButtonController(mDownloadButton);
		
		mAdapter = new StampDetailAdapter(this, mStamp, mManager, mStampClickListener);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Download events are received only while the screen is in the foreground; progress
		// reported during a pause is not shown.
		mManager.registerStampDownloadListener(this);
	}
	
	@Override
	protected void onPause() {
		mManager.unregisterStampDownloadListener(this);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.stamp_detail_download :
				// mStamp stays null until the lookup returns, so taps before then do nothing.
				if (mStamp != null) {
					UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_DETAIL_DOWNLOAD);
					mManager.downloadOnlineStamp(mStamp);
				}
				break;
			default :
				break;
				
		}
	}
	
	private StampDetailAdapter mAdapter;
	
	public static class StampDetailAdapter extends BaseAdapter {
		private JSONObject mDetail;
		private StampDataManager mManager;
		private Context mContext;
		private View.OnClickListener mListener;
		
		public StampDetailAdapter(Context context, JSONObject object, StampDataManager manager, View.OnClickListener listener) {
			mContext = context;
			mDetail = object;
			mManager = manager;
			mListener = listener;
		}
		
		// Each row shows up to four stamps
		@Override
		public int getCount() {
			if (mDetail != null) {
				try {
					int count = mDetail.getInt("stamp_count");
					// Integer division rounds up to whole rows. For example, 9 stamps give (9+3)/4
					// = 3 rows, 8 give 2 and 0 give none. A missing "stamp_count" also yields 0
					// rows.
					return (count + 3) / 4;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stamp_detail, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				int count = mDetail.getInt("stamp_count");
				for (int i = 0; i < 4; i++) {
					// For example, row 2 at i=1 maps to stamp index 9. If stamp_count is 9, that
					// cell and the rest of the row are hidden.
					int realPosition = position * 4 + i;
					if (realPosition < count) {
						holder.previews[i].setVisibility(View.VISIBLE);
						// The zero-based index stored here is what mStampClickListener passes to
						// showPreview, while the image loader receives the one-based number.
						holder.previews[i].setTag(realPosition);
						StampImageHelper.loadStampAtPosition(mContext, mManager, mDetail, realPosition + 1, holder.previews[i]);
					} else {
						// INVISIBLE keeps the cell's space so a short last row stays aligned.
						// Every cell's visibility is set on each bind, so recycled rows never keep
						// stale cells.
						holder.previews[i].setVisibility(View.INVISIBLE);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Being an inner class lets the holder read the adapter's mListener, so the click listener
		 * is attached once, when a row view is first inflated.
		 */
		public class ViewHolder {
			public ImageView[] previews = new ImageView[4];
			
			public ViewHolder(View view) {
				previews[0] = (ImageView) view.findViewById(R.id.item_stamp_detail_0);
				previews[0].setOnClickListener(mListener);
				previews[1] = (ImageView) view.findViewById(R.id.item_stamp_detail_1);
				previews[1].setOnClickListener(mListener);
				previews[2] = (ImageView) view.findViewById(R.id.item_stamp_detail_2);
				previews[2].setOnClickListener(mListener);
				previews[3] = (ImageView) view.findViewById(R.id.item_stamp_detail_3);
				previews[3].setOnClickListener(mListener);
			}
		}
	}
	
	private final View.OnClickListener mStampClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// Views without an Integer tag are ignored, so only cells bound by getView open a
			// preview.
			if (tag instanceof Integer) {
				showPreview(mStamp, (Integer) tag);
			}
		}
	};
	
	@Override
	public void onDownloadUpdate(int id, int percent) {
		if (mStamp != null && mDownloadController != null) {
			int stampId = mStamp.optInt("id", -1);
			if (stampId == id) {
				mDownloadController.setDownloadPercent(percent);
				// Taps are detached while progress is reported, so no second download can be
				// started; onDownloadFailed reattaches them.
				mDownloadButton.setOnClickListener(null);
			}
		}
	}
	
	@Override
	public void onDownloadFailed(int id) {
		if (mStamp != null && mDownloadController != null) {
			int stampId = mStamp.optInt("id", -1);
			if (stampId == id) {
				mDownloadController.onDownloadFailed();
				mDownloadButton.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public void onDownloadSuccess(int id) {
		if (mStamp != null && mDownloadController != null) {
			int stampId = mStamp.optInt("id", -1);
			if (stampId == id) {
				mDownloadController.onDownloadSuccess();
			}
		}
	}
	
	@Override
	public void onDownloadStart(int id) {
		if (mStamp != null && mDownloadButton != null) {
			int stampId = mStamp.optInt("id", -1);
			if (stampId == id) {
				// The button shows a waiting label and stops reacting to taps until progress or a
				// result arrives.
				mDownloadButton.setText("Pending");
				mDownloadButton.setOnClickListener(null);
			}
		}
	}

	protected void showPreview(JSONObject stamp, int position) {
		// The fragment and its adapter are created on first use and reused afterwards. The adapter
		// therefore keeps the stamp object that was passed the first time.
		if(mPreviewDialogFragment == null){
			mPreviewDialogFragment = new StampPreviewDialogFragment();
		}
		if(mDialogAdapter == null){
			mDialogAdapter = new StampDetailDailogAdapter(this, stamp, mManager);
		}
		mPreviewDialogFragment.setAdapterAndPosition(mDialogAdapter, position);
		// The not-downloaded state is checked against mId on every call, so the dialog learns the
		// set is missing before it is shown.
		if(!mManager.isStampDownloaded(mId)){
			mPreviewDialogFragment.setStampNotExist(mStamp);
		}
		// Flushing pending transactions makes isAdded reflect a show() still queued from an
		// earlier tap. This prevents the same fragment from being added twice, which
		// FragmentManager rejects with an exception.
		getSupportFragmentManager().executePendingTransactions();
		if(!mPreviewDialogFragment.isAdded()){
			mPreviewDialogFragment.show(getSupportFragmentManager(),"");
		}
	}
	
}
