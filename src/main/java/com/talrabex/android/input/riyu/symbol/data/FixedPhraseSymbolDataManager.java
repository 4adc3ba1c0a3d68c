/*
 * Holds fixed-phrase symbol lists in static fields shared by all instances, read from nine app
 * files plus one dictionary file, and turns them into one FixedPhraseSymbolPage per list. loadData
 * must run first: it reads the files once, then re-inserts the dictionary list on every call, at
 * index 2 when it has entries or at the end when it is empty. The list at index 0 is the same
 * object as the history list, so addToHistory changes that page directly before writing it back to
 * the first file. Whether the dictionary has entries also picks the title array and the shift
 * applied in getCorrectPosition.
 */
package com.talrabex.android.input.riyu.symbol.data;

import android.content.Context;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.FixedPhraseSymbolPage;
import com.talrabex.android.input.riyu.symbol.ISymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolWord;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FixedPhraseSymbolDataManager extends AbstractSymbolDataManager {

    /**
     * One title per list in load order, with the custom title last to match the empty dictionary
     * list appended at index 9.
     */
    public static final int[] FIXED_PHRASE_CATEGORY = {R.string.symbol_category_fixed_phrase_0,
            R.string.symbol_category_fixed_phrase_1,
            R.string.symbol_category_fixed_phrase_2,
            R.string.symbol_category_fixed_phrase_3,
            R.string.symbol_category_fixed_phrase_4,
            R.string.symbol_category_fixed_phrase_5,
            R.string.symbol_category_fixed_phrase_6,
            R.string.symbol_category_fixed_phrase_7,
            R.string.symbol_category_fixed_phrase_8,
            R.string.symbol_category_fixed_phrase_custom,};

    /**
     * The same titles reordered for a non-empty dictionary, with the custom title at index 2,
     * where updateDictionaryFixedPhrase inserts it.
     */
    public static final int[] FIXED_PHRASE_CATEGORY_NO = {R.string.symbol_category_fixed_phrase_0,
            R.string.symbol_category_fixed_phrase_1,
            R.string.symbol_category_fixed_phrase_custom,
            R.string.symbol_category_fixed_phrase_2,
            R.string.symbol_category_fixed_phrase_3,
            R.string.symbol_category_fixed_phrase_4,
            R.string.symbol_category_fixed_phrase_5,
            R.string.symbol_category_fixed_phrase_6,
            R.string.symbol_category_fixed_phrase_7,
            R.string.symbol_category_fixed_phrase_8,};

    /**
     * Index 0 is the history file that saveHistories rewrites; the others are only read, by
     * addFixedPhrase.
     */
    private static final String[] FILES = {"fixed_phrase_history", "fixedphrase01.dat",
            "fixedphrase02.dat", "fixedphrase03.dat", "fixedphrase04.dat", "fixedphrase05.dat",
            "fixedphrase06.dat", "fixedphrase07.dat", "fixedphrase08.dat",};

    private static final String DICTIONARY_FILE = "fixedPhrase.dat";

    /**
     * Entries written to disk, half of the in-memory MAX_CAPACITY.
     */
    private static final int HISTORY_LENGTH = 20;

    public static final int DICTIONARY_POSITION = 2;

    public static final int MAX_CAPACITY = 40;

    /**
     * Index of the dictionary list that this instance last inserted; it stays -1 until the first
     * updateDictionaryFixedPhrase call, so that call skips the removal.
     */
    private int mDictionaryPosition = -1;

    /**
     * Static, so every instance and every later loadData call share one set of lists; null means
     * the files have not been read yet.
     */
    private static ArrayList<ArrayList<SymbolWord>> mFixedPhraseSymbols = null;

    private static ArrayList<SymbolWord> mFixedPhraseHistorys = null;

    private static ArrayList<SymbolWord> mFixedPhraseDictionary = null;

    public FixedPhraseSymbolDataManager() {
        super();
    }

    public void init(Context context) {
    }

    public void loadData(Context context) {
        if (mFixedPhraseSymbols == null) {
            addFixedPhrase(context);
        }
        updateDictionaryFixedPhrase(context);
    }

    public void mergeHistory(Context context) {
    }

    /**
     * History is read with the other files in loadData, so there is nothing to do here.
     */
    public void loadHistory(Context context) {
    }

    /**
     * Does nothing in memory or on disk until loadData has created the history list.
     */
    public void addToHistory(Context context, SymbolWord symbol) {
        addHistory(symbol);
        saveHistories(context);
    }

    public List<ISymbolPage> getSymbolPages(Context context) {
        List<ISymbolPage> list = new ArrayList<ISymbolPage>();
        if (null != mFixedPhraseSymbols) {
            FixedPhraseSymbolPage page = null;
            int max = mFixedPhraseSymbols.size();
            for (int i = 0; i < max; i++) {
                page = new FixedPhraseSymbolPage(context, mFixedPhraseSymbols.get(i), i);
                boolean isShow = false;
                // The add view goes on the dictionary list: index 2 when it has entries, otherwise
                // the empty list appended last.
                if ((!isDictionaryEnable() && i == max - 1)
                        || (isDictionaryEnable() && i == DICTIONARY_POSITION)) {
                    isShow = true;
                }
                page.setShowAddView(isShow);
                page.setShowLastAdd(isDictionaryEnable() && i == DICTIONARY_POSITION);
                list.add(page);
            }
        }
        return list;
    }

    public int[] getCategoryTitles() {
        return (isDictionaryEnable() ? FIXED_PHRASE_CATEGORY_NO : FIXED_PHRASE_CATEGORY);
    }

    private void addFixedPhrase(Context context) {
        mFixedPhraseSymbols = new ArrayList<ArrayList<SymbolWord>>();
        for (int i = 0; i < FILES.length; i++) {
            ArrayList<SymbolWord> tempList = new ArrayList<SymbolWord>();
            // The last argument is false only for the history file.
            String[] tempFile = getSymbolFromFile(context, FILES[i], (i != 0));
            if (tempFile != null) {
                for (String string : tempFile) {
                    SymbolWord tempSymbol = new SymbolWord();
                  tempSymbol.candidate = string;
                    tempList.add(tempSymbol);
                }
            }
            // The history list is stored by reference, so page 0 and addHistory work on one
            // object.
            if (i == 0) {
                mFixedPhraseHistorys = tempList;
            }
            mFixedPhraseSymbols.add(tempList);
        }
    }

    private void updateDictionaryFixedPhrase(Context context) {
        // Drops the dictionary list this instance inserted earlier, so repeated calls keep one
        // dictionary list.
        if (mDictionaryPosition > 0) {
            mFixedPhraseSymbols.remove(mDictionaryPosition);
        }
        ArrayList<SymbolWord> tempList = new ArrayList<SymbolWord>();
        String[] tempFile = getSymbolFromFile(context, DICTIONARY_FILE, false);
        if (tempFile != null) {
            for (int j = 0; j < tempFile.length; j++) {
                SymbolWord tempSymbol = new SymbolWord();
              tempSymbol.candidate = tempFile[j];
                tempList.add(tempSymbol);
            }
        }

        // Example: with the nine file lists present, an empty dictionary goes to index 9, the end,
        // and a non-empty one to index 2, moving the lists that were at 2 to 8 up by one.
        if (!tempList.isEmpty()) {
            mDictionaryPosition = DICTIONARY_POSITION;
        } else {
            mDictionaryPosition = FILES.length;
        }
        mFixedPhraseSymbols.add(mDictionaryPosition, tempList);
        mFixedPhraseDictionary = tempList;
    }

    private void saveHistories(Context context) {
        // An empty or unloaded history leaves the file untouched.
        if ((mFixedPhraseHistorys == null) || (mFixedPhraseHistorys.size() == 0))
            return;

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter output = null;
        try {
            // MODE_PRIVATE replaces the file's content, so each save writes the whole list again.
            fos = context.openFileOutput(FILES[0], Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            output = new BufferedWriter(osw);
            int comment_cnt = 0;
            for (SymbolWord aa : mFixedPhraseHistorys) {
                output.write(aa.candidate.toString());
                // Each entry ends with this separator and a newline.
                output.write("====----****----====");
                output.write("\n");
                comment_cnt++;

                // Only the most recent HISTORY_LENGTH entries are written
                if (HISTORY_LENGTH == comment_cnt)
                    break;
            }
            output.flush();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the outermost writer first; each close has its own guard, so a failure in one
            // still lets the others run.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addHistory(SymbolWord symbol) {
        if (mFixedPhraseHistorys != null) {
            // Matching uses SymbolWord.equals; a repeated phrase moves to the front instead of
            // appearing twice.
            int same_pos = mFixedPhraseHistorys.indexOf(symbol);

            if (same_pos < 0) {
                mFixedPhraseHistorys.add(0, symbol);
            } else {
                mFixedPhraseHistorys.remove(same_pos);
                mFixedPhraseHistorys.add(0, symbol);
            }
            // One insertion into a full list gives 41 entries, so the loop removes index 40 and
            // stops.
            if (mFixedPhraseHistorys.size() > MAX_CAPACITY) {
                for (int i = MAX_CAPACITY; i < mFixedPhraseHistorys.size(); i++) {
                    mFixedPhraseHistorys.remove(i);
                }
            }
        }
    }

    /**
     * Static and based on the shared dictionary list, so it returns false until loadData has read
     * a non-empty dictionary file.
     */
    public static boolean isDictionaryEnable() {
        return (null != mFixedPhraseDictionary) && ((!(mFixedPhraseDictionary.isEmpty())));
    }

    /**
     * With an empty dictionary, positions from DICTIONARY_POSITION on move up by one, so 2 becomes
     * 3; otherwise the position is returned unchanged.
     */
    public int getCorrectPosition(int position) {
        if (!isDictionaryEnable() && (position >= DICTIONARY_POSITION)) {
            return position + 1;
        }
        return position;
    }

}
