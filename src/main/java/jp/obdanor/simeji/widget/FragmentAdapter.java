/*
 * Backs a ViewPager with a fragment list and a parallel array of title string resources; setData
 * swaps both and calls notifyDataSetChanged, after which the pager asks getItemPosition again for
 * each page it holds.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with their titles (string resources). setData replaces the pages.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private int[] mTitles;

    public FragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public void setData(List<Fragment> fragments, int[] titles) {
        mFragments = fragments;
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Fragments replaced by setData get their own tags, not those of the old pages.
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mFragments.indexOf(object);
        // An unknown fragment maps to POSITION_NONE, so the pager removes its page; a fragment
        // still in the list reports its new index, so its page is moved, not rebuilt.
        return index < 0 ? PagerAdapter.POSITION_NONE : index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Fewer titles than pages, or no context or titles at all, give an untitled page.
        if (mContext == null || mTitles == null || position >= mTitles.length) {
            return null;
        }
        return mContext.getString(mTitles[position]);
    }
}
