package jp.obdanor.simeji.skin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the store's three home pages (recommended, more, collaborations). Banner pagers
 * inside a page keep their own sideways drags (ViewPager.canScroll).
 */
public class SkinHomeSubViewPager extends ViewPager {

    public SkinHomeSubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
