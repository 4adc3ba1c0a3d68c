/*
 * Keeps the user's fixed phrases in memory as a process-wide singleton list and mirrors each
 * change to a private app file. loadDataFromFile replaces the list with the file contents. In the
 * file, each phrase is followed by a line holding only a separator token, so multi-line phrases
 * survive. The add, edit and remove methods change the list, then notifyDataChanged rewrites the
 * file and calls the registered Callback. release clears the list and drops the singleton, so
 * later callers must call getInstance again and reload.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Context;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FixedPhraseManager {
	public static final String FIXED_PHRASE_USER_DICTIONARY_FILE = "fixedPhrase.dat";

	/**
	 * Limits only addFixedPhrase: with 100 phrases stored, an add is refused with a toast, while
	 * edits still go through.
	 */
	public static final int MAX_SIZE = 100;
	/**
	 * Written on its own line after every phrase. A phrase line equal to this token would be split
	 * on reload.
	 */
	private static final String	SEPARATOR	= "====----****----====";

	private static FixedPhraseManager sInstance;

	private Context mContext;
	private List<String> mFixedPhrases;
	/**
	 * Chooses which UserLog counter, 789 or 790, an add or edit records.
	 */
	private boolean mFromPage;

	private Callback mCallback;

	private FixedPhraseManager(Context context) {
		mContext = context;
		mFixedPhrases = new ArrayList<String>();
	}

	/**
	 * Double-checked creation: the first caller's context is kept, and contexts passed later are
	 * ignored.
	 */
	public static FixedPhraseManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (FixedPhraseManager.class) {
				if (sInstance == null) {
					sInstance = new FixedPhraseManager(context);
				}
			}
		}
		return sInstance;
	}

	public void setFromPage(boolean fromPage) {
		mFromPage = fromPage;
	}

	public void loadDataFromFile() {
		// The list is cleared first, so a missing file leaves it empty instead of keeping stale
		// entries.
		mFixedPhrases.clear();

		FileInputStream fi = null;
		try {
			fi = mContext.openFileInput(FIXED_PHRASE_USER_DICTIONARY_FILE);
			mFixedPhrases.addAll(loadFixedPhrase(fi));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lines are collected with "\n" until a separator line, then the trailing newline is dropped.
	 * For example, "a", "b", separator gives "a\nb". Text after the last separator is discarded. A
	 * separator with nothing before it makes substring(0, -1) throw, and the catch ends reading
	 * with only the phrases gathered so far.
	 */
	private LinkedList<String> loadFixedPhrase(InputStream is) {
		LinkedList<String> results = new LinkedList<String>();
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			ir = new InputStreamReader(is);
			br = new BufferedReader(ir);
			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				if (line.equals(SEPARATOR)) {
					String aa = sb.toString();
					results.add(aa.substring(0, aa.length() - 1)); // remove last return line string.
					sb.setLength(0);
				} else {
					sb.append(line).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ir != null) {
				try {
					ir.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}

	public void saveDataToFile() {
		if (mFixedPhrases == null) {
			return;
		}
		// An empty list deletes the file rather than writing an empty one, and a later load then
		// sees FileNotFoundException and stays empty.
		if (mFixedPhrases.size() == 0) {
			File f = mContext.getFileStreamPath(FIXED_PHRASE_USER_DICTIONARY_FILE);
			if (f.exists()) {
				f.delete();
			}
			return;
		}

		FileOutputStream fo = null;
		OutputStreamWriter ow = null;
		BufferedWriter bw = null;
		try {
			fo = mContext.openFileOutput(FIXED_PHRASE_USER_DICTIONARY_FILE, Context.MODE_PRIVATE);
			ow = new OutputStreamWriter(fo);
			bw = new BufferedWriter(ow);
			int count = 0;
			for (String aa : mFixedPhrases) {
				bw.write(aa);
				// A newline is added only when missing, and the loader strips exactly one, so
				// "x\n" is saved as "x\n" plus separator and reloads as "x".
				if (!aa.endsWith("\n")) {
					bw.write("\n");
				}
				bw.write(SEPARATOR); // split
				bw.write("\n");

				count ++;
			}
			bw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ow != null) {
				try {
					ow.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// This runs after the write attempt even if it threw. On the first save of a non-empty
		// list, it clears the first-set flag and turns on the dictionary flag, once.
		if (SimejiPreference.getBooleanPreference(mContext,
				"key_fixed_phrase_dictionary_first_set_flag", true)) {
			SimejiPreference.save(mContext, "key_fixed_phrase_dictionary_first_set_flag", false);
			SimejiPreference.save(mContext, "key_fixed_phrase_dictionary_flag", true);
		}
	}

	/**
	 * Afterwards the list is null. saveDataToFile returns early on that, but the other list
	 * methods expect a list, so getInstance must be called again.
	 */
	public void release() {
		if (mFixedPhrases != null) {
			mFixedPhrases.clear();
			mFixedPhrases = null;
		}
		mContext = null;
		sInstance = null;
	}

	public List<String> getUserDictionary() {
		// Returns the live list. Changes made through it are neither saved nor reported to the
		// Callback.
		return mFixedPhrases;
	}

	public void setOnDataChangeListener(Callback change) {
		mCallback = change;
	}

	public String getFixPhraseAtPosition(int position) {
		// Returns null when position is at or past the end of the list.
		if (position >= mFixedPhrases.size()) {
			return null;
		}
		return mFixedPhrases.get(position);
	}

	public void removeFixedPhrase(int position) {
		if (position < mFixedPhrases.size()) {
			mFixedPhrases.remove(position);
			notifyDataChanged();
		}
	}

	/**
	 * A phrase is refused when the list is full or an equal string already exists. Either case
	 * shows a toast and returns false.
	 */
	public boolean addFixedPhrase(String phrase) {
		if (mFixedPhrases.size() < MAX_SIZE) {
			boolean result = true;
			for (String old : mFixedPhrases) {
				if (old.equals(phrase)) {
					result = false;
					break;
				}
			}
			if (result) {
				UserLog.addCount(mFromPage ? 789 : 790);
				mFixedPhrases.add(phrase);
				notifyDataChanged();
			} else {
				Toast.makeText(mContext,
						R.string.dictionary_fixed_phrase_same_exist, Toast.LENGTH_SHORT).show();
			}
			return result;
		}

		Toast.makeText(mContext,
				R.string.dictionary_fixed_phrase_out_of_size, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * The old entry is removed first, so re-saving an unchanged phrase at the same index isn't
	 * counted as a duplicate. On a duplicate, the old text goes back at the same index.
	 * notifyDataChanged runs in both branches, so the file is rewritten even when the edit is
	 * refused.
	 */
	public void editFixedPhrase(int mIndex, String phrase) {
		String old = mFixedPhrases.get(mIndex);
		mFixedPhrases.remove(mIndex);
		boolean result = true;
		for (String string : mFixedPhrases) {
			if (string.equals(phrase)) {
				result = false;
				break;
			}
		}
		if (result) {
			mFixedPhrases.add(mIndex, phrase);
			UserLog.addCount(mFromPage ? 789 : 790);
		} else {
			// 回复原始状态
			mFixedPhrases.add(mIndex, old);
			Toast.makeText(mContext,
					R.string.dictionary_fixed_phrase_same_exist, Toast.LENGTH_SHORT).show();
		}
		notifyDataChanged();
	}

	/**
	 * Saving happens before the callback, so listeners see the file already written.
	 */
	private void notifyDataChanged() {
		saveDataToFile();
		if (mCallback != null) {
			mCallback.onDataChanged();
		}
	}

	public interface Callback {
        void onDataChanged();
    }
}
