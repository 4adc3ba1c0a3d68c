/*
 * Wraps a Facebook Audience Network Ad as a SimejiAd, copying category, type, id and index from
 * the constructor arguments. The TYPE and NOTE constants label the banner, native and interstitial
 * variants.
 */
package jp.obdanor.simeji.ad.utils;

import com.facebook.ads.Ad;

public class FacebookAd extends SimejiAd {

	public static final int TYPE_FB_BANNER_AD = 0;
	
	public static final int TYPE_FB_NATIVE_AD = 1;
	
	public static final int TYPE_FB_INTERSTITIAL_AD = 2;
	
	public static final String NOTE_FB_BANNER_AD = "fb_banner_ad";
	
	public static final String NOTE_FB_NATIVE_AD = "fb_native_ad";
	
	public static final String NOTE_FB_INTERSTITIAL_AD = "fb_interstitial_ad";
	
	public FacebookAd(Ad ad, int category,int type, String id, int index) {
		super();
		mAd = ad;
		mCategory = category;
		mType = type;
		mId = id;
		mIndex = index;
	}
	
}
