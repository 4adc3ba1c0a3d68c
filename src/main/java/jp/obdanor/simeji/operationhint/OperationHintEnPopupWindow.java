/*
 * Shows the hint for the key with code 117 and counts each finished animation. onInit inflates the
 * layout into mContent before the base onInit runs, then passes the keyboard height to the view,
 * which places its overlay from that height.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.view.LayoutInflater;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.Keyboard;

public class OperationHintEnPopupWindow extends OperationHintPopupWindow {

    public OperationHintEnPopupWindow(Context context, Keyboard keyboard) {
        // key code of the key the hint points at
        super(context, keyboard, 117);
    }

    @Override
    protected void onInit() {
        //inflate view
        mContent = (OperationHintView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.operation_hint_en, null);
        super.onInit();
        // If the layout root is another view type, the instanceof check skips the call instead of
        // throwing.
        if (mContent instanceof OperationHintEnView) {
            ((OperationHintEnView)(mContent)).setKeyboardHeight(mKeyboard.getHeight());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // count the finished hint animation
        UserLog.addCount(UserLog.INDEX_OPERATION_HINT_EN_SHOWED);
    }
}
