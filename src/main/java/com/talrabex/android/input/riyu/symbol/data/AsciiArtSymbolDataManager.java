/*
 * Supplies the ASCII art symbol pages: one history page, eighteen asset categories and one
 * dictionary page, each read from a separator-delimited file. loadData fills the static category
 * lists and getSymbolPages wraps each one in an AaSymbolPage. addToHistory moves a chosen word to
 * the front of the history list and rewrites the history file. loadData must run first; until then
 * getSymbolPages returns an empty list and history additions are ignored.
 */
package com.talrabex.android.input.riyu.symbol.data;

import android.content.Context;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.AaSymbolPage;
import com.talrabex.android.input.riyu.symbol.ISymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolWord;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class AsciiArtSymbolDataManager extends AbstractSymbolDataManager {

    /**
     * Index 0 is the history file and the last index is the dictionary file, both in private
     * storage; indexes 1 to 18 are assets. The order matches AA_CATEGORY, and page i shows the
     * contents of FILES[i].
     */
    private final static String[] FILES = {"aas_history", "aa18.dat", "aa01.dat", "aa02.dat", "aa03.dat" ,"aa04.dat",
                                           "aa05.dat", "aa06.dat", "aa07.dat", "aa08.dat", "aa09.dat",
                                           "aa10.dat", "aa11.dat" ,"aa12.dat", "aa13.dat", "aa14.dat",
                                           "aa15.dat", "aa16.dat", "aa17.dat", "textstamp.dat"
                                         };

    /**
     * Twenty titles, one for each FILES entry in the same order.
     */
    public final static int[] AA_CATEGORY = { R.string.conpane_aa_title0,
                                              R.string.conpane_aa_title18, R.string.conpane_aa_title01, R.string.conpane_aa_title02,
                                              R.string.conpane_aa_title03, R.string.conpane_aa_title04, R.string.conpane_aa_title05,
                                              R.string.conpane_aa_title06, R.string.conpane_aa_title07, R.string.conpane_aa_title08,
                                              R.string.conpane_aa_title09, R.string.conpane_aa_title10, R.string.conpane_aa_title11,
                                              R.string.conpane_aa_title12, R.string.conpane_aa_title13, R.string.conpane_aa_title14,
                                              R.string.conpane_aa_title15, R.string.conpane_aa_title16, R.string.conpane_aa_title17,
                                              R.string.conpane_aa_title_dic,
                                            };

    /**
     * Static, so data loaded through one instance is seen by every instance.
     */
    private static ArrayList<ArrayList<SymbolWord>> mAsciiArtSymbols;
    /**
     * This is the same list object as element 0 of mAsciiArtSymbols, so a history change appears
     * on the first page without a reload.
     */
    private static ArrayList<SymbolWord> mAsciiArtHistorys;

    /**
     * Limits only what saveHistories writes; the in-memory history is never trimmed.
     */
    private static final int HISTORY_LENGTH = 20;

    @Override
    public void init(Context context) {
    }

    @Override
    public void loadData(Context context) {
        // The first call reads every file. Later calls reread only the dictionary file and keep
        // the assets and history as first loaded.
        if (mAsciiArtSymbols == null) {
            addAsciiArt(context);
        } else {
            updateDictionaryAsciiArt(context);
        }
    }

    /**
     * History is read from its file by loadData, so this method and loadHistory have nothing to
     * do.
     */
    @Override
    public void mergeHistory(Context context) {
    }

    @Override
    public void loadHistory(Context context) {
    }

    /**
     * Updates memory first, then rewrites the whole history file.
     */
    @Override
    public void addToHistory(Context context, SymbolWord word) {
        addHistory(word);
        saveHistories(context);
    }

    @Override
    public List<ISymbolPage> getSymbolPages(Context ctx) {
        List<ISymbolPage> list = new ArrayList<ISymbolPage>();
        // Before loadData has run, the list stays empty.
        if (mAsciiArtSymbols != null) {
            int len = mAsciiArtSymbols.size();
            for (int i = 0; i < len; i++) {
                AaSymbolPage page = new AaSymbolPage(ctx, mAsciiArtSymbols.get(i), i);
                // Only the last page, the dictionary, shows the add view.
                page.setShowAddView(i == len - 1);
                list.add(page);
            }
        }
        return list;
    }

    @Override
    public int[] getCategoryTitles() {
        return AA_CATEGORY;
    }

    private void addAsciiArt(Context context) {
        mAsciiArtSymbols = new ArrayList<ArrayList<SymbolWord>>();

        for (int i = 0; i < FILES.length; i++){
            ArrayList<SymbolWord> tempList = new ArrayList<SymbolWord>();
            //history and dictionary files are private files, the others are assets
            String[] aas = this.getSymbolFromFile(context, FILES[i], i != 0 && i != (FILES.length -1) );
            // aas is null when a file cannot be opened, for example when no history has been saved
            // yet. That category still gets an empty list, so indexes stay aligned with FILES and
            // AA_CATEGORY.
            if (aas != null){
                for (int j = 0; j < aas.length; j++){
                    SymbolWord tempSymbol = new SymbolWord();
                    tempSymbol.candidate = aas[j];
                    tempList.add(tempSymbol);
                }
            }
            //history 第一个放入
            if (i == 0) {
                // Keeps a direct reference to the history page's list; see mAsciiArtHistorys.
                mAsciiArtHistorys = tempList;
            }
            //combine to symbols
            mAsciiArtSymbols.add(tempList);
        }
    }

    private void updateDictionaryAsciiArt(Context context) {
        // Requires that addAsciiArt has filled every FILES entry. Removing the last list and
        // appending the reread one keeps the dictionary page last.
        int dictionary_position = FILES.length - 1;
        mAsciiArtSymbols.remove(dictionary_position);

        ArrayList<SymbolWord> tempList = new ArrayList<SymbolWord>();
        String[] aas = this.getSymbolFromFile(context, FILES[dictionary_position], false);
        if (aas != null) {
            for (int j = 0; j < aas.length; j++) {
                SymbolWord tempSymbol = new SymbolWord();
                tempSymbol.candidate = aas[j];
                tempList.add(tempSymbol);
            }
        }
        //combine to symbols
        mAsciiArtSymbols.add(tempList);
    }

    private void saveHistories(Context context) {
        FileOutputStream fileOut = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufWriter = null;
        try {
            // An empty history is not written, so an existing file keeps its earlier content.
            if ((mAsciiArtHistorys != null) && (mAsciiArtHistorys.size() != 0)) {
                fileOut = context.openFileOutput(FILES[0], Context.MODE_PRIVATE);
                writer = new OutputStreamWriter(fileOut);
                bufWriter = new BufferedWriter(writer);

                int count = 0;
                for (SymbolWord aa : mAsciiArtHistorys) {
                    // Each entry is followed by SEPARATOR and a newline, the format
                    // getSymbolFromFile splits on. An entry read back as "(^_^)\n" is written as
                    // "(^_^)\n" + SEPARATOR + "\n" and reads back the same.
                    bufWriter.write(aa.candidate.toString());
                    bufWriter.write(SEPARATOR);
                    bufWriter.write("\n");
                    // Stops after 20 entries, the most recent ones, because new words are inserted
                    // at index 0.
                    if (HISTORY_LENGTH == ++count) {
                        break;
                    }
                }
                bufWriter.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addHistory(SymbolWord word) {
        // Before loadData this list is null, so the word is dropped and saveHistories writes
        // nothing.
        if (mAsciiArtHistorys != null) {
            // indexOf relies on SymbolWord.equals. A found entry is moved to the front and a new
            // one is inserted there, so index 0 always holds the latest word.
            int indexOf = mAsciiArtHistorys.indexOf(word);
            if (indexOf < 0) {
                mAsciiArtHistorys.add(0, word);
            } else {
                mAsciiArtHistorys.remove(indexOf);
                mAsciiArtHistorys.add(0, word);
            }
        }
    }
}
