/*
 * A horizontal strip of equal-width icons, one for each launchable plus named in LAUNCHER_LIST,
 * which the plus manager builds through attachLauncher. The list is chosen each time a launcher is
 * constructed: the emoji list when an emoji type is available, otherwise the copy list. Because it
 * is static, the latest construction decides it for all instances. Tapping an icon launches its
 * plus and marks the icon as the selected tab, while onDisplayerDisplay and onDisplayerShutdown
 * keep the selection in step with the provider being shown.
 */
package com.talrabex.android.input.riyu.framework.imp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.framework.IBadgable;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.ILauncher;
import com.talrabex.android.input.riyu.framework.IPlus;
import com.talrabex.android.input.riyu.framework.IProvider;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.IStatistic;
import com.talrabex.android.input.riyu.symbol.data.EmojiSymbolDataManager;

import jp.obdanor.simeji.ad.SceneFacade;
import jp.obdanor.simeji.theme.CandidateIconThemeImageView;
import jp.obdanor.simeji.theme.ThemeManager;

public class BaseLauncher extends LinearLayout implements View.OnClickListener, ILauncher {
	private View currentTab;
	/**
	 * Set by init on every construction; attachLauncher and onDisplayerDisplay both read it.
	 */
	public static String [] LAUNCHER_LIST = null;

	/**
	 * The two lists differ only in their second entry, emoji versus copy.
	 */
	public static final String [] EMOJI_LIST ={
		"com.talrabex.android.input.riyu.plus.provider.skin",
		"com.talrabex.android.input.riyu.plus.provider.emoji",
		"com.talrabex.android.input.riyu.plus.provider.fixedphrase",
		"com.talrabex.android.input.riyu.plus.provider.setting",
		"com.talrabex.android.input.riyu.plus.provider.stamp",
		"com.talrabex.android.input.riyu.plus.provider.close"
	};

	public static final String [] COPY_LIST = {
		"com.talrabex.android.input.riyu.plus.provider.skin",
		"com.talrabex.android.input.riyu.plus.provider.copy",
		"com.talrabex.android.input.riyu.plus.provider.fixedphrase",
		"com.talrabex.android.input.riyu.plus.provider.setting",
		"com.talrabex.android.input.riyu.plus.provider.stamp",
		"com.talrabex.android.input.riyu.plus.provider.close"
	};

	public BaseLauncher(Context context) {
		super(context);
		init();
	}

	/**
	 * Needs the plus manager's connector and its OpenWnn to be set, since the background lookup
	 * casts getOpenWnn() to OpenWnnSimeji for the portrait state.
	 */
	private void init() {
		EmojiSymbolDataManager.EmojiType emojiType = EmojiSymbolDataManager.getEmojiType(getContext());
		boolean useEmoji = (emojiType != EmojiSymbolDataManager.EmojiType.NULL);
		if(useEmoji){
			LAUNCHER_LIST = EMOJI_LIST;
		}else{
			LAUNCHER_LIST = COPY_LIST;
		}
		setOrientation(LinearLayout.HORIZONTAL);

		Drawable drawable = ThemeManager.getInstance().getCurTheme().getCandidateControllerViewBackground(
				getContext(), ((OpenWnnSimeji)(PlusManager.getInstance().getPlusConnector().getOpenWnn())).isPortrateMode());
		setBackgroundDrawable(drawable);

		setGravity(Gravity.CENTER_VERTICAL);
	}

	public BaseLauncher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseLauncher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void onResizeWindow() {
	}

	@Override
	public void attachLauncher(PlusManager plusManager) {
		removeAllViews();
		// Zero width with weight 1 gives each icon an equal share of the strip's width; one params
		// object is shared by all icons.
		LinearLayout.LayoutParams params = new LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;

		// Keys with no registered plus, or whose plus is not ILauchable, add no icon, so child
		// indexes can be smaller than list indexes.
		for(String launcher : LAUNCHER_LIST) {
			IPlus plus = plusManager.getPlus(launcher);

			if(plus != null && plus instanceof ILauchable) {

				CandidateIconThemeImageView icon = new CandidateIconThemeImageView(getContext());


				icon.setImageDrawable(((ILauchable)plus).getLauncherIcon(getContext()));

				// The tag carries the plus so that onClick can find it from the tapped view.
				icon.setTag(plus);

				icon.setOnClickListener(this);
				addView(icon, params);

				// Badgable pluses receive their icon view so they can show a badge on it.
				if(plus instanceof IBadgable) {
					((IBadgable)plus).setBadgeView(icon);
				}

			}
		}
	}



	@Override
	public void onClick(View v) {
	    // sendSpendTime is called on every tap, before the tag is examined.
	    SceneFacade.getInstance().sendSpendTime();
		Object tag = v.getTag();

		if(tag instanceof ILauchable) {
		    ILauchable launcher = (ILauchable)tag;
			// The manager learns of the click before the plus's own onLaunch runs, and statistics
			// are recorded after it.
			PlusManager.getInstance().onPlusClicked(launcher);
			launcher.onLaunch();
			if(launcher instanceof IStatistic){
				((IStatistic) launcher).statistic();
			}

		}
		// Badge handling is separate from the launch branch; a plus that is both launchable and
		// badgable gets both.
		if(tag instanceof IBadgable) {
			IBadgable badgable = (IBadgable) tag;
			badgable.onClicked();
		}
		// Every tapped icon becomes currentTab, but only a provider's icon is shown as selected;
		// tapping a plain plus clears the old selection without selecting itself.
		if(v != currentTab) {
			if(currentTab != null) {
				currentTab.setSelected(false);
			}
			currentTab = v;
			if(tag instanceof IProvider) {
				currentTab.setSelected(true);
			}
		}
	}

	@Override
	public void dettach() {
		removeAllViews();
	}

	@Override
	public void onUpdateTheme() {
		Drawable drawable = ThemeManager.getInstance().getCurTheme().getCandidateControllerViewBackground(
				getContext(), ((OpenWnnSimeji)(PlusManager.getInstance().getPlusConnector().getOpenWnn())).isPortrateMode());
		setBackgroundDrawable(drawable);

		// Each child is cast to CandidateIconThemeImageView, the only view type attachLauncher
		// adds.
		int size = getChildCount();
		for(int i =0;i<size;i++){
			CandidateIconThemeImageView icon = (CandidateIconThemeImageView) getChildAt(i);
			icon.updateTheme();
		}
	}

    @Override
    public void onDisplayerDisplay(IProvider provider) {
        // Matches the provider's key against LAUNCHER_LIST and selects the child at the same
        // index. Example: with the emoji list, the stamp key is at index 4, so child 4 is
        // selected; it is the stamp icon only when every earlier key produced an icon.
        if(provider != null) {
        	int size = LAUNCHER_LIST.length;
            for(int i = 0; i < size; ++i) {
                if(provider.getKey().equals(LAUNCHER_LIST[i])) {
                    View v = getChildAt(i);
                    if(v != null) {
                        if(currentTab!=null&&currentTab!=v){
                            currentTab.setSelected(false);
                        }
                        currentTab = v;
                        currentTab.setSelected(true);
                    }
                }
            }
        }
    }

    @Override
    public void onDisplayerShutdown() {
        if(currentTab != null) {
            currentTab.setSelected(false);
            currentTab = null;
        }
    }

}
