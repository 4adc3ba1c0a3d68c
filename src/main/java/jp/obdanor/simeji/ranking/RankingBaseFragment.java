/*
 * Base for ranking pages. It wraps each subclass's content view in a frame with a progress view
 * and a network-error ViewStub, and decides from visibility changes when to fetch data.
 * onCreateView reads the arguments before calling onCreateContentView, so subclasses can already
 * see mBundle there. A fragment with arguments loads itself during creation; one without waits for
 * setUserVisibleHint(true) while visible, and keeps retrying until a subclass clears the need-load
 * flag. The two overlays hide each other and stay inert unless a subclass opts in through
 * useProgressView and useNetErrorView.
 */
package jp.obdanor.simeji.ranking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;

public class RankingBaseFragment extends Fragment {

    private View mView;

    private ViewStub networkErrorStub;

    private View progressView;

    protected Bundle mBundle;

    /**
     * True means the next visible setUserVisibleHint calls loadData; false sends it to
     * processOther instead.
     */
    private boolean mNeedLoadData = true;

    protected IRankingViewManager mRankingManager;

    /**
     * Static, so one instance is shared by every ranking fragment.
     */
    protected static View mTipsViewStub;

    protected Handler mHandler = new Handler();

    /**
     * Used when the view is not yet available: after 50 ms on this fragment's Handler, it shows
     * the error overlay and re-arms loading for the next time the page becomes visible.
     */
    protected void showNetworkErrorViewDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RankingBaseFragment.this.setNetworkErrorViewVisibility(View.VISIBLE);
                setNeedLoadDataWhenUserVisibleHint(true);
            }
        }, 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBundle = getArguments();
        
        // Arguments mark the page that loads in onCreateContentView, so the first visibility
        // change must not load it a second time.
        if(mBundle != null) {
            mNeedLoadData = false;
        }
        
        View view = getView(inflater, container, savedInstanceState);
        
        // Returning true consumes every touch that reaches the root, so touches do not pass
        // through to views under the page.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        
        return view;
    }

    private View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout baseView = (FrameLayout) inflater.inflate(R.layout.skinstore_progress_networkerror_notopbar, null);
        initNetProgressView(baseView);

        View contentView = onCreateContentView(inflater, container, savedInstanceState);
        // Index 0 puts the content under the progress and error overlays already in the frame.
        baseView.addView(contentView, 0);
        // Kept so setNetworkErrorViewVisibility can find the refresh button before getView()
        // returns a view.
        mView = baseView;
        return mView;
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is added and shown, so earlier hints trigger nothing
        // and are only recorded by super.
        if (isVisibleToUser && isVisible() && mNeedLoadData) {//如果是第一次加载
            loadData();
        } else if (isVisibleToUser && isVisible()) {//如果已经有缓存了，加载其它
            processOther();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initNetProgressView(View view) {
        networkErrorStub = (ViewStub) view.findViewById(R.id.network_error_vs);
        progressView = view.findViewById(R.id.progressview);
        progressView.setClickable(false);
    }

    /**
     * Subclasses call this first, so the progress view appears, and hides the error view, before
     * their request starts.
     */
    public void loadData() {
        if(useProgressView()) {
            setProgressViewVisibility(View.VISIBLE);
        }
    }

    public void processOther(){
        
    }

    public void setProgressViewVisibility(int visibility) {
        if(!useProgressView()){
            return;
        }
        if (progressView == null) {
            return;
        }
        // Showing one overlay hides the other. Each calls the other only with GONE, and the GONE
        // branch makes no call back, so the two cannot recurse.
        if (visibility == View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
            setNetworkErrorViewVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    public void setNetworkErrorViewVisibility(int visibility) {
        if(!useNetErrorView()){
            return;
        }
        if (networkErrorStub == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            setProgressViewVisibility(View.GONE);
            // Making the stub visible inflates its layout the first time, so the refresh button
            // can only be found after this line.
            networkErrorStub.setVisibility(View.VISIBLE);
            Button refreshBtn = null;
            if(getView() != null) {
                refreshBtn = ((Button) getView().findViewById(R.id.refresh));
            } else if(mView != null) {
                refreshBtn = ((Button) mView.findViewById(R.id.refresh));
            } else {
                return;
            }
            if (refreshBtn != null) {
                refreshBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Calls the subclass's loadData, so a tap shows progress and retries the
                        // request.
                        loadData();
                    }
                });
            }
        } else {
            networkErrorStub.setVisibility(visibility);
        }
    }

    protected Context getAppContext() {
        Activity activity = getActivity();
        // Falls back to the application-wide context when the fragment is detached and
        // getActivity() returns null.
        return activity != null ? activity.getApplicationContext() : App.instance.getApplicationContext();
    }

    protected boolean useProgressView() {
        return false;
    }

    protected boolean useNetErrorView() {
        return false;
    }

    protected void setNeedLoadDataWhenUserVisibleHint(boolean need) {
        mNeedLoadData = need;
    }

    interface ProcessListener {
        void doProcess();
    }
}
