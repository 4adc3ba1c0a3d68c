/*
 * Supplies the emoji keyboard's symbol pages: a recent-use history page followed by nine category
 * pages, read from string-array resources. The emoji set (common, global, one of three carrier
 * sets, or none) is picked once from the API level and device strings and cached in a static
 * field, so init must run before loadData, and loadHistory or mergeHistory must run before
 * loadData so that page 0 is set. The history and the pages are static and shared by every
 * instance. Each history change moves an entry to the front and is saved under a separate history
 * key.
 */
package com.talrabex.android.input.riyu.symbol.data;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.ISymbolPage;
import com.talrabex.android.input.riyu.symbol.NormalSymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolWord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Emoji Data Manager.
 */
public class EmojiSymbolDataManager extends AbstractSymbolDataManager {
	public enum EmojiType { docomo, au, softbank, global, common, NULL }

	public static final String SYMBOL_EMOJI = "emoji";

	private static final String SYMBOL_HISTORY_EMOJI = "history_" + SYMBOL_EMOJI;

	// Emoji type
	protected static EmojiType mEmojiType;

	// Symbol categories titles
	public static final int[] EMOJI_CATEGORY = { -1,
			R.string.symbol_emoji_category_face,
			R.string.symbol_emoji_category_emotion,
			R.string.symbol_emoji_category_play,
			R.string.symbol_emoji_category_food,
			R.string.symbol_emoji_category_life,
			R.string.symbol_emoji_category_street,
			R.string.symbol_emoji_category_work,
			R.string.symbol_emoji_category_nature,
			R.string.symbol_emoji_category_figure
	};
	public static final int[] EMOJI_COMMON_CATEGORY = { -1,
			R.string.symbol_emoji_common_face,
			R.string.symbol_emoji_common_emotion,
			R.string.symbol_emoji_common_play,
			R.string.symbol_emoji_common_food,
			R.string.symbol_emoji_common_life,
			R.string.symbol_emoji_common_street,
			R.string.symbol_emoji_common_work,
			R.string.symbol_emoji_common_nature,
			R.string.symbol_emoji_common_figure
	};

	// Symbols arrays
	private static ArrayList<SymbolWord> mEmojiHistorys;
	/**
	 * Built once per process; stays non-null but empty if the emoji type was unknown or NULL when
	 * loadData ran.
	 */
	private static ArrayList<ArrayList<SymbolWord>> mEmojiSymbols;

	@Override
	public void init(Context context) {
		getEmojiType(context);
	}

	@Override
	public void loadData(Context context) {
		// Once the list exists it is never rebuilt, so a type chosen later is not applied to the
		// pages.
		if (mEmojiSymbols == null) {
			mEmojiSymbols = new ArrayList<ArrayList<SymbolWord>>();

			if (mEmojiType != null) {
				switch (mEmojiType) {
				case NULL:
					return;
				case docomo:
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo1));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo2));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo3));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo4));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo5));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo6));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo7));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo8));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_docomo9));
					break;
				case au:
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au1));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au2));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au3));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au4));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au5));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au6));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au7));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au8));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_au9));
					break;
				case softbank:
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank1));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank2));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank3));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank4));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank5));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank6));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank7));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank8));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_softbank9));
					break;
				case global:
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global1));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global2));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global3));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global4));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global5));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global6));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global7));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global8));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_global9));
					break;
				case common:
					mEmojiSymbols.add(getSymbolEmoji(context, R.array.emoji_common1));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common2));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common3));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common4));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common5));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common6));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common7));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common8));
					mEmojiSymbols.add(getSymbolEmoji(context,R.array.emoji_common9));
					break;
				default:
					break;
				}
				// Page 0 holds the same list object as mEmojiHistorys, so addToHistory's in-place
				// edits show on it, but a later reassignment by loadHistory or mergeHistory does
				// not.
				mEmojiSymbols.add(0, mEmojiHistorys);
			}
		}
	}

	@Override
	public void mergeHistory(Context context) {
		// Entries saved under the plain "emoji" key are folded into the newer "history_emoji" list
		// here.
		ArrayList<String> historyList = loadList(context, SYMBOL_EMOJI);

		// The au, softbank and NULL types, and an unset type, share the docomo default history.
		if (mEmojiType == EmojiType.global)
			mEmojiHistorys = getSymbolEmoji(context,R.array.emoji_global0);
		else if(mEmojiType == EmojiType.common)
			mEmojiHistorys = getSymbolEmoji(context, R.array.emoji_common0);
		else
			mEmojiHistorys = getSymbolEmoji(context,R.array.emoji_docomo0);

		ArrayList<SymbolWord> newList = mEmojiHistorys;

		String historyKey = SYMBOL_HISTORY_EMOJI;

		if (historyKey.length() > 0 && historyList != null && newList != null) {
			// Merge at most the first 20 entries of the old list, oldest first
			int i;
			if (historyList.size() > 20) {
				i = 19;
			} else {
				i = historyList.size() - 1;
			}

			// Walking backwards and inserting each entry at the front keeps the old order ahead of
			// the defaults: old [A,B,C] with defaults [X,B] gives [C,X,B], then [B,C,X] after the
			// duplicate B is removed, then [A,B,C,X].
			for (; i >= 0; i--) {
				SymbolWord wnnWord = new SymbolWord();
				wnnWord.candidate = historyList.get(i);

				// A return of -1 means no equal entry is already in the list.
				int index = getListDuplicateItme(newList, wnnWord);
				if (index != -1) {
					newList.remove(index);
				}
				newList.add(0, wnnWord);
			}
			saveHistory(context, historyKey, newList);
		}
	}

	@Override
	public void loadHistory(Context context) {
		// Falls back to the default set only when nothing has been saved under the history key.
		mEmojiHistorys = loadHistory(context, SYMBOL_HISTORY_EMOJI);
		if (mEmojiHistorys == null) {
			if (mEmojiType == EmojiType.global)
				mEmojiHistorys = getSymbolEmoji(context, R.array.emoji_global0);
			else if(mEmojiType == EmojiType.common)
				mEmojiHistorys = getSymbolEmoji(context, R.array.emoji_common0);
			else
				mEmojiHistorys = getSymbolEmoji(context, R.array.emoji_docomo0);
			
		}
	}

	@Override
	public void addToHistory(Context context, SymbolWord word) {
		ArrayList<SymbolWord> temp = mEmojiHistorys;
		String historyKey = SYMBOL_HISTORY_EMOJI;
		// An empty or unloaded history is left unchanged and is not saved.
		if (historyKey.length() > 0 && temp != null && temp.size() != 0) {
            // A word already in the list is moved rather than copied, so the size grows by at most
            // one per call.
            int index = getListDuplicateItme(temp, word);
            if (index != -1) {
                temp.remove(index);
            }
            temp.add(0, word);
            // Only one entry is dropped per call, which holds the cap at 40 as long as the list
            // was at most 40 before the call: with 40 entries and a new word, 41 becomes 40 by
            // dropping the oldest.
            if (temp.size() > 40) {
                temp.remove(temp.size() - 1);
            }
			saveHistory(context, historyKey, temp);
		}
	}
	
	@Override
	public List<ISymbolPage> getSymbolPages(Context context) {
		List<ISymbolPage> pages = new ArrayList<ISymbolPage>();

		// Before loadData runs, no pages are returned.
		if(mEmojiSymbols != null) {
			final int pageCount = mEmojiSymbols.size();

			for (int i = 0; i < pageCount; i++) {
				// The position i is passed to the page, so page 0 is the history page.
				NormalSymbolPage page = new NormalSymbolPage(context, mEmojiSymbols.get(i), i);
				page.setFullLine(false);
				pages.add(page);
			}
		}

		return pages;
	}
	
	@Override
	public int[] getCategoryTitles() {
		// An unset type falls through to the carrier titles.
		return EmojiType.global == mEmojiType || EmojiType.common == mEmojiType ? EMOJI_COMMON_CATEGORY : EMOJI_CATEGORY;
	}

	public static EmojiType getEmojiType(Context context) {
		// With a null context and no cached type this returns null; once set, the type is never
		// recomputed.
		if (context != null && mEmojiType == null) {
			caseEmoji(context);
		}

		return mEmojiType;
	}

	// Picks the emoji set from the API level, the device model and the carrier/device strings
	private static void caseEmoji(Context context) {
		// From KitKat on, the common set is always used, whatever the device strings are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mEmojiType = EmojiType.common;
		} else {
			if (mEmojiType == null) {
				String name = carrierName(context);

				// The ordering of these tests matters because they match substrings of one
				// lowercase string: a string containing both "sc-" and "kddi" is classed as docomo
				// because that test comes first.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && isGlobalEmojiWhiteList(android.os.Build.MODEL)) {
					mEmojiType = EmojiType.global;
				} else if (name.contains("htc") || name.contains("htl21") ||
						name.contains("hti") || name.contains("isw11sc")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mEmojiType = EmojiType.global;
					} else {
						mEmojiType = EmojiType.NULL;
					}
				} else if (name.contains("docomo") || name.contains("sc-") ||
						name.contains("so-") || name.contains("l-")){
					mEmojiType = EmojiType.docomo;
				} else if (name.contains("au") || name.contains("kddi")) {
					mEmojiType = EmojiType.au;
				} else if (name.contains("bank") || name.contains("sbm")) {
					mEmojiType = EmojiType.softbank;
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mEmojiType = EmojiType.global;
					} else {
						mEmojiType = EmojiType.NULL;
					}
				}
			}
		}
	}

	private static String carrierName(Context context) {
		// The Build fields are joined with spaces so that substrings such as "sc-" can match
		// inside any one of them.
		String name = Build.BRAND + " " + Build.FINGERPRINT + " "
				+ Build.DEVICE + " " + Build.MODEL + " " + 
				Build.PRODUCT + " ";
		// On any exception, such as a missing telephony service, the stack trace is printed and
		// the name is returned without the operator part.
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			name = name + telephonyManager.getSimOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Lowercasing lets the caller compare against lowercase literals.
		return name.toLowerCase(Locale.getDefault());
	}

	private static boolean isGlobalEmojiWhiteList(String model) {
		// Case-insensitive exact matches on the model string; a null model gives false.
		return"WX10K".equalsIgnoreCase(model)
				|| "KYL22".equalsIgnoreCase(model)
				|| "KYY21".equalsIgnoreCase(model)
				|| "201K".equalsIgnoreCase(model)
				|| "202K".equalsIgnoreCase(model)
				|| "SO-02F".equalsIgnoreCase(model)
				|| "HTX21".equalsIgnoreCase(model)
				|| "HTL22".equalsIgnoreCase(model)
				|| "SAMSUNG-SM-G900A".equalsIgnoreCase(model)
				|| "F-10D".equalsIgnoreCase(model)
				|| "SCL22".equalsIgnoreCase(model)
				|| "SOL22".equalsIgnoreCase(model)
				|| "HTL21".equalsIgnoreCase(model)
				|| "DMO15K".equalsIgnoreCase(model)
				|| "HTX21".equalsIgnoreCase(model)
				|| "KYY22".equalsIgnoreCase(model)
				|| "LGL23".equalsIgnoreCase(model)
				|| "LGL22".equalsIgnoreCase(model);
	}

	/**
	 * Builds a new list on every call, wrapping each string of the array in a SymbolWord in array
	 * order, so edits to a returned list never change the resource data.
	 */
	private ArrayList<SymbolWord> getSymbolEmoji(Context context, int dataId) {
        String[] arr = context.getResources().getStringArray(dataId);
        final int size = arr.length;
        ArrayList<SymbolWord> emojiStr = new ArrayList<SymbolWord>(size);

        SymbolWord word;
        for (int i = 0; i < size; i++) {
            word = new SymbolWord();
            word.candidate = arr[i];
            emojiStr.add(i, word);
        }

        return emojiStr;
    }
}
