package jp.obdanor.simeji.ranking;

import android.content.Context;

/**
 * Data side of a ranking page: loads local and server data, votes, and reports to the server;
 * results reach the page through its RankingDataListener.
 */
public interface IRankingViewManager {
    void init(Context context);

    void release();

    boolean isVersionChange(int localVersionCode);

    void processLocalData(Object datas);

    Object getLocalData();

    void checkData(Object data, String url);

    void requestData(int page, String url);

    void mark(Object obj, String type);

    void setCallbackListener(RankingDataListener listener);

    void reportDataToServer(int page, Object obj);
}
