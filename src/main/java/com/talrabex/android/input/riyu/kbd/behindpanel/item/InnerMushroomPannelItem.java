/*
 * Behind-panel entry for a built-in feature. A tap bumps a per-class use counter in default shared
 * preferences, closes the behind menu, logs userLogEvent and sends an OpenWnnEvent with the given
 * code to the input service. The constructor installs this handler on the base class. The
 * overridden setter only stores an extra listener that runs afterwards, and subclasses replace the
 * built-in handler through superSetOnBasePanneItemClickListener.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.co.cymera.openwnn.OpenWnnEvent;

public class InnerMushroomPannelItem extends BasePannelItem {

	protected OpenWnnSimeji simeji;

	private static final String TAG = "INNER_MUSHROOM_PANNEL_ITEM";

	protected static final String CLAZZ_PRE = "com.talrabex.android.input.riyu.mashup.";

	protected static final String VALUE_SUFFIX = "_val";

	private String clazz;

	private int simejiKeyboardEventCode;

	protected int userLogEvent;

	/**
	 * Extra listener called after the built-in work; null means none.
	 */
	private OnBasePanneItemClickListener onMushroomPanneItemClickListener = null;

	public InnerMushroomPannelItem(Context context, int icon, int label, String clazz, final int simejiKeyboardEventCode, final int userLogEvent, OpenWnnSimeji wnn) {
		// Default badge key is TAG plus the event code, so code 12 gives
		// "INNER_MUSHROOM_PANNEL_ITEM12".
		this(context, icon, label, clazz, simejiKeyboardEventCode, userLogEvent, wnn, TAG + simejiKeyboardEventCode);
	}

	public InnerMushroomPannelItem(Context context, int icon, int label, String clazz, final int simejiKeyboardEventCode, final int userLogEvent, OpenWnnSimeji wnn, String badgeKey) {
		super(context, context.getResources().getDrawable(icon), context.getResources().getString(label), badgeKey);
		this.simeji = wnn;
		this.clazz = clazz;
		this.simejiKeyboardEventCode = simejiKeyboardEventCode;
		this.userLogEvent = userLogEvent;
		super.setOnBasePanneItemClickListener(new OnBasePanneItemClickListener() {
			@Override
			public void onClicked(BasePannelItem item) {
				// Count how often this item has been used
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
				// Key is CLAZZ_PRE + clazz + VALUE_SUFFIX, so clazz "Foo" gives
				// "com.talrabex.android.input.riyu.mashup.Foo_val". A missing count starts at 0.
				pref.edit().putInt(CLAZZ_PRE + InnerMushroomPannelItem.this.clazz + VALUE_SUFFIX, pref.getInt(CLAZZ_PRE + InnerMushroomPannelItem.this.clazz + VALUE_SUFFIX, 0) + 1).commit();
				simeji.hideBehindMenu();
				UserLog.addCount(InnerMushroomPannelItem.this.userLogEvent);
				simeji.hideBehindMenu();
				// Dispatched after the menu is hidden and the use is logged.
				simeji.onEvent(new OpenWnnEvent(InnerMushroomPannelItem.this.simejiKeyboardEventCode));
				if (onMushroomPanneItemClickListener != null) {
					onMushroomPanneItemClickListener.onClicked(item);
				}
			}
		});
	}

	@Override
	public BasePannelItem setOnBasePanneItemClickListener(OnBasePanneItemClickListener listener) {
		this.onMushroomPanneItemClickListener = listener;
		return this;
	}

	/**
	 * Bypasses the override above to replace the built-in handler on the base class, which drops
	 * the counter, the event dispatch and the extra-listener call.
	 */
	protected BasePannelItem superSetOnBasePanneItemClickListener(OnBasePanneItemClickListener listener) {
		super.setOnBasePanneItemClickListener(listener);
		return this;
	}
}
