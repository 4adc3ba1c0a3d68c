/*
 * Yes/no dialog whose title, button visibility and optional yes label come from the fragment
 * arguments. onCreateDialog builds a cancelable untitled Dialog, inflates the layout and lets
 * initValueAndAction bind it, then sets the view as content only when the dialog is shown. Each
 * button calls its listener, if one is set and the fragment is attached, and then dismisses the
 * dialog with state loss allowed. The listeners live only in fields set through the setters, so a
 * recreated instance has none until they are set again.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ImageUtil;

public class SettingMyskinPopupDialogFragment extends SimejiDialogFragment {

    /**
     * Argument keys read in initValueAndAction; the two show flags default to false, so a button
     * stays hidden unless its flag is put as true.
     */
    public static final String YESNO_DIALOG_FRAGMENT_TITLE = "YESNO_DIALOG_FRAGMENT_TITLE";
    public static final String YESNO_DIALOG_SHOW_YES_BUTTON = "YESNO_DIALOG_SHOW_YES_BUTTON";
    public static final String YESNO_DIALOG_SHOW_NO_BUTTON = "YESNO_DIALOG_SHOW_NO_BUTTON";
    public static final String YESNO_DIALOG_YES_BUTTON_TITLE = "YESNO_DIALOG_YES_BUTTON_TITLE";

    private OnClickYesButtonListener mOnClickYesButtonListener;

    private OnClickNoButtonListener mOnClickNoButtonListener;

    private TextView mTextViewTitle;

    private Button mButtonYes;

    private Button mButtonNo;

    public SettingMyskinPopupDialogFragment() {

    }

    public OnClickYesButtonListener getOnClickYesButtonListener() {
        return mOnClickYesButtonListener;
    }

    public void setOnClickYesButtonListener(
            OnClickYesButtonListener onClickYesButtonListener) {
        this.mOnClickYesButtonListener = onClickYesButtonListener;
    }

    public OnClickNoButtonListener getOnClickNoButtonListener() {
        return mOnClickNoButtonListener;
    }

    public void setOnClickNoButtonListener(
            OnClickNoButtonListener onClickNoButtonListener) {
        this.mOnClickNoButtonListener = onClickNoButtonListener;
    }

    /**
     * Exposes the buttons, which stay null until onCreateDialog has run.
     */
    public Button getButtonYes() {
        return mButtonYes;
    }

    public Button getButtonNo() {
        return mButtonNo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity parent = getActivity();
        // Built directly from the Activity instead of an AlertDialog builder, with the title bar
        // removed and back-press cancel allowed.
        final Dialog d = new Dialog(parent);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and passed to setContentView in onShow below.
        final View view = inflater.inflate(R.layout.yesno_dialog_fragment_layout, null);

        initValueAndAction(view);
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                d.setContentView(view);
            }
        });
        return d;
    }

    private void initValueAndAction(View view) {
        mButtonYes = (Button) view.findViewById(R.id.yesno_dialog_fragment_yes_button);
        mButtonNo = (Button) view.findViewById(R.id.yesno_dialog_fragment_no_button);
        mTextViewTitle = (TextView) view.findViewById(R.id.yesno_dialog_fragment_title);
        // getArguments must be non-null, so the dialog has to be created with an arguments Bundle.
        String title = getArguments().getString(YESNO_DIALOG_FRAGMENT_TITLE);
        mTextViewTitle.setText(title);
        if (!getArguments().getBoolean(YESNO_DIALOG_SHOW_YES_BUTTON)) {
            mButtonYes.setVisibility(View.GONE);
        }

        if (!getArguments().getBoolean(YESNO_DIALOG_SHOW_NO_BUTTON)) {
            mButtonNo.setVisibility(View.GONE);
        }

        // A custom yes label also gives the button a fixed size of 232 by 48 dp and a bottom
        // margin of 16 raw pixels, since setMargins takes pixels.
        if (getArguments().getString(YESNO_DIALOG_YES_BUTTON_TITLE) != null) {
            mButtonYes.setText(getArguments().getString(YESNO_DIALOG_YES_BUTTON_TITLE));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ImageUtil.dip2px(getActivity(), 232), ImageUtil.dip2px(getActivity(), 48));
            lp.setMargins(0, 0, 0, 16);
            mButtonYes.setLayoutParams(lp);
        }

        mButtonYes.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs only while the fragment is attached, and a null application
                // context returns before dismissing.
                if (mOnClickYesButtonListener != null && isAdded()) {
                    Context context = getActivity().getApplicationContext();
                    if (context == null) {
                        return;
                    }
                    mOnClickYesButtonListener.onClick();
                }
                // dismissAllowingStateLoss lets the click close the dialog even after the host's
                // state has been saved.
                dismissAllowingStateLoss();
            }
        });

        mButtonNo.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the yes button, applied to the no listener.
                if (mOnClickNoButtonListener != null && isAdded()) {
                    Context context = getActivity().getApplicationContext();
                    if (context == null) {
                        return;
                    }
                    mOnClickNoButtonListener.onClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }


    /**
     * Callbacks without parameters; they are invoked before the dialog dismisses itself.
     */
    public interface OnClickYesButtonListener {
        void onClick();
    }

    public interface OnClickNoButtonListener {
        void onClick();
    }
}
