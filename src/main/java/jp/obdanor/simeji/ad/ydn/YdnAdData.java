/*
 * Holds one parsed ad reply: its error code and the first ad's text fields.
 */
package jp.obdanor.simeji.ad.ydn;

public class YdnAdData {
    public int errno = -1;
    public String url;
    public String description;
    public String title;
    public String sitehost;
    public String feedback;
}
