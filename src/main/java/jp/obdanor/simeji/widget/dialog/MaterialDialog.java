/*
 * Builds a dialog's whole layout in code. The Builder gathers title and button string resources,
 * message text, text sizes and colours, and build hands it to the private constructor, which
 * stacks title, message and a right-aligned button row in a white vertical panel. The buttons read
 * mClickListener only when tapped, so setClickListener works before or after build, and with a
 * null listener a tap just closes the dialog.
 */
package jp.obdanor.simeji.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and a confirm button, plus a cancel button when given one.
 * Either button reports to the ClickListener and closes the dialog.
 */
public class MaterialDialog extends Dialog {

    public interface ClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    private ClickListener mClickListener;

    private MaterialDialog(final Builder b) {
        super(b.context);
        // The no-title feature must be requested before the setContentView call at the end, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = b.context;
        // 24 dp of padding in pixels; the bottom edge gets half of it, below the button row.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText(b.titleRes);
        title.setTextColor(b.titleColor);
        // A size of 0, the default, keeps the platform's text size.
        if (b.titleTextSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleTextSize);
        }
        root.addView(title);

        TextView content = new TextView(context);
        content.setText(b.content);
        content.setTextColor(b.contentColor);
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // A negativeRes of 0, as when negativeText is never called, means no cancel button; when
        // present it is added first, so it sits left of the confirm button.
        if (b.negativeRes != 0) {
            buttons.addView(button(b, b.negativeRes, b.negativeColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs.
                    dismiss();
                    if (mClickListener != null) {
                        mClickListener.onCancelClick();
                    }
                }
            }));
        }
        buttons.addView(button(b, b.positiveRes, b.positiveColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mClickListener != null) {
                    mClickListener.onConfirmClick();
                }
            }
        }));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Shared by both buttons: a transparent background and the builder's button text size when it
     * is above 0.
     */
    private static Button button(Builder b, int textRes, int color, View.OnClickListener l) {
        Button button = new Button(b.context);
        button.setText(textRes);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        if (b.buttonTextSize > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.buttonTextSize);
        }
        button.setOnClickListener(l);
        return button;
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public static class Builder {
        private final Context context;
        private final int titleRes;
        private final int positiveRes;
        private int negativeRes;
        /**
         * Empty by default, so a dialog without content still shows an empty message line with its
         * padding.
         */
        private String content = "";
        private int titleTextSize;
        private int buttonTextSize;
        private int titleColor = Color.BLACK;
        private int contentColor = Color.DKGRAY;
        private int positiveColor = Color.BLACK;
        private int negativeColor = Color.BLACK;

        public Builder(Context context, int titleRes, int positiveRes) {
            this.context = context;
            this.titleRes = titleRes;
            this.positiveRes = positiveRes;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /** In sp. */
        public Builder titleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        /** In sp. */
        public Builder buttonTextSize(int size) {
            this.buttonTextSize = size;
            return this;
        }

        /** Adds the cancel button. */
        public Builder negativeText(int textRes) {
            this.negativeRes = textRes;
            return this;
        }

        /** A colour as "#RRGGBB". */
        public Builder titleColor(String color) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // bad colour fails here, while building.
            this.titleColor = Color.parseColor(color);
            return this;
        }

        public Builder contentColor(String color) {
            this.contentColor = Color.parseColor(color);
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            // Resolved right away through the builder's context, so the dialog receives a plain
            // colour value.
            this.positiveColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = context.getResources().getColor(colorRes);
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values.
         */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
