/*
 * Shows the arrow operation hint as a popup over the keyboard, aimed at the key whose code goes to
 * the base constructor. onInit inflates the arrow layout into mContent, runs the base onInit, then
 * calls init on the view with the keyboard and key. The constructor then passes the view the
 * keyboard height and the two candidate view widths. Each finished animation adds one to a usage
 * counter.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.view.LayoutInflater;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.Keyboard;

public class OperationHintArrowPopupWindow extends OperationHintPopupWindow {
    private int mFirstCandidateViewWidth;
    private int mFirstCandidateViewHeight;
    private int mSecondCandidateViewWidth;

    public OperationHintArrowPopupWindow(Context context, Keyboard keyboard, int firstCandidateViewWidth, int secondCandidateViewWidth, int candidateViewHeight) {
        // key code of the key the hint points at
        super(context, keyboard, -217);
        mFirstCandidateViewWidth = firstCandidateViewWidth;
        mFirstCandidateViewHeight = candidateViewHeight;
        mSecondCandidateViewWidth = secondCandidateViewWidth;
        // Runs after the three fields are assigned, and needs mContent to hold an
        // OperationHintArrowView by this point; a null or other view makes the casts in
        // setPropertys fail.
        setPropertys();
    }

    @Override
    protected void onInit() {
        //inflate view
        mContent = (OperationHintView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.operation_hint_arrow, null);
        super.onInit();
        mContent.init(mKeyboard, mKey);
    }

    /**
     * The second candidate view is given the first one's height, because the constructor takes a
     * single candidate height for both.
     */
    private void setPropertys() {
        ((OperationHintArrowView) mContent).setKeyboardHeight(mKeyboard.getHeight());
        ((OperationHintArrowView) mContent).setFirstCandidateViewWidthAndHeight(mFirstCandidateViewWidth, mFirstCandidateViewHeight);
        ((OperationHintArrowView) mContent).setSecondCandidateViewWidthAndHeight(mSecondCandidateViewWidth, mFirstCandidateViewHeight);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // count the finished hint animation
        UserLog.addCount(UserLog.INDEX_OPERATION_HINT_ARROW_SHOWED);
    }
}
