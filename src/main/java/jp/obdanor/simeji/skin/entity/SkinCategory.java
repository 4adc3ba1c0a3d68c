package jp.obdanor.simeji.skin.entity;

/**
 * A skin category tile of the store's home page: the image shown and the URL of its skin list.
 */
public class SkinCategory {
    public String id;
    public String name;
    public String image;
    public String url;
}
