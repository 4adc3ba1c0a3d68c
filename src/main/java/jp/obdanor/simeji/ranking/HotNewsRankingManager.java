/*
 * Builds the request URLs for the hot news list and for its impression and click reports, and
 * queues RankingAsyncTask instances through AsyncTaskManager. Each run callback executes its task
 * with the finished URL. List requests carry the manager's callback, so results come back to the
 * listener. Report tasks get a null callback, so their outcome is delivered nowhere.
 */
package jp.obdanor.simeji.ranking;

import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.AsyncTaskManager;

public class HotNewsRankingManager extends AbstractRankingViewManager {

    /**
     * Report kinds accepted by reportDataToServer; any other value builds and queues nothing.
     */
    public static final int TYPE_REPORT_IMP = 0;
    public static final int TYPE_REPORT_NEWS_CLICK = 1;

    @Override
    public void requestData(int currentPage, String url) {
        final RankingAsyncTask task = new RankingAsyncTask(null, RankingConstants.TYPE_HOT_NEWS_DATA, mCallback);
        // The task is executed only inside run, so AsyncTaskManager decides when it starts, under
        // the key "HotNewsRequest".
        AsyncTaskManager.getInstance().push("HotNewsRequest", task, new AsyncTaskManager.IAsyncTaskExecute() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append(RankingConstants.URL_HOT_NEWS);
                sb.append("uid=");
                sb.append(SimejiPreference.getUserId(mContext));
                sb.append("&os=android");
                task.execute(sb.toString());
            }
        });
    }

    @Override
    public void reportDataToServer(int type, final Object data) {
        final StringBuffer sb = new StringBuffer();
        final RankingAsyncTask task = new RankingAsyncTask(null, RankingConstants.TYPE_REPORT_DATA, null);
        switch (type) {
            case TYPE_REPORT_IMP: {
                sb.append(RankingConstants.URL_HOT_NEWS_IMP);
                sb.append("uid=");
                sb.append(SimejiPreference.getUserId(mContext));
                sb.append("&os=android");
                AsyncTaskManager.getInstance().push("impression", task, new AsyncTaskManager.IAsyncTaskExecute() {
                    @Override
                    public void run() {
                        task.execute(sb.toString());
                    }
                });
                break;
            }
            case TYPE_REPORT_NEWS_CLICK: {
                // data must be the news id as a String, or the cast throws ClassCastException.
                // Example: id 42 and user u1 give the click base plus
                // news_id=42&uid=u1&os=android.
                String id = (String) data;
                sb.append(RankingConstants.REALSE_URL_HOT_NEWS_CLICK);
                sb.append("news_id=");
                sb.append(id);
                sb.append("&uid=");
                sb.append(SimejiPreference.getUserId(mContext));
                sb.append("&os=android");
                // Uses the news id as the queue key, unlike the fixed keys used for the list and
                // impression requests.
                AsyncTaskManager.getInstance().push(id, task, new AsyncTaskManager.IAsyncTaskExecute() {
                    @Override
                    public void run() {
                        task.execute(sb.toString());
                    }
                });
                break;
            }
            default:
                break;
        }

    }

    private void processReport() {

    }

}
