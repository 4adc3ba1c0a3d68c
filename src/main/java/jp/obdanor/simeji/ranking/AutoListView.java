package jp.obdanor.simeji.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.util.NetUtil;

public class AutoListView extends ListView implements AbsListView.OnScrollListener{
    private boolean isLoading;
    private boolean isLoadFull;
    private final int PAGE_SIZE = 50;

    private LayoutInflater mInflater;
    private View mFooter;
    private TextView mLoadFull;
    private TextView mFail;
    private ProgressBar mLoadingProgressBar;

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        isLoading = false;
        isLoadFull = false;
    }

    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ifNeedLoad(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void ifNeedLoad(AbsListView view, int scrollState) {
        try {
            if (!isLoading && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getPositionForView(mFooter) && !isLoadFull) {
                if (NetUtil.isConnected()) {
                    isLoading = true;
                    onLoad();
                }else{
                    mFail.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    public interface OnLoadListener {
        public void onLoad();
    }

    private OnLoadListener onLoadListener;

    public void onLoad() {
        if (onLoadListener != null) {
            mLoadFull.setVisibility(View.GONE);
            mFail.setVisibility(View.GONE);
            onLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void initView(Context context){
        mInflater = LayoutInflater.from(context);
        mFooter = mInflater.inflate(R.layout.ranking_listview_loader, null);
        mLoadFull = (TextView) mFooter.findViewById(R.id.loadFull);
        mFail = (TextView) mFooter.findViewById(R.id.fail);
        mLoadingProgressBar = (ProgressBar) mFooter.findViewById(R.id.loading);
        setOnScrollListener(this);
    }

    public void setResultSize(int resultSize) {
        if (resultSize == 0) {
            isLoadFull = true;
            isLoading = true;
            mLoadFull.setVisibility(View.VISIBLE);
            mLoadingProgressBar.setVisibility(View.GONE);
            mFail.setVisibility(View.GONE);
        } else if(resultSize == -1){
            isLoading = false;
            mLoadFull.setVisibility(View.GONE);
            mFail.setVisibility(View.VISIBLE);
        } else{
            isLoadFull = false;
            isLoading = false;
        }
    }

    public void setFooterVisible(int flag) {
        if (mFooter != null) {
            mFooter.setVisibility(flag);
        }
    }

    public void addFooter(){
        if (getFooterViewsCount() <= 0) {
            addFooterView(mFooter);
        }
    }
}
