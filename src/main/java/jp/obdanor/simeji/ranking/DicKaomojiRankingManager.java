/*
 * Builds page and vote requests for the ranking fragment, runs each one as a RankingAsyncTask
 * through AsyncTaskManager, and hands the results to the callback. Ids the user liked are kept in
 * a set persisted in a private SharedPreferences file. The user's own added words live in a
 * ranking XML preference, while words added this session stay in memory until release merges them
 * in. A stroke-to-candidate map built from both lists lets callers reject duplicates. When the
 * server version differs from the saved one, likes and local words are wiped and the new version
 * is stored.
 */
package jp.obdanor.simeji.ranking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import jp.obdanor.simeji.AsyncTaskManager;

@SuppressWarnings("all")
public class DicKaomojiRankingManager extends AbstractRankingViewManager {
    private static final String DIC_RANKING_SHARED_FILE = "dic_ranking_shard_file";
    private static final String KEY_VERSION = "key_version";
    private static final String KEY_LIST = "key_list";
    /**
     * Version from the last isVersionChange call, sent as the issue in vote requests.
     */
    private int mCurrentVersion;

    /**
     * Maps each stroke to one candidate. A later word with the same stroke replaces the entry, so
     * only the latest one counts for duplicate checks.
     */
    private HashMap<String, String> mWordsMaps = new HashMap<String, String>();
    /**
     * Words added this session, newest first. release merges them into the stored list.
     */
    private LinkedList<DicRankingData> mNewLocalDataList = new LinkedList<DicRankingData>(); //local  data list
    /**
     * Ids the user liked. The set stays null until the first requestData, and saveHistory empties
     * it each time it saves.
     */
    private Set<String> mLocalMarkedSet; //mark local list
    private LinkedList<DicRankingData> mDataList = new LinkedList<DicRankingData>(); //added data list

    @Override
    public boolean isVersionChange(int version) {
        // Stores the version for later votes and compares it with the saved one, which defaults to
        // 0. On a mismatch it saves the new version. Likes and local words are wiped only if the
        // liked set was already loaded; the wipe saves an empty set.
        boolean isChange = false;
        mCurrentVersion = version;
        SharedPreferences sp = mContext.getSharedPreferences(DIC_RANKING_SHARED_FILE, Context.MODE_PRIVATE);
        int localVersion = sp.getInt(KEY_VERSION, 0);
        if (localVersion != version) {
            if (mLocalMarkedSet != null) {
                mLocalMarkedSet.clear();
                saveHistory();//只保留最新版的loved id信息
                clearLocalAddedDataForDifVersion(); //清空本地新增的词语
            }
            sp.edit().putInt(KEY_VERSION, version).commit();
            isChange = true;
        }
        return isChange;
    }

    //added data check
    @Override
    public void checkData(Object object, final String url) {
        // Only a LinkedList is checked. It is handed to a checkout task queued under
        // "kaomojiCheckData", which runs with the given url.
        if (object != null && object instanceof LinkedList<?>) {
            final LinkedList<DicRankingData> dataList = (LinkedList<DicRankingData>) object;
            final RankingAsyncTask task = new RankingAsyncTask(dataList, RankingConstants.TYPE_CHECKOUT_DATA, mCallback);
            AsyncTaskManager.getInstance().push("kaomojiCheckData", task, new AsyncTaskManager.IAsyncTaskExecute() {
                @Override
                public void run() {
                    task.execute(url);
                }
            });
        }

    }

    //Get排名data

    @Override
    public void requestData(int currentPage, String url) {
        // Liked ids are loaded before the request so that fitMark can apply them to the results.
        loadLocalMarkedInfo();
        ArrayList<Object> list = new ArrayList<Object>();
        final String urlStr = requestUrl(currentPage);
        final RankingAsyncTask task = new RankingAsyncTask(list, RankingConstants.TYPE_DIC_KAOMIJI_DATA, mCallback);
        AsyncTaskManager.getInstance().push("kaomojiRequestData", task, new AsyncTaskManager.IAsyncTaskExecute() {
            @Override
            public void run() {
                task.execute(urlStr);
            }
        });

    }

    private String requestUrl(int currentPage) {
        int issue = 0;
        // The issue is fixed at 0, and the page number is sent as the batch.
        return "https://ranking-api.example/viewcast?issue=" + issue + "&batch=" + currentPage + "&ol=1&new=1";
    }

    private String markUrl(DicRankingData data) {
        // The vote is 1 for a like and -1 for an unlike.
        return "https://ranking-api.example/castword?wid=" + data.mId + "&vote=" + (data.mIsMarked ? 1 : -1) + "&issue=" + mCurrentVersion;
    }


    @Override
    public void mark(Object object, String url) {
        if (object != null && object instanceof DicRankingData) {
            DicRankingData data = (DicRankingData) object;
            // The liked set is updated before the vote so that reloaded pages keep the state.
            // Before the first page request the set is null, and only the vote is sent.
            if (mLocalMarkedSet != null) {
                if (data.mIsMarked) {
                    mLocalMarkedSet.add(String.valueOf(data.mId));
                } else {
                    mLocalMarkedSet.remove(String.valueOf(data.mId));
                }
            }
            final String urlStr = markUrl(data);
            final RankingAsyncTask task = new RankingAsyncTask(null, RankingConstants.TYPE_MARK, mCallback);
            AsyncTaskManager.getInstance().push("kaomojiMark", task, new AsyncTaskManager.IAsyncTaskExecute() {
                @Override
                public void run() {
                    task.execute(urlStr);
                }
            });
        }

    }

    @Override
    public Object getLocalData() {
        // Reads the stored words and rebuilds mWordsMaps from them. Returns null when nothing is
        // stored.
        mDataList = RankingXmlData.getRankingData(mContext, "ranking_local_word_newver_pref");
        if (mDataList != null && mDataList.size() != 0) {
            if (mWordsMaps != null) {
                mWordsMaps.clear();
            }
            for (DicRankingData data : mDataList) {
                mWordsMaps.put(data.mStroke, data.mCandidate);
            }
            return mDataList;
        }
        return null;
    }

    @Override
    public void release() {
        // Persists the liked set and merges the new words before clearing the in-memory copies.
        saveHistory();
        saveLocalAddedData();
        if (mLocalMarkedSet != null) {
            mLocalMarkedSet.clear();
        }
        if (mWordsMaps != null) {
            mWordsMaps.clear();
        }
        if (mNewLocalDataList != null) {
            mNewLocalDataList.clear();
        }
    }

    //检查后的data
    @Override
    public void processLocalData(Object object) {
        LinkedList<DicRankingData> dataList = (LinkedList<DicRankingData>) object;
        if (dataList != null && dataList.size() > 0) {
            // Sorts in ascending rank order, so ranks 5, 2, 9 become 2, 5, 9. The result replaces
            // the stored list.
            Collections.sort(dataList, new Comparator<DicRankingData>() {
                @Override
                public int compare(DicRankingData lhs, DicRankingData rhs) {
                    return lhs.mRanking < rhs.mRanking ? -1 : lhs.mRanking > rhs.mRanking ? 1 : 0;
                }
            });
        }
        RankingXmlData.setRankingData(mContext, dataList, "ranking_local_word_newver_pref");
    }

    private void loadLocalMarkedInfo() {
        if (mLocalMarkedSet == null) {
            mLocalMarkedSet = new HashSet<String>();
        }
        // An empty set is reloaded from preferences. Because saveHistory empties the set, each
        // request after a save reads the stored ids again.
        if (mLocalMarkedSet.size() == 0) {
            loadList();
        }
    }

    private void loadList() {
        SharedPreferences sp = mContext.getSharedPreferences(DIC_RANKING_SHARED_FILE, Context.MODE_PRIVATE);
        Set<String> set = null;
        // The loaded set replaces mLocalMarkedSet only when one is stored.
        set = SetSharedPreferencesHandler.getStringSet(sp, KEY_LIST, set);
        if (set != null) {
            mLocalMarkedSet = set;
        }

    }

    private void saveHistory() {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(DIC_RANKING_SHARED_FILE, Context.MODE_PRIVATE).edit();
        // The set is written first and then cleared in memory.
        SetSharedPreferencesHandler.putStringSet(edit, KEY_LIST, mLocalMarkedSet);
        edit.commit();
        if (mLocalMarkedSet != null) {
            mLocalMarkedSet.clear();
        }
    }

    //退出排名前，保存添加的元素
    private void saveLocalAddedData() {
        if (mNewLocalDataList == null || mNewLocalDataList.size() == 0) {
            return;
        }
        // New words go in front of stored ones, so new [C] with stored [A, B] is saved as [C, A,
        // B].
        LinkedList<DicRankingData> dataList = RankingXmlData.getRankingData(mContext, "ranking_local_word_newver_pref");
        if (dataList != null) {
            mNewLocalDataList.addAll(dataList);
            RankingXmlData.setRankingData(mContext, mNewLocalDataList, "ranking_local_word_newver_pref");
        } else {
            RankingXmlData.setRankingData(mContext, mNewLocalDataList, "ranking_local_word_newver_pref");
        }
        mNewLocalDataList.clear();
    }

    //清空本地添加的元素不同版本
    private void clearLocalAddedDataForDifVersion() {
        if (mNewLocalDataList != null) {
            mNewLocalDataList.clear();
        }
        if (mDataList != null) {
            mDataList.clear();
        }
        // Writes the now-empty list so that the stored words are erased too.
        RankingXmlData.setRankingData(mContext, mNewLocalDataList, "ranking_local_word_newver_pref");
    }

    //添加本地元素，添加的元素
    public void addLocalData(DicRankingData data) {
        if (mNewLocalDataList != null) {
            // The word goes into both the list and the map, so isWordExist sees it immediately.
            mNewLocalDataList.addFirst(data);
            mWordsMaps.put(data.mStroke, data.mCandidate);
        }
    }

    //防止重复添加本地元素
    public boolean isWordExist(DicRankingData data) {
        // Returns true only when the stroke maps to an equal candidate. The same stroke with a
        // different candidate counts as a new word.
        return mWordsMaps.get(data.mStroke) != null && mWordsMaps.get(data.mStroke).equals(data.mCandidate) ? true : false;
    }

    public void fitMark(ArrayList<Object> dataList) {
        // Only ever sets marks to true and never clears them. It relies on requestData having
        // loaded mLocalMarkedSet first.
        for (int i = 0; i < dataList.size(); i++) {
            DicRankingData data = (DicRankingData) dataList.get(i);
            if (mLocalMarkedSet.contains(data.mId)) {
                data.mIsMarked = true;
            }
        }
    }


}
