/*
 * Pager adapter that shows one image page per banner and advances the pager by itself. The
 * constructor builds a view for each banner and caches it under a soft reference keyed by
 * position. instantiateItem rebuilds any view the garbage collector has cleared and loads the
 * banner image at screen width. A main-looper Handler moves to the next page, wrapping at the end,
 * and re-posts itself after that banner's duration. The loop runs until stopHandler is called.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.skin.entity.Banner;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.Util;
import jp.obdanor.simeji.widget.AaImageView;

public class AdAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Stays null when the constructor receives null banners; the views map then stays empty and
     * getCount returns 0.
     */
    private List<Banner> mBanners;
    /**
     * Position-to-view cache whose keys run 0..n-1. Re-puts only replace existing keys, so its
     * size always equals the banner count.
     */
    private HashMap<Integer, SoftReference<AaImageView>> views = new HashMap<>();
    private AaImageView.OnBannerClickListener mBannerClickListener;
    private Context mContext;
    /**
     * One LayoutParams instance shared by every page added to the container.
     */
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private Drawable mLoadingDrawable;
    private ViewPager viewPager;
    private int width;
    private int height;

    private static final String TAG = "AdAdapter";

    /**
     * 默认轮播间隔
     */
    public static final int DEFAULT_AD_DURATION = 4000;

    /**
     * The handler field initializer runs before this body, so the handler exists when the first
     * message is posted below.
     */
    public AdAdapter(Context context, List<Banner> banners, ViewPager viewPager, AaImageView.OnBannerClickListener bannerClickListener) {
        if (banners == null) {
            return;
        }
        mBanners = banners;
        this.viewPager = viewPager;
        mContext = context;
        mLoadingDrawable = mContext.getResources().getDrawable(R.drawable.skinsotre_image_load_big);
        mBannerClickListener = bannerClickListener;
        Banner banner;
        AaImageView iv;
        for (int i = 0; i < mBanners.size(); i++) {
            banner = mBanners.get(i);
            iv = new AaImageView(context, banner);
            iv.setBannerClickListener(mBannerClickListener);
            views.put(i, new SoftReference<>(iv));
        }
        // A single banner gets no timer, so it never auto-advances.
        if (mBanners.size() > 1) {
            handler.sendEmptyMessageDelayed(MSG_ADJUMP, DEFAULT_AD_DURATION);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SoftReference<AaImageView> sr = views.get(position);
        Banner banner = mBanners.get(position);
        AaImageView imageView;
        // A cleared soft reference yields null. The view is then rebuilt with the click listener
        // and re-cached under the same position.
        if (sr == null || sr.get() == null) {
            imageView = new AaImageView(mContext, banner);
            imageView.setBannerClickListener(mBannerClickListener);
            views.put(position, new SoftReference<>(imageView));
        } else {
            imageView = sr.get();
        }
        // Height keeps the banner's ratio. For example, width 1080 and hwRatio 0.5 give 540 px.
        width = (int) DensityUtil.widthPixels;
        height = (int) (width * banner.hwRatio);
        imageView.setImageDrawable(ImageManager.getDrawable(banner.banner, width, height, true, "banner" + banner.id, mLoadingDrawable));
        container.addView(imageView, params);
        return imageView;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void onClick(View viewGroup) {
        Object object = viewGroup.getTag();
        if (object != null && object instanceof String) {
            Util.openBrower(viewGroup.getContext(), (String) object);
        }
    }

    private static final int MSG_ADJUMP = 1;

    /**
     * The handler re-posts itself on every message, so this is the only way shown to end the
     * carousel.
     */
    public void stopHandler() {
        handler.removeMessages(MSG_ADJUMP);
        Logging.D(TAG, "移除消息请求");
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logging.D(TAG, "发送消息请求: " + msg.what);
            int count = views.size();

            // Wraps past the last page. With 3 pages and page 2 showing, next becomes 3, then 0.
            int next = viewPager.getCurrentItem() + 1;
            if (next >= count) {
                next = 0;
            }

            viewPager.setCurrentItem(next, true);

            // The delay belongs to the banner just shown. A negative value falls back to 4000 ms.
            // Zero falls back to 4000 ms as well.
            int duration = DEFAULT_AD_DURATION;
            if (mBanners != null && mBanners.size() > next) {
                duration = mBanners.get(next).duration;
            }
            if (duration <= 0) {
                duration = DEFAULT_AD_DURATION;
            }
            sendEmptyMessageDelayed(MSG_ADJUMP, duration);
        }
    };

}
