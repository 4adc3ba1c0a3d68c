package jp.obdanor.simeji.cloudservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.talrabex.android.input.riyu.R;

/**
 * Offers the free trial of the cloud services (layout cloud_service_free_dialog). The trial is
 * the subscription's own, so ok leads to the login like the ordinary button; cancel closes.
 */
public class FreeTrailDialog {

    public static void showDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.setting_dialog);
        dialog.setContentView(R.layout.cloud_service_free_dialog);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, CloudServicesLoginActivity.class));
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
