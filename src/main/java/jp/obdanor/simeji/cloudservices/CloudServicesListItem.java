package jp.obdanor.simeji.cloudservices;

import android.view.View;

/**
 * One row of the cloud services screen. A Checkbox row shows its switch: -1 unavailable (not
 * paid), 0 off, 1 on.
 */
public class CloudServicesListItem {

    public enum CSType {
        Normal, Checkbox
    }

    public int iconLeft;
    public String title;
    public String summary;
    public int iconRight;
    public View.OnClickListener click;
    public CSType type = CSType.Normal;
    public int switchStatus;
}
