/*
 * Behind-panel entry for the copy keyboard, passing its icon, label, SHOW_COPY_KEYBOARD event and
 * log index to SystemPannelItem.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class CopySystemPannelItem extends SystemPannelItem {

	public CopySystemPannelItem(Context context, OpenWnnSimeji wnn) {
		super(context, R.drawable.keyboard_panel_copy, R.string.behind_menu_copy_keyboard, OpenWnnSimejiEvent.SHOW_COPY_KEYBOARD, UserLog.INDEX_SLIDE_COPYPASTEPANEL, wnn);
	}

    @Override
    public int getLauchCount() {
        // Fixed value Integer.MAX_VALUE - 2, one above NumSystemPannelItem and one below
        // InfoSystemPannelItem.
        return 2147483645;
    }
}
