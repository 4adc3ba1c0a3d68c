/*
 * Feeds a pager with ready-made Page views from a list it holds by reference, not a copy. When the
 * pager needs a position, that page is added to the container and returned as the item key, and it
 * is removed when the pager destroys it.
 */
package jp.obdanor.simeji.install;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the guide's pages in their list order.
 */
public class GuidePageAdapter extends PagerAdapter {
    private final ArrayList<Page> mPages;

    public GuidePageAdapter(ArrayList<Page> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
