/*
 * Passes a list of fragments to the shared FragmentAdapter, which shows them as pages in list
 * order.
 */
package jp.obdanor.simeji.skin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import jp.obdanor.simeji.widget.FragmentAdapter;

/**
 * The store's home pages, in list order.
 */
public class SkinHomepageFragmentAdapter extends FragmentAdapter {

    public SkinHomepageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        // The super constructor gets no pages; the list is set right after through setData.
        super(fm, null);
        setData(fragments, null);
    }
}
