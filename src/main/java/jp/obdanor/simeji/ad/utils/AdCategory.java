/*
 * Defines two int constants, 0 and 1, as ad category codes.
 */
package jp.obdanor.simeji.ad.utils;

/**
 * 广告的类别
 */
public class AdCategory {
	public static final int TYPE_ITEM_FB_AD = 0;
	public static final int TYPE_ITEM_MOBILECORE_AD = 1;
	
	
}
