package jp.obdanor.simeji.ranking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import jp.obdanor.simeji.widget.FragmentAdapter;

/**
 * The ranking pages (kaomoji and dictionary, hot news), in list order.
 */
public class RankingFragmentAdapter extends FragmentAdapter {

    public RankingFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, null);
        setData(fragments, null);
    }
}
