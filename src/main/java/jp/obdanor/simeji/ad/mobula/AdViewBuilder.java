/*
 * Builds a native ad view in chained steps: from stores the context, the two setters store
 * options, and inflate copies a Facebook NativeAd's title, icon, cover, rating, subtitle and
 * call-to-action into whichever matching ids the layout holds, then wraps the result in an AdView
 * that can also stack remove and close overlays. inflate reads the stored context and options, so
 * from and the setters belong before it.
 */
package jp.obdanor.simeji.ad.mobula;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Random;

import jp.obdanor.simeji.ad.CloseAdView;
import jp.obdanor.simeji.ad.RemoveAdView;

public class AdViewBuilder {

    /**
     * Set only by from; stays null if from is never called.
     */
    private Context mContext;

    private AdView mView;
    private String mTitle;
    private String mIcon;
    private String mImage;
    private float mRating;
    private String mDesc;
    private String mActionText;

    private NativeAd mNativeAd;
    /**
     * Zero means unset; inflate then replaces it with the screen width.
     */
    private int mImageWidth = 0;
    /**
     * Applied to the icon view only after Picasso loads the icon.
     */
    private Animation mAnim;

    public AdViewBuilder from(Context context) {
        mContext = context;
        // A null context falls back to the application instance.
        if (mContext == null) {
            mContext = App.instance;
        }
        return this;
    }

    public AdViewBuilder setImageWidth(int width) {
        // Widths of 10 or less are ignored and keep the previous value, so the default 0 still
        // means screen width.
        if (width > 10) {
            mImageWidth = width;
        }
        return this;
    }

    public AdViewBuilder setIconLoadedAnimation(Animation anim) {
        mAnim = anim;
        return this;
    }

    public AdViewBuilder inflate(Object o, int layoutId) {
        // A null object, layout id 0 or any object other than a NativeAd does nothing, leaving
        // mView as before, which is null on a fresh builder.
        if (o != null && layoutId != 0) {
            if (o instanceof NativeAd) {
                mView = new AdView(mContext);
                mNativeAd = (NativeAd) o;

                mTitle = mNativeAd.getAdTitle();
                mIcon = mNativeAd.getAdIcon().getUrl();
                mImage = mNativeAd.getAdCoverImage().getUrl();
                // Any exception while reading the star rating, such as a missing rating, leaves 0,
                // which the rating step below replaces.
                try {
                    mRating = (float) mNativeAd.getAdStarRating().getValue();
                } catch (Exception e) {
                    mRating = 0f;
                }
                mDesc = mNativeAd.getAdSubtitle();
                mActionText = mNativeAd.getAdCallToAction();

                final View mAdView = LayoutInflater.from(mContext).inflate(layoutId, null);
                // Every child id is optional: a layout lacking one skips that field, so one
                // routine fills several different layouts.
                if (mAdView != null) {
                    if (mAdView.findViewById(R.id.nativeAdTitle) != null) {
                        ((TextView) mAdView.findViewById(R.id.nativeAdTitle)).setText(mTitle);
                    }
                    if (mAdView.findViewById(R.id.nativeAdIcon) != null) {
                        final ImageView image = (ImageView) mAdView.findViewById(R.id.nativeAdIcon);
                        if (!TextUtils.isEmpty(mIcon)) {
                            Picasso.with(mContext).load(mIcon).placeholder(R.drawable.skinsotre_image_load_small).into(image, new Callback() {

                                @Override
                                public void onSuccess() {
                                    // The animation is attached only after a successful load; on
                                    // error, or with no animation set, the icon stays still.
                                    if (mAnim != null) {
                                        if (mAdView.findViewById(R.id.nativeAdIcon) != null) {
                                            mAdView.findViewById(R.id.nativeAdIcon).setAnimation(mAnim);
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                    }
                    if (mAdView.findViewById(R.id.nativeAdImage) != null) {
                        ImageView image = (ImageView) mAdView.findViewById(R.id.nativeAdImage);
                        int scn_w = mContext.getResources().getDisplayMetrics().widthPixels;
                        // A width still at or below 10 falls back to the full screen width.
                        if (mImageWidth <= 10) {
                            mImageWidth = scn_w;
                        }
                        // Height is width divided by AD_COVER_RATIO, truncated: a 1080 px width
                        // gives 1080 / 1.9134616 ≈ 564.4, so 564 px.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImageWidth, (int) (mImageWidth / AD_COVER_RATIO));
                        image.setLayoutParams(params);
                        if (!TextUtils.isEmpty(mImage)) {
                            Picasso.with(mContext).load(mImage).placeholder(R.drawable.ad_loading).into(image);
                        } else {
                            Picasso.with(mContext).load(R.drawable.ad_loading).into(image);
                        }
                    }
                    if (mAdView.findViewById(R.id.nativeAdRating) != null) {
                        // Ratings outside (0, 5], including the 0 left by a failed read, are
                        // replaced by a random value in [4.0, 5.0), for example 4.37.
                        if (mRating <= 0 || mRating > 5) {
                            mRating = (float) (new Random().nextFloat() + 4.0d);
                        }
                        ((RatingBar) mAdView.findViewById(R.id.nativeAdRating)).setRating(mRating);
                    }
                    if (mAdView.findViewById(R.id.nativeAdSocialContext) != null) {
                        ((TextView) mAdView.findViewById(R.id.nativeAdSocialContext)).setText(mDesc);
                    }
                    if (mAdView.findViewById(R.id.nativeAdCallToAction) != null) {
                        View child = mAdView.findViewById(R.id.nativeAdCallToAction);
                        // The text is set for either view type; any other kind of view is left as
                        // inflated.
                        if (child instanceof TextView) {
                            ((TextView) child).setText(mActionText);
                        } else if (child instanceof Button) {
                            ((Button) child).setText(mActionText);
                        }
                    }
                }

                // setAdView ignores a null layout, so the wrapper then stays empty.
                mView.setAdView(mAdView);

            }
        }
        return this;
    }

    /**
     * Cover width-to-height ratio used to size the cover image from its width.
     */
    public static final float AD_COVER_RATIO = 1.9134616F;

    /**
     * Wrapper that keeps the filled layout as its main child and can add overlay views after it.
     */
    class AdView extends RelativeLayout {

        private View mMainAdView;
        private boolean hasRemoveAd = false;
        private boolean hasCloseIcon = false;

        public AdView(Context context) {
            super(context);
            if (getParent() instanceof ViewGroup) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setLayoutParams(lp);
            }
        }

        public View getMainAdView() {
            return mMainAdView;
        }

        public void setAdView(View adView) {
            if (adView != null) {
                // Clearing all children drops the previous ad and any overlays, which is why the
                // flagged overlays are re-added afterwards.
                removeAllViews();
                mMainAdView = adView;
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // RelativeLayout.TRUE turns the rule on.
                lp.addRule(CENTER_HORIZONTAL, TRUE);
                addView(adView, lp);
                if (hasRemoveAd) {
                    addRemoveView();
                }
                if (hasCloseIcon) {
                    addCloseView();
                }
            }
        }

        /**
         * Each call adds a new RemoveAdView as the last child, so repeated calls stack several.
         */
        public void addRemoveView() {
            RemoveAdView removeAdView = new RemoveAdView(getContext());
            removeAdView.setVisibility(View.VISIBLE);
            addView(removeAdView);
        }

        public void addCloseView() {
            CloseAdView closeAdView = new CloseAdView(getContext());
            closeAdView.setVisibility(View.VISIBLE);
            addView(closeAdView);
        }

    }

    /**
     * The wrapper, or null until inflate has wrapped a NativeAd.
     */
    public AdView getView() {
        return mView;
    }

    /**
     * The inner filled layout, which is the view the provider registers for interaction, or null
     * when nothing was built.
     */
    public View getAdView() {
        return mView == null ? null : mView.getMainAdView();
    }
}
