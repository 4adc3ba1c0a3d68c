/*
 * Ranking entry built on SystemPannelItem that fires OPEN_RANKING_ACTIVITY on click and shows a
 * badge until the user first opens it.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

public class RankingSystemPannelItem extends SystemPannelItem
{
	public static final String BADGE_KEY = "BADGE_KEY_RANKING_SYSTEM";
	
	public RankingSystemPannelItem(Context context, OpenWnnSimeji simeji)
	{
		super(
				context
				, R.drawable.keyboard_panel_ranking
				, R.string.behind_menu_ranking
				, OpenWnnSimejiEvent.OPEN_RANKING_ACTIVITY
				, UserLog.INDEX_SLIDE_MENU_RANKING
				, simeji
				, BADGE_KEY);
		// SystemPannelItem overrides this setter, so the listener runs after the base logging,
		// menu hide and event instead of replacing them.
		setOnBasePanneItemClickListener(new OnBasePanneItemClickListener()
		{
			@Override public void onClicked(BasePannelItem basePannelItem)
			{
				SimejiPreference.save(RankingSystemPannelItem.this.simeji.getApplicationContext(), "key_ranking_first_in_flag", false);
			}
		});
		
		// The badge shows while the first-in flag is unset or true, or while BadgeManager holds a
		// positive count for this key. Once the click above writes false, only BadgeManager
		// decides.
		setBadge(SimejiPreference.getBooleanPreference(context, "key_ranking_first_in_flag", true) || (BadgeManager.getInstance().get(getBadgeKey()) > 0));
	}
	
	@Override
	public int getLauchCount()
	{
		// Same fixed value as the operation item: 2147483643.
		return Integer.MAX_VALUE - 4;
	}
}
