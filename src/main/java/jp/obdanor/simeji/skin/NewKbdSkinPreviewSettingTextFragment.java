/*
 * Keytop text color picker shown as a child of NewKbdSkinPreviewFragment: the parent supplies the
 * context and the current color, and it receives each new choice. onCreateView inflates the
 * layout, and initColorKey tags each of nine ImageButtons with its resolved color int, then marks
 * the button that matches the parent's color. On every click the shared listener first sends a
 * user-log broadcast. Only when the tapped color differs from the current one does it move the
 * selection and call the parent's onTextColorSelected. A one-time usage count is guarded by
 * hasLog, which survives recreation through the saved-state Bundle.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.util.UserLogIntent;

/**
 * 键盘文字picker界面
 */
public class NewKbdSkinPreviewSettingTextFragment extends Fragment {
    /**
     * Tag passed to Logging.D when a new color is chosen.
     */
    protected static final String TAG = "CUSTOME_SKIN_TEXT_COLOR";
    /**
     * Bundle key under which hasLog is saved and restored, so the one-time count is not repeated
     * after the fragment is recreated.
     */
    private static final String SAVE_HAS_LOG = "save_has_log";
    private Context mContext;
    private SharedPreferences mColorPreferences;
    /**
     * Filled in initColorKey in the same order as its id and color arrays, so index i of all three
     * refers to the same button.
     */
    private ImageButton[] mKeytopColorButtons;
    /**
     * Holds the color int of the selected button; initColorKey replaces this start value with the
     * parent's current text color before any click can happen.
     */
    private int mSelectedColor = -1;
    /**
     * True once INDEX_MY_BOX_TEXT_SELECT_COLOR has been counted for this fragment.
     */
    private boolean hasLog = false;
    /**
     * One listener serves all nine buttons; the view id picks the log codes, and the Integer tag
     * set in initColorKey gives the color.
     */
    private View.OnClickListener mClickChangeKeytopColor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons whose id has no case below (brown, dark blue, light red) keep this code and
            // send the broadcast without a segment extra.
            int userLogCode = UserLog.SKIN_PREVIEW_COLOR_WHITE;
            Intent intent = new Intent();
            intent.setAction("skin_userlog_broadcast");
            switch (v.getId()) {
                case R.id.setting_keytop_color_white:
                    userLogCode = UserLog.SKIN_PREVIEW_COLOR_WHITE;
                    intent.putExtra("skin_userlog_segment_key", 263);
                    break;
                case R.id.setting_keytop_color_gray:
                    userLogCode = UserLog.SKIN_PREVIEW_COLOR_GRAY;
                    intent.putExtra("skin_userlog_segment_key", 264);
                    break;
                case R.id.setting_keytop_color_black:
                    userLogCode = UserLog.SKIN_PREVIEW_COLOR_BLACK;
                    intent.putExtra("skin_userlog_segment_key", 265);
                    break;
                case R.id.setting_keytop_color_red:
                    userLogCode = UserLog.SKIN_PREVIEW_COLOR_RED;
                    intent.putExtra("skin_userlog_segment_key", 322);
                    break;
                case R.id.setting_keytop_color_orange:
                    userLogCode = UserLog.SKIN_PREVIEW_COLOR_ORANGE;
                    intent.putExtra("skin_userlog_segment_key", 323);
                    break;
                case R.id.setting_keytop_color_blue:
                    userLogCode = UserLog.SKIN_PREVIEW_COLOR_BLUE;
                    intent.putExtra("skin_userlog_segment_key", 324);
                    break;
                default:
                    break;
            }
            // Two reports go out for every click, even a click on the color already selected: one
            // through UserLogIntent and one broadcast with the action set above.
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, userLogCode);
            mContext.sendBroadcast(intent);

            try {
                // Unboxes the Integer tag attached in initColorKey; it is the color int from the
                // resources, not an index.
                int color = (Integer) v.getTag();
                // Re-tapping the current color stops here, so the parent is notified only on a
                // real change.
                if (mSelectedColor != color) {
                    // Log
                    if (!hasLog) {
                        // Counted at most once per fragment life, since hasLog stays true and is
                        // restored from the Bundle.
                        UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_TEXT_SELECT_COLOR);
                        hasLog = true;
                    }
                    mSelectedColor = color;
                    Logging.D(TAG, "color is :" + mSelectedColor);
                    // Clearing every button before selecting the tapped one keeps exactly one
                    // button in the selected state.
                    resetKeytopColorButtons();
                    v.setSelected(true);
                    // The parent receives the raw color int and applies it to its preview.
                    getHolderFragment().onTextColorSelected(mSelectedColor);
                }
            } catch (OutOfMemoryError ignored) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Context comes from the parent fragment, so this fragment only works when nested inside
        // NewKbdSkinPreviewFragment; the click listener later broadcasts through it.
        mContext = getHolderContext();
        View view = inflater.inflate(R.layout.fragment_new_kbd_skin_preview_setting_text, container, false);
        initColorKey(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts false and takes the saved value only when restoring, so a fresh fragment counts
        // again.
        hasLog = false;
        if (savedInstanceState != null) {
            hasLog = savedInstanceState.getBoolean(SAVE_HAS_LOG, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_HAS_LOG, hasLog);
    }

    private void initColorKey(View view) {
        // Button ids and the colors in tags below are parallel arrays: adding a color needs an
        // entry at the same index in both.
        int[] cbIds = {
                R.id.setting_keytop_color_white,
                R.id.setting_keytop_color_gray,
                R.id.setting_keytop_color_black,
                R.id.setting_keytop_color_brown,
                R.id.setting_keytop_color_dark_blue,
                R.id.setting_keytop_color_light_red,
                R.id.setting_keytop_color_red,
                R.id.setting_keytop_color_blue,
                R.id.setting_keytop_color_orange
        };
        Resources resources = getResources();
        // Each entry is the color resource resolved to an int, and it becomes the tag of the
        // button at the same index.
        int[] tags = {
                resources.getColor(R.color.keytop_color_white),
                resources.getColor(R.color.keytop_color_gray),
                resources.getColor(R.color.keytop_color_black),
                resources.getColor(R.color.keytop_color_brown),
                resources.getColor(R.color.keytop_color_dark_blue),
                resources.getColor(R.color.keytop_color_light_red),
                resources.getColor(R.color.keytop_color_red),
                resources.getColor(R.color.keytop_color_blue),
                resources.getColor(R.color.keytop_color_orange)
        };
        int count = cbIds.length;
        mKeytopColorButtons = new ImageButton[count];

        for (int i = 0; i < count; i++) {
            // The layout must contain every id as an ImageButton; a missing one gives null and
            // fails on the next line.
            mKeytopColorButtons[i] = (ImageButton) view.findViewById(cbIds[i]);
            mKeytopColorButtons[i].setOnClickListener(mClickChangeKeytopColor);
            mKeytopColorButtons[i].setTag(tags[i]);
        }

        // Marks the button whose tag equals the parent's color; if none matches, no button starts
        // selected.
        mSelectedColor = getHolderFragment().getTextSelectedColor();
        for (int i = 0; i < tags.length; i++) {
            if (mSelectedColor == tags[i]) {
                mKeytopColorButtons[i].setSelected(true);
            }
        }
    }

    private void resetKeytopColorButtons() {
        for (ImageButton button : mKeytopColorButtons) {
            button.setSelected(false);
        }
    }

    private Context getHolderContext() {
        return getHolderFragment().getContext();
    }

    private NewKbdSkinPreviewFragment getHolderFragment() {
        // Casts the parent fragment; hosting this fragment anywhere else throws
        // ClassCastException.
        return (NewKbdSkinPreviewFragment) getParentFragment();
    }
}
