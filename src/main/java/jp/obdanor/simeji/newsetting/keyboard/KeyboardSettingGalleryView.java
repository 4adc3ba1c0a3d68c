/*
 * A settings panel that shows the keyboard layouts for one language and screen orientation in a
 * Gallery and saves the user's choice through a ConfigChangeListener. The current type code is
 * mLanguage OR mScreen, and that one number chooses the preference key, the row of the adapter's
 * title table, and which string-to-position mapping is used. Selecting an item writes the mapped
 * style string and flick-guide flag, rebuilds an optional detail view and refreshes the placement
 * buttons and index markers. getIndex reads the stored string back into a gallery position.
 * setLanguageAndScreen switches the type and reselects the stored item.
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class KeyboardSettingGalleryView extends LinearLayout{
	public static final String KEY_EN_GUIDE = "flick_simple_keytop_en";
	public static final String KEY_JA_GUIDE = "flick_simple_keytop";

	/**
	 * Type codes are built from bits: bit 2 marks portrait, bit 0 English and bit 1 number.
	 * Landscape Japanese is the absence of all of them.
	 */
	public static final int TYPE_LAND_JA = 0;
	public static final int TYPE_LAND_EN = 1 << 0;
	public static final int TYPE_LAND_NUM = 1 << 1;
	public static final int TYPE_PORT_JA = 1 << 2;
	/**
	 * Portrait codes combine the portrait bit with a language bit, so English portrait is 4|1 = 5
	 * and number portrait is 4|2 = 6. Language 1 ORed with screen TYPE_PORT_JA (4) therefore lands
	 * on TYPE_PORT_EN.
	 */
	public static final int TYPE_PORT_EN = TYPE_PORT_JA | TYPE_LAND_EN;
	public static final int TYPE_PORT_NUM = TYPE_PORT_JA | TYPE_LAND_NUM;
	/**
	 * Ordinals are the gallery positions for landscape Japanese. getJaLandIndex, getJaLandString,
	 * changeDetail and getDetailView all depend on this order.
	 */
	public static enum JA_LAND_KEYBOARD {
		FLICK, //ORDINALスタートは0
		FLICK_GUIDE,
		TOGGLE,
		QWERTY,
		QWERTY_EX,
		AZERTY
	}
	/**
	 * English starts with TOGGLE, so flick sits at position 1 and its guide variant at position 2,
	 * unlike the Japanese lists.
	 */
	public static enum EN_KEYBOARD {
		TOGGLE, //ORDINALスタートは0
		FLICK,
		FLICK_GUIDE,
		QWERTY,
		QWERTY_EX,
		AZERTY
	}
	public static enum SYMBOL_KEYBOARD {
		FLICK,
		QWERTY
	}
	/**
	 * Portrait Japanese inserts BELL at position 3, which shifts QWERTY and later entries one
	 * place further than in landscape.
	 */
	public static enum JA_PORT_KEYBOARD {
		FLICK,
		FLICK_GUIDE,
		TOGGLE,
		BELL,
		QWERTY,
		QWERTY_EX,
		AZERTY
	}
	/**
	 * KEY_KEYBOARD_NUM is shared by both orientations, so the number layout choice is not stored
	 * separately per orientation.
	 */
	public static final String KEY_KEYBOARD_JA_LAND = "keyboard_ja_style_land";
	public static final String KEY_KEYBOARD_EN_LAND = "keyboard_en_style_land";
	public static final String KEY_KEYBOARD_NUM = "keyboard_num_style";
	public static final String KEY_KEYBOARD_JA_PORT = "keyboard_ja_style";
	public static final String KEY_KEYBOARD_EN_PORT = "keyboard_en_style";
	/**
	 * These fallbacks are passed together with each key to getString in getIndex.
	 */
	private static final String KEY_JADEFAULT_LAND = "keyboard_simeji_qwerty_ja";
	private static final String KEY_JADEFAULT_PORT = "keyboard_simeji_flick";
	private static final String KEY_ENDEFAULT_LAND = "keyboard_simeji_alphabet_qwerty";
	private static final String KEY_ENDEFAULT_PORT = "keyboard_simeji_alphabet_qwerty";
	private static final String KEY_NUMDEFAULT = "keyboard_simeji_num_flick";
	public KeyboardGalleryAdapter mAdapter;
	private KeyboardColorView mColorView;
	private KeyboardPlaceView mPlaceView;
	public Gallery mGallery;
	private View mDetailView;
	private TextView mTitle;
	private LinearLayout mContainer;
	/**
	 * mLanguage and mScreen are only ever used combined with OR, as a type code.
	 */
	private int mLanguage;
	private int mScreen;
	private LinearLayout mIndex;
	private TextView mKeyboardName;
	private static final String TAG_DETAILVIEW = "tag_detailview";
	/**
	 * Every read and write of a setting goes through this listener, and it is used without a null
	 * check, so the constructor needs a non-null one.
	 */
	private ConfigChangeListener configChagneListener;
	private KeyboardSizeView mSizeView;
	public KeyboardSettingGalleryView(Context context, ConfigChangeListener configChangeListener) {
		super(context);
		configChagneListener = configChangeListener;
		// The layout is inflated without a parent and then added to this view with match-parent
		// width.
		View v = LayoutInflater.from(context).inflate(R.layout.setting_keyboard_gallery, null);
		initValueAndAction(v);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(v, p);
	}
	
	private void initValueAndAction(View v) {
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.keyboard_gallery_shared);
		getContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS)
				.getInt("keyboard_preview_keytop_color", -1);
		
		mAdapter = new KeyboardGalleryAdapter(getContext());
		mColorView = new KeyboardColorView(getContext(), configChagneListener);
		
		mGallery = (Gallery) v.findViewById(R.id.setting_keyboard_gallery);
		mGallery.setAdapter(mAdapter);
		mGallery.setUnselectedAlpha(0.4f);
		mGallery.setOnItemSelectedListener(mOnItemSelectedListener);
		mTitle = (TextView) v.findViewById(R.id.keyboard_detail_title);
		mTitle.setOnClickListener(mClick);
		mContainer = (LinearLayout) v.findViewById(R.id.keyboard_gallery_container);
		// The starting type follows the device orientation. Because language starts at 0, the
		// initial code is 0 or 4.
		if (isLandscape()) {
			mScreen = TYPE_LAND_JA;
		} else {
			mScreen = TYPE_PORT_JA;
		}
		// Japanese
		mLanguage = 0;
		mPlaceView = new KeyboardPlaceView(getContext(), configChagneListener);
		mPlaceView.setType(mLanguage | mScreen);
		mSizeView = new KeyboardSizeView(getContext(), configChagneListener);
		// A height change can move the placement buttons, so they are rebuilt for the layout index
		// currently stored for this type.
		mSizeView.setOnHeightChange(new KeyboardSizeView.OnHeightChange() {
			
			@Override
			public void onHeightChange() {
				if (mPlaceView != null) {
					int index = getIndex(mLanguage | mScreen);
					if (null != mPlaceView) {
						mPlaceView.refreshPlaceButton(index);
					}
				}
				
			}
		});
		// The three setting sub-views are stacked in the shared container in the order they are
		// added here.
		linearLayout.addView(mColorView);
		linearLayout.addView(mSizeView);
		linearLayout.addView(mPlaceView);
		
		mIndex = (LinearLayout) v.findViewById(R.id.gallery_item_index);
		mKeyboardName =	(TextView) v.findViewById(R.id.gallery_item_title);
	}
	
	/**
	 * Shows one index marker per title in the current type's row and hides the rest. If the row
	 * has N titles, children N and above are hidden. The marker at position is highlighted and its
	 * title is shown.
	 */
	public void initIndex(int position) {
		for (int i=0;i<mIndex.getChildCount();i++) {
			if (i > KeyboardGalleryAdapter.KEYBOARD_TITLEID[mLanguage | mScreen].length - 1) {
				mIndex.getChildAt(i).setVisibility(View.GONE);
			} else {
				mIndex.getChildAt(i).setVisibility(View.VISIBLE);
			}
			if (i == position) {
				// This guard keeps a position past the row's end from indexing outside the title
				// table.
				if (i < KeyboardGalleryAdapter.KEYBOARD_TITLEID[mLanguage | mScreen].length) {
					mKeyboardName.setText(KeyboardGalleryAdapter.KEYBOARD_TITLEID[mLanguage | mScreen][i]);
				}
				mIndex.getChildAt(i).setBackgroundResource(R.color.gallery_item_select_on);
			} else {
				mIndex.getChildAt(i).setBackgroundResource(R.color.gallery_item_select_off);
			}
		}
	}
	
	/**
	 * The stored index is read before changeDetail overwrites it. That is how the changed flag is
	 * logged only when the selection moves to a different layout.
	 */
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
			int index = getIndex(mLanguage | mScreen);
			if (index != position) {
				updateUserLog(mLanguage | mScreen);
			}
			changeDetail(position);
			if (mPlaceView != null) {
				mPlaceView.refreshPlaceButton(getIndex(mLanguage | mScreen));
			}
			if (parent != null) {
				// First clears the marker on every visible gallery item, then marks only the
				// selected one.
				for (int i=0;i<parent.getChildCount();i++) {
					LinearLayout galleryItem = (LinearLayout) parent.getChildAt(i);
					View item = galleryItem.findViewById(R.id.gallery_item_selected);
					item.setBackgroundResource(R.color.gallery_item_select_off);
				}
			}
			if (view != null) {
				initIndex(position);
				LinearLayout galleryItem = (LinearLayout) view;
				View item = galleryItem.findViewById(R.id.gallery_item_selected);
				item.setBackgroundResource(R.color.gallery_item_select_on);
			} else {
				initIndex(index);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	
	/**
	 * The two orientations of a language share one flag, so each pair of cases sets the same key.
	 */
	private void updateUserLog(int type) {
		switch (type) {
		case TYPE_LAND_JA:
		case TYPE_PORT_JA:
			configChagneListener.updateBoolean("key_setting_jpchange", true);
			break;
		case TYPE_LAND_EN:
		case TYPE_PORT_EN:
			configChagneListener.updateBoolean("key_setting_enchange", true);
			break;
		case TYPE_LAND_NUM:
		case TYPE_PORT_NUM:
			configChagneListener.updateBoolean("key_setting_numchange", true);
			break;
		}
	}
	
	/**
	 * Moves the gallery to the stored layout and writes that layout back through changeDetail,
	 * which also rebuilds the detail view. The size and placement views are then refreshed.
	 */
	public void initGallerySelected() {
		int type = mLanguage | mScreen;
		int index = getIndex(type);
		mGallery.setSelection(index);
		changeDetail(index); 
		if (null != mSizeView) {
			mSizeView.refreshHeight();
		}
		if (null != mPlaceView) {
			mPlaceView.refreshPlaceButton(index);
		}
	}
	
	/**
	 * A type code that matches no case returns position 0.
	 */
	private int getIndex(int type) {
		int index = 0;
		String s = null;
		switch (type) {
		case TYPE_LAND_JA:
			s = configChagneListener.getString(KEY_KEYBOARD_JA_LAND, KEY_JADEFAULT_LAND);
			index = getJaLandIndex(s);
			break;
		case TYPE_PORT_JA:
			s = configChagneListener.getString(KEY_KEYBOARD_JA_PORT, KEY_JADEFAULT_PORT);
			index = getJaIndex(s);
			break;
		case TYPE_LAND_EN:
			s = configChagneListener.getString(KEY_KEYBOARD_EN_LAND, KEY_ENDEFAULT_LAND);
			index = getEnIndex(s);
			break;
		case TYPE_PORT_EN:
			s = configChagneListener.getString(KEY_KEYBOARD_EN_PORT, KEY_ENDEFAULT_PORT);
			index = getEnIndex(s);
			break;
		case TYPE_LAND_NUM:
			s = configChagneListener.getString(KEY_KEYBOARD_NUM, KEY_NUMDEFAULT);
			index = getNumIndex(s);
			break;
		case TYPE_PORT_NUM:
			s = configChagneListener.getString(KEY_KEYBOARD_NUM, KEY_NUMDEFAULT);
			index = getNumIndex(s);
			break;
		}
		return index;
	}
	
	/**
	 * An unrecognised string gives position 1. Flick maps to position 0 when the guide flag is
	 * true and to 1 when it is false, so a stored "keyboard_simeji_flick" with flick_simple_keytop
	 * false reads back as 1.
	 */
	private int getJaLandIndex(String keyboardMode) {
		int ret = 1;
		if (keyboardMode.equals("keyboard_simeji_flick")) {
			ret = configChagneListener.getBoolean(KEY_JA_GUIDE, true)?
					JA_LAND_KEYBOARD.FLICK.ordinal():JA_LAND_KEYBOARD.FLICK_GUIDE.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_toggle")) {
			ret = JA_LAND_KEYBOARD.TOGGLE.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_qwerty_ja")) {
			ret = JA_LAND_KEYBOARD.QWERTY.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_qwerty_ja_ex")) {
			ret = JA_LAND_KEYBOARD.QWERTY_EX.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_azerty_ja")) {
			ret = JA_LAND_KEYBOARD.AZERTY.ordinal();
		}
		return ret;
	}
	
	private int getJaIndex(String keyboardMode) {
		int ret = 1;
		if (keyboardMode.equals("keyboard_simeji_flick")) {
			ret = configChagneListener.getBoolean(KEY_JA_GUIDE, true)?
					JA_PORT_KEYBOARD.FLICK.ordinal():JA_PORT_KEYBOARD.FLICK_GUIDE.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_bell")) {
			ret = JA_PORT_KEYBOARD.BELL.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_toggle")) {
			ret = JA_PORT_KEYBOARD.TOGGLE.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_qwerty_ja")) {
			ret = JA_PORT_KEYBOARD.QWERTY.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_qwerty_ja_ex")) {
			ret = JA_PORT_KEYBOARD.QWERTY_EX.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_azerty_ja")) {
			ret = JA_PORT_KEYBOARD.AZERTY.ordinal();
		}
		return ret;
	}
	
	/**
	 * Positions 0 and 1 both store the flick string. The two differ only by the guide flag that
	 * changeDetail writes. An index with no case returns null.
	 */
	private String getJaLandString(int index) {
		String ret = null;
		switch (index) {
		case 0:
			ret = "keyboard_simeji_flick";
			break;
        case 1:
            ret = "keyboard_simeji_flick";
            break;
        case 2:
			ret = "keyboard_simeji_toggle";
			break;
		case 3:
			ret = "keyboard_simeji_qwerty_ja";
			break;
		case 4:
			ret = "keyboard_simeji_qwerty_ja_ex";
			break;
		case 5:
			ret = "keyboard_simeji_azerty_ja";
			break;
		}
		return ret;
	}
	
	private String getJaString(int index) {
		String ret = null;
		switch (index) {
		case 0:
			ret = "keyboard_simeji_flick";
			break;
        case 1:
            ret = "keyboard_simeji_flick";
            break;
        case 2:
			ret = "keyboard_simeji_toggle";
			break;
		case 3:
			ret = "keyboard_simeji_bell";
			break;
		case 4:
			ret = "keyboard_simeji_qwerty_ja";
			break;
		case 5:
			ret = "keyboard_simeji_qwerty_ja_ex";
			break;
		case 6:
			ret = "keyboard_simeji_azerty_ja";
			break;
		}
		return ret;
	}
	
	/**
	 * For English, a true guide flag gives FLICK (1) and a false one gives FLICK_GUIDE (2). An
	 * unknown string also gives 1.
	 */
	private int getEnIndex(String keyboardMode) {
		int ret = 1;
		if (keyboardMode.equals("keyboard_simeji_alphabet_flick")) {
			ret = configChagneListener.getBoolean(KEY_EN_GUIDE, true)?
				EN_KEYBOARD.FLICK.ordinal() : EN_KEYBOARD.FLICK_GUIDE.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_alphabet_toggle")) {
			ret = EN_KEYBOARD.TOGGLE.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_alphabet_qwerty")) {
			ret = EN_KEYBOARD.QWERTY.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_alphabet_qwerty_ex")) {
			ret = EN_KEYBOARD.QWERTY_EX.ordinal();
		} else if (keyboardMode.equals("keyboard_simeji_alphabet_azerty")) {
			ret = EN_KEYBOARD.AZERTY.ordinal();
		}
		return ret;
	}
	
	private String getEnString(int index) {
		String ret = null;
		switch (index) {
		case 0:
			ret = "keyboard_simeji_alphabet_toggle";
			break;
        case 1:
            ret = "keyboard_simeji_alphabet_flick";
            break;
		case 2:
			ret = "keyboard_simeji_alphabet_flick";
			break;
		case 3:
			ret = "keyboard_simeji_alphabet_qwerty";
			break;
		case 4:
			ret = "keyboard_simeji_alphabet_qwerty_ex";
			break;
		case 5:
			ret = "keyboard_simeji_alphabet_azerty";
			break;
		}
		return ret;
	}
	
	/**
	 * Any string other than the qwerty one maps to position 0, the same as flick.
	 */
	private int getNumIndex(String keyboardMode) {
		return keyboardMode.equals("keyboard_simeji_num_flick")?
				SYMBOL_KEYBOARD.FLICK.ordinal(): (keyboardMode.equals("keyboard_simeji_num_qwerty")?
						SYMBOL_KEYBOARD.QWERTY.ordinal() : 0 );
	}
	
	private String getNumString(int index) {
		String ret = null;
		switch (index) {
		case 0:
			ret = "keyboard_simeji_num_flick";
			break;
        case 1:
            ret = "keyboard_simeji_num_qwerty";
            break;
		}
		return ret;
	}
	
	/**
	 * Saves the layout at position for the current type. For example, portrait Japanese position 1
	 * stores "keyboard_simeji_flick" with flick_simple_keytop false, which getJaIndex reads back
	 * as 1.
	 */
	private void changeDetail(int position) {
		int type = mLanguage | mScreen;
		String setString;
		switch (type) {
		case TYPE_LAND_JA:
			setString = getJaLandString(position);
			configChagneListener.updateString(KEY_KEYBOARD_JA_LAND, setString);
			// Only the two flick positions touch the guide flag. Other layouts leave its last
			// value in place for the next time flick is chosen.
			if (position == JA_LAND_KEYBOARD.FLICK_GUIDE.ordinal()) {
				configChagneListener.updateBoolean(KEY_JA_GUIDE, false);
			} else if (position == JA_LAND_KEYBOARD.FLICK.ordinal()) {
				configChagneListener.updateBoolean(KEY_JA_GUIDE, true);
			}
			break;
		case TYPE_PORT_JA:
			setString = getJaString(position);
			configChagneListener.updateString(KEY_KEYBOARD_JA_PORT, setString);
			if (position == JA_PORT_KEYBOARD.FLICK_GUIDE.ordinal()) {
				configChagneListener.updateBoolean(KEY_JA_GUIDE, false);
			} else if (position == JA_PORT_KEYBOARD.FLICK.ordinal()) {
				configChagneListener.updateBoolean(KEY_JA_GUIDE, true);
			}
			break;
		case TYPE_LAND_EN:
			setString = getEnString(position);
			configChagneListener.updateString(KEY_KEYBOARD_EN_LAND, setString);
			if (position == EN_KEYBOARD.FLICK_GUIDE.ordinal()) {
				configChagneListener.updateBoolean(KEY_EN_GUIDE, false);
			} else if (position == EN_KEYBOARD.FLICK.ordinal()) {
				configChagneListener.updateBoolean(KEY_EN_GUIDE, true);
			}
			break;
		case TYPE_PORT_EN:
			setString = getEnString(position);
			configChagneListener.updateString(KEY_KEYBOARD_EN_PORT, setString);
			if (position == EN_KEYBOARD.FLICK_GUIDE.ordinal()) {
				configChagneListener.updateBoolean(KEY_EN_GUIDE, false);
			} else if (position == EN_KEYBOARD.FLICK.ordinal()) {
				configChagneListener.updateBoolean(KEY_EN_GUIDE, true);
			}
			break;
		case TYPE_LAND_NUM:
			setString = getNumString(position);
			configChagneListener.updateString(KEY_KEYBOARD_NUM, setString);
			break;
		case TYPE_PORT_NUM:
			setString = getNumString(position);
			configChagneListener.updateString(KEY_KEYBOARD_NUM, setString);
			break;
		}
		// The refresh flag is set after every selection, whatever the type.
		configChagneListener.updateBoolean("key_iskeyboard_refresh", true);
		// Building the new detail view also removes any detail view still attached, so a new
		// selection starts collapsed.
		mDetailView = getDetailView(position);
	}
	
	private OnClickListener mClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.keyboard_detail_title:
			    UserLog.addCount(391);
                int position = mGallery.getSelectedItemPosition();
                // This call passes false so the open detail view is not removed. It is used to
                // test whether this position has a detail view, and it also updates the title's
                // text and visibility.
                if (getDetailView(position, false) != null) {
                	// toggles the detail view kept from the last selection
                	View view = mDetailView;
					// The tag lookup tells whether the detail view is attached. If it is, it is
					// collapsed; otherwise it is inserted first in the container and the title is
					// marked selected.
					if (mContainer.findViewWithTag(TAG_DETAILVIEW) != null && view != null) {
						mTitle.setSelected(false);
						mContainer.removeView(view);								
					} else {
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						mContainer.addView(view, 0, param);
						mTitle.setSelected(true);
					}
                }
				break;
			}
		}
	};
	
	private View getDetailView(int position) {
		return getDetailView(position, true);
	}
	
	/**
	 * Creates a new detail view only for flick, toggle and bell positions in Japanese and for
	 * toggle and flick in English. Every other position returns null. The title text is set to
	 * match the layout that has a detail view.
	 */
	private View getDetailView(int position, boolean isRemoveView) {
		View view = null;
		String format = getContext().getString(R.string.keyboard_setting_detail);
		String text;
		// language 0: Japanese, 1: English
		if (mLanguage == 0 && mScreen == TYPE_PORT_JA) {
			switch (position) {
			case 0: // FLICK
			case 1: // FLICK_GUIDE
				view = new KeyboardFlickDetailView(getContext(), KeyboardFlickDetailView.LANGUAGE_JA, configChagneListener);
				text = String.format(format, getContext().getString(R.string.preference_keyboard_simeji_ja_flick));
				mTitle.setText(text);
				break;
			case 2: // TOGGLE
				view = new KeyboardToggleDetailView(getContext(), KeyboardToggleDetailView.LANGUAGE_JA, configChagneListener, mScreen);
				text = String.format(format, getContext().getString(R.string.preference_keyboard_simeji_ja_toggle));
				mTitle.setText(text);
				break;
			case 3: // BELL
				view = new KeyboardBellDetailView(getContext(), configChagneListener);
				text = String.format(format, getContext().getString(R.string.preference_keyboard_simeji_ja_bell));
				mTitle.setText(text);
				break;
			}
		} else if (mLanguage == 1) {
			switch (position) {
			case 0: // TOGGLE
				view = new KeyboardToggleDetailView(getContext(), KeyboardToggleDetailView.LANGUAGE_EN, configChagneListener, mScreen);
				text = String.format(format, getContext().getString(R.string.preference_keyboard_simeji_ja_toggle));
				mTitle.setText(text);
				break;
			case 1: // FLICK
			case 2: // FLICK_GUIDE
				view = new KeyboardFlickDetailView(getContext(), KeyboardFlickDetailView.LANGUAGE_EN, configChagneListener);
				text = String.format(format, getContext().getString(R.string.preference_keyboard_simeji_ja_flick));
				mTitle.setText(text);
				break;
			}
		} else if (mLanguage == 0 && mScreen == TYPE_LAND_JA) {
			switch (position) {
			case 0: // FLICK
			case 1: // FLICK_GUIDE
				view = new KeyboardFlickDetailView(getContext(), KeyboardFlickDetailView.LANGUAGE_JA, configChagneListener);
				text = String.format(format, getContext().getString(R.string.preference_keyboard_simeji_ja_flick));
				mTitle.setText(text);
				break;
			case 2: // TOGGLE
				view = new KeyboardToggleDetailView(getContext(), KeyboardToggleDetailView.LANGUAGE_JA, configChagneListener, mScreen);
				text = String.format(format, getContext().getString(R.string.preference_keyboard_simeji_ja_toggle));
				mTitle.setText(text);
				break;
			}
		}
		if (isRemoveView) {
			// The tag check keeps a removal from being attempted when the stored view is not in
			// the container.
			if (mContainer.findViewWithTag(TAG_DETAILVIEW) != null && mDetailView != null) {
				mContainer.removeView(mDetailView);
				mTitle.setSelected(false);
			}
		}
		// Hiding the title when there is no detail view also leaves nothing visible to tap for the
		// toggle in mClick.
		if (view == null) {
			mTitle.setVisibility(View.INVISIBLE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			// The tag is what findViewWithTag looks for to find out whether the detail view is
			// attached.
			view.setTag(TAG_DETAILVIEW);
		}
		return view;
	}
	
	/**
	 * The index is looked up from the new type before the fields change. The fields must then be
	 * assigned before setType, initIndex and initGallerySelected, because those read mLanguage |
	 * mScreen.
	 */
	public void setLanguageAndScreen(int language, int screen) {
		int index = getIndex(language | screen);
		mLanguage = language;
		mScreen = screen;
		mAdapter.setLanguageAndScreen(language, screen, index);
		mPlaceView.setType(mLanguage | mScreen);
		// The title row is picked by type code and the entry by the stored index.
		mKeyboardName.setText(KeyboardGalleryAdapter.KEYBOARD_TITLEID[mLanguage | mScreen][index]);
		mSizeView.setType(language | screen);
		initIndex(index);
		initGallerySelected();
	}
	
	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public KeyboardColorView getColorView() {
		return mColorView;
	}
}
