/*
 * Shows hot news items as one page of the ranking screen, using RankingBaseFragment's progress and
 * network-error overlays. loadData creates a HotNewsRankingManager on first use, registers this
 * fragment as its listener and asks it for data. The manager's task answers through
 * loadDataComplete or loadDataFail. A successful load fills RankingListAdapter, reports an
 * impression and stops further fetches. Tapping a row reports a click and opens
 * NewsDetailContentActivity.
 */
package jp.obdanor.simeji.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;

public class HotNewsRankingFragment extends RankingBaseFragment implements RankingDataListener {

    /**
     * Created on the first loadData call and reused for later requests and reports; it is null
     * until then, which is why the report calls check it.
     */
    private IRankingViewManager mRankingManager;

    /**
     * Set only after a non-null result reaches the adapter; once true, loadData no longer requests
     * data, so a refresh after a success does not fetch or append the list again.
     */
    private boolean mHasLoadData = false;

    public static final HotNewsRankingFragment newInstance() {
        return new HotNewsRankingFragment();
    }

    private ListView mListView;

    private RankingListAdapter mAdapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base onCreateView fills mBundle before this runs. It is non-null only when the
        // activity gave this fragment arguments because its page is shown first, and then the data
        // is fetched here rather than on a later setUserVisibleHint.
        View mRootView = inflater.inflate(R.layout.fragment_hot_news_ranking, null);
        mListView = (ListView) mRootView.findViewById(R.id.root_listview);

        mAdapter = new RankingListAdapter(getAppContext());
        mAdapter.setOnClickListener(onClickListener);
        mListView.setAdapter(mAdapter);
        if (mBundle != null) {
            loadData();
        }
        return mRootView;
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadData() {
        super.loadData();
        Logging.D(RankingActivity.TAG, "news loadData");
        if (mRankingManager == null) {
            mRankingManager = new HotNewsRankingManager();
            mRankingManager.setCallbackListener(this);
            mRankingManager.init(getAppContext());

        }

        // Hides the shared tips view when data is loaded while it is showing, and stores true
        // under its preference key.
        if (getActivity() != null && mTipsViewStub != null && mTipsViewStub.getVisibility() == View.VISIBLE){
            mTipsViewStub.setVisibility(View.GONE);
            SimejiPreference.save(getActivity(), "key_ranking_di_tips_show_again", true, false);
        }
           

        if (!mHasLoadData) {
            mRankingManager.requestData(-1, "");
        }
        UserLog.addCount(getAppContext(), 1119);

    }

    @Override
    public void processOther() {
        super.processOther();
        UserLog.addCount(getAppContext(), 1119);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadDataComplete(Object datas, int version) {
        if (datas != null && mAdapter != null) {
            mHasLoadData = true;
            setProgressViewVisibility(View.GONE);
            setNetworkErrorViewVisibility(View.GONE);
            setNeedLoadDataWhenUserVisibleHint(false);
            mAdapter.addData((ArrayList) datas);
            if (mRankingManager != null) {
                mRankingManager.reportDataToServer(HotNewsRankingManager.TYPE_REPORT_IMP, null);
            }
        }
    }

    @Override
    public void loadDataFail() {
        // getView() is null until onCreateView has returned, for example when the request fails
        // before the view exists. The delayed path waits 50 ms, then shows the error and re-arms
        // loading for the next visibility change.
        if (getView() == null) {
            showNetworkErrorViewDelay();
        } else {
            setNetworkErrorViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void checkDataComplete() {
    }

    @Override
    public boolean versionChanged() {
        return false;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row view's tag carries its view holder and the title view's tag carries the
            // HotNewsData item; a row missing either is ignored.
            RankingListAdapter.HotNewsViewHolder holder = (RankingListAdapter.HotNewsViewHolder) v.getTag();
            if (holder != null) {
                HotNewsData data = (HotNewsData) holder.mTitleTv.getTag();
                if (data != null) {

                    if (mRankingManager != null) {
                        mRankingManager.reportDataToServer(HotNewsRankingManager.TYPE_REPORT_NEWS_CLICK, data.newsId);
                    }
                    Intent intent = new Intent(getActivity(), NewsDetailContentActivity.class);
                    intent.putExtra("title", data.title);
                    intent.putExtra("url", data.linkURL);
                    startActivity(intent);

                }
            }
        }
    };

}
