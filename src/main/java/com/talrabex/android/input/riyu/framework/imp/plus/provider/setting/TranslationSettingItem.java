/*
 * Runs the quick-settings item that turns cloud translation on and off. setEventListener reads the
 * stored switch from preferences, shows it as the summary view's selected state and the icon tint,
 * and puts a click handler on the icon. A tap while the switch is off and the confirmation flag is
 * still set opens a confirmation dialog over the keyboard instead of toggling. Any other tap
 * flips, saves and re-tints the value, then notifies the listeners. The item listens to itself, so
 * each toggle reaches onStatusChanged, which applies the value to the translation manager and
 * candidates view, shows a toast and closes the provider.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudinput.translation.CloudTranslationManager;
import jp.obdanor.simeji.cloudservices.TranslateConfirmDialog;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class TranslationSettingItem extends StatusSettingItem implements StatusSettingItem.IOnStatusChangedListener{
 
	public TranslationSettingItem() {
		super(R.drawable.cloud_translation_en, R.string.provider_setting_item_title_translation, true
				, "key_cloud_service_translation_switch", false);
		// Registering this item as its own status listener routes each toggle made in the click
		// handler to onStatusChanged below.
		super.setOnStatusChangedListener(this);
	}
	
	@Override
	protected void setEventListener(final View summaryView, ViewGroup settingView, ViewGroup page) {
		final Context context = summaryView.getContext();
		// The value is reloaded from preferences each time the views are wired, so the selection
		// and tint follow the stored switch rather than an older in-memory value.
		this.value = SimejiPreference.getBooleanPreference(context, statusKey, defaulValue);
		summaryView.setSelected(this.value);
		final ImageView icon = (ImageView)summaryView.findViewById(R.id.icon);
		if(this.value) {
			icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(context), PorterDuff.Mode.SRC_ATOP);
		} else {
			icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(context),PorterDuff.Mode.SRC_ATOP);
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_CLOUD_SERVICE);
				// The dialog flag defaults to true and the switch to false. On the first tap after
				// install, that gives true and !false, so the dialog opens. The flag is cleared
				// before the dialog is shown, so the next tap takes the toggle branch even if the
				// dialog was dismissed.
				boolean isShowDialog = SimejiPreference.getBooleanPreference(v.getContext(), "key_cloud_service_translation_dialog", true);
				boolean isAccepted = SimejiPreference.getBooleanPreference(v.getContext(), statusKey, false);
				if(isShowDialog && !isAccepted) {
					SimejiPreference.save(v.getContext(), "key_cloud_service_translation_dialog", false);
					showTranslateConfirmDialog();
				} else {
					// The new value is saved before either listener runs, so code reacting to the
					// change reads the updated preference.
					value = !value;
					SimejiPreference.save(v.getContext(), statusKey, value);
					summaryView.setSelected(value);
					// v is the clicked icon itself, and findViewById on a view matches the view's
					// own id first, so this lookup returns v.
					ImageView icon = (ImageView)v.findViewById(R.id.icon);
					if(value) {
						icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(v.getContext()), PorterDuff.Mode.SRC_ATOP);
					} else {
						icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(v.getContext()),PorterDuff.Mode.SRC_ATOP);
					}
					if(listener!=null) {
						listener.onClick(v);
					}
					// The external click listener runs before the status listener, which here is
					// this item's own onStatusChanged.
					if(onStatusChangedListener!=null) {
						onStatusChangedListener.onStatusChanged(TranslationSettingItem.this, value);
					}
				}
			}
		});
	}

	/**
	 * The dialog is built on the application context, so it borrows the keyboard view's window
	 * token and the attached-dialog type to appear over the input method. FLAG_ALT_FOCUSABLE_IM
	 * inverts how the window relates to input-method focus. With no OpenWnn instance, nothing is
	 * shown, although the dialog flag has already been cleared.
	 */
	private void showTranslateConfirmDialog() {
		OpenWnn openWnn = PlusManager.getInstance().getPlusConnector().getOpenWnn();
		if(openWnn!=null){
			TranslateConfirmDialog mTranslateConfirmDialog = new TranslateConfirmDialog(openWnn.getApplicationContext());
			Window window = mTranslateConfirmDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = openWnn.getInputViewManager().getKeyboardView().getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			mTranslateConfirmDialog.show();
		}
	}

	@Override
	public void onStatusChanged(StatusSettingItem item, boolean newStatusValue) {
		OpenWnn openWnn = PlusManager.getInstance().getPlusConnector().getOpenWnn();
		// Without an OpenWnn instance the switch stays saved but is not applied, no toast appears
		// and the provider stays open.
		if(openWnn!=null){
			CloudTranslationManager.getInstance().setCloudTranslationOn(openWnn.getApplicationContext(),newStatusValue);
			TextCandidatesViewManager tvm = (TextCandidatesViewManager)openWnn.getCandidatesViewManager();
			if (tvm != null) {
				// Visibility follows the manager's enableCloudTranslation result, not
				// newStatusValue directly.
				tvm.showCloudTranslationView(CloudTranslationManager.getInstance().enableCloudTranslation(), true);
			}
			if(newStatusValue){
				Toast.makeText(PlusManager.getInstance().getContext(), R.string.cloud_translation_on, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(PlusManager.getInstance().getContext(), R.string.cloud_translation_off, Toast.LENGTH_SHORT).show();
			}
			PlusManager.getInstance().closeCurrentProvider();
		}
	}
}
