/*
 * Holds one news item's title, date, id, link and image address as public strings.
 */
package jp.obdanor.simeji.ranking;

public class HotNewsData {
    public String title;
    public String date;
    public String newsId;
    public String linkURL;
    public String imgURL;
}
