/*
 * Panel entry that passes each click to ToolboxFacade.showFbWallApp with the item's context, then
 * logs a count.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.ad.ToolboxFacade;

public class ToolboxAdPannelItem extends BasePannelItem
{
	
	public ToolboxAdPannelItem(Context context, OpenWnnSimeji simeji)
	{
		super(context
				, context.getResources().getDrawable(R.drawable.pannel_toolbox_icon)
				, context.getResources().getString(R.string.ad_toolbox_pannel_text));
		
		setOnBasePanneItemClickListener(new BasePannelItem.OnBasePanneItemClickListener()
		{
			@Override public void onClicked(BasePannelItem basePannelItem)
			{
				ToolboxFacade.showFbWallApp(getContext());
				
				UserLog.addCount(UserLog.INDEX_AD_TOOLBOX_PANEL_CLICK);
			}
		});
	}
	
	@Override
	public int getLauchCount()
	{
		// 2147483642 equals Integer.MAX_VALUE - 5, one below the value used by the ranking and
		// operation items.
		return 2147483642;
	}
}
