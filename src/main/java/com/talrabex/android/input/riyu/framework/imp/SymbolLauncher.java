/*
 * A horizontal tab bar for the symbol area: a fixed preset tab first, then one tab per launchable
 * plus found for the ids in LAUNCHER_LIST, in that order. Each plus tab keeps its plus as the view
 * tag; clicking a tab selects it and launches that plus, or for the preset closes the current
 * provider. mTabMap records each plus's index so onDisplayerDisplay can select the matching tab
 * when a provider appears, and onDisplayerShutdown returns selection to the preset.
 */
package com.talrabex.android.input.riyu.framework.imp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IBadgable;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.ILauncher;
import com.talrabex.android.input.riyu.framework.IPlus;
import com.talrabex.android.input.riyu.framework.IProvider;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.EmojiProvider;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.ISymbolStatistic;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.UnsupportedProvider;
import com.talrabex.android.input.riyu.symbol.data.EmojiSymbolDataManager;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.HashMap;

import jp.obdanor.simeji.ad.SceneFacade;
import jp.obdanor.simeji.theme.CandidateIconThemeImageView;
import jp.obdanor.simeji.theme.ThemeManager;

public class SymbolLauncher extends LinearLayout implements View.OnClickListener, ILauncher {

	/**
	 * Key is the class name of the plus as added, value its order among added pluses from 0; its
	 * child index is value + 1 because the preset tab sits at 0.
	 */
	public HashMap<String, Integer> mTabMap = new HashMap<String, Integer>();

	public SymbolLauncher(Context context) {
		super(context);
		this.init();
	}

	public SymbolLauncher(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public SymbolLauncher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private View currentTab;

	/**
	 * The background depends on portrait mode; onUpdateTheme repeats this lookup.
	 */
	private void init() {
		setOrientation(HORIZONTAL);
		Drawable bkDrawble = ThemeManager.getInstance().getCurTheme()
				.getCandidateControllerViewBackground(getContext(),
						((OpenWnnSimeji) PlusManager.getInstance().getPlusConnector().getOpenWnn())
								.isPortrateMode());
		setBackgroundDrawable(bkDrawble);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public static final String[] LAUNCHER_LIST = { "com.talrabex.android.input.riyu.plus.provider.face",
			"com.talrabex.android.input.riyu.plus.provider.emoji",
			"com.talrabex.android.input.riyu.plus.provider.normal" };

	@Override
	public void attachLauncher(PlusManager plusManager) {
		// Rebuilds from scratch; width 0 with weight 1, shared by every tab, gives all tabs equal
		// width.
		this.removeAllViews();
		LayoutParams tmpLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		tmpLayoutParams.weight = 1.0f;

		CandidateIconThemeImageView presetBtn = new CandidateIconThemeImageView(getContext());
		presetBtn.setImageResource(R.drawable.compane_num);
		presetBtn.setOnClickListener(this);
		this.addView(presetBtn, tmpLayoutParams);
		// The preset tab starts selected and has no tag, which is how onClick tells it apart.
		this.currentTab = presetBtn;
		this.currentTab.setSelected(true);
		mTabMap.clear();

		boolean isEmojiMarkUp = EmojiSymbolDataManager.getEmojiType(plusManager.getContext()) != EmojiSymbolDataManager.EmojiType.NULL;

		for (String it : LAUNCHER_LIST) {
			IPlus plus = plusManager.getPlus(it);
			// Missing or non-launchable pluses get no tab and no map entry, so indexes stay
			// consecutive.
			if (plus == null || !(plus instanceof ILauchable)) {
				continue;
			}

			// Without emoji support the emoji tab is replaced by a placeholder provider
			if (!isEmojiMarkUp && it.equals("com.talrabex.android.input.riyu.plus.provider.emoji")) {
				// The wrapper's class name, not EmojiProvider's, becomes the map key for this tab.
				plus = new UnsupportedProvider((EmojiProvider) plus);
			}

			addLauchable((ILauchable) plus, tmpLayoutParams);
		}

	}

	@Override
	public void onDisplayerShutdown() {
		this.setTab(0);
	}

	private void setTab(int tab) {
		if (currentTab != null) {
			currentTab.setSelected(false);
		}

		// The argument is a child index, not a mTabMap value.
		currentTab = this.getChildAt(tab);
		currentTab.setSelected(true);
	}

	@Override
	public void onDisplayerDisplay(IProvider provider) {
		String id = provider.getClass().getName();
		if (mTabMap.containsKey(id)) {
			// Adds 1 to skip the preset; e.g. a plus added second maps to 1 and selects child 2.
			setTab(mTabMap.get(id) + 1);
		}
	}

	private void addLauchable(ILauchable plus, LayoutParams layoutParams) {
		CandidateIconThemeImageView candidateIconThemeImageView = new CandidateIconThemeImageView(getContext());
		candidateIconThemeImageView.setImageDrawable(plus.getLauncherIcon(getContext()));
		candidateIconThemeImageView.setTag(plus);
		candidateIconThemeImageView.setOnClickListener(this);
		this.addView(candidateIconThemeImageView, layoutParams);
		if (plus instanceof IBadgable) {
			((IBadgable) plus).setBadgeView(candidateIconThemeImageView);
		}
		// The map size before the put is the next index: the first plus added gets 0, the second
		// 1.
		mTabMap.put(plus.getClass().getName(), mTabMap.size());
	}

	@Override
	public void dettach() {
		this.removeAllViews();
	}

	@Override
	public void onUpdateTheme() {
		Drawable bkDrawble = ThemeManager.getInstance().getCurTheme()
				.getCandidateControllerViewBackground(getContext(),
						((OpenWnnSimeji) PlusManager.getInstance().getPlusConnector().getOpenWnn())
								.isPortrateMode());
		setBackgroundDrawable(bkDrawble);
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			// The cast holds because attachLauncher adds only CandidateIconThemeImageView
			// children.
			CandidateIconThemeImageView candidateIconThemeImageView = (CandidateIconThemeImageView) getChildAt(i);
			candidateIconThemeImageView.updateTheme();
		}
	}

	@Override
	public void onClick(View v) {
		// Sent on every click, including one on the tab already selected.
		SceneFacade.getInstance().sendSpendTime();
		if (v == currentTab) {
			return;
		}
		currentTab.setSelected(false);
		currentTab = v;
		currentTab.setSelected(true);
		Object tag = v.getTag();

		// The tag is the plus set in addLauchable; statistics are recorded after the launch.
		if (tag != null) {
			((ILauchable) tag).onLaunch();
			if (tag instanceof ISymbolStatistic) {
				((ISymbolStatistic) tag).symbolStatistic();
			}
		} else {// The preset.
			// Only the preset tab has no tag.
			UserLog.addCount(UserLog.INDEX_SYMBOL_123_CLICK);
			PlusManager.getInstance().closeCurrentProvider();
		}

		// Badge click notice follows the launch, and is skipped for the preset.
		if (tag instanceof IBadgable) {
			((IBadgable) tag).onClicked();
		}

	}

	/**
	 * The tab bar has nothing to resize.
	 */
	@Override
	public void onResizeWindow() {
	}
}
