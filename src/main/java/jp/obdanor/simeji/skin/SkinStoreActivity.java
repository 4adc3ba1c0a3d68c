/*
 * Runs the skin store screen as a stack of fragments in one container. It picks the first fragment
 * from the launching intent, and it sends back presses, billing purchase results and inventory
 * results to the fragment on top of the back stack. On create it also starts background work: it
 * empties the temporary skin directory, trims unused skin folders on external storage against a
 * size budget kept in preferences, and downloads newer versions of locally recorded skins over
 * their old files. Purchase data is shared through the static INV inventory, which successful
 * purchases update in place. A home-key receiver, registered in onResume and removed in onStop,
 * lets onStop finish the activity, and sometimes end the process, when the user leaves with the
 * home or recent-apps key.
 */
package jp.obdanor.simeji.skin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Inventory;
import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.newsetting.SettingMainActivity;
import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.statistics.Statistics;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.FileUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.util.Util;

import org.json.JSONException;

/**
 * Acts as the billing helper's purchase and inventory listener and as a background-runnable
 * listener. Only the skin-file delete runnable has its callback registered, so onPostRun only sees
 * that key.
 */
public class SkinStoreActivity extends FragmentActivity implements
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener,SimejiRunnable.Listener {
	private static final String TAG = SkinStoreActivity.class.getSimpleName();

	/**
	 * Stays null when Google Play is absent and is set back to null in onDestroy. Every billing
	 * callback checks it and returns early, so results that arrive after disposal are ignored.
	 */
	private IabHelper mHelper;
	/**
	 * Set in onPause and cleared in onResume. onBackPressed does nothing while it is true.
	 */
	private boolean isPause = false;

	/**
	 * Static so fragments can read ownership after the activity queried it. It is replaced only on
	 * a successful inventory query, and it gains entries from successful purchases.
	 */
	public static Inventory INV;
	public static List<Object> FOURT_SKINS = new ArrayList<Object>();

	public static int NUM_IN = 0;
	/**
	 * Reset to false in onDestroy, so the next store session starts with it cleared.
	 */
	public static boolean HAS_SHOW_AD = false;
	/**
	 * Set by the home-key receiver and consumed by onStop, which then finishes the activity.
	 */
	private boolean isHomePressed = false;
	/**
	 * Makes sure the receiver is registered at most once per resume and is unregistered only if it
	 * was registered.
	 */
	private boolean isHomeBracatRegisted = false;
	private Dialog mMarkDialog, mJumpToFeedbackDialog, mJumpToGooglePlayDialog;

	/**
	 * When true, leaving through the last back press or the home key also calls System.exit(0). A
	 * launch with the cloud-service flag sets it to false so the process survives.
	 */
	private boolean mExtProcess = true;
	
	/**
	 * The keys name the background runnables for ThreadManager and for SimejiRunnable's callback
	 * registry.
	 */
	private static final String KEY_DELETE_SKINFILE = "key_delete_skinfile";
	private static final String KEY_CHECK_SKIN_UPDATE = "key_check_skin_update";
	
	/**
	 * Returns Boolean true when a delete pass ran and false when the directory is missing or
	 * within budget. onPostRun casts the result, so it must stay a Boolean.
	 */
	SimejiRunnable delSkinFileRunnable = new SimejiRunnable(KEY_DELETE_SKINFILE) {
		
		@Override
		public Object onRunning() {
			File fileDir = ExternalStrageUtil.createSkinDir();

			if (!fileDir.exists()) {
				return false;
			}

			// Only subdirectories count toward the total; plain files and the tmp and preview
			// folders are left out.
			long curTotalSize = 0;
			File[] files = fileDir.listFiles();
			
			for (File file: files) {
				if (file!=null && file.isDirectory()) {
					if (!file.getName().equals("tmp") && !file.getName().equals("preview")) {
						String path = file.getAbsolutePath();
						curTotalSize += FileUtil.getFileSize(path);
					}
				}
			}
			Logging.D(TAG, "check file size:" + curTotalSize);
			
			// The budget starts at FileUtil.MIN_THRESHOLD_VALUE and only grows, in the branch
			// below that deletes every unused folder.
			long curMaxSize = SimejiPreference.getLongPreference(App.instance, "key_sd_skinfile_total_size", FileUtil.MIN_THRESHOLD_VALUE);
			Logging.D(TAG, "at check process, maxsize is " + curMaxSize);
			
			if (curTotalSize > curMaxSize) {
				Logging.D(TAG, "need to delete skin file");
				
				// Any folder whose name equals a stored skin's id or note is kept. Every other
				// folder name becomes a deletion candidate.
				List<Skin> skins = SkinStoreFacade.getAllSkins(App.instance);
				List<String> namesOfSkinFile = FileUtil.getFileName(fileDir.getAbsolutePath());
				
				namesOfSkinFile.remove("tmp");
				namesOfSkinFile.remove("preview");
				if (namesOfSkinFile == null) {
					return false;
				}
				// List.remove(Object) drops only the first match, so each skin removes at most one
				// name for its id and one for its note.
				for (Skin skin : skins) {
					namesOfSkinFile.remove(skin.note);
					namesOfSkinFile.remove(skin.id);
					Logging.D(TAG, "in the database,skin id is " + skin.id + "skin note is " + skin.note);
				}

				// Total size of all candidate folders, used to find how much space the kept skins
				// take.
				int deleteSize = 0;
				String path;
				for (String name : namesOfSkinFile) {
					path = new File(fileDir, name).getAbsolutePath();
					deleteSize += FileUtil.getFileSize(path);
				}
				Logging.D(TAG, "whole deletesize is " + deleteSize);
				
				// Space taken by the skins that are still recorded, which cannot be freed here.
				long useSize = curTotalSize - deleteSize;
				Logging.D(TAG, "whole using size is " + useSize);
				
				// Kept skins fit the budget, so candidates are deleted only until the total falls
				// below 80% of it. Example: budget 100 MB, total 130 MB, candidates of 10 MB each:
				// deletion goes on while 130 minus freed is at least 80, which frees 60 MB and
				// leaves 70 MB. Candidates are taken in list order, not by age; lastModified is
				// only logged.
				if (useSize <= curMaxSize) {
					Logging.D(TAG, "the process to delete some skin files");
					long starttime = System.currentTimeMillis();
					deleteSize = 0;
					for (String name : namesOfSkinFile) {
						Logging.D(TAG, "to delete some like " + name);
						// The check runs before each deletion, so the last folder removed can take
						// the total well below the 80% mark.
						if  (curTotalSize - deleteSize >= (0.8d * curMaxSize)){
							File file = new File(fileDir, name);
							Logging.D(TAG, "time of file: " + (file.lastModified()));
							
							path = file.getAbsolutePath();
							deleteSize += FileUtil.getFileSize(path);
							Logging.D(TAG, "skin id(note):" + name);
							Logging.D(TAG, "one skin file size:" + deleteSize);
							SkinManager.deleteSkinFile(path);
						} else {
							break;
						}
					}
					long endtime = System.currentTimeMillis();
					Logging.D(TAG, "time to delete is : " + (endtime - starttime));
					return true;
				} else {
					// Kept skins alone exceed the budget, so every candidate is deleted and the
					// budget is raised to fit what remains.
					Logging.D(TAG, "the process to delete whole skin files which is not used");
					long starttime = System.currentTimeMillis();
					deleteSize = 0;
					for (String name : namesOfSkinFile) {
						File file = new File(fileDir, name);
						Logging.D(TAG, "time of file: " + (file.lastModified()));
						
						path = file.getAbsolutePath();
						deleteSize += FileUtil.getFileSize(path);
						Logging.D(TAG, "skin id(note):" + name);
						Logging.D(TAG, "one skin file size:" + deleteSize);
						SkinManager.deleteSkinFile(path);
					}
					long endtime = System.currentTimeMillis();
					Logging.D(TAG, "time to delete is : " + (endtime - starttime));
					// Integer division plus one gives whole blocks that always exceed the
					// overshoot. With a block of 10 MB, a budget of 100 and useSize 125, that is
					// 25/10+1 = 3 blocks, so the new budget is 130 MB. An overshoot of exactly 20
					// also gives 3 blocks.
					long addBlock = (useSize - curMaxSize)/FileUtil.BLOCK_SIZE + 1;
					long size = addBlock * FileUtil.BLOCK_SIZE;
					SimejiPreference.setLongPreference(App.instance, "key_sd_skinfile_total_size", curMaxSize + size);
					
					Logging.D(TAG, "after change, size is:" + (curMaxSize + size));
					return true;
				}	
			}
				
			return false;
		}
	};
	
	/**
	 * Compares each local skin from getCostSkin with the server's update list by id. It returns
	 * null, and no callback is registered for its key.
	 */
	SimejiRunnable checkSkinUpdateRunnable = new SimejiRunnable(KEY_CHECK_SKIN_UPDATE) {
		
		@Override
		public Object onRunning() {
			LocalSkinOperator mOperator = new LocalSkinOperator(getApplicationContext());
			try {
				List<LocalSkinContent> localContents = mOperator.getCostSkin();
				List<Skin> onlineSkins = SkinStoreFacade.getUpdateSkinList();
				
				Skin onlineskin;
				for (int i = 0; i < onlineSkins.size(); i++) {
					onlineskin = onlineSkins.get(i);
					
					for (LocalSkinContent content : localContents) {
						Skin skin = content.toSkin();
						if (skin.id.equals(onlineskin.id)) {
						// Only a strictly higher online version triggers a download; equal
						// versions are skipped.
						if (skin.version < onlineskin.version) {
								Statistics.reportSkin(skin.id, skin.id,
										skin.name, skin.name,
										skin.categoryType,
										skin.category_second, skin.isNew, skin.type,
										Statistics.LOCATION_SKIN_UPDATE, Statistics.SKIN_UPDATE);
								// The new files download under a name with a "_" prefix and are
								// then moved over the skin's folder. The stored record is
								// rewritten with the online version only when that move succeeds,
								// so a failed update is tried again on a later launch.
								SkinManager.downloadSkin(onlineskin.resURL, "_" + skin.id, skin, true);
								if (SkinManager.coverSkinFile("_" + skin.id, skin.id)) {
									Statistics.reportSkin(skin.id, skin.id, skin.name,
											skin.name,
											skin.categoryType,
											skin.category_second, skin.isNew, skin.type,
											Statistics.LOCATION_SKIN_UPDATE, Statistics.SKIN_UPDATE_SUCCESS);
									LocalSkinContent content1 = new LocalSkinContent(skin.id,skin.name,
											skin.ptType, skin.type, skin.time, skin.note,skin.skuId,onlineskin.version);
									mOperator.addSkin(content1);
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	};
	
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.skinstore_root);
		
		// On first use the activity only redirects to the settings screen and finishes, so no
		// billing setup, fragments or background cleanup run.
		if (SimejiPreference.isFirstUse(this)) {
			Intent intent = new Intent(this, SettingMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
		
			mExtProcess = true;
			// Billing setup is asynchronous; its inventory result may arrive after the first
			// fragment is showing and is forwarded to whichever fragment is on top.
			purchaseInit();
			ExternalStrageUtil.createNomedia();
			SkinManager.getInstance().initExtApkInfo(getApplicationContext());
			previewInit();
			// 显示分辨率
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The screen width in pixels is passed to SkinManager before any fragment is opened.
			final int width = dm.widthPixels;
			SkinManager.getInstance().setResolution(width);

			DensityUtil.initDensityConstants(this);
			// The listener finishes the activity when the back stack becomes empty, so popping the
			// last fragment closes the store.
			getSupportFragmentManager().addOnBackStackChangedListener(getListener());

			Intent it = getIntent();
			// A push-notification launch opens the detail fragment only when a "skin" parcel is
			// present. Without one no fragment is added, and the back stack stays empty.
			if (it.getIntExtra("CALL_FROM_GCM_NOTIF_TAG", 0) == 1) {			// 1:推送通知栏处点击进入
				final RewardAdsUtils.RWSkin skin = it.getParcelableExtra("skin");
				if (skin != null) {
					UserLogIntent.sendUserLogItentByBroadcast(App.instance,UserLog.INDEX_REWARD_PUSH_CLICKED_COUNT);
					// The reward report runs in the background alongside the opening fragment; its
					// outcome does not affect the UI.
					new SendApplyRewardTask(skin.campaignId, skin.resURL).execute();
					SkinStoreDetailFragment ssdf  = new SkinStoreDetailFragment();
					Bundle b = it.getExtras();
					ssdf.setArguments(b);
					openFragemnt(ssdf);
				}
			} else {
				if (it.getBooleanExtra("BOOLEAN_FOM_NOTIFICATION", false)) {
					SkinStoreDetailFragment ssdf = new SkinStoreDetailFragment();
					Bundle b = it.getExtras();
					ssdf.setArguments(b);
					openFragemnt(ssdf);
				} else if (it.getBooleanExtra("BOOLEAN_FOM_CLOUD_SERVICE", false)) {
					mExtProcess = false;
					SkinStoreCloudSkinFragment ssf = new SkinStoreCloudSkinFragment();
					Bundle b = it.getExtras();
					ssf.setArguments(b);
					openFragemnt(ssf);
				} else {
					SkinStoreMainFragment ssf = new SkinStoreMainFragment();
					openFragemnt(ssf);
				}
			}
			
	    // A plain thread empties the tmp skin folder while the size check runs; the size check
	    // skips tmp, so the two do not count the same files.
	    new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.delete(ExternalStrageUtil.createSkinTmpDir().getPath());
			}
		}).start();
	
			// The callback is registered before the runnable starts so onPostRun cannot miss its
			// result. onDestroy removes it.
			SimejiRunnable.registerCallback(KEY_DELETE_SKINFILE,this);
			ThreadManager.runBg(delSkinFileRunnable);
			ThreadManager.runBg(checkSkinUpdateRunnable);

		}
	}

	@Override
	public void onPreRun(String key) {

	}

	@Override
	public void onPostRun(String key, Object result) {
		// Only the delete runnable's Boolean result is expected here; it is logged and nothing
		// else happens.
		if (key.equals(KEY_DELETE_SKINFILE)) {
			boolean hasDelete = (Boolean)result;
			if (hasDelete) {
				Logging.D(TAG, "has a delete process");
			} else {
				Logging.D(TAG, "wont delete file");
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS so home and recent-apps presses can be told
		// apart from moving to another screen of the app.
		if (!isHomeBracatRegisted) {
			registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			isHomeBracatRegisted = true;
		}

		// When the keyboard opened the store with a known openskin_from value, every fragment
		// above the root is popped so the user returns to the first screen. Otherwise onResume is
		// called by hand on the top fragment.
		if (getCurrentTabIndex() > -1) {
			FragmentManager mFragmentManager = getSupportFragmentManager();

			// Each immediate pop also fires the back-stack listener, which calls onResume on the
			// new top fragment.
			while (mFragmentManager.getBackStackEntryCount() > 1) {
				mFragmentManager.popBackStackImmediate();
			}
		} else {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
			if (backStackEntryCount > 0) {
				FragmentManager.BackStackEntry entry = mFragmentManager
						.getBackStackEntryAt(backStackEntryCount - 1);
				Fragment mFragment = mFragmentManager.findFragmentByTag(entry
						.getName());
				if (mFragment != null)
					mFragment.onResume();
			}
		}
		isPause = false;

		// A skingallery URI's host is treated as a theme id and resolved to a resource URL for a
		// detail fragment. Because onNewIntent stores new intents, this runs again on each resume
		// while that intent stays current; openFragemnt ignores a detail fragment that is already
		// open.
		if (getIntent() != null && getIntent().getData() != null
				&& getIntent().getData().getScheme()
						.equals("skingallery")) {
			Skin skin = new Skin();
			String resUrl = SkinStoreFacade.getThemeUrlById(getIntent()
					.getData().getHost());
			skin.resURL = resUrl;
			Bundle bundle = new Bundle();
			bundle.putParcelable("skin", skin);
			bundle.putInt("CALL_FROM_SKIN_SCHEME_LINK", 1);

			SkinStoreDetailFragment detailFragment = new SkinStoreDetailFragment();
			detailFragment.setArguments(bundle);
			openFragemnt(detailFragment);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses and drops the rating dialogs so they are rebuilt, not reshown, after a pause.
		isPause = true;
		cancelDialog();
	}

	/**
	 * Maps openskin_from to 0 for the skin and theme launches, 1 for the local-skin launch, and -1
	 * for anything else or a missing extra. The only caller just tests for a value above -1.
	 */
	private int getCurrentTabIndex() {
		int currentIndex = 0;
		Intent intent = getIntent();
		int openskin_from = intent
				.getIntExtra("openskin_from", -1);
		switch (openskin_from) {
		case OpenWnnSimejiEvent.LAUNCH_SKIN:
		case OpenWnnSimejiEvent.LAUNCH_THEME:
			currentIndex = 0;
			break;
		case OpenWnnSimejiEvent.LAUNCH_MYSKIN_LOCALSKIN:
			currentIndex = 1;
			break;
		default:
			currentIndex = -1;
		}
		return currentIndex;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so onResume, getCurrentTabIndex and the deep-link check read it,
		// not the intent the activity was created with.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Intent intent = getIntent();
		Skin skin = intent.getParcelableExtra("skin");
		// The skin and launch source are copied into the saved state; onRestoreInstanceState puts
		// them back into the intent, so getCurrentTabIndex sees the same value after recreation.
		outState.putParcelable("skin", skin);
		int from = intent.getIntExtra("openskin_from", -1);
		outState.putInt("openskin_from", from);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Skin skin = savedInstanceState.getParcelable("skin");
		Intent intent = getIntent();
		intent.putExtra("skin", skin);
		int from = savedInstanceState.getInt("openskin_from", -1);
		intent.putExtra("openskin_from", from);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Unregisters here rather than in onPause, so home presses are caught up to the moment the
		// activity stops.
		if (isHomeBracatRegisted) {
			unregisterReceiver(mHomeKeyEventReceiver);
			isHomeBracatRegisted = false;
		}

		// Only a home or recent-apps press while the activity is not already finishing ends the
		// session here; other stops leave it running.
		if (!isFinishing() && isHomePressed) {
			
			// Clears the key_first_into_skin flag if it is set, as the last back press also does.
			if (SimejiPreference.load(App.instance, "key_first_into_skin", false,
					true)) {
				SimejiPreference.save(App.instance, "key_first_into_skin", false,
						true);
			}
			
			isHomePressed = false;
			finish();
			if (mExtProcess) {
				// Ends the whole process when the store runs outside a cloud-service launch.
				System.exit(0);
			}
		}
	}

	

	@Override
	public void onBackPressed() {
		// The top fragment is told first and then popped. The count is read before the pop, so a
		// count of 1 means the last fragment is leaving and the activity finishes. Example: one
		// entry pops, the count is 1, the activity finishes.
		if (!isPause) {
			Fragment mFragment = getCurrentFragment();
			if (mFragment != null && mFragment instanceof SkinStoreFragment) {
				((SkinStoreFragment) mFragment).onBackPressed();
			}
			int backStackEntryCount = getSupportFragmentManager()
					.getBackStackEntryCount();
			if (backStackEntryCount > 0) {
				getSupportFragmentManager().popBackStack();
			}
			if (backStackEntryCount <= 1) {
				if (SimejiPreference.load(App.instance, "key_first_into_skin", false,
						true)) {
					SimejiPreference.save(App.instance, "key_first_into_skin", false,
							true);
				}
				finish();
				if (mExtProcess) {
					System.exit(0);
				}
			}
		}
	}

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The reason extra separates the home key ("homekey") and the recent-apps key
				// ("recentapps") from other system dialog closes; both mark a home press.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					isHomePressed = true;
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					isHomePressed = true;
				}
			}
		}
	};

	private FragmentManager.OnBackStackChangedListener getListener() {
		// Keeps the activity's lifetime tied to the back stack: an empty stack finishes it, and
		// any other change calls onResume by hand on the new top fragment, found by the entry name
		// used as tag.
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (!isFinishing()) {
					FragmentManager mFragmentManager = getSupportFragmentManager();
					if (mFragmentManager != null) {
						int count = mFragmentManager.getBackStackEntryCount();
						if (count <= 0) {
							finish();
						} else {
							FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(count-1);
							Fragment mFragment = mFragmentManager.findFragmentByTag(entry.getName());
							if (mFragment != null)
								mFragment.onResume();
							entry.getId();
						}
					}
				}
			}

		};
		return result;
	}

	/**
	 * With singleTop, a top fragment of the same class that is a SkinStoreFragment receives the
	 * new arguments through onNewIntent instead of a second copy being stacked. This path reads
	 * the top entry, so it needs a non-empty back stack.
	 */
	public void openFragemnt(Fragment fragment, boolean singleTop) {
		if (singleTop) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			int count = mFragmentManager.getBackStackEntryCount();
			FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(count-1);
			Fragment mFragment = mFragmentManager.findFragmentByTag(entry.getName());
			if (mFragment != null && mFragment.getClass() == fragment.getClass()
					&& mFragment instanceof SkinStoreFragment) {
				((SkinStoreFragment) mFragment).onNewIntent(fragment.getArguments());
			} else {
				openFragemnt(fragment);
			}
		} else {
			openFragemnt(fragment);
		}
	}

	public void openFragemnt(Fragment fragment) {
		if (isFinishing()) {
			return;
		}
		
		// Fragments are tagged with their class name, so finding a match means an instance of that
		// class is already present. Such a call returns without change unless the share fragment
		// asks for a refresh, or the static detail-refresh flag is set for a detail fragment.
		Fragment mfragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName());
		if (mfragment != null) {
			if ((mfragment instanceof SkinStoreShareFragment) && 
					((SkinStoreShareFragment) mfragment).mNeedFresh) {
				
				FragmentManager mFragmentManager = getSupportFragmentManager();
				if (mFragmentManager.getBackStackEntryCount()>=2) {
					// popBackStack is asynchronous; the pops are queued ahead of the commit below,
					// so the old entries go before the new fragment is added.
					mFragmentManager.popBackStack();
					mFragmentManager.popBackStack();
				} else {
					mFragmentManager.popBackStack();
				}
				
					
			} else if ((mfragment instanceof SkinStoreDetailFragment) && SkinStoreShareFragment.mNeedFreshDetailFragment) {
				FragmentManager mFragmentManager = getSupportFragmentManager();
				if (mFragmentManager.getBackStackEntryCount()>=2) {
					mFragmentManager.popBackStack();
					mFragmentManager.popBackStack();
				}
				
			} else {
				return;
			}
		}
		
		FragmentTransaction mBackStackRecord = getSupportFragmentManager().beginTransaction();
		// On API 11 and up the fragment is added on top, so lower fragments keep their views;
		// older versions replace the container and request a collection to free memory.
		if (Build.VERSION.SDK_INT >= 11) {
			mBackStackRecord.add(R.id.skin_contain, fragment, fragment.getClass().getName());
		} else {
			mBackStackRecord.replace(R.id.skin_contain, fragment, fragment.getClass().getName());
			System.gc();
		}
		// The back-stack entry takes the class name, matching the tag, so getCurrentFragment can
		// map an entry back to its fragment.
		mBackStackRecord.addToBackStack(fragment.getClass().getName());
		// Allowing state loss lets fragments open from onResume or late callbacks after state is
		// saved without throwing.
		mBackStackRecord.commitAllowingStateLoss();

	}

	/**
	 * Returns null when the back stack is empty. Otherwise the top entry's name is looked up as a
	 * fragment tag.
	 */
	private Fragment getCurrentFragment() {
		if (isFinishing())
			return null;
		FragmentManager mFragmentManager = getSupportFragmentManager();
		int count = mFragmentManager.getBackStackEntryCount();
		if (count <= 0)
			return null;
		FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(count-1);
		return mFragmentManager.findFragmentByTag(entry.getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets first chance at each result and consumes its own purchase
		// request codes; all others go to the default handling.
		if (mHelper == null
				|| !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	private void previewInit() {
	}

	public void purchaseInit() {
		// Billing is set up only when Google Play is present; otherwise a toast shows and mHelper
		// stays null, so buy and the billing callbacks do nothing.
		if (Util.isGooglePlayExist(this)) {
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			mHelper = new IabHelper(this, base64EncodedPublicKey);

			// enable debug logging (for a production application, you should set
			// this to false).
			mHelper.enableDebugLogging(false);

			try {
				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {

						Logging.D(TAG, "Setup finished.");

						if (!result.isSuccess()) {
							return;
						}

						// Have we been disposed of in the meantime? If so,
						// quit.
						if (mHelper == null)
							return;

						// IAB is fully set up. Now, let's get an inventory of
						// stuff we own.
						Logging.D(TAG, "Setup successful. Querying inventory.");

						try {
							mHelper.queryInventoryAsync(SkinStoreActivity.this);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									R.string.purchase_not_available,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.purchase_not_available, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// 还没有装Google Play Service
			Toast.makeText(getApplicationContext(),
					R.string.no_google_service, Toast.LENGTH_LONG).show();
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		// The top fragment gets the result even on failure, but INV is replaced only on success,
		// so a failed query leaves earlier ownership data in place.
		Logging.D(TAG, "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (mHelper == null)
			return;

		// Update the UI
		if (result.isSuccess()) {
			INV = inv;
		}

		Fragment mFragment = getCurrentFragment();
		if(mFragment!=null && mFragment instanceof IabHelper.QueryInventoryFinishedListener){
			((IabHelper.QueryInventoryFinishedListener) mFragment).onQueryInventoryFinished(result,inv);
		}
	}

	/**
	 * The request code comes back through onActivityResult to the helper, which then calls
	 * onIabPurchaseFinished. When the helper is missing, the toast appears only if Google Play is
	 * also missing.
	 */
	public void buy(String productId, int requestCode, String extraData) {
		try {
			if (mHelper == null)  {
				if (!Util.isGooglePlayExist(this)) {
					Toast.makeText(getApplicationContext(), R.string.no_google_service, Toast.LENGTH_LONG).show();
				}
				return;
			}
			mHelper.launchPurchaseFlow(this, productId, requestCode,
					this,extraData);
		} catch (Exception e) {
			Toast.makeText(this,R.string.purchase_not_available,Toast.LENGTH_LONG).show();
		}
	}

	// Callback for when a purchase is finished
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if (mHelper == null)
			return;

		// Adding the purchase to INV lets later ownership checks see it without a new inventory
		// query. This only happens once an inventory has loaded.
		if (result.isSuccess()) {
			if(INV != null && INV.mPurchaseMap != null) {
				INV.mPurchaseMap.put(info.getSku(), info);
			}
		}

		Fragment mFragment = getCurrentFragment();
		if(mFragment != null && mFragment instanceof IabHelper.OnIabPurchaseFinishedListener){
			((IabHelper.OnIabPurchaseFinishedListener) mFragment).onIabPurchaseFinished(result,info);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Static state outlives the activity, so it is reset here for the next store session.
		HAS_SHOW_AD = false;

		SimejiRunnable.unRegisterCallback(KEY_DELETE_SKINFILE);
		// Cancels the size-trimming runnable and drops its callback, so no result reaches a
		// destroyed activity.
		ThreadManager.cancelBgRun(delSkinFileRunnable);
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
			}
			// A null helper makes billing callbacks that arrive late return at once.
			mHelper = null;
		}
	}

	/**
	 * Limits showMarkDialog to one attempt for each activity instance.
	 */
	private boolean mNeverShow = true ;
	/**
	 * True only when the rating prompt has never been shown (stored time 0), a skin has been
	 * applied, and the remote switch is on.
	 */
	private boolean needShowMarkDialog(){
		long time = SimejiPreference.getLongInMulti(this, "key_start_mark_store_dialog_time", 0);
		return time == 0 && SimejiPreference.getBooleanInMulti(this, "key_applied_skin", false)
				&& SimejiPreference.getBooleanInMulti(this, "key_start_mark_store_dialog_switch", false);
	}

	/**
	 * Builds the rating dialog at most once and then reuses it. Saving the show time makes
	 * needShowMarkDialog false from then on, so the prompt appears once per install.
	 */
	private void openMarkDialog(){
		if(mMarkDialog == null && mJumpToFeedbackDialog == null && mJumpToFeedbackDialog == null){
			View v = View.inflate(this, R.layout.dialog_mark_store, null);
			TextView mark = (TextView) v.findViewById(R.id.dialog_mark_btn);
			TextView cancel =(TextView) v.findViewById(R.id.dialog_mark_cancel);
			mark.setOnClickListener(mDialogClickListener);
			cancel.setOnClickListener(mDialogClickListener);
			v.findViewById(R.id.dialog_mark_close).setOnClickListener(mDialogClickListener);
			adjustWidth(this, v);
			Dialog dialog = createBaseDialog(this);
			dialog.setContentView(v);
			mMarkDialog = dialog;
		}

		if(!mMarkDialog.isShowing()) mMarkDialog.show();
		UserLog.addCount(UserLog.INDEX_MARK_STORE_DIALOG_SHOW);
		SimejiPreference.saveLongInMulti(this, "key_start_mark_store_dialog_time", System.currentTimeMillis());
	}

	/**
	 * Shown after the user declines to rate; its only action opens the feedback screen.
	 */
	void openJumpToFeedbackDialog(){
		if(mJumpToFeedbackDialog == null){
			View v = View.inflate(this, R.layout.dialog_jump_to_feedback_store, null);
			TextView jumpToFeedback = (TextView) v.findViewById(R.id.dialog_mark_jump_to_feedback);
			jumpToFeedback.setOnClickListener(mDialogClickListener);
			v.findViewById(R.id.dialog_mark_close).setOnClickListener(mDialogClickListener);
			adjustWidth(this, v);
			Dialog dialog = createBaseDialog(this);
			dialog.setContentView(v);
			mJumpToFeedbackDialog = dialog;
		}

		if(!mJumpToFeedbackDialog.isShowing()) mJumpToFeedbackDialog.show();
	}

	/**
	 * Shown after the user agrees to rate; its button opens the Play store listing.
	 */
	void openJumpToGooglePlayDialog() {
		if(mJumpToGooglePlayDialog == null){
			View v = View.inflate(this, R.layout.dialog_jump_to_google_play_store, null);
			TextView jumpToFeedback = (TextView) v.findViewById(R.id.dialog_mark_jump_to_google_play);
			jumpToFeedback.setOnClickListener(mDialogClickListener);
			v.findViewById(R.id.dialog_mark_close).setOnClickListener(mDialogClickListener);
			adjustWidth(this, v);
			Dialog dialog = createBaseDialog(this);
			dialog.setContentView(v);
			mJumpToGooglePlayDialog = dialog;
		}

		if(!mJumpToGooglePlayDialog.isShowing()) mJumpToGooglePlayDialog.show();
	}

	private Dialog createBaseDialog(Context context){
		return new Dialog(context, R.style.dialogNoTitleDialogInstructionClose);
	}

	private void adjustWidth(Context context, View root){
		View adjust = root.findViewById(R.id.dialog_mark_adjust);
		if(adjust != null){
			ViewGroup.LayoutParams lp = adjust.getLayoutParams();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int w = dm.widthPixels;
			// Caps the dialog width at the screen width minus 32dp. Example: a 720 px screen at
			// density 2 gives 720 - 64 = 656, so a width of 700 becomes 656. MATCH_PARENT (-1) is
			// smaller, so it is kept.
			lp.width = (int) Math.min(lp.width, w - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  16 * 2, dm));
			adjust.setLayoutParams(lp);
		}
	}

	private View.OnClickListener mDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button first dismisses all open dialogs, so each choice replaces the current
			// dialog. Rate leads to the Play dialog and then the store; cancel leads to the
			// feedback dialog and then feedback; close only dismisses.
			cancelDialog();
			switch (v.getId()) {
			case R.id.dialog_mark_jump_to_feedback:
				UserLog.addCount(UserLog.INDEX_MARK_STORE_JUMP_FEEDBACK);
				jumpToFeedback();
				break;
			case R.id.dialog_mark_cancel:
				UserLog.addCount(UserLog.INDEX_MARK_STORE_DIALOG_JUMP_FEEDBACK);
				SimejiPreference.saveBooleanInMulti(getBaseContext(), "key_click_unlike", true);
				openJumpToFeedbackDialog();
				break;
			case R.id.dialog_mark_btn:
				UserLog.addCount(UserLog.INDEX_MARK_STORE_DIALOG_JUMP_GP);
				openJumpToGooglePlayDialog();
				break;
			case R.id.dialog_mark_jump_to_google_play:
				UserLog.addCount(UserLog.INDEX_MARK_STORE_JUMP_GP);
				Util.jumpToGooglePlay(getBaseContext());
				break;
			case R.id.dialog_mark_close:
				break;
			}
		}
	};

	void jumpToFeedback(){
		Intent i = new Intent(this,SettingMainActivity.class);
		// A new-task launch of the settings screen with the extra that asks it to open feedback.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("extra_open_feedback", true);
		startActivity(i);
	}

	/**
	 * Each reference is set to null after dismissal so the next open call builds a fresh dialog.
	 */
	void cancelDialog(){
		if(mMarkDialog!=null) {
			mMarkDialog.dismiss();
			mMarkDialog = null;
		}
		if(mJumpToGooglePlayDialog!=null){
			mJumpToGooglePlayDialog.dismiss();
			mJumpToGooglePlayDialog = null;
		}
		if(mJumpToFeedbackDialog!=null){
			mJumpToFeedbackDialog.dismiss();
			mJumpToFeedbackDialog = null;
		}
	}

	public void showMarkDialog() {
		if(needShowMarkDialog() && mNeverShow){
			openMarkDialog();
		}
		// Cleared after the first call whether or not the dialog showed, so later calls never show
		// it.
		mNeverShow = false ;
	}

	/**
	 * Reports a reward claim for a skin opened from a push notification. It does nothing when the
	 * campaign id or skin URL is null or empty. Parse, IO and JSON errors are only printed.
	 */
	class SendApplyRewardTask extends AsyncTask<Void, Void, Void> {
		String campaignId = "", skinUrl = "";

		public SendApplyRewardTask(String camId, String skinUrl) {
			this.campaignId = camId;
			this.skinUrl = skinUrl;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (campaignId != null && campaignId.length() != 0 && skinUrl != null && skinUrl.length() != 0) {
					RewardAdsUtils mRewardAdsUtils = RewardAdsUtils.getInstance();
					// Campaign info is parsed before sendApplyReward, which sends the claim for
					// this campaign and skin URL.
					mRewardAdsUtils.parseCampaignInfo(getApplicationContext());
					mRewardAdsUtils.sendApplyReward(getApplicationContext(),
							this.campaignId, this.skinUrl);
				}
			} catch (IllegalArgumentException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
