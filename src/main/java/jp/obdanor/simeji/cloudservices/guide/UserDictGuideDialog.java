/*
 * Shows a guide dialog, gated by stored preferences, that leads to the cloud services screen.
 * EnableShowDialog shows it only when the switch is saved true, the show flag is still true and
 * the user has not paid, then logs a count. OK logs another count and opens the screen; cancel, by
 * button or by cancelling the dialog, saves the show flag false so later EnableShowDialog calls do
 * nothing.
 */
package jp.obdanor.simeji.cloudservices.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;

public class UserDictGuideDialog extends Dialog {
    Context mContext;
    TextView mBtnOk;
    TextView mBtnCancel;

    public UserDictGuideDialog(Context context) {
        super(context, R.style.setting_dialog);
        setContentView(R.layout.cloudservice_userdict_guide_dialog);
        mContext = context;

        mBtnOk = (TextView)findViewById(R.id.ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(1081);
                Intent it = SimejiCloudServicesActivity.newIntent(mContext);
                // NEW_TASK lets the screen start when mContext is not an activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(it);
                dismiss();
            }
        });

        mBtnCancel = (TextView)findViewById(R.id.cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimejiPreference.save(mContext, "key_cloud_service_user_dict_dialog_show", false);
                dismiss();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        SimejiPreference.save(mContext, "key_cloud_service_user_dict_dialog_show", false);
    }

    /**
     * Unlike ShowDialogOnKeyboard in the cloud word dialog, no window token or type is set, so the
     * context must be able to host an ordinary dialog.
     */
    public static void ShowDialog(Context context){
        UserDictGuideDialog dialog = new UserDictGuideDialog(context);
        dialog.show();
    }

    public static void EnableShowDialog(Context context){
        boolean sw = SimejiPreference.getBooleanPreference(context, "key_cloud_service_user_dict_dialog_switch", false);
        if(sw){
            // The show flag defaults to true, so the dialog appears until a cancel saves it false;
            // the switch defaults to false, so nothing shows until it is saved true.
            if(SimejiPreference.getBooleanPreference(context, "key_cloud_service_user_dict_dialog_show", true)){
                if(!UserInfoHelper.isPayed(context)){
                    ShowDialog(context);
                    UserLog.addCount(1080);
                }
            }
        }
    }
}
