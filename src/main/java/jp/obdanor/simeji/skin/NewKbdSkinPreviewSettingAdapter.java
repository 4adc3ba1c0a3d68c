/*
 * Gives a pager three skin setting pages by position, making a new fragment each time getItem is
 * called.
 */
package jp.obdanor.simeji.skin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The setting pages of a custom skin: key-top text colour, flick colour, image filter.
 */
public class NewKbdSkinPreviewSettingAdapter extends FragmentPagerAdapter {

    public NewKbdSkinPreviewSettingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NewKbdSkinPreviewSettingTextFragment();
            case 1:
                return new NewKbdSkinPreviewSettingFlickFragment();
            // Any position past 1 gets the image filter page; with a count of 3, that is position
            // 2.
            default:
                return new NewKbdSkinPreviewSettingImageFilterFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
