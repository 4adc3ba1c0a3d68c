/*
 * Shows the hint for the key with code -230 from its own layout and adds one to a usage counter
 * each time the animation finishes. onInit inflates the layout into mContent, then runs the base
 * onInit. It passes the view no keyboard height or candidate sizes.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.view.LayoutInflater;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.Keyboard;

public class OperationHintJa2EnPopupWindow extends OperationHintPopupWindow {

    public OperationHintJa2EnPopupWindow(Context context, Keyboard keyboard) {
        // key code of the key the hint points at
        super(context, keyboard, -230);
    }

    @Override
    protected void onInit() {
        //inflate view
        mContent = (OperationHintView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.operation_hint_ja2en, null);
        super.onInit();
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // count the finished hint animation
        UserLog.addCount(UserLog.INDEX_OPERATION_HINT_JA2EN_SHOWED);
    }
}
