/*
 * Shows a list of cloud skins below a header whose button opens the cloud-service login page when
 * the stored pay status is nonzero. onCreateContentView builds the list, header and adapter.
 * loadData, called from the base fragment, fetches the skin list on a background thread through
 * loadDataRunnable. The result comes back under KEY_LOADDATA to onPostRun, which fills the adapter
 * or shows the network-error view. The callback for that key is registered in onResume and removed
 * in onDestroyView, and the background run is cancelled in onDestroy.
 */
package jp.obdanor.simeji.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.IOException;
import java.util.List;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.cloudservices.CloudServicesLoginActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.util.NetUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;

import org.json.JSONException;

public class SkinStoreCloudSkinFragment extends SkinStoreFragment {
	private static final String TAG = "SkinStoreCloudSkinFragment";
	private static final String CLOUD_SKIN_URL = "http://build-server.example:8999/simeji-skins/android/themeList?category=101";
	private static final String KEY_LOADDATA="CloudSkin";
    /**
     * Passed with mMoreUrl to SkinStoreFacade.getSkinTwoColumnList as its category argument.
     */
    private int mCategoryType=10;
	private View mView;
	private ListView mListView;
	private Button mBtnOpen;
	private SkinStoreAdapter mAdapter;
	/**
	 * Written on the background thread and returned by the runnable, so a failed fetch returns
	 * what an earlier run left here, or null if none succeeded.
	 */
	private List<Object> list;
	private View mHeaderView;
    private String mMoreUrl;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logging.D(TAG, "onCreateView");
		setTopBarBg(R.drawable.activity_setting_top_bg);
		setTopbar( R.drawable.ic_cloud_services,getResources().getString(R.string.preference_cloud_service));
		mView = inflater.inflate(R.layout.skinstore_more, container, false);
		TextView tv=(TextView) mView.findViewById(R.id.setting_skin_more_tv);
		// The shared layout's text view is hidden, so this screen shows only the list.
		tv.setVisibility(View.GONE);
        // loadDataRunnable fetches from the URL stored here.
        mMoreUrl = SkinStoreFacade.getCloudSkinUrl();

		mListView = (ListView) mView.findViewById(R.id.setting_skin_more_list);
		initHeaderView(inflater);
		// Added before setAdapter, because ListView on older Android versions accepts header views
		// only before an adapter is set.
		mListView.addHeaderView(mHeaderView);
        mAdapter = new SkinStoreAdapter(getAppContext(),inflater);
        mListView.setAdapter(mAdapter);
		mAdapter.setOnLisister(this);
		return mView;
	}

	private void initHeaderView(LayoutInflater inflater) {
		// Inflated without a parent, since ListView attaches header views itself.
		mHeaderView = inflater.inflate(R.layout.cloudservice_head_login, null);
		TextView tv = (TextView) mHeaderView.findViewById(R.id.title);
		tv.setText(R.string.setting_cloud_skin_title);
		tv = (TextView) mHeaderView.findViewById(R.id.summary);
		tv.setText(R.string.setting_cloud_skin_summary);
		mBtnOpen = (Button) mHeaderView.findViewById(R.id.cs_buybtn);
		// Sets the button state once it exists; onResume calls this again, so the button follows
		// pay-status changes made while the screen was away.
		resreshStatus();
	}

	private void resreshStatus() {
		// Returns quietly while the header button has not been built yet.
		if (mBtnOpen == null) {
			return;
		}
		int payStatus = UserInfoHelper.getPayStatus( getAppContext());
		// A pay status of 0 hides the button, and any other value shows it, labelled and wired to
		// the login activity. Each refresh sets a new listener, which replaces the previous one.
		switch (payStatus) {
		case 0:
			mBtnOpen.setVisibility(View.GONE);
			break;
		default:
			mBtnOpen.setVisibility(View.VISIBLE);
			mBtnOpen.setText(R.string.cs_detail_dict_status1);
			mBtnOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserLog.addCount( getAppContext(), 1079);
					Intent it = new Intent( getAppContext(), CloudServicesLoginActivity.class);
					startActivity(it);
				}
			});
		}
	}

	@Override
	protected boolean useProgressView() {
		return true;
	}

	@Override
	protected boolean useNetErrorView() {
		return true;
	}
	
	@Override
	protected void loadData() {
		super.loadData();		
		// Without a network the fetch is skipped and the error view is shown at once. Otherwise
		// the runnable runs off the main thread and reports back through onPostRun.
		if(NetUtil.isAvailable()){
			ThreadManager.runBg(loadDataRunnable);
		} else {
			setNetworkErrorViewVisibility(View.VISIBLE);
		}
	}
	
	private SimejiRunnable loadDataRunnable = new SimejiRunnable(KEY_LOADDATA) {
		
		@Override
		public Object onRunning() {
			// IO and JSON failures are only logged, which leaves list unchanged.
			try {
				list = SkinStoreFacade.getSkinTwoColumnList(App.instance, mMoreUrl, mCategoryType);
            } catch (IOException ex) {
                Logging.E(TAG, ex.getMessage(), ex);
            } catch (JSONException ex) {
                Logging.E(TAG, ex.getMessage(), ex);
            }
			return list;
		}
	};

	@Override
	public void onResume() {
		// The same KEY_LOADDATA string names the runnable, so this registration routes its result
		// to onPostRun. It is repeated on every resume.
		registerCallback(KEY_LOADDATA, this);
		super.onResume();
		resreshStatus();
		// Redraws the rows without starting a new fetch.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterCallback(KEY_LOADDATA);
	}

	@Override
	public void onPostRun(String key, Object result) {
		super.onPostRun(key, result);
		// A result for KEY_LOADDATA hides the progress view; a non-null one fills the adapter.
		if(KEY_LOADDATA.equals(key)){
			setProgressViewVisibility(View.GONE);
			if(result == null){
				setNetworkErrorViewVisibility(View.VISIBLE);
			} else if(mAdapter != null){
				// The result is the list returned by onRunning, hence the cast to List<Object>.
				mAdapter.setData((List<Object>)result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled here, later than the callback removal in onDestroyView, so a run still going
		// between the two has no registered receiver.
		ThreadManager.cancelBgRun(loadDataRunnable);
	}

	/**
	 * The four ad hooks from the base class are empty, so this list inserts, removes and logs no
	 * ads.
	 */
	@Override
	public void addAdIntoApp(SimejiAd ad, int currentIndex) {
	}

	@Override
	public void deleteAdIntoApp(SimejiAd ad, int index_selected) {		
	}
	@Override
	public void setUserLogAdRequest(SimejiAd ad,int Position){
	}
	@Override
	public void setUserLogIfExceptions(SimejiAd ad,int Position){
	}
}
