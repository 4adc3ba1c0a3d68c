package jp.obdanor.simeji.newsetting.dictionary;

/**
 * Told which button (its view id) closed a dialog.
 */
public interface DialogDismissListener {
    void onDismiss(int viewId);
}
