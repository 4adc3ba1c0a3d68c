/*
 * Panel entry that logs a count and then opens the store details page for a fixed English keyboard
 * package id, without checking whether that package is installed.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class SimejiEnglishPannelItem extends BasePannelItem
{
	
	/**
	 * 英语键盘
	 * @param context
	 */
	public SimejiEnglishPannelItem(Context context)
	{
		super(
				context
				, context.getResources().getDrawable(R.drawable.keyboard_panel_english)
				, context.getResources().getString(R.string.behind_menu_english_keyboard));
		
		setOnBasePanneItemClickListener(new OnBasePanneItemClickListener()
		{
			@Override public void onClicked(BasePannelItem basePannelItem)
			{
				UserLog.addCount(UserLog.KEYBOARD_BEHIND_PANNEL_EX_ENGLISH_KEYBOARD);
				
				String mAddress = "market://details?id=jp.simeji.extkeyboard.english";
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(mAddress));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(marketIntent);
			}
		});
	}
	
	@Override
	public int getLauchCount()
	{
		// 2147483647, the largest int, and higher than the fixed values in the other items here
		// (2147483643 and 2147483642).
		return Integer.MAX_VALUE;
	}
}
