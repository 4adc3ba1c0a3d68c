/*
 * Describes one entry in the settings grid. getView inflates a themed row with an icon and a
 * label, then processView applies the enabled flag and calls the overridable setEventListener,
 * which by default attaches the stored listener to the icon.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.theme.ThemeManager;

class SettingItem {

    public int iconRes;

    public int labelRes;

    public boolean enable = true;

    public View.OnClickListener listener;

    /**
     * Empty hook that subclasses override to recolor their own views when the theme changes.
     */
    public void updateTheme(Context context) {
    }

    public SettingItem(int iconRes, int labelRes, boolean enable, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.enable = enable;
        this.listener = listener;
    }

    public View getView(View convertView, ViewGroup parent, final ViewGroup settingMenu,
            final ViewGroup quickContent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_provider_setting, parent,
                false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView label = (TextView) view.findViewById(R.id.label);

        icon.setImageResource(iconRes);
        icon.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getQuickSettingItemBackgroundDrawable(parent.getContext()));
        icon.setColorFilter(ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(parent.getContext()), PorterDuff.Mode.SRC_ATOP);
        label.setText(labelRes);
        label.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(parent.getContext()));

        processView(view, settingMenu, quickContent);

        return view;
    }

    /**
     * Returns this so it can be chained after the constructor. The base setEventListener captures
     * the listener when the row is built, so a later call does not reach rows that already exist.
     */
    public SettingItem setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Final, so every subclass gets the same order: enabled state first, then listener wiring.
     */
    public final void processView(View view, ViewGroup settingMenu, ViewGroup quickContent) {
        view.setEnabled(enable);
        setEventListener(view, settingMenu, quickContent);
    }

    protected void setEventListener(View view, ViewGroup settingMenu, ViewGroup quickContent) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setOnClickListener(listener);
    }
}
