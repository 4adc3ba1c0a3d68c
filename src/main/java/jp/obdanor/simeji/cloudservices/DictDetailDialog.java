/*
 * The texts are fixed at construction, so a later change to the item is not shown. The ok tap does
 * not dismiss the dialog here, so closing it is left to the listener; with no listener set, the
 * tap does nothing.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

/**
 * Shows one cloud dictionary (layout dialog_dictdetail: title, num, desc, content for the
 * example). The ok button goes to the listener set at click time.
 */
public class DictDetailDialog extends Dialog {

    public interface DetailDialogListener {
        void onClick(View v);
    }

    private DetailDialogListener mListener;

    public DictDetailDialog(Context context, int theme, CloudDataListItem data) {
        super(context, theme);
        setContentView(R.layout.dialog_dictdetail);
        ((TextView) findViewById(R.id.title)).setText(data.name);
        ((TextView) findViewById(R.id.num)).setText(String.valueOf(data.count));
        ((TextView) findViewById(R.id.desc)).setText(data.desc);
        ((TextView) findViewById(R.id.content)).setText(data.example);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setListener(DetailDialogListener listener) {
        mListener = listener;
    }
}
