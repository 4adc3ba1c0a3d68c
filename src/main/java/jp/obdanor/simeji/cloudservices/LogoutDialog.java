package jp.obdanor.simeji.cloudservices;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.talrabex.android.input.riyu.R;

/**
 * Asks to log out (layout cloudservices_logout_dialog). Both buttons, csbtncancle and
 * csbtnconfirm, go to the listener, which tells them apart by id.
 */
public class LogoutDialog extends Dialog implements View.OnClickListener {

    public interface DialogLogoutListener {
        void onClick(View view);
    }

    private DialogLogoutListener mListener;

    public LogoutDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.cloudservices_logout_dialog);
        findViewById(R.id.csbtncancle).setOnClickListener(this);
        findViewById(R.id.csbtnconfirm).setOnClickListener(this);
    }

    public void setListener(DialogLogoutListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
