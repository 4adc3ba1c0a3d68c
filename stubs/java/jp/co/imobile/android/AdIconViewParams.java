// Stand-in for i-mobile's jp.co.imobile.android.AdIconViewParams: how icon ads are laid out
// (size and left margin in px).
package jp.co.imobile.android;

import android.content.Context;

public class AdIconViewParams {
    private int mIconSize;
    private int mIconMarginLeft;

    public AdIconViewParams(Context context) {
    }

    public void setIconSize(int size) {
        mIconSize = size;
    }

    public void setIconMarginLeft(int margin) {
        mIconMarginLeft = margin;
    }
}
