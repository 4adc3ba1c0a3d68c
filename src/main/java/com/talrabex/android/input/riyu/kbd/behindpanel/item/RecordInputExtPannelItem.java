/*
 * Panel entry for a separate record-input extension app. Each click logs a count and checks
 * whether the extension's package is installed. If it is missing, the click opens the extension's
 * store page. If it is present, the click hides the behind menu and launches the extension's
 * activity through simeji.invokeMushroomDirect.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class RecordInputExtPannelItem extends BasePannelItem
{
	/**
	 * The class name is also passed as the base constructor's fourth argument, and both names
	 * together identify what invokeMushroomDirect starts.
	 */
	private static String className = "jp.simeji.mushroom.recordinput.RecordInputActivity";
	private static String packageName = "jp.simeji.mushroom.recordinput";
	private OpenWnnSimeji simeji;
	
	public RecordInputExtPannelItem(Context context, OpenWnnSimeji simeji)
	{
		super(context
				, context.getResources().getDrawable(R.drawable.keyboard_panel_record_input)
				, context.getResources().getString(R.string.behind_menu_rec_input)
				, className);
		
		this.simeji = simeji;
		
		setOnBasePanneItemClickListener(new BasePannelItem.OnBasePanneItemClickListener()
		{
			@Override
			public void onClicked(BasePannelItem basePannelItem)
			{
				UserLog.addCount(UserLog.INDEX_SLIDERECORD);
				try
				{
					// only checks that the extension is installed
					getContext().getPackageManager().getPackageInfo(packageName, 0);
				}
				catch(PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
					
					String mAddress = "market://details?id=" + packageName;
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse(mAddress));
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(marketIntent);
					// Returning here leaves the behind menu open and skips the extension launch.
					return;
				}
				
				RecordInputExtPannelItem.this.simeji.hideBehindMenu();
				RecordInputExtPannelItem.this.simeji.invokeMushroomDirect(className, packageName);
			}
		});
	}
}
