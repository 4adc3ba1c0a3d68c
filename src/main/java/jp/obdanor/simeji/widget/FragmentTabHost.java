package jp.obdanor.simeji.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support library's FragmentTabHost, with the tab row optionally below the content.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    private boolean mTabBottom;

    public FragmentTabHost(Context context) {
        super(context);
    }

    /** To be called before setup. */
    public void setTabBottom(boolean tabBottom) {
        mTabBottom = tabBottom;
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        // setup builds tabs, then content, in one vertical layout; move the tabs to its end.
        View tabs = findViewById(android.R.id.tabs);
        if (mTabBottom && tabs != null && tabs.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) tabs.getParent();
            if (parent.indexOfChild(tabs) != parent.getChildCount() - 1) {
                parent.removeView(tabs);
                parent.addView(tabs);
            }
        }
    }
}
