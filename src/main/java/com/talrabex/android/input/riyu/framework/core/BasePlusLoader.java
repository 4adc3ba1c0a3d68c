/*
 * Registers the keyboard's pluses with a plus manager in a fixed order, each paired with an
 * integer mask passed as the second argument to register. Most pluses are registered
 * unconditionally. The flick-only tips plus is added only when three preferences agree, and the
 * input-view plus is added only when no plus with its key is already registered. PlusManager.init
 * calls loadPluses once, the first time its loader is unset.
 */
package com.talrabex.android.input.riyu.framework.core;

import android.content.Context;

import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IPlusLoader;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.ClosePlus;
import com.talrabex.android.input.riyu.framework.imp.plus.CopyPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.FlickOnlyTipsPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.InputViewPlusFactory;
import com.talrabex.android.input.riyu.framework.imp.plus.SkinPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.AaProvider;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.EmojiProvider;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.FaceProvider;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.FixedPhraseProvider;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.NormalProvider;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.setting.SettingProvider;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.stamp.data.StampProvider;

public class BasePlusLoader implements IPlusLoader {

	@Override
	public void loadPluses(IPlusManager manager) {
		// second argument is the plus category bit mask
		manager.register(new SkinPlus(manager), 0);
		manager.register(new EmojiProvider(manager), 106498);
		manager.register(new CopyPlus(manager), 1056768);
		manager.register(new AaProvider(manager), 106498);
		manager.register(new ClosePlus(manager), 0);
		manager.register(new FaceProvider(manager), 630786);
		manager.register(new NormalProvider(manager), 106498);
		manager.register(new FixedPhraseProvider(manager), 106498);

		// Runs between the fixed providers and the next plus, so the tips plus, when registered,
		// comes before the setting provider in registration order.
		loadFlickOnlyTipsPlusIfNeeded(manager);
		InputViewPlusFactory.registerNextPlus(manager);
		manager.register(new SettingProvider(manager), 32768);
		manager.register(new StampProvider(manager), 106498);
		// creator may return null, in which case nothing more is registered.
		AbstractPlus inputViewPlus = InputViewPlusFactory.creator(manager);
		// registerNextPlus above may already hold one: a second instance would open a second dialog.
		if(inputViewPlus!=null && manager.getPlus(inputViewPlus.getKey()) == null)
			manager.register(inputViewPlus, 8208);
	}

	/**
	 * Registers the tips plus only when the flick toggle status is 0, the controller view is
	 * shown, and the flick_toggle preference is true; that preference counts as true when unset.
	 */
	private void loadFlickOnlyTipsPlusIfNeeded(IPlusManager manager){
		Context context  = manager.getContext();
		if (SimejiPreference.getShowFlickToggleStatus(context) == 0 && SimejiPreference.isShowControllerView(context)&&
				SimejiPreference.getBooleanPreference(context, "flick_toggle",true)) {
			manager.register(new FlickOnlyTipsPlus(manager), 1024);
		}
	}
}
