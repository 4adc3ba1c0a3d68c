package jp.obdanor.simeji.popupsetting;

/**
 * Told the view id of what was tapped in a sub view of the pop-up settings.
 */
public interface OnSubViewClickListener {
    void onSubViewClickListener(int id);
}
