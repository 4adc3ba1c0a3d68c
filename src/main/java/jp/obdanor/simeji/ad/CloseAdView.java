/*
 * A 25 dp square close button pinned to the top-right corner of a RelativeLayout parent with 5 dp
 * margins, hidden until the caller makes it visible. The view is its own click listener and
 * forwards each click to the listener given to setCloseListener. When no listener is set, clicks
 * do nothing.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.util.DensityUtil;

public class CloseAdView extends View implements View.OnClickListener {

    Context mContext;
    private OnClickListener mCloseListener;

    public CloseAdView(Context context) {
        super(context);
        init();
        mContext = context;
    }

    public CloseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloseAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // An INVISIBLE view still takes its layout space but is not drawn and gets no touches
        // until it is made visible.
        setVisibility(View.INVISIBLE);
        setClickable(true);
        setFocusable(true);
        setOnClickListener(this);
        setBackgroundResource(R.drawable.conpane_num_close_stateful);
        // These are RelativeLayout params, so the right and top rules take effect only when the
        // parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(), 25),
                DensityUtil.dp2px(getContext(), 25));
        layoutParams.rightMargin = DensityUtil.dp2px(getContext(), 5);
        layoutParams.topMargin = DensityUtil.dp2px(getContext(), 5);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
    }

    public void setCloseListener(OnClickListener l) {
        mCloseListener = l;
    }

    @Override
    public void onClick(View v) {
        if (mCloseListener != null) {
            mCloseListener.onClick(v);
        }
    }
}
