/*
 * Runs one tab of a skin store as a list fragment: a banner pager, a category strip and, on the
 * "Recommend" tab, a native-ad container sit as list headers above the skin list, and the "More"
 * tab adds a footer that pages in more skins on scroll. Work is done by keyed SimejiRunnable jobs
 * started through ThreadManager, and results come back to onPostRun under the key each job
 * carries; registerCallback and unRegisterCallback decide which keys are listened for. Applying a
 * skin goes onClickApply, then downloadZip, then onPostRun, then BuyOrApply, and from there to
 * either apply or the billing flow, whose purchase callback also ends in apply. The shared list
 * data holds skins and groups, plus an ad View at index 3 that addAdIntoApp and deleteAdIntoApp
 * manage. The flags mLoadEnable, mIsLoading and mCancleThread coordinate paging and teardown
 * between the UI thread and background jobs.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.provider.SkinAdProvider;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.ad.utils.SimejiAdViewBuilder;
import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Inventory;
import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.image.URLImageView;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.rewardads.RewardAdActivity;
import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.skin.entity.Banner;
import jp.obdanor.simeji.skin.entity.Category;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.skin.entity.SkinCategory;
import jp.obdanor.simeji.skin.entity.SkinGroup;
import jp.obdanor.simeji.statistics.Statistics;
import jp.obdanor.simeji.theme.DefaultTheme;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.KeyboardPreviewView;
import jp.obdanor.simeji.theme.SelectedThemeFromExtFile;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.theme.WallpaperTheme;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.FileUtil;
import jp.obdanor.simeji.util.NetUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.util.Util;
import jp.obdanor.simeji.widget.AaImageView;
import jp.obdanor.simeji.widget.AdViewPager;
import jp.obdanor.simeji.widget.CirclePageIndicator;
import jp.obdanor.simeji.widget.MarqueeTextView;
import jp.obdanor.simeji.widget.SimejiAdView;
import jp.obdanor.simeji.widget.SimejiSkinItemView;

import org.json.JSONException;

/**
 * Implements the ad-load, purchase-finished, inventory-query and banner-click callbacks, so the ad
 * provider, the billing helper and AdAdapter all report back into this one fragment and share its
 * fields.
 */
public class SkinStoreHomepageFragment extends SkinStoreFragment implements
		AbstractAdManager.LoadedAdCompleteListener,
		IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.QueryInventoryFinishedListener, AaImageView.OnBannerClickListener {
	public static final String FRAGMENT_NAME = "fragment_name";
	/**
	 * Index the ad callbacks use for the single ad shown in mAdLayout; the other index handled
	 * here, 3, means an ad View placed into data at position 3.
	 */
	public static final int HEAD_FB_AD_POSITION = -1;
	/**
	 * Unlike the per-tab keys built in onCreateContentView, this key is the same for every
	 * instance of the fragment.
	 */
	private static final String KEY_LOADSKINZIP = "skinstoreLoadSkinZip";
	private static final String TAG = SkinStoreHomepageFragment.class.getSimpleName();
	/**
	 * key : skinstoreLoadSkinZip
	 *
	 * @see KEY_LOADSKINZIP
	 */
	public SimejiRunnable downloadZip = new SimejiRunnable(KEY_LOADSKINZIP) {
		// Resolves the group behind mDownLaodSkin, downloads its zip into the temp skin directory,
		// unzips it, and returns the SkinGroup. A null group, a rejected path, a failed download,
		// a missing file, a failed unzip or an IO or JSON error all make it return null, which
		// onPostRun reports with a toast.
		public Object onRunning() {
			Log.d("Tove", "downloading");
			String filePath = null;
			try {
				// mDownLaodSkin is assigned in onClickApply just before this job starts, so this
				// reads the skin the user last tapped.
				SkinGroup skinGroup = SkinStoreFacade.getSkinGroup(mDownLaodSkin.resURL);
				if (skinGroup == null)
					return null;
				String tmpDir = ExternalStrageUtil.createSkinTmpDir()
						.getAbsolutePath();
				// The zip is named after the group id; for example, a temp dir /t with id 42 gives
				// /t/42.zip.
				String zipPath = tmpDir
						+ File.separator
						+ skinGroup.id
						+ ".zip";
				// The id comes from parsed server data, so the composed path must resolve to
				// somewhere under tmpDir. An id such as "../x" fails isInsideDir, and the job
				// returns before anything is written.
				if (!isInsideDir(tmpDir, zipPath))
					return null;
				// filePath is assigned only after the check passes, so the finally block can only
				// delete a path that passed it.
				filePath = zipPath;
				boolean ret = SkinManager.downloadZipFile(skinGroup.themeurl, filePath);
				if (!ret)
					return null;
				File file = new File(filePath);
				if (file == null || !file.exists())
					return null;
				// Only a successful unzip returns the group; a failed one falls through to the
				// final return null.
				ret = FileUtil.unZipForSkinGroup(file.getPath());
				if (ret)
					return skinGroup;
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} finally {
				// The downloaded zip is deleted on success and failure alike; a null filePath
				// means nothing was downloaded, so there is nothing to delete.
				if (filePath != null)
					FileUtil.delete(filePath);
			}
			return null;
		}
	};
	/**
	 * Builds the list and its headers. The tab name from the arguments is used first to make the
	 * job keys unique per tab, so several tabs can load at once without their results crossing.
	 * Headers are then added in order: banner pager, category strip, and the ad container on
	 * "Recommend" only. All are added before setAdapter.
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			skinUrl = bundle.getString("key_skin_url");
			tabName = bundle.getString("category_name");
			if (tabName != null) {
				// For example, the tab "More" gives the keys loadHomeSkinsMore and
				// loadHomeMoreSkinsMore. Without a tab name, the field defaults are kept.
				key_load_skins = "loadHomeSkins" + tabName;
				key_load_more_skins = "loadHomeMoreSkins" + tabName;
				key_load_present = "loadpresent" + tabName;
				key_load_reward_banner = "loadRewardBanner" + tabName;
			}
		}
		// Only the "More" tab pages, so only there is the more-data job keyed and the scroll
		// paging switched on.
		if (tabName != null && tabName.equals("More")) {
			loadMoreDataRunnable.setKey(key_load_more_skins);
			mLoadEnable = true; // more 的时候再允许加载。
			mIsLoading = false;
		}
		loadDataRunnable.setKey(key_load_skins);
		loadPresentRunnable.setKey(key_load_present);
		loadRewardBanner.setKey(key_load_reward_banner);
		// The view is inflated with a null root, so the layout's root parameters are not applied
		// here; the fragment base receives the returned view.
		View contentView = inflater.inflate(R.layout.skinstore_homepage, null);
		mSkinListView = (ListView) contentView.findViewById(R.id.root_listview);
		headerView = getHeaderView(getActivity());
		if (headerView != null) {
			mSkinListView.addHeaderView(headerView);
		}
		// 分类:
		horizontalView = getCategoryView();
		if (horizontalView != null) {
			mSkinListView.addHeaderView(horizontalView);
		}
		mAdLayout = getAdContainerView();
		// Other tabs still create mAdLayout but never attach it, so ads sent to index -1 there
		// only fill an unattached view.
		if (tabName != null && mAdLayout != null && tabName.equals("Recommend")) {
			mSkinListView.addHeaderView(mAdLayout);
		}
		mSkinAdapter = new SkinStoreAdapter(App.instance, inflater);
		mSkinListView.setAdapter(mSkinAdapter);
		mSkinAdapter.setOnLisister(this);
		// The provider is kept in a field that outlives onDestroyView, so a recreated view reuses
		// the same provider instead of making a new one.
		if (mSkinAdProvider == null) {
			mSkinAdProvider = new SkinAdProvider(0,this);
		}
		return contentView;
	}

	DownloadDialog downLoadSkinDialog;

	/**
	 * from_where becomes the category query value, and the URL is left ending in "&" so later
	 * parameters can be appended. For example, from_where 3 yields a URL ending in category=3&.
	 */
	public static SkinStoreHomepageFragment newInstance(String key_listview, int from_where) {
		SkinStoreHomepageFragment skinStoreFragment = new SkinStoreHomepageFragment();
		Bundle bundle = new Bundle();
		// 使用不同的网络接口获得不同页面的皮肤请求
		bundle.putString("key_skin_url", "http://skins.example/store-skins/android/homepage?category="
				+ String.valueOf(from_where) + "&");
		bundle.putString("category_name", key_listview);
		skinStoreFragment.setArguments(bundle);
		return skinStoreFragment;
	}

	@Override
	protected boolean useTopBar() {
		return false;
	}

	/**
	 * Clears the cancel flag before callbacks are registered and super.onResume runs, so jobs
	 * started from here on are not skipped. After that it removes any ad slot the provider can no
	 * longer fill and updates the network error view.
	 */
	@Override
	public void onResume() {
		setThreadCancleOrNot(false); // 可以加载
		registerCallback(key_load_reward_banner, this);
		registerCallback(key_load_skins, this);
		super.onResume();
		if (mSkinAdapter != null) {
			mSkinAdProvider.setParams(1);
		}
		// The provider is asked twice: after setParams(1), a false canProvideAd removes the header
		// ad at -1, and after setParams(2), a false one removes the list ad at index 3.
		if (mSkinAdProvider != null && !mSkinAdProvider.canProvideAd()) {
			deleteAdIntoApp(null, HEAD_FB_AD_POSITION);
		}
		if (mSkinAdapter != null) {
			mSkinAdProvider.setParams(2);
		}
		if (mSkinAdProvider != null && !mSkinAdProvider.canProvideAd()) {
			deleteAdIntoApp(null, 3);
		}
		// When online, this only refreshes the existing adapter; fetching is left to loadData.
		if (NetUtil.isAvailable()) {
			if (mSkinAdapter != null) {
				mSkinAdapter.notifyDataSetChanged();
				setNetworkErrorViewVisibility(View.GONE);
			}
		} else {
			// Per the existing note, this clears the loaded mark so a later loadData tries again.
			// The error view is shown only when nothing was ever loaded, so cached content stays
			// visible offline.
			hadLoadData = false; // 可以加载数据
			if (!mHasData) {
				setNetworkErrorViewVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Tears down in order. The cancel flag is set first, so jobs that have not yet reached the
	 * network skip their fetch. Callbacks are unregistered, so late results are not delivered to a
	 * dead view. Jobs are cancelled, adapters detached, queued image loads dropped, the footer
	 * removed, and native ads unregistered and destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mCancleThread is read by the background jobs before each network call.
		setThreadCancleOrNot(true); // 不能往下加载
		unRegisterCallback(key_load_reward_banner);
		unRegisterCallback(key_load_skins);
		unRegisterCallback(KEY_LOADSKINZIP);
		if (tabName != null && tabName.equals("More")) {
			unRegisterCallback(key_load_more_skins);
			ThreadManager.cancelBgRun(loadMoreDataRunnable);
		}
		if (adAdapter != null) {
			adAdapter.stopHandler();
		}
		adAdapter = null;
		ThreadManager.cancelBgRun(loadDataRunnable);
		ThreadManager.cancelBgRun(downloadZip);
		ThreadManager.cancelBgRun(loadRewardBanner);
		if (mSkinListView != null) {
			mSkinListView.setAdapter(null);
		}
		// Drops image loads still queued for the list rows being discarded.
		ThreadManager.imageExecutor.getQueue().clear();
		mSkinAdapter = null;
		if (adViewPager != null) {
			adViewPager.setAdapter(null);
		}
		ThreadManager.imageExecutor.getQueue().clear();
		// The adapter is cleared before the footer is removed from the list.
		if (mSkinListView != null && mSkinListView.getFooterViewsCount() > 0) {
			mSkinListView.setAdapter(null);
			mSkinListView.removeFooterView(footerView);
		}
		if (mAdLayout != null) {
			mAdLayout.removeAllViews();
		}
		// Each native ad is unregistered from its view before being destroyed.
		if (mHeadAd != null) {
			mHeadAd.unregisterView();
			mHeadAd.destroy();
		}
		if (mChildAd != null) {
			mChildAd.unregisterView();
			mChildAd.destroy();
		}
		if(mSkinAdProvider != null){
			mSkinAdProvider.unregisterAdIntoApp();
		}
	}

	/**
	 * Inflates the banner header and stores the pager and indicator in fields that onPostRun fills
	 * once banners arrive.
	 */
	private View getHeaderView(Activity parent) {
		LayoutInflater inflater = parent.getLayoutInflater();
		View view = inflater.inflate(R.layout.skinstore_homepage_ad, null);
		adViewPager = (AdViewPager) view.findViewById(R.id.adviewpager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		return view;
	}

	/**
	 * Builds the paging footer in code: a large progress bar over a "loading" label. Both are kept
	 * in fields so onPostRun can hide the bar and change the text when the last page has been
	 * reached.
	 */
	private View getFooterView(Activity parent) {
		LinearLayout linearLayout = new LinearLayout(parent);
		ColorDrawable drawable = new ColorDrawable(0xfff2f2f2);
		linearLayout.setBackgroundDrawable(drawable);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mProgressBar = new ProgressBar(parent, null,
				android.R.attr.progressBarStyleLarge);
		mProgressBar.setIndeterminateDrawable(parent.getResources()
				.getDrawable(R.drawable.preview_progress_bar));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				(int) parent.getResources().getDimension(R.dimen.progress_width),
				(int) parent.getResources().getDimension(R.dimen.progress_height));
		lp1.gravity = Gravity.CENTER;
		linearLayout.addView(mProgressBar, lp1);
		mProgressBarTx = new TextView(parent);
		mProgressBarTx.setText("loading");
		mProgressBarTx.setTextSize(12.0f);
		mProgressBarTx.setTextColor(0xff773c3e);
		mProgressBarTx.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;
		linearLayout.addView(mProgressBarTx, lp2);
		return linearLayout;
	}

	/**
	 * Starts scrolling only when the text is longer than 20 characters; for example, 21 characters
	 * scroll and 20 do not.
	 */
	@Deprecated
	private void marqueeStar(MarqueeTextView tv_desc) {
		String text = tv_desc.getText().toString();
		if (text != null && !text.isEmpty() && text.length() > 20) {
			tv_desc.startScroll();
		}
	}

	@Deprecated
	private void marqueeStop(MarqueeTextView tv_desc) {
		tv_desc.stopScroll();
	}

	/**
	 * Reuses the cached listHolder by calling onPostRun directly, with no network call, and
	 * otherwise fetches in the background. Offline with no data shown, it displays the error view.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		if (NetUtil.isAvailable()) {
			Logging.V("ThreadManager", "loadData ---run");
			// listHolder outlives onDestroyView, so a recreated view reuses the earlier result
			// until onDestroy clears it.
			if (listHolder == null) {
				ThreadManager.runBg(loadDataRunnable);
			} else {
				onPostRun(key_load_skins, listHolder);
			}
		} else {
			if (!mHasData) {
				setNetworkErrorViewVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected boolean useProgressView() {
		return true;
	}

	@Override
	protected boolean useNetErrorView() {
		return true;
	}

	/**
	 * Set to false in onResume and true in onDestroyView; the background jobs check it before
	 * fetching.
	 */
	private void setThreadCancleOrNot(boolean cancle) {
		mCancleThread = cancle;
	}

	private boolean getThreadCancleOrNot() {
		return mCancleThread;
	}

	/**
	 * Routes each finished job's result by key: the main skin list, the reward banner (ignored),
	 * the zip download, and the pages loaded for "More".
	 */
	@Override
	public void onPostRun(String key, Object obj) {
		Log.v(TAG, "onPostRun : key" + key + ",result" + obj);
		if (key != null) {
			// A non-null holder marks the tab as having data, hides the progress and error views,
			// and fills banners, categories and the list. A null holder shows the error view.
			if (key_load_skins.equals(key)) {
				if (obj != null) {
					mHasData = true;
					setProgressViewVisibility(View.GONE);
					setNetworkErrorViewVisibility(View.GONE);
					SkinStoreFacade.ListHolder holder = (SkinStoreFacade.ListHolder) obj;
					// The reward-banner job runs only on "Recommend" and only when that tab
					// received at least one banner.
					if (holder.banners.size() > 0) {
						banners = holder.banners;
						if (tabName.equals("Recommend")) {
							ThreadManager.runBg(loadRewardBanner);
						}
						// An existing adAdapter is kept, so a repeated result does not rebuild the
						// pager adapter.
						if (adAdapter == null) {
							adAdapter = new AdAdapter(App.instance,banners, adViewPager, this);
						}
						adViewPager.setAdapter(adAdapter);
						adViewPager.setVisibility(View.VISIBLE);
						indicator.setVisibility(View.VISIBLE);
						// The indicator is bound only when there is more than one banner page;
						// with one page it is shown but not bound.
						if (adAdapter.getCount() > 1) {
							indicator.setViewPager(adViewPager);
						}
					}
					List<SkinCategory> categories = holder.skinCategories;
					if (horizontalView != null) {
						// An empty category list removes the strip from the header entirely rather
						// than leaving an empty row.
						if (categories.size() > 0) {
							horizontalView.setVisibility(View.VISIBLE);
							addCategory(categories);
						} else {
							mSkinListView.removeHeaderView(horizontalView);
						}
					}
					data = holder.skinList;
					// "Recommend" alone broadcasts skin_data_downloaded, registers the two ad
					// slots, and seeds SkinStoreActivity.FOURT_SKINS.
					if (tabName != null && tabName.equals("Recommend")) {
						Intent intent = new Intent("skin_data_downloaded");
						if (getActivity() != null) {
							getActivity().sendBroadcast(intent);
						}
						if (mSkinAdapter != null) {
							mSkinAdProvider.setParams(1);
						}
						// The header ad is requested only when the provider has a manager, can
						// provide an ad, and the stored flag key_first_into_skin reads false.
						if (mSkinAdProvider != null && mSkinAdProvider.getAdManager() != null && mSkinAdProvider.canProvideAd() && !SimejiPreference.load(App.instance, "key_first_into_skin", false, true)) {
							mSkinAdProvider.setCanloadAgain(SimejiAd.SimejiAdStatus.NOT_LOADING);
							mSkinAdProvider.registerAdIntoApp();
						}
						if (mSkinAdapter != null) {
							mSkinAdProvider.setParams(2);
						}
						if (mSkinAdProvider != null && mSkinAdProvider.getAdManager() != null && mSkinAdProvider.canProvideAd() && !SimejiPreference.load(App.instance, "key_first_into_skin", false, true)) {
							// Before a new list ad is requested, any View already at index 3 is
							// removed, so an earlier ad does not remain next to the new one.
							if (data != null && data.size() > 3 && data.get(3) instanceof View) {
								data.remove(3);
							}
							mSkinAdProvider.setCanloadAgain(SimejiAd.SimejiAdStatus.NOT_LOADING);
							mSkinAdProvider.registerAdIntoApp();
						}
						// Filled only while empty and only when data has at least 3 entries,
						// taking entries 1 and 2; later loads leave it as it is.
						if (data != null && data.size() >= 3 && SkinStoreActivity.FOURT_SKINS.size() == 0) {
							SkinStoreActivity.FOURT_SKINS.add(data.get(1));
							SkinStoreActivity.FOURT_SKINS.add(data.get(2));
						}
					}

					if (mSkinAdapter != null) {
						mSkinAdapter.setData(data);
						mSkinAdapter.notifyDataSetChanged();
						mIsLoading = false; // 数据加载完毕
						// On "More", the load-more callback is registered and the footer and
						// scroll listener are added, both only once because of the footer count
						// check.
						if (tabName != null && tabName.equals("More")) {
							registerCallback(key_load_more_skins, this);
							if (mSkinListView.getFooterViewsCount() <= 0) {
								footerView = getFooterView(getActivity());
								if (footerView != null) {
									mSkinListView.addFooterView(footerView);
									mSkinListView
											.setOnScrollListener(mOnScrollListener);
								}
							}
							if (mProgressBar != null) {
								mProgressBar.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					// Per the existing note, a failed load clears the loaded mark so loading can
					// be retried.
					hadLoadData = false; // 加载失败
					setNetworkErrorViewVisibility(View.VISIBLE);
				}
			} else if (key_load_reward_banner.equals(key)) {
				// the reward banner result needs no handling here
			} else if (KEY_LOADSKINZIP.equals(key)) {
				// The progress dialog is closed first, whatever the result.
				Log.d("Tove", "finished download");
				if (downLoadSkinDialog != null) {
					if (downLoadSkinDialog.isShowing()) {
						downLoadSkinDialog.dismiss();
					}
				}
				// A group result is stored in mSkinGroup so the billing callbacks can find it,
				// then goes to BuyOrApply.
				if (obj != null && obj instanceof SkinGroup) {
					mSkinGroup = (SkinGroup) obj;
					BuyOrApply((SkinGroup) obj);
				} else {
					Util.showToast(getAppContext(), R.string.preference_skin_fail_downloading3);
				}
			} else if (key_load_more_skins != null
					&& key_load_more_skins.equals(key)) {
				List<Object> loadMoreDataList = (List<Object>) obj;
				// A null page, which includes a run that skipped its fetch after cancellation,
				// removes the footer and stops paging for good.
				if (loadMoreDataList == null) {
					if (mSkinListView != null && footerView != null
							&& mSkinListView.getFooterViewsCount() > 0) {
						mSkinListView.removeFooterView(footerView);
					}
					mLoadEnable = false;
					mIsLoading = false;
					return;
				}

				// An empty page means the end of the list: paging stops and the footer text
				// switches to the completed message.
				if (loadMoreDataList.size() == 0) {
					mLoadEnable = false; // 没有更多需要加载了！
					mProgressBar.setVisibility(View.GONE);
					mProgressBarTx.setText(R.string.loading_complete);
				} else {
					// For example, the first paged request uses pn=2; on success mPageNum becomes
					// 3, and the next scroll asks for pn=3.
					mPageNum++; // 等待加载下一页。
					mLoadEnable = true; // scroll的时候，会加载下一页的数据
					mIsLoading = false; // 数据加载完毕
					if (mSkinAdapter != null) {
						mSkinAdapter.addData(loadMoreDataList);
						mSkinAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * The cached holder and banners are dropped only when the fragment itself ends; onDestroyView
	 * keeps them so a recreated view can reuse them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		listHolder = null;
		banners = null;
	}

	/**
	 * jumptype 1 opens the skin preview, jumptype 0 opens its group, and any other value does
	 * nothing.
	 */
	@Override
	public void onClickSkin(Skin skin) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("skin", skin);
		bundle.putBoolean("from_homepage", true);
		if (skin.jumptype == 1) {
			translate2SkinPreview(bundle);
		} else if (skin.jumptype == 0) {
			translate2SkinGroup(bundle);
		}
	}

	/**
	 * Starts downloadZip for the tapped skin under a progress dialog. mSkinGroup is cleared so the
	 * billing callbacks cannot act on a group from an earlier tap. The callback is registered
	 * before the job starts so its result is not missed.
	 */
	@Override
	public void onClickApply(Skin skin, SimejiSkinItemView view) {
		Log.d("Tove", "Apply clicked");
			mDownLaodSkin = skin;
			mSkinGroup = null;
			if (downLoadSkinDialog == null) {
				downLoadSkinDialog = new DownloadDialog(getActivity());
			}
			registerCallback(KEY_LOADSKINZIP, this);
			ThreadManager.runBg(downloadZip);
			// Releasing back or home unregisters the download callback, so a finished download is
			// then ignored instead of applied; the job itself keeps running.
			downLoadSkinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getAction() == KeyEvent.ACTION_UP) {
						unRegisterCallback(KEY_LOADSKINZIP);
					}
					return false;
				}
			});
			Statistics.reportSkin(skin.id, skin.skuId, skin.name, skin.name, skin.categoryType, skin.category_second, skin.isNew, skin.type, Statistics.LOCATION_TOPSKIN_APPLY,
					Statistics.SKIN_APPLY);
			downLoadSkinDialog.show();
	}

	/**
	 * Rebuilds the category strip from scratch. Each item's tag holds its SkinCategory, and a tap
	 * reports it and opens SkinStoreMoreFragment for the category URL with category code 8.
	 */
	private void addCategory(List<SkinCategory> categories) {
		categoryView.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			final SkinCategory category = categories.get(i);
			final View categoryItemView = LayoutInflater.from(getAppContext()).inflate(R.layout.skinstore_item_type, null);
			ImageView imageView = (ImageView) categoryItemView.findViewById(R.id.skin_img);
			TextView textView = (TextView) categoryItemView.findViewById(R.id.skin_title);
			textView.setText(category.name);
			imageView.setImageDrawable(ImageManager.getDrawable(category.image, -1, -1, true, category.id, null));
			categoryItemView.setTag(category);
			categoryItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The category is read back from the tag, not the captured variable, so the
					// handler works from the view it was bound to.
					SkinCategory category = (SkinCategory) v.getTag();
					String url = category.url;
					Statistics.reportCategory(category.id, category.name);
					Bundle bundle = new Bundle();
					bundle.putString("key_skin_url", url);
					bundle.putInt("key_theme_category", 8);
					SkinStoreFragment fragment = new SkinStoreMoreFragment();
					fragment.setArguments(bundle);
					openFragemnt(fragment);
				}
			});
			categoryView.addView(categoryItemView);
		}
	}

	private View getCategoryView() {
		View view = LayoutInflater.from(getAppContext()).inflate(R.layout.skinstore_horizontal_views, null);
		categoryView = (LinearLayout) view.findViewById(R.id.rootView);
		return view;
	}

	/**
	 * Starts hidden; addAdIntoApp shows it once the header ad's view has been added.
	 */
	private RelativeLayout getAdContainerView() {
		RelativeLayout view = new RelativeLayout(getActivity());
		ListView.LayoutParams lp = new ListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		view.setBackgroundColor(0xfff2f2f2);
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Category ids 0 to 2 choose their own log index; any other id keeps the index used for id 0.
	 * The parent then handles the click.
	 */
	@Override
	public void onClickMore(Category category) {
		int logIndex = UserLog.SKIN_GALLERY_CATEGORY_MORE_0;
		switch (category.id) {
			case 0:
				logIndex = UserLog.SKIN_GALLERY_CATEGORY_MORE_0;
				break;
			case 1:
				logIndex = UserLog.SKIN_GALLERY_CATEGORY_MORE_1;
				break;

			case 2:
				logIndex = UserLog.SKIN_GALLERY_CATEGORY_MORE_2;
				break;
		}
		UserLogIntent.sendUserLogItentByBroadcast(App.instance, logIndex);
		super.onClickMore(category);
	}

	/**
	 * Sets purchased: type 0 counts as owned, type 2 is checked against the cached
	 * SkinStoreActivity.INV inventory, and any other type keeps its current flag. An owned group
	 * applies its first skin; otherwise a purchase starts with request code 1001 and the price as
	 * text.
	 */
	public void BuyOrApply(SkinGroup mSkinGroup2) {
		if(mSkinGroup2 != null){
			if(mSkinGroup2.type == 0){
				mSkinGroup2.purchased = true;
			}else if(mSkinGroup2.type == 2){
				if(SkinStoreActivity.INV != null){
					if (mSkinGroup2 != null
							&& mSkinGroup2.type == 2) {
						if(!SkinStoreActivity.INV.hasPurchase(mSkinGroup2.googleplayid)){
							mSkinGroup2.purchased = false;
						}else{
							// The id is saved under key_fee_skin_purchased_id, the key
							// refreshDateAfterPurchasedRunnable reads to mark purchases.
							SimejiPreference.save(App.instance,
									"key_fee_skin_purchased_id", mSkinGroup2.id);
							mSkinGroup2.purchased = true;
						}
					}
				}else{
					if (mSkinGroup2 != null
							&& mSkinGroup2.type == 2)
						mSkinGroup2.purchased = false;
				}
			}
			if (mSkinGroup2.purchased) {
				if (mSkinGroup2.skins != null) {
					// The first skin in the group is taken as the one to apply; a null skins list
					// skips applying.
					Skin mCurrentSkin = mSkinGroup2.skins.get(0); // 默认首张为选中皮肤
					apply(mCurrentSkin, mSkinGroup2);
				}
			} else {
				buy(mSkinGroup2.googleplayid,
						1001, mSkinGroup2.price + "");
			}
		}
	}

	/**
	 * Records the skin in the local skin database, writes the theme choice into the
	 * "share_process_theme" preferences (opened with MODE_MULTI_PROCESS), copies the skin's files
	 * into inner storage, sets the refresh flags, saves a preview frame, then shows the share
	 * dialog and finishes.
	 */
	private void apply(Skin skin, SkinGroup mSkinGroup2) {
		if (mSkinGroup2 != null) {
			SkinManager.getSkinName(skin);
			LocalSkinOperator skinOperator = new LocalSkinOperator(getAppContext());
			LocalSkinContent skinContent = new LocalSkinContent(
					skin.id,
					skin.name,
					skin.ptType,
					mSkinGroup2.type,
					System.currentTimeMillis(),
					skin.note,
					mSkinGroup2.googleplayid,
					skin.version);
			skinOperator.addSkin(skinContent);
			SharedPreferences share_process = getAppContext().getSharedPreferences(
					"share_process_theme", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = share_process.edit();

			// ptType 0 is a wallpaper skin. Portrait and landscape images are copied when present.
			// Controller images and temp.properties are deleted when the skin lacks them, so files
			// from an earlier skin do not remain.
			if (skin.ptType == 0) {

				SkinManager.addPath(skin);
				if (skin.port != null) {
					SkinManager.copyTempFileFromSDToInnerFile(getAppContext(),
							skin.port, "port_bg.png");
				}

				if (skin.portController != null) {
					SkinManager.copyTempFileFromSDToInnerFile(getAppContext(),
							skin.portController, "controller_port_bg");
				} else {
					SkinManager.delete(getAppContext(), "controller_port_bg");
				}

				if (skin.tempProperties != null) {
					SkinManager.copyTempFileFromSDToInnerFile(getAppContext(),
							skin.tempProperties, "temp.properties");
				} else {
					SkinManager.delete(getAppContext(), "temp.properties");
				}

				if (skin.land != null) {
					SkinManager.copyTempFileFromSDToInnerFile(getAppContext(),
							skin.land, "land_bg.png");
				}

				if (skin.landController != null) {
					SkinManager.copyTempFileFromSDToInnerFile(getAppContext(),
							skin.landController, "controller_land_bg");
				} else {
					SkinManager.delete(getAppContext(), "controller_land_bg");
				}

				// theme_from_type is 3 for wallpaper skins and 2 for ptType 1 themes.
				edit.putString("theme_preference_str", skin.id);
				edit.putInt("theme_from_type", 3);
				edit.putInt("theme_preference",
						ThemeManager.THEME_TYPE.TOGGLE_WALLPAPER.ordinal());

			} else if (skin.ptType == 1) {

				edit.putString("theme_preference_str", skin.id);
				edit.putInt("theme_from_type", 2);

				// When no theme id and name are found, the theme name, color index and file copy
				// are all skipped, and only the id and source type are saved.
				Pair<Integer, String> theme = SkinManager.getThemeIdAndName(skin.id);
				if (theme != null)
					edit.putString("theme_name", theme.second);

				if (theme != null) {
					SimejiPreference.saveIntAboutThemePreference(getAppContext(),
							"flick_pref_color_index", theme.first);
					SimejiPreference.saveIntAboutThemePreference(getAppContext(),
							"flick_pref_color_index_en", theme.first);
				}

				// The inner skin directory is cleared and recreated before the new theme files are
				// copied in.
				String path = "/data/data/" + App.instance.getPackageName()
						+ "/inner";
				SkinManager.deleteSkinFile(path);
				File fullPath = new File(path);
				if (!fullPath.exists()) {
					fullPath.mkdirs();
				}

				String skinPath = ExternalStrageUtil.createSkinDir()
						.getAbsolutePath();
				// The folder named by skin.note is tried first and the folder named by skin.id
				// second; each must exist and resolve inside the skin directory before anything is
				// copied.
				if (new File(skinPath + "/" + skin.note).exists()
						&& theme != null
						&& isInsideDir(skinPath, skinPath + "/" + skin.note)) {
					SkinManager
							.copyWholeFileFromSDToInnerFile(
									getAppContext(),
									skinPath + "/" + skin.note
											+ "/resource/res/drawable-xhdpi/",
									"", theme.second);
					SkinManager
							.copySkinFileFromSDToInnerFile(
									getAppContext(),
									skinPath + "/" + skin.note
											+ "/temp.properties",
									"temp.properties");
				} else if (new File(skinPath + "/" + skin.id).exists()
						&& theme != null
						&& isInsideDir(skinPath, skinPath + "/" + skin.id)) {
					SkinManager
							.copyWholeFileFromSDToInnerFile(
									getAppContext(),
									skinPath + "/" + skin.id
											+ "/resource/res/drawable-xhdpi/",
									"", theme.second);
					SkinManager
							.copySkinFileFromSDToInnerFile(getAppContext(),
									skinPath + "/" + skin.id + "/temp.properties",
									"temp.properties");
				}
			}

			// theme_extpackage is cleared for both skin types, so the skin written above is the
			// one selected.
			edit.putString("theme_extpackage", null);
			// commit writes synchronously, so the theme preferences are stored before the refresh
			// flags below are set.
			edit.commit();

			SimejiPreference.setIsSkinRefresh(getAppContext(), true);
			KeyTopColorManager.getInstance().setNeedRefreshInterProcess(
					getAppContext(), true);
			// The preview frame is saved after the files have been copied, because the preview
			// reads the new skin's theme and images.
			saveShareKeyboardView(skin);
			Statistics.reportSkin(skin.id, skin.skuId, skin.name, skin.name,
                    skin.categoryType, skin.category_second, skin.isNew, skin.type, 5, 5);
			Bundle bundle = new Bundle();
			bundle.putParcelable("skin", skin);
			bundle.putString("group_id", mSkinGroup2.id);
			bundle.putString("group_name", mSkinGroup2.name);
			bundle.putInt("group_category_type", mSkinGroup2.category);
			DialogFragment dialogFragment = new ShareDialogFragment();
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), "Share");
			// The share dialog is shown before finish; key_applied_skin is saved after both.
			finish();
			SimejiPreference.saveBooleanInMulti(getAppContext(),"key_applied_skin",true);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix keeps
	 * a sibling such as /a/skins2 from matching /a/skins, and the directory itself also returns
	 * false. For example, dir /a/tmp with path /a/tmp/../x.zip resolves to /a/x.zip and fails. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended to the base path before the prefix check.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Renders an off-screen keyboard preview with the new skin and stores it with saveFrame.
	 * Because the view is never attached, it is measured and laid out by hand. The size is four
	 * fifths of the screen width at a 16:11 ratio; for example, 1080 px gives 864 x 594.
	 */
	private void saveShareKeyboardView(Skin skin) {

		String path = SkinManager.getSkinName(skin);
		KeyboardPreviewView preview = (KeyboardPreviewView) getActivity().getLayoutInflater().inflate(R.layout.skinstore_homepage_kbdpreview, null).findViewById(R.id.kpv);
		preview.setTag(true);
		ITheme theme;
		Drawable drawable;
		if (skin.ptType == 1) {
			theme = new SelectedThemeFromExtFile(getActivity(), skin.id, path, false);
			// An unusable theme package falls back to DefaultTheme, and the preview's tag becomes
			// false to mark that fallback.
			if (!((SelectedThemeFromExtFile) theme).mIsvaluable) {
				theme = new DefaultTheme();
				preview.setTag(false);
			}
			// A new drawable from the constant state is used, so the bounds set below do not
			// change the theme's own drawable.
			drawable = theme.getKeyboardBackground(getActivity()).getConstantState().newDrawable();
		} else {
			theme = new WallpaperTheme();
			SkinManager.addPath(skin);
			drawable = ImageManager.getDrawableImmediate(skin.port);
		}
		preview.setTheme(theme);
		int width = (int) (DensityUtil.widthPixels / 5.0f * 4);
		int height = (int) (width / 16.0f * 11);
		preview.setAbsoluteWidthAndHeight(width, height);

		if (drawable != null) {
			drawable.setBounds(0, 0, width, height);
			preview.setBackgroundDrawable(drawable);
			preview.setPadding(0, 0, 0, 0);
			ViewGroup.LayoutParams lp = preview.getLayoutParams();
			lp.width = width;
			lp.height = height;
		}
		initSkinView(preview);

		preview.setDrawingCacheEnabled(true);
		// Both specs are UNSPECIFIED, so the view takes the size it asks for, which
		// setAbsoluteWidthAndHeight fixed above.
		preview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		preview.layout(0, 0, preview.getMeasuredWidth(), preview.getMeasuredHeight());
		preview.saveFrame();
		preview.destroyDrawingCache();
	}

	/**
	 * Picks the keyboard layout named in the "keyboard_ja_style" preference by resource lookup. An
	 * unknown name falls back to the flick layout, and flick becomes the complex variant when
	 * "flick_simple_keytop" is false.
	 */
	private void initSkinView(KeyboardPreviewView preview) {
			SharedPreferences sp = getActivity()
					.getSharedPreferences(
							getActivity().getPackageName() + "_preferences",
							Context.MODE_MULTI_PROCESS);

			String id = getActivity().getString(
					R.string.keyboard_simeji_ja_default_id);
			String mKeyboardJaStyle = sp.getString("keyboard_ja_style", id);
			int resId = getActivity().getResources()
					.getIdentifier(mKeyboardJaStyle, "xml",
							"com.talrabex.android.input.riyu");
			if (resId == 0) {
				resId = R.xml.keyboard_simeji_flick;
			}
			if (resId == R.xml.keyboard_simeji_flick) {
				boolean flick_simple_keytop = sp.getBoolean(
						"flick_simple_keytop", true);
				if (!flick_simple_keytop) {
					resId = R.xml.keyboard_simeji_flick_complex;
				}
			}
			SimejiKeyboard kbd = new SimejiKeyboard(getActivity(), resId,
					R.id.keyboard_preview);
			preview.setKeyboard(kbd);
		}
		/**
		 * Assigned in onClickApply and read by downloadZip on a background thread.
		 */
		private Skin mDownLaodSkin;
		/**
		 * Set when a download finishes and read by the billing callbacks; onClickApply resets it
		 * to null.
		 */
		private SkinGroup mSkinGroup;
	/**
	 * Acts only on a paid (type 2) group. A failed purchase reports statistic code 6 and leaves
	 * the group unbought. A successful one reports code 5, saves the id for list refresh, records
	 * every skin of the group locally, and applies the first.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if(mSkinGroup != null && mSkinGroup.type == 2){
			if (result.isFailure()) {
				Statistics.reportSkin(
						null,
						mSkinGroup.id, null,
						mSkinGroup.name,
						mSkinGroup.category,
						mSkinGroup.category_second, true,
						mSkinGroup.type, 5, 6);
				mSkinGroup.purchased = false;
			} else {
				Statistics.reportSkin(
						null,
						mSkinGroup.id, null,
						mSkinGroup.name,
						mSkinGroup.category,
						mSkinGroup.category_second, true,
						mSkinGroup.type, 5, 5);
				SimejiPreference.save(App.instance,
						"key_fee_skin_purchased_id", mSkinGroup.id);
				mSkinGroup.purchased = true;
				for (Skin skin : mSkinGroup.skins) {
					LocalSkinOperator skinOperator = new LocalSkinOperator(
							getAppContext());
					LocalSkinContent skinContent = new LocalSkinContent(
							skin.id,
							skin.name,
							skin.ptType,
							mSkinGroup.type,
							System.currentTimeMillis(),
							skin.note,
							mSkinGroup.googleplayid,
							skin.version);
					skinOperator.addSkin(skinContent);
				}
				Skin mCurrentSkin = mSkinGroup.skins.get(0); // 默认首张为选中皮肤
				apply(mCurrentSkin, mSkinGroup);
				Logging.D(TAG, "Purchase successful.");
			}
		}
	}

	/**
	 * Updates the paid group's purchased flag from the inventory; a failed query counts as not
	 * purchased.
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		Logging.D(TAG, "Query inventory finished.");
		if(mSkinGroup != null && mSkinGroup.type == 2){
			if (result.isFailure() || !inv.hasPurchase(mSkinGroup.googleplayid)) {
				mSkinGroup.purchased = false;
			} else {
				SimejiPreference.save(App.instance,
						"key_fee_skin_purchased_id", mSkinGroup.id);
				mSkinGroup.purchased = true;
			}
		}
	}

	/**
	 * Reports the click, then acts on banner.type: 2 opens the reward ad screen, 1 opens a
	 * category list with code 9, 3 opens a skin group by theme id, 0 opens banner.url in a
	 * browser, and 4 starts an activity in another package. Other types are only reported.
	 */
	@Override
	public void onClickBanner(Banner banner) {
		Statistics.reportBanner(banner.id, banner.title);
		if(banner.type == 2){
			UserLogIntent.sendUserLogItentByBroadcast(App.instance,UserLog.INDEX_REWARD_BANNER_CLICK_COUNT);
			Intent i = new Intent(getAppContext(),RewardAdActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("BUNDLE_KEY_SIMEJI_CAMPAIGN_ID",banner.simejiCampaignId);
			getAppContext().startActivity(i);
		}else if(banner.type == 1){ /*Category*/
			Bundle bundle = new Bundle();
			bundle.putString("key_skin_url", banner.url);
			bundle.putInt("key_theme_category", 9);
			SkinStoreFragment fragment = new SkinStoreMoreFragment();
			fragment.setArguments(bundle);
			openFragemnt(fragment);
		} else if (banner.type == 3) { // skin group by theme id
			Skin skin = new Skin();
			String url = SkinStoreFacade.getThemeUrlById(banner.url);
			skin.resURL = url;
			skin.category_second = Skin.SECOND_CATEGORY_BANNER;
			Bundle bundle = new Bundle();
			bundle.putParcelable("skin", skin);
			translate2SkinGroup(bundle);
		} else if (banner.type == 0) { // call link
			// An empty URL is skipped rather than opened.
			if (banner.url.length() > 0) {
				Util.openBrower(getAppContext(), banner.url);
			}
		} else if (banner.type == 4) { // launch an activity of another package
			// For type 4, title holds the package name and url holds the class name. The activity
			// is started only if it resolves, so a missing target does nothing.
			Intent intent = new Intent();
			intent.setClassName(banner.title, banner.url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (getAppContext().getPackageManager().resolveActivity(intent,
					PackageManager.MATCH_DEFAULT_ONLY) != null) {
				getAppContext().startActivity(intent);
			}
		}
	}

	/**
	 * Index -1 replaces the header container's content with the new ad view. Index 3 first removes
	 * a previous list ad from data, then inserts the new ad at position 3 when data has at least 3
	 * entries; for example, with 5 entries the ad becomes the fourth and the old fourth and fifth
	 * shift down.
	 */
	@Override
	public void addAdIntoApp(SimejiAd ad,int index) {
		if(ad != null){
			if(index == HEAD_FB_AD_POSITION){
				if(mHeadAd != null){
					mHeadAd.unregisterView();
				}
				mHeadAd = (NativeAd) ad.mAd;
				if(mSkinListView != null){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(0,DensityUtil.dp2px(App.instance,10),0,0);
					if(mAdLayout != null){
						mAdLayout.removeAllViews();
						SimejiAdViewBuilder builder = new SimejiAdViewBuilder(App.instance);
						SimejiAdView ads = builder.buildSimejiAdView(ad, R.layout.fb_native_ad_for_normal_view).setAdCoverWidth((int)DensityUtil.widthPixels).returnSimejiAdView();
						mAdLayout.addView(ads,params);
						mAdLayout.setVisibility(View.VISIBLE);
					}
				}
			}else if(index == 3){
				// The previous list ad's entry is removed only when index 3 still holds a View, so
				// a skin at that slot is never removed.
				if (mChildAd != null) {
					mChildAd.unregisterView();
					if(data.size() > 3 && data.get(index) instanceof View){
						data.remove(index);
					}
					mChildAd = null;
					if(mSkinAdapter != null){
						mSkinAdapter.notifyDataSetChanged();
					}
				}
				mChildAd = (NativeAd) ad.mAd;
				SimejiAdViewBuilder builder = new SimejiAdViewBuilder(App.instance);
				SimejiAdView ads = builder.buildSimejiAdView(ad, R.layout.fb_native_ad_for_normal_view).setAdCoverWidth((int)DensityUtil.widthPixels - DensityUtil.dp2px(App.instance,24)).returnSimejiAdView();
				//put ads into list.
				if(data.size() >= 3){
					data.add(index,ads);
				}
				if(mSkinAdapter != null){
					mSkinAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Index -1 empties the header container; index 3 removes data[3] only when it is a View, so a
	 * skin at that position is left in place.
	 */
	@Override
	public void deleteAdIntoApp(SimejiAd ad,int index) {
		if(index == HEAD_FB_AD_POSITION){
			if(mAdLayout != null){
				mAdLayout.removeAllViews();
			}
		}else if(index == 3){
			//delete ads into list.
			if(data != null && data.size()>3 && data.get(index) instanceof View){
				data.remove(index);
				if(mSkinAdapter != null){
					mSkinAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Counts the given index in UserLog; the ad argument is not used.
	 */
	@Override
	public void setUserLogIfExceptions(SimejiAd ad,int index) {
		UserLog.addCount(App.instance,index);
	}

	@Override
	public void setUserLogAdRequest(SimejiAd ad, int index) {
		UserLog.addCount(App.instance,index);
	}

	/**
	 * Progress dialog shown while downloadZip runs. Touches outside do not close it; onPostRun
	 * dismisses it once the download result arrives.
	 */
	private static class DownloadDialog extends Dialog implements View.OnClickListener {

		private static final String KEY_LOADSKINZIP = "loadSkinZip";
		private Skin skin;
		private SkinGroup skinGroup;

		@Override
		public void onClick(View v) {

		}

		public DownloadDialog(Context context) {
			super(context, R.style.popupSettingdialogNoTitleDialog);
			setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.skinstore_progressbar);
		}

	}

	/**
	 * Dialog offering a present skin. Its button dismisses when the skin is already stored and
	 * recorded, and otherwise downloads the skin group in an AsyncTask, records it as type 0, and
	 * refreshes its texts.
	 */
	private static class PresentDialog extends Dialog implements View.OnClickListener {

		private Skin rSkin;
		private boolean created = false;
		private final LocalSkinOperator operator;

		public PresentDialog(Context context) {
			super(context, R.style.popupSettingdialogNoTitleDialog);
			setCanceledOnTouchOutside(false);
			operator = new LocalSkinOperator(App.instance);
		}

		private Button btn;
		private TextView desc;
		private URLImageView image;
		private TextView name;
		private View progressView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.skinstore_present);
			name = (TextView) findViewById(R.id.present_name);
			desc = (TextView) findViewById(R.id.present_desc);
			image = (URLImageView) findViewById(R.id.present_img);
			btn = (Button) findViewById(R.id.present_btn);
			progressView = findViewById(R.id.progressview);
			progressView.setBackgroundColor(0x00000000);
			init();
			created = true;
		}

		/**
		 * Reads rSkin, so it needs show(Skin) to have set it first. The texts depend on whether
		 * the skin both exists on storage and is recorded in the database.
		 */
		private void init() {
			btn.setOnClickListener(this);
			name.setText(rSkin.name);
			image.setImageDrawable(ImageManager.getDrawable(rSkin.iconURL));
			String descStr;
			String btnStr;
			Resources res = getContext().getResources();
			if (SkinManager.isSkinExist(rSkin)
					&& operator.hasSkinBySkinId(rSkin.id)) {
				descStr = res.getString(R.string.skin_present_dialog_desc_downlaoded);
				btnStr = res.getString(R.string.skin_present_dialog_btn_downlaoded);
			} else {
				descStr = res.getString(R.string.skin_present_dialog_desc_not_downlaod);
				btnStr = res.getString(R.string.skin_present_dialog_btn_not_downlaod);
			}
			desc.setText(descStr);
			btn.setText(btnStr);
		}

		/**
		 * A null skin is ignored. A showing dialog is dismissed first. init runs here only after
		 * the first creation, because onCreate calls init itself on the first show.
		 */
		public void show(Skin skin) {
			if (skin == null) {
				return;
			}
			rSkin = skin;
			if (isShowing()) {
				dismiss();
			}
			if (created) {
				init();
			}
			super.show();
		}

		/**
		 * The plain show passes null, so calling it never opens the dialog.
		 */
		@Override
		@Deprecated
		public void show() {
			show(null);
		}

		@Override
		public void onClick(View v) {
			if (SkinManager.isSkinExist(rSkin) && operator.hasSkinBySkinId(rSkin.id)) {
				dismiss();
			} else {
				progressView.setVisibility(View.VISIBLE);
				progressView.setClickable(false);
				btn.setText("Downloading ...");
				btn.setClickable(false);
				// doInBackground receives rSkin through execute; onPostExecute runs on the UI
				// thread, records the skin only on success, and calls init, so the button reflects
				// the new state either way.
				new AsyncTask<Skin, Void, Boolean>() {

					@Override
					protected void onPostExecute(Boolean result) {
						progressView.setVisibility(View.GONE);
						btn.setClickable(true);
						if (result) {
							LocalSkinContent content = new LocalSkinContent(
									rSkin.id,
									rSkin.name,
									rSkin.ptType,
									0,
									System.currentTimeMillis(),
									null,
									null,
									rSkin.version);
							operator.addSkin(content);
						}
						init();
					}

					@Override
					protected Boolean doInBackground(Skin... params) {
						Skin rSkin = params[0];
						if (rSkin == null) {
							return false;
						} else {
							try {
								return SkinManager.downloadSkinGroup(
										rSkin.resURL, rSkin.id, rSkin);
							} catch (IOException e) {
								e.printStackTrace();
							}
							return false;
						}
					}
				}.execute(rSkin);
			}
		}
	}

	/**
	 * Defaults for the job keys, used when no tab name is passed; onCreateContentView adds the tab
	 * name to them.
	 */
	private String key_load_more_skins = "loadHomeMoreSkins";
	private String key_load_skins = "loadHomeSkins";
	private String key_load_present = "loadpresent";
	private String key_load_reward_banner = "loadRewardBanner";
	private String skinUrl = "";
	private String tabName = "";
	private String moreSkinUrl = "";
	/**
	 * Set false when the last page was reached or a page failed; the scroll listener then stops
	 * requesting.
	 */
	private boolean mLoadEnable = true; // 是否允许加载数据--> 上拉加载
	private boolean mIsLoading = false; // 数据是否正在加载，如正在加载，则不会发送加载下一页的请求
	/**
	 * Paging starts at page 2, per the existing note, and rises by one after each non-empty page.
	 */
	private int mPageNum = 2; // 加载新一页的时候，页码数增加 ！  2: 默认从第二页开始加载。
	private SkinStoreAdapter mSkinAdapter;
	private ListView mSkinListView;
	private View headerView,footerView;
	private ProgressBar mProgressBar;
	private TextView mProgressBarTx;
	private NativeAd mHeadAd, mChildAd;

	private RelativeLayout mAdLayout;
	private LinearLayout categoryView;
	private View horizontalView;
	private AdViewPager adViewPager;
	private CirclePageIndicator indicator;
	private AdAdapter adAdapter;
	private List<Banner> banners;
	private SkinStoreFacade.ListHolder listHolder;
	/**
	 * Mixed list handed to the adapter, which can also hold an ad View at index 3.
	 */
	private List<Object> data; // 首页的皮肤数据： 分组和 皮肤。
	private List<Object> moreSkins; // 主页加载更多里面的皮肤数据 ：分组和皮肤。
	private boolean mCancleThread;

	/**
	 * Fetches reward campaign info unless teardown has begun; IO, JSON and argument errors are
	 * logged, and the result is null in every case.
	 */
	private SimejiRunnable loadRewardBanner = new SimejiRunnable() {
		@Override
		public Object onRunning() {
			try {
				if (!getThreadCancleOrNot()) {
					RewardAdsUtils.getInstance().parseCampaignInfo(getAppContext());
				}
			} catch (IOException e1) {
				Logging.E(TAG, e1.getMessage(), e1);
			} catch (JSONException e1) {
				Logging.E(TAG, e1.getMessage(), e1);
			} catch (IllegalArgumentException e1) {
				Logging.E(TAG, e1.getMessage(), e1);
			}
			return null;
		}
	};

	/**
	 * 加载主页的皮肤数据
	 * */
	private SimejiRunnable loadDataRunnable = new SimejiRunnable() {

		// Fetches only while nothing is cached and teardown has not begun. It returns listHolder
		// either way, so an error or a cancelled fetch yields null, or whatever was already
		// cached.
		@Override
		public Object onRunning() {
			try {
				if (listHolder == null && !getThreadCancleOrNot())
					listHolder = SkinStoreFacade.getAllSkinData(App.instance, skinUrl);
			} catch (IOException e) {
				Logging.E(TAG, e.getMessage(), e);
			} catch (JSONException e) {
				Logging.E(TAG, e.getMessage(), e);
			}
			return listHolder;
		}
	};

	/**
	 * 加载主页: 更多 中的皮肤数据 :皮肤分组 和 皮肤
	 * */
	private SimejiRunnable loadMoreDataRunnable = new SimejiRunnable() {

		// moreSkins is reset first, so a run that skips its fetch returns null, which onPostRun
		// treats as the end of paging.
		@Override
		public Object onRunning() {
			moreSkins = null;
			if (!getThreadCancleOrNot())
				moreSkins = SkinStoreFacade.getMorePageSkinCategoryList(App.instance, moreSkinUrl);
			return moreSkins;
		}
	};

	/**
	 * The key given here is the field's initial value; onCreateContentView later sets the per-tab
	 * key.
	 */
	private SimejiRunnable loadPresentRunnable = new SimejiRunnable(key_load_present) {

		@Override
		public Skin onRunning() {
			Skin skin = null;
			try {
				if (!getThreadCancleOrNot())
					skin = SkinStoreFacade.getPresent();
			} catch (IOException e) {
				Logging.E(TAG, e.getMessage(), e);
			} catch (JSONException e) {
				Logging.E(TAG, e.getMessage(), e);
			}
			return skin;
		}
	};
	/**
	 * Reads the id saved after a purchase, marks the first type 2 skin found in a Skin[] entry of
	 * data whose id equals it, clears the saved id so it is handled once, and refreshes the
	 * adapter on the UI thread.
	 */
	private SimejiRunnable refreshDateAfterPurchasedRunnable = new SimejiRunnable() {

		// Only Skin[] entries are searched, and the search ends at the first match.
		private void findSkin(String googleplay_id) {
			if (data != null) {
				int size = data.size();
				for (int i = 0; i < size; ++i) {
					Object obj = data.get(i);
					Skin[] skins = null;
					if (obj != null && obj instanceof Skin[]) {
						skins = (Skin[]) obj;
						for (Skin skin : skins) {
							if (skin.type == 2
									&& (skin.id != null && skin.id.equals(googleplay_id))) {
								skin.purchased = true;
								return;
							}
						}
					}
				}
			}
		}

		@Override
		public Object onRunning() {
			String googleplay_id = SimejiPreference.getPreference(App.instance,
					"key_fee_skin_purchased_id", null);
			Logging.D(TAG, "id is " + googleplay_id);
			if (googleplay_id != null) {
				findSkin(googleplay_id);
				SimejiPreference.save(App.instance,
						"key_fee_skin_purchased_id", null);
				// The adapter is only touched on the UI thread; the marking above runs on the
				// background thread.
				ThreadManager.runOnUI(new Runnable() {

					@Override
					public void run() {
						if (mSkinAdapter != null) {
							mSkinAdapter.setData(data);
							mSkinAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			return null;
		}
	};
	/**
	 *  onScrollListener for loading more skins.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		// Only the idle state matters: once scrolling stops with the footer as the last visible
		// row, and paging is enabled with no load running, the next page is requested. Exceptions
		// from the position lookup are caught and only printed.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mLoadEnable) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						try {
							if (!mIsLoading
									&& view.getLastVisiblePosition() == view
									.getPositionForView(footerView)) {
								// mIsLoading is set before the job starts, so further idle events
								// do not send the same page twice; onPostRun clears it.
								mIsLoading = true;
								// The page number goes into the URL; for example, mPageNum 2 gives
								// pn=2&.
								moreSkinUrl = "http://skins.example/store-skins/android/firstThemeList?category=2&pn="
										+ String.valueOf(mPageNum) + "&";
								ThreadManager.runBg(loadMoreDataRunnable);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;

				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//do nothing.
		}

	};
}
