/*
 * Base for setting items that, when their icon is tapped, replace the settings menu with an inline
 * panel built by the subclass's getView, and restore the menu when the panel's close button is
 * tapped.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.R;

abstract class QuickSettingItem extends SettingItem {

    public QuickSettingItem(int iconRes, int labelRes, boolean enable) {
        super(iconRes, labelRes, enable, null);
    }

    @Override
    protected void setEventListener(View view, final ViewGroup settingMenu,
            final ViewGroup quickContent) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // One listener handles both directions. It is also attached to the panel's closeButton,
        // and the clicked view's id tells which case applies. removeAllViews runs before getView,
        // so a cached panel has no parent when it is added again.
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == android.R.id.closeButton) {
                    quickContent.removeAllViews();
                    settingMenu.setVisibility(View.VISIBLE);
                    quickContent.setVisibility(View.GONE);
                } else {
                    quickContent.setVisibility(View.VISIBLE);
                    settingMenu.setVisibility(View.GONE);
                    quickContent.removeAllViews();
                    View contentView = getView(quickContent);
                    View cancelButton = contentView.findViewById(android.R.id.closeButton);
                    if (cancelButton != null) {
                        cancelButton.setOnClickListener(this);
                    }
                    quickContent.addView(contentView);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            }
        });
    }

    public abstract View getView(ViewGroup parent);
}
