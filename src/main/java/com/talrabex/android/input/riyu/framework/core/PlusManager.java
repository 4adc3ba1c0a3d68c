/*
 * Holds the single process-wide plus manager, which loads the pluses on first init and connects
 * them to one launcher and one provider displayer at a time. Requests to show or close a provider
 * are queued as messages on a main-looper handler, so displayer work runs on the UI thread. Each
 * new request first removes any pending show or close message, so only the latest takes effect.
 * attach replaces the current pair through dettach, and resize, theme, finish and destroy
 * callbacks are passed on to the attached launcher and displayer around the inherited handling.
 */
package com.talrabex.android.input.riyu.framework.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.talrabex.android.input.riyu.controlpanel.ControlPanelView;
import com.talrabex.android.input.riyu.framework.AbstractPlusManager;
import com.talrabex.android.input.riyu.framework.ILauncher;
import com.talrabex.android.input.riyu.framework.IPlus;
import com.talrabex.android.input.riyu.framework.IPlusConnector;
import com.talrabex.android.input.riyu.framework.IPlusLoader;
import com.talrabex.android.input.riyu.framework.IProvider;
import com.talrabex.android.input.riyu.framework.IProviderDisplayer;

import jp.co.cymera.openwnn.CandidatesViewManager;
import jp.co.cymera.openwnn.InputViewManager;
import jp.co.cymera.openwnn.JAJP.DefaultSoftKeyboardJAJP;

public class PlusManager extends AbstractPlusManager {
	
	/**
	 * Message codes for the UI handler; msg.what selects the branch in dispatchMessage.
	 */
	private static final int EVENT_KEY_DISPLAY_ON = 1001;
	private static final int EVENT_KEY_DISPLAY_OFF = 1002;
	private static final int EVENT_KEY_COMMIT = 1003;
	
	/**
	 * Created eagerly at class load; getInstance always returns this object.
	 */
	private static PlusManager INSTANCE = new PlusManager();
	private ILauncher launcher;
	private IProviderDisplayer displayer;
	private IPlusLoader loader;
	private PlusManager(){}
	/**
	 * Bound to the main looper, so every message and posted runnable runs on the UI thread
	 * whatever thread sent it.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void dispatchMessage(Message msg) {
			// Posted runnables carry what 0, fall to the default branch, and are run by
			// super.dispatchMessage; the three event codes are consumed here and never reach
			// handleMessage.
			switch(msg.what){
			case EVENT_KEY_DISPLAY_ON:
			{
				// In symbol mode commit the text, otherwise restore the control panel;
				// then close the control panel's attach layout
				IPlusConnector connector = getPlusConnector();
				if (connector != null) {
					CandidatesViewManager candidatesViewManager = connector.getCandidatesManager();
					
					if (connector.getOpenWnn() != null && candidatesViewManager != null) {
						if(connector.getOpenWnn().isSymbolMode()){
							// The commit is queued as its own message rather than done inline, so
							// it runs after this display step has finished.
							uiHandler.obtainMessage(EVENT_KEY_COMMIT).sendToTarget();
						}else{
							// control_panel_kbd is taken as true when the preference is unset.
							boolean isControlPanelOn = PreferenceManager.getDefaultSharedPreferences(getContext())
									.getBoolean("control_panel_kbd", true);
							candidatesViewManager.setContorlPanelOn(isControlPanelOn, true);
						}
						ControlPanelView controlPanelView = candidatesViewManager.getControlView();
						if(controlPanelView != null){
							controlPanelView.closeAttachLayout();
						}
					}
				}
			
				// arg1 carries the size flag and obj the provider, as packed by runProvider.
				if (displayer != null)
					displayer.display((IProvider) msg.obj, msg.arg1);
				break;
			}
			case EVENT_KEY_COMMIT:
			{
				// Only a DefaultSoftKeyboardJAJP input view can commit; any other input view
				// leaves this message without effect.
				InputViewManager im = getPlusConnector().getInputViewManager();
				if(im != null && im instanceof DefaultSoftKeyboardJAJP){
					((DefaultSoftKeyboardJAJP) im).commitText();
				}
				
				break;
			}
			case EVENT_KEY_DISPLAY_OFF:
				if (displayer != null)
					displayer.shutdown();
				break;
			default:
				super.dispatchMessage(msg);
				break;
			
			}
		}
		
	};
	
	public static PlusManager getInstance(){
		return INSTANCE;
	}

	@Override
	public void init(Context context, IPlusConnector connector) {
		super.init(context, connector);
		
		// The loader is set only once, so later init calls repeat the inherited init but do not
		// register the pluses again.
		if(loader == null){
			loader = new BasePlusLoader();
			loader.loadPluses(this);
		}

	}
	
	@Override
	public IPlus getPlus(String key) {
		return super.getPlus(key);
	}

	@Override
	public void onResizeWindow() {
		if(displayer != null)
			displayer.onResizeWindow();
		
		if(launcher != null)
			launcher.onResizeWindow();
		
		super.onResizeWindow();
	}


	/**
	 * A null launcher leaves the current pair untouched. The provider shown before the swap is
	 * captured first, because dettach shuts the old displayer down, and it is run again once the
	 * new pair is in place.
	 */
	public void attach(ILauncher laucher, IProviderDisplayer displayer){
		if(laucher == null)
			return;
		IProvider current = null;
		if(this.displayer != null){
			current = this.displayer.getCurrentProvider();
		}
		
		dettach();
		
		this.displayer = displayer;
		
		this.launcher = laucher;
		this.launcher.attachLauncher(this);
		this.launcher.onUpdateTheme();
		if(current != null)
			current.run();
	}
	
	/**
	 * Each step checks for null, so calling this with nothing attached does nothing.
	 */
	public void dettach(){
		if(displayer != null){
			displayer.shutdown();
			displayer = null;
		}
		if(launcher != null) {
			launcher.dettach();
		}
		launcher = null;
	}
	
	@Override
	public void onDestroy() {
		dettach();
		super.onDestroy();
	}
	
	@Override
	public void onFinishInputView() {
		super.onFinishInputView();
		if(displayer != null){
			displayer.shutdown();
		}
	}
	@Override
	public void onUpdateTheme() {
		super.onUpdateTheme();
		if(launcher != null)
			this.launcher.onUpdateTheme();
		if(displayer != null)
			displayer.onUpdateTheme();
		
	}
	/**
	 * Does nothing without a displayer. Otherwise pending show and close messages are dropped and
	 * one close message is queued, so a show requested just before is cancelled.
	 */
	public void closeCurrentProvider(){
		if (displayer != null) {
			uiHandler.removeMessages(EVENT_KEY_DISPLAY_ON);
			uiHandler.removeMessages(EVENT_KEY_DISPLAY_OFF);
			
			uiHandler.obtainMessage(EVENT_KEY_DISPLAY_OFF).sendToTarget();
		}
	}

	public void runProvider(IProvider provider){
		runProvider(provider, IProviderDisplayer.WINDOWN_FLAG_NORMAL_SIZE);
	}
	/**
	 * Example: runProvider(p) queues EVENT_KEY_DISPLAY_ON with arg1 = WINDOWN_FLAG_NORMAL_SIZE and
	 * obj = p. A second call before the handler runs removes the first, so only the latest
	 * provider is displayed. Nothing is queued while no displayer is attached.
	 */
	public void runProvider(IProvider provider, int sizeFlag){
		if (displayer != null) {
			uiHandler.removeMessages(EVENT_KEY_DISPLAY_ON);
			uiHandler.removeMessages(EVENT_KEY_DISPLAY_OFF);
			
			uiHandler.obtainMessage(EVENT_KEY_DISPLAY_ON, sizeFlag, 0, provider).sendToTarget();
		}
	}
	
	public ILauncher getLauncher(){
		return launcher;
	}
	/**
	 * Please run on UI Thread
	 */
	public boolean run(String key){
		// Returns false when no plus is registered under key; otherwise the plus runs
		// synchronously on the caller's thread, hence the UI-thread note.
		IPlus plus = getPlus(key);
		if(plus == null){
			return false;
		}
		plus.run();
		return true;
	}
	
	public void runOnUiThread(Runnable runnable){
		uiHandler.post(runnable);
	}
	
	public void runOnUiThreadDelayed(Runnable runnable, int millis){
		uiHandler.postDelayed(runnable, millis);
	}
	
	public IProviderDisplayer getProviderDisplayer(){
		return displayer;
	}
	/**
	 * Removes pending posts of this exact Runnable instance from the UI handler, whether posted
	 * with or without delay.
	 */
	public void removeRunnableOnUiThread(Runnable runnable){
	    uiHandler.removeCallbacks(runnable);
	}
}
