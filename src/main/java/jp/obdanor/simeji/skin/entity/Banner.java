package jp.obdanor.simeji.skin.entity;

/**
 * A banner of the skin store. type tells what a tap opens: 0 a link (url), 1 a skin category
 * (url), 2 a campaign (simejiCampaignId), 3 a skin group (url holds the theme id), 4 an activity
 * of another package (title the package, url the class).
 */
public class Banner {
    public String id;
    /** Image URL, replaced by the local path once downloaded. */
    public String banner;
    public String url;
    public String title;
    public String simejiCampaignId;
    public int type;
    /** Height over width of the banner image. */
    public float hwRatio;
    /** How long the banner shows before the next one, in ms; the server does not send it. */
    public int duration = 4000;
}
