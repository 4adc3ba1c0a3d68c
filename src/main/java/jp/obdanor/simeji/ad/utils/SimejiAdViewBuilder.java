/*
 * Builds a SimejiAdView around a native ad layout in two phases. buildSimejiAdView inflates the
 * given layout, hands its title, social, action, cover, icon and rating views to the SimejiAdView,
 * and appends remove and close views. The fluent setters then record display flags, sizes and text
 * overrides on that same view, and returnSimejiAdView reads those flags all at once. For a
 * NativeAd it fills the views from the ad data, starts image loads and registers the layout for
 * clicks; with no ad it only prepares a placeholder cover. Setters that change child views
 * directly have an effect only after buildSimejiAdView has supplied those views.
 */
package jp.obdanor.simeji.ad.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.facebook.ads.NativeAd;

import java.util.Random;

import jp.obdanor.simeji.ad.CloseAdView;
import jp.obdanor.simeji.ad.RemoveAdView;
import jp.obdanor.simeji.ad.mobula.AdViewBuilder;
import jp.obdanor.simeji.image.ImageAsyncTask;
import jp.obdanor.simeji.widget.SimejiAdView;

public class SimejiAdViewBuilder {

	/**
	 * One view is created per builder, and every call configures and returns this same instance.
	 */
	private SimejiAdView mSimejiAdView;
	
	private Context mContext;
	
	/**
	 * The SimejiAdView is created here, so the null checks in the setters pass from construction
	 * on.
	 */
	public SimejiAdViewBuilder(Context context) {
		mContext = context;
		mSimejiAdView = new SimejiAdView(mContext);
	}
	
	/**
	 * Each call adds another inflated layout plus another remove view and close view to the same
	 * container, and points the stored child references at the newest layout.
	 */
	public SimejiAdViewBuilder buildSimejiAdView(SimejiAd simejiAd,int resId) {
		LayoutInflater lif = LayoutInflater.from(mContext);
		mSimejiAdView.setmSimejiAd(simejiAd);
		// With a null root, attributes on the XML root are not turned into layout params here;
		// addView below gives the child the container's default params.
		View view = lif.inflate(resId, null);
		mSimejiAdView.setmView(view);
		// A lookup gives null if the layout lacks that id, and later code skips null children. A
		// cast throws ClassCastException if the found view has another type.
		mSimejiAdView.setmTitle((TextView)view.findViewById(R.id.nativeAdTitle));
		mSimejiAdView.setmSocial((TextView)view.findViewById(R.id.nativeAdSocialContext));
		// The action is kept as a plain View; the text setters check for Button or TextView before
		// setting text.
		mSimejiAdView.setmAction(view.findViewById(R.id.nativeAdCallToAction));
		mSimejiAdView.setmCover((ImageView)view.findViewById(R.id.nativeAdImage));
		mSimejiAdView.setmIcon((ImageView)view.findViewById(R.id.nativeAdIcon));
		mSimejiAdView.setRatingBar((RatingBar)view.findViewById(R.id.nativeAdRating));
		
		mSimejiAdView.addView(view);
		
		// Remove and close are added after the layout, so as later children they are drawn on top
		// of it.
		RemoveAdView rm = new RemoveAdView(mContext);
		mSimejiAdView.setRemoveAdView(rm);
		mSimejiAdView.addView(rm);
		
		CloseAdView close = new CloseAdView(mContext);
		mSimejiAdView.setCloseAdView(close);
		mSimejiAdView.addView(close);
		
		return this;
	}
	
	/**
	 * Only records the flag; the rating bar's visibility changes when returnSimejiAdView runs.
	 */
	public SimejiAdViewBuilder setRatingBarVisible(boolean visible) {
		if (mSimejiAdView != null) {
			mSimejiAdView.setHasShowRating(visible);
		}
		return this;
	}
	
	/**
	 * Unregistering first and registering the layout last binds the ad's click handling to the
	 * fully filled layout.
	 */
	public SimejiAdView returnSimejiAdView() {
		// With no SimejiAd or no SDK ad, the else branch runs. An SDK ad that is not a NativeAd
		// leaves every child view as inflated.
		if (mSimejiAdView != null && mSimejiAdView.getmSimejiAd() != null && mSimejiAdView.getmSimejiAd().mAd != null) {
			if (mSimejiAdView.getmSimejiAd().mAd instanceof NativeAd) {
				NativeAd mNativeAd = (NativeAd) mSimejiAdView.getmSimejiAd().mAd;
				mNativeAd.unregisterView();
				if (mSimejiAdView.getmTitle() != null) {
					// A non-zero title resource id replaces the ad's own title, and 0 means the ad
					// text is used.
					if (mSimejiAdView.getmTitleId() != 0) {
						mSimejiAdView.getmTitle().setText(mSimejiAdView.getmTitleId());
					} else {
						mSimejiAdView.getmTitle().setText(mNativeAd.getAdTitle());
					}
				}
				if (mSimejiAdView.getmSocial() != null) {
					// When the flag is off the social view is hidden entirely; when it is on, a
					// non-zero resource id wins over the ad's social context.
					if (mSimejiAdView.ismHasShowSocial()) {
						mSimejiAdView.getmSocial().setVisibility(View.VISIBLE);
						if (mSimejiAdView.getmSocialId() != 0) {
							mSimejiAdView.getmSocial().setText(mSimejiAdView.getmSocialId());
						} else {
							mSimejiAdView.getmSocial().setText(mNativeAd.getAdSocialContext());
						}
					} else {
						mSimejiAdView.getmSocial().setVisibility(View.GONE);
					}
					
				}
				
                if (mSimejiAdView.getRatingBar() != null) {
                    if (mSimejiAdView.isHasShowRating()) {
                    	mSimejiAdView.getRatingBar().setVisibility(View.VISIBLE);
                        // A null star rating becomes 0, which goes to the random branch.
                        double rate = mNativeAd.getAdStarRating() != null?mNativeAd.getAdStarRating().getValue():0;
                        // Ratings in (0, 5] are shown as they are; for example, 4.3 shows 4.3. A
                        // rating of 0 or 7 shows nextFloat plus 4, a value from 4.0 up to but not
                        // including 5.0; a nextFloat of 0.25 shows 4.25.
                        if (rate > 0 && rate <=5) {
                        	mSimejiAdView.getRatingBar().setRating((float)rate);
                        } else {
                            Random random = new Random();
                            float rating = (float) (random.nextFloat() + 4.0);
                            mSimejiAdView.getRatingBar().setRating(rating);
                        }
                    } else {
                    	mSimejiAdView.getRatingBar().setVisibility(View.GONE);
                    }
                }
				

				
				if (mSimejiAdView.getmAction() != null) {
					// When the action is shown, its text becomes the ad's call-to-action, and a
					// non-zero stored background id is applied.
					if (mSimejiAdView.ismHasShowAction()) {
						mSimejiAdView.getmAction().setVisibility(View.VISIBLE);
						if (mSimejiAdView.getmActionBgId() != 0) {
							mSimejiAdView.getmAction().setBackgroundResource(mSimejiAdView.getmActionBgId());
						}
						if (mSimejiAdView.getmAction() instanceof Button) {
							((Button)mSimejiAdView.getmAction()).setText(mNativeAd.getAdCallToAction());
						} else if (mSimejiAdView.getmAction() instanceof TextView){
							((TextView)mSimejiAdView.getmAction()).setText(mNativeAd.getAdCallToAction());
						}
					} else {
						mSimejiAdView.getmAction().setVisibility(View.GONE);
					}
					
				}

				// An exception from any step in this block is printed and skips the rest of the
				// block, but registration below still runs.
				try {
					if (mSimejiAdView.getmIcon() != null) {
						if (mSimejiAdView.ismHasShowIcon()) {
							mSimejiAdView.getmIcon().setVisibility(View.VISIBLE);
							new ImageAsyncTask(mNativeAd.getAdIcon().getUrl(), mSimejiAdView.getmIcon()).startExecute();
						} else {
							mSimejiAdView.getmIcon().setVisibility(View.GONE);
						}
						
					}
					if (mSimejiAdView.getmCover() != null) {
						if (mSimejiAdView.ismHasShowCover()) {
							mSimejiAdView.getmCover().setVisibility(View.VISIBLE);
							// Cover sizing works as follows. If both dimensions are set they are
							// used as given. Width alone gives height = width / AD_COVER_RATIO,
							// and height alone gives width = height * AD_COVER_RATIO, each
							// truncated to int. If neither is set, the layout's own params stay.
							// For a ratio of 2, width 600 gives height 300.
							if (mSimejiAdView.getmAdCoverWidth() != 0 && mSimejiAdView.getmAdCoverHeight() != 0) {
								// These params suit only a cover whose parent in the layout is a
								// RelativeLayout.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSimejiAdView.getmAdCoverWidth(), mSimejiAdView.getmAdCoverHeight());
								mSimejiAdView.getmCover().setLayoutParams(params);
							} else if (mSimejiAdView.getmAdCoverWidth() != 0){
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSimejiAdView.getmAdCoverWidth(), (int) (mSimejiAdView.getmAdCoverWidth()/AdViewBuilder.AD_COVER_RATIO));
								mSimejiAdView.getmCover().setLayoutParams(params);
							} else if(mSimejiAdView.getmAdCoverHeight() != 0) {
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (mSimejiAdView.getmAdCoverHeight() * AdViewBuilder.AD_COVER_RATIO), mSimejiAdView.getmAdCoverHeight());
								mSimejiAdView.getmCover().setLayoutParams(params);
							}
							mSimejiAdView.getmCover().setScaleType(ImageView.ScaleType.FIT_XY);
	                        // The placeholder is set before the image task starts, so it shows
	                        // until the task delivers. FIT_XY stretches the drawable to the set
	                        // size.
	                        mSimejiAdView.getmCover().setImageDrawable(mContext.getResources().getDrawable(R.drawable.skinsotre_image_load_small));
	                        new ImageAsyncTask(mNativeAd.getAdCoverImage().getUrl(), mSimejiAdView.getmCover()).startExecute();
						} else {
							mSimejiAdView.getmCover().setVisibility(View.GONE);
						}
					}
					
                    // Remove and close visibility come straight from the recorded flags.
                    mSimejiAdView.getRemoveAdView().setVisibility(mSimejiAdView.isHasShowRemove() ? View.VISIBLE : View.GONE);
                    mSimejiAdView.getCloseAdView().setVisibility(mSimejiAdView.isHasShowClose() ? View.VISIBLE : View.GONE);
                    
				} catch (Exception e) {
					e.printStackTrace();
				}
				mNativeAd.registerViewForInteraction(mSimejiAdView.getmView());
			}
		} else  if (mSimejiAdView != null) {
			if (mSimejiAdView.getmCover() != null) {
				if (mSimejiAdView.ismHasShowCover()) {
					mSimejiAdView.getmCover().setVisibility(View.VISIBLE);
					if (mSimejiAdView.getmAdCoverWidth() != 0 && mSimejiAdView.getmAdCoverHeight() != 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSimejiAdView.getmAdCoverWidth(), mSimejiAdView.getmAdCoverHeight());
						mSimejiAdView.getmCover().setLayoutParams(params);
					} else if (mSimejiAdView.getmAdCoverWidth() != 0){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSimejiAdView.getmAdCoverWidth(), (int) (mSimejiAdView.getmAdCoverWidth()/AdViewBuilder.AD_COVER_RATIO));
						mSimejiAdView.getmCover().setLayoutParams(params);
					} else if(mSimejiAdView.getmAdCoverHeight() != 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (mSimejiAdView.getmAdCoverHeight() * AdViewBuilder.AD_COVER_RATIO), mSimejiAdView.getmAdCoverHeight());
						mSimejiAdView.getmCover().setLayoutParams(params);
					}
					mSimejiAdView.getmCover().setScaleType(ImageView.ScaleType.FIT_XY);
					mSimejiAdView.getmCover().setImageDrawable(mContext.getResources().getDrawable(R.drawable.skinsotre_image_load_small));
				} else {
					mSimejiAdView.getmCover().setVisibility(View.GONE);
				}
			}
			
            // With no ad, remove and close stay hidden whatever their flags say.
            mSimejiAdView.getRemoveAdView().setVisibility(View.GONE);
            mSimejiAdView.getCloseAdView().setVisibility(View.GONE);
		}
		// Returns the same instance even when nothing was applied.
		return mSimejiAdView;
	}
	
	/**
	 * The stored size is read only by returnSimejiAdView. Any cover params set through
	 * setAdCoverParams are replaced there when a width or height is non-zero.
	 */
	public SimejiAdViewBuilder setAdCoverWidth(int adCoverWidth) {
		if (mSimejiAdView != null) {
			mSimejiAdView.setmAdCoverWidth(adCoverWidth);
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdCoverHeight(int adCoverHeight) {
		if (mSimejiAdView != null) {
			mSimejiAdView.setmAdCoverHeight(adCoverHeight);
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdTitle(int adTitle) {
		if (mSimejiAdView != null) {
			mSimejiAdView.setmTitleId(adTitle);
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdRemoveIconVisible(boolean visible) {
        if (mSimejiAdView != null) {
            mSimejiAdView.setHasShowRemove(visible);
        }
        return this;
	}
	
    /**
     * The listener is passed on only when visible is true; with false, a listener set earlier
     * stays on the close view.
     */
    public SimejiAdViewBuilder setAdCloseVisible(boolean visible, View.OnClickListener listener) {
        if (mSimejiAdView != null) {
            mSimejiAdView.setHasShowClose(visible);
            if (visible) {
                mSimejiAdView.getCloseAdView().setCloseListener(listener);
            }
        }
        return this;
    }
	
	public SimejiAdViewBuilder setAdTitleVisible(boolean visible) {
		if (mSimejiAdView != null) {
			mSimejiAdView.setmHasShowTitle(visible);
		}
		return this;
	}
	
	/**
	 * A non-zero id takes precedence over the ad's social text in returnSimejiAdView, and 0 falls
	 * back to the ad's text.
	 */
	public SimejiAdViewBuilder setAdSocial(int adSocial) {
		if (mSimejiAdView != null) {
			mSimejiAdView.setmSocialId(adSocial);
		}
		return this;
	}
	
	/**
	 * Sets the text at once, but returnSimejiAdView overwrites it for a native ad whenever social
	 * is shown.
	 */
	public SimejiAdViewBuilder setAdSocial(String adSocial) {
		if (mSimejiAdView != null && mSimejiAdView.getmSocial() != null) {
			mSimejiAdView.getmSocial().setText(adSocial);
		}
		return this;
	}
	
	/**
	 * TextView.setTextSize(float) takes scaled pixels.
	 */
	public SimejiAdViewBuilder setAdSoicalSize(int size) {
		if (mSimejiAdView != null && mSimejiAdView.getmSocial() != null) {
			mSimejiAdView.getmSocial().setTextSize(size);
		}
		return this;
	}
	
	/**
	 * Unlike setAdActionVisible, this flag is stored only when the social view exists, so a call
	 * before buildSimejiAdView does nothing.
	 */
	public SimejiAdViewBuilder setAdSoicalVisible(boolean visible) {
		if (mSimejiAdView != null && mSimejiAdView.getmSocial() != null) {
			mSimejiAdView.setmHasShowSocial(visible);
		}
		return this;
	}
	
	/**
	 * The params class must match the icon's actual parent layout. A LinearLayout overload follows
	 * for the other case.
	 */
	public SimejiAdViewBuilder setAdIconParams(RelativeLayout.LayoutParams params) {
		if (mSimejiAdView != null && mSimejiAdView.getmIcon() != null) {
			mSimejiAdView.getmIcon().setLayoutParams(params);
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdIconParams(LinearLayout.LayoutParams params) {
		if (mSimejiAdView != null && mSimejiAdView.getmIcon() != null) {
			mSimejiAdView.getmIcon().setLayoutParams(params);
		}
		return this;
	}
	
	/**
	 * As with social, the flag is stored only when the icon view exists.
	 */
	public SimejiAdViewBuilder setAdIconVisible(boolean visible) {
		if (mSimejiAdView != null && mSimejiAdView.getmIcon() != null) {
			mSimejiAdView.setmHasShowIcon(visible);
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdCoverParams(RelativeLayout.LayoutParams params) {
		if (mSimejiAdView != null && mSimejiAdView.getmCover() != null) {
			mSimejiAdView.getmCover().setLayoutParams(params);
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdCoverParams(LinearLayout.LayoutParams params) {
		if (mSimejiAdView != null && mSimejiAdView.getmCover() != null) {
			mSimejiAdView.getmCover().setLayoutParams(params);
		}
		return this;
	}
	
	/**
	 * returnSimejiAdView reads this flag in both of its branches.
	 */
	public SimejiAdViewBuilder setAdCoverVisible(boolean visible) {
		if (mSimejiAdView != null && mSimejiAdView.getmCover() != null) {
			mSimejiAdView.setmHasShowCover(visible);
		}
		return this;
	}
	
	/**
	 * Sets the text now; for a native ad shown with its action, returnSimejiAdView replaces it
	 * with the ad's call-to-action.
	 */
	public SimejiAdViewBuilder setAdAction(int action) {
		if (mSimejiAdView != null && mSimejiAdView.getmAction() != null) {
			if (mSimejiAdView.getmAction() instanceof Button) {
				((Button)mSimejiAdView.getmAction()).setText(action);
			} else if(mSimejiAdView.getmAction() instanceof TextView){
				((TextView)mSimejiAdView.getmAction()).setText(action);
			}
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdAction(String action) {
		if (mSimejiAdView != null && mSimejiAdView.getmAction() != null) {
			if (mSimejiAdView.getmAction() instanceof Button) {
				((Button)mSimejiAdView.getmAction()).setText(action);
			} else if(mSimejiAdView.getmAction() instanceof TextView){
				((TextView)mSimejiAdView.getmAction()).setText(action);
			}
		}
		return this;
	}
	
	/**
	 * The size is in scaled pixels for both view types.
	 */
	public SimejiAdViewBuilder setAdActionSize(int size) {
		if (mSimejiAdView != null && mSimejiAdView.getmAction() != null) {
			if (mSimejiAdView.getmAction() instanceof Button) {
				((Button)mSimejiAdView.getmAction()).setTextSize(size);
			} else if(mSimejiAdView.getmAction() instanceof TextView){
				((TextView)mSimejiAdView.getmAction()).setTextSize(size);
			}
		}
		return this;
	}
	
	/**
	 * Stored even before buildSimejiAdView, since only the SimejiAdView is checked here.
	 */
	public SimejiAdViewBuilder setAdActionVisible(boolean visible) {
		if (mSimejiAdView != null) {
			mSimejiAdView.setmHasShowAction(visible);
		}
		return this;
	}
	
	/**
	 * Applies the background immediately; returnSimejiAdView may later apply the view's own
	 * non-zero action background id over it.
	 */
	public SimejiAdViewBuilder setAdActionBg(int action) {
		if (mSimejiAdView != null && mSimejiAdView.getmAction() != null) {
			mSimejiAdView.getmAction().setBackgroundResource(action);
		}
		return this;
	}
	
	public SimejiAdViewBuilder setAdActionBg(Drawable action) {
		if (mSimejiAdView != null && mSimejiAdView.getmAction() != null) {
			mSimejiAdView.getmAction().setBackgroundDrawable(action);
		}
		return this;
	}
	
	/**
	 * Returns a fresh, unconfigured SimejiAdView for the given context, separate from the one this
	 * builder configures.
	 */
	public SimejiAdView getSimejiAdView(Context context) {
		return new SimejiAdView(context);
	}
	
}
