/*
 * Builds and shows the panel behind the keyboard: a FrameLayout holding a three-column GridView of
 * panel items. init stores the OpenWnnSimeji, builds the item list from preferences and from
 * activities that answer the intercept intent, and registers for preference changes, which later
 * add or remove single items. onOpen shows the panel, refreshes the toolbox, ad and cloud service
 * items, and sorts items by launch count when it creates the adapter. onClose posts a close
 * message that tears the panel down only if setCloseFlag has run by then. Ad load results reach
 * updateBarHandler through posted runnables, and mHasClosed decides whether those results still
 * apply.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.AAInnerMushroomPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.AdPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.BasePannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.CloudServicePannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.ContactPickerExtPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.CopySystemPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.InfoSystemPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.InnerMushroomPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.MushroomPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.NumSystemPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.OperationPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.RankingSystemPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.RecordInputExtPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.SimejiEnglishPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.SkinSystemPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.SystemPannelItem;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.ToolboxAdPannelItem;
import com.talrabex.android.input.riyu.mashup.AsciiArtActivity;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ad.NendAdFacade;
import jp.obdanor.simeji.ad.ToolboxFacade;
import jp.obdanor.simeji.ad.mobula.IAdEvent;
import jp.obdanor.simeji.ad.mobula.MobulaAdProvider;
import jp.obdanor.simeji.ad.mobula.MobulaUtils;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.util.NetUtil;

public class KeyboardBehindPannelLayout extends FrameLayout implements
		SharedPreferences.OnSharedPreferenceChangeListener, AbsListView.OnScrollListener {
	
	/**
	 * Column count for the GridView, so items fill rows of three.
	 */
	private static final int ITEM_COLUMNS_NUM = 3;
	private GridView containerLayout;
	/**
	 * Current ad item; it is replaced by a fresh AdPannelItem once a built ad view arrives.
	 */
	private AdPannelItem mFbItem;
	private OperationPannelItem operationItem;
	private CloudServicePannelItem mCloudServicePannelItem;
	private ToolboxAdPannelItem mToolboxItem;
	private BasePannelItem exEnglishKeyboardItem;
	private ContactPickerExtPannelItem contactsPickItem;
	private OpenWnnSimeji simeji;
	private PannelAdapter adapter;
	private List<IPannelItem> items;
	/**
	 * Shared comparator that puts the most-launched items first; onOpen and addItem both use it.
	 */
	private ItemLauchCountComparator itemLauchCountComparator = new ItemLauchCountComparator();
	private MobulaAdProvider mAdProvider;
	/**
	 * Message codes for updateBarHandler: show a loaded ad view, tear down after close, or fall
	 * back to the other ad source.
	 */
	private static final int FLAG_OPEN_LOAD_AD_MSG = 1001;
	private static final int FLAG_CLOSE_REFESH_MSG = 1002;
	private static final int FLAG_LOADOTHER_AD_MSG = 1003;
	private InfoSystemPannelItem funInfoItem;
	/**
	 * Set by setCloseFlag and cleared by onOpen; ad messages act only while it is false, and the
	 * close message acts only while it is true.
	 */
	private boolean mHasClosed =  false;
	/**
	 * Uses the looper of the thread that builds the view, so item and adapter changes run there in
	 * message order.
	 */
	private Handler updateBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FLAG_OPEN_LOAD_AD_MSG:
				Logging.D("HandlerMsg","FLAG_OPEN_LOAD_AD_MSG");
				// Skips a late ad result if the panel was flagged closed in the meantime.
				if (!mHasClosed && mAdProvider != null) {
					final View view = mAdProvider.buildAdView();
					if (view != null && mFbItem != null) {
						// A usable ad view has arrived, so any pending fallback load is cancelled
						// and the other ad facade is stopped first.
						updateBarHandler.removeMessages(FLAG_LOADOTHER_AD_MSG);
						NendAdFacade.getInstance().stop();
						mAdProvider.showAd(view);
						// Removes the placeholder before adding a new item that holds the view, so
						// only one ad item stays in the list; addItem also re-sorts.
						items.remove(mFbItem);
						mFbItem = new AdPannelItem(getContext(), simeji);
						mFbItem.updateView(view);
						addItem(mFbItem);
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case FLAG_CLOSE_REFESH_MSG:
				Logging.D("HandlerMsg","FLAG_CLOSE_REFESH_MSG");
				// Acts only when setCloseFlag ran before this message was handled; otherwise the
				// panel keeps its adapter and state.
				if (mHasClosed) {
					setVisibility(View.GONE);
					for (IPannelItem item : items) {
						item.onPanelclose();
					}
					NendAdFacade.getInstance().stop();
					// Drops the adapter, so the next onOpen re-sorts items and builds a new one.
					containerLayout.setAdapter(null);
					adapter = null;
				}
				break;
			case FLAG_LOADOTHER_AD_MSG:
				// Fallback path: loads the other ad view into the existing ad item only when the
				// filter allows it.
				if (mFbItem != null) {
					if (AdFilterHelper.getInstance().canShow()) {
						mFbItem.initImobileView();
					}
				}
				break;
			}
		}
	};

	
	/**
	 * Each runnable only sends its message, so posting it defers the work to a later pass of the
	 * handler's queue.
	 */
	Runnable mobulaLoadErr = new Runnable() {
		
		@Override
		public void run() {
			Message msg = updateBarHandler.obtainMessage();
			msg.what = FLAG_LOADOTHER_AD_MSG;
			updateBarHandler.sendMessage(msg);
		}
	};
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			Message msg = updateBarHandler.obtainMessage();
			msg.what = FLAG_OPEN_LOAD_AD_MSG;
			updateBarHandler.sendMessage(msg);
		}
	};
	Runnable closeRefreshThread = new Runnable() {
		@Override
		public void run() {
			Message msg = updateBarHandler.obtainMessage();
			msg.what = FLAG_CLOSE_REFESH_MSG;
			updateBarHandler.sendMessage(msg);
		}
	};

	public KeyboardBehindPannelLayout(Context context) {
		this(context, null);
	}

	public KeyboardBehindPannelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardBehindPannelLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		int padding = context.getResources().getDimensionPixelOffset(
				R.dimen.keyboard_behind_panel_padding);

		containerLayout = new GridView(context);
		// The grid width is 9/13 of the shorter screen side; for a 1080x1920 display, 1080*9/13
		// gives 747 px after integer division.
		int size = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				size * 9 / 13, AbsListView.LayoutParams.MATCH_PARENT);
		containerLayout.setPadding(padding, padding, padding, 0);

		containerLayout.setLayoutParams(layoutParams);
		containerLayout.setNumColumns(ITEM_COLUMNS_NUM);
		containerLayout.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		addView(containerLayout);
		// Stays invisible until onOpen makes it visible.
		setVisibility(View.INVISIBLE);

		containerLayout.setOnScrollListener(this);
	}
	
	/**
	 * Builds a new list in a fixed order: optional info and English keyboard items, the built-in
	 * items, contacts, operation, then mushroom activities. onOpen sorts it later.
	 */
	private void setupItems() {

		items = new ArrayList<IPannelItem>();

		if (SimejiPreference.getAppRecommendationFeature(getContext())
				|| SimejiPreference.getAppRecommendation(getContext())) {
			funInfoItem = new InfoSystemPannelItem(getContext(), simeji); 
			items.add(funInfoItem);
		}
		if (SimejiPreference.getExEnglishKeyboard(getContext())
				&& !SimejiPreference.getExEnglishKeyboardInstall(getContext())) {
			exEnglishKeyboardItem = new SimejiEnglishPannelItem(getContext());
			items.add(exEnglishKeyboardItem);
		}
		// copy
		items.add(new CopySystemPannelItem(getContext(), simeji));
		// numbers
		items.add(new NumSystemPannelItem(getContext(), simeji));
		// AA & inner-mushroom
		items.add(new AAInnerMushroomPannelItem(getContext(), simeji));
		// voice input
		items.add(new InnerMushroomPannelItem(getContext(),
				R.drawable.keyboard_panel_voice_input,
				R.string.behind_menu_voice_input,
				"VoiceInputMushroomActivity", OpenWnnSimejiEvent.VOICE_INPUT, UserLog.INDEX_SLIDEVOICE, simeji));
		// text ranking
		items.add(new RankingSystemPannelItem(getContext(), simeji));
		// input history
		items.add(new RecordInputExtPannelItem(getContext(), simeji));
		// skin
		items.add(new SkinSystemPannelItem(getContext(), simeji));
		// mybox
		items.add(new SystemPannelItem(getContext(),
				R.drawable.keyboard_panel_my_box, R.string.behind_menu_my_box,
				OpenWnnSimejiEvent.LAUNCH_MYSKIN_LOCALSKIN, UserLog.INDEX_SLIDEMYSKIN, simeji));
		// setting
		items.add(new SystemPannelItem(getContext(),
				R.drawable.keyboard_panel_setting,
				R.string.behind_menu_setting, OpenWnnSimejiEvent.LAUNCH_SETTINGS, UserLog.INDEX_SLIDESETTING, simeji));
		// ConactPicker
		boolean contactsOn = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("jp.simeji.mushroom.contactpicker.ContactsMushroomActivity", true);
		// The contact picker preference is keyed by its activity class name and defaults to shown,
		// the same key and default used in onSharedPreferenceChanged.
		if (contactsOn) {
			contactsPickItem = new ContactPickerExtPannelItem(getContext(), simeji);
			items.add(contactsPickItem);
		}
		String operationContent = SimejiPreference
				.getOperationContent(getContext());
		if (operationContent != null) {
			operationItem = getOperationItem(operationContent);
			if (operationItem != null)
				items.add(operationItem);
		}

		loadMushroomItems();
	}

	private OperationPannelItem getOperationItem(String operationContent) {
		// Expects exactly four ":::"-separated tokens and passes them in the order 3, 0, 1. The
		// flag is true when token 2 ends in "on": "a:::b:::on:::d" gives flag true. split drops
		// trailing empty strings, so "a:::b:::on:::" yields three tokens and returns null.
		String[] tokens = operationContent.split(":::");
		if (tokens.length != 4) {
			return null;
		} else {
			return new OperationPannelItem(getContext(), tokens[3], tokens[0],
					tokens[1], tokens[2].endsWith("on"));
		}
	}

	private void loadMushroomItems() {
		PackageManager packman = getContext().getPackageManager();

		List<ResolveInfo> list;

		// If the query throws, no mushroom items are added; the items added before remain.
		try {
			Intent intent = new Intent(
					"com.talrabex.android.simeji.ACTION_INTERCEPT")
					.addCategory("com.talrabex.android.simeji.REPLACE");
			list = packman.queryIntentActivities(intent,
					PackageManager.GET_INTENT_FILTERS);
		} catch (Exception e) {
			return;
		}

		Iterator<ResolveInfo> ite = list.iterator();

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());

		while (ite.hasNext()) {
			ResolveInfo ri = ite.next();

			// Each matching activity becomes an item unless a rule below skips it.
			String label = ri.loadLabel(packman).toString();
			String pack = ri.activityInfo.packageName;
			String clazz = ri.activityInfo.name;

			// not the contact picker (it has its own item)
			if (clazz.equals("jp.simeji.mushroom.contactpicker.ContactsMushroomActivity")) {
				continue;
			}
			// not just one planet
			if ((pack.contains("justoneplanet") || clazz.contains("justoneplanet"))
					&& !SimejiPreference.getBooleanPreference(getContext(), "key_mushroom_justoneplanet", false)) {
			    continue;
			}
			
			// not ie ascii art viewer mushroom
			if (clazz.equals(AsciiArtActivity.class.getCanonicalName())) {
			    continue;
			}
			// setting の hide 状態の管理。
			if (!sharedPreferences.getBoolean(clazz, true)) {
				continue;
			}

			Intent intent = new Intent();
			intent.setClassName(pack, clazz);

			Drawable icon;
			// Falls back to the system default app icon when the activity can no longer be
			// resolved.
			try {
				icon = packman.getActivityIcon(intent);
			} catch (PackageManager.NameNotFoundException e) {
				icon = getResources().getDrawable(
						android.R.drawable.sym_def_app_icon);
			}

			items.add(new MushroomPannelItem(getContext(), icon, label, pack,
					clazz, simeji));

		}
	}

	/**
	 * Measures with unspecified constraints on both axes, so the result is the layout's natural
	 * width, not a width imposed by a parent.
	 */
	public int getVerifyWidth() {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		this.measure(widthMeasureSpec, heightMeasureSpec);
		return this.getMeasuredWidth();
	}

	/**
	 * Must run before onOpen and before preference changes take effect, since items stays null
	 * until setupItems runs.
	 */
	public void init(OpenWnnSimeji simeji) {
		Logging.D("fbad","init------");
		this.simeji = simeji;
		setupItems();
		SimejiPreference.registerOnSharedPreferenceChangeListener(getContext(), this);
	}

	public void onOpen() {
		setVisibility(View.VISIBLE);
		mHasClosed =  false;
		// Toolbox item is reused across opens; it is added or removed each time depending on
		// whether it can show now.
		if (ToolboxFacade.canShowInPannel(simeji)) {
			if (mToolboxItem == null) {
				mToolboxItem = new ToolboxAdPannelItem(getContext(), simeji);
			}
			addItem(mToolboxItem);
			UserLog.addCount(UserLog.INDEX_AD_TOOLBOX_PANEL_SHOW);
		} else if (mToolboxItem != null){
			removeItem(mToolboxItem);
		}
		// Clears ad items left from a previous open, so at most the one created below exists.
		removeAdItems(); // 除去原有广告
		NendAdFacade.getInstance().update();
		// The Mobula provider is created once, and only above Froyo; on older versions only the
		// other ad source can be used.
		if (mAdProvider == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			mAdProvider = new MobulaAdProvider(getContext(), MobulaUtils.MID_PANNEL);
		}
		// An ad placeholder is added only with a network and when either ad source may show.
		if (NetUtil.isAvailable()&& ((mAdProvider != null && mAdProvider.filter()) || AdFilterHelper.getInstance().canShow())) {
			mFbItem = new AdPannelItem(getContext(), simeji);
			addItem(mFbItem);
			// Clears messages still queued from an earlier open or close, so a stale close or ad
			// result cannot act on this open.
			updateBarHandler.removeMessages(FLAG_OPEN_LOAD_AD_MSG);
			updateBarHandler.removeMessages(FLAG_CLOSE_REFESH_MSG);
			updateBarHandler.removeMessages(FLAG_LOADOTHER_AD_MSG);
			if (mAdProvider != null && mAdProvider.filter()) {
				// A null result means the load failed and triggers the fallback; a NativeAd
				// triggers building the view; any other object is ignored.
				mAdProvider.registLoadedEvent(new IAdEvent() {
					@Override
					public void event(Object obj) {
						if (obj == null) {
							updateBarHandler.post(mobulaLoadErr);
						} else if (obj instanceof NativeAd){
							updateBarHandler.post(updateThread);
						}
					}
				});
				mAdProvider.loadAd();
			} else {
				updateBarHandler.post(mobulaLoadErr);
			}
		}
		// Sorting happens only when the adapter is created; while the adapter lives, addItem keeps
		// the order.
		if (adapter == null) {
			Collections.sort(items, itemLauchCountComparator);
			adapter = new PannelAdapter(getContext(), items);
			containerLayout.setAdapter(adapter);
		}
		// Runs after the adapter exists, so adding the cloud item notifies the grid and re-sorts.
		addCloudServiceItem();
		setVisibility(View.VISIBLE);
		for (IPannelItem item : items) {
			item.onPanelOpen();
		}
	}

	/**
	 * Keeps one cloud service item and adds or removes it each time the panel opens, based on its
	 * switch.
	 */
	private void addCloudServiceItem() {
		if (CloudServicePannelItem.cloudServicePannelItemOn(getContext())) {
			if (mCloudServicePannelItem == null) {
				 mCloudServicePannelItem = new CloudServicePannelItem(
						getContext());
			}
			addItem(mCloudServicePannelItem);
		} else {
			if (mCloudServicePannelItem != null) {
				removeItem(mCloudServicePannelItem);
			}
		}
	}

	/**
	 * Does nothing if the panel never built an adapter. Otherwise it releases ads now and leaves
	 * the rest of the teardown to the queued close message.
	 */
	public void onClose() {
		if (adapter != null) {
			updateBarHandler.removeMessages(FLAG_OPEN_LOAD_AD_MSG);
			updateBarHandler.removeMessages(FLAG_CLOSE_REFESH_MSG);
			updateBarHandler.post(closeRefreshThread);
			if (mAdProvider != null) {
				mAdProvider.releaseAd();
			}
			if (mFbItem != null) {
				mFbItem.close();
			}
			setVisibility(View.GONE);
		}
		
	}
	public void setCloseFlag() {
		mHasClosed = true;
	}
	/**
	 * Notifies the adapter only when the item was actually in the list.
	 */
	private void removeItem(IPannelItem item) {
		if (items.remove(item) && adapter != null)
			adapter.notifyDataSetChanged();
	}
	/**
	 * Collects ad items first and removes them afterwards, because removing from items while
	 * iterating it with this iterator would throw ConcurrentModificationException.
	 */
	public void removeAdItems() {
		List<IPannelItem> tmplist = new ArrayList<IPannelItem>();
		Iterator<IPannelItem> iterator = items.iterator();
		boolean flag = false;
		while (iterator.hasNext()) {
			IPannelItem it = iterator.next();
			if (it instanceof AdPannelItem) {
				tmplist.add(it);
			}
		}
		if (tmplist != null && tmplist.size() > 0) {
			iterator = tmplist.iterator();
			while (iterator.hasNext()) {
				IPannelItem it = iterator.next();
				 if (items.remove(it)) {
					 flag = true;
				 }
			}
			if (flag && adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Duplicates are ignored via contains. Without an adapter the list is left unsorted, because
	 * onOpen sorts it when it builds one.
	 */
	private void addItem(IPannelItem item) {
		if (!items.contains(item)) {
			items.add(item);
			if (adapter != null) {
				Collections.sort(items, itemLauchCountComparator);
				adapter.notifyDataSetChanged();
			}
		}
	}
 
	/**
	 * Adds or removes panel items when their preferences change.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Ignores changes that arrive before init has built the list.
		if (items != null) {
			if ("key_app_recommendation_feature".equals(key)) {
				boolean funInfoStatusOn = sharedPreferences.getBoolean(key, false);
				if (funInfoStatusOn) {
					if (funInfoItem == null) {
						funInfoItem = new InfoSystemPannelItem(getContext(), simeji); 
						addItem(funInfoItem);
					}
				} else {
					// The info item serves two preferences, so it is removed only when the other
					// one is also off.
					if (funInfoItem != null && !SimejiPreference.getAppRecommendation(getContext())) {
						BadgeManager.getInstance().remove(funInfoItem.getBadgeKey());
						removeItem(funInfoItem);
						funInfoItem = null;
					}
				}
			} else if ("key_app_recommendation".equals(key)){
				boolean funInfoStatusOn = sharedPreferences.getBoolean(key, false);
				if (funInfoStatusOn) {
					if (funInfoItem == null) {
						funInfoItem = new InfoSystemPannelItem(getContext(), simeji); 
						addItem(funInfoItem);
					}
				} else if (funInfoItem != null && !SimejiPreference.getAppRecommendationFeature(getContext())){
					BadgeManager.getInstance().remove(funInfoItem.getBadgeKey());
					removeItem(funInfoItem);
					funInfoItem = null;
				}
			} else if ("key_ex_english_keyboard".equals(key)) {
				boolean flag = sharedPreferences.getBoolean(key, false);
				// The English keyboard item shows only while the feature is on and that keyboard
				// is not installed; the next branch applies the same rule from the install flag's
				// side.
				if (flag && !SimejiPreference.getExEnglishKeyboardInstall(getContext())) {
					if (exEnglishKeyboardItem == null) {
						exEnglishKeyboardItem = new SimejiEnglishPannelItem(getContext());
						addItem(exEnglishKeyboardItem);
					}
				} else {
					if (exEnglishKeyboardItem != null) {
						BadgeManager.getInstance().remove(exEnglishKeyboardItem.getBadgeKey());
						removeItem(exEnglishKeyboardItem);
						exEnglishKeyboardItem = null;
					}
				}
			} else if ("key_ex_english_keyboard_install".equals(key)) {
				boolean flag = sharedPreferences.getBoolean(key, false);
				if (!flag && SimejiPreference.getExEnglishKeyboard(getContext())) {
					if (exEnglishKeyboardItem == null) {
						exEnglishKeyboardItem = new SimejiEnglishPannelItem(getContext());
						addItem(exEnglishKeyboardItem);
					}
				} else {
					if (exEnglishKeyboardItem != null) {
						BadgeManager.getInstance().remove(exEnglishKeyboardItem.getBadgeKey());
						removeItem(exEnglishKeyboardItem);
						exEnglishKeyboardItem = null;
					}
				}
			} else if ("key_operation_content".equals(key)) {
				String content = sharedPreferences.getString(key, null);

				// Any existing operation item is dropped first, so new content always replaces it.
				// Unparsable content leaves no operation item.
				if (operationItem != null) {
					removeItem(operationItem);
					BadgeManager.getInstance().remove(operationItem.getBadgeKey());
					operationItem = null;
				}
				if (content != null) {
					operationItem = getOperationItem(content);
					if (operationItem != null)
						addItem(operationItem);
				}
			} else if ("jp.simeji.mushroom.contactpicker.ContactsMushroomActivity".equals(key)) {
				// Defaults to true, matching setupItems, so a removed key shows the contact picker
				// again.
				boolean flag = sharedPreferences.getBoolean(key, true);
				if (flag) {
					if (contactsPickItem == null) {
						contactsPickItem = new ContactPickerExtPannelItem(getContext(), simeji);
					}
					addItem(contactsPickItem);
				} else {
					if (contactsPickItem != null) {
						removeItem(contactsPickItem);
						BadgeManager.getInstance().remove(contactsPickItem.getBadgeKey());
						contactsPickItem = null;
					}
				}
				
			}
		}
	}

	static class ItemLauchCountComparator implements Comparator<IPannelItem> {
		@Override
		public int compare(IPannelItem lhs, IPannelItem rhs) {
			// Higher launch counts sort first: with counts 5 and 2, compare(5-item, 2-item)
			// returns 2-5 = -3, so the 5-item comes first.
			return rhs.getLauchCount() - lhs.getLauchCount();
		}
	}

	@Deprecated
	public void refreshList() {
		// Replaces the item list with a freshly built one and does not touch the adapter.
		setupItems();
	}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == SCROLL_STATE_IDLE) {
				// Counts a scroll to the bottom when the last visible position is the final index,
				// e.g. position 11 of 12 items.
				if((view.getLastVisiblePosition()+1) == view.getCount()) {
					UserLog.addCount(UserLog.KEYBOARD_BEHIND_PANNEL_SLIDE_TO_BOTTOM);
				}
			}
			
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
		/**
		 * Returns the live list, not a copy.
		 */
		public List<IPannelItem> getItems() {
			return items;
		}
		
		/**
		 * If the panel is still open, the other ad facade is re-initialised, and the ad item
		 * either loads the fallback view or shows its error state, depending on the filter.
		 */
		public void deleteAdView(SimejiAd simejiAd, int errorCode) {
			if (!mHasClosed) {
				NendAdFacade.getInstance().init(getContext());
				if (mFbItem != null) {
					if (AdFilterHelper.getInstance().canShow()) {
						mFbItem.initImobileView();
					} else {
						mFbItem.loadAdError();
					}
				}
			}			
		}
}
