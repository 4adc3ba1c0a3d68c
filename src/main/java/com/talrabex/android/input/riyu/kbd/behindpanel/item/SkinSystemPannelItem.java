/*
 * Skin gallery entry built on SystemPannelItem that fires LAUNCH_SKIN on click and uses the
 * "key_markshow" preference as its badge source. A preference listener mirrors that flag into
 * BadgeManager under BADGE_KEY, while a click writes the flag false.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

public class SkinSystemPannelItem extends SystemPannelItem implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String BADGE_KEY = "BADGE_KEY_SKIN_SYSTEM";
	
	/**
	 * 皮肤
	 * @param context
	 */
	public SkinSystemPannelItem(Context context, OpenWnnSimeji simeji)
	{
		super(
			context
			, R.drawable.keyboard_panel_skin
			, R.string.behind_menu_skin_gallery
			, OpenWnnSimejiEvent.LAUNCH_SKIN
			, UserLog.INDEX_SLIDESKIN
			, simeji
			, BADGE_KEY);
		
		setOnBasePanneItemClickListener(new OnBasePanneItemClickListener()
		{
			@Override public void onClicked(BasePannelItem basePannelItem)
			{
				// Runs after the base item's logging and LAUNCH_SKIN event, because
				// SystemPannelItem keeps this listener as a follow-up.
				SimejiPreference.save(getContext(), "key_markshow", false);
			}
		});
		
		// An absent key counts as true, so the badge shows until the first click clears the flag.
		setBadge(SimejiPreference.getBooleanPreference(getContext(), "key_markshow", true) || (BadgeManager.getInstance().get(getBadgeKey()) > 0));
		
		SimejiPreference.registerOnSharedPreferenceChangeListener(context, this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Other keys are ignored. True stores a count of 1 and false removes the entry, so this
		// listener only ever leaves the entry absent or at 1.
		if(key.equals("key_markshow"))
		{
			boolean bval = sharedPreferences.getBoolean(key, true);
			if(bval)
			{
				BadgeManager.getInstance().put(BADGE_KEY, 1);
			}
			else
			{
				BadgeManager.getInstance().remove(BADGE_KEY);
			}
		}
	}
}
