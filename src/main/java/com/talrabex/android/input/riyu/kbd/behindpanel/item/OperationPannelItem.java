/*
 * Builds a panel item from a cached image and a target string passed as packname, and makes the
 * item its own click listener. Each click clears the stored operation content and bumps a usage
 * counter. It then opens the string as a web link if it is an http/https URL, or otherwise shows a
 * toast and opens the store details page with the string as a package id.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.util.ImageUtils;

public class OperationPannelItem extends BasePannelItem implements BasePannelItem.OnBasePanneItemClickListener
{
	private String packageName;
	
	public OperationPannelItem(Context context, String path, String name, String packname, boolean showbade)
	{
		super(context, new BitmapDrawable(context.getResources(), ImageUtils.getCacheImage(path)), name, packname);
		packageName = packname;
		setBadge(showbade);
		setOnBasePanneItemClickListener(this);
	}
	
	@Override
	public int getLauchCount()
	{
		// Fixed value rather than a tracked count: Integer.MAX_VALUE - 4 = 2147483643.
		return Integer.MAX_VALUE - 4;
	}
	
	@Override public void onClicked(BasePannelItem basePannelItem)
	{
		SimejiPreference.clearOperationContent(getContext());
		UserLog.addCount(UserLog.INDEX_BEHIND_PANNEL_OPERATION_CLICKED);
		
		if(packageName.startsWith("http://") || packageName.startsWith("https://")) {
			Uri uri = Uri.parse(packageName);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets the activity start from a non-Activity context such as the input
			// method's.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			getContext().startActivity(it);
		} else {
			//跳转到google market
			Toast.makeText(getContext(), R.string.behind_pannel_operaction_open_gp, Toast.LENGTH_LONG).show();
			String mAddress = "market://details?id=" + packageName;
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(mAddress));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(marketIntent);
		}
	}
}
