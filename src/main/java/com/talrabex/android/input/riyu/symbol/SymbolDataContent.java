/*
 * Keeps one data manager per symbol type, keyed by the integer type constants, and forwards page,
 * title, position and history requests to the manager for the requested type. The constructor
 * creates every manager, initializes each one, and then handles history: on the first run it
 * merges history and records that in a preference flag, and on later runs it loads history
 * instead. Pages are requested through getDataList, which asks the manager to load its data before
 * returning its pages. A type with no manager, such as SYMBOL_TYPE_INVALIDATE, gives null from the
 * list and title getters, -1 from getCorrectPosition, and does nothing in addToHistory.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.util.SparseArray;

import com.talrabex.android.input.riyu.symbol.data.AsciiArtSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.EmojiSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.FaceSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.FixedPhraseSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.ISymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.NormalSymbolDataManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.List;

public class SymbolDataContent {
    public final static int SYMBOL_TYPE_INVALIDATE = -1;
    public final static int SYMBOL_TYPE_FACE = 1;
    public final static int SYMBOL_TYPE_EMOJI = 2;
    public final static int SYMBOL_TYPE_NORMAL = 3;
    public final static int SYMBOL_TYPE_ASCIIART = 4;
    public final static int SYMBOL_TYPE_FIXEDPHRASE = 5;
    /*package*/ Context mWnn;
    /**
     * Sets the order in which managers are initialized and their history merged or loaded;
     * SYMBOL_TYPE_INVALIDATE is not listed, so no manager is ever registered for -1.
     */
    private static final int[] SYMBOL_TYPE_ARRAY = {
            SYMBOL_TYPE_FACE, SYMBOL_TYPE_EMOJI,
            SYMBOL_TYPE_NORMAL, SYMBOL_TYPE_ASCIIART,
            SYMBOL_TYPE_FIXEDPHRASE
    };
    private SparseArray<ISymbolDataManager> mSymbolDataManagers;

    public SymbolDataContent(Context context) {
        init(context);
    }

    private void init(Context wnn) {
        mWnn = wnn;
        mSymbolDataManagers = new SparseArray<>();
        // faces
        FaceSymbolDataManager mFaceSymbolDataManager = new FaceSymbolDataManager();
        // Keys are appended in increasing order from 1 to 5, which is the order SparseArray.append
        // handles fastest.
        mSymbolDataManagers.append(SYMBOL_TYPE_FACE, mFaceSymbolDataManager);
        // emoji
        EmojiSymbolDataManager mEmojiSymbolDataManager = new EmojiSymbolDataManager();
        mSymbolDataManagers.append(SYMBOL_TYPE_EMOJI, mEmojiSymbolDataManager);
        // normal
        NormalSymbolDataManager mNormalSymbolDataManager = new NormalSymbolDataManager();
        mSymbolDataManagers.append(SYMBOL_TYPE_NORMAL, mNormalSymbolDataManager);
        // ascii
        AsciiArtSymbolDataManager mAsciiArtSymbolDataManager = new AsciiArtSymbolDataManager();
        mSymbolDataManagers.append(SYMBOL_TYPE_ASCIIART, mAsciiArtSymbolDataManager);
        // fixed phrase
        FixedPhraseSymbolDataManager mFixedPhraseSymbolDataManager = new FixedPhraseSymbolDataManager();
        mSymbolDataManagers.append(SYMBOL_TYPE_FIXEDPHRASE, mFixedPhraseSymbolDataManager);
        // init every manager
        for (int aSYMBOL_TYPE_ARRAY : SYMBOL_TYPE_ARRAY) {
            ISymbolDataManager iSymbolDataManager = mSymbolDataManagers.get(aSYMBOL_TYPE_ARRAY);
            if (iSymbolDataManager != null) {
                iSymbolDataManager.init(wnn);
            }
        }
        // merge history? only run once
        if (!SimejiPreference.hasSymbolHistoryMerged(mWnn)) {
            for (int aSYMBOL_TYPE_ARRAY : SYMBOL_TYPE_ARRAY) {
                ISymbolDataManager iSymbolDataManager = mSymbolDataManagers.get(aSYMBOL_TYPE_ARRAY);
                if (iSymbolDataManager != null) {
                    iSymbolDataManager.mergeHistory(wnn);
                }
            }
            // The flag is set only after all managers have merged, so if any mergeHistory call
            // throws, the flag stays false and the next construction merges again.
            SimejiPreference.setSymbolHistoryMerged(mWnn, true);
        } else {
            for (int aSYMBOL_TYPE_ARRAY : SYMBOL_TYPE_ARRAY) {
                // load history
                ISymbolDataManager iSymbolDataManager = mSymbolDataManagers.get(aSYMBOL_TYPE_ARRAY);
                if (iSymbolDataManager != null) {
                    iSymbolDataManager.loadHistory(wnn);
                }
            }
        }
    }

    /**
     * Called on every getDataList request, so loadData runs again each time pages are asked for.
     */
    private void initSymbol(int type) {
        ISymbolDataManager mSymbolDataManager = mSymbolDataManagers
                .get(type);
        if (mSymbolDataManager != null) {
            mSymbolDataManager.loadData(mWnn);
        }
    }

    public List<ISymbolPage> getDataList(int type) {
        List<ISymbolPage> list = null;
        //init first
        initSymbol(type);
        ISymbolDataManager mSymbolDataManager = mSymbolDataManagers.get(type);
        if (mSymbolDataManager != null) {
            list = mSymbolDataManager.getSymbolPages(mWnn);
        }
        return list;
    }

    public void addToHistory(SymbolWord word, int type) {
        ISymbolDataManager mSymbolDataManager = mSymbolDataManagers.get(type);
        if (mSymbolDataManager != null) {
            mSymbolDataManager.addToHistory(mWnn, word);
        }
    }

    public int[] getCategoryTitles(int type) {
        ISymbolDataManager mSymbolDataManager = mSymbolDataManagers.get(type);
        if (mSymbolDataManager != null) {
            return mSymbolDataManager.getCategoryTitles();
        }
        return null;
    }

    /**
     * Returns -1 when no manager is registered for the type, so callers can tell an unknown type
     * from a real position.
     */
    public int getCorrectPosition(int type, int position) {
        ISymbolDataManager mSymbolDataManager = mSymbolDataManagers.get(type);
        if (mSymbolDataManager != null) {
            return mSymbolDataManager.getCorrectPosition(position);
        }
        return -1;
    }
}
