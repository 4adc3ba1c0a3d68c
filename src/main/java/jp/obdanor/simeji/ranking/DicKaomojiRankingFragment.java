/*
 * Shows a paged ranking list of words and kaomoji where the user can share an entry, like or
 * unlike it, and add their own words. A DicKaomojiRankingManager is created on the first load. It
 * fetches each page and reports back through the RankingDataListener callbacks, which fill the
 * RankingListAdapter and drive the AutoListView footer. Words added or deleted elsewhere arrive as
 * ACTION_ADD_WORD and ACTION_DELETE_WORD broadcasts and are merged into both the adapter and the
 * manager. Liking an entry changes its count locally, broadcasts the word to the local dictionary
 * and sends a vote through the manager. When hosted by RankingActivity, destroying the fragment
 * saves the manager's state and unregisters the receiver.
 */
package jp.obdanor.simeji.ranking;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.data.FaceSymbolDataManager;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.util.SharedPlatformUtil;
import jp.obdanor.simeji.util.ToastShowHandler;
import jp.obdanor.simeji.widget.ScllorTabView;
import jp.obdanor.simeji.widget.dialog.MaterialDialog;

public class DicKaomojiRankingFragment extends RankingBaseFragment implements
        AutoListView.OnLoadListener, RankingDataListener {
    public static final DicKaomojiRankingFragment newInstance() {
        return new DicKaomojiRankingFragment();
    }

    private static final String SHARED_TEXT = "#Simejiみんなのランキング　";

    /**
     * Actions handled by dataReceiver: an ADD broadcast must carry "stroke" and "candidate"
     * extras, and a DELETE broadcast must carry "mId" and "candidate".
     */
    public static final String ACTION_DELETE_WORD = "simeji.action.delete.word";
    public static final String ACTION_ADD_WORD = "simeji.action.add.word";

    private IRankingViewManager mRankingManager;
    private AutoListView mListView; //排名列表数据
    private RankingListAdapter mAdapter;

    //User add
    private LinkedList<DicRankingData> mAddDatas;

    private ImageView mAddView; //添加button
    /**
     * The page last requested starts at 1. onLoad advances it, and loadDataFail moves it back when
     * a later page fails.
     */
    private int mCurrentPage = 1;
    /**
     * Highest page ever requested. Unlike mCurrentPage it never goes down, and onDestroy reports
     * it in the status log.
     */
    private int mMaxDownloadPage = 1;
    /**
     * Set by checkDataComplete, so the stored local additions are sent for checking only until one
     * check finishes.
     */
    private boolean mHasCheckoutData = false;
    private boolean mHasRequestDataComplete = false;
    /**
     * Set when loadDataComplete sees a new ranking version. checkDataComplete then drops the local
     * additions instead of showing them.
     */
    private boolean mIsVersionChange = false;

    /**
     * Becomes true once a non-empty page arrives. After that, further loadData calls stop
     * requesting a page.
     */
    private boolean mHasData = false;
    /**
     * Armed when the first batch fills an empty adapter and the tips preference allows it.
     * showKaomojiTips consumes and resets it.
     */
    private boolean mCanshowTips = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dictionary_ranking, null);
        mAddView = (ImageView) v.findViewById(R.id.add);
        mAddView.setOnClickListener(mClickListener);
        mListView = (AutoListView) v.findViewById(R.id.rangking_list);
        mAdapter = new RankingListAdapter(getAppContext());
        mAdapter.setOnClickListener(mClickListener);
        // The footer is added but hidden until loadDataComplete, so no load-more row shows before
        // the first page.
        mListView.addFooter();
        mListView.setFooterVisible(View.GONE);
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ADD_WORD);
        intentFilter.addAction(ACTION_DELETE_WORD);
        // On API 33 and later the receiver is registered not exported, and below it asks senders
        // for the app's signature permission, so only broadcasts sent from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getAppContext().registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getAppContext().registerReceiver(dataReceiver, intentFilter, "com.talrabex.android.input.riyu.permission.BROADCAST", null);
        }
        // Data loads here only when the base class already holds a bundle. Otherwise loading waits
        // for a later loadData call.
        if(mBundle != null) {
            loadData();
        }
        return v;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add button has its own id. Every other view routed here is a list item's share
            // or like control, which carries its DicRankingData as the view tag.
            switch (v.getId()) {
                case R.id.add: //本地添加
                    loginDicUI();
                    break;
                default: // share or like/unlike an item
                    final DicRankingData data = (DicRankingData) v.getTag();
                    // An ImageView is handled as the share button, and any other view toggles the
                    // like.
                    if (v instanceof ImageView) {
                        sendLogByBroadcast("skin_userlog_broadcast", 454, -1);
                        // A null intent means no share target was found, which shows a different
                        // toast than an intent that fails to start.
                        Intent intent = SharedPlatformUtil.doSharedToTargetTools(getAppContext(), SHARED_TEXT + data.mCandidate, null);
                        if(intent != null) {
                            try {
                                startActivity(intent);
                            } catch(ActivityNotFoundException e) {
                                Toast.makeText(getAppContext(), "Can't find share component to share", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getAppContext(), R.string.shared_tools_no_found, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The dialog appears only when liking (not unliking) a kaomoji while the
                        // like list is full and the full-list tip is still due. In every other
                        // case the toggle happens at once.
                        if (FaceSymbolDataManager.isKaomoji(data.mCandidate) && !data.mIsMarked && FaceSymbolDataManager.LikeKaomojiDataManager.isFull(getActivity()) && SimejiPreference.checkRankingFullTipsShow(getActivity())) {
                            if (getActivity() != null) {
                                MaterialDialog dialog = new MaterialDialog.Builder(getActivity(), R.string.ranking_kaomoji_dialog_title, R.string.ranking_kaomoji_dialog_ok).negativeText(R.string.ranking_kaomoji_dialog_cancel)
                                        .content(getString(R.string.ranking_kaomoji_dialog_content)).build();
                                dialog.setClickListener(new MaterialDialog.ClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        // Confirming marks the tip as done so the dialog does not
                                        // appear again, then applies the like. Cancelling leaves
                                        // the entry unchanged.
                                        SimejiPreference.finishRankingFullTipsShow(App.instance);
                                        collect(v, data);
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                                dialog.show();
                            }
                            // Returns so that the like is not applied before the user answers the
                            // dialog.
                            return;
                        }
                        collect(v, data);
                    }
                    break;
            }
        }
    };


    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ation = intent.getAction();
            if (ation.equals(ACTION_ADD_WORD)) {
                Bundle bundle = intent.getExtras();
                // A word added elsewhere has only stroke and candidate set, with no id or rank.
                // isWordExist skips it when its stroke already maps to the same candidate, so a
                // repeated broadcast adds nothing.
                DicRankingData data = new DicRankingData();
                data.mStroke = bundle.getString("stroke");
                data.mCandidate = bundle.getString("candidate");
                //防止重复添加
                if (!((DicKaomojiRankingManager) mRankingManager).isWordExist(data)) {
                    // The word is shown at the top and scrolled into view. The manager's copy is
                    // the one that gets saved on release.
                    if (mAdapter != null) {
                        mAdapter.addLocalDataToHead(data);
                        mListView.setSelection(0);
                    }
                    ((DicKaomojiRankingManager) mRankingManager).addLocalData(data);
                }
            } else if (ation.equals(ACTION_DELETE_WORD)) {
                Bundle bundle = intent.getExtras();
                // For a deleted word only the id and candidate are known. It is unliked in the
                // adapter, and the unvote goes through the manager like a normal unlike.
                DicRankingData data = new DicRankingData();
                data.mId = bundle.getString("mId");
                data.mCandidate = bundle.getString("candidate");
                data.mIsMarked = false;
                mAdapter.disLike(data);
                mRankingManager.mark(data, "");
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadData() {
        super.loadData();
        loadDataDelayAsFirstFragment();
    }

    @Override
    public void processOther() {
        super.processOther();
        showKaomojiTips();
    }

    private void loadDataDelayAsFirstFragment() {
        // The manager is built once. Its stored local additions are read at that moment and kept
        // in mAddDatas.
        if (mRankingManager == null) {
            mRankingManager = new DicKaomojiRankingManager();
            mRankingManager.init(getAppContext());
            mRankingManager.setCallbackListener(this);
            Object dataList = mRankingManager.getLocalData();
            // getLocalData returns null when nothing is stored, so mAddDatas stays null and no
            // check is run.
            if (dataList instanceof LinkedList) {
                mAddDatas = (LinkedList<DicRankingData>) dataList;
            }
        }
        // Stored additions are sent for checking until checkDataComplete sets mHasCheckoutData.
        if (!mHasCheckoutData && mAddDatas != null && mAddDatas.size() > 0) {
            mRankingManager.checkData(mAddDatas, "");
        }
        // The current page is requested only while no non-empty page has arrived yet.
        if (!mHasData) {
            mRankingManager.requestData(mCurrentPage, "");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when the host is RankingActivity. Otherwise the method ends right
        // after the base call.
        if(getActivity() == null || !(getActivity() instanceof RankingActivity)) {
            return;
        }
        if (mRankingManager != null) {
            // release persists the liked ids and the new local words before clearing its memory.
            mRankingManager.release();
        }

        getAppContext().unregisterReceiver(dataReceiver);

        if (mAdapter != null) {
            mAdapter.release();
        }
        mCanshowTips = false;
        // Passes the highest page reached as the count, so the log goes out in the bundled form of
        // sendLogByBroadcast.
        sendLogByBroadcast("skin_userlog_broadcast_status", 1, mMaxDownloadPage);

    }

    private void loginDicUI() {
        // In secret mode adding is refused with a toast. Otherwise the add dialog activity opens,
        // but only while the fragment is attached.
        if (SimejiPreference.load(App.instance, "opt_secret_mode", false, true)) {
            Toast.makeText(getAppContext(), R.string.mina_secreton_toast, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            if(getActivity() != null) {
                intent.setClass(getActivity(), DicDialogActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Toggles the like on one entry. It disables the pressed view, flips mIsMarked and moves
     * mMarkNum by one (for example, an entry with 12 likes drops to 11 on unlike). It then updates
     * the local dictionary, sends the vote and redraws the list.
     */
    private void collect(View v, DicRankingData data) {
        v.setEnabled(false);
        if (data.mIsMarked) { // True: --, changed into False
            sendLogByBroadcast("skin_userlog_broadcast", 479, -1);
            data.mIsMarked = false;
            data.mMarkNum--;
        } else {
            sendLogByBroadcast("skin_userlog_broadcast", 455, -1);
            data.mIsMarked = true;
            data.mMarkNum++;
        }
        // The local dictionary is updated before the vote is sent. Entries lacking a stroke or
        // candidate skip that step but are still voted.
        addOrDelWordToLocal(data, data.mIsMarked);
        //send to server
        mRankingManager.mark(data, "");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Broadcasts the word to the local dictionary, with isAdd telling add from remove. It then
     * shows a toast chosen by direction and by whether the candidate is a kaomoji.
     */
    private void addOrDelWordToLocal(DicRankingData data, boolean isAdd) {
        //插入本地词库
        if (data.mStroke == null || data.mCandidate == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.baidu.input.action.add.localword");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAdd", isAdd);
        bundle.putString("stroke", data.mStroke);
        bundle.putString("mId", data.mId);
        bundle.putString("candidate", data.mCandidate);
        intent.putExtras(bundle);
        getActivity().sendBroadcast(intent);
        if (isAdd) {
            // Kaomoji changes are counted in UserLog and show their tip only while its preference
            // allows. Other words always get the local-only toast.
            if (FaceSymbolDataManager.isKaomoji(data.mCandidate)) {
                UserLog.addCount(App.instance, 1045);
                if (SimejiPreference.checkRankingAddTipsShow(App.instance)) {
                    ToastShowHandler.getInstance().showToast(R.string.ranking_kaomoji_add_tips);
                    ToastShowHandler.getInstance().setShowTime(1000);
                }
            } else {
                ToastShowHandler.getInstance().showToast(R.string.mina_toast_onlylocal_success);
                ToastShowHandler.getInstance().setShowTime(1000);
            }
        } else {
            if (FaceSymbolDataManager.isKaomoji(data.mCandidate)) {
                UserLog.addCount(App.instance, 1046);
                if (SimejiPreference.checkRankingDeleteTipsShow(App.instance)) {
                    ToastShowHandler.getInstance().showToast(R.string.ranking_kaomoji_delete_tips);
                    ToastShowHandler.getInstance().setShowTime(1000);
                }
            } else {
                ToastShowHandler.getInstance().showToast(R.string.mina_toast_onlylocal_cancel);
                ToastShowHandler.getInstance().setShowTime(1000);
            }
        }
    }

    /**
     * Sends a log broadcast whose action is key. A count of -1 marks a plain event, and constant
     * goes in as a top-level extra. Any other count packs constant and count into a
     * "status_bundle" bundle, as when onDestroy sends a max page of 3.
     */
    private void sendLogByBroadcast(String key, int constant, int count) {
        Intent broadIntent = new Intent();
        broadIntent.setAction(key);
        if (count != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("skin_userlog_segment_key", constant);
            bundle.putInt("skin_userlog_broadcast_increment", count);
            broadIntent.putExtra("status_bundle", bundle);
        } else {
            broadIntent.putExtra("skin_userlog_segment_key", constant);
        }
        getAppContext().sendBroadcast(broadIntent);
    }

    /**
     * Both hooks return true, so the base fragment manages a network-error view and a progress
     * view. loadDataComplete hides the progress view and loadDataFail shows the error view.
     */
    @Override
    protected boolean useNetErrorView() {
        return true;
    }

    @Override
    protected boolean useProgressView() {
        return true;
    }

    @Override
    public void loadDataComplete(Object object, int version) {
        if (mRankingManager != null) {
            // On a new version the manager wipes stored likes and local words, and the adapter's
            // local head is reset with null.
            if (mRankingManager.isVersionChange(version)) { //Version change
                mIsVersionChange = true;
                if (mAdapter != null) {
                    mAdapter.addLocalToHead(null);
                }
            }
            mAddView.setVisibility(View.VISIBLE);//添加button显示
            // One page arrives as an ArrayList of DicRankingData. fitMark casts each element to
            // that type.
            ArrayList<Object> dataList = (ArrayList<Object>) object;

            setProgressViewVisibility(View.GONE);
            if (mListView != null) {
                mListView.setFooterVisible(View.VISIBLE);
                // An empty page sets the result size to 0 and leaves mHasData false, so a later
                // loadData asks again.
                if (dataList.size() == 0) {
                    mListView.setResultSize(0);
                } else {
                    mHasData = true;
                    setNeedLoadDataWhenUserVisibleHint(false);
                    ((DicKaomojiRankingManager) mRankingManager).fitMark(dataList);
                    // Only the first batch into an empty adapter can arm the tips. They show at
                    // once only when the activity's page is the kaomoji page; otherwise
                    // processOther shows them later.
                    if(mAdapter.getCount() == 0 && SimejiPreference.checkRankingTipsShow(getAppContext())) {
                        mAdapter.addData(dataList);
                        mCanshowTips = true;
                        if(getActivity() != null && getActivity() instanceof RankingActivity) {
                            RankingActivity activity = (RankingActivity) getActivity();
                            if(activity.mNeedShowPage == RankingActivity.PAGE_KAOM0JI) {
                                Logging.D(RankingActivity.TAG, "showKaomojiTips");
                                showKaomojiTips();
                            }
                        }
                    } else {
                        mAdapter.addData(dataList);
                    }
                    mListView.setResultSize(dataList.size());
                }
            }

        }
    }

    /**
     * Shows the tips overlay when it is armed by mCanshowTips or by the show-again preference and
     * the adapter has rows. The flag and the preference are reset before the window lookups, so a
     * failed lookup does not retry on the next call.
     */
    private void showKaomojiTips() {
        if(getActivity() != null && ((mCanshowTips || SimejiPreference.load(getActivity(), "key_ranking_di_tips_show_again", false, false)) && mAdapter != null && mAdapter.getCount() > 0)) {
            mCanshowTips = false;
            SimejiPreference.save(getActivity(), "key_ranking_di_tips_show_again", false, false);
            if(getActivity().getWindow() == null) {
                return;
            }
            View v = getActivity().getWindow().getDecorView();
            if(v == null) {
                return;
            }
            SettingTopView settingTopView = (SettingTopView) v.findViewById(R.id.top);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.tx_layout);
            ScllorTabView tabView = (ScllorTabView) v.findViewById(R.id.line);
            // The stub is inflated only once. Later calls reuse mTipsViewStub and just make it
            // visible.
            if(mTipsViewStub == null) {
                ViewStub stub = (ViewStub) v.findViewById(R.id.kaomoji_tips_view_stub);
                if(stub != null) {
                    mTipsViewStub = stub.inflate();
                } else {
                    return;
                }
            }
            if(mTipsViewStub != null) {
                mTipsViewStub.setVisibility(View.VISIBLE);
                RankingKaomojiTipsView kaomojiTipsView = (RankingKaomojiTipsView) v.findViewById(R.id.kaomoji_tips_view);
                if(kaomojiTipsView != null) {
                    kaomojiTipsView.setupView(mAdapter);
                    // The offset adds the list's top to the heights of the top bar, the text
                    // layout and the tab line. For example, 0 + 56 + 40 + 4 gives 100.
                    kaomojiTipsView.setDataViewOffsetY(mListView.getTop() + settingTopView.getHeight() + layout.getHeight() + tabView.getHeight());
                }
            }

        }
    }

    @Override
    public void loadDataFail() {
        // If page 1 fails, the error view is shown (delayed when the view does not exist yet) and
        // a reload is requested on the next visibility change. If a later page fails, mCurrentPage
        // goes back, for example from 3 to 2, so the next onLoad retries that page, and the list
        // gets result size -1.
        if (mCurrentPage == 1) {
            if (getView() == null) {
                showNetworkErrorViewDelay();
            } else {
                setNetworkErrorViewVisibility(View.VISIBLE);
                setNeedLoadDataWhenUserVisibleHint(true);
            }
        } else {
            mCurrentPage--;
            mListView.setResultSize(-1); //加载更多失败
        }
    }

    @Override
    public void checkDataComplete() {
        mHasCheckoutData = true;
        // After a version change the checked additions belong to the old ranking and are dropped.
        // Otherwise they are sorted by rank, saved, and placed at the head of the list.
        if (mIsVersionChange) { //移除对象本地列表
            if (mAddDatas != null) {
                mAddDatas.clear();
            }
        } else {
            if (mAdapter != null && mAddDatas != null) {
                if (mRankingManager != null) {
                    mRankingManager.processLocalData(mAddDatas); //保存按顺序重排的本地added元素
                }
                mAdapter.addLocalToHead(mAddDatas);//排名内的本地添加元素放在前面
            }

        }
    }

    /**
     * Always reports no change. This fragment tracks a version change through mIsVersionChange,
     * which loadDataComplete sets.
     */
    @Override
    public boolean versionChanged() {
        return false;
    }

    @Override
    public void onLoad() {
        if (mRankingManager != null) {
            mCurrentPage += 1;
            if (mMaxDownloadPage < mCurrentPage) {
                mMaxDownloadPage = mCurrentPage;
            }
            mRankingManager.requestData(mCurrentPage, "");
        }
    }
}
