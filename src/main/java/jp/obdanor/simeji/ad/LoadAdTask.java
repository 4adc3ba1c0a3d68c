/*
 * Starts loading one ad after an AsyncTask round trip. The background step does nothing, so all of
 * the work happens in onPostExecute on the UI thread. There, the manager builds a SimejiAd from
 * the stored category, type, id and index. The listener receives it, and the wrapped ad object is
 * cast by type, given the listener and loaded. Request and exception events go to the manager's
 * loaded-ad listener when one is set.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;

import jp.obdanor.simeji.ad.utils.FacebookAd;
import jp.obdanor.simeji.ad.utils.SimejiAd;

public class LoadAdTask extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private String mId;
	private int mType;
	private int mAdCategory;
	private int mIndex;
	
    private SimejiAdListener mListener;
    private AbstractAdManager mAdManager;

	/**
	 * Leaves mListener null and mIndex 0, so a null listener is passed to the ad and addSimejiAd
	 * is skipped.
	 */
	public LoadAdTask(Context context, AbstractAdManager manger, String id, int fbAdType, int mAdCategory) {
		super();
		this.mContext = context;
		this.mAdManager = manger;
		this.mId = id;
		this.mType = fbAdType;
		this.mAdCategory = mAdCategory;
	}
	
	public LoadAdTask(Context context, AbstractAdManager manger, String id, int fbAdType, int mAdCategory, SimejiAdListener listener) {
		super();
		this.mContext = context;
		this.mAdManager = manger;
		this.mId = id;
		this.mType = fbAdType;
		this.mAdCategory = mAdCategory;
		this.mListener = listener;
	}
	
	public LoadAdTask(Context context, AbstractAdManager manger, String id, int fbAdType, int mAdCategory, int mIndex, SimejiAdListener listener) {
		super();
		this.mContext = context;
		this.mAdManager = manger;
		this.mId = id;
		this.mType = fbAdType;
		this.mAdCategory = mAdCategory;
		this.mIndex = mIndex;
		this.mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		return null;
	}	
	
	@Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	
    	// The manager may decline to build an ad; a null result ends the task before any listener
    	// call or log.
    	SimejiAd simejiAd = mAdManager.createSimejiAd(mContext, mAdCategory, mType, mId, mIndex);
    	
    	if(simejiAd == null) {
    		return;
    	}
    	
    	// The listener is given the ad before loading starts, so it already holds the ad when load
    	// callbacks arrive.
    	if(mListener != null) {
    		mListener.addSimejiAd(simejiAd);
    	}
    	
    	int type = simejiAd.mType;
    	
		try {
			// 0: banner AdView, 1: NativeAd
			switch (type) {
	        case FacebookAd.TYPE_FB_BANNER_AD:
	        	AdView adView = (AdView) simejiAd.mAd;
	            adView.setAdListener(mListener);
	            adView.loadAd();
	            break;
	        case FacebookAd.TYPE_FB_NATIVE_AD:
	        	NativeAd nativeAd = (NativeAd) simejiAd.mAd;
	        	nativeAd.setAdListener(mListener);
	        	nativeAd.loadAd();
	            break;
			}
			
			// Reached for any type, including values matched by neither case, so a request is
			// logged even when nothing was loaded.
			if(mAdManager != null && mAdManager.mLoadedAdCompleteListener != null && simejiAd != null) {
				mAdManager.mLoadedAdCompleteListener.setUserLogAdRequest(simejiAd, simejiAd.mIndex);
				UserLog.addCount(mContext, UserLog.INDEX_FB_AD_REQUEST_STATUS);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// An exception from the cast or the load call is reported with the ad and its index
			// instead of the request log.
			if(mAdManager != null && mAdManager.mLoadedAdCompleteListener != null && simejiAd != null) {
				mAdManager.mLoadedAdCompleteListener.setUserLogIfExceptions(simejiAd, simejiAd.mIndex);
			}
		}
    }
}
