/*
 * Base for panel items that drive the keyboard. Its constructor installs the dispatcher the base
 * class calls on each click. The dispatcher logs userLogEventCode, hides the behind menu, sends an
 * OpenWnnEvent carrying simejiKeyboardEventCode to simeji, and then calls any listener a subclass
 * set. The overridden setter stores that subclass listener instead of replacing the dispatcher, so
 * subclasses add to click handling rather than override it.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.co.cymera.openwnn.OpenWnnEvent;

public class SystemPannelItem extends BasePannelItem
{
	private final static String TAG = "SYSTEM_PANEL_ITEM";
	
	private int simejiKeyboardEventCode;
	private int userLogEventCode;
	
	private OnBasePanneItemClickListener onSystemPanneItemClickListener = null;
	
	/**
	 * @param context
	 * @param iconResourceId
	 * @param nameResourceId
	 * @param simejiKeyboardEventCode
	 * @param userLogEventCode
	 * @param badgeKey   如果需要显示红点，则需要特定的badgekey
	 */
	public SystemPannelItem(Context context, int iconResourceId, int nameResourceId, int simejiKeyboardEventCode
			, int userLogEventCode, OpenWnnSimeji simeji, String badgeKey)
	{
		super(context
				, context.getResources().getDrawable(iconResourceId)
				, context.getResources().getString(nameResourceId)
				, badgeKey
				);
		
		this.simejiKeyboardEventCode = simejiKeyboardEventCode;
		this.userLogEventCode = userLogEventCode;
		// simeji is assigned here, before any click can reach the dispatcher that dereferences it.
		this.simeji = simeji;
		
		// Calling super bypasses the override below, so this dispatcher is the listener the base
		// class actually holds.
		super.setOnBasePanneItemClickListener(new OnBasePanneItemClickListener()
		{
			@Override
			public void onClicked(BasePannelItem basePannelItem)
			{
				UserLog.addCount(SystemPannelItem.this.userLogEventCode);
				
				SystemPannelItem.this.simeji.hideBehindMenu();
				// The event goes out after the menu is hidden, and the subclass listener runs
				// last.
				SystemPannelItem.this.simeji.onEvent(new OpenWnnEvent(SystemPannelItem.this.simejiKeyboardEventCode));
				
				if(onSystemPanneItemClickListener != null)
				{
					onSystemPanneItemClickListener.onClicked(basePannelItem);
				}
			}
		});
	}
	
	public SystemPannelItem(Context context, int iconResourceId, int nameResourceId, int simejiKeyboardEventCode
			, int userLogEventCode, OpenWnnSimeji simeji)
	{
		// Derives a badge key from the event code; for example, code 12 gives
		// "SYSTEM_PANEL_ITEM12".
		this(context, iconResourceId, nameResourceId, simejiKeyboardEventCode, userLogEventCode, simeji, TAG + simejiKeyboardEventCode);
	}
	
	@Override
	public BasePannelItem setOnBasePanneItemClickListener(OnBasePanneItemClickListener onBasePanneItemClickListener)
	{
		// A later call replaces the earlier follow-up listener, and null turns it off; returning
		// this keeps the base setter's chaining.
		this.onSystemPanneItemClickListener = onBasePanneItemClickListener;
		return this;
	}
	
	protected OpenWnnSimeji simeji;
}
