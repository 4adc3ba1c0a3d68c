/*
 * Shows a guide dialog over the keyboard that leads to the cloud services screen.
 * ShowDialogOnKeyboard builds it, attaches it to the keyboard view's window, shows it and logs a
 * count. OK logs another count and opens the screen; the cancel button, or cancelling the dialog,
 * saves the show flag as false through CloudWordGuider, so canShow turns false.
 */
package jp.obdanor.simeji.cloudservices.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.co.cymera.openwnn.OpenWnn;

public class CloudWordGuideDialog extends Dialog {
    Context mContext;
    TextView mBtnOk;
    TextView mBtnCancel;

    public CloudWordGuideDialog(Context context) {
        super(context, R.style.setting_dialog);
        setContentView(R.layout.cloudservice_cloudword_guide_dialog);
        mContext = context;

        mBtnOk = (TextView) findViewById(R.id.ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(1083);
                Intent it = SimejiCloudServicesActivity.newIntent(mContext);
                // NEW_TASK is needed because mContext may not be an activity, such as the keyboard
                // host, and starting an activity from a non-activity context requires this flag.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(it);
                dismiss();
            }
        });

        mBtnCancel = (TextView)findViewById(R.id.cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CloudWordGuider.getInstance().setCloudWordDialog(mContext, false);
                dismiss();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        CloudWordGuider.getInstance().setCloudWordDialog(mContext, false);
    }

    public static void ShowDialogOnKeyboard(OpenWnn context){
        CloudWordGuideDialog dialog = new CloudWordGuideDialog(context);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Borrowing the keyboard view's window token and using the attached-dialog type lets the
        // dialog sit over the input view; the token is null if that view is not attached yet.
        lp.token = context.getInputViewManager().getKeyboardView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        // Inverts the window's input-method interaction, so this focusable dialog does not need to
        // interact with the input method.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();

        UserLog.addCount(1082);
    }
}
