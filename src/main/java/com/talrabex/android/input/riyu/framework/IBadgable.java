package com.talrabex.android.input.riyu.framework;

import jp.obdanor.simeji.theme.CandidateIconThemeImageView;

/**
 * Something that can show a badge on a CandidateIconThemeImageView and react when the badge is
 * clicked.
 */
public interface IBadgable {

    /**
     * Called when user clicked on the badge.
     */
    void onClicked();

    /**
     * Call this method to set CandidateIconThemeImageView to support badge.<br/>
     * Attention: this method should call with null when the Plus instance is being destroyed. 
     * @param view
     */
    void setBadgeView(CandidateIconThemeImageView view);
}
