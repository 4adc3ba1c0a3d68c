/*
 * Behind-panel entry for an external add-on activity. A tap closes the behind menu, starts the
 * activity through invokeMushroomDirect with the stored class and package, then calls any extra
 * listener set through the overridden setter.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.OpenWnnSimeji;

public class MushroomPannelItem extends BasePannelItem {

	private OpenWnnSimeji simeji;
	
	private static final String TAG = "MUSHROOM_PANNEL_ITEM";
	
	private String clazz;
	
	private String packageName;

	private OnBasePanneItemClickListener onMushroomPanneItemClickListener = null;
	
	public MushroomPannelItem(Context context, Drawable icon, String label, String packgeName, String clazz, OpenWnnSimeji wnn) {
		// The badge key joins TAG, package and class with no separator, so package "a.b" and class
		// "a.b.C" give "MUSHROOM_PANNEL_ITEMa.ba.b.C".
		super(context, icon, label, TAG + packgeName + clazz);
		this.simeji = wnn;
		this.packageName = packgeName;
		this.clazz = clazz;
		super.setOnBasePanneItemClickListener(new OnBasePanneItemClickListener() {
			@Override
			public void onClicked(BasePannelItem item) {
				simeji.hideBehindMenu();
				simeji.invokeMushroomDirect(MushroomPannelItem.this.clazz, MushroomPannelItem.this.packageName);
				if (onMushroomPanneItemClickListener != null)
					onMushroomPanneItemClickListener.onClicked(item);
			}
		});
	}
	
	@Override
	public BasePannelItem setOnBasePanneItemClickListener(OnBasePanneItemClickListener listener) {
		this.onMushroomPanneItemClickListener = listener;
		return this;
	}
}
