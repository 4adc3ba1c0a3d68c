package jp.co.cymera.openwnn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.talrabex.android.input.riyu.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An engine that offers a list of symbols instead of converting: each prediction runs through
 * the current list from its start.
 */
public class SymbolList implements WnnEngine {

    /**
     * List types for setDictionary(String)
     */
    public static final String SYMBOL_JAPANESE = "j_sym";

    public static final String SYMBOL_JAPANESE_FACE = "j_face";

    /** Half-width ASCII symbols (the ABC key) */
    public static final String SYMBOL_ENGLISH = "en";

    /** Units written after numbers (the number key) */
    public static final String SYMBOL_NUMBER = "num";

    private Context mContext;

    /**
     * Symbols found by searchWords, offered instead of the list while not empty
     */
    protected ArrayList<WnnWord> mPredictiveResults = new ArrayList<WnnWord>();

    protected int mPrediciveIndex;

    protected Iterator<String> mCurrentListIterator;

    private ArrayList<String> mCurrentList = new ArrayList<String>();

    /**
     * @param lang the language of the lists; only Japanese lists exist
     */
    public SymbolList(Context context, int lang) {
        mContext = context;
    }

    /**
     * @return the symbols of an XML list (elements "string" with attribute "value"), each with
     *         stroke as its reading
     */
    public static ArrayList<WnnWord> getDictionaryFromExml(Context context, int xmlId, String stroke) {
        ArrayList<WnnWord> list = new ArrayList<WnnWord>();
        XmlResourceParser xrp = context.getResources().getXml(xmlId);
        try {
            for (int ev = xrp.next(); ev != XmlPullParser.END_DOCUMENT; ev = xrp.next()) {
                if (ev == XmlPullParser.START_TAG && "string".equals(xrp.getName())) {
                    String value = xrp.getAttributeValue(null, "value");
                    if (value != null) {
                        list.add(new WnnWord(value, stroke));
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // keep what was read
        } catch (IOException e) {
            // keep what was read
        } finally {
            xrp.close();
        }
        return list;
    }

    /**
     * @param type SYMBOL_JAPANESE, SYMBOL_ENGLISH, SYMBOL_NUMBER or SYMBOL_JAPANESE_FACE
     */
    public void setDictionary(String type) {
        int xmlId = SYMBOL_JAPANESE.equals(type) ? R.xml.symbols_category_list1
                : SYMBOL_ENGLISH.equals(type) ? R.xml.symbols_category_list6
                : SYMBOL_NUMBER.equals(type) ? R.xml.symbols_category_list4 : R.xml.symbols_japan_face_list0;
        ArrayList<String> list = new ArrayList<String>();
        for (WnnWord word : getDictionaryFromExml(mContext, xmlId, "")) {
            list.add(word.candidate);
        }
        setDictionary(list);
    }

    public void setDictionary(ArrayList<String> list) {
        mCurrentList = list;
        resetStrokeAndHistory();
    }

    /**
     * Drops the search results and starts the list again from its first symbol.
     */
    public void resetStrokeAndHistory() {
        mPredictiveResults.clear();
        mPrediciveIndex = 0;
        mCurrentListIterator = mCurrentList.iterator();
    }

    @Override
    public void init() {
    }

    @Override
    public void close() {
    }

    @Override
    public int predict(ComposingTextInfo text, int minLen, int maxLen) {
        mPredictiveResults.clear();
        mPrediciveIndex = 0;
        mCurrentListIterator = mCurrentList.iterator();
        return 1;
    }

    @Override
    public WnnSentence convert(ComposingTextInfo text) {
        return null;
    }

    /**
     * @return how many symbols of the current list contain key
     */
    @Override
    public int searchWords(String key) {
        mPredictiveResults.clear();
        mPrediciveIndex = 0;
        for (String symbol : mCurrentList) {
            if (symbol.contains(key)) {
                mPredictiveResults.add(new WnnWord(symbol, key));
            }
        }
        return mPredictiveResults.size();
    }

    @Override
    public int searchWords(WnnWord word) {
        return searchWords(word.candidate);
    }

    @Override
    public WnnWord getNextCandidate() {
        if (mPredictiveResults.size() > 0) {
            return (mPrediciveIndex < mPredictiveResults.size())
                    ? mPredictiveResults.get(mPrediciveIndex++) : null;
        }
        if (mCurrentListIterator != null && mCurrentListIterator.hasNext()) {
            return new WnnWord(mCurrentListIterator.next(), "");
        }
        return null;
    }

    /**
     * Symbols are not learned.
     */
    @Override
    public boolean learn(WnnWord word, boolean isStroke) {
        return false;
    }

    @Override
    public int addWord(WnnWord word) {
        return 0;
    }

    @Override
    public boolean deleteWord(WnnWord word) {
        return false;
    }

    @Override
    public void setPreferences(SharedPreferences pref) {
    }

    @Override
    public void breakSequence() {
    }

    @Override
    public int makeCandidateListOf(int clausePosition) {
        return 0;
    }

    @Override
    public boolean initializeDictionary(int dictionary) {
        return true;
    }

    @Override
    public boolean initializeDictionary(int dictionary, int type) {
        return true;
    }

    @Override
    public WnnWord[] getUserDictionaryWords() {
        return null;
    }

    @Override
    public void clearLearnHistory() {
    }

    @Override
    public ArrayList<WnnWord> getAllCandidates() {
        ArrayList<WnnWord> all = new ArrayList<WnnWord>();
        for (WnnWord word = getNextCandidate(); word != null; word = getNextCandidate()) {
            all.add(word);
        }
        return all;
    }
}
