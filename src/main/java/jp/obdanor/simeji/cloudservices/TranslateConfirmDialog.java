/*
 * Modal dialog in the setting_dialog style showing the translate confirmation layout, whose
 * confirm button only dismisses it; TranslateActivity shows it after the first tap on the
 * translation overlay.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talrabex.android.input.riyu.R;

public class TranslateConfirmDialog extends Dialog {
    Button mBtnOk;


    public TranslateConfirmDialog(Context context) {
        super(context,R.style.setting_dialog);
        setContentView(R.layout.cloudservices_translate_dialog);
        mBtnOk=(Button)findViewById(R.id.csbtnconfirm);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateConfirmDialog.this.dismiss();
            }
        });
    }

}
