/*
 * Drives a toggle row in the provider settings whose icon tap flips a boolean preference. If the
 * item was built as disabled, the tap only shows a short toast with the given message.
 * setEventListener reads the stored value, tints the icon and sets the row's selected state. It
 * then installs the icon click handler, which saves each change and calls the plain and
 * status-change listeners.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.theme.ThemeManager;

public class DisableTipStatusSettingItem extends StatusSettingItem {
    /**
     * True when the caller passed enable=false; the stored preference is still read, but the row
     * is never shown selected and taps never change it.
     */
    private boolean disable = false;
    private int disableTipsRes;

    public DisableTipStatusSettingItem(int iconRes, int labelRes,
                                boolean enable, String statusKey, boolean defaultValue, int disableTipsRes) {
        // The parent always receives true, so the caller's enable flag is honoured only through
        // the disable field checked in this class.
        super(iconRes, labelRes, true, statusKey, defaultValue);
        disable = !enable;
        this.disableTipsRes = disableTipsRes;
    }

    @Override
    protected void setEventListener(View v, ViewGroup settingMain, ViewGroup quickMain) {
        final Context c = v.getContext();
        final View row = v;
        // The value is re-read from preferences each time the listener is attached, so the row
        // reflects changes saved elsewhere.
        value = SimejiPreference.getBooleanPreference(c, statusKey, defaulValue);
        // Shown selected only when the stored value is true and the item is enabled; a disabled
        // item whose preference is true still looks unselected.
        v.setSelected(value && !disable);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        if (value && !disable) {
            icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(c), PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(c), PorterDuff.Mode.SRC_ATOP);
        }
        // The handler sits on the icon, so inside onClick v is the icon and row is the captured
        // outer view.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disable) {
                    // While disabled, a tap changes neither the preference nor the visuals.
                    Toast.makeText(v.getContext(), disableTipsRes, Toast.LENGTH_SHORT).show();
                } else {
                    // The new value is saved before the visuals and callbacks run, so listeners
                    // that read the preference see the toggled state.
                    value = !value;
                    SimejiPreference.save(v.getContext(), statusKey, value);
                    row.setSelected(value);
                    ImageView icon = (ImageView) v.findViewById(R.id.icon);
                    if (value) {
                        icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(v.getContext()), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(v.getContext()), PorterDuff.Mode.SRC_ATOP);
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    if (onStatusChangedListener != null) {
                        onStatusChangedListener.onStatusChanged(DisableTipStatusSettingItem.this, value);
                    }
                }
            }
        });
    }
}
