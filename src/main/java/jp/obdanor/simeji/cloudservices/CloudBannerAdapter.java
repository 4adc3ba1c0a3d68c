/*
 * Four fixed pictures are paged in array order. Each page is a new ImageView added to the
 * container on demand and removed when the pager drops it, so only the pages the pager keeps alive
 * exist.
 */
package jp.obdanor.simeji.cloudservices;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.R;

/**
 * The banner pages shown to a logged-out user: the cloud service pictures cloud_banner_1 to 4.
 */
public class CloudBannerAdapter extends PagerAdapter {

    private static final int[] BANNERS = {
            R.drawable.cloud_banner_1, R.drawable.cloud_banner_2,
            R.drawable.cloud_banner_3, R.drawable.cloud_banner_4
    };

    private Context mContext;

    public CloudBannerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return BANNERS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches its key
        // by identity, and destroyItem can cast the key back to a View.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(BANNERS[position]);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
