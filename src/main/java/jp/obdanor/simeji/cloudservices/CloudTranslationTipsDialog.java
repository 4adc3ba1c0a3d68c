/*
 * Shows a tips dialog without a title, containing a running frame animation and cancel and set
 * buttons. The set button notifies the listener from setOnSetClickedListener before the dialog
 * closes. The cancel button only closes it.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.R;

public class CloudTranslationTipsDialog extends Dialog implements View.OnClickListener {


    public CloudTranslationTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CloudTranslationTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public CloudTranslationTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_translaction_tips);

        ImageView imageView = (ImageView) findViewById(R.id.drawable);
        // The ImageView's drawable in the layout must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int mMinWidth = Math.min(dm.widthPixels, dm.heightPixels);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.set).setOnClickListener(this);
    }

    private View.OnClickListener onSetClickedListener;

    public void setOnSetClickedListener(View.OnClickListener onSetClickedListener) {
        this.onSetClickedListener = onSetClickedListener;
    }

    @Override
    public void onClick(View v) {
        // The listener receives null and not the clicked view. Every click, including an unknown
        // id, ends with the dismiss below.
        switch (v.getId()) {
            case R.id.set:
                if (onSetClickedListener != null) {
                    onSetClickedListener.onClick(null);
                }
                break;
            default:
                break;
        }

        if (isShowing()) {
            dismiss();
        }
    }
}
