/*
 * The two radio buttons work as one group: a tap on either row or either button goes through
 * select, which checks one button and unchecks the other. The monthly plan is chosen when the
 * dialog opens. Neither ok nor cancel dismisses the dialog here; the listener decides.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.cloudservices.billing.GPSubsBilling;

/**
 * Offers the subscription (layout gpsubs_billing_list): the monthly plan (time1Layout with
 * time1radiobt) or reporting an earlier purchase again (time2Layout with time2radiobt). ok hands
 * the chosen SKU and its price to the listener, cancel calls cancel().
 */
public class GPSubsBillingListDialog extends Dialog implements View.OnClickListener {

    public interface DialogListener {
        void cancel();

        void apply(String sku, String price);
    }

    private DialogListener mListener;
    private RadioButton mMonthly;
    private RadioButton mReport;

    public GPSubsBillingListDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.gpsubs_billing_list);
        mMonthly = (RadioButton) findViewById(R.id.time1radiobt);
        mReport = (RadioButton) findViewById(R.id.time2radiobt);
        findViewById(R.id.time1Layout).setOnClickListener(this);
        findViewById(R.id.time2Layout).setOnClickListener(this);
        mMonthly.setOnClickListener(this);
        mReport.setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Starting on the monthly plan means ok without any tap buys the monthly plan.
        select(true);
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    private void select(boolean monthly) {
        mMonthly.setChecked(monthly);
        mReport.setChecked(!monthly);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.time1Layout || id == R.id.time1radiobt) {
            select(true);
        } else if (id == R.id.time2Layout || id == R.id.time2radiobt) {
            select(false);
        } else if (mListener != null) {
            if (id == R.id.ok) {
                // Only the monthly button is read, so whenever it is unchecked, ok takes the
                // report branch.
                if (mMonthly.isChecked()) {
                    mListener.apply(GPSubsBilling.googlePlayId1, String.valueOf(GPSubsBilling.googlePlayId1Price));
                } else {
                    // The report choice carries no price, so the listener gets null for it.
                    mListener.apply(GPSubsBilling.GP_SUBS_REPORT, null);
                }
            } else if (id == R.id.cancel) {
                mListener.cancel();
            }
        }
    }
}
