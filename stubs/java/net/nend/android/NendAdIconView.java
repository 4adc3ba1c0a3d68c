// Stand-in for nend's net.nend.android.NendAdIconView: the view a received icon ad would fill
// (icon, then title); none is ever received here, so it stays empty.
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NendAdIconView extends LinearLayout {
    private boolean mTitleVisible = true;
    private boolean mIconSpaceEnabled = true;

    public NendAdIconView(Context context) {
        super(context);
    }

    public NendAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleVisible(boolean visible) {
        mTitleVisible = visible;
    }

    public void setIconSpaceEnabled(boolean enabled) {
        mIconSpaceEnabled = enabled;
    }
}
