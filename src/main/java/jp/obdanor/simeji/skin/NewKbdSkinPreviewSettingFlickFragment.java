/*
 * Shows ten flick-colour buttons inside a NewKbdSkinPreviewFragment, which it reaches by casting
 * getParentFragment. On creation it highlights the button whose index equals the parent's selected
 * colour. A click highlights only the pressed button and reports its index to the parent through
 * onFlickColorSelected. The first click per instance is counted in UserLog, and hasLog is carried
 * through saved instance state so a restored fragment does not count again.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

public class NewKbdSkinPreviewSettingFlickFragment extends Fragment{

    private final static String SAVE_HAS_LOG = "save_has_log";
    private boolean hasLog = false;
    /**
     * Array order defines the colour index: position i is the value passed to onFlickColorSelected
     * and compared with getFlickSelectedColor.
     */
    private static final int[] BUTTONS_ID = new int[] {
            R.id.setting_jflick_color_warm,
            R.id.setting_jflick_color_girl,
            R.id.setting_jflick_color_pink,
            R.id.setting_jflick_color_luxury,
            R.id.setting_jflick_color_boy,
            R.id.setting_jflick_color_blue,
            R.id.setting_jflick_color_trad,
            R.id.setting_jflick_color_sexy,
            R.id.setting_jflick_color_gray,
            R.id.setting_jflick_color_black
    };

    private ImageButton[] mButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_kbd_skin_preview_setting_flick, container, false);
        int selectedColor = getHolderFragment().getFlickSelectedColor();
        Logging.D("keyboardFlickDetailView", "selectedColor " + selectedColor);
        // Sized to match the ten ids in BUTTONS_ID; the two must grow together.
        mButtons = new ImageButton[10];

        for (int i = 0; i < BUTTONS_ID.length; ++i) {
            mButtons[i] = (ImageButton) view.findViewById(BUTTONS_ID[i]);
            mButtons[i].setOnClickListener(mClick);
            // A selected colour outside 0..9, such as -1, leaves every button unselected.
            if (i == selectedColor) {
                mButtons[i].setSelected(true);
            } else {
                mButtons[i].setSelected(false);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset first, so a fresh instance counts its first click again. A restored one keeps the
        // saved flag.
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

    private Context getAppContext() {
        return getHolderFragment().getAppContext();
    }

    private NewKbdSkinPreviewFragment getHolderFragment() {
        return (NewKbdSkinPreviewFragment) getParentFragment();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!hasLog) {
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FLICK_SELECT_COLOR);
                hasLog = true;
            }
            switch (v.getId()) {
                case R.id.setting_jflick_color_warm:
                case R.id.setting_jflick_color_girl:
                case R.id.setting_jflick_color_pink:
                case R.id.setting_jflick_color_luxury:
                case R.id.setting_jflick_color_boy:
                case R.id.setting_jflick_color_blue:
                case R.id.setting_jflick_color_trad:
                case R.id.setting_jflick_color_sexy:
                case R.id.setting_jflick_color_gray:
                case R.id.setting_jflick_color_black:
                    // Turns the clicked id into its index by a linear search. Exactly one button
                    // ends up selected, and only that index is reported.
                    for (int i = 0; i < BUTTONS_ID.length; i++) {
                        if (v.getId() == BUTTONS_ID[i]) {
                            mButtons[i].setSelected(true);
                            getHolderFragment().onFlickColorSelected(i);
                        } else {
                            mButtons[i].setSelected(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
