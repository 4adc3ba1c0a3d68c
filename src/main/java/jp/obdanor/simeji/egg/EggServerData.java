package jp.obdanor.simeji.egg;

import java.io.Serializable;
import java.util.List;

/**
 * An easter egg from the server: typing word plays effect (2 fireworks, 3 parabolas, otherwise
 * snow) with pictures from the icon URLs.
 */
public class EggServerData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String word;
    public List<String> icon;
    public int effect;
}
