/*
 * ViewPager subclass that only forwards the two standard constructors, so it can be built in code
 * or inflated from layout XML.
 */
package jp.obdanor.simeji.popupsetting;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PopupSettingViewPager extends ViewPager {

    public PopupSettingViewPager(Context context) {
        super(context);
    }

    public PopupSettingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
