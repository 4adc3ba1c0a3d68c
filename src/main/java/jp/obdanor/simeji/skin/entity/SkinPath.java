/*
 * An immutable pair of portrait and landscape image paths.
 */
package jp.obdanor.simeji.skin.entity;

@Deprecated
public class SkinPath {

    public final String land;
    public final String port;

    public SkinPath(String port, String land) {
        this.land = land;
        this.port = port;
    }

}
