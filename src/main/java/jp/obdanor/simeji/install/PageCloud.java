/*
 * Offers the cloud engine as a wizard page. Tapping use logs 1, saves opt_cloud_engine as true and
 * jumps to page 4. Tapping skip logs 0 and jumps to page 3 without touching the preference.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

public class PageCloud extends Page {
    private Button mBtnUseCloud;
    private Button mBtnSkipCloud;

    public PageCloud(Context context, IPage iPage) {
        super(context, iPage);
    }

    @Override
    void init() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.instruction_cloud, null);
        OnClickListener click = new OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btnusecloud:
                    UserLog.addCount(UserLog.INDEX_INSTRUCTION_CLOUD, 1);
                    // The same preference makes InstructionActivity.setPage open a returning user
                    // of this keyboard at page 4 instead of page 2.
                    SimejiPreference.save(getContext(), "opt_cloud_engine", true);
                    setPage(4);
                    break;
                case R.id.btnskipcloud:
                    UserLog.addCount(UserLog.INDEX_INSTRUCTION_CLOUD, 0);
                    // Skipping does not write false, so a true saved earlier stays in effect.
                    setPage(3);
                    break;
                }
            }
        };
        mBtnUseCloud = (Button) view.findViewById(R.id.btnusecloud);
        mBtnUseCloud.setOnClickListener(click);
        mBtnSkipCloud = (Button) view.findViewById(R.id.btnskipcloud);
        mBtnSkipCloud.setOnClickListener(click);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.addView(view, params);
    }
}
