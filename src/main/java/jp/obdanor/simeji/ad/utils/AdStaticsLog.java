/*
 * Measures elapsed time per tag. printStartTime and printEndTime only store the current wall-clock
 * millis in one shared map, under the tag followed by START or END, and log nothing.
 * printWholeTimes logs end minus start. A later call with the same tag overwrites the earlier
 * stamp.
 */
package jp.obdanor.simeji.ad.utils;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.HashMap;

public class AdStaticsLog {

	private static AdStaticsLog _SIGNLE;
	private HashMap<String, Long> timeHashMap = new HashMap<String, Long> ();
	private AdStaticsLog(){
		
	}
	/**
	 * The single instance is created lazily on the first call, and every caller shares its map.
	 */
	public static AdStaticsLog getInstance() {
		if (_SIGNLE == null) {
			_SIGNLE = new AdStaticsLog();
		} 
		return _SIGNLE;
	}
	
	public void printStartTime(String tagName) {
		long time = System.currentTimeMillis();
		timeHashMap.put(tagName+START, time);
	}
	
	public void printEndTime(String tagName) {
		long time = System.currentTimeMillis();
		timeHashMap.put(tagName+END, time);
	}
	
	public void printWholeTimes(String tageName) {
		Long start = timeHashMap.get(tageName+START);
		Long end = timeHashMap.get(tageName+END);
		
		// Logs nothing unless both stamps exist. For example, start 1000 and end 1250 log "whole:
		// 250" under the tag.
		if (start != null && end != null) {
			Logging.D(tageName, WHOLE + (end.longValue()-start.longValue()));
		}
	}
	
	public static final String TAG = "AdStaticsLog ";
	
	public static final String START = "start: ";
	
	public static final String END = "end: ";
	
	public static final String WHOLE = "whole: ";
	
	public static final String PANELITEM_AD_FB = "panelItem_fb_ad_times";
	
	public static final String PANELITEM_AD_NEND = "panelItem_nend_ad_times";

	
}
