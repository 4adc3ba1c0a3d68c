/*
 * A process-wide cache of ads keyed by id, held in a static map. getInstance creates the map
 * together with the single instance, so getInstance must run before the map is used.
 */
package jp.obdanor.simeji.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.obdanor.simeji.ad.utils.SimejiAd;

public class SimejiAdInventory {
	public static HashMap<String, SimejiAd> mSimejiAdHashMap;
	
	private static SimejiAdInventory _single = null;
	private SimejiAdInventory () {
	}
	
	public synchronized static SimejiAdInventory getInstance(){
		if(_single == null){
			_single = new SimejiAdInventory();
	        mSimejiAdHashMap = new HashMap<String, SimejiAd>();
		}
		return _single;
	}
	
	public SimejiAd getSimejiAd(String facebookId){
		return mSimejiAdHashMap.get(facebookId);
	}
	
	public boolean hasSimejiAd(String facebookId){
		return mSimejiAdHashMap.containsKey(facebookId);
	}
	
	/**
	 * Returns a new list of the current values in map iteration order, or an empty list if the map
	 * was never created.
	 */
	public List<SimejiAd> getAllSimejiAd(){
		List<SimejiAd> result = new ArrayList<SimejiAd>();
		if (mSimejiAdHashMap != null){
			Iterator<SimejiAd> entryKeyIterator = mSimejiAdHashMap.values().iterator();
			while(entryKeyIterator != null && entryKeyIterator.hasNext()){
				result.add(entryKeyIterator.next());
			}
		}
		return result;
	}
	
	public void addSimejiAd(SimejiAd ad){
		if (ad != null){
			// Keyed by mId, so an ad with the same id replaces the earlier one; null is ignored.
			mSimejiAdHashMap.put(ad.mId, ad);
		}
	}
	
	public void clearCache(){
		if (mSimejiAdHashMap != null){
			mSimejiAdHashMap.clear();
		}
	}
}
