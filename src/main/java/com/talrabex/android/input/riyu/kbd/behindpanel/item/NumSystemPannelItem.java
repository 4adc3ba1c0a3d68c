/*
 * Behind-panel entry for the numeric keyboard, passing its icon, label, SHOW_NUM_KEYBOARD event
 * and log index to SystemPannelItem.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class NumSystemPannelItem extends SystemPannelItem {

	public NumSystemPannelItem(Context context, OpenWnnSimeji wnn) {
		super(context, R.drawable.keyboard_panel_num, R.string.behind_menu_num_keyboard, OpenWnnSimejiEvent.SHOW_NUM_KEYBOARD, UserLog.INDEX_SLIDENUMIC, wnn);
	}
	
    @Override
    public int getLauchCount() {
        // Fixed value Integer.MAX_VALUE - 3, just below CopySystemPannelItem.
        return 2147483644;
    }
}
