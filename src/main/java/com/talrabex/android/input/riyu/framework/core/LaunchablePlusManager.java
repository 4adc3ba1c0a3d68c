/*
 * A plus manager that is also a plus, wrapping another IPlusManager that getPlusManager returns.
 * Its key is null, and run and the register hooks do nothing. Lookups go to its own inherited
 * registry rather than to the wrapped manager.
 */
package com.talrabex.android.input.riyu.framework.core;

import com.talrabex.android.input.riyu.framework.AbstractPlusManager;
import com.talrabex.android.input.riyu.framework.IPlus;
import com.talrabex.android.input.riyu.framework.IPlusManager;

/**
 * Deprecated
 */
@Deprecated
public class LaunchablePlusManager extends AbstractPlusManager implements IPlus{
     
	private IPlusManager plusManager;
	LaunchablePlusManager(IPlusManager plusManager){
		this.plusManager = plusManager;
	}
	@Override
	public String getKey() {
		return null;
	}

	@Override
	public IPlusManager getPlusManager() {
		return plusManager;
	}

	@Override
	public void run() {
	}
	
	@Override
	public IPlus getPlus(String key) {
		return super.getPlus(key);
	}

	@Override
	public void onRegister() {
	}

	@Override
	public void onUnregister() {
	}

}
