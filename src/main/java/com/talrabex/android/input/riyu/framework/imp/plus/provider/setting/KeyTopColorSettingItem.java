/*
 * Offers a quick-settings panel of nine swatches that set the key-top font colour.
 * KeyTopColorSettingItem logs taps on its entry and creates one PopupSettingColorView on demand.
 * The view keeps the chosen colour in a multi-process preferences file. When a different swatch is
 * chosen, the view saves it and calls onColorViewSelected to send keyboard events to the input
 * engine. It then closes the current provider panel. Theme changes pass from the item down to the
 * cached view.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.OpenWnnJAJP;

public class KeyTopColorSettingItem extends QuickSettingItem  implements View.OnClickListener {
	public KeyTopColorSettingItem() {
		super(R.drawable.con_setting_color, R.string.provider_setting_item_title_key_top_font_color, true);
		setOnClickListener(this);
	}

	@Override
	public View getView(ViewGroup parent) {
        // The colour view is built once and cached, so the stored colour and selection state are
        // read only on first display.
        if (mColorView == null) {
            mColorView = new PopupSettingColorView(parent.getContext(), parent);
        }
		return mColorView;
	}

	
	@Override
	public void onClick(View v) {

		//log op
	  	UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_COLOR);
	  	UserLog.addCount(UserLog.INDEX_POPUPSETTING_COLOR);
		
	}

    /**
     * Sends CHANGE_KEYBOARD to the engine so it picks up the new colour. If the engine was in
     * symbol mode, it then re-enters the symbol engine mode so the user stays on the symbol
     * keyboard. Nothing happens when no engine is connected.
     */
    public void onColorViewSelected(int id){
        OpenWnn openWnn = PlusManager.getInstance().getPlusConnector().getOpenWnn();
        if(openWnn != null){
            if(openWnn != null){
                openWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
            }

            if(openWnn.isSymbolMode()){
                openWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE,
                        OpenWnnJAJP.ENGINE_MODE_SYMBOL));
            }
        }
    }

    @Override
    public void updateTheme(Context c) {
        super.updateTheme(c);
        if (mColorView != null) {
            mColorView.updateTheme(c);
        }
    }

    private PopupSettingColorView mColorView;

    public class PopupSettingColorView extends FrameLayout {

        private View[] mKeytopColorButtons;

        private SharedPreferences mPref;
        private int mSelectedColor = Color.WHITE;

        public PopupSettingColorView(Context context, ViewGroup parent) {
            super(context);
            init(context, parent);
        }

        private void init(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.provider_setting_key_top_color__quick_content, parent, false);
            addView(view);
            final Resources res = getResources();
            // colorTags and ids are parallel arrays: entry i pairs a swatch's colour with its
            // button id, so both must keep the same order and length.
            int[] colorTags = new int[]{
                    res.getColor(R.color.keytop_color_white),
                    res.getColor(R.color.keytop_color_gray),
                    res.getColor(R.color.keytop_color_black),
                    res.getColor(R.color.keytop_color_brown),
                    res.getColor(R.color.keytop_color_dark_blue),
                    res.getColor(R.color.keytop_color_light_red),
                    res.getColor(R.color.keytop_color_red),
                    res.getColor(R.color.keytop_color_blue),
                    res.getColor(R.color.keytop_color_orange),
            };
            int[] ids = new int[]{
                    R.id.setting_keytop_color_white,
                    R.id.setting_keytop_color_gray,
                    R.id.setting_keytop_color_black,
                    R.id.setting_keytop_color_brown,
                    R.id.setting_keytop_color_dark_blue,
                    R.id.setting_keytop_color_light_red,
                    R.id.setting_keytop_color_red,
                    R.id.setting_keytop_color_blue,
                    R.id.setting_keytop_color_orange,
            };
            // Uses the application context and MODE_MULTI_PROCESS so other processes reading this
            // file see the saved colour; a missing key falls back to white.
            mPref = context.getApplicationContext().getSharedPreferences(
                    "SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            mSelectedColor = mPref.getInt("keyboard_preview_keytop_color", Color.WHITE);
            // The array length of 9 matches both parallel arrays above; adding a swatch means
            // growing all three together.
            mKeytopColorButtons = new View[9];
            for (int i = 0; i < mKeytopColorButtons.length; i++) {
                // The click listener field is already set here because instance field initializers
                // run before the constructor body calls init.
                initButton(view, ids[i], colorTags, i);
            }
            updateTheme(context);
        }

        public void updateTheme(Context c) {
            setBackgroundColor(ThemeManager.getInstance().getCurTheme()
                    .getQuickSettingBackgroundColor(c));
        }

        private void initButton(final View v, final int id, final int[] colorTags, int index) {
            View ib = v.findViewById(id);
            ib.setOnClickListener(mClickChangeKeytopColor);
            // Each button's tag carries its colour as an autoboxed Integer, which the click
            // handler unboxes; any swatch whose colour equals the stored value starts selected.
            ib.setTag(colorTags[index]);
            mKeytopColorButtons[index] = ib;
            if (colorTags[index] == mSelectedColor) {
                mKeytopColorButtons[index].setSelected(true);
            }
        }

        private void resetKeytopColorButtons() {
            for (View v : mKeytopColorButtons) {
                v.setSelected(false);
            }
        }

        private final View.OnClickListener mClickChangeKeytopColor = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int newColor = (int) v.getTag();
                // Only some swatches have their own counter; brown, dark blue and light red fall
                // to the default case and log nothing.
                switch (v.getId()) {
                    case R.id.setting_keytop_color_white:
                        UserLog.addCount(UserLog.INDEX_KEYBOARD_PREVIEW_WHITE_COLOR_COUNT);
                        break;
                    case R.id.setting_keytop_color_gray:
                        UserLog.addCount(UserLog.INDEX_KEYBOARD_PREVIEW_GRAY_COLOR_COUNT);
                        break;
                    case R.id.setting_keytop_color_black:
                        UserLog.addCount(UserLog.INDEX_KEYBOARD_PREVIEW_BLACK_COLOR_COUNT);
                        break;
                    case R.id.setting_keytop_color_red:
                        UserLog.addCount(UserLog.INDEX_COLOR_BROWN);
                        break;
                    case R.id.setting_keytop_color_orange:
                        UserLog.addCount(UserLog.INDEX_COLOR_PINK);
                        break;
                    case R.id.setting_keytop_color_blue:
                        UserLog.addCount(UserLog.INDEX_COLOR_BLUE);
                        break;
                    default:
                        break;
                }
                // Tapping the colour already selected does nothing beyond logging. For example,
                // with white stored, tapping white leaves the preference, the selection and the
                // open panel unchanged.
                if (mSelectedColor != newColor && mPref != null) {
                    mSelectedColor = newColor;
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putInt("keyboard_preview_keytop_color", mSelectedColor);
                    // commit writes synchronously, so the colour is stored before the keyboard is
                    // told to change and the panel closes.
                    editor.commit();
                    // All buttons are cleared before the tapped one is marked, so exactly the
                    // chosen swatch is shown as selected.
                    resetKeytopColorButtons();
                    v.setSelected(true);
                    onColorViewSelected(v.getId());

                    PlusManager.getInstance().closeCurrentProvider();
                }
            }
        };
    }
}
