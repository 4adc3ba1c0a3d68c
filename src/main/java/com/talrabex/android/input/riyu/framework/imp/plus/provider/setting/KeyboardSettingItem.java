/*
 * Builds the quick-setting panel that lets the user pick the Japanese and the alphanumeric
 * keyboard layout. KeyboardSettingItem lazily creates one KeyboardSettingManager, which inflates
 * the panel once and keeps it. On every getView the manager picks orientation-specific preference
 * keys, reads the stored layout ids, maps each to a KEYBOARD_TYPE and highlights the matching key
 * icon. A tap on a key saves the new layout id, updates the highlight and sends a keyboard-change
 * event to the running OpenWnn instance. Theme changes recolor the cached views and reapply the
 * highlight.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.newsetting.keyboard.SettingKeyboardActivity;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.OpenWnnJAJP;

public class KeyboardSettingItem extends QuickSettingItem {

    /**
     * Created on the first getView and reused afterwards, so its inflated panel and selection
     * state survive between openings of the panel.
     */
    KeyboardSettingManager manager;

    public KeyboardSettingItem() {
        super(R.drawable.con_setting_keyboard, R.string.provider_setting_item_title_keyboard_layout, true);
    }

    @Override
    public View getView(ViewGroup parent) {
        if (manager == null) {
            manager = new KeyboardSettingManager();
        }

        // Both usage counters are incremented on every request for the panel, not only on the
        // first one.
        UserLog.addCount(UserLog.INDEX_POPUPSETTING_KEYBAORD);
        UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_KEYBOARD_LAYOUT);

        return this.manager.getView(parent);
    }

    @Override
    public void updateTheme(Context context) {
        super.updateTheme(context);
        // Null until the panel has been opened once, and then there are no views to recolor.
        if (manager != null) {
            manager.updateTheme(context);
        }
    }

    /**
     * Layout kinds derived from the stored style id. Only FLICK_SIMPLE and QWERT highlight an icon
     * on the Japanese side, and only TOGGLE and QWERT on the alphanumeric side; any other value
     * leaves both icons of that side unselected.
     */
    public enum KEYBOARD_TYPE {
        FLICK_BEGINE,
        FLICK_SIMPLE,
        TOGGLE,
        QWERT,
        OTHERS
    }

    /**
     * Owns the inflated panel and its views, and is the click listener for all four layout keys.
     */
    private class KeyboardSettingManager implements View.OnClickListener {

        private View rootView;
        private View moreButton;
        private View dividerLine;
        private View ja9Key;
        private View jaQwertyKey;
        private View num9Key;
        private View numQwertyKey;

        private ImageView ja9KeyIcon;
        private ImageView jaQwertyKeyIcon;
        private ImageView num9KeyIcon;
        private ImageView numQwertyKeyIcon;

        private TextView titleJa;
        private TextView titleNum;
        private TextView ja9KeyLabel;
        private TextView jaQwertyKeyLabel;
        private TextView num9KeyLabel;
        private TextView numQwertyKeyLabel;

        /**
         * Preference keys are chosen from the current orientation on every getView call.
         */
        private String mJaStyle;
        private String mEnStyle;
        private KEYBOARD_TYPE mJaKeyboard;
        private KEYBOARD_TYPE mEnKeyboard;
        /**
         * Loaded from resources on the first initJa or initEn call. The click handler and the init
         * methods index these by fixed positions, so the Japanese array needs at least four
         * entries and the alphanumeric array at least three.
         */
        private String[] mKeyboardJaStyleId;
        private String[] mKeyboardEnStyleId;

        public KeyboardSettingManager() {
        }

        public View getView(ViewGroup parent) {
            Context context = parent.getContext();
            // The keys are chosen before the reuse check, so a panel inflated in one orientation
            // still reads and writes the preferences of the current one. Any orientation other
            // than landscape, including undefined, uses the portrait keys.
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mJaStyle = "keyboard_ja_style";
                mEnStyle = "keyboard_en_style";
            } else {
                mJaStyle = "keyboard_ja_style_land";
                mEnStyle = "keyboard_en_style_land";
            }
            if (rootView == null) {
                // Create view.

                rootView = LayoutInflater.from(context).inflate(
                        R.layout.provider_setting_keyboard_setting, parent, false);

                // More button.
                moreButton = rootView.findViewById(R.id.more);
                // Opens the full keyboard settings screen. FLAG_ACTIVITY_NEW_TASK is required
                // because the activity is started from the application context rather than from an
                // Activity.
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext().getApplicationContext(), SettingKeyboardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);

                        UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_KEYBOARD_LAYOUT_MORE);
                    }
                });

                // Divider line.
                dividerLine = rootView.findViewById(R.id.divider_line);

                // keys.
                ja9Key = rootView.findViewById(R.id.ja_9_key);
                ja9Key.setOnClickListener(this);

                jaQwertyKey = rootView.findViewById(R.id.ja_qwerty_key);
                jaQwertyKey.setOnClickListener(this);

                num9Key = rootView.findViewById(R.id.num_9_key);
                num9Key.setOnClickListener(this);

                numQwertyKey = rootView.findViewById(R.id.num_qwert_key);
                numQwertyKey.setOnClickListener(this);

                // Icons.
                ja9KeyIcon = (ImageView) rootView.findViewById(R.id.icon_ja_9_key);
                jaQwertyKeyIcon = (ImageView) rootView.findViewById(R.id.icon_ja_qwerty_key);

                num9KeyIcon = (ImageView) rootView.findViewById(R.id.icon_num_9_key);
                numQwertyKeyIcon = (ImageView) rootView.findViewById(R.id.icon_num_qwert_key);

                // Titles
                titleJa = (TextView) rootView.findViewById(R.id.title_ja);
                titleNum = (TextView) rootView.findViewById(R.id.title_num);

                // Labels.
                ja9KeyLabel = (TextView) rootView.findViewById(R.id.label_ja_9_key);
                jaQwertyKeyLabel = (TextView) rootView.findViewById(R.id.label_ja_qwerty_key);
                num9KeyLabel = (TextView) rootView.findViewById(R.id.label_num_9_key);
                numQwertyKeyLabel = (TextView) rootView.findViewById(R.id.label_num_qwerty_key);
                // Applies theme colors to the views just found. The mode fields may still be null
                // at this point, so the highlight is only settled by the init calls below.
                updateTheme(context);
            }

            // Do init.
            initJa(context);
            // Both init calls run whether the panel is new or reused, so the stored preferences
            // are read again and the highlight follows values changed elsewhere, such as in the
            // full settings screen.
            initEn(context);
            return rootView;
        }

        /**
         * Recolors the cached views from the current theme and then reapplies the selection.
         * Without that step, the plain icon color set here would overwrite the selected color.
         * Does nothing before the panel is inflated.
         */
        public void updateTheme(Context context) {
            if (rootView != null) {
                dividerLine.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getQuickSettingKeyboardDividerColor(context));
                rootView.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getQuickSettingBackgroundColor(context));
                // Icons.
                int icolm = ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(context);
                ja9KeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);
                jaQwertyKeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);

                num9KeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);
                numQwertyKeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);

                ja9KeyIcon.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getQuickSettingItemBackgroundDrawable(context));
                jaQwertyKeyIcon.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getQuickSettingItemBackgroundDrawable(context));

                num9KeyIcon.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getQuickSettingItemBackgroundDrawable(context));
                numQwertyKeyIcon.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getQuickSettingItemBackgroundDrawable(context));

                titleJa.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(context));
                titleNum.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(context));
                ja9KeyLabel.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(context));
                jaQwertyKeyLabel.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(context));
                num9KeyLabel.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(context));
                numQwertyKeyLabel.setTextColor(ThemeManager.getInstance().getCurTheme().getQuickSettingItemLabelColor(context));
                refreshJaKeyboard();
                refreshEnKeyboard();
            }
        }

        /**
         * Tells the connected OpenWnn instance to switch keyboards after a new layout has been
         * saved. When no instance is connected, the choice is only stored.
         */
        public void onKeyboardLayoutSelected() {
            OpenWnn openWnn = PlusManager.getInstance().getPlusConnector().getOpenWnn();
            if (openWnn != null) {
                if (openWnn != null) {
                    OpenWnnEvent downEvent = new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD);
                    openWnn.onEvent(downEvent);
                }
                // Extra event while the symbol list is shown.
                if (openWnn.isSymbolMode()) {
                    // Sends the symbol engine mode again after the keyboard change event.
                    openWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_SYMBOL));
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Each case saves the chosen style id first, then updates the in-memory mode and the
            // highlight, then notifies the input method, so the saved value is already in place
            // when the event is sent. The Japanese 9-key case also forces the simple keytop flag
            // to true, so initJa later reads index 0 back as FLICK_SIMPLE rather than
            // FLICK_BEGINE.
            switch (v.getId()) {
                case R.id.ja_9_key:
                    SimejiPreference.save(v.getContext(), "flick_simple_keytop", true);
                    SimejiPreference.save(v.getContext(), mJaStyle, mKeyboardJaStyleId[0]);
                    mJaKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                    refreshJaKeyboard();
                    onKeyboardLayoutSelected();
                    break;
                case R.id.num_9_key:
                    SimejiPreference.save(v.getContext(), "flick_simple_keytop_en", true);
                    // The alphanumeric 9-key stores index 1, which initEn maps to TOGGLE. The
                    // Japanese 9-key stores index 0 instead.
                    SimejiPreference.save(v.getContext(), mEnStyle, mKeyboardEnStyleId[1]);
                    mEnKeyboard = KEYBOARD_TYPE.TOGGLE;
                    refreshEnKeyboard();
                    onKeyboardLayoutSelected();
                    break;
                case R.id.ja_qwerty_key:
                    SimejiPreference.save(v.getContext(), mJaStyle, mKeyboardJaStyleId[3]);
                    mJaKeyboard = KEYBOARD_TYPE.QWERT;
                    refreshJaKeyboard();
                    onKeyboardLayoutSelected();
                    break;
                case R.id.num_qwert_key:
                    SimejiPreference.save(v.getContext(), mEnStyle, mKeyboardEnStyleId[2]);
                    mEnKeyboard = KEYBOARD_TYPE.QWERT;
                    refreshEnKeyboard();
                    onKeyboardLayoutSelected();
                    break;
            }
        }

        private void initJa(Context context) {
            // Read only once; later calls reuse the cached array.
            if (mKeyboardJaStyleId == null) {
                mKeyboardJaStyleId = context.getResources().getStringArray(R.array.keyboard_ja_style_id);
            }

            Resources r = context.getResources();
            String jaId = r.getString(R.string.keyboard_simeji_ja_default_id);
            // When nothing is stored, the Japanese default id depends on orientation, while the
            // alphanumeric side uses a single default.
            if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                jaId = r.getString(R.string.keyboard_simeji_ja_default_id_land);
            }

            String resId = SimejiPreference.getPreference(context, mJaStyle, jaId);
            boolean isSimple = SimejiPreference.getBooleanPreference(context, "flick_simple_keytop", true);
            // Example: a stored id equal to entry 2 gives TOGGLE. Entry 1, or an id not in the
            // array, gives OTHERS, which highlights neither Japanese icon.
            if (resId.equals(mKeyboardJaStyleId[0])) {// Begin Flick style.
                if (isSimple) {// Simple keytop.
                    mJaKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                } else {
                    mJaKeyboard = KEYBOARD_TYPE.FLICK_BEGINE;
                }
            } else if (resId.equals(mKeyboardJaStyleId[2])) {// 12Key style.
                mJaKeyboard = KEYBOARD_TYPE.TOGGLE;
            } else if (resId.equals(mKeyboardJaStyleId[3])) {// Qwerty style.
                mJaKeyboard = KEYBOARD_TYPE.QWERT;
            } else {
                mJaKeyboard = KEYBOARD_TYPE.OTHERS;
            }
            refreshJaKeyboard();
        }

        private void refreshJaKeyboard() {
            // Both icons are reset to the plain color before at most one is selected, so an
            // earlier highlight never remains.
            if (rootView != null) {
                int icolm = ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(rootView.getContext());
                int iseleted = ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(rootView.getContext());

                ja9KeyIcon.setSelected(false);
                ja9KeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);

                jaQwertyKeyIcon.setSelected(false);
                jaQwertyKeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);

                if (mJaKeyboard == KEYBOARD_TYPE.FLICK_SIMPLE) {
                    ja9KeyIcon.setSelected(true);
                    ja9KeyIcon.setColorFilter(iseleted, PorterDuff.Mode.SRC_ATOP);
                } else if (mJaKeyboard == KEYBOARD_TYPE.QWERT) {
                    jaQwertyKeyIcon.setSelected(true);
                    jaQwertyKeyIcon.setColorFilter(iseleted, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        private void initEn(Context context) {
            if (mKeyboardEnStyleId == null) {
                mKeyboardEnStyleId = context.getResources().getStringArray(R.array.keyboard_en_style_id);
            }

            String syncStyle = context.getResources().getString(R.string.keyboard_simeji_en_default_id);
            String resId = SimejiPreference.getPreference(context, mEnStyle, syncStyle);
            boolean isSimple = SimejiPreference.getBooleanPreference(context, "flick_simple_keytop_en", true);
            if (resId.equals(mKeyboardEnStyleId[0])) {// Begin Flick style.
                if (isSimple) {// Simple keytop.
                    mEnKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                } else {
                    mEnKeyboard = KEYBOARD_TYPE.FLICK_BEGINE;
                }
            } else if (resId.equals(mKeyboardEnStyleId[1])) {// 12Key style.
                mEnKeyboard = KEYBOARD_TYPE.TOGGLE;
            } else if (resId.equals(mKeyboardEnStyleId[2])) {// Qwerty style.
                mEnKeyboard = KEYBOARD_TYPE.QWERT;
            } else {
                mEnKeyboard = KEYBOARD_TYPE.OTHERS;
            }
            refreshEnKeyboard();
        }

        private void refreshEnKeyboard() {
            // There is no rootView check here, so this must run only after inflation. The shown
            // callers meet that: initEn runs after getView inflates, and updateTheme checks
            // rootView itself.
            int icolm = ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconColor(rootView.getContext());
            int iseleted = ThemeManager.getInstance().getCurTheme().getQuickSettingItemIconSelectedColor(rootView.getContext());

            num9KeyIcon.setSelected(false);
            num9KeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);

            numQwertyKeyIcon.setSelected(false);
            numQwertyKeyIcon.setColorFilter(icolm, PorterDuff.Mode.SRC_ATOP);
            // Mirrors refreshJaKeyboard, but the 9-key is highlighted for TOGGLE instead of
            // FLICK_SIMPLE.
            if (mEnKeyboard == KEYBOARD_TYPE.TOGGLE) {
                num9KeyIcon.setSelected(true);
                num9KeyIcon.setColorFilter(iseleted, PorterDuff.Mode.SRC_ATOP);
            } else if (mEnKeyboard == KEYBOARD_TYPE.QWERT) {
                numQwertyKeyIcon.setSelected(true);
                numQwertyKeyIcon.setColorFilter(iseleted, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
