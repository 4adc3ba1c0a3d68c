package jp.obdanor.simeji.ranking;

import android.content.Context;

public class AbstractRankingViewManager implements IRankingViewManager {
    protected Context mContext;

    protected RankingDataListener mCallback;

    @Override
    public void init(Context context)
    {
        mContext = context;
    }

    @Override
    public void release()
    {

    }

    @Override
    public boolean isVersionChange(int localVersionCode)
    {
        return false;
    }

    @Override
    public void processLocalData(Object datas)
    {

    }

    @Override
    public Object getLocalData()
    {
        return null;
    }

    @Override
    public void checkData(Object data, String url)
    {

    }

    @Override
    public void requestData(int page, String url)
    {

    }

    @Override
    public void mark(Object obj, String type)
    {

    }

    @Override
    public void setCallbackListener(RankingDataListener listener)
    {
        mCallback = listener;
    }

    @Override
    public void reportDataToServer(int page, Object obj)
    {

    }
}
