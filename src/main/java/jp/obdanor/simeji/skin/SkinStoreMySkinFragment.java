/*
 * Shows the user's own skins in a list headed by one reward-campaign banner per campaign and a
 * button that starts a custom skin from a picture. On resume the skin list is loaded, and
 * onPostRun then starts a background pass that resolves each campaign's reward skin and thumbnail,
 * reloads the list and sets each banner's visibility. When billing inventory is available, a
 * background sync deletes locally stored paid skins whose product is gone and downloads listed
 * products the database lacks. The runnables and the banner structs are fragment state shared
 * between the UI thread and background work, tied together by three key strings.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Inventory;
import jp.obdanor.simeji.billing.util.SkuDetails;
import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.gcm.NotificationUtils;
import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.skin.entity.Category;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.theme.IResourcesManager;
import jp.obdanor.simeji.theme.ThemeFromFileResManager;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;
import jp.obdanor.simeji.util.UserLogIntent;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinStoreMySkinFragment extends SkinStoreFragment implements IabHelper.QueryInventoryFinishedListener  {

    private static final String TAG = SkinStoreMySkinFragment.class.getSimpleName();

    /**
     * Keys that name the three runnables; onPostRun switches on the same strings to tell their
     * results apart.
     */
    private static final String KEY_LOAD_DATA = "loadMySkinData";
    private static final String KEY_LOAD_REWARD_OLDER_THEMES = "loadRewardOlderThemes";
    private static final String KEY_SEND_APPLY_REWARD = "sendApplyReward";

    private SkinStoreAdapter mSkinAdapter;
    private ListView mSkinListView;

    private View rewardNoticeHeaderView;

    private LocalSkinOperator operator;
    /**
     * Written by both loading runnables on background threads; each also returns it as the result
     * passed to onPostRun.
     */
    private List<Object> skinMySkinsData;
    /**
     * Per instance, so the ext APK info is initialised on this fragment's first load only.
     */
    boolean init = true;

    /**
     * Static and only ever set to true in syncSkin, so a sync starts at most once per process,
     * whichever instance of this fragment calls first.
     */
    private static boolean syncing = false;

    /**
     * One entry per campaign banner, rebuilt with the header view; loadRewardOlderThemes fills in
     * the reward skins and onPostRun reads them.
     */
    private List<RewardNoticeItemStruct> noticeItemStructs = new ArrayList<RewardNoticeItemStruct>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skinstore_homepage, null);
        rewardNoticeHeaderView = initRewardNoticeView(getActivity());
        mSkinListView = (ListView) view.findViewById(R.id.root_listview);
        mSkinAdapter = new SkinStoreAdapter(getAppContext(), inflater);
        mSkinAdapter.setOnLisister(this);
        operator = new LocalSkinOperator(getAppContext());
        // The reward header is added only when the list has no header yet; the custom skin header
        // below is always added after it, so it sits under the banners. setAdapter runs later in
        // onPostRun, so both headers are in place before the list gets an adapter.
        if (mSkinListView.getHeaderViewsCount() == 0) {
            mSkinListView.addHeaderView(rewardNoticeHeaderView);
        }

        View customSkinLayout = inflater.inflate(R.layout.my_box_custom_skin, mSkinListView, false);
        customSkinLayout.findViewById(R.id.pick_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = getActivity().getIntent();
                Skin skin = new Skin();
                // Self-made skins are numbered after the stored maximum id; with the default of 4
                // the new skin gets the id skinid_selfskin_5.
                int maxIndex = SimejiPreference.getIntPreference(getActivity(), "key_self_skin_max_id", 4);
                skin = new Skin();
                skin.id = "skinid_selfskin_" + (maxIndex + 1);
                skin.categoryType = Category.LOCAL_TYPE_SELF;
                skin.displayType = Skin.DISPLAYTYPE_CUSTOMER;

                // The new skin is stored on the hosting activity's intent as well as handed to the
                // parent fragment, which does the actual picking.
                data.putExtra("skin", skin);

                pickPicture(skin, SkinManager.RESULT_PICK_PORT);
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_BANNER_ADD_BUTTON);
            }
        });

        mSkinListView.addHeaderView(customSkinLayout);

        return view;
    }

    @Override
    public void onResume() {
        // Registered before loading starts so that results for these keys reach onPostRun; they
        // are removed again in onDestroyView.
        registerCallback(KEY_LOAD_DATA, this);
        registerCallback(KEY_SEND_APPLY_REWARD, this);
        registerCallback(KEY_LOAD_REWARD_OLDER_THEMES, this);
        super.onResume();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Inventory already fetched by the activity is synced right away; otherwise the sync waits
        // for onQueryInventoryFinished.
        if(SkinStoreActivity.INV != null) {
            syncSkin(SkinStoreActivity.INV);
        }

        // The skin list is loaded on the spot, and onPostRun for this key chains the reward pass.
        ThreadManager.runImmediately(loadDataRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterCallback(KEY_LOAD_DATA);
        unRegisterCallback(KEY_SEND_APPLY_REWARD);
        unRegisterCallback(KEY_LOAD_REWARD_OLDER_THEMES);
    }

    @Override
    protected boolean useProgressView() {
        return true;
    }

    @Override
    protected boolean useTopBar() {
        return false;
    }

    /**
     * Background pass run after the first list load: refreshes campaign and older reward data,
     * then stores each banner's reward skin and parses its thumbnail.
     */
    public SimejiRunnable loadRewardOlderThemes = new SimejiRunnable(KEY_LOAD_REWARD_OLDER_THEMES) {
        @Override
        public Object onRunning() {
            try {
                RewardAdsUtils reward = RewardAdsUtils.getInstance();
                reward.parseCampaignInfo(getAppContext());
                reward.parseOlderRewardSkins(getAppContext());
                for(RewardNoticeItemStruct struct : noticeItemStructs) {
                    struct.currentRewardSkin = reward.parseRewardTheme(struct.data);
                    reward.parseBannerThumbnail(getAppContext(),struct.data);
                }

            } catch (IOException e) {
                Logging.E(TAG, e.getMessage(), e);
            } catch (JSONException e) {
                Logging.E(TAG, e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                Logging.E(TAG, e.getMessage(), e);
            } finally {
                // Runs even when parsing throws, so the skin list is reloaded and the reward step
                // in onPostRun still updates the adapter and banners.
                skinMySkinsData = SkinStoreFacade.getSkinMySkinsData(App.instance);
            }
            return skinMySkinsData;
        }
    };

    public SimejiRunnable loadDataRunnable = new SimejiRunnable(KEY_LOAD_DATA) {
        @Override
        public Object onRunning() {
            if(init) {
                initExtApkInfo();
                init = false;
            }
            skinMySkinsData = SkinStoreFacade.getSkinMySkinsData(App.instance);
            return skinMySkinsData;
        }
    };

    /**
     * Synchronized on the fragment so two background loads cannot run the ext APK setup at once.
     */
    public synchronized void initExtApkInfo() {
        SkinManager.getInstance().initExtApkInfo(getAppContext());
    }

    /**
     * Two-step chain on the UI thread: the plain list result fills the adapter and starts the
     * reward pass, whose result refills the adapter and then shows the banners, whose reward skins
     * are resolved by then.
     */
    @Override
    public void onPostRun(String key, Object result) {
        if(KEY_LOAD_DATA.equals(key)) {
            // Progress is hidden even when the adapter is null and nothing is shown.
            setProgressViewVisibility(View.GONE);
            if (mSkinAdapter != null) {
                mSkinAdapter.setData((List<Object>)result);
                mSkinAdapter.notifyDataSetChanged();
                mSkinListView.setAdapter(mSkinAdapter);

                ThreadManager.runBg(loadRewardOlderThemes);
            }
        } else if(KEY_LOAD_REWARD_OLDER_THEMES.equals(key)) {
            if(mSkinAdapter != null) {
                mSkinAdapter.setData((List<Object>)result);
                mSkinAdapter.notifyDataSetChanged();

                for(RewardNoticeItemStruct struct : noticeItemStructs) {
                    showRewardNoticeView(struct);
                }
            }
        }
    }


    /**
     * Shows or hides the reward banner of one campaign.
     */
    private void showRewardNoticeView(RewardNoticeItemStruct struct){
        RewardAdsUtils reward = RewardAdsUtils.getInstance();

        // Only the missing-reward-skin branch sets this flag. The later checks hide the view
        // without setting it, so each later check still runs and the show count is sent whenever a
        // reward skin exists.
        boolean hideBanner = false;

        // Campaigns without data are left as they are: neither shown, hidden nor counted.
        if(struct.data != null) {
            if(struct.currentRewardSkin != null) {
                Logging.D("RewardAdsUtils", "start showing banner notification");

                if(struct.expiryDateText != null) {
                    struct.expiryDateText.setText(reward.getEndTimeString(struct.data));
                }

                Drawable thumb = reward.getBannerThumDrawable(struct.data);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set first
                // to a 120 by 120 square.
                int thumbSize = 120;

                if(thumb != null ) {
                    thumb.setBounds(0,0,thumbSize, thumbSize);
                    struct.rewardNoticeText.setCompoundDrawables(thumb, null, null, null);
                }

                // An empty remind string keeps the text already in the layout.
                if(reward.getLocaleRemind(struct.data).length() > 0) {
                    struct.rewardNoticeText.setText(reward.getLocaleRemind(struct.data));
                }

                struct.rewardNoticeContent.setVisibility(View.VISIBLE);
            } else {
                hideBanner = true;
                struct.rewardNoticeContent.setVisibility(View.GONE);
                Logging.D("RewardAdsUtils", "hide banner notification, skin url error");
            }

            // After the banner is made visible, each of these checks can hide it again: too few
            // points, notifications turned off for this campaign id, or the reward theme already
            // received.
            if (!hideBanner && reward.isNotEnoughPoint(struct.data)) {
                struct.rewardNoticeContent.setVisibility(View.GONE);
                Logging.D("RewardAdsUtils", "hide banner notification, not enough point");
            }

            if (!hideBanner && !NotificationUtils.loadNeedNotificationByCampaignId(getAppContext(),struct.data.getCampaignId())) {
                struct.rewardNoticeContent.setVisibility(View.GONE);
                Logging.D("RewardAdsUtils", "hide banner notification, escaped by prefs");
            }

            if(!hideBanner && reward.hasRecievedCurrentRewardTheme(struct.data)) {
                struct.rewardNoticeContent.setVisibility(View.GONE);
                Logging.D("RewardAdsUtils", "hide banner notification, already in history");
            }

            if(!hideBanner) {
                UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_REWARD_NOTICE_VIEW_SHOW_COUNT);
            }
        }
    }

    @Override
    public void addAdIntoApp(SimejiAd simejiAd, int id) {

    }

    @Override
    public void deleteAdIntoApp(SimejiAd simejiAd, int id) {

    }

    @Override
    public void setUserLogIfExceptions(SimejiAd simejiAd, int id) {

    }

    @Override
    public void setUserLogAdRequest(SimejiAd simejiAd, int id) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadManager.cancelBgRun(loadRewardOlderThemes);
        ThreadManager.cancelBgRun(loadDataRunnable);
        ThreadManager.cancelBgRun(sendApplyReward);
    }

    /**
     * Failed inventory queries are ignored, leaving the local paid skins untouched.
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if(!result.isFailure()) {
            syncSkin(inv);
        }
    }

    /**
     * Runs on a background thread in two steps: local paid skins whose product id has no details
     * in the inventory are deleted, then every inventory product not yet in the database is
     * fetched and downloaded. A product with child ids downloads each child, parsed from JSON,
     * under the parent's type; otherwise the skin itself is downloaded with -1 as the parent type.
     */
    private void syncSkin(final Inventory inv) {
        if(!syncing) {
            syncing = true;
            ThreadManager.runBg(new SimejiRunnable("synccSkin") {
                @Override
                public Object onRunning() {
                    List<LocalSkinContent> mSkins = operator.getCostSkinWithoutExt();

                    //delete gone products
                    for(LocalSkinContent content : mSkins) {
                        if(!inv.hasDetails(content.googleId)) {
                            operator.deleteSkin(content.skinId);
                        }
                    }

                    //add products to database
                    Iterable<String> googleIds = inv.mSkuMap.keySet();
                    boolean hasSynced = false;
                    for(String gid : googleIds) {
                        SkuDetails detail = inv.mSkuMap.get(gid);
                        String googleId = detail.getSku();
                        if(!operator.hasSkin(googleId)) {
                            hasSynced = true;
                            if(googleId != null) {
                                try {
                                    Skin mSkin = SkinStoreFacade.getSkinByGid(googleId);
                                    if(mSkin != null) {
                                        if(mSkin.childIds != null && mSkin.childIds.length >= 1) {
                                            for(String cId : mSkin.childIds) {
                                                try {
                                                    JSONObject mObj = new JSONObject(cId);
                                                    Skin mCSkin = SkinStoreFacade.getSkin(mObj);
                                                    if(mCSkin != null) {
                                                        downloadSkin(mCSkin, mSkin.ptType, googleId, mSkin.note);
                                                    }
                                                } catch(Exception e) {}
                                            }
                                        } else {
                                            downloadSkin(mSkin, -1, googleId, mSkin.note);
                                        }
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Only when at least one new product was seen is the list reloaded; the result
                    // arrives in onPostRun under the load key and starts the reward pass again.
                    if(hasSynced) {
                        ThreadManager.runBg(loadDataRunnable);
                    }
                    return null;
                }
            });
        }

    }

    /**
     * Children, marked by a parent type other than -1, and skins whose type is not 1 are stored
     * under their own id with the given note. A standalone skin of type 1 is stored instead under
     * the first theme id found in its downloaded files, with its own id kept as the note. For
     * example, id abc whose files list themes t1 and t2 is saved as t1 with note abc. Nothing is
     * stored if the download fails or the files list no theme names or ids.
     */
    private void downloadSkin(final Skin mSkin, int parentType, String googleId, String note) throws IOException {
        if(mSkin != null) {
            if(parentType != -1 || mSkin.ptType != 1) {
                boolean result = SkinManager.downloadSkinGroup(mSkin.resURL, mSkin.id, mSkin);
                if(result) {
                    operator.addCostSkin(mSkin.id, mSkin.name, googleId, mSkin.ptType, note, mSkin.version);
                }
            } else {
                mSkin.note = mSkin.id;
                boolean result = SkinManager.downloadSkinGroup(mSkin.resURL, mSkin.id, mSkin);
                if(result) {
                    IResourcesManager rm = ThemeFromFileResManager.getInstance();
                    IResourcesManager.FileInfos fileInfo = rm.getFileInfo(mSkin.id);
                    if(fileInfo != null && fileInfo.getThemeNames() != null && fileInfo.getThemeNames().length > 0
                            && fileInfo.getThemeIds() != null && fileInfo.getThemeIds().length > 0) {
                        mSkin.note = mSkin.id;
                        mSkin.id = fileInfo.getThemeIds()[0];
                        if(mSkin.id != null) {
                            operator.addCostSkin(mSkin.id, mSkin.name, googleId, mSkin.ptType, mSkin.note, mSkin.version);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void pickPicture(Skin skin, int type) {
        // Assumes this fragment is hosted inside a SkinStoreMainFragment; the cast fails under any
        // other parent.
        SkinStoreMainFragment fragment = (SkinStoreMainFragment)getParentFragment();
        fragment.pickPicture(skin, type);
    }

    /**
     * Binds one banner's views into its struct so later passes can update them without looking
     * them up again.
     */
    private View initItemRewardNoticeView(Activity activity, RewardNoticeItemStruct struct) {
        View v = activity.getLayoutInflater().inflate(R.layout.reward_notice_view, null);

        struct.rewardNoticeContent = v.findViewById(R.id.reward_notice_content);

        struct.expiryDateText = (TextView) v.findViewById(R.id.reward_notice_text_expiry_date);

        struct.rewardNoticeText = (TextView) v.findViewById(R.id.reward_notice_text_main);

        Button b = (Button) v.findViewById(R.id.reward_notice_view_button);

        b.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The skin group page opens only once the reward skin has been resolved, but the
                // click is logged and the apply request sent either way.
                if(struct.currentRewardSkin != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("skin", struct.currentRewardSkin);
                    translate2SkinGroup(bundle);
                }

                UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_REWARD_NOTICE_CONFIRM_CLICK_COUNT);

                // One shared runnable carries the campaign, so a second click before it runs
                // replaces the first campaign's data.
                sendApplyReward.setCampaignData(struct.data);

                ThreadManager.runBg(sendApplyReward);

            }
        });
        return v;
    }

    private View initRewardNoticeView(Activity activity) {
        // Builds one banner item per campaign in the current campaign list; with no campaigns the
        // holder stays empty.
        LinearLayout v = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.reward_notice_view_holder, null);
        View itemView;
        RewardNoticeItemStruct struct;


        // A new list is built and swapped in, so a recreated view does not keep structs bound to
        // views that are no longer shown.
        List<RewardNoticeItemStruct> structs = new ArrayList<RewardNoticeItemStruct>();

        List<RewardAdsUtils.CampaignData> dataList = RewardAdsUtils.getInstance().getCampaignDataList();

        for(int i = 0; i< dataList.size(); i++) {
            struct = new RewardNoticeItemStruct();
            struct.data = dataList.get(i);
            itemView = initItemRewardNoticeView(activity, struct);
            v.addView(itemView);
            structs.add(struct);
        }

        noticeItemStructs = structs;
        return v;
    }

    private SendApplySimejiRunnable sendApplyReward = new SendApplySimejiRunnable(KEY_SEND_APPLY_REWARD);

    /**
     * Background task that sends the apply-reward request for the campaign last set on it.
     */
    class SendApplySimejiRunnable extends SimejiRunnable {
        private RewardAdsUtils.CampaignData data;

        public SendApplySimejiRunnable(String key) {
            super(key);
        }

        public void setCampaignData(RewardAdsUtils.CampaignData data) {
            this.data = data;
        }

        @Override
        public Object onRunning() {
            RewardAdsUtils reward = RewardAdsUtils.getInstance();
            // Skipped when no campaign was set or its id is null or empty.
            if(data != null && data.getCampaignId() != null && data.getCampaignId().length() > 0) {
                reward.sendApplyReward(getAppContext(), data);
            }

            return null;
        }
    }

    /**
     * Pairs a campaign with its resolved reward skin and its banner views; the views are set when
     * the header is built, and the skin is filled in on a background thread before onPostRun reads
     * it.
     */
    static class RewardNoticeItemStruct {
        private RewardAdsUtils.CampaignData data;
        private RewardAdsUtils.RWSkin currentRewardSkin;

        private View rewardNoticeContent;
        private TextView expiryDateText;
        private TextView rewardNoticeText;
    }
}
