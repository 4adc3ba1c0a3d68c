/*
 * Shows three radio-style choices, full, left and right, for where the keyboard sits, and stores
 * the choice through a ConfigChangeListener. The type from setType decides which setting is read
 * and written: portrait uses updatePlace and PREFS_KEY_KBD_ALIGN_MODE, while landscape uses a
 * per-language layout key. refreshPlaceButton loads the stored place into the buttons and, in
 * landscape with an orientation given, may lock the choice to full. Clicks on enabled buttons
 * update the radios, save the new place and also set key_iskeyboard_refresh.
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.talrabex.android.input.riyu.R;

public class KeyboardPlaceView extends LinearLayout {

    /**
     * Indexed by the PLACE_ constants, so PLACE_ID[PLACE_LEFT] is the left button. Each button
     * container holds an enable-state child at 0 and a RadioButton at 1.
     */
    private static final int[] PLACE_ID = {
            R.id.setting_keyboard_full,
            R.id.setting_keyboard_left,
            R.id.setting_keyboard_right
    };

    public static final int PLACE_FULL = 0;
    public static final int PLACE_LEFT = 1;
    public static final int PLACE_RIGHT = 2;
    private int mPlace;
    /**
     * The low two bits give the language (1 English, 0 Japanese, any other value a third type) and
     * the 4 bit gives the screen. It stays 0 until setType, and 0 reads as landscape Japanese.
     */
    private int mType;
    private ConfigChangeListener listener;
    private LinearLayout mPlaceButtons[];

    /**
     * init runs here before any setType, so the first refresh reads with mType 0. After setType,
     * refreshPlaceButton must be called again for the buttons to match.
     */
    public KeyboardPlaceView(Context context , ConfigChangeListener listener) {
        super(context);
        this.listener = listener;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_setting_keyboard_place, null);

        // Array size matches PLACE_ID. Each container is the click target, so the click listener
        // sees container ids.
        mPlaceButtons = new LinearLayout[3];
        for (int i = 0; i < PLACE_ID.length; i++) {
            mPlaceButtons[i] = (LinearLayout) view.findViewById(PLACE_ID[i]);
            mPlaceButtons[i].setOnClickListener(mClick);
        }

        refreshPlaceButton();

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        super.addView(view, params);
    }

    /**
     * Passing -1 means no orientation: every button is enabled and the stored place is checked.
     */
    public void refreshPlaceButton() {
        refreshPlaceButton(-1);
    }

    public void refreshPlaceButton(int orientation) {
        mPlace = getPlace();
        setButtons();
        // Only landscape reacts to an orientation value; portrait keeps the plain refresh.
        if (orientation != -1) {
            // bit 4 of mType marks portrait
            if ((mType & 4) == 0) {
                int landPlace = 0;
                // Orientation values of 3 and above force full and enable only the full button.
                // Lower values reload the language's landscape key, defaulting to right, and
                // enable only left and right.
                if (orientation >= 3) {
                    setButtons(PLACE_FULL);
                    setLeftRightEnable(false);
                } else {
                    String key;
                    if ((mType & 3) == 1) {
                        key = "keyboard_en_style_land_layout";
                    } else {
                        key = "keyboard_ja_style_land_layout";
                    }
                    if (listener != null) {
                        landPlace = listener.getInt(key, KeyboardPlaceView.PLACE_RIGHT);
                    }
                    setButtons(landPlace);
                    setLeftRightEnable(true);
                }
            }
        }
    }

    /**
     * Enables every button, then checks only the one at place; a place outside 0 to 2 leaves all
     * of them unchecked.
     */
    private void setButtons(int place) {
        for (int i = 0; i < KeyboardPlaceView.PLACE_ID.length; i++) {
            mPlaceButtons[i].getChildAt(0).setEnabled(true);
            if (i == place) {
                ((RadioButton) mPlaceButtons[i].getChildAt(1)).setChecked(true);
            } else {
                ((RadioButton) mPlaceButtons[i].getChildAt(1)).setChecked(false);
            }
        }
    }

    private void setButtons() {
        setButtons(mPlace);
    }

    /**
     * Full and left/right are always set to opposite states: true enables left and right and
     * disables full.
     */
    private void setLeftRightEnable(boolean enable) {
        mPlaceButtons[PLACE_FULL].getChildAt(0).setEnabled(!enable);
        mPlaceButtons[PLACE_LEFT].getChildAt(0).setEnabled(enable);
        mPlaceButtons[PLACE_RIGHT].getChildAt(0).setEnabled(enable);
    }

    /**
     * The cases fall through. A click on an enabled button passes the id checks of the later
     * cases, which fail for other ids, and reaches the default loop. A disabled button breaks out
     * with no change. For example, tapping an enabled full button skips the right and left checks
     * because its id differs, and the loop then checks full and saves place 0.
     */
    private OnClickListener mClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_keyboard_full:
                    if (!mPlaceButtons[PLACE_FULL].getChildAt(0).isEnabled()) {
                        break;
                    }
                case R.id.setting_keyboard_right:
                    if (v.getId() == R.id.setting_keyboard_right && !mPlaceButtons[PLACE_RIGHT].getChildAt(0).isEnabled()) {
                        break;
                    }
                case R.id.setting_keyboard_left:
                    if (v.getId() == R.id.setting_keyboard_left && !mPlaceButtons[PLACE_LEFT].getChildAt(0).isEnabled()) {
                        break;
                    }
                default:
                    for (int i = 0; i < KeyboardPlaceView.PLACE_ID.length; i++) {
                        if (v.getId() == KeyboardPlaceView.PLACE_ID[i]) {
                            ((RadioButton) mPlaceButtons[i].getChildAt(1)).setChecked(true);
                            setPlace(i);
                        } else {
                            ((RadioButton) mPlaceButtons[i].getChildAt(1)).setChecked(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Portrait hands the place to updatePlace. Landscape writes the language's land layout key,
     * where any low-bit value except 1, including the number type, falls back to the Japanese key.
     * Every call then sets key_iskeyboard_refresh to true.
     */
    public void setPlace(int place) {
        if ((mType & 4) == 4) {
            if (listener != null) {
                listener.updatePlace(place);
            }
        } else {
            String key = "keyboard_ja_style_land_layout";
            if ((mType & 3) == 1) {
                key = "keyboard_en_style_land_layout";
            } else if ((mType & 3) == 0) {
                key = "keyboard_ja_style_land_layout";
            }
            if (listener != null) {
                listener.updateInt(key, place);
            }
        }
        if (listener != null) {
            listener.updateBoolean("key_iskeyboard_refresh", true);
        }
    }

    /**
     * Portrait defaults to 0, which is full; landscape to right, as the keyboard reads it. A
     * landscape number type (low bits 2) reads no key and returns 0.
     */
    public int getPlace() {
        int place = 0;
        // Portrait reads one shared align-mode key, while landscape reads a separate key per
        // language.
        if ((mType & 4) == 4) {
            if (listener != null) {
                place = listener.getInt("PREFS_KEY_KBD_ALIGN_MODE", 0);
            }
        } else {
            if ((mType & 3) == 1) {
                if (listener != null) {
                    place = listener.getInt("keyboard_en_style_land_layout", PLACE_RIGHT);
                }
            } else if ((mType & 3) == 0) {
                if (listener != null) {
                    place = listener.getInt("keyboard_ja_style_land_layout", PLACE_RIGHT);
                }
            }
        }
        return place;
    }

    /**
     * Only stores the type; the buttons keep their state until refreshPlaceButton runs.
     */
    public void setType(int type) {
        mType = type;
    }

}
