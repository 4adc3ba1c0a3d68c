/*
 * Renders a keytop color panel with six color buttons and a close button, and keeps the chosen
 * color in a shared preferences file. init inflates the layout, reads the stored color, tags each
 * button with its color value and marks the button matching the stored color as selected. Tapping
 * a different color stores it, moves the selection highlight and reports the button id to the
 * registered OnSubViewClickListener. The close button reports its own id through the same
 * listener, so the receiver tells the two kinds of click apart by id.
 */
package jp.obdanor.simeji.popupsetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class PopupSettingColorView extends LinearLayout {
    /**
     * Optional; while it is null, color taps still update the preference but nothing is notified.
     */
    private OnSubViewClickListener mOnSubViewClickListener;
    private ImageButton[] mKeytopColorButtons;
    private SharedPreferences mPref;
    /**
     * Replaced in init by the stored value.
     */
    private int mSelectedColor = Color.WHITE;

    private Button mBtnClose;

    public PopupSettingColorView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupsetting_color, null);
        addView(view);

        Resources res = getResources();
        // Must match resourceIds in order and length, because initButton pairs tags[i] with
        // resourceIds[i].
        int[] tags = { res.getColor(R.color.keytop_color_white),
                res.getColor(R.color.keytop_color_gray),
                res.getColor(R.color.keytop_color_black),
                res.getColor(R.color.keytop_color_red),
                res.getColor(R.color.keytop_color_orange),
                res.getColor(R.color.keytop_color_blue), };

        int[] resourceIds = { R.id.setting_keytop_color_white, R.id.setting_keytop_color_gray,
                R.id.setting_keytop_color_black, R.id.setting_keytop_color_red,
                R.id.setting_keytop_color_orange, R.id.setting_keytop_color_blue, };


        // Opened in multi-process mode, so getting the file reloads it when another process has
        // changed it.
        mPref = context.getApplicationContext().getSharedPreferences(
                "SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
        mSelectedColor = mPref.getInt("keyboard_preview_keytop_color", Color.WHITE);

        mKeytopColorButtons = new ImageButton[resourceIds.length];
        for (int i = 0; i < mKeytopColorButtons.length; i++) {
            // The listener fields used here are already set, because instance initializers run
            // after super() and before the constructor body calls init.
            initButton(view, resourceIds[i], tags, i);
        }

        mBtnClose = (Button) view.findViewById(R.id.popupsetting_color_close);
        mBtnClose.setOnClickListener(mClick);
    }

    private OnClickListener mClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnSubViewClickListener != null) {
                mOnSubViewClickListener.onSubViewClickListener(v.getId());
            }

        }

    };

    private void initButton(View view, int id, int[] color, int index) {
        ImageButton button = (ImageButton) view.findViewById(id);
        button.setOnClickListener(mClickChangeKeytopColor);
        button.setTag(Integer.valueOf(color[index]));
        mKeytopColorButtons[index] = button;
        // If the stored color matches none of the six, no button starts selected.
        if (color[index] == mSelectedColor) {
            mKeytopColorButtons[index].setSelected(true);
        }
    }

    private final OnClickListener mClickChangeKeytopColor = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initButton holds the button's color, so no lookup is needed.
            int newColor = (Integer) v.getTag();
            // Each color button records its own usage count, and this happens even when the tapped
            // color is already selected.
            switch (v.getId()) {
            case R.id.setting_keytop_color_white:
                /***** report*****/
                UserLog.addCount(263);
                break;
            case R.id.setting_keytop_color_gray:
                /***** report*****/
                UserLog.addCount(264);
                break;
            case R.id.setting_keytop_color_black:
                /***** report*****/
                UserLog.addCount(265);
                break;
            case R.id.setting_keytop_color_red:
                /***** report*****/
                UserLog.addCount(322);
                break;
            case R.id.setting_keytop_color_orange:
                /***** report*****/
                UserLog.addCount(323);
                break;
            case R.id.setting_keytop_color_blue:
                /***** report*****/
                UserLog.addCount(324);
                break;
            default:
                break;
            }

            // For example, with red stored, tapping red logs its count and stops here, with no
            // write, no highlight change and no listener call.
            if (mSelectedColor == newColor) {
                return;
            }
            if (mPref != null) {
                mSelectedColor = newColor;
                SharedPreferences.Editor edit = mPref.edit();
                edit.putInt("keyboard_preview_keytop_color",
                        mSelectedColor);
                // commit writes synchronously, so the new color is stored before the listener is
                // told.
                edit.commit();

                // Clearing every button first leaves only the tapped one highlighted.
                resetKeytopColorButtons();
                v.setSelected(true);
                if (mOnSubViewClickListener != null) {
                    mOnSubViewClickListener.onSubViewClickListener(v.getId());
                }
            }
        }

    };

    /**
     * Reset the Keytop Color Buttons to unpressed state.
     */
    private void resetKeytopColorButtons() {
        // Relies on init having filled every slot; it is reached only after a color change.
        for (ImageButton localButton : mKeytopColorButtons) {
            localButton.setSelected(false);
        }
    }

    public void setOnSubViewClickListener(OnSubViewClickListener onSubViewClickListener) {
        mOnSubViewClickListener = onSubViewClickListener;
    }
}
