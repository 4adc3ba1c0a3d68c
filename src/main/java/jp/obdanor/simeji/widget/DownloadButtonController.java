package jp.obdanor.simeji.widget;

import android.view.View;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

/**
 * Shows a download's state on its button: "download", the percentage while it runs, "downloaded"
 * (disabled) when done; a failure resets it to "download".
 */
public class DownloadButtonController {
    private final View mButton;

    public DownloadButtonController(View button) {
        mButton = button;
    }

    private void setText(CharSequence text) {
        if (mButton instanceof TextView) {
            ((TextView) mButton).setText(text);
        }
    }

    public void onStartDownload() {
        setDownloadPercent(0);
    }

    public void setDownloadPercent(int percent) {
        mButton.setEnabled(false);
        setText(percent + "%");
    }

    public void onDownloadSuccess() {
        mButton.setEnabled(false);
        setText(mButton.getContext().getString(R.string.stamp_downloaded));
    }

    public void onDownloadFailed() {
        mButton.setEnabled(true);
        setText(mButton.getContext().getString(R.string.stamp_download));
    }
}
