package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;

public class NumSystemPannelItem extends SystemPannelItem {

	public NumSystemPannelItem(Context context, OpenWnnSimeji wnn) {
		super(context, R.drawable.keyboard_panel_num, R.string.behind_menu_num_keyboard, -268435360, 124, wnn);
	}
	
    @Override
    public int getLauchCount() {
        return 2147483644;
    }
}
