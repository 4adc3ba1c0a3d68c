/*
 * A base ad listener that keeps its own map of ads by id. On a click, load or error it finds the
 * FacebookAd whose wrapped ad is the one reported. A load also unregisters any view from a
 * NativeAd and adds a success count.
 */
package jp.obdanor.simeji.ad;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obdanor.simeji.ad.utils.FacebookAd;
import jp.obdanor.simeji.ad.utils.SimejiAd;

public abstract class SimejiAdListener implements AdListener{
	private HashMap<String, SimejiAd> mSimejiAdMap = new HashMap<String, SimejiAd>();
	protected SimejiAd mSimejiAd;
	
	@Override
	public void onAdClicked(Ad ad) {
		getIndex(ad);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (ad != null && ad instanceof NativeAd){
			((NativeAd) ad).unregisterView();
		}

		getIndex(ad);
		//log
		UserLog.addCount(App.instance, UserLog.INDEX_FB_AD_SUCCESS_STATUS);
	}

	@Override
	public void onError(Ad ad, AdError arg1) {
		getIndex(ad);
	}	
	
	public void addSimejiAd(SimejiAd simejiAd){
		if (mSimejiAdMap != null && simejiAd != null){
			mSimejiAdMap.put(simejiAd.mId, simejiAd);
		}
	}
	
	/**
	 * Assigns each scanned value to mSimejiAd and returns the first FacebookAd whose mAd is the
	 * same object as ad. mSimejiAd is left at that match, or at the last value scanned when
	 * nothing matches and null is returned.
	 */
	private synchronized SimejiAd getIndex(Ad ad){
		Iterator<Map.Entry<String, SimejiAd>> entryKeyIterator = mSimejiAdMap.entrySet().iterator();
		while(entryKeyIterator != null && entryKeyIterator.hasNext()){
			Map.Entry<String, SimejiAd> e = entryKeyIterator.next();
			mSimejiAd = e.getValue();
			if(mSimejiAd != null){
				if(mSimejiAd instanceof FacebookAd){
					if (((FacebookAd)mSimejiAd).mAd == ad){
						return mSimejiAd;
					}
				}
			}
		}
		return null;
	}
}
