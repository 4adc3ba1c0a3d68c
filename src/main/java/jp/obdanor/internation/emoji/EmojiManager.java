/*
 * Shows an emoji picker in place of the keyboard, inside a frame owned by the input method.
 * attachLayout first checks that the current language package is signed with the same key as this
 * app. It then loads five category lists by reflection from that package and builds a six-page
 * ViewPager: recents first, then one grid per category, each page tied to the tab at the same
 * index. Tapping an emoji commits its text to the current input connection, and category taps also
 * move it to the front of the recents list. Recents and the last page are kept in shared
 * preferences, and release() clears everything and drops the singleton so the next getInstance
 * starts fresh.
 */
package jp.obdanor.internation.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;

import com.talrabex.android.input.riyu.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.co.cymera.openwnn.OpenWnn;

public class EmojiManager{
	/**
	 * Lazily created single instance; release() sets it back to null so a later getInstance builds
	 * a new manager.
	 */
	private static EmojiManager mInstance = null;
	private int itemHeight = 0;
	private ViewPager emojisPager;
	private ImageButton[] mEmojiTabs;
	private ImageButton mReturnTab;
	private ImageButton mDeleteTab;
	private int mEmojiTabLastSelectedIndex = 0;
	private EmojiconAdapter mRecentsAdapter;
	private OpenWnn mWnn;
	private View mEmojiLayout;
	private List<View> mListViews;
	private FrameLayout mContentLayout;
	private Context pkgContext;
	/**
	 * Each list holds pairs of (drawable id in the language package, emoji text); initEmojiRes
	 * replaces the five category lists with the ones returned by reflection.
	 */
	private ArrayList<Pair<Integer, String>> mPeopleData = new ArrayList<>();
	private ArrayList<Pair<Integer, String>> mSymbolsData = new ArrayList<>();
	private ArrayList<Pair<Integer, String>> mObjectsData = new ArrayList<>();
	private ArrayList<Pair<Integer, String>> mPlacesData = new ArrayList<>();
	private ArrayList<Pair<Integer, String>> mNatureData = new ArrayList<>();
	private ArrayList<Pair<Integer, String>> mRecentsData = new ArrayList<>();
	/**
	 * Becomes true only when initEmojiRes finishes without an exception; attachLayout does nothing
	 * beyond inflating and looking up views while it is false.
	 */
	private boolean mInited = false;

	public static EmojiManager getInstance(){
		if(mInstance == null){
			mInstance = new EmojiManager();
		}
		return mInstance;
	}

	/**
	 * Must run before any other instance method, since it sets mWnn, mContentLayout and the views
	 * the rest of the class uses.
	 */
	public void attachLayout(FrameLayout contentLayout, OpenWnn wnn){
		mContentLayout = contentLayout;
		mWnn = wnn;
		mEmojiLayout = View.inflate(mWnn.getApplicationContext(), R.layout.ext_emojicons, null);
		mListViews = new ArrayList<>();
		mEmojiTabs = new ImageButton[6];
		mEmojiTabs[0] = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_tab_0_recents);
		mEmojiTabs[1] = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_tab_1_people);
		mEmojiTabs[2] = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_tab_2_nature);
		mEmojiTabs[3] = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_tab_3_objects);
		mEmojiTabs[4] = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_tab_4_cars);
		mEmojiTabs[5] = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_tab_5_punctuation);
		mReturnTab = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_tab_return);
		mDeleteTab = (ImageButton) mEmojiLayout.findViewById(R.id.emojis_delete);
		emojisPager = (ViewPager) mEmojiLayout.findViewById(R.id.emojis_pager);

		// Tab icons are set inside initEmojiRes, so the tab views must be looked up before this
		// call.
		initEmojiRes();
		if(mInited) {
			loadRecents();
			// The recents grid commits text but does not reorder recents, so tapping a recent
			// emoji leaves the list as it is.
			mRecentsAdapter = new EmojiconAdapter(mWnn.getApplicationContext(),pkgContext,mRecentsData);
			mRecentsAdapter.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Pair<Integer, String> tag = (Pair<Integer, String>) v.getTag();
					mWnn.getCurrentInputConnection().commitText(tag.second, 1);
				}
			});
			// Page order here must match mEmojiTabs order: page i is selected by tab i and
			// highlights tab i in onPageSelected.
			addNewGridView(mRecentsAdapter);
			addNewGridView(mPeopleData);
			addNewGridView(mNatureData);
			addNewGridView(mObjectsData);
			addNewGridView(mPlacesData);
			addNewGridView(mSymbolsData);

			for (int i = 0; i < mEmojiTabs.length; i++) {
				final int position = i;
				mEmojiTabs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emojisPager.setCurrentItem(position);
						SharedPreferences prefs = mWnn.getSharedPreferences(EmojiManager.PREFERENCE_NAME,Context.MODE_PRIVATE);
						// Persists the last selected tab index under PREF_PAGE so the next
						// attachLayout can reopen that page.
						prefs.edit().putString(PREF_PAGE, String.valueOf(mEmojiTabLastSelectedIndex)).commit();
					}
				});
			}

			emojisPager.setAdapter(new EmojiPagerAdapter(mListViews));
			emojisPager.setOnPageChangeListener(new EmojiOnPageChangeListener());
			mReturnTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					release();
					mContentLayout.setVisibility(View.GONE);
				}
			});
			// Each repeat sends a DEL down/up pair; nothing is sent when no input connection is
			// bound.
			mDeleteTab.setOnTouchListener(new RepeatListener(1000,50,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mWnn.getCurrentInputConnection() != null){
						mWnn.getCurrentInputConnection().sendKeyEvent(
								new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						mWnn.getCurrentInputConnection().sendKeyEvent(
								new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
					}
				}
			})
			);
			String str;
			// With no recents the picker opens on the people page (index 1) instead of an empty
			// grid; otherwise the saved page is used.
			if(mRecentsData.size() == 0){
				mEmojiTabLastSelectedIndex = 1;
			}
			else{
				str = mWnn.getSharedPreferences(
						EmojiManager.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(EmojiManager.PREF_PAGE, "0");
				mEmojiTabLastSelectedIndex = Integer.parseInt(str);
			}
			// Guards against a stored index outside the six tabs, for example "7", which falls
			// back to page 0.
			if(mEmojiTabLastSelectedIndex < 0 || mEmojiTabLastSelectedIndex >= mEmojiTabs.length){
				mEmojiTabLastSelectedIndex = 0;
			}
			emojisPager.setCurrentItem(mEmojiTabLastSelectedIndex);
			mEmojiTabs[mEmojiTabLastSelectedIndex].setSelected(true);
			viewInit();
		}
	}

	private void viewInit() {
		if(mContentLayout != null && mWnn != null && mEmojiLayout != null) {
			mContentLayout.removeAllViews();
			int h = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, h);
			// Splits the keyboard height, minus the top margin, into three rows; for example h=900
			// and a 30px margin give itemHeight 290.
			itemHeight = (h - mContentLayout.getContext().getResources().getDimensionPixelSize(R.dimen.instruction_margin_top))
					/3;
			// The emoji layout takes the full keyboard height and replaces whatever the content
			// frame held before.
			mContentLayout.addView(mEmojiLayout, params);
		}
	}

	void initEmojiRes() {
		try{
			String lanPackageName = KeyboardManager.getInstance().getCurLanPackageName();
			// The package is loaded with its code included, so it is used only when its signature
			// matches this app's package; a mismatch throws, ends up in the catch and leaves
			// mInited false.
			if (mWnn.getPackageManager().checkSignatures(mWnn.getPackageName(), lanPackageName)
					!= PackageManager.SIGNATURE_MATCH) {
				throw new SecurityException("Package signature mismatch: " + lanPackageName);
			}
			pkgContext = mWnn.createPackageContext(lanPackageName,Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
			Object newInstance = pkgContext.getClassLoader().loadClass("jp.obdanor.emoji.EmojiData").newInstance();
			// Each getter is expected to return an ArrayList of Pair<Integer, String>; any other
			// type fails the cast, is caught below and leaves mInited false.
			mPeopleData = (ArrayList<Pair<Integer, String>>)(newInstance.getClass().getMethod("getPeopleData")).invoke(newInstance,(Object[])null);
			mNatureData = (ArrayList<Pair<Integer, String>>)(newInstance.getClass().getMethod("getNatureData")).invoke(newInstance,(Object[])null);
			mObjectsData = (ArrayList<Pair<Integer, String>>)(newInstance.getClass().getMethod("getObjectData")).invoke(newInstance,(Object[])null);
			mPlacesData = (ArrayList<Pair<Integer, String>>)(newInstance.getClass().getMethod("getPlaceData")).invoke(newInstance,(Object[])null);
			mSymbolsData = (ArrayList<Pair<Integer, String>>)(newInstance.getClass().getMethod("getSymbolData")).invoke(newInstance,(Object[])null);
			mInited = true;

			String[] tabIconName = new String[]{
				"ic_emoji_recent_light",
				"ic_emoji_people_light",
				"ic_emoji_nature_light",
				"ic_emoji_objects_light",
				"ic_emoji_places_light",
				"ic_emoji_symbols_light"};
			Resources res = pkgContext.getResources();
			// A missing tab icon (id 0) keeps the layout's own image for that tab.
			for (int i = 0; i < tabIconName.length; i++){
				int id = res.getIdentifier(tabIconName[i],"drawable",KeyboardManager.getInstance().getCurLanPackageName());
				if(id != 0) {
					Drawable drawable = res.getDrawable(id);
					if(drawable != null){
						mEmojiTabs[i].setImageDrawable(drawable);
                    }
				}
			}
			int resReturnId = res.getIdentifier("ic_emoji_return_light","drawable",KeyboardManager.getInstance().getCurLanPackageName());
			// Unlike the tab icons, these ids are not checked: getDrawable(0) throws
			// Resources.NotFoundException, which the catch turns into mInited false even though
			// the data already loaded.
			mReturnTab.setImageDrawable(res.getDrawable(resReturnId));
			int resBackSpaceId = res.getIdentifier("ic_emoji_delete_light","drawable",KeyboardManager.getInstance().getCurLanPackageName());
			mDeleteTab.setImageDrawable(res.getDrawable(resBackSpaceId));
		}catch (Exception e){
			mInited = false;
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a category list in an adapter whose taps commit the emoji and update recents, then
	 * adds its grid as the next pager page.
	 */
	private void addNewGridView(ArrayList<Pair<Integer, String>> data){

		EmojiconAdapter adapter = new EmojiconAdapter(mWnn.getApplicationContext(),pkgContext,data);
		adapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Pair<Integer, String> tag = (Pair<Integer, String>) v.getTag();
				mWnn.getCurrentInputConnection().commitText(tag.second,1);
				// save to recents
				if(mRecentsData != null) {
					// Pair equality compares both the icon id and the text, so an emoji already
					// present is moved rather than duplicated; for example, tapping B with recents
					// [A, B] gives [B, A].
					if(mRecentsData.contains(tag)) {
						mRecentsData.remove(tag);
					}
					mRecentsData.add(0, tag);
					mRecentsAdapter.notifyDataSetChanged();
					saveRecents();
				}
			}
		});
		addNewGridView(adapter);
	}

	private void addNewGridView(EmojiconAdapter adapter){
		View view = View.inflate(mWnn.getApplicationContext(), R.layout.ext_emojicon_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
		gridView.setAdapter(adapter);
		// The grid itself, not the inflated wrapper, becomes the page view, so the pager adapter
		// adds it directly.
		mListViews.add(gridView);
	}

	/**
	 * PREF_PAGE holds the last tab index as a string; PREF_RECENTS holds code points joined by
	 * '#', newest first.
	 */
	private static final String PREFERENCE_NAME = "emojicon";
	private static final String PREF_PAGE = "recent_page";
	private static final String PREF_RECENTS = "recent_emojis";

	/**
	 * Rebuilds recents from PREF_RECENTS, so it must run after initEmojiRes has set pkgContext; an
	 * empty string yields no tokens and an empty list.
	 */
	private void loadRecents() {
		String str = mWnn.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PREF_RECENTS ,"");
		StringTokenizer tokenizer = new StringTokenizer(str, "#");
		while (tokenizer.hasMoreTokens()) {
			try {
				int codePoint = Integer.parseInt(tokenizer.nextToken());
				String text = null;
				// A BMP code point such as 65 becomes a single char "A"; a supplementary one such
				// as 128512 becomes a surrogate pair via toChars.
				if(Character.charCount(codePoint) == 1){
					text = String.valueOf((char) codePoint);
				}else{
					text = new String(Character.toChars(codePoint));
				}

				try{
					Object newInstance = pkgContext.getClassLoader().loadClass("jp.obdanor.emoji.EmojiData").newInstance();
					Method method = newInstance.getClass().getMethod("getIconId",String.class);
					int icon = (int)method.invoke(newInstance,(Object[])(new String[]{text}));
					// Entries whose text the language package does not recognize (icon id 0) are
					// dropped; a bad number or a reflection failure skips only that token.
					if(icon != 0)
					{
						Pair<Integer, String> emoji = new Pair<>(icon, text);
						mRecentsData.add(emoji);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores only the first code point of each emoji text; for example, recents ["😀", "A"] are
	 * saved as "128512#65".
	 */
	private void saveRecents(){
		StringBuilder str = new StringBuilder();
		int c = mRecentsData.size();
		for (int i = 0; i < c; i++) {
			Pair<Integer, String> emoji = mRecentsData.get(i);
			str.append(emoji.second.codePointAt(0));
			if (i < c - 1) {
				str.append('#');
			}
		}
		SharedPreferences prefs = mWnn.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		prefs.edit().putString(PREF_RECENTS, str.toString()).commit();
	}

	public void release(){
		// Does nothing unless attachLayout has run since the last release, since it is the only
		// place these three fields are set.
		if(mContentLayout != null && mEmojiLayout != null && mWnn != null){
			mPeopleData.clear();
			mNatureData.clear();
			mSymbolsData.clear();
			mPlacesData.clear();
			mObjectsData.clear();
			mRecentsData.clear();
			mListViews.clear();
			mListViews = null;
			emojisPager.removeAllViews();
			mContentLayout.removeAllViews();
			mEmojiLayout = null;
			mWnn = null;
			mContentLayout.setVisibility(View.GONE);
			mInstance = null;
			mInited = false;
		}
	}

	/**
	 * Serves the prebuilt page views; instantiateItem returns the view itself as the page key,
	 * which is why isViewFromObject compares by identity.
	 */
	public class EmojiPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public EmojiPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; the page to reopen comes from PREF_PAGE instead.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public class EmojiOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reselecting the current page changes nothing, so no tab is deselected and then
			// selected again.
			if(mEmojiTabLastSelectedIndex == position){
				return;
			}

			switch(position){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Only positions 0 to 5, the six tabs, move the highlight;
				// mEmojiTabLastSelectedIndex is what the tab click listener later persists.
				if(mEmojiTabLastSelectedIndex >= 0 && mEmojiTabLastSelectedIndex < mEmojiTabs.length) {
					mEmojiTabs[mEmojiTabLastSelectedIndex].setSelected(false);
				}
				mEmojiTabs[position].setSelected(true);
				mEmojiTabLastSelectedIndex = position;
				break;
			}
		}
	}
}
