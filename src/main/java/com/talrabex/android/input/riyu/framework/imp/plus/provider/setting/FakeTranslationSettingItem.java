/*
 * Shows a settings entry that opens a tip dialog when tapped, instead of toggling anything. The
 * dialog points the user to the cloud services screen. getView inflates the row and shows a badge
 * when the preference asks for one. The click handler logs the tap, shows the dialog and clears
 * the badge. showTips attaches the dialog to the keyboard view's window, and the dialog reports
 * Cancel or Set through usage counters and an optional listener.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.InputViewManager;

public class FakeTranslationSettingItem extends SettingItem {
    /**
     * Holds the badge view only after getView found the badge preference set; the click handler
     * nulls it so the badge is saved and hidden once.
     */
    private View badge = null;

    public FakeTranslationSettingItem() {
        super(R.drawable.menu_item_fake_clound_tips_icon, R.string.provider_setting_item_title_translation, true, null);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_CLOUD_SERVICE);
                showTips();
                //不显示且置空
                if (badge != null) {
                    SimejiPreference.saveFakeTranslactionBadge(PlusManager.getInstance().getContext());
                    badge.setVisibility(View.GONE);
                    badge = null;
                }
            }
        });
    }

    @Override
    public View getView(View old, final ViewGroup parent, ViewGroup settingMain, ViewGroup quickMain) {
        // A fresh row is inflated on every call; the old view passed in is not reused.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_provider_setting, parent, false);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView label = (TextView) v.findViewById(R.id.label);
        if(SimejiPreference.showFakeTranslactionBadge(PlusManager.getInstance().getContext())){
            badge = v.findViewById(R.id.badge);
            badge.setVisibility(View.VISIBLE);
        }
        icon.setPadding(0, 0, 0, 0);
        icon.setImageResource(iconRes);
        label.setText(labelRes);
        label.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(parent.getContext()));
        processView(v, settingMain, quickMain);
        return v;
    }

    private void showTips() {
        final Context context = PlusManager.getInstance().getContext();
        // Each step needs a non-null context, input view manager and keyboard view; if any is
        // missing, no dialog appears and the tap only logs and clears the badge.
        if (context != null) {
            CloudTranslationTipsDialog tips = new CloudTranslationTipsDialog(context);
            Window window = tips.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            InputViewManager vm = PlusManager.getInstance().getPlusConnector().getInputViewManager();
            if (vm != null) {
                SimejiKeyboardView view = vm.getKeyboardView();
                if (view != null) {
                    // The dialog borrows the keyboard view's window token and the attached-dialog
                    // type, so it can be shown over the keyboard's own window rather than needing
                    // an activity.
                    lp.token = view.getWindowToken();
                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lp);
                    // FLAG_ALT_FOCUSABLE_IM lets the dialog window sit alongside the input method
                    // without taking over its focus behaviour.
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    tips.setOnSetClickedListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent = SimejiCloudServicesActivity.newIntent(context);
                            // The context is not an activity here, so starting an activity from it
                            // requires FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    tips.show();
                }
            }
        }
    }

    private static class CloudTranslationTipsDialog extends Dialog implements View.OnClickListener {
        private View.OnClickListener onSetClickedListener;

        public CloudTranslationTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public CloudTranslationTipsDialog(Context context, int theme) {
            super(context, theme);
        }

        public CloudTranslationTipsDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Window features must be requested before the content view is set, so this call stays
            // ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_cloud_translaction_tips);
            ImageView drawable = (ImageView) findViewById(R.id.drawable);
            // The image in the layout must carry an AnimationDrawable, or this cast throws;
            // starting it in onCreate plays the animation as soon as the dialog opens.
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable.getDrawable();
            animationDrawable.start();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int size = Math.min(dm.widthPixels, dm.heightPixels);
            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.set).setOnClickListener(this);
        }

        public void setOnSetClickedListener(View.OnClickListener onSetClickedListener) {
            this.onSetClickedListener = onSetClickedListener;
        }

        /**
         * Cancel and Set both close the dialog. Set first runs the listener, passing null as the
         * view, and then logs its counter. Any other id only dismisses.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_CLOUD_SERVICE_DIALOG_CANCEL);
                    break;
                case R.id.set:
                    if (onSetClickedListener != null) {
                        onSetClickedListener.onClick(null);
                    }
                    UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_CLOUD_SERVICE_DIALOG_OK);
                    break;
                default:
                    break;
            }
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
