/*
 * Draws a small remove-ad button, 25 dp square, pinned 5 dp from the top-right corner of a
 * RelativeLayout parent. It starts invisible, so whatever hosts it must make it visible. A click
 * logs whether the user has paid (767) or not (766) and then hands the view to AdFilterHelper to
 * open the remove-ad dialog.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.util.DensityUtil;

public class RemoveAdView extends View implements View.OnClickListener {

    public RemoveAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RemoveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    Context mContext;
    public RemoveAdView(Context context) {
        super(context);
        init();
        mContext = context;
    }

    private void init() {
        // INVISIBLE rather than GONE keeps the button's space reserved in the layout while it is
        // hidden.
        this.setVisibility(View.INVISIBLE);
        this.setClickable(true);
        this.setFocusable(true);
        this.setOnClickListener(this);
        this.setBackgroundResource(R.drawable.removead_info_selector);

        // The layout params are built in code, so layout attributes from XML are replaced by this
        // size and these rules.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(), 25), DensityUtil.dp2px(getContext(), 25));
        lp.rightMargin = DensityUtil.dp2px(getContext(), 5);
        lp.topMargin = DensityUtil.dp2px(getContext(), 5);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        if(UserInfoHelper.isPayed(App.instance)){
            UserLog.addCount(mContext,767);
        }else{
            UserLog.addCount(mContext,766);
        }
        // The view itself is passed on, presumably as the dialog's anchor.
        AdFilterHelper.getInstance().initRemoveAdDialog(this);
    }
}
