/*
 * Shared base for panels that show a symbol grid from SymbolManagerImpl. Each subclass only picks
 * a view type, which selects both the layout returned by getInputView and the history list written
 * by addToHistory. onStart fetches the symbol manager and registers this provider with it, and
 * onPause clears its source. Configuration, theme and finish-input events are posted to the UI
 * thread through PlusManager. Committed text and deletions go through the plus connector, and back
 * or destroy simply finish the provider.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.talrabex.android.input.riyu.framework.AbstractLaunchableProvider;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.symbol.ISymbolManager;
import com.talrabex.android.input.riyu.symbol.SymbolManagerImpl;
import com.talrabex.android.input.riyu.symbol.SymbolWord;

public abstract class BaseSymbolProvider extends AbstractLaunchableProvider implements ISymbolManager {
	/**
	 * Set lazily in onStart or addToHistory, and null until one of them runs.
	 */
	protected SymbolManagerImpl	symbolManager;

	public BaseSymbolProvider(IPlusManager manager, String key) {
		super(manager, key);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (symbolManager == null) {
			symbolManager = SymbolManagerImpl.getInstance(getPlusManager().getContext());
		}
		// Runs on every start, not only on the first fetch, so the registration is renewed each
		// time the panel opens.
		symbolManager.setSymolManager(this);
	}

	@Override
	public void onPause() {
		if (symbolManager != null) {
			symbolManager.clearSrc();
		}
	}

	@Override
	public View getInputView(Context context) {
		// Assumes onStart has already set symbolManager, since there is no null guard here.
		return symbolManager.getSymbolLayout(getViewType());
	}

	protected void addToHistory(SymbolWord symbolWord) {
		// This can be reached before onStart, for example from FaceProvider's candidate callback,
		// so the manager is fetched here as well.
		if (symbolManager == null) {
			symbolManager = SymbolManagerImpl.getInstance(getPlusManager().getContext());
		}
		symbolManager.addToHistory(symbolWord, getViewType());
	}

	@Override
	public void onUpdateTheme() {
		super.onUpdateTheme();
		PlusManager.getInstance().runOnUiThread(new Runnable(){
			public void run() {
				if (symbolManager != null) {
					symbolManager.updateTheme();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// newConfig is final so the runnable can capture it. The current provider is closed first,
		// then the manager gets the new configuration and dismisses its layout.
		PlusManager.getInstance().runOnUiThread(new Runnable(){
			public void run() {
				PlusManager.getInstance().closeCurrentProvider();
				if (symbolManager != null) {
					symbolManager.onConfigurationChanged(newConfig);
					symbolManager.dismissSymbolLayout();
				}
			}
		});
	}

	@Override
	public void onFinishInputView() {
		super.onFinishInputView();
		PlusManager.getInstance().runOnUiThread(new Runnable(){
			public void run() {
				PlusManager.getInstance().closeCurrentProvider();
				if (symbolManager != null) {
					symbolManager.dismissSymbolLayout();
				}
			}
		});
	}

	@Override
	public void onSymbolLayoutShowing() {}

	@Override
	public void onSymbolLayoutDismiss() {}

	@Override
	public void commitSymbol(String text) {
		getPlusConnector().commit(text);
	}

	@Override
	public void deleteChar() {
		getPlusConnector().delete(1);
	}

	@Override
	public void doBackAction() {
		finish();
	}
	
	/**
	 * Finishes the provider instead of calling the superclass onDestroy.
	 */
	@Override
	public void onDestroy() {
		finish();
	}

	public abstract int getViewType();
}
