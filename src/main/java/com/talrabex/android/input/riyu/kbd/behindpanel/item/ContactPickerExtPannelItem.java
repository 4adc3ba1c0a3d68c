/*
 * Launches the external contact-picker add-on from the behind panel, or opens its store page when
 * the package is not installed. For installed versionCode 3 or higher, the first tap while no
 * contact import has been recorded shows a sync-contacts tip dialog instead of launching, and
 * records that the tip was offered. The dialog is bound to the keyboard's window. The inner plus
 * is registered with PlusManager while the dialog is open, so the dialog is dismissed when the
 * input view finishes, and the dismiss listener unregisters it again.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.mashup.PopupSyncContactsActivity;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.widget.dialog.MaterialDialog;
import jp.co.cymera.openwnn.InputViewManager;

public class ContactPickerExtPannelItem extends BasePannelItem {

	/**
	 * Activity and package of the add-on, used for the installed check, the store link and
	 * invokeMushroomDirect.
	 */
	private static String className = "jp.simeji.mushroom.contactpicker.ContactsMushroomActivity";
	
	private static String packageName = "jp.simeji.mushroom.contactpicker";
	
	private static String KEY_HAS_SHOW_SYNC_CONTACT_TIPS = "key_has_show_sync_contact_tips";
	
	private OpenWnnSimeji simeji;
	
	private MaterialDialog dialog;
	
	private SyncContactTipDialogDismissPlus plus;
	
	/**
	 * Shares the outer dialog field and dismisses it when the input view finishes; it is
	 * registered only while the tip dialog is up.
	 */
	private class SyncContactTipDialogDismissPlus extends AbstractPlus {

		public SyncContactTipDialogDismissPlus(IPlusManager plusManager) {
			super(plusManager);
		}
		
		@Override
		public void onFinishInputView() {
			super.onFinishInputView();
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
	}
	
	public ContactPickerExtPannelItem(Context context, OpenWnnSimeji wnn) {
		super(context, context.getResources().getDrawable(R.drawable.keyboard_panel_contact), context.getResources().getString(R.string.mushroom_select_contact), className);
		this.simeji = wnn;
		plus = new SyncContactTipDialogDismissPlus(PlusManager.getInstance());
		super.setOnBasePanneItemClickListener(new OnBasePanneItemClickListener() {
			@Override
			public void onClicked(BasePannelItem item) {
				UserLog.addCount(UserLog.INDEX_BEHIND_PANNEL_CONTACT_PICKER);
				PackageInfo packageInfo = null;
				try {
					packageInfo = getContext().getPackageManager()
							.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// Not installed: open its store page instead
					String mAddress = "market://details?id=" + packageName;
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            		marketIntent.setData(Uri.parse(mAddress));
            		// FLAG_ACTIVITY_NEW_TASK lets the store page start from a context that is not
            		// an activity.
            		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		getContext().startActivity(marketIntent);
					return;
				}
				// Only versionCode 3 and above go through the tip check; lower versions go
				// straight to the launch below.
				if(packageInfo != null && packageInfo.versionCode >= 3) {
					boolean showSync = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(KEY_HAS_SHOW_SYNC_CONTACT_TIPS, false);
					// -1 is the default when no import time is stored, so the tip is considered
					// only before any import.
					long last = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("key_last_import_contacts_time", -1);
					if(!showSync && last == -1) {
						showContactsSyncTips();
						// Set right after showContactsSyncTips, so the tip is offered once, even
						// when that method returned early without showing anything; the tap ends
						// here without launching the add-on.
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(KEY_HAS_SHOW_SYNC_CONTACT_TIPS, true).commit();
						return;
					} 
				}
				// Reached when no tip is due: close the panel, then start the add-on directly.
				simeji.hideBehindMenu();
				simeji.invokeMushroomDirect(className, packageName);
			}
		});
	}
		
	protected void showContactsSyncTips() {
		dialog = new MaterialDialog.Builder(getContext(), R.string.sync_contacts_tips_title, R.string.sync_contacts_tips_import).
				content(getContext().getString(R.string.sync_contacts_tips_content)).
				negativeText(R.string.sync_contacts_tips_cancel).build();		

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams dialogLp = dialogWindow.getAttributes();
		
		// Without an input view manager or keyboard view there is no token to attach to, so the
		// method returns and the dialog is never shown or tracked.
		InputViewManager inputViewManager = PlusManager.getInstance().getPlusConnector().getInputViewManager();
		if(inputViewManager == null) {
			return;
		}
		SimejiKeyboardView v = inputViewManager.getKeyboardView();
		if(v == null) {
			return;
		}
		dialogLp.token = v.getWindowToken();
		dialogLp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		dialogWindow.setAttributes(dialogLp);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		dialog.setClickListener(new MaterialDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				// Confirm opens the contact sync activity in a new task; apart from that, both
				// buttons only log a count.
				Intent intent = PopupSyncContactsActivity.newIntent(getContext());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				UserLog.addCount(UserLog.INDEX_SYNC_CONTACTS_TIPS_DIALOG_OK);
			}

			@Override
			public void onCancelClick() {
				UserLog.addCount(UserLog.INDEX_SYNC_CONTACTS_TIPS_DIALOG_CANCEL);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Each dismissal unregisters the plus, pairing with the register call below so the
				// single plus instance is not left registered.
				PlusManager.getInstance().unregister(plus);
			}
		});
		UserLog.addCount(UserLog.INDEX_SYNC_CONTACTS_TIPS_DIALOG_SHOW_TIME);
		// Dismiss the dialog when the input view finishes
		PlusManager.getInstance().register(plus, IPlusManager.EVENT_FILTER_ON_FINISH_INPUT_VIEW);
		dialog.show();
	}
}
