package jp.obdanor.simeji.newsetting;

import android.content.Intent;
import android.view.View;

/**
 * One row of the settings list: title, summary, left and right icons, the "new" mark, and what a
 * tap does (click, or else starting intent).
 */
public class SettingListItem {
    public String title;
    public String summary;
    public int iconLeft;
    public int iconRight;
    public boolean isShowNewMark;
    public View.OnClickListener click;
    public Intent intent;
}
