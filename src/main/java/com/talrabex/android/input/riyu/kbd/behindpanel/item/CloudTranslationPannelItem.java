/*
 * Implements the behind-panel on/off switch for cloud translation and keeps mSelected in step with
 * the setting stored by CloudTranslationManager. A tap either shows a one-time confirmation dialog
 * or flips the setting. When it flips, it repaints the item background, refreshes the candidate
 * view's translation area, resets the key mode on the JAJP soft keyboard and shows a toast.
 * getView and onPanelOpen paint the background from mSelected. onPanelOpen re-reads the setting
 * first, so a change made elsewhere appears the next time the panel opens.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.cloudinput.translation.CloudTranslationManager;
import jp.obdanor.simeji.cloudservices.TranslateConfirmDialog;
import jp.co.cymera.openwnn.InputViewManager;
import jp.co.cymera.openwnn.JAJP.DefaultSoftKeyboardJAJP;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class CloudTranslationPannelItem extends BasePannelItem {
    /**
     * Copy of the stored on/off setting, read at construction, on each toggle and in onPanelOpen;
     * it picks the selected or plain background.
     */
    protected boolean mSelected = false;
    private OpenWnn mWnn;

    public CloudTranslationPannelItem(Context context, OpenWnn wnn) {
        super(context, context.getResources().getDrawable(R.drawable.cloud_translation_en), context.getResources().getString(R.string.cloud_translation_name));
        mWnn = wnn;
        mSelected = CloudTranslationManager.getInstance().getCloudTranslationOn(mWnn.getApplicationContext());
        super.setOnBasePanneItemClickListener(new OnBasePanneItemClickListener() {
            @Override
            public void onClicked(BasePannelItem item) {
                // The confirmation dialog is shown only on the first tap
                boolean needShow = SimejiPreference.getBooleanPreference(mWnn.getApplicationContext(), "key_cloud_service_translation_dialog", true);
                // Both reads use the same key with different defaults, so needShow && !hasShown
                // holds only while the key is absent. An unset key gives true and false; a stored
                // false fails needShow; a stored true fails !hasShown.
                boolean hasShown = SimejiPreference.getBooleanPreference(mWnn.getApplicationContext(), "key_cloud_service_translation_dialog", false);
                if (needShow && !hasShown) {
                    // Storing false before the dialog opens sends every later tap to the toggle
                    // branch; this tap leaves the translation setting unchanged.
                    SimejiPreference.save(mWnn.getApplicationContext(), "key_cloud_service_translation_dialog", false);
                    showTranslateConfirmDialog();
                } else {
                    // The new value inverts the stored setting rather than mSelected, so the
                    // toggle stays correct even if mSelected is out of date.
                    boolean isOn = !CloudTranslationManager.getInstance().getCloudTranslationOn(mWnn.getApplicationContext());
                    CloudTranslationManager.getInstance().setCloudTranslationOn(mWnn.getApplicationContext(), isOn);
                    mSelected = isOn;
                    // The view reference may be absent or cleared while the item is off screen;
                    // then only the state changes, and getView or onPanelOpen paints it later.
                    if(getViewRef() != null && getViewRef().get() != null) {
                        View v = getViewRef().get();
                        if (mSelected) {
                            (v.findViewById(R.id.behindPannelItemBG)).setBackgroundResource(R.drawable.shape_keyboard_behind_item_background_selected);
                        } else {
                            (v.findViewById(R.id.behindPannelItemBG)).setBackgroundResource(R.drawable.shape_keyboard_behind_item_background);
                        }
                    }
                    TextCandidatesViewManager tvm = (TextCandidatesViewManager) mWnn.getCandidatesViewManager();
                    // Passes the manager's enableCloudTranslation() result rather than isOn, so
                    // the candidate view follows whatever that method derives from the new
                    // setting.
                    tvm.showCloudTranslationView(CloudTranslationManager.getInstance().enableCloudTranslation(), true);
                    InputViewManager im = mWnn.getInputViewManager();
                    if(im != null && im instanceof DefaultSoftKeyboardJAJP) {
                        ((DefaultSoftKeyboardJAJP) im).changeKeyMode(0, true);
                    }
                    if (isOn) {
                        Toast.makeText(getContext(), R.string.cloud_translation_on, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.cloud_translation_off, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        View v = super.getView(context, convertView, parent);
        // A recycled convertView may still carry the other background, so both cases set it
        // explicitly.
        if (mSelected) {
            (v.findViewById(R.id.behindPannelItemBG)).setBackgroundResource(R.drawable.shape_keyboard_behind_item_background_selected);
        } else {
            (v.findViewById(R.id.behindPannelItemBG)).setBackgroundResource(R.drawable.shape_keyboard_behind_item_background);
        }
        return v;
    }

    @Override
    public void onPanelOpen() {
        // Re-read before super.onPanelOpen() so the background matches a change made outside this
        // item.
        mSelected = CloudTranslationManager.getInstance().getCloudTranslationOn(mWnn.getApplicationContext());
        if(getViewRef() != null && getViewRef().get() != null) {
            View v = getViewRef().get();
            if (mSelected) {
                (v.findViewById(R.id.behindPannelItemBG)).setBackgroundResource(R.drawable.shape_keyboard_behind_item_background_selected);
            } else {
                (v.findViewById(R.id.behindPannelItemBG)).setBackgroundResource(R.drawable.shape_keyboard_behind_item_background);
            }
        }
        super.onPanelOpen();
    }

    @Override
    public int getLauchCount() {
        // Fixed value Integer.MAX_VALUE - 4; the other fixed items in this package return
        // MAX_VALUE - 1 (info), - 2 (copy) and - 3 (num).
        return 2147483643;
    }

    private void showTranslateConfirmDialog() {
        // The dialog is built on the application context, so it takes the keyboard view's window
        // token and the attached-dialog type to appear above the keyboard; FLAG_ALT_FOCUSABLE_IM
        // changes how its window interacts with the input method.
        TranslateConfirmDialog dialog = new TranslateConfirmDialog(mWnn.getApplicationContext());
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams translateLp = dialogWindow.getAttributes();
        translateLp.token = mWnn.getInputViewManager().getKeyboardView().getWindowToken();
        translateLp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialogWindow.setAttributes(translateLp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }
}
