package jp.obdanor.simeji.ad.popin;

/**
 * One app of the Popin list: its id, title, icon URL and page URL.
 */
public class PopinData {
	public int id;
	public String title;
	public String icon;
	public String url;
}
