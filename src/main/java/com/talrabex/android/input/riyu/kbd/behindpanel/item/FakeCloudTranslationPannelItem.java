/*
 * Panel entry shown under the cloud translation name that never reads or changes the translation
 * setting. A tap only opens CloudTranslationTipsDialog above the keyboard, and that dialog's
 * settings button opens SimejiCloudServicesActivity. getView strips the icon's margins.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;

import jp.obdanor.simeji.cloudservices.CloudTranslationTipsDialog;
import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.co.cymera.openwnn.InputViewManager;

public class FakeCloudTranslationPannelItem extends BasePannelItem implements
		BasePannelItem.OnBasePanneItemClickListener {

	public FakeCloudTranslationPannelItem(Context context,boolean isEnable2) {
		super(context, context.getResources().getDrawable(R.drawable.menu_item_fake_clound_tips_icon), context.getResources().getString(R.string.cloud_translation_name));
		// The badge is switched on for every instance.
		setBadge(true);
		// The item is its own listener, so onClicked below runs on each tap.
		setOnBasePanneItemClickListener(this);
	}

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		View v = super.getView(context, convertView, parent);
		View icon = v.findViewById(R.id.icon);
		ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
		// Only margin-aware layout params carry margins; params of any other type are left
		// untouched.
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams realLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
			realLayoutParams.leftMargin = 0;
			realLayoutParams.topMargin = 0;
			realLayoutParams.rightMargin = 0;
			realLayoutParams.bottomMargin = 0;
		}
		return v;
	}

	@Override
	public void onClicked(BasePannelItem item) {
		showTips();
	}

	private void showTips() {
		CloudTranslationTipsDialog dialog = new CloudTranslationTipsDialog(getContext());
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams translateLp = dialogWindow.getAttributes();

		// Without an input view manager or keyboard view there is no token to attach the dialog
		// to, so the tap does nothing.
		InputViewManager inputViewManager = PlusManager.getInstance().getPlusConnector().getInputViewManager();
		if (inputViewManager == null) {
			return;
		}
		SimejiKeyboardView v = inputViewManager.getKeyboardView();
		if (v == null) {
			return;
		}
		// The token and attached-dialog type let a dialog built outside an activity show above the
		// keyboard.
		translateLp.token = v.getWindowToken();
		translateLp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		dialogWindow.setAttributes(translateLp);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setOnSetClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = SimejiCloudServicesActivity.newIntent(getContext());
				// NEW_TASK lets the activity start from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
            }
        });
		dialog.show();
	}
}
