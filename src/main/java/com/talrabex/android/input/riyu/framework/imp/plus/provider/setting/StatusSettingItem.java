/*
 * A tile bound to a boolean preference. On each bind it reads the value under statusKey, marks the
 * tile selected and tints its icon with the theme's selected or normal color. Tapping the icon
 * flips the value, saves it and retints, then calls the base click listener followed by the status
 * listener with the new value.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.theme.ThemeManager;

class StatusSettingItem extends SettingItem {

    public String statusKey;
    /**
     * Cached copy of the stored value. It is reloaded from preferences on every bind and flipped
     * by each tap.
     */
    public boolean value;
    public boolean defaulValue;

    public StatusSettingItem(int iconRes, int titleRes, boolean isVisible, String statusKey, boolean defaultValue) {
        // No base click listener is passed; taps are handled on the icon instead.
        super(iconRes, titleRes, isVisible, null);
        this.statusKey = statusKey;
        this.defaulValue = defaultValue;
    }

    /**
     * Returns this so the item can be built and given its listener in one expression.
     */
    public StatusSettingItem setOnStatusChangedListener(IOnStatusChangedListener l) {
        onStatusChangedListener = l;
        return this;
    }

    @Override
    protected void setEventListener(final View itemView, ViewGroup settingMain, ViewGroup settingContentView) {
        Context context = itemView.getContext();
        value = SimejiPreference.getBooleanPreference(context, statusKey, defaulValue);
        itemView.setSelected(value);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        if (value) {
            icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(context), PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(context), PorterDuff.Mode.SRC_ATOP);
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value = !value;
                // Saved before the listeners run, so a listener that reads the preference sees the
                // new value.
                SimejiPreference.save(v.getContext(), statusKey, value);
                itemView.setSelected(value);
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                if (value) {
                    icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(v.getContext()), PorterDuff.Mode.SRC_ATOP);
                } else {
                    icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(v.getContext()), PorterDuff.Mode.SRC_ATOP);
                }
                if (listener !=null)
                    listener.onClick(v);
                // The status listener receives the value after the flip; for example, a tap on a
                // selected tile passes false.
                if (onStatusChangedListener != null)
                    onStatusChangedListener.onStatusChanged(StatusSettingItem.this, value);
            }
        });
    }


    public IOnStatusChangedListener onStatusChangedListener;

    public static interface IOnStatusChangedListener {
        void onStatusChanged(StatusSettingItem item, boolean value);
    }
}
