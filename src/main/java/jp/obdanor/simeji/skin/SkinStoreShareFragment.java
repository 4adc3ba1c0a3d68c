/*
 * Shows the share page of the skin store: a list whose header holds an apply row and an ad slot,
 * followed by skins that come either from a cached static list or from a background server fetch.
 * The fetch runs through a keyed SimejiRunnable whose result comes back in onPostRun, and
 * onDestroy unregisters that key. Ad callbacks swap the header ad slot between a placeholder and a
 * loaded ad. onResume works out the local share image path that an ImageView click hands to a
 * Twitter share intent, falling back to the Twitter web intent when no matching app is found.
 */
package jp.obdanor.simeji.skin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.provider.SkinAdProvider;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.ad.utils.SimejiAdViewBuilder;
import jp.obdanor.simeji.skin.entity.Category;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.statistics.Statistics;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.SimejiAdView;
import jp.obdanor.simeji.widget.SimejiSkinItemView;

public class SkinStoreShareFragment extends SkinStoreFragment implements View.OnClickListener
		, AbstractAdManager.LoadedAdCompleteListener, SimejiRunnable.Listener {

    public static final String TAG = "SkinStoreShareFragment";

    /**
     * Destroyed in onDestroy when set; nothing shown here assigns it.
     */
    private AdView mFbAdView;
    /**
     * Container in the list header that holds either the default ad placeholder or a loaded ad,
     * replaced whole by addAdIntoApp and deleteAdIntoApp.
     */
    private RelativeLayout mFbAdLayout;
    /**
     * Base of the web fallback; shareTwitter appends an encoded text parameter with "&", since
     * this base already has a query string.
     */
    private static final String BROWSER_URL = "https://twitter.com/intent/tweet?related=Simeji&tw_p=tweetbutton";
    private EditText editext;
    private Button shareAllBtn;
    private Button shareTwitterBtn;
    private InputMethodManager imm;
    private Skin mSkin;
    private String mGroupId;
    private String mGroupName;
    private int category;
    /**
     * Index read from preferences in onResume that picks which shareimageN.png file is shared.
     */
    private int shareImageNum;
    /**
     * Absolute path of the share image, rebuilt on each onResume so it follows the current
     * preference value.
     */
    private String url;
    private LayoutInflater mInflater;
    private ListView mListView;
    private SkinStoreAdapter mAdapter;
    private View view;
    /**
     * Static, so it is shared by every instance; onDestroy resets it to false.
     */
    public static boolean mNeedFreshDetailFragment = false;
    /**
     * Key that ties the background skin fetch to its callback; registerCallback, setKey, onPostRun
     * and unRegisterCallback all use this same value.
     */
    public static final String KEY = "load_fouth_skins";
    /**
     * Runs off the main thread through ThreadManager.runBg; its return value is passed as the
     * result of onPostRun for KEY.
     */
    SimejiRunnable loadFourthSkinsRunnable = new SimejiRunnable(KEY) {
        @Override
        public Object onRunning() {
            return SkinStoreFacade.getFourSkinFromServer(App.instance,
                    "http://skins.example/simeji-skins/android/getLastThemes?");
        }
    };
    /**
     * Set by onClickSkin when the user leaves for another skin page, and cleared each time the
     * content view is created.
     */
    public boolean mNeedFresh;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        view = mInflater.inflate(R.layout.skinstore_share_new_page, null);

        mListView = (ListView) view.findViewById(R.id.root_listview);
        if (null != mListView) {
            // The header has to be added before setAdapter is called, which happens just below.
            mListView.addHeaderView(getFirstHeadLayout(App.instance));
        }

        mAdapter = new SkinStoreAdapter(App.instance, inflater);
        mAdapter.setOnLisister(this);
        mListView.setAdapter(mAdapter);

        // The provider is created lazily, so a provider kept by this instance is reused when the
        // view is created again.
        if (mSkinAdProvider == null) {
            mSkinAdProvider = new SkinAdProvider(0, this);
        }
        mSkinAdProvider.setParams(3);
        // The ad is registered only when a manager exists and the provider says it can serve an
        // ad; otherwise the header keeps its placeholder.
        if (mSkinAdProvider.getAdManager() != null && mSkinAdProvider.canProvideAd()) {
            mSkinAdProvider.setCanloadAgain(SimejiAd.SimejiAdStatus.NOT_LOADING);
            mSkinAdProvider.registerAdIntoApp();
        }

        if (null == SkinStoreActivity.FOURT_SKINS) {
            SkinStoreActivity.FOURT_SKINS = new ArrayList<Object>();
        }

        // The cached list is used only when it holds exactly two entries, since size() == 2
        // already implies size() > 0; any other size, including an empty list just created above,
        // starts a fresh server fetch.
        if(SkinStoreActivity.FOURT_SKINS.size() > 0 && SkinStoreActivity.FOURT_SKINS.size() == 2) {
            mAdapter.addData(SkinStoreFacade.getLastSkin(App.instance, SkinStoreActivity.FOURT_SKINS));
            mAdapter.notifyDataSetChanged();
        }else {
            loadFourthSkinsRunnable.setKey(KEY);
            // The callback is registered before the runnable is started so that a fast result
            // still reaches onPostRun.
            registerCallback(KEY, this);
            ThreadManager.runBg(loadFourthSkinsRunnable);
        }

        // Fragment arguments fill the skin and group fields that onClick and getFmt read later.
        Bundle args = getArguments();
        mSkin = (Skin) args.getParcelable("skin");
        mGroupId = args.getString("group_id");
        mGroupName = args.getString("group_name");
        category = args.getInt("group_category_type");

        setTopbar(0, this.getResources().getString(R.string.skin_share_topbar_title));

        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_SHARE_IN);

        mNeedFresh = false;
        return view;
    }

    @Override
    public void onPreRun(String key) {
        super.onPreRun(key);
    }

    @Override
    public void onPostRun(String key, Object result) {
        super.onPostRun(key, result);
        // Results with another key or a null result are ignored, and so is a result that arrives
        // before the adapter exists.
        if(key != null&& key.equals(KEY) && result != null && null != mAdapter) {
            mAdapter.addData((List) result);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list header in code: a white 60dp row with an icon and an apply label, and below
     * it the ad container that starts with a placeholder.
     */
    private View getFirstHeadLayout(Context context) {
        RelativeLayout rly = new RelativeLayout(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        rly.setLayoutParams(lp);
        rly.setBackgroundColor(0xfff2f2f2);
        RelativeLayout firstRly = new RelativeLayout(context);
        // Ids are set so the RIGHT_OF and BELOW rules can point at these views inside their
        // RelativeLayouts.
        firstRly.setId(100);
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 60));
        firstRly.setBackgroundColor(Color.WHITE);
        rlLp.setMargins(DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 8), DensityUtil.dp2px(context, 12), 0);

        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 30), DensityUtil.dp2px(context, 30));
        ivLp.leftMargin = DensityUtil.dp2px(context, 4);
        ivLp.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setImageDrawable(context.getResources().getDrawable(R.drawable.apply_icon));
        iv.setId(2);
        firstRly.addView(iv, ivLp);

        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvLp.leftMargin = DensityUtil.dp2px(context, 4);
        tvLp.addRule(RelativeLayout.RIGHT_OF, iv.getId());
        tvLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setGravity(Gravity.CENTER);
        tv.setText(R.string.skin_apply_text);
        tv.setId(1);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(18);
        firstRly.addView(tv, tvLp);

        rly.addView(firstRly, rlLp);

        RelativeLayout.LayoutParams fbLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fbLp.setMargins(DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 8), DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 12));
        fbLp.addRule(RelativeLayout.BELOW, firstRly.getId());
        mFbAdLayout = new RelativeLayout(context);
        // The cover width is the screen width minus 24dp, which matches the 12dp left and right
        // margins; for example a 1080px screen at density 3 gives 1080 - 72 = 1008px.
        SimejiAdView defaultView = new SimejiAdViewBuilder(App.instance)
                .buildSimejiAdView(null, R.layout.fb_native_ad_for_default_view)
                .setAdCoverWidth((int) DensityUtil.widthPixels - DensityUtil.dp2px(App.instance, 24))
                .returnSimejiAdView();
        mFbAdLayout.addView(defaultView);
        rly.addView(mFbAdLayout, fbLp);

        return rly;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to 0 when the preference is unset, which gives the path <simeji
        // dir>/shareimage0.png.
        this.shareImageNum = SimejiPreference.getIntPreference(getAppContext(), "key_sd_share_skin_num", 0);
        File e = ExternalStrageUtil.createSimejiDir();
        this.url = new String(e.getAbsolutePath() + File.separator + "shareimage" + shareImageNum + ".png");

        if (null != mSkinAdProvider) {
            mSkinAdProvider.setParams(3);
        }
        // When the provider can no longer serve an ad, the header falls back to the placeholder,
        // reusing the delete callback with no ad and index -1.
        if (null != mSkinAdProvider && !mSkinAdProvider.canProvideAd()) {
            deleteAdIntoApp(null, -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTopbarClick() {
        super.onTopbarClick();
    }

    @Override
    public void onBackPressed() {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_SHARE_BACK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Only clicks on ImageView instances start a share; any other view passed to this listener
        // is ignored.
        if (v instanceof ImageView) {
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_SHARE_TWITTER);
            // Reads fields of mSkin, so the "skin" argument must have been supplied before a click
            // arrives.
            Statistics.reportSkin(mSkin.id, mGroupId, mSkin.name, mGroupName, category,
                    mSkin.category_second, mSkin.isNew, mSkin.type,
                    Statistics.LOCATION_SHARE, Statistics.SKIN_SHARE_TWITTER);
            shareTwitter(this.url);
        }
    }

    /**
     * Prefers a chooser limited to installed Twitter activities; with no match it opens the tweet
     * web intent through ACTION_VIEW in a new task.
     */
    private void shareTwitter(String imgUrl) {
        Intent share = findTwitterClient(imgUrl, "");
        if (share == null) {
            // No Twitter app installed: fall back to the web intent
            Uri uri = Uri.parse(BROWSER_URL + "&" + "text="
                    + Uri.encode(getFmt() + " " + (this.editext != null ? this.editext.getText() : "")));
            share = new Intent(Intent.ACTION_VIEW, uri);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(share);
    }

    /**
     * Queries the activities that accept ACTION_SEND with image/jpeg and keeps those whose package
     * or activity name, lowercased, contains the Twitter package name; it returns null when none
     * match or none are found.
     */
    private Intent findTwitterClient(String imgPath, String text) {
        final String packageName = "com.twitter.android";
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        List<ResolveInfo> resInfo = getAppContext().getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("image/jpeg");
                if (info.activityInfo.packageName.toLowerCase().contains(packageName) ||
                        info.activityInfo.name.toLowerCase().contains(packageName)) {
                    // The share text is getFmt() plus a space plus the given text; shareTwitter
                    // passes "", so the text ends with a trailing space.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, getFmt() + " " + text);

                    // A non-empty path to an existing regular file is attached as EXTRA_STREAM
                    // with type image/jpg; a non-empty path that does not resolve keeps image/jpeg
                    // with no stream; an empty or null path switches to text/plain.
                    if (imgPath != null && !imgPath.equals("")) {
                        File f = new File(imgPath);
                        if (f != null && f.exists() && f.isFile()) {
                            targetedShare.setType("image/jpg");
                            Uri u = Uri.fromFile(f);
                            targetedShare.putExtra(Intent.EXTRA_STREAM, u);
                        }
                    } else {
                        targetedShare.setType("text/plain");
                    }
                    // Pinning the package makes each intent go to that Twitter activity's app
                    // only.
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            if (targetedShareIntents != null && targetedShareIntents.size() > 0) {
                // The first match becomes the chooser's main target and is removed from the list,
                // so it is not also listed among the initial intents added next.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select twitter client to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        }
        return null;
    }

    /**
     * Opens a general image share chooser with the same text format as the Twitter path; it does
     * nothing when no skin was passed in.
     */
    private void shareAll(String imgUrl) {
        if(mSkin != null) {
            Intent intent = new Intent();
            intent.setAction("skin_userlog_broadcast");
            Intent intent1 = new Intent();
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setAction(Intent.ACTION_SEND);
            intent1.setType("image/*");
            intent1.putExtra(Intent.EXTRA_TEXT, getFmt() + " " + this.editext.getText());
            // Uri.fromFile is used without checking that the file exists, so the stream may point
            // at a file that is not there yet.
            if (imgUrl != null) {
                File f = new File(imgUrl);
                Uri uri = Uri.fromFile(f);
                if (uri != null) {
                    intent1.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
            try {
                startActivity(Intent.createChooser(intent1, "Share your skin"));
            } catch (ActivityNotFoundException e) {
                SettingMyskinPopupDialogFragment settingMyskinPopupFragment = new SettingMyskinPopupDialogFragment();
                settingMyskinPopupFragment.setStyle(0, R.style.dialogNoTitleDialogInstructionClose);
                Bundle args = new Bundle();
                args.putString("YESNO_DIALOG_FRAGMENT_TITLE", this.getString(R.string.preference_my_skin_no_activity_gallery_found));
                args.putBoolean("YESNO_DIALOG_SHOW_YES_BUTTON", true);
                args.putBoolean("YESNO_DIALOG_SHOW_NO_BUTTON", false);
                args.putString("YESNO_DIALOG_YES_BUTTON_TITLE","ok");
                settingMyskinPopupFragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(settingMyskinPopupFragment, "simeji_dialog_fragment");
                // The state-loss-tolerant commit lets the dialog be added even after the
                // fragment's state has been saved, where a plain commit would throw.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Builds the share message: the localized template with "&amp;" turned into "&", then a space
     * and a download URL.
     */
    private String getFmt() {
        Resources resources = getAppContext().getResources();
        String fmt = resources.getString(R.string.preference_keyboard_preview_share_change_skin_text)
                .replace("&amp;", "&");
        String urlStr = resources.getString(R.string.simeji_download_url);

        if (mSkin.displayType != 1 && mSkin.ptType != 0) {
            if (fmt != null && fmt.length() > 0 && mSkin.name != null && !mSkin.name.equals("")) {
                fmt += " " + mSkin.name;
            }
            if (mSkin.isApk()) {
                urlStr = "https://play.google.com/store/apps/details?id=" + mSkin.note;
            }
        }
        return fmt + " " + urlStr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mFbAdView != null) {
            mFbAdView.destroy();
        }
        // Unregistering stops a fetch that finishes after destruction from calling back into this
        // fragment.
        unRegisterCallback(KEY);
        mNeedFreshDetailFragment = false;
    }

    @Override
    public void addAdIntoApp(SimejiAd adObject, int lastLoadedCountIndex) {
        if(mFbAdLayout != null){
            mFbAdLayout.removeAllViews();
            SimejiAdView view = new SimejiAdViewBuilder(App.instance)
                    .buildSimejiAdView(adObject, R.layout.fb_native_ad_for_normal_view)
                    .setAdCoverWidth((int)DensityUtil.widthPixels - DensityUtil.dp2px(App.instance, 24))
                    .setAdSoicalVisible(false).returnSimejiAdView();
            mFbAdLayout.addView(view);
        }
    }

    @Override
    public void deleteAdIntoApp(SimejiAd adObject, int lastLoadedCountIndex) {
        if(mFbAdLayout != null) {
            mFbAdLayout.removeAllViews();
            SimejiAdView defaultView = new SimejiAdViewBuilder(App.instance)
                    .buildSimejiAdView(null, R.layout.fb_native_ad_for_default_view)
                    .setAdCoverWidth((int)DensityUtil.widthPixels - DensityUtil.dp2px(App.instance, 24))
                    .returnSimejiAdView();
            mFbAdLayout.addView(defaultView);
        }
    }

    @Override
    public void setUserLogIfExceptions(SimejiAd adObject, int lastLoadedCountIndex) {

    }

    @Override
    public void setUserLogAdRequest(SimejiAd adObject, int lastLoadedCountIndex) {

    }

    @Override
    public void onClickSkin(Skin skin) {
        UserLog.addCount(App.instance, UserLog.INDEX_SHARE_SKIN_CLICK_COUNT);
        mNeedFresh = true;
            Bundle bundle = new Bundle();
            bundle.putParcelable("skin", skin);
            // Marks the opened page as reached from the home page.
            bundle.putBoolean("from_homepage",true);
            if (skin.jumptype == 1){
                translate2SkinPreview(bundle);
            } else if(skin.jumptype == 0) {
                translate2SkinGroup(bundle);
            }
    }

    @Override
    public void onClickMore(Category category) {
        super.onClickMore(category);
    }

    @Override
    public void onClickApply(Skin skin, SimejiSkinItemView itemView) {
        super.onClickApply(skin, itemView);
    }
}
