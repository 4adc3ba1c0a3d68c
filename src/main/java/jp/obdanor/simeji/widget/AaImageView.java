/*
 * An ImageView that holds one Banner and, on each click, passes it to the listener that was set
 * last.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import jp.obdanor.simeji.skin.entity.Banner;

/**
 * Shows one banner; a tap hands the banner to the OnBannerClickListener.
 */
public class AaImageView extends ImageView implements View.OnClickListener {

    public interface OnBannerClickListener {
        void onClickBanner(Banner banner);
    }

    private final Banner mBanner;
    private OnBannerClickListener mListener;

    public AaImageView(Context context, Banner banner) {
        super(context);
        mBanner = banner;
        // FIT_XY stretches the image to the view's bounds on both axes without keeping its aspect
        // ratio.
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    public void setBannerClickListener(OnBannerClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until a listener is set.
        if (mListener != null) {
            mListener.onClickBanner(mBanner);
        }
    }
}
