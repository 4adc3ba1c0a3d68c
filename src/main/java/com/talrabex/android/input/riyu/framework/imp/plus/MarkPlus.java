/*
 * Runs a two-step dialog flow over the keyboard. The first step is a mark dialog with two buttons,
 * and each button leads to its own follow-up dialog: one toward Google Play, the other toward the
 * feedback screen. Each dialog is built lazily from a layout, attached to the keyboard view's
 * window token, and shown only while that view is visible. One click listener serves all four
 * buttons and dismisses every dialog first. The ignoreDissmiss flag keeps the step from the mark
 * dialog to a follow-up dialog from being reported as a close. Opening records a timestamp that
 * InputViewPlusFactory uses to gate the next showing.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.newsetting.SettingMainActivity;
import jp.obdanor.simeji.util.Util;
import jp.co.cymera.openwnn.InputViewManager;

public class MarkPlus extends BaseDialogPlus {

	/**
	 * These fields are null until first opened and are reset to null by dismissDialog, so each
	 * open after a dismiss builds a new dialog with the keyboard's current window token.
	 */
	private Dialog mMarkDialog;
	private Dialog mJumpToGooglePlayDialog;
	private Dialog mJumpToFeedbackDialog;

	/**
	 * Set by the mark dialog's buttons and consumed by the next dismiss callback, which then skips
	 * onDialogClosed once and clears the flag.
	 */
	private boolean ignoreDissmiss;

	public MarkPlus(IPlusManager plusManager) {
		super(plusManager);
	}

    void showDialog() {
        // Nothing is shown while the "key_appupdate" flag is set.
        if (!SimejiPreference.getBooleanPreference(getPlusManager().getContext(), "key_appupdate", false)) {
            InputViewManager mInputViewManager = getPlusManager().getPlusConnector().getInputViewManager();
            if (mInputViewManager != null) {
            	if (mMarkDialog == null) {
                    Context context = getPlusManager().getContext();
                    if (context == null) {
                        return;
                    }

                    View frame = View.inflate(context, R.layout.dialog_mark, null);

                    TextView ok = (TextView) frame.findViewById(R.id.dialog_mark_btn);
                    TextView cancel = (TextView) frame.findViewById(R.id.dialog_mark_cancel);
                    ok.setOnClickListener(mDialogClickListener);
                    cancel.setOnClickListener(mDialogClickListener);

                    // Caps the card width to the screen before the dialog is built.
                    adjustWidth(context, frame);

                    Dialog dialog = createBaseDialog(context);
                    dialog.setContentView(frame);
                    mMarkDialog = dialog;
                    Window window = mMarkDialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    SimejiKeyboardView kv = mInputViewManager.getKeyboardView();
                    // The keyboard view's window token together with the attached-dialog type
                    // places the dialog on the input method's window. FLAG_ALT_FOCUSABLE_IM marks
                    // the dialog as not needing the input method.
                    lp.token = kv.getWindowToken();
                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lp);
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
                try {
                    // Shows only while the keyboard view is on screen in a visible window and the
                    // dialog is not already up. Any exception from show, such as one for a stale
                    // window token, is dropped, and the dialog simply stays hidden.
                    if (mInputViewManager.getKeyboardView().isShown() && mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE && !mMarkDialog.isShowing()) {
                        mMarkDialog.show();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Dismisses all three dialogs because the click listener calls this before opening the next
     * step; each dismissal can reach the shared dismiss listener.
     */
    void dismissDialog() {
        if (mMarkDialog != null) {
            mMarkDialog.dismiss();
            mMarkDialog = null;
        }

        if (mJumpToGooglePlayDialog != null) {
            mJumpToGooglePlayDialog.dismiss();
            mJumpToGooglePlayDialog = null;
        }

        if (mJumpToFeedbackDialog != null) {
            mJumpToFeedbackDialog.dismiss();
            mJumpToFeedbackDialog = null;
        }
    }

    /**
     * Same build-and-show steps as showDialog, for the feedback step, but without the
     * "key_appupdate" check.
     */
    void openJumpToFeedbackDialog() {
        InputViewManager mInputViewManager = getPlusManager().getPlusConnector().getInputViewManager();
        if (mInputViewManager != null) {
            if (mJumpToFeedbackDialog == null) {
                Context context = getPlusManager().getContext();
                if (context == null) {
                    return;
                }

                View frame = View.inflate(context, R.layout.dialog_jump_to_feedback, null);

                TextView feedback = (TextView) frame.findViewById(R.id.dialog_mark_jump_to_feedback);
                feedback.setOnClickListener(mDialogClickListener);

                adjustWidth(context, frame);

                Dialog dialog = createBaseDialog(context);
                dialog.setContentView(frame);
                mJumpToFeedbackDialog = dialog;
                Window window = mJumpToFeedbackDialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                SimejiKeyboardView kv = mInputViewManager.getKeyboardView();
                lp.token = kv.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            try {
                if (mInputViewManager.getKeyboardView().isShown() && mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE && !mJumpToFeedbackDialog.isShowing()) {
                    mJumpToFeedbackDialog.show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirror of openJumpToFeedbackDialog for the Play step; its only button leads to
     * Util.jumpToGooglePlay.
     */
    void openJumpToGooglePlayDialog() {
        InputViewManager mInputViewManager = getPlusManager().getPlusConnector().getInputViewManager();
        if (mInputViewManager != null) {
            if (mJumpToGooglePlayDialog == null) {
                Context context = getPlusManager().getContext();
                if (context == null) {
                    return;
                }

                View frame = View.inflate(context, R.layout.dialog_jump_to_google_play, null);

                TextView feedback = (TextView) frame.findViewById(R.id.dialog_mark_jump_to_google_play);
                feedback.setOnClickListener(mDialogClickListener);

                adjustWidth(context, frame);

                Dialog dialog = createBaseDialog(context);
                dialog.setContentView(frame);
                mJumpToGooglePlayDialog = dialog;
                Window window = mJumpToGooglePlayDialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                SimejiKeyboardView kv = mInputViewManager.getKeyboardView();
                lp.token = kv.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            try {
                if (mInputViewManager.getKeyboardView().isShown() && mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE && !mJumpToGooglePlayDialog.isShowing()) {
                    mJumpToGooglePlayDialog.show();
                }
            } catch (Exception e) {
            }
        }
    }

    private Dialog createBaseDialog(Context context) {
        // A touch outside closes the dialog and runs the dismiss listener like any other
        // dismissal.
        Dialog baseDialog = new Dialog(context, R.style.dialogNoTitleDialogInstructionClose);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dialog delivers dismiss callbacks later on the main thread, after the click
                // handler has set the flag. The mark dialog's dismissal during a button click is
                // therefore skipped here.
                if (ignoreDissmiss) {
                    ignoreDissmiss = false;
                    return;
                }
                // Every other dismissal, including the Play and feedback steps and outside
                // touches, reports the plus as closed.
                onDialogClosed();
            }
        });
        return baseDialog;
    }

    private void adjustWidth(Context context, View frame) {
        View adjust = frame.findViewById(R.id.dialog_mark_adjust);
        if (adjust != null) {
            ViewGroup.LayoutParams params = adjust.getLayoutParams();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            // Example: a 1080 px screen at density 3 makes 16 dp equal 48 px, so the cap is 1080 -
            // 96 = 984 px and a 1200 px layout width shrinks to 984. Negative layout constants
            // such as match_parent stay as they are.
            params.width = (int) Math.min(params.width, screenWidth - 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
            adjust.setLayoutParams(params);
        }
    }

	private View.OnClickListener mDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing first nulls the dialog fields, so the follow-up open builds a fresh
			// dialog.
			dismissDialog();
			switch (v.getId()) {
			case R.id.dialog_mark_btn:
				// Keeps the mark dialog's dismissal from closing the plus, since a follow-up
				// dialog opens next.
				ignoreDissmiss = true;
				UserLog.addCount(UserLog.INDEX_MARK_DIALOG_JUMP_GP);
				openJumpToGooglePlayDialog();
				break;
			case R.id.dialog_mark_cancel:
                ignoreDissmiss = true;
                UserLog.addCount(UserLog.INDEX_MARK_DIALOG_JUMP_FEEDBACK);
				// Once this flag is stored, InputViewPlusFactory no longer offers the mark dialog.
				SimejiPreference.saveBooleanInMulti(getPlusManager().getContext(), "key_click_unlike", true);
				openJumpToFeedbackDialog();
				break;
			// The two final buttons leave ignoreDissmiss false, so their dismissal closes the
			// plus.
			case R.id.dialog_mark_jump_to_google_play:
				UserLog.addCount(UserLog.INDEX_MARK_JUMP_GP);
				Util.jumpToGooglePlay(getPlusManager().getContext());
				break;
			case R.id.dialog_mark_jump_to_feedback:
				UserLog.addCount(UserLog.INDEX_MARK_JUMP_FEEDBACK);
				jumpToFeedback();
				break;
			default:
				break;
			}
		}
	};

	void jumpToFeedback() {
		Context context = getPlusManager().getContext();
        if (context != null) {
	        Intent intent = new Intent(context, SettingMainActivity.class);
	        // The plus manager's context may not be an Activity, and starting an activity from a
	        // non-Activity context requires this flag.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.putExtra("extra_open_feedback", true);
	        context.startActivity(intent);
        }
	}

	/**
	 * Base-class hooks route opening and closing to showDialog and dismissDialog.
	 */
	@Override
	void openDialog() {
        showDialog();
	}

	@Override
	void closeDialog() {
        dismissDialog();
	}

	@Override
	void onDialogOpened() {
        super.onDialogOpened();
        // set time
        SimejiPreference.setLongPreference(getPlusManager().getContext().getApplicationContext(), "key_start_mark_dialog_time", System.currentTimeMillis());
        UserLog.addCount(UserLog.INDEX_MARK_DIALOG_SHOW);
	}
}
