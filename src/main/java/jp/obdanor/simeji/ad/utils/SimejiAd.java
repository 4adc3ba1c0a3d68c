/*
 * Plain holder for one ad, with public fields for the SDK Ad, id, category, type, a timestamp and
 * a list index that defaults to INDEX_AD (-1). It also holds a status enum and shared constants
 * such as a 30-second load timeout.
 */
package jp.obdanor.simeji.ad.utils;

import com.facebook.ads.Ad;

public class SimejiAd {
    public static enum SimejiAdStatus {
    	NOT_LOADING,
    	
    	LOADING,
    	
    	LOADING_AGIAN,
    	
    	ADDEDINTOAPP,
    	
    	DELETEFROMAPP
    	
    }
	public Ad mAd;
	
	public String mId;
	
	public int mCategory;
	
	public int mType;
	
	public long time;
	
	public int mIndex = INDEX_AD;
	public static final String TAG = "SimejiAd";
	/**
	 * AD加载的超时时间 
	 */
	public static final int AD_TIME_OUT = 30*1000;
	
	public static final int INDEX_AD = -1;
	
    /**
     * default image scale
     */
    public static final float DEFAULTIMGSCALE = 0.61f;
	public void setTime(long time) {
		this.time = time;
	}
}
