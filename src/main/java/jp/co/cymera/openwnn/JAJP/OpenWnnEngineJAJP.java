package jp.co.cymera.openwnn.JAJP;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.ime.engine.CustomTerm;
import jp.obdanor.ime.engine.LearnCandidate;
import jp.co.cymera.openwnn.AbstractWnnEngin;
import jp.co.cymera.openwnn.CandidateFilter;
import jp.co.cymera.openwnn.ComposingTextInfo;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnClause;
import jp.co.cymera.openwnn.WnnSentence;
import jp.co.cymera.openwnn.WnnWord;

/**
 * Japanese conversion engine backed by the Baidu IME engine.
 */
public class OpenWnnEngineJAJP extends AbstractWnnEngin {
	/**
	 * Candidates longer than 50 characters are dropped in addCandidate().
	 */
	public static final int MAX_OUTPUT_LENGTH = 50;
	/**
	 * Upper bound on cached candidates per key, checked both in getCandidate() and in
	 * getAllCandidates().
	 */
	public static final int PREDICT_LIMIT = 600;

	/** Property constant: Enable Learning(If LEARN_MARK is added to the property, it can be a learning storage.) */
	public static final int LEARN_MARK = 0x000000FF;

	/** Property constant: Unable Learning */
	public static final int UNLEARNABLE = 0x000000FE;

	/** Keyboard Type: undefined */
	public static final int KEYBOARD_UNDEF = 0;

	/** Keyboard Type: KEYPAD12 */
	public static final int KEYBOARD_KEYPAD12 = 1;

	/** Keyboard Type: QWERTY */
	public static final int KEYBOARD_QWERTY = 2;

	/** JA/JP Dictionary type: undefined */
	public static final int DIC_LANG_INIT = 0;
	/** JA/JP Dictionary type: English dictionary */
	public static final int DIC_LANG_EN = 1;
	/** JA/JP Dictionary type: person name */
	public static final int DIC_LANG_JP_PERSON_NAME = 2;
	/** JA/JP Dictionary type: User Dictionary */
	public static final int DIC_USERDIC = 3;
	/** Japanese input dictionary type: Kana-EISU conversion dictionary */
	public static final int DIC_LANG_JP_EISUKANA   = 4;
	/** JA/JP Dictionary type: Japanese dictionary */
	public static final int DIC_LANG_JP = 0;

	public static final int DIC_LANG_EN_EMAIL_ADDRESS = 5;
	
	public static final int DIC_LANG_JP_POSTAL_ADDRESS = 6;
	  
	/** Frequency to learn  */
	public static final int FREQ_LEARN = 600;

	/** Frequency for a user dictionary */
	public static final int FREQ_USER = 500;

	private static final int SEARCH_WORD_LIMIT   = 20;

	/** The previous word */
	private WnnWord mPreviousWord;

	/** The previous word of a sentence */
	private WnnWord mPreviousContextWord;

	/** The input string(Hiragana) */
	private String mInputHiragana;

	/** The input string(Romaji) */
	private String mInputRomaji;

	/** The input string(Operation) */
	private String mInputOperation;

	/** Is Exact Match Mode? */
	private boolean mExactMatchMode;

	/** Dictionary type */
	private int mDictType = DIC_LANG_INIT;

	/** Keyboard type */
	private int mKeyboardType = KEYBOARD_UNDEF;

	/** Number of completion output words */
	private int mOutputNum;

	/** Candidate list */
	private ArrayList<WnnWord> mConvResult;

	/** Candidate Table */
	private HashMap<String, WnnWord> mCandTable;

	/** Is Single Clause mode? */
	private boolean mSingleClauseMode;

	/** List of candidates decomposition */
	private WnnSentence mConvertSentence;

	/** The source of candidate acquisition */
	private int mGetCandidateFrom;

	/** The candidate filter */
	private CandidateFilter mFilter = null;

	/** The Baidu IME engine */
	private BaiduImeEngine mEngine;

	private KanaConverter mKanaConverter;

	/**
	 * Constructor
	 *
	 * @param context   The context
	 * @param wnn       The Baidu engine
	 */
	public OpenWnnEngineJAJP(Context context, BaiduImeEngine wnn) {
		super();

		mEngine    = wnn;
		mConvResult  = new ArrayList<WnnWord>();
		mCandTable   = new HashMap<String, WnnWord>();

		mKanaConverter = new KanaConverter();
	}

	public BaiduImeEngine getEngine()
	{
		return mEngine;
	}

	public WnnSentence getsentence()
	{
		return mConvertSentence;
	}

	public String getinputromaji()
	{
		return mInputRomaji;
	}

	public String getinputhira()
	{
		return mInputHiragana;
	}

	/**
	 * Set the dictionary for input prediction (internal method)
	 *
	 * @param inputStrLen   A key string length
	 */
	private void setDictionaryForPrediction(int inputStrLen) {
	}

	/**
	 * Get a candidate word
	 *
	 * @param index   The Order of acquisition the candidate word
	 * @return        The candidate word
	 */
	private synchronized WnnWord getCandidate(int index) {
		WnnWord word;
		// Stage 0 means candidates may still be fetched from the engine. Any other value only
		// serves what mConvResult already holds. clearCandidates() is the only place that resets
		// it to 0.
		if (mGetCandidateFrom == 0) {
			// find all candidates.
			if (mDictType == DIC_LANG_JP_EISUKANA) {
				// ENGLISH-KANA convert(stop the conversion)
				mGetCandidateFrom = 2;
			} else {
				// JP
				if (mSingleClauseMode) {
					mGetCandidateFrom = 1;
				} else {
					if (mConvResult.size() < PREDICT_LIMIT) {
						// Pulls words lazily, only until the requested index exists, the engine
						// runs dry, or PREDICT_LIMIT is reached.
						while (index >= mConvResult.size()) {
							word = mEngine.getNextWord();
							if (word == null)  {
								mGetCandidateFrom = 1;
								break;
							}
							// In exact-match mode, only words whose reading equals the whole key
							// are kept. Prefix predictions are dropped.
							if (mExactMatchMode && !mInputHiragana.equals(word.stroke)) {
								continue;
							}

							// A word may be rejected here (duplicate, too long or filtered), so
							// the loop keeps pulling until the list actually grows.
							addCandidate(word);
							if (mConvResult.size() >= PREDICT_LIMIT) {
								mGetCandidateFrom = 1;
								break;
							}
						}
					} else {
						mGetCandidateFrom = 1;
					}
				}
			}
		}

		// Stages 1 and 2 fetch nothing themselves and always end at 3. From then on, only cached
		// candidates are returned.
		if (mGetCandidateFrom == 1) {
			mGetCandidateFrom = 2;
		}

		if (mGetCandidateFrom == 2) {
			mGetCandidateFrom = 3;
		}

		// Null marks the end of the list; the caller stops at that point.
		if (index >= mConvResult.size()) {
			return null;
		}

		return mConvResult.get(index);
	}

	/**
	 * Add a candidate word
	 *
	 * @param word   The candidate word
	 * @return       true : added, false : not-added(already there is the same word)
	 */
	private boolean addCandidate(WnnWord word) {
		if (word.candidate == null) {
			return false;
		}
		// Duplicates are matched by candidate text, and the first word with that text wins.
		if (mCandTable.containsKey(word.candidate)) {
			return false;
		}
		//  candidate size check
		if (word.candidate.length() > MAX_OUTPUT_LENGTH)
			return  false;
		if (mFilter != null && !mFilter.isAllowed(word)) return false;
		// The table and the list must change together, because the table is the duplicate index
		// for the list.
		mCandTable.put(word.candidate, word);
		mConvResult.add(word);

		return true;
	}

	/**
	 * Clear the candidate words
	 */
	private void clearCandidates() {
		// The key is reset to null, so getNextCandidate() returns null until predict() or
		// makeCandidateListOf() sets a new key.
		mConvResult.clear();
		mCandTable.clear();
		mOutputNum     = 0;
		mInputHiragana = null;
		mInputRomaji   = null;
		mInputOperation = null;
		mGetCandidateFrom = 0;
		mSingleClauseMode = false;
	}

	/**
	 * Change the dictionary
	 *
	 * @param dictionary    changing dictionary
	 * @return              always true
	 */
	public boolean setDictionary(int dictionary) {
		mDictType = dictionary;
		return true;
	}

	/**
	 * Set the input string
	 *
	 * @param strComposeTextLayer0   input string(Romaji)
	 * @param strComposeTextLayer1   input string(Hiragana)
	 * @param strOperation           input operation
	 * @param enableLen              input enable length
	 * @return                       the input enable length
	 */
	private int setSearchKey(String strComposeTextLayer0, String strComposeTextLayer1, String strOperation, int enableLen) {
		String inputStr;
		// Cut out the letters that can be input yet.
		if (enableLen < 0 || enableLen > strComposeTextLayer1.length()) {
			inputStr = strComposeTextLayer1;
			mExactMatchMode = false;
		} else {
			inputStr = strComposeTextLayer1.substring(0, enableLen);
			mExactMatchMode = true;
		}

		// An empty key also empties romaji and operation. The returned 0 then selects the
		// next-word search in predict().
		if (inputStr.length() == 0) {
			inputStr = "";
			strComposeTextLayer0 = "";
			strOperation = "";
			enableLen = 0;
		} else {
			// The result is the real key length. For example, -1 with "きょう" returns 3.
			enableLen = inputStr.length();
		}
		mInputHiragana = inputStr;
		mInputRomaji = strComposeTextLayer0;
		mInputOperation = strOperation;
		return enableLen;
	}

	public void clearPreviousWord() {
		mPreviousWord = null;
	}

	public void clearPreviousContextWord() {
		mPreviousContextWord = null;
	}

	public void setKeyboardType(int keyboardType) {
		mKeyboardType = keyboardType;
	}

	public void setFilter(CandidateFilter filter) {
		mFilter = filter;
	}

	/**
	 * Initialize the WNN engine.
	 */
	@Override
	public void init() {
		clearPreviousWord();
		mKanaConverter.setDictionary();
	}

	/**
	 * Dispose the WNN engine
	 */
	@Override
	public void close() {
		// Closes the engine passed to the constructor, so that engine is unusable afterwards.
		if (mEngine != null) {
			mEngine.close();
		}
	}

	/**
	 * Search words for the prediction and the conversion.
	 *
	 * @param composeText  composing text
	 * @param minWordLen   minimum word length that wants to look for
	 * @param enableLen    input enable length
	 * @return             the engine's result for an empty key, otherwise 1
	 */
	@Override
	public int predict(ComposingTextInfo composeText, int minWordLen, int enableLen) {

		Logging.I(OpenWnnEngineJAJP.class, "predict: " + composeText.composingTextLayer0 + ", " + minWordLen + ", " + enableLen);
		clearCandidates();

		enableLen = setSearchKey(composeText.composingTextLayer0, composeText.composingTextLayer1, composeText.inputOperation, enableLen);

		setDictionaryForPrediction(enableLen);

		// Search the dictionary
		int wordsNum;

		String origininput = "";

		// A keypad searches by hiragana and QWERTY by romaji. With KEYBOARD_UNDEF the keyboard is
		// left unset and origininput stays "".
		if (KEYBOARD_KEYPAD12 == mKeyboardType) {
			mEngine.setKeyBoard(BaiduImeEngine.KEY12_KEYBOARD);
			origininput = mInputHiragana;
		}

		//  the baiduengine keyboard process when the keyboard used is qwerty
		if (KEYBOARD_QWERTY == mKeyboardType) {
			mEngine.setKeyBoard(BaiduImeEngine.QWERTY_KEYBOARD);
			origininput = mInputRomaji;
		}

		// The learn key is set from the hiragana key before any search runs.
		mEngine.mLearnkeystring = mInputHiragana;
		if (OpenWnn.tXmlLog != null) {
			// On an empty key, the previous word is logged instead of the input.
			if (enableLen == 0 && mPreviousWord != null) {
				OpenWnn.tXmlLog.saveromaji(mPreviousWord.stroke);
				OpenWnn.tXmlLog.savehiragana(mPreviousWord.stroke);
				OpenWnn.tXmlLog.saveword(mPreviousWord.candidate);
			} else {
				OpenWnn.tXmlLog.saveromaji(mInputRomaji);
				OpenWnn.tXmlLog.savehiragana(mInputHiragana);
			}
		}

		// An empty key asks for words following mPreviousWord, and returns the engine's own count.
		// Other searches ignore the engine result and return 1.
		if (enableLen == 0) {
			wordsNum = mEngine.searchWord(BaiduImeEngine.SEARCH_LINK, BaiduImeEngine.ORDER_BY_FREQUENCY, origininput, mPreviousWord);

		} else {
			if (mExactMatchMode) {
				// Exact matching always uses hiragana, whatever the keyboard type.
				mEngine.searchWord(BaiduImeEngine.SEARCH_EXACT, BaiduImeEngine.ORDER_BY_FREQUENCY, mInputHiragana, (String) null, (String) null);
			} else {
				// Prediction is capped at SEARCH_WORD_LIMIT (20) words and uses the context word,
				// not mPreviousWord.
				mEngine.searchWord(BaiduImeEngine.SEARCH_PREFIX, BaiduImeEngine.ORDER_BY_FREQUENCY, origininput, SEARCH_WORD_LIMIT, mPreviousContextWord, mInputOperation);
			}
			wordsNum = 1;
		}

		return wordsNum;
	}

	//  predict with a limit on the number of searched words
	public int predict(ComposingTextInfo composeText, int minWordLen, int enableLen, int searchWordLimit) {

		// Same as predict() above, except the caller chooses the word cap.
		Logging.I(OpenWnnEngineJAJP.class, "predict: " + composeText.composingTextLayer0 + ", " + minWordLen + ", " + enableLen);
		clearCandidates();

		enableLen = setSearchKey(composeText.composingTextLayer0, composeText.composingTextLayer1, composeText.inputOperation, enableLen);

		setDictionaryForPrediction(enableLen);

		// Search the dictionary
		int wordsNum;

		String origininput = "";

		if (KEYBOARD_KEYPAD12 == mKeyboardType) {
			mEngine.setKeyBoard(BaiduImeEngine.KEY12_KEYBOARD);
			origininput = mInputHiragana;
		}

		//  the baiduengine keyboard process when the keyboard used is qwerty
		if (KEYBOARD_QWERTY == mKeyboardType) {
			mEngine.setKeyBoard(BaiduImeEngine.QWERTY_KEYBOARD);
			origininput = mInputRomaji;
		}
		mEngine.mLearnkeystring = mInputHiragana;
		if (OpenWnn.tXmlLog != null) {
			if (enableLen == 0 && mPreviousWord != null) {
				OpenWnn.tXmlLog.saveromaji(mPreviousWord.stroke);
				OpenWnn.tXmlLog.savehiragana(mPreviousWord.stroke);
				OpenWnn.tXmlLog.saveword(mPreviousWord.candidate);
			} else {
				OpenWnn.tXmlLog.saveromaji(mInputRomaji);
				OpenWnn.tXmlLog.savehiragana(mInputHiragana);
			}
		}

		if (enableLen == 0) {
			wordsNum = mEngine.searchWord(BaiduImeEngine.SEARCH_LINK, BaiduImeEngine.ORDER_BY_FREQUENCY, origininput, mPreviousWord);

		} else {
			if (mExactMatchMode) {
				mEngine.searchWord(BaiduImeEngine.SEARCH_EXACT, BaiduImeEngine.ORDER_BY_FREQUENCY, mInputHiragana, (String) null, (String) null);
			} else {
				// The caller's cap replaces SEARCH_WORD_LIMIT here.
				mEngine.searchWord(BaiduImeEngine.SEARCH_PREFIX, BaiduImeEngine.ORDER_BY_FREQUENCY, origininput, searchWordLimit, mPreviousContextWord, mInputOperation);
			}
			wordsNum = 1;
		}

		return wordsNum;
	}

	/***********************************baiduengine***************************************
	 * 変 換 方 法               形  式     説   明                 備   考
	 * y_Pinhuan    x_Operation   kana_Yomi   hiragana_Yomi        講明
	 * 転  換
	 * 次の候補                       1     なし        ローマ字運転   候補を出す                 OK
	 * 予  測
	 * ローマ字絡み                   0    ローマ字     　なし         ローマ字関連予測候補出す      OK
	 * 次の候補                       1     なし        ローマ字運転   ローマ字予測候補出す        OK
	 * 次の候補                       1     なし        ローマ字運転   仮名予測候補出す　　       OK
	 * 予  測
	 * 仮名絡み                       0     なし        仮名           仮名関連予測候補出す       OK
	 * 次の候補                       0     なし        仮名           仮名あう候補出す                      OK
	 * 変換                           1     なし        平仮名         漢字変換出す　　　　　　           OK
	*/

	public int bunsetucovert(int operation, int nBunsetuType)
	{
		// Operation 0 converts, 1 predicts and 2 searches next words. Any other value searches
		// nothing and returns 0.
		int ret = 0;
		String origininput = mInputHiragana;
		switch(operation)
		{
		//转换
		case 0:
			mEngine.searchWord(BaiduImeEngine.SEARCH_EXACT, BaiduImeEngine.ORDER_BY_FREQUENCY, origininput, mInputRomaji, null);
			ret = 1;
			break;
		//予测
		case 1:
			mEngine.searchWord(BaiduImeEngine.SEARCH_PREFIX, BaiduImeEngine.ORDER_BY_FREQUENCY, origininput, mInputOperation);
			ret = 0;
			break;
		//下候补
		case 2:
			mEngine.searchWord(BaiduImeEngine.SEARCH_LINK, BaiduImeEngine.ORDER_BY_FREQUENCY, origininput, mPreviousWord);
			ret = 1;
			break;
		}

		return ret;
	}

	/**
	 * Convert.
	 *
	 * @param composeText sentence-string and position of cursor.
	 * @return Candidate list.
	 */
	@Override
	public WnnSentence convert(ComposingTextInfo composeText) {
		// The key is left null after this, so getNextCandidate() yields nothing until
		// makeCandidateListOf() picks a clause.
		clearCandidates();

		// Set search key to engine.
		int vpos   = composeText.cousor1;
		String string = composeText.composingTextLayer1;
		WnnSentence sentence = null;

		// An empty reading returns null without calling the engine, and the previous
		// mConvertSentence is kept.
		if (string.length() != 0) {

			sentence = mEngine.convert(vpos, string);

			// A failed conversion also keeps the previous mConvertSentence.
			if (sentence == null) return null;

			mConvertSentence    = sentence;

		}

		return sentence;
	}

	/**
	 * Search words with the specific input-string
	 *
	 * @param key   input-string
	 * @return      the search result
	 */
	@Override
	public int searchWords(String key) {
		clearCandidates();
		return 0;
	}

	/**
	 * Search words with the specific word
	 *
	 * @param word   input-string
	 * @return       the search result
	 */
	@Override
	public int searchWords(WnnWord word) {
		clearCandidates();
		return 0;
	}

	/**
	 * Get next candidate
	 *
	 * @return  the next candidate
	 */
	@Override
	public WnnWord getNextCandidate() {
		if (mInputHiragana == null) {
			return null;
		}
		WnnWord word;
		word = getCandidate(mOutputNum);
		if (word != null) {
			// The cursor advances only on success, so calls past the end keep returning null.
			mOutputNum++;
		}
		return word;
	}


	/**
	 * Learning
	 *
	 * @param word               The word
	 * @param updateToUserDic    whether the word is passed to the engine's learning
	 * @return                   true : success, false : failure
	 */
	@Override
	public boolean doLearn(WnnWord word, boolean updateToUserDic) {
		int learn_ret = -1;

		// A low byte of 0xFE marks the word unlearnable. It is skipped but reported as success.
		if ((word.prop & LEARN_MARK) == UNLEARNABLE) {
			return true;
		}

		if (TextCandidatesViewManager.isLearn(word.prop) || !TextCandidatesViewManager.isFromCloud(word.attribute)) {

			// Prop 8 only records the word as context. Nothing is learned, and the method returns
			// true below.
			if (word.prop == 8) {
				if (!(word instanceof WnnSentence)) {
					mPreviousWord = word;
					mPreviousContextWord = word;
				}
			} else {
				if (word instanceof WnnSentence) {
					for (WnnClause clause : ((WnnSentence)word).elements) {
						// learn() reads mPreviousWord, so it must run before mPreviousWord is
						// replaced on the next line.
						if (updateToUserDic) learn_ret = learn(clause);
						mPreviousWord = clause;
						mPreviousContextWord = clause;
						// When updateToUserDic is false, learn_ret stays -1, so the loop stops
						// after the first clause.
						if (learn_ret != 0) {
							break;
						}
					}

				} else {
					// learn() pairs mPreviousWord with this word. Updating mPreviousWord first
					// would pair the word with itself.
					if (updateToUserDic) learn_ret = learn(word);
					mPreviousWord = word;
					mPreviousContextWord = word;
				}

				// Without updateToUserDic, learn_ret is still -1 here, so false is returned.
				if (learn_ret == 0) {
					return true;
				} else {
					return false;
				}
			}
		}

		return true;
	}	

	/**
	 * Learning
	 *
	 * @param word    The word
	 * @return        the engine's learning result
	 */
	private int learn(WnnWord word) {

		int ret;
		// Learning is done as a pair: the previous word followed by this word. Without a previous
		// word, an all-empty first entry is passed.
		if (mPreviousWord != null)
		{
			LearnCandidate tmpcand1 = new LearnCandidate();
			tmpcand1.reading = mPreviousWord.stroke;
			tmpcand1.value = mPreviousWord.candidate;
			tmpcand1.prop = mPreviousWord.prop;
			tmpcand1.rid = mPreviousWord.partOfSpeech.right;
			tmpcand1.lid = mPreviousWord.partOfSpeech.left;
			tmpcand1.is_on_screen_predict = word.isOnScreenPredict;
			tmpcand1.description = mPreviousWord.candidate;
			// Null strings become "" before the values reach the native Learn call.
			if(tmpcand1.reading == null)
				tmpcand1.reading = "";
			if(tmpcand1.value == null)
				tmpcand1.value = "";
			if(tmpcand1.description == null)
				tmpcand1.description = "";
			LearnCandidate tmpcand2 = new LearnCandidate();
			tmpcand2.reading = word.stroke;
			tmpcand2.value = word.candidate;
			tmpcand2.prop = word.prop;
			tmpcand2.rid = word.partOfSpeech.right;
			tmpcand2.lid = word.partOfSpeech.left;
			tmpcand2.is_on_screen_predict = word.isOnScreenPredict;
			tmpcand2.description = word.discription;
			if(tmpcand2.reading == null)
				tmpcand2.reading = "";
			if(tmpcand2.value == null)
				tmpcand2.value = "";
			if(tmpcand2.description == null)
				tmpcand2.description = "";
			ret = BaiduImeEngineJni.Learn(tmpcand1, tmpcand2, true);
			Logging.D("BaiduIME",tmpcand1.reading+"|"+tmpcand1.value+";"+tmpcand2.reading+"|"+tmpcand2.value);
		}
		else
		{
			LearnCandidate tmpcand1 = new LearnCandidate();
			tmpcand1.reading = "";
			tmpcand1.value = "";
			tmpcand1.prop = 0;
			tmpcand1.rid = 0;
			tmpcand1.lid = 0;
			tmpcand1.description = "";
			LearnCandidate tmpcand2 = new LearnCandidate();
			tmpcand2.reading = word.stroke;
			tmpcand2.value = word.candidate;
			tmpcand2.prop = word.prop;
			tmpcand2.rid = word.partOfSpeech.right;
			tmpcand2.lid = word.partOfSpeech.left;
			tmpcand2.is_on_screen_predict = word.isOnScreenPredict;
			tmpcand2.description = word.discription;
			if(tmpcand2.reading == null)
				tmpcand2.reading = "";
			if(tmpcand2.value == null)
				tmpcand2.value = "";
			if(tmpcand2.description == null)
				tmpcand2.description = "";
			ret = BaiduImeEngineJni.Learn(tmpcand1, tmpcand2, true);
			Logging.D("BaiduIME",tmpcand1.reading+"|"+tmpcand1.value+";"+tmpcand2.reading+"|"+tmpcand2.value);
		}
		return ret;
	}

	/**
	 * Set the previous word
	 *
	 * @param word   previous word
	 */
	public void setPreviousWord(WnnWord word) {
		mPreviousWord = word;
	}

	/**
	 * Add a new word into User Dictionary.
	 *
	 * @param word    The word for add
	 * @return        install result (0:success)
	 */
	@Override
	public int addWord(WnnWord word) {
		CustomTerm tmpterm = new CustomTerm();
		tmpterm.reading = word.stroke;
		tmpterm.word = word.candidate;
		if(tmpterm.reading == null)
			tmpterm.reading = "";
		if(tmpterm.word == null)
			tmpterm.word = "";
		// The native result is not checked; this always returns 0.
		BaiduImeEngineJni.CustomDictAdd(tmpterm, true);

		return 0;
	}

	/**
	 * Delete a word from User Dictionary
	 *
	 * @param word    The word for delete
	 * @return        True if the word is deleted
	 */
	@Override
	public boolean deleteWord(WnnWord word) {
		CustomTerm tmpterm = new CustomTerm();
		tmpterm.reading = word.stroke;
		tmpterm.word = word.candidate;
		if(tmpterm.reading == null)
			tmpterm.reading = "";
		if(tmpterm.word == null)
			tmpterm.word = "";
		CustomTerm[] tmptermlist = new CustomTerm[1];

		tmptermlist[0] = tmpterm;
		// Always reports true, whatever the native call did.
		BaiduImeEngineJni.CustomDictDelete(tmptermlist,true);
		return true;
	}

	/**
     * Delete a word from learning dictionary
     *
     * @param word    The word for delete
     * @return        True if the word is deleted
     */
	public boolean deleteLearnWord(WnnWord word) {
		Logging.D("BaiduIME","indeletelearn");
		BaiduImeEngineJni.DeleteCand(word.stroke,word.candidate);
		Logging.D("BaiduIME",word.stroke);
		Logging.D("BaiduIME",word.candidate);
		return true;
	}
	
	/**
	 * Set the preference data.
	 *
	 * @param pref    The value of the preference
	 */
	@Override
	public void setPreferences(SharedPreferences pref) {
	}

	/**
	 * Inform the WNN engine that the sequence of the input string is broken.
	 */
	@Override
	public void breakSequence() {
		// Only mPreviousWord is cleared. mPreviousContextWord still feeds prediction.
		this.clearPreviousWord();
	}

	/**
	 * Get the list of candidates from a specific clause.
	 *
	 * @param clausePosition    The position cursor designates
	 * @return    If the list of candidates is generated successfully, this method returns a non-zero value,
	 *            otherwise 0.
	 */
	@Override
	public int makeCandidateListOf(int clausePosition) {
		clearCandidates();
		int ret = 0;
	       
		if (mConvertSentence != null) {
		  // With no sentence, or a position past the last clause, 0 is returned and the key stays
		  // null from clearCandidates().
		  if (mConvertSentence.elements.size() > clausePosition) {
		    WnnClause clause = mConvertSentence.elements.get(clausePosition);
		    mInputHiragana = clause.stroke;
		    // The romaji field receives the clause's converted text, not romaji.
		    mInputRomaji = clause.candidate;
		    ret = 1;
		  }
		}
	    
		return ret;	
	}

	/**
	 * Initialize a dictionary
	 *
	 * @param dictionary   The dictionary index
	 * @return             <code>true</code> said dictionary is initialized
	 */
	@Override
	public boolean initializeDictionary(int dictionary) {
		return true;
	}

	/**
	 * Initialize a dictionary
	 *
	 * @param id           The dictionary index
	 * @param type         The dictionary type
	 * @return             <code>true</code> said dictionary is initialized
	 */
	@Override
	public boolean initializeDictionary(int id, int type) {
		return initializeDictionary(id);
	}

	/**
	 * Obtain words from User Dictionary.
	 *
	 * @return        Words
	 */
	@Override
	public WnnWord[] getUserDictionaryWords() {
		CustomTerm[] dictWords = BaiduImeEngineJni.GetAllCustomTerm(true);
		Logging.D("BaiduIME","GetAllCustom4243324");
		WnnWord[] words = null;
		// An empty dictionary returns null, not an empty array.
		if (dictWords.length == 0) {
			return null;
		} else {
			words = new WnnWord[dictWords.length];
			for(int i=0;i<words.length;i++) {
				words[i] = new WnnWord();
				// A null term still leaves an empty WnnWord, so the array length always matches
				// the engine's list.
				if(dictWords[i]==null) {
					continue;
				}
				words[i].stroke = dictWords[i].reading;
				words[i].candidate = dictWords[i].word;
			}
			Logging.D("BaiduIME", "GetAllCustom:" + words.length);
		}
		return words;
	}

	/**
	 * Delete all history of learning.
	 */
	@Override
	public void clearLearnHistory() {
		mEngine.clearLearnHistory();

	}
	
	/**
	 * Get all candidate words of the current input
	 * 
	 * For getting all candidate words, call this method after searchWords() .
	 * 
	 * @return all candidate words
	 */
	@Override
	public ArrayList<WnnWord> getAllCandidates() {
		WnnWord word;

		// find all candidates.
		if (mConvResult.size() < PREDICT_LIMIT) {
			while (true) {
				word = mEngine.getNextWord();
				if (word == null)  {
					break;
				}

				if (mExactMatchMode) {
					// The key is checked for null here because this can be called without a prior
					// predict().
					if (mInputHiragana == null || !mInputHiragana.equals(word.stroke)) {
						continue;
					}
				}

				addCandidate(word);

				if (mConvResult.size() >= PREDICT_LIMIT) {
					// Only reaching the limit moves the stage. When the engine is exhausted,
					// mGetCandidateFrom is left as it was.
					mGetCandidateFrom = 1;
					break;
				}
			}
		}

		return mConvResult;
	}

}
