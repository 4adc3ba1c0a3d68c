/*
 * Runs the candidate strip of a Japanese input method. It takes a conversion engine's candidates
 * and merges them into one de-duplicated list with date, face-symbol, cloud, social and katakana
 * extras, then hands that list to a CandidateLayout that draws it as a normal head row or a
 * full-height list. displayCandidates(WnnEngine) resets per-input state and drives the private
 * displayCandidates pass; that pass fills mCandidatesList only through updateCandidatesList,
 * guarded by mCandidateMap, and appends placeholder buttons last. setViewLayout and setViewType
 * switch layouts. The class also swaps the strip with a control panel, hosts a cloud translation
 * bar, and fills the panel's ad container. initView must run before the rest, and setPreferences
 * builds or removes the panel.
 */
package jp.co.cymera.openwnn;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.CandidateLayout;
import com.talrabex.android.input.riyu.CandidateWordView;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SymbolSimejiList;
import com.talrabex.android.input.riyu.controlpanel.ControlPanelView;
import com.talrabex.android.input.riyu.controlpanel.ControlpanelUtil;
import com.talrabex.android.input.riyu.copy.CopyAndPasteManager;
import com.talrabex.android.input.riyu.framework.IProviderDisplayer;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.SearchAdPlus;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.talrabex.android.input.riyu.util.XmlLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ad.SceneFacade;
import jp.obdanor.simeji.ad.news.HotNewsFacade;
import jp.obdanor.simeji.ad.popin.PopinData;
import jp.obdanor.simeji.ad.popin.PopinFacade;
import jp.obdanor.simeji.ad.popin.PopinTask;
import jp.obdanor.simeji.ad.provider.ControlPanelAdProvider;
import jp.obdanor.simeji.ad.provider.IAdProvider;
import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.ad.utils.SimejiAdViewBuilder;
import jp.obdanor.simeji.ad.ydn.YdnAdFacade;
import jp.obdanor.simeji.cloudinput.CloudInputCache;
import jp.obdanor.simeji.cloudinput.translation.CloudTranslationManager;
import jp.obdanor.simeji.cloudinput.translation.CloudTranslationText;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.cloudservices.guide.CloudWordGuideDialog;
import jp.obdanor.simeji.heartservice.HeartService;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.logsession.GlobalValueUtils;
import jp.obdanor.simeji.theme.CandidateThemeBottomLineLinearLayout;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.widget.SimejiAdView;
import jp.co.cymera.openwnn.JAJP.OpenWnnEngineJAJP;

/**
 * Serves as the candidate view manager and also as the listener for loaded ads; of the four ad
 * callbacks, only addAdIntoApp does any work.
 */
public class TextCandidatesViewManager implements AbstractAdManager.LoadedAdCompleteListener, CandidatesViewManager {
	
    public static final int CANDIDATE_LEFT_ALIGN_THRESHOLD = 120;
    public static final int CANDIDATE_MINIMUM_HEIGHT = 35;

    public static final int LINE_HEIGHT = 34;
    
    public static final int LINE_NUM_LANDSCAPE = 1;
    
    public static final int FULL_VIEW_DIV = 4;
    
    private static final String TAG = "TextCandidatesViewManager";
    
    /**
     * Minimum candidate width in dip. The constructor scales it by the density that
     * DisplayMetrics.setToDefaults reports, so 48 becomes 96 pixels at density 2.0.
     */
    private static final int CANDIDATE_MINIMUM_WIDTH = 48;
    
    /*
     * the max candidate number that will connect cloud engine. 
     */
    private static final int MAX_CANDIDATE_NUMBER_FOR_ACCESSING_CLOUD_ENGINE = 128;
    /**
     * One static event is reused for every selection. selectCandidate overwrites its word field
     * just before each send, so afterwards it still holds the last selected word.
     */
    private static final OpenWnnEvent SELECT_CANDIDATE_EVENT = new OpenWnnEvent(OpenWnnEvent.SELECT_CANDIDATE);
    /**
     * Payload-free events shared by all instances and sent as they are to show or hide the
     * keyboard and to announce a cleared candidate set.
     */
    private static final OpenWnnSimejiEvent GONE_KEYBOARD_EVENT 
    										= new OpenWnnSimejiEvent(OpenWnnSimejiEvent.GONE_KEYBOARD_VIEW);
    private static final OpenWnnSimejiEvent SHOW_KEYBOARD_EVENT 
    										= new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SHOW_KEYBOARD_VIEW);
    private static final OpenWnnSimejiEvent CANDIDATE_CLEAR_EVENT
    										= new OpenWnnSimejiEvent(OpenWnnSimejiEvent.CANDIDATE_CLEAR);
	/**
	 * Attribute markers for the social and cloud-guide placeholder words. They lie far outside the
	 * 1 to 24 range of the source codes below, so tests on attribute never mistake a button for a
	 * real candidate.
	 */
	public static final int SOCIAL_IME = 287378;
	
	public static final int CLOUD_IME_GUIDE = 287379;
	
	/**
	 * Values stored in WnnWord.attribute to record where a candidate came from. The cache filter,
	 * isFromCloud, addCloudList and selectCandidate all branch on them.
	 */
	public static final int WORD_BE = 1;

    public static final int CLOUD_IME = 2;
    
    public static final int STRATEGY_FE = 3;
    
    public static final int ALADING_FE = 4;
    
    public static final int LEARN_IME = 5;
    
    public static final int KATA_IME = 6;
 
	public static final int FIRST_CLOUD_IME = 7;

    public static final int FIRST_IME = 8;
    
    public static final int FIRST_IME_CONNECTING = 9;
    
    public static final int DIRECT_ONSCREEN_WITH_KANA = 10;

    public static final int DIRECT_ONSCREEN_WITHOUT_KANA = 11; 
    
    public static final int USER_IME = 12;
    
    public static final int CLOUD_CMS = 13;
    
    public static final int LEARN_SEGMENT = 14;
    
    public static final int LEARN_USERDICT = 15;
    
    public static final int CLOUD_DICT = 16;
    
    public static final int CLOUD_KAOMOJI = 17;
    
    public static final int CLOUD_FIRST_CMS_KAOMOJI = 18;
    
    public static final int CLOUD_CMS_KAOMOJI = 19;
    
    public static final int CLOUD_NEW_KAOMOJI_ICON = 20;
    
    public static final int CLOUD_NEW_KAOMOJI_MARK = 21;
    
    /**
     * Prefix that addCloudList puts in the description of new face entries, in portrait only.
     */
    public static final String CLOUD_NEW_KAOMOJI_MARK_CONTENT = "New! ";
    
    public static final int CLOUD_PREPOSE = 23;
    
    public static final int SYMBOL_HOT_INFO = 22;
    
    public static final int LOCAL_CONTACT = 24;
    
    /** number of candidate lines in portrait */
    public static int mLineNumPortal = 2;
    
    /**
     * Readings that add a face list when one of them is the whole current stroke.
     * setStrokeCandidate first tests the length: the first three readings have 3 characters and
     * the last four have 4.
     */
    private static final String DICTIONARY_KEY_KIMOFACE = "きもい";
    private static final String DICTIONARY_KEY_KITAFACE = "きたー";
    private static final String DICTIONARY_KEY_SUGEFACE = "すげー";
    private static final String DICTIONARY_KEY_OWENFACE = "がんばれ";
    private static final String DICTIONARY_KEY_DOKIFACE = "どきどき";
    private static final String DICTIONARY_KEY_YATTAFACE = "やったー";
    private static final String DICTIONARY_KEY_TEHEPERO = "てへぺろ";
    
    /**
     * Keys into mExtraSymbols, one for each reading above; initView loads every list under its
     * key.
     */
    private static final String SYMBOL_JAPANESE_KIMOFACE = "j_kimoface";
    private static final String SYMBOL_JAPANESE_KITAFACE = "j_kitaface";
    private static final String SYMBOL_JAPANESE_SUGEFACE = "j_sugeface";
    private static final String SYMBOL_JAPANESE_OWENFACE = "j_owenface";
    private static final String SYMBOL_JAPANESE_DOKIFACE = "j_dokiface";
    private static final String SYMBOL_JAPANESE_YATTAFACE = "j_yattaface";
    private static final String SYMBOL_JAPANESE_TEHEPERO = "j_teheperoface";
    
	/**
	 * Built lazily on the first displayCandidates call made while a control panel exists, with
	 * this object as the listener that receives the loaded ad.
	 */
	private IAdProvider mAdProvider;
	
	public static final String COOKIE = "cookies";
	
	/**
	 * Static, so the most recently built instance sets both. The constructor stores a dimension
	 * resource in pixels as the height and the density-scaled width constant as the width.
	 */
	public static int mCandidateMininumWidthDip = CANDIDATE_MINIMUM_WIDTH;
	public static int mCadidateMininumHeightDip = CANDIDATE_MINIMUM_HEIGHT;
	
	/**
	 * Set on every candidate tap, even on a hidden view, and cleared by clearCandidates.
	 * toggleReadMore uses it to count an unfold as happening after a tap or not.
	 */
	public static boolean CANDIDATE_CLICKED = false;
	/**
	 * Cloud option read in setPreferences. needCloudEngine requires it to be on, and
	 * addCloudGuideButton offers the guide only while it is off.
	 */
	public static boolean mCloudEngine = true;
	
    private ViewGroup mMainLayout;

    private ImageView mReadMoreButton;
    private View mViewScaleUp;
    private LayoutInflater mInflater;
    private CandidateLayout mCandidateLayout;
    /**
     * 0 means the normal head view and any other value the full list. setViewLayout writes it; the
     * gesture handlers test it for exactly 0 and exactly 1.
     */
    private int mViewType;
    private int mViewWidth; 
    private TextView mFocusedTV;
    /**
     * Position in mWordTextArray that focusNext will try next. It grows by one after every call
     * and resetCandidateDate puts it back to 0.
     */
    private int mFocusedIndex = 0;
    private boolean mPortrait;
    private boolean mIsScaleUp = false;
    private boolean mIsFullView = false;
    /**
     * setViewType redisplays with the line limit when this is positive, and otherwise only
     * refreshes the read-more button.
     */
    private int mDisplayEndOffset = 0;
    /**
     * When false, and neither full view nor scale-up is active, setReadMore hides the read-more
     * button and the swipe to full view is refused.
     */
    private boolean mCanReadMore = true;

    /**
     * Full-list layout params built by resizeSelf, one per orientation. setViewLayout picks the
     * one that matches mPortrait.
     */
    private FrameLayout.LayoutParams mFullCandLayoutPort;
    private FrameLayout.LayoutParams mFullCandLayoutLand;
    
    /**
     * Text buffer reported by socialDictionarySize and drained by getAndClearSocialDictinary.
     */
    private final StringBuilder mSocialDictionary = new StringBuilder();
    /**
     * Word chosen by the last long press; the select and delete buttons of the scale-up view act
     * on it.
     */
    private WnnWord mWord;
    private OpenWnn mWnn;
    /**
     * Engine of the last display. The read-more, resize and more-candidates paths redisplay from
     * it, so displayCandidates or a symbol layout call must set it first.
     */
    private WnnEngine mConverter;
    private boolean mControlPanelOn = true;
    /**
     * 0 shows the symbol layout in the strip. 1 or 2 shows it through the control panel, and
     * displaySymbolLayoutFromControlPanel resets it to 0, so a choice lasts for one display only.
     */
    private int mShowSymbolType = 0;
    
    /**
     * Size of the merged list right after the engine words are added and before the date, face and
     * cloud extras. autoRequestCloud and addCloudList pass it to the cloud cache.
     */
    private int mConvertCandidateSize = 0;
    
    /**
     * While true, addCloudList merges cloud words without redrawing. displayCandidates(WnnEngine)
     * clears it for each new set.
     */
    private boolean mIsTouching = false;
    
    private ControlPanelView mControlView;

    /**
     * Lists supplied from outside through the setters near the end of the class.
     * displayCandidates(WnnEngine) sets all three back to null, so each new input starts without
     * them.
     */
    private ArrayList<WnnWord> mSocialImeList;
    
    private ArrayList<WnnWord> mCloudImeList;
    private ArrayList<WnnWord> mKatakanaList;
    
    /**
     * Set in initView together with mCandidatesFilter. autoRequestCloud reads from it and
     * addCloudList writes to it.
     */
    private CloudInputCache mCloudInputCache;
    
    /**
     * Shared params for the normal layout: full width and content height.
     */
    private static final FrameLayout.LayoutParams DEFAULT_CAND_LAYOUT_PARAMS 
        = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    
    private View mCloudTranslationView;
    private CandidateThemeBottomLineLinearLayout mCloudTranlateBGView;
    private View mCloudLine;
    private TextView mTransateLanguageTextView;
    private TextView mTranslateTextView;
    /**
     * Last visibility applied to the translation bar. showCloudTranslationView compares each
     * request with it and skips the work when they match, unless init is set.
     */
    private boolean mTranslateShow = false;
    
    private final OpenWnnEvent SET_CLOUD_INPUT = new OpenWnnEvent(OpenWnnSimejiEvent.SET_CLOUD_INPUT);
    private static final int MSG_CLOUD_INPUT = 1;
    /**
     * Bound to the looper of the thread that builds this object, so a cloud request runs after the
     * current display pass returns rather than inside it.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOUD_INPUT:
                	// The boolean that onEvent returns is only logged; the message is handled the
                	// same way either way.
                	if(mWnn.onEvent(SET_CLOUD_INPUT)){
                		Logging.D("call-->", "onEvent(SET_CLOUD_INPUT)");
                	}
                    break;
            }
        }
    };
    
    /**
     * Cache filter installed in initView. It decides which cloud words the cache keeps, discards
     * or refuses to store.
     */
    private CloudInputCache.CacheFilter mCandidatesFilter = new CloudInputCache.CacheFilter() {

        @Override
        public boolean shouldFiltered(WnnWord word) {
            return false;
        }

        @Override
        public boolean shouldDiscarded(WnnWord word, int mConvertCandidateSize) {
            // Returns false only for first-cloud, CMS, prepose and new-face-mark words, and for a
            // plain cloud word whose prop carries the preposition bit. For example, a CLOUD_IME
            // word without that bit returns true.
            if(FIRST_CLOUD_IME != word.attribute 
            		&& CLOUD_CMS != word.attribute 
            		&& CLOUD_PREPOSE != word.attribute
            		&& !(CLOUD_IME == word.attribute && isPreposition(word.prop))
            		&& CLOUD_NEW_KAOMOJI_MARK != word.attribute){
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldNotCached(String stroke, WnnWord word) {
            // Only words flagged isCloudCache are stored; any other word returns true here.
            return !word.isCloudCache;
        }
        
    };
    
    /**
     * Each candidate view's text view id is used as an index into mWnnWordArray; an id of -1
     * toggles read-more instead. Ids outside both cases are ignored.
     */
    private View.OnClickListener mCandidateOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Set before the visibility check, so a tap on a hidden view still counts as a tap in
            // the unfold statistics.
            CANDIDATE_CLICKED = true;
            if (!v.isShown()) return;
            
            if(mWnn != null && mWnn.isHiraganaMode()) {
                UserLog.addCount(UserLog.INDEX_INPUT_KEY);    
            }
            ArrayList<WnnWord> array = mWnnWordArray;
            if (v instanceof CandidateWordView){
                TextView text = ((CandidateWordView) v).getTextView();
                int wordIndex = text.getId();
                if (wordIndex >= 0 && wordIndex < array.size()) {
                    WnnWord word = array.get(wordIndex);
                    // Records where the word was picked; selectCandidate counts a pick only when
                    // this index is below 12.
                    word.index = wordIndex;
                    if (OpenWnn.tXmlLog != null)
                    {
                        OpenWnn.tXmlLog.savaInputMode(XmlLog.ONSCREEN_INPUT_MODE_FLAG);
                        OpenWnn.tXmlLog.savainputtime(System.nanoTime());
                    }
                    selectCandidate(word);
                } else if(wordIndex == -1){
                    toggleReadMore();
                }
            }
        }
    };

    /*
     * The candidate long click listener
     */
    private View.OnLongClickListener mCandidateOnLongClick = new View.OnLongClickListener() {
        /** {@inheritDoc} */
        public boolean onLongClick(View v) {
            // Returns false only when the scale-up view has not been built. Every other path
            // returns true and so consumes the long press.
            if (mViewScaleUp == null)
                return false;
            
            if (!v.isShown()) return true;            
            // A background whose state array is empty is treated as not pressed, and the long
            // press ends without a scale-up.
            Drawable d = v.getBackground();
            if(d != null) {
                if(d.getState().length == 0) return true;
            }
            
          // Casts the view to CandidateWordView and reads its index from the text view id, the
          // same way as a tap. mWord is replaced only when that index lies within mWnnWordArray.
          int wordIndex = ((CandidateWordView)(v)).getTextView().getId();
          if (wordIndex >= 0 && wordIndex < mWnnWordArray.size()) {
              mWord = mWnnWordArray.get(wordIndex);
          }
          if(mWord != null) {
              setViewScaleUp(true, mWord);
          }
            return true;
        }
    };
    
    /**
     * Face lists keyed by symbol name. initView reloads all seven each time it runs.
     */
    private final HashMap<String, ArrayList<WnnWord>> mExtraSymbols = new HashMap<String, ArrayList<WnnWord>>();
    
    /**
     * Both start true. setPreferences replaces mSocialIme with a preference value and always sets
     * mAutoDictionaryOn to false; selectCandidate saves online words only while the latter is
     * true.
     */
    private boolean mSocialIme = true;
    private boolean mAutoDictionaryOn = true;
    
    // Candidate string and listView idx
    private ArrayList<WnnWord> mWnnWordArray;
    /**
     * Copy of the engine's getAllCandidates, taken again before each display so the merge loop
     * reads a stable list.
     */
    private ArrayList<WnnWord> mCandidateListCache;
    /**
     * Text views that focusNext and focus(String) walk; resetCandidateDate empties it.
     */
    private ArrayList<TextView> mWordTextArray;
    
    private final DisplayMetrics mMetrics;
    
    /**
     * The two placeholder buttons, both showing "...". These two objects serve every display, and
     * only their stroke and attribute are rewritten.
     */
    private WnnWord mSocialWnnWord;
    private WnnWord mCloudWnnWord;
    
    private View.OnTouchListener mMoreButtOnTouchListener = new View.OnTouchListener() {
        // Shows the pressed arrow on touch down and the normal arrow on touch up, then toggles. It
        // returns true for every event, so a view it is set on gets no click from the same touch.
        public boolean onTouch(View v, MotionEvent event) {
        	switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					 if (mIsFullView)
		                    mReadMoreButton.setImageResource(R.drawable.cand_up_press);
		                else
		                    mReadMoreButton.setImageResource(R.drawable.cand_down_press);
					 break;
				case MotionEvent.ACTION_UP:
					if(mWnn != null && mWnn.isHiraganaMode()) {
		                UserLog.addCount(UserLog.INDEX_INPUT_KEY);    
		            }
                    
                    if (mIsFullView) {
                        mReadMoreButton.setImageResource(R.drawable.cand_up);
                    } else {
                        mReadMoreButton.setImageResource(R.drawable.cand_down);
                    }
                    toggleReadMore();
					break;
			}
        	return true;
        }
    };
    
    /**
     * Draws the arrow for the state before the toggle. setReadMore sets the arrow for the new
     * state on the next display.
     */
    private View.OnClickListener mMoreButtOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(mWnn != null && mWnn.isHiraganaMode()) {
                UserLog.addCount(UserLog.INDEX_INPUT_KEY);    
            }
            
            if (mIsFullView) {
                mReadMoreButton.setImageResource(R.drawable.cand_up);
            } else {
                mReadMoreButton.setImageResource(R.drawable.cand_down);
            }
            toggleReadMore();
        }
    };

    /**
     * Candidate texts already in mCandidatesList. updateCandidatesList checks it so that an engine
     * word and a cloud word with the same text appear once, as the one added first.
     */
    private HashMap<String,Boolean> mCandidateMap = new HashMap<String,Boolean>();
    /**
     * Stroke of the last non-empty engine candidate seen in the merge loop. It drives the date and
     * face extras and is stored on both placeholder words.
     */
    private String mCurrStroke = null;
    /**
     * Set after setViewType has asked the JAJP engine once for more predictions, so later full
     * requests only redisplay. Each new set clears it.
     */
    private boolean mIsPredictMore = false;
    /**
     * Set once addSocialList has merged social words; it stops addSocialButton from offering the
     * button again for the same input.
     */
    private boolean mIsRequestedSocial = false;
    /**
     * Merged list handed to the layout: engine words first, then date, face and cloud extras,
     * social and katakana words, and the placeholder buttons last.
     */
    private ArrayList<WnnWord> mCandidatesList = new ArrayList<WnnWord>();
    private int mCurrComposingStrLen = 0;
    /**
     * Kept from the constructor argument; the no-argument constructor passes -1.
     */
    private int mDisplayLimit;
    
    /** 
     * the constructor.
     */
    public TextCandidatesViewManager(int displayLimit) {
        mDisplayLimit = displayLimit;
        mWnnWordArray = new ArrayList<WnnWord>();
        mCandidateListCache = new ArrayList<WnnWord>();
        mMetrics = new DisplayMetrics();
        mMetrics.setToDefaults();
        // Reads the landscape panel-height dimension, in pixels, from the global service
        // instance's resources into the shared static minimum height.
        mCadidateMininumHeightDip = OpenWnnSimeji.getInstance().getResources().getDimensionPixelOffset(R.dimen.conpane_land_height);
        // Converts the dip constant to pixels with the density that setToDefaults reported; for
        // example 48 × 1.5 = 72.
        mCandidateMininumWidthDip = (int)(CANDIDATE_MINIMUM_WIDTH * mMetrics.density);
   
        // Created once per instance and reused for every display; addSocialButton and
        // addCloudGuideButton rewrite only their stroke and attribute.
        mSocialWnnWord = new WnnWord("...", "...");
        mCloudWnnWord = new WnnWord("...", "...");
        mWordTextArray = new ArrayList<TextView>();
        mFocusedIndex = 0;
    }
    
    public TextCandidatesViewManager() {
        this(-1);
    }
    
    public void setTouching(boolean status){
    	mIsTouching = status;
    }
    
    public OpenWnn getOpenWnn(){
        return mWnn;
    }

    /**
     * Appends a word as laid out. On its first showing, an emoji or face word adds 1 to the
     * show-count statistic, and only the first one of its kind in the set adds 1 to the show-times
     * statistic. For example, three emoji in one set add 3 to the count and 1 to the times.
     */
    public void addWnnWordArray(WnnWord word, boolean firstShow){
        if(firstShow){
            if(word.isEmoji()){
                if(!mIsCandidateHasEmoji){
                    mIsCandidateHasEmoji = true;
                    UserLog.addCount(UserLog.INDEX_EMOJI_SHOW_TIMES);
                }
                UserLog.addCount(UserLog.INDEX_EMOJI_SHOW_COUNT);
            } else if(word.isKaomoji()){
                if(!mIscandidateHasKaomoji){
                    mIscandidateHasKaomoji = true;
                    UserLog.addCount(UserLog.INDEX_KAOMOJI_SHOW_TIMES);
                }
                UserLog.addCount(UserLog.INDEX_KAOMOJI_SHOW_COUNT);
            }
        }
        mWnnWordArray.add(word);
    }
    
    /**
     * Resets the two once-per-set flags together with the array, so the next set counts its first
     * emoji or face again.
     */
    public void clearWnnWordArray(){
        mWnnWordArray.clear();
        mIsCandidateHasEmoji = false;
        mIscandidateHasKaomoji = false;
    }
    
    /**
     * Get the next focused TextView
     */
    public TextView focusNext(){
        // Moves keyboard focus to the next candidate text view and returns it, or null when the
        // full list no longer holds the saved index. Each call first clears the highlight on the
        // view focused before.
        Logging.I(TextCandidatesViewManager.class, "focusNext:" + mFocusedIndex);
    	if(mFocusedTV != null)
    		mFocusedTV.setBackgroundResource(R.drawable.cand_back);
    	
    	
    	// While read-more is visible, the last two entries are left out of the in-range walk. For
    	// example, 6 entries give a limit of 4.
    	int max = mWordTextArray.size();
        if(mReadMoreButton.getVisibility() == View.VISIBLE){
            max -= 2;
        }
    	
    	if(mFocusedIndex < max){
            mFocusedTV = mWordTextArray.get(mFocusedIndex);
            
            //whether visibiliy is changed 
            if(mFocusedTV.getVisibility() == View.GONE){
                mFocusedIndex = ++mFocusedIndex % (mWordTextArray.size());
                mFocusedTV = mWordTextArray.get(mFocusedIndex);
            }
    	}else{
    	    if(mIsFullView){
                mFocusedIndex = mFocusedIndex % (mWordTextArray.size());
                mFocusedTV = mWordTextArray.get(mFocusedIndex);                
            }else if(mReadMoreButton.getVisibility() == View.VISIBLE){
                int index = mFocusedIndex;
               
                
                mIsFullView = true;          
                mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_CANDIDATES_FULL));
                if(index < mWordTextArray.size()){
                    mFocusedIndex = index;
                    mFocusedTV = mWordTextArray.get(mFocusedIndex);
                }else{
                    mFocusedTV = null;
                }
            }else{
                mFocusedIndex = mFocusedIndex % (mWordTextArray.size());
                mFocusedTV = mWordTextArray.get(mFocusedIndex);
            }
    	}
    	// The index always advances after the choice, so the next call starts one place past the
    	// view just returned.
    	mFocusedIndex++;
    	if(mFocusedTV != null){
        	focus(mFocusedTV); 	
    	}
    	return mFocusedTV;
    }
    
    private void focus(TextView tv){
        Logging.I(TextCandidatesViewManager.class, "focus:" + tv.getText().toString());
        tv.requestFocus();
    }
    
    /**
     * Walks the text views in order and stops at the first whose text equals candidate, then
     * stores and focuses it.
     */
    public void focus(String candidate){
    	TextView tv = null;
    	int i = 0;
    	for(i = 0;i < mWordTextArray.size();i++){
    		tv = mWordTextArray.get(i);
    		String str = tv.getText().toString();
    		if(str.equals(candidate)){
    			break;
    		}
    	}
    	mFocusedTV = tv;
    	focus(tv);
    }
    
    /**
     * Must run before any other method. It sets mWnn, the cloud cache, the candidate frame,
     * mCandidateLayout and the read-more button that the rest of the class uses, and it returns
     * the frame the service shows.
     */
    public View initView(OpenWnn parent , int width  ,int height){
        mWnn = parent;
        mCloudInputCache = CloudInputCache.getInstance(mWnn.getApplicationContext());
        mCloudInputCache.setFilter(mCandidatesFilter);
        mViewWidth = width; 
        // Any orientation other than landscape counts as portrait, undefined included.
        mPortrait = parent.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // The single-line preference chooses one or two portrait lines; this writes the shared
        // static count.
        boolean singleline = PreferenceManager.getDefaultSharedPreferences(parent).getBoolean("single_candidates_line", false);
        if(singleline){
        	mLineNumPortal = 1;
        }else{
        	mLineNumPortal = 2;
        }
        LayoutInflater inflater = parent.getLayoutInflater();
        mInflater = inflater;
        // Building the frame also sets mCandidateLayout, so this must come before the read-more
        // lookup below.
        ViewGroup cand = initCandidateWithoutExtends(parent , inflater);
        mMainLayout = cand;
        // A panel from an earlier call belongs to the old frame. Closing and dropping it lets
        // setPreferences or getPlusProviderLaucher build a new one inside this frame.
        if(mControlView != null){
            mControlView.closeControlPanel();
            mControlView = null;
        }
        mReadMoreButton = (ImageView) mCandidateLayout.findViewById(R.id.read_more_button);
        mReadMoreButton.setOnClickListener(mMoreButtOnClickListener);
        
        // Inflated without a parent; setViewScaleUp adds it to mCandidateLayout on a long press
        // and removes it again.
        View scaleUp = inflater.inflate(R.layout.candidate_scale_up, null);
        mViewScaleUp = scaleUp;

        Button b = (Button) scaleUp.findViewById(R.id.candidate_select);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectCandidate(mWord);
            }
        });
        b = (Button) scaleUp.findViewById(R.id.candidate_cancel);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel returns to the normal layout, which also removes the scale-up view, and
                // then asks the service to refresh the candidates.
                setViewLayout(0);
                mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.UPDATE_CANDIDATE));
            }
        });
        b = (Button) scaleUp.findViewById(R.id.candidate_delete);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setViewLayout(0);
                // Delete sends the long-pressed word as a learned-word delete, then asks for a
                // refresh so the word disappears from the list.
                OpenWnnEvent event = new OpenWnnEvent(OpenWnnSimejiEvent.DELETE_LEARN_WORD);
                event.word = mWord;
                mWnn.onEvent(event);
                mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.UPDATE_CANDIDATE));
            }
        });
        // The full-list heights depend on the keyboard height, so they are computed here and again
        // in resizeCandidatesView.
        resizeSelf();
        // Loads the seven face lists, each from its own XML resource under its reading, and stores
        // each under its symbol key.
        ArrayList<WnnWord> list = SymbolList.getDictionaryFromExml(mWnn, R.xml.symbols_kimo_face, DICTIONARY_KEY_KIMOFACE);
        mExtraSymbols.put(SYMBOL_JAPANESE_KIMOFACE, list);
        list = SymbolList.getDictionaryFromExml(mWnn, R.xml.symbols_owen_dokidoki_face, DICTIONARY_KEY_DOKIFACE);
        mExtraSymbols.put(SYMBOL_JAPANESE_DOKIFACE, list);
        list = SymbolList.getDictionaryFromExml(mWnn, R.xml.symbols_owen_kita_face, DICTIONARY_KEY_KITAFACE);
        mExtraSymbols.put(SYMBOL_JAPANESE_KITAFACE, list);
        list = SymbolList.getDictionaryFromExml(mWnn, R.xml.symbols_owen_face, DICTIONARY_KEY_OWENFACE);
        mExtraSymbols.put(SYMBOL_JAPANESE_OWENFACE, list);
        list = SymbolList.getDictionaryFromExml(mWnn, R.xml.symbols_owen_suge_face, DICTIONARY_KEY_SUGEFACE);
        mExtraSymbols.put(SYMBOL_JAPANESE_SUGEFACE, list);
        list = SymbolList.getDictionaryFromExml(mWnn, R.xml.symbols_owen_yatta_face, DICTIONARY_KEY_YATTAFACE);
        mExtraSymbols.put(SYMBOL_JAPANESE_YATTAFACE, list);
        list = SymbolList.getDictionaryFromExml(mWnn, R.xml.symbols_tehepero_face, DICTIONARY_KEY_TEHEPERO);
        mExtraSymbols.put(SYMBOL_JAPANESE_TEHEPERO, list);
        
		// init set to true forces the bar to be built or hidden even when the stored flag already
		// matches the setting.
		showCloudTranslationView(CloudTranslationManager.getInstance().enableCloudTranslation(), true);
		
        return cand;
    }

	/**
	 * Shows or hides the cloud translation bar. Showing removes any old bar and inflates, wires,
	 * themes and appends a new one to the main frame, so two bars never stack. Hiding only sets
	 * the bar to GONE, and it stays attached.
	 */
	public void showCloudTranslationView(boolean show, boolean init) {
		// Skips all work when the request matches the current state, unless init forces it.
		if (init || (mTranslateShow != show)) {
			mTranslateShow = show;
			if (show) {
				if (mCloudTranslationView != null) {
					mMainLayout.removeView(mCloudTranslationView);
					mCloudTranslationView = null;
				}
				mCloudTranslationView = getOpenWnn().getLayoutInflater().inflate(
								R.layout.cloud_translation_input, null);
				mCloudTranlateBGView = (CandidateThemeBottomLineLinearLayout) mCloudTranslationView
						.findViewById(R.id.cloud_translation);
				mCloudLine = mCloudTranslationView.findViewById(R.id.cloud_line);
				mTransateLanguageTextView = (TextView) mCloudTranslationView.findViewById(R.id.cloud_language);
				mTransateLanguageTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mControlView != null) {
							mControlView.ShowCloudTranslationMenu();
						}
					}
				});
				
				mTranslateTextView = (TextView) mCloudTranslationView.findViewById(R.id.cloud_translated_text);
				
				//only when click,query can be made
				//and replace the text composing by the result
				mTranslateTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A tap commits the translation in place of the query text only when no
						// search is running and the last one did not fail. Query, result and
						// displayed text are then all cleared.
						if (!CloudTranslationText.getInstance().isSerching()
								&& !CloudTranslationText.getInstance()
										.isNetError()) {
							UserLog.addCount(UserLog.INDEX_CLOUDSERVICE_TRANWORD);
							getOpenWnn().replaceCommitText(
									CloudTranslationText.getInstance()
											.getQueryString(),
									CloudTranslationText.getInstance().getTranslatedString());
							CloudTranslationText.getInstance().clearQueryString();
							CloudTranslationText.getInstance().setTranslatedString("");
							updateTranslationText("");
						}
					}
				});
				
				//update fontSize
				final int fontSize =KbdSizeAdjustUtils.getInstance().getCandidateFontSize(mWnn);
				mTranslateTextView.setTextSize(fontSize);
				mTransateLanguageTextView.setTextSize(fontSize);
				
				//update theme
				mCloudLine.setBackgroundColor(ThemeManager.getInstance().getCurTheme()
						.getCandidateLineDivideLineColor(getOpenWnn().getApplicationContext()));
				mCloudTranlateBGView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getOpenWnn().getApplicationContext()));
				mTransateLanguageTextView.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getOpenWnn()));
				mTranslateTextView.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getOpenWnn()));
				mMainLayout.addView(mCloudTranslationView);
			}
			// When hiding and no bar has ever been built, nothing is resized.
			if(mCloudTranslationView != null){
				updateSelectLanguage();
				if (show) {
					// Shrinks the candidate layout for the bar and moves the read-more button down
					// by the landscape panel-height dimension.
					mCandidateLayout.resizeCandidateLayoutForCloud(show);
					if (mReadMoreButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						int top = getOpenWnn().getResources().getDimensionPixelOffset(R.dimen.conpane_land_height);
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mReadMoreButton.getLayoutParams();
						p.setMargins(0, top, 0, 0);
						mReadMoreButton.requestLayout();
					}
					mCloudTranslationView.setVisibility(View.VISIBLE);
					if(mControlView != null){
						// While the bar is shown, the control panel's stuffer view is made visible
						// too.
						View strufferAdjustView = getControlView().getStrufferAdjustView();
						if(strufferAdjustView != null && strufferAdjustView.getVisibility() != View.VISIBLE){
							strufferAdjustView.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// Hiding gives the layout its full size back and puts the read-more margin
					// back to zero.
					mCandidateLayout.resizeCandidateLayoutForCloud(show);
					if (mReadMoreButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mReadMoreButton.getLayoutParams();
						p.setMargins(0, 0, 0, 0);
						mReadMoreButton.requestLayout();
					}
					mCloudTranslationView.setVisibility(View.GONE);
				}
			}

		}
	}
	
    /**
     * Applies the current theme and font size again to a bar that already exists; before
     * showCloudTranslationView has built the bar, it does nothing.
     */
    public void updateTranslateTheme() {
    	if (mCloudLine != null && mCloudTranlateBGView != null 
    			& (mTransateLanguageTextView != null) & (mTranslateTextView != null)) {            
    		mCloudTranlateBGView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
    				.getCandidateWordBackground(getOpenWnn().getApplicationContext()));
    		mTransateLanguageTextView.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getOpenWnn()));
    		mTranslateTextView.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getOpenWnn()));
    		mCloudTranlateBGView.init();
    		mCloudLine.setBackgroundColor(ThemeManager.getInstance().getCurTheme()
    				.getCandidateLineDivideLineColor(getOpenWnn().getApplicationContext()));
    		final int fontSize =KbdSizeAdjustUtils.getInstance().getCandidateFontSize(mWnn);
    		mTranslateTextView.setTextSize(fontSize);
    	}
    }
    
    public void updateSelectLanguage(){
		if(mTransateLanguageTextView != null){
			// Language index 0, 1 or 2 selects one of three label strings; any other value leaves
			// the label as it was.
			final int language = CloudTranslationManager.getInstance().getCurLanguage();
			switch (language) {
			case 0:
				mTransateLanguageTextView.setText(R.string.cloud_jp_en);
				break;
			case 1:
				mTransateLanguageTextView.setText(R.string.cloud_jp_ch);
				break;
			case 2:
				mTransateLanguageTextView.setText(R.string.cloud_jp_kr);
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * Re-reads the translation setting, shows or hides the bar without forcing it, and starts over
     * with an empty query result and empty displayed text.
     */
    public void initTranslatePreferences(){
        CloudTranslationManager.getInstance().init(mWnn);
        showCloudTranslationView(CloudTranslationManager.getInstance().enableCloudTranslation(), false);
        if(CloudTranslationManager.getInstance().enableCloudTranslation()){
			updateSelectLanguage();
		}
		if(CloudTranslationManager.getInstance().enableCloudTranslation() && mControlView != null){
			View strufferAdjustView = getControlView().getStrufferAdjustView();
			if(strufferAdjustView != null && strufferAdjustView.getVisibility() != View.VISIBLE){
				strufferAdjustView.setVisibility(View.VISIBLE);
			}
		}
		CloudTranslationText.getInstance().setExKeyPress(true);
		updateTranslationText("");
		CloudTranslationText.getInstance().setTranslatedString("");
    }
	
	  /**
	   * Does nothing while no bar has been built.
	   */
	  public void updateTranslationText(final String strTranslation){
	    	if(mTranslateTextView != null){
	    	    mTranslateTextView.setText(strTranslation);
	    	}
	    }
    
	    public void updateTranslation(final String strTranslation){
	      //when a query exists but the candidates are hidden, clear it
	        if(CloudTranslationText.getInstance().isExKeyPress() && mCandidateLayout.getVisibility() == View.INVISIBLE){
	            updateTranslationText("");
	            CloudTranslationText.getInstance().clearQueryString();
	            CloudTranslationText.getInstance().setTranslatedString("");
	        }else{
	            updateTranslationText(strTranslation);
	        }
	    }
	
    /**
     * Full-list height is the keyboard's total height plus the panel-bar height: the portrait bar
     * height for portrait, the landscape bar height for landscape. For example, a 600 px keyboard
     * and a 90 px bar give a 690 px list.
     */
    public void resizeSelf() {
        int h = (int) (KbdSizeAdjustUtils.getInstance(mWnn.getApplicationContext()).getKbdTotalHeight() 
        		+ mWnn.getResources().getDimension(R.dimen.conpane_height));
        mFullCandLayoutPort = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
        
        h = (int) (KbdSizeAdjustUtils.getInstance().getKbdTotalHeight() 
        		+ mWnn.getResources().getDimension(R.dimen.conpane_land_height));
        mFullCandLayoutLand = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
    }

    /**
     * Inflates the candidate frame and configures mCandidateLayout: item padding, usable width
     * (view width minus candidate padding), the tap and long-press listeners, and then init.
     */
    private ViewGroup initCandidateWithoutExtends(OpenWnn parent , LayoutInflater inflater){
		ViewGroup cand = (ViewGroup) inflater.inflate(R.layout.candidates_without_ctrl, null);
		int[] paddings = KbdSizeAdjustUtils.getInstance().getCandidatesLayoutPadding();
		cand.setVisibility(View.VISIBLE);
		mCandidateLayout = (CandidateLayout) cand.findViewById(R.id.cand_body2);
		mCandidateLayout.setTextCandidatesViewManager(this);
		mCandidateLayout.setItmePadding(paddings[0], paddings[1], paddings[2], paddings[3]);
		mCandidateLayout.setViewWidth(mViewWidth - KbdSizeAdjustUtils.getInstance().getCandidatesPadding());
		mCandidateLayout.setCandidateOnClickListener(mCandidateOnClick);
		mCandidateLayout.setCandidateOnLongClickListener(mCandidateOnLongClick);
		mCandidateLayout.init();
		return cand;
    }

	public View getCurrentView() {
		return mCandidateLayout;
	}

    /**
     * when candidate layout change or symbolsList exit
     */
    public void onCandidateViewChanged(boolean shown){
        if(mControlPanelOn){
            if(shown){
                if(mCandidateLayout.getVisibility() != View.VISIBLE){
                    mCandidateLayout.setVisibility(View.VISIBLE);
                }
                if(mControlView != null && mControlView.getVisibility() != View.INVISIBLE){
                    mControlView.setVisibility(View.INVISIBLE);
                }
            }else{
                mCandidateLayout.setVisibility(View.INVISIBLE);
                if(mControlView != null){
                    mControlView.setVisibility(View.VISIBLE);
                    if(mControlView.getStrufferAdjustView() != null && mControlView.getStrufferAdjustView().getVisibility() == View.VISIBLE){
                        RelativeLayout layout = mControlView.getAdsContainerView();
                        SceneFacade.getInstance().showAds(layout);
                    }
                }
            }
        }
    }
    
    public void onCloseKeyboard() {
    	
    }
    
    public void setViewType(int type){
    	Logging.I(getClass(), "setViewType:"  + type);
        // setViewLayout returns true only for a full layout.
        boolean readMore = setViewLayout(type);
        if(readMore){
        	
        	// On the first full request with the JAJP engine and service, the current words are
        	// drawn. If social or cloud words exist, the merge state is cleared so the next pass
        	// rebuilds the list from scratch, and then more predictions are asked for, only once.
        	if(!mIsPredictMore && mConverter instanceof OpenWnnEngineJAJP 
                    && mWnn instanceof OpenWnnJAJP){
                displayCandidates(mConverter, false, -1);
                if(mCloudImeList != null || mSocialImeList != null){
                    mCandidateMap.clear();
                    mCandidatesList.clear();
                }
                
                ((OpenWnnJAJP) mWnn).updateMorePrediction();
                mIsPredictMore = true;
            }else{
                // Later full requests, and other engines, only redisplay and log the expand time
                // as symbol or text.
                displayCandidates(mConverter, false, -1);
                if (OpenWnn.tXmlLog != null)
                {
                    OpenWnn.tXmlLog.saveshowtime(System.nanoTime());
                    if(mConverter instanceof SymbolSimejiList)
                    {
                        OpenWnn.tXmlLog.showSymbolExpand();
                        
                    } else
                    {
                        OpenWnn.tXmlLog.showExpandTime();
                    }
                }
            }
        }else{
            // Going back to normal redisplays up to the line limit when an end offset exists;
            // otherwise it only refreshes read-more.
            if(type == 0){
                mIsFullView = false;
                if(mDisplayEndOffset > 0){
                    int maxLine = getMaxLine();
                    displayCandidates(mConverter, false, maxLine);
                }else{
                    setReadMore();
                }
            }else{
                if (mMainLayout.isShown()) {
                    mWnn.setCandidatesViewShown(false);
                }
            }
        }
    }
    
    /**
     * change the view layout between normal (0) and full
     * @param type
     * @return true if the full layout was set
     */
    private boolean setViewLayout(int type){
        Logging.I(TextCandidatesViewManager.class, "setViewLayout:" + type);
        // Type is recorded first, even when the branch below does nothing.
        mViewType = type;
        // candidate maybe is update ,cancel view scale up
        setViewScaleUp(false, null);

        boolean result = false;
		switch (type) {
		case 0:
			// Until initView has set mWnn, the normal branch leaves the layout as it is.
			if (mWnn != null) {
				// Normal layout: content-height frame, keyboard shown again, head row visible,
				// full list hidden.
				mCandidateLayout.setLayoutParams(DEFAULT_CAND_LAYOUT_PARAMS);
				mWnn.onEvent(SHOW_KEYBOARD_EVENT);
				mCandidateLayout.getHeadView().setVisibility(View.VISIBLE);
				mCandidateLayout.getListView().setVisibility(View.GONE);
				mCandidateLayout.setMinimumHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			}
			break;
		default:
			// Any non-zero type is full: the keyboard is hidden, the candidates view is shown, and
			// the list is sized to keyboard-plus-bar height for the current orientation.
			mWnn.onEvent(GONE_KEYBOARD_EVENT);

			if (!mMainLayout.isShown()) {
				mWnn.setCandidatesViewShown(true);
			}
			if (mPortrait) {
				mCandidateLayout.getListView().setLayoutParams(mFullCandLayoutPort);
			} else {
				mCandidateLayout.getListView().setLayoutParams(mFullCandLayoutLand);
			}

			mCandidateLayout.getListView().setVisibility(View.VISIBLE);
			result = true;
			break;
		}
		return result;
    }
    
    /**
     * get the current candidates layout
     * normalview or fullview
     * @return 0 for normal,1 for full
     */
    public int getViewType(){
    	return mViewType;
    }

    public boolean isPortrait(){
    	return mPortrait;
    }

    /**
     * Entry point for a new candidate set. An empty engine result outside symbol mode is only
     * logged and the current display stays. Otherwise, with a panel present, the ad container is
     * offered in turn to an app ad, a pop-in or hot news, and another ad source is asked for data.
     * Then per-input state is reset and the set is drawn up to the line limit.
     */
    public void displayCandidates(WnnEngine converter) {
        if (converter != null) {
			
			mCandidateListCache.clear();
			mCandidateListCache.addAll(converter.getAllCandidates());
			if((mCandidateListCache.size() == 0) && !mWnn.isSymbolMode()){
                Logging.D("test", "size=" + mCandidateListCache.size());
            }else{
                if(mControlView != null){
                	showTwoLineCandidatesView();
                	
                	// Made once and reused; addAdIntoApp receives whatever it loads.
                	if(mAdProvider == null){
                	    mAdProvider = new ControlPanelAdProvider(SimejiAdManager.getInstance().getCtrlPlaceId(false), 
						    1, 0, this);
                	}
                	
                	if(mAdProvider.canProvideAd()){
                	    // Registers for a new ad only when both flags are true. It clears the
                	    // download flag at once, so it registers once until something sets that
                	    // flag again.
                	    if((SimejiPreference.load(mWnn, "key_ad_download_again", true, true))
                                && (SimejiPreference.load(mWnn, "key_ad_has_show", true, true))){
                            SimejiPreference.save(mWnn, "key_ad_download_again", false, true);
                            mAdProvider.registerAdIntoApp();
                        }
                	}else{
                	    // Without an ad, a pop-in loads in the background. Status is 1 while
                	    // loading, 2 when data arrives and 0 for null or empty data; on success
                	    // the container's views are replaced and the container is tagged "popin".
                	    if(PopinFacade.canPopin(mWnn)){
                            if(PopinFacade.getInstance().canShow()){
                                PopinFacade.getInstance().setStatus(1);
                                PopinTask task = new PopinTask();
                                task.setOnLoadListener(new PopinTask.OnLoadListener() {
                                    
                                    @Override
                                    public void onLoadFinish(List<PopinData> data) {
                                        if(data != null && data.size() > 0){
                                            SimejiPreference.save(mWnn,"key_ad_has_show",false,true);
                                            PopinFacade.getInstance().setStatus(2);
                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2,DensityUtil.dp2px(App.instance, 35));
                                            
                                            View view = PopinFacade.getInstance().initView(mWnn,data);
                                            
                                            RelativeLayout layout = mControlView.getAdsContainerView();
                                            if(layout != null){
                                                layout.setTag("popin");
                                                layout.removeAllViews();
                                                layout.addView(view, params);
                                            }
                                            UserLog.addCount(UserLog.INDEX_POPIN_POPWND_LOAD_SUCCESS);
                                        } else{
                                            PopinFacade.getInstance().setStatus(0);
                                            UserLog.addCount(UserLog.INDEX_POPIN_POPWND_LOAD_FAIL);
                                        }
                                    }
                                });
                                task.startExecute();
                                UserLog.addCount(UserLog.INDEX_POPIN_POPWND_LOAD);
                            }
                        } else if(HotNewsFacade.canShowNewsIn(mWnn)){
                            SimejiPreference.save(mWnn,"key_ad_has_show",false,true);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2,DensityUtil.dp2px(App.instance, 35));
                            View view = HotNewsFacade.initView(mWnn);
                            
                            
                            RelativeLayout layout = mControlView.getAdsContainerView();
                            if(layout != null){
                                layout.removeAllViews();
                                layout.setTag("hotNews");
                                HotNewsFacade.setSceneRealy(true);
                                layout.addView(view, params);
                            }
                        }
                	}
                    YdnAdFacade.getInstance().requestData(mWnn.getApplicationContext(), getCurrentView());
                }
                // Resets state before drawing: read-more is allowed again, the end offset is zero
                // and full view is off.
                mIsTouching = false;
				mCanReadMore = true;
				mDisplayEndOffset = 0;
				mIsFullView = false;

		        // Clears old cells, arrays and focus before the new engine is stored.
		        resetCandidateDate();
			    mConverter = converter;
				// Every new set starts in the normal layout.
				setViewLayout(0);
			    // Clearing the map and list makes this pass merge from scratch, and dropping the
			    // supplied lists means old social, cloud or katakana words are not shown again.
			    mCandidateMap.clear();
				mCandidatesList.clear();
				mCloudImeList = null;
				mSocialImeList = null;
				mKatakanaList = null;
				mWordCount = 0;
				mIsPredictMore = false;
				mIsRequestedSocial = false;
				// dispFirst set to true also resets the per-set subsection statistics.
				displayCandidates(converter, true, getMaxLine());
			}
		}
    }
    
    /**
     * Redisplays from mConverter with no line limit, for example after more predictions arrive. An
     * empty result is only logged, in symbol mode too, and the screen keeps what it had.
     */
    public void displayMoreCandidates() {
        mCandidateListCache.clear();
        mCandidateListCache.addAll(mConverter.getAllCandidates());
        if((mCandidateListCache.size() == 0)) {
            Logging.D("test", "size=" + mCandidateListCache.size());
        }else{
            displayCandidates(mConverter, false, -1);
            if (OpenWnn.tXmlLog != null)
            {
                OpenWnn.tXmlLog.saveshowtime(System.nanoTime());
                if(mConverter instanceof SymbolSimejiList)
                {
                    OpenWnn.tXmlLog.showSymbolExpand();
                    
                } else
                {
                    OpenWnn.tXmlLog.showExpandTime();
                }
            }
        }
    }
    
    public int getMaxLine(){
    	// Portrait uses the shared count, 1 or 2; landscape always uses one line.
    	return mPortrait ? mLineNumPortal : 1;
    }
    
	private int mWordCount;

	/**
	 * These let addWnnWordArray count the show-times statistic once per set; clearWnnWordArray
	 * resets them.
	 */
	private boolean mIsCandidateHasEmoji;

	private boolean mIscandidateHasKaomoji;

	/**
	 * Joins the candidates with "/" for debug logs; a null list gives an empty string.
	 */
	private String printList(ArrayList<WnnWord> result){
	    StringBuilder str = new StringBuilder();
	    if(result != null){
    	    for(int i = 0;i < result.size();i++){
    	        str.append(result.get(i).candidate + "/");
    	    }
	    }
	    return str.toString();
	}
	
    /**
     * The core pass. It makes sure the strip is shown, merges new engine words, adds the date and
     * face extras, requests or merges cloud words, merges social words, adds the two buttons and
     * read-more, then draws or shows the symbol layout.
     */
    private void displayCandidates(WnnEngine converter, boolean dispFirst, int maxLine) {
        if (converter != null) {
            if(dispFirst){
                UserLog.resetSubsectionAndCorrected();
            }
            // If the frame is not on screen the service is asked to show it; otherwise the strip,
            // rather than the panel, is made visible.
            if(!mMainLayout.isShown()){
                mWnn.setCandidatesViewShown(true);
            }else{
            	onCandidateViewChanged(true);
            }
            if(mCandidateListCache != null){
                // A null entry ends the scan and empty texts are skipped. The map keeps its
                // contents between passes, so a redisplay adds only words that are new.
                for (WnnWord result : mCandidateListCache) {
                    if (result == null)
                        break;
                    if(result.candidate != null && !result.candidate.equals("")){
                        mCurrStroke = result.stroke;
                        if(mCandidateMap != null){
                            if (mCandidateMap.get(result.candidate) == null ){
                                updateCandidatesList(result);
                            }
                        }
                    }
                }
            }

            // Measured before the extras below, so the cloud cache sees only the size from engine
            // words.
            mConvertCandidateSize = mCandidatesList.size();
            
            //日期功能
            setNowStrokeCandidate(mCurrStroke);
            setStrokeCandidate(mCurrStroke);
           
            autoRequestCloud();
            addSocialList();
            addSocialButton();
            addCloudGuideButton();
            setReadMore();
            // debug
            Logging.D("get candidate result:" , printList(mCandidatesList));
            // An empty merged list in symbol mode opens the symbol layout instead of drawing
            // candidates.
            if((mCandidatesList.size() == 0) 
                    && mWnn.isSymbolMode()){
                displaySymbolLayout(converter);
            }else{
                mCandidateLayout.displayCandidates(mCandidatesList, mIsFullView);
                //update translation text
                if (CloudTranslationManager.getInstance().enableCloudTranslation() && mCandidatesList != null && mCandidatesList.size() > 0) {                    
                    // In normal view, while text is being composed, translation is asked for the
                    // stored query plus the first candidate; for example, query "x" and first word
                    // "y" send "xy".
                    if (!mIsFullView) {
                    	WnnWord firstWord = mCandidatesList.get(0);
                    	String composingText = mWnn.getComposingString();
                        if (firstWord != null && composingText != null && composingText.length() > 0) {
                        	CloudTranslationText.getInstance().setFirstCandiateShow(true);
                            final String queryString = CloudTranslationText.getInstance().getQueryString()
                                    + firstWord.candidate;
                            CloudTranslationManager.getInstance().queryTranslate(queryString);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * When the stroke is exactly this two-character reading, puts a timestamp word built from the
     * pattern at the front of the list. It is skipped if the list already starts with such an
     * entry. The word is marked unlearnable and is not recorded in mCandidateMap.
     */
    private void setNowStrokeCandidate(String stroke){
    	if(stroke != null && stroke.length() == 2 && stroke.equals("なう")){
    		if(!(mCandidatesList.size() > 0 && mCandidatesList.get(0).attribute == ALADING_FE)){
    			String candidate = BaiduSimeji.now("なう(%d/%02d/%02d %02d:%02d:%02d)");
    			WnnWord now = new WnnWord(candidate, "");
    			now.attribute = ALADING_FE;
    			now.stroke = stroke;
    			now.prop = OpenWnnEngineJAJP.UNLEARNABLE;
    			if(!mCandidatesList.contains(now)){
        			mCandidatesList.add(0, now);
    			}
    		}
    	}
    }

    /**
     * Checks the length first so that each stroke is compared only with readings of its own
     * length. Every matching face not yet present is tagged CLOUD_IME and appended. These are the
     * shared objects in mExtraSymbols, so the tag stays on them.
     */
    private void setStrokeCandidate(String stroke){
        //表情设置
        if(stroke != null){
            ArrayList<WnnWord> extraSymbols = null;
            int slen = stroke.length();
            if(slen == 3){
                if(stroke.equals(DICTIONARY_KEY_KIMOFACE)){
                    extraSymbols = mExtraSymbols.get(SYMBOL_JAPANESE_KIMOFACE);
                }else if(stroke.equals(DICTIONARY_KEY_KITAFACE)){
                    extraSymbols = mExtraSymbols.get(SYMBOL_JAPANESE_KITAFACE);
                }else if(stroke.equals(DICTIONARY_KEY_SUGEFACE)){
                    extraSymbols = mExtraSymbols.get(SYMBOL_JAPANESE_SUGEFACE);
                }
            }else if(slen == 4){
                if(stroke.equals(DICTIONARY_KEY_OWENFACE)){
                    extraSymbols = mExtraSymbols.get(SYMBOL_JAPANESE_OWENFACE);
                }else if(stroke.equals(DICTIONARY_KEY_DOKIFACE)){
                    extraSymbols = mExtraSymbols.get(SYMBOL_JAPANESE_DOKIFACE);
                }else if(stroke.equals(DICTIONARY_KEY_YATTAFACE)){
                    extraSymbols = mExtraSymbols.get(SYMBOL_JAPANESE_YATTAFACE);
                }else if(stroke.equals(DICTIONARY_KEY_TEHEPERO)){
                    extraSymbols = mExtraSymbols.get(SYMBOL_JAPANESE_TEHEPERO);
                }
            }
            if(extraSymbols != null){
                int size = extraSymbols.size();
                for(int i = 0;i < size;i++){
                    WnnWord word = extraSymbols.get(i);
                     if(mCandidateMap != null && mCandidateMap.get(word.candidate) == null){
                         word.attribute = CLOUD_IME;
                         updateCandidatesList(word);
                     }
                }
            }
        }
    }
    
    /**
     * See if we can possibly use cloud metix
     */
    private void autoRequestCloud(){
    	// Skipped in symbol mode and whenever needCloudEngine says no.
    	if((!mWnn.isSymbolMode())
               && needCloudEngine(mCandidatesList.size())){
        	
                // Without cloud words yet and outside conversion state, the composing text is
                // looked up in the cache and a hit is merged at once. One cloud request is then
                // posted either way. When cloud words already exist, they are only merged.
                if(mCloudImeList == null){
                	//cloud metix not available: try the cache, then request the cloud engine
                	if((mWnn instanceof OpenWnnJAJP) && !((OpenWnnJAJP)mWnn).getEngineState().isConvertState()){                          
                        final String text = mWnn.getComposingString();
                        if(text != null){
                            mCurrComposingStrLen = text.length();
                            ArrayList<WnnWord> list = mCloudInputCache.get(text,mConvertCandidateSize);
                            UserLog.addCount(UserLog.INDEX_CLOUD_CACHE_QUERY_COUNT);
                            if(list != null && list.size() > 0){
                                Logging.D("CloudInputCache" ,"mCloudInputCache hit :" + text );
                                UserLog.addCount(UserLog.INDEX_CLOUD_CACHE_HIT_COUNT);  
                                addCloudImeCandidateList(list);
                                addCloudList(false);
                            }else{
                                Logging.D("CloudInputCache" ,"mCloudInputCache not hit :" + text );
                            }
                            // Removing any pending message first keeps at most one request in the
                            // queue during fast typing.
                            mHandler.removeMessages(MSG_CLOUD_INPUT);
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_CLOUD_INPUT));
                        }
                    }
                }else{
                    //after show normal datas,show cloud metix 
                    addCloudList(false);
                }
        }
    
    }

    /**
     * A cloud word may lead the list only if its text differs from the composing text, its id is
     * 1, it carries the preposition bit, and it is not among the first 5 candidates.
     */
    private boolean checkFirstCloudCandidate(WnnWord word) {
        boolean result;
        result = !word.candidate.equals(mWnn.getComposingString());
        result = result && word.id == 1 && isPreposition(word.prop);
        result = result && findByCandidate(word.candidate, 5) == null;
        return result;
    }
    
    private boolean isPreposition(int prop){
        // True only when every bit of the mask is set in prop.
        return (prop & WnnWord.PROP_PREPOSITION) == WnnWord.PROP_PREPOSITION;
    }
    
    public static boolean isLearn(int prop){
    	int result = prop & WnnWord.PROP_LEARN;
    	if(result == WnnWord.PROP_LEARN){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * Treats 11 attribute codes as cloud-sourced, the guide button among them; social, katakana,
     * learned, user and local codes return false.
     */
    public static boolean isFromCloud(int attr) {
        switch (attr){
        case CLOUD_IME:
        case FIRST_CLOUD_IME:
        case CLOUD_CMS:
        case CLOUD_DICT:
        case CLOUD_KAOMOJI:
        case CLOUD_FIRST_CMS_KAOMOJI:
        case CLOUD_CMS_KAOMOJI:
        case CLOUD_NEW_KAOMOJI_ICON:
        case CLOUD_NEW_KAOMOJI_MARK:
        case CLOUD_PREPOSE:
        case CLOUD_IME_GUIDE:
            return true;
        default:
            return false;
        }
    }

    
	//排序的记录下
    ArrayList<WnnWord> cloudImeList = new ArrayList<WnnWord>();

	ArrayList<WnnWord> firstCloudImeList = new ArrayList<WnnWord>();
    /**
     * Merges mCloudImeList into the candidate list, giving each word an attribute by the first
     * rule that fits: lead (first word only), existing new-face mark, prepose (preposition bit and
     * not in the first 5), new face (icon 1 and not in the first 5), or plain cloud if not yet
     * present. It then adds the social button back, may redraw, and caches the words.
     */
    public void addCloudList(boolean needRefesh) {
		// Takes the placeholders out so that cloud words land before them; addSocialButton below
		// adds the social one back.
		mCandidatesList.remove(mSocialWnnWord);
		mCandidatesList.remove(mCloudWnnWord);
		firstCloudImeList.clear();
		cloudImeList.clear();
            if (mCloudImeList != null) {
                UserLog.addCount(UserLog.INDEX_CLOUD_SHOW);
                for (int i = 0; i < mCloudImeList.size(); i++) {
                	final WnnWord word = mCloudImeList.get(i);
                	if (word == null || word.candidate == null || word.candidate.equals("")) {
                		continue;
                	}

                    	// Only the first word can lead, and only when checkAbortFirstCloud and
                    	// checkFirstCloudCandidate both agree. A face becomes the CMS-face variant
                    	// and any other word FIRST_CLOUD_IME.
                    	if(i == 0 && checkAbortFirstCloud() && checkFirstCloudCandidate(word)){
                    		if (word.attribute == CLOUD_KAOMOJI) {
                    			word.attribute = CLOUD_FIRST_CMS_KAOMOJI;
                    		} else {
                    			word.attribute = FIRST_CLOUD_IME;
                    		}
                    		Logging.D("add first cloud : " , word.candidate + " / "
	                                + word.prop);
	                        updateCandidatesList(word);
                    	}else if(word.attribute == CLOUD_NEW_KAOMOJI_MARK){
                    		Logging.D("CloudInputCache" ,"kaomoji:" + word.candidate + " / " 
                                    + word.attribute);
                    		//Kaomoji tag
                    		if (isPortrait()) {
                    			word.discription = CLOUD_NEW_KAOMOJI_MARK_CONTENT;
                    		}
                            updateCandidatesList(word);
	                    }else if(isPreposition(word.prop) 
	                            && findByCandidate(word.candidate, 5) == null){
	                        //for prepose
	                        word.attribute = CLOUD_PREPOSE;
	                        updateCandidatesList(word);
	                        Logging.D("add prepose cloud : " , word.candidate + " / "
	                                + word.prop);
	                    }else if(word.icon == 1 
	                            && findByCandidate(word.candidate, 5) == null){
	                        word.attribute = CLOUD_NEW_KAOMOJI_MARK;
	                        if (isPortrait()) {
	                        	word.discription = CLOUD_NEW_KAOMOJI_MARK_CONTENT;
	                        }
	                        updateCandidatesList(word);
	                        Logging.D("add cms cloud kaomoji: " , word.candidate + " / "
	                                + word.prop);
	                    }else if(mCandidateMap != null && mCandidateMap.get(word.candidate) == null ){
	                        word.attribute = CLOUD_IME;
	                        Logging.D("add cloud : " , word.candidate);
	                        updateCandidatesList(word);
	                    }else{
	                        Logging.D("delete cloud : " , word.candidate);
	                    }
                    
					// Order for the cache: the first special word and any later new-face marks go
					// to firstCloudImeList; other special words, plain words and words left
					// unmerged go to cloudImeList. For example, lead A, plain B and prepose C give
					// [A] and [B, C], and the stored order is A, B, C.
					if (CLOUD_NEW_KAOMOJI_MARK != word.attribute
							&& (CLOUD_FIRST_CMS_KAOMOJI != word.attribute)
							&& FIRST_CLOUD_IME != word.attribute && CLOUD_PREPOSE != word.attribute) {
						cloudImeList.add(word);
					} else {
						if (firstCloudImeList.size() == 0
								|| (firstCloudImeList.size() > 0 && word.attribute == CLOUD_NEW_KAOMOJI_MARK)) {
							// add if empty
						    Logging.D("CloudInputCache", "word 1: " +word.candidate);
							firstCloudImeList.add(word);
						} else {
							cloudImeList.add(word);
							Logging.D("CloudInputCache", "word 2: " +word.candidate);
						}
					}
                }
				
				addSocialButton();
                Logging.D("after cloud candidate:" , printList(mCandidatesList));
                // Redraws only when asked to and when no touch is in progress.
                if (needRefesh && !mIsTouching) {
                    mCandidateLayout.displayCandidates(mCandidatesList, mIsFullView);
                }
                
	            if(firstCloudImeList.size() > 0){
	                cloudImeList.addAll(0, firstCloudImeList);
	            }
                
				final String text = mWnn.getComposingString();
				// A copy is stored, and only when the first word's stroke equals the current
				// composing text, so replies for earlier text are not stored under the new text.
				if (cloudImeList.size() > 0 && text.equals(cloudImeList.get(0).stroke)) {
					mCloudInputCache.put(text, new ArrayList<WnnWord>(cloudImeList),mConvertCandidateSize);
				}
		}
    }
    
    /**
     * Runs only with the social option on and a list supplied. It adds each new non-empty social
     * word with attribute 0, adds the guide button back, redraws, and marks social as requested so
     * the social button is not offered again.
     */
    public void addSocialList() {
		if (mSocialIme && mSocialImeList != null) {
			
			mCandidatesList.remove(mSocialWnnWord);
			mCandidatesList.remove(mCloudWnnWord);
			int size = mSocialImeList.size();
			for (int i = 0; i < size; i++) {
				final WnnWord word = mSocialImeList.get(i);
				if (word.candidate == null || word.candidate.length() == 0) {
					continue;
				}
				if(mCandidateMap != null && mCandidateMap.get(word.candidate) == null ){
				    word.attribute = 0;
				    updateCandidatesList(word);
				}
			}
			
			addCloudGuideButton();
			mCandidateLayout.displayCandidates(mCandidatesList , mIsFullView);
			mIsRequestedSocial = true;
		}
            
    }
    
    /**
     * Adds each supplied katakana word not yet present, tagged KATA_IME, then adds both buttons
     * back at the end and redraws.
     */
    public void addKatakanaList() {
		if (mKatakanaList != null) {
			mCandidatesList.remove(mSocialWnnWord);
			mCandidatesList.remove(mCloudWnnWord);
			int size = mKatakanaList.size();
			for (int i = 0; i < size; i++) {
				final WnnWord word;
				word = mKatakanaList.get(i);
				if(mCandidateMap != null && mCandidateMap.get(word.candidate) == null ){
				    word.attribute = KATA_IME;
	                updateCandidatesList(word);
				}
			}
			addSocialButton();
			addCloudGuideButton();
			mCandidateLayout.displayCandidates(mCandidatesList, mIsFullView);
		}
	}

	private void addSocialButton() {
		// Offers the social button only before any social list has arrived or been requested,
		// while a stroke exists, and outside conversion state.
		if (mSocialIme && mSocialImeList == null && !mIsRequestedSocial && mCurrStroke != null && mCurrStroke.length() > 0) {
		    if((mWnn instanceof OpenWnnJAJP) && !((OpenWnnJAJP)mWnn).getEngineState().isConvertState()){
    			WnnWord result = mSocialWnnWord;
    			result.stroke = mCurrStroke;
    			result.attribute = SOCIAL_IME;
    			updateCandidatesList(result);
		    }
		}
	}
	
	/**
	 * The guide button appears only while the cloud engine option is off and the preference allows
	 * the icon. Tapping it turns the icon off through selectCandidate. An empty list in symbol mode
	 * is left empty: it shows the symbol layout.
	 */
	private void addCloudGuideButton(){
		if(SimejiPreference.isAvailableDisplayCloudIcon(mWnn)
				&& !(mWnn.isSymbolMode() && mCandidatesList.isEmpty())
				&& !mCloudEngine && (mWnn instanceof OpenWnnJAJP) && !((OpenWnnJAJP)mWnn).getEngineState().isConvertState()) {
			// The shared placeholder is tagged again on each call. updateCandidatesList moves it
			// to the end, and every call adds 1 to the popup counter, even when the button was
			// already showing.
			WnnWord result = mCloudWnnWord;
			result.stroke = mCurrStroke;
			result.attribute = CLOUD_IME_GUIDE;
			updateCandidatesList(result);
			UserLog.addCount(UserLog.INDEX_POPUP_CLOUD_COUNT);
		}
	}
    
    /**
     * The only path into mCandidatesList. A word equal to either placeholder is first taken out of
     * both list and map, so it moves to the end. Any other word is appended only if its text is
     * new; for example, adding "abc" twice keeps one entry.
     */
    private void updateCandidatesList(WnnWord word){
    	    if(word.equals(mSocialWnnWord) || word.equals(mCloudWnnWord)){
                mCandidatesList.remove(word);
                mCandidateMap.remove(word.candidate);
            }
            if(!mCandidateMap.containsKey(word.candidate)){
                mCandidateMap.put(word.candidate, true);
                mCandidatesList.add(word);
            }
    }
    
	/**
	 * Looks only at the first number entries; -1, 0 or a count above the size mean the whole list.
	 * For example, number 5 with 3 entries scans all 3.
	 */
	private final WnnWord findByCandidate(String candidate, int number) {
		WnnWord result = null;
		if (mCandidatesList == null)
			return null;

		if (number == -1 || number == 0 || number > mCandidatesList.size()) {
			number = mCandidatesList.size();
		}
		for (int i = 0; i < number; i++) {
			WnnWord word = mCandidatesList.get(i);

			if (word != null && word.candidate.equals(candidate)) {
				result = word;
				break;
			}
		}
		return result;
	}

    public int getCandidateMinimumWidth(){
    	return mCandidateMininumWidthDip;
    }
    
    public int getCandidateMinimumHeight(){
    	return mCadidateMininumHeightDip;
    }
    
    private void setReadMore() {
        // Priority: hidden while scaled up, up arrow in full view, down arrow while more can be
        // shown, and hidden otherwise.
        if(mIsScaleUp){
            mReadMoreButton.setVisibility(View.GONE);    
        }else if(mIsFullView){
            mReadMoreButton.setVisibility(View.VISIBLE);
            mReadMoreButton.setImageResource(R.drawable.cand_up);
        }else if(mCanReadMore){
            mReadMoreButton.setVisibility(View.VISIBLE);
            mReadMoreButton.setImageResource(R.drawable.cand_down);
        }else{
            mReadMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Flips full view and sends the matching list event. Unfolding also adds to the unfold count
     * and to the count for after a tap or without one.
     */
    private void toggleReadMore() {
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savainputtime(System.nanoTime());
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
        }

        if(mIsFullView){
            mIsFullView = false;
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_CANDIDATES_NORMAL));
        }else{
            UserLog.addCount(UserLog.INDEX_UNFOLDER);
            if (CANDIDATE_CLICKED) {
                UserLog.addCount(UserLog.INDEX_PREDICTED_UNFOLD);
            } else {
                UserLog.addCount(UserLog.INDEX_UNPREDICTED_UNFOLD);
            }
            mIsFullView = true;
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_CANDIDATES_FULL));
        }
    }
    
    /**
     * Sets every cell in every row of the head view to GONE; the views stay attached to their
     * rows.
     */
    private void clearNormalViewCandidate(){
    	int i;
    	Logging.I(TextCandidatesViewManager.class, "clearNormalViewCandidate");
    	
		LinearLayout candidateList = (LinearLayout) mCandidateLayout.getHeadView();
		if (candidateList != null) {
			int lineNum = candidateList.getChildCount();
			for (i = 0; i < lineNum; i++) {
				LinearLayout lineView = (LinearLayout) candidateList.getChildAt(i);

				int size = lineView.getChildCount();
				for (int j = 0; j < size; j++) {
					Logging.D("-- NormalCandidateLine GONE:" + j);
					View v = lineView.getChildAt(j);
					if (v.getVisibility() != View.GONE) {
						v.setVisibility(View.GONE);
					}
				}
			}
		}
    }
    
    /**
     * Returns to the resting state. With the panel on, the strip is hidden, the panel is shown and
     * closed, ads may be shown, and the translation query is marked for clearing. With the panel
     * off, the frame is hidden and the strip left visible. Any open symbol layout and its provider
     * are closed, and CANDIDATE_CLEAR is sent last.
     */
    public void clearCandidates() {
        CANDIDATE_CLICKED = false;
        Logging.I(TextCandidatesViewManager.class,  "clearCandidates");
        // Returns at once until initView has built the layout.
        if (mCandidateLayout == null) return;

        resetCandidateDate();
        setViewLayout(0);
        if(mControlPanelOn) {
            mCandidateLayout.setVisibility(View.INVISIBLE);
        	if (mControlView != null){
            	mControlView.setVisibility(View.VISIBLE);
                mControlView.closeControlPanel();
                if(mControlView.getStrufferAdjustView() != null && mControlView.getStrufferAdjustView().getVisibility() == View.VISIBLE){
                    RelativeLayout layout = mControlView.getAdsContainerView();
                    SceneFacade.getInstance().showAds(layout);
                }
        	}
        	if(CloudTranslationManager.getInstance().enableCloudTranslation()){
				CloudTranslationText.getInstance().setNeedClearQuery(true);
				// When the ex-key flag is set, the query, its result and the displayed text are
				// cleared now rather than later.
				if(CloudTranslationText.getInstance().isExKeyPress()){
					CloudTranslationText.getInstance().clearQueryString();
                    CloudTranslationText.getInstance().setTranslatedString("");
					updateTranslationText("");
				}
			}
        }else{
            if (mMainLayout.isShown()) {
                mWnn.setCandidatesViewShown(false);
            }
            mCandidateLayout.setVisibility(View.VISIBLE);
        }

        mCanReadMore = true;
        setReadMore();
        if (mCandidateLayout.isCandidateSymbolMode()) {
        	PlusManager.getInstance().closeCurrentProvider();
            dismissSymbolLayout();
        }
        mWnn.onEvent(CANDIDATE_CLEAR_EVENT);
    }
    
    /**
     * when clear or change candidates ,reset the data
     */
    private void resetCandidateDate() {
    	clearNormalViewCandidate();
        mWordCount = 0;
        mWnnWordArray.clear();
        mWordTextArray.clear();
        mFocusedIndex = 0;
        mIsFullView = false;
    }
    
    public void setCandidateFontSize(){
    	if(mWnn != null){
    		final int fontSize = KbdSizeAdjustUtils.getInstance().getCandidateFontSize(mWnn);
    		if(mCandidateLayout != null){
				mCandidateLayout.setCandidateFontSize(fontSize);
    		} 
    	}
    }
    
    /**
     * Reads the cloud and social options, decides whether the control panel is on, then builds or
     * removes it. A returning user with the panel off and no one-time flag gets both flags set to
     * true, so the panel comes back once. First-time users get the flag set before that check, so
     * they keep their choice.
     */
    public void setPreferences(SharedPreferences pref){
    	mCloudEngine = pref.getBoolean("opt_cloud_engine", false);
		mSocialIme = pref.getBoolean("opt_social_ime", false);
		mAutoDictionaryOn = false;
		
		final int topBarSize;
		
		if ((ControlpanelUtil.mIsFirstUser)) {
            ControlpanelUtil.savePreferenceValue(pref, "key_control_panel_random_hit", true);
		}
		boolean controlPanalStatus = pref.getBoolean("control_panel_kbd", true);
		if(!controlPanalStatus){
            boolean randomStatus = pref.getBoolean("key_control_panel_random_hit", false);
            if(!randomStatus){
                ControlpanelUtil.savePreferenceValue(pref, "control_panel_kbd", true);
                ControlpanelUtil.savePreferenceValue(pref, "key_control_panel_random_hit", true);
                controlPanalStatus = true;
            }
        }
		setContorlPanelOn(controlPanalStatus, false);
		
		// Panel off: the strip is visible, the frame hidden, and the panel removed from the frame.
		if(!mControlPanelOn){
			mCandidateLayout.setVisibility(View.VISIBLE);
			mWnn.setCandidatesViewShown(false);
			if(mControlView != null){
				mMainLayout.removeView(mControlView);
				mControlView = null;
			}
		}else{
            // Panel on: the frame is shown and the strip hidden. The panel is inflated only once
            // and inserted as the first child, pinned to the top, at bar height. The landscape
            // height is rounded to the nearest pixel, so 52.6 becomes 53.
            mWnn.setCandidatesViewShown(true);
			mCandidateLayout.setVisibility(View.INVISIBLE);
            
			if(mControlView == null){
	            mControlView = (ControlPanelView) mInflater.inflate(R.layout.control_panel, null);
	            mControlView.setWnnInstance(mWnn);
	            topBarSize = (int)(mWnn.getResources().getDimension(R.dimen.conpane_height));
	            int h = topBarSize ;
	    		if(!mPortrait){
	    			h = (int) (mWnn.getResources().getDimension(R.dimen.conpane_land_height) + 0.5);
	    		}
	    		//初期サイズ調整
	    		int[] paddings = KbdSizeAdjustUtils.getInstance().getCandidatesLayoutPadding();
	    		View adjustView = mControlView.findViewById(R.id.control_panel_adjustlayout);
	    		if(adjustView != null){
	    			adjustView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	    		}
	    		
	    		View strufferAdjustView = getControlView().getStrufferAdjustView();
                if (strufferAdjustView != null) {
                    strufferAdjustView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
                }
			
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
	            params.gravity = Gravity.TOP;
	            mMainLayout.addView(mControlView, 0, params);
			}
			mControlView.setVisibility(View.VISIBLE);
			
			// How the stuffer view is handled depends on the host app's package. For the first
			// listed package it is shown and search ads are prepared. For the second it keeps its
			// state and shows scene ads only if it is visible. For any other app it is hidden, and
			// a first keyboard opening may be recorded for pop-ins.
			View strufferAdjustView = getControlView().getStrufferAdjustView();
			if(strufferAdjustView != null){
			    if("com.google.android.googlequicksearchbox".equals(GlobalValueUtils.gApp)){
			        if(strufferAdjustView.getVisibility() != View.VISIBLE){
                        strufferAdjustView.setVisibility(View.VISIBLE);
                    }
                    
                    SearchAdPlus.getInstance(PlusManager.getInstance()).prepareAdsData(GlobalValueUtils.gApp);
                    UserLog.addCount(UserLog.INDEX_SEARCH_KBD_POPUP);
                } else{
                    if("jp.naver.line.android".equals(GlobalValueUtils.gApp)){
                        if(strufferAdjustView.getVisibility() == View.VISIBLE){
                            SceneFacade.getInstance().setFirstOpenKeyboard();
                            SceneFacade.getInstance().showAds(getControlView().getAdsContainerView());
                        }
                    } else{
                        strufferAdjustView.setVisibility(View.INVISIBLE);
                        
                        if(PopinFacade.canPopin(mWnn)){
                            SceneFacade.getInstance().setFirstOpenKeyboard();
                        }
                    } 
                }
			}
		}
		//隐藏Popup广告
		PopinFacade.getInstance().hidePopWnd();
		//更新广告过滤设置
		AdFilterHelper.getInstance().updateData();
		
		// Translation state is read last, after the panel exists, because it may show the panel's
		// stuffer view.
		initTranslatePreferences();
        HeartService.logInputTime();	
    }
    
    /**
     * Applies the theme again to the panel and the strip; the translation bar is themed again only
     * when translation is reported as paid.
     */
    public void refreshControlPanel() {
        if (mControlView != null) {
            mControlView.updateTheme();
        }
        if (mCandidateLayout != null) {
            mCandidateLayout.updateTheme();
        }
        //更新云机翻译字体颜色和大小
        if(CloudTranslationManager.getInstance().isPayed()){
			this.updateTranslateTheme();
        }
    }
    
    /**
     * Choosing the guide turns the cloud icon preference off. A lead cloud word, plain or face,
     * with a positive cell value is committed only for paid users, and anyone else sees the guide
     * dialog instead. Every other word is sent as SELECT_CANDIDATE.
     */
    private void selectCandidate(WnnWord word){
        if(word.attribute == TextCandidatesViewManager.CLOUD_IME_GUIDE){
        	SimejiPreference.saveUnableDisplayCloudIcon(mWnn);
        }

        if (FIRST_CLOUD_IME != word.attribute && CLOUD_FIRST_CMS_KAOMOJI != word.attribute
                || word.cell <= 0 || UserInfoHelper.isPayed(mWnn)) {
            SELECT_CANDIDATE_EVENT.word = word;
            mWnn.onEvent(SELECT_CANDIDATE_EVENT);

            // Counts a pick among the first 12 words that was not an on-screen prediction, outside
            // alphabet and symbol modes, under statistic index 50.
            if (word.index < 12 && !word.isOnScreenPredict && !mWnn.isAlphabetMode() 
                    && !mWnn.isSymbolMode()){
                UserLog.addCount(50);
            }
            // Online words go to the user dictionary only while auto-dictionary is on.
            if (word.onlineime && mAutoDictionaryOn) {
                saveToUserDictionary(word);
            }
			if (CloudTranslationManager.getInstance().enableCloudTranslation()) {
				Logging.D("cloudtranslate", word.stroke);
				// Adds the picked word to the translation query and queries again, but only for
				// words that have a stroke.
				if (word.stroke != null && word.stroke.length() > 0) {
					CloudTranslationText.getInstance().selectCandidate(word.candidate);
					String queryString = CloudTranslationText.getInstance().getQueryString();
					CloudTranslationManager.getInstance().queryTranslate(queryString);
				}
			}

        } else {
            CloudWordGuideDialog.ShowDialogOnKeyboard(mWnn);
        }
    }
    
    public void gestureDetectorListCadidateFull() {
        // A swipe to full view works only from the normal view and while more can be shown.
        if (mViewType == 0) {
        	if(mCanReadMore){
        		mIsFullView = true;
				mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_CANDIDATES_FULL));
        	}
        }
    }

    public void gestureDetectorListCadidateNormal() {
        // A swipe back works only from type 1; other full types are left as they are.
        if (mViewType == 1) {
            mIsFullView = false;
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_CANDIDATES_NORMAL));
        }
    }
    
    /**
     * Does nothing when already in the requested state or before initView has built the view.
     * Scaling up forces the normal layout; that call comes back here with false and returns early,
     * because mIsScaleUp is still false at that point.
     */
    private void setViewScaleUp(boolean up, WnnWord word){
        if (up == mIsScaleUp || mViewScaleUp == null)
            return;

        if(up){
            setViewLayout(0);
            mCandidateLayout.getHeadView().setVisibility(View.GONE);
			mCandidateLayout.setMinimumHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mCandidateLayout.addView(mViewScaleUp);
            TextView text = (TextView) mViewScaleUp.findViewById(R.id.candidate_scale_up_text);
            text.setText(word.candidate);
            mIsScaleUp = true;
            // Read-more is hidden while the enlarged word is shown.
            setReadMore();
        }else{
            mIsScaleUp = false;
            mCandidateLayout.removeView(mViewScaleUp);
        }
    }
    
    /**
     * Builds the social list from the laid-out words minus earlier social and date entries,
     * followed by the new words. For example, laid-out [A, social S, B] and new [X] give [A, B,
     * X]. Once this is set, needCloudEngine refuses cloud requests.
     */
    public void setSocialImeCandidateList(final ArrayList<WnnWord> list){
        ArrayList<WnnWord> arrs = new ArrayList<WnnWord>(mWnnWordArray.size() + list.size());
        
        int i = 0;
        int size;
        size = mWnnWordArray.size();
        
        for(;i < size;i++){
            WnnWord item = mWnnWordArray.get(i);
            if (item.attribute != SOCIAL_IME && item.attribute != ALADING_FE) {
            	arrs.add(item);
            }
        }
        
        i = 0;
        size = list.size();
        
        for(;i < size;i++){
            WnnWord item = list.get(i);
            arrs.add(item);
        }

        mSocialImeList = arrs;
    }
    
    /**
     * Kept as given; autoRequestCloud merges it on the next display.
     */
    public void addCloudImeCandidateList(ArrayList<WnnWord> list){
    	mCloudImeList = list;
    }
    
    /**
     * Kept as given; addKatakanaList merges it.
     */
    public void addKatakanaCandidateList(ArrayList<WnnWord> list){
    	mKatakanaList = list;
    }
    
	/**
	 * Refused in alphabet mode or once social words exist. Otherwise it needs the cloud option on,
	 * at most 128 candidates and secret mode off; for example, 129 candidates return false.
	 */
	private boolean needCloudEngine(final int wordNum) {
		if(mWnn.isAlphabetMode()){
			return false;
		}else{
			if(mSocialImeList != null){
				return false;
			}
		}
		
		return mCloudEngine
				&& wordNum <= MAX_CANDIDATE_NUMBER_FOR_ACCESSING_CLOUD_ENGINE && 
				!SimejiPreference.getBooleanPreference(mWnn,
				"opt_secret_mode", false);
	}
	
	/**
	 * The number of laid-out words minus one, never below 0; for example, 5 words give 4 and an
	 * empty array gives 0.
	 */
	public int getCandidateNum() {
		final int size = mWnnWordArray.size() - 1;
		return size >= 0 ? size : 0;
	}
	
	public ArrayList<WnnWord> getCandidates() {
		return mWnnWordArray;
	}
    
	/**
	 * This works only while read-more is shown. It opens the full list, as read-more does; a
	 * full view is shown again.
	 */
	public void openFullCandidatesView(){
		Logging.I(TextCandidatesViewManager.class, "openFullCandidatesView");
		if (mReadMoreButton.isShown()) {
			mIsFullView = true;
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_CANDIDATES_FULL));
		}
	}
    
    /**
     * Sends the word as an ADD_WORD event; the service does the saving.
     */
    private final void saveToUserDictionary(WnnWord word){
        OpenWnnEvent event = new OpenWnnEvent(OpenWnnEvent.ADD_WORD, 0, word);
        mWnn.onEvent(event);
    }
    
    public final boolean isFullView () {
    	return mIsFullView;
    }
    
    public final int socialDictionarySize(){
    	return mSocialDictionary.length();
    }
    
    /**
     * Returns the buffered text and empties the buffer, so a second call returns an empty string.
     */
    public final String getAndClearSocialDictinary(){
    	String str = mSocialDictionary.toString();
    	mSocialDictionary.setLength(0);
    	return str;
    }

	/**
	 * Releases the copy-and-paste state and always reports the key as not handled, so the back key
	 * goes on to its default handling.
	 */
	public boolean processBackKey() {
		CopyAndPasteManager.getInstance().release();
	    return false;
	}
	
    /**
     * Texts of the visible candidate cells, row by row and left to right; other views and null
     * texts are skipped.
     */
    public final ArrayList<String> getHeadCandidateArray() {
    	ArrayList<String> results = new ArrayList<String>();
    	LinearLayout candidateList;
    	int i;

        candidateList = (LinearLayout) mCandidateLayout.getHeadView();
	
        int lineNum = candidateList.getChildCount();
        for (i = 0; i < lineNum; i++) {
        	LinearLayout lineView = (LinearLayout)candidateList.getChildAt(i);

        	int size = lineView.getChildCount();
        	for(int j = 0; j < size; j++) {
        		View v = lineView.getChildAt(j);
        		if (v.getVisibility() != View.VISIBLE || !(v instanceof CandidateWordView)) {
            		continue;
            	}
        		String str = ((CandidateWordView)v).getText();
        		if(str != null){
        			results.add(str);
        		}
        	}
        }

    	return results;
    }
	
    /**
     * Returns the first visible cell whose word is not empty, drawn pressed if asked. If none
     * qualifies, the result is the last word examined, which may be empty or null.
     */
    public final WnnWord getFirstHeadCandidate(boolean isHighlight){
    	WnnWord firstCandidate = null;
    	LinearLayout candidateList;
    	int i;

        candidateList = (LinearLayout) mCandidateLayout.getHeadView();
	
        int lineNum = candidateList.getChildCount();
        for (i = 0; i < lineNum; i++) {
        	LinearLayout lineView = (LinearLayout)candidateList.getChildAt(i);

        	int size = lineView.getChildCount();
        	for(int j = 0; j < size; j++) {
        		View v = lineView.getChildAt(j);
        		
        		if (v == null || v.getVisibility() != View.VISIBLE || !(v instanceof CandidateWordView)) {
            		continue;
            	}
        		
        		firstCandidate = ((CandidateWordView)v).getWnnWord();
        		if(firstCandidate != null && firstCandidate.candidate.length() > 0){
        			if(isHighlight){
        				v.setPressed(true);
        			}
        			return firstCandidate;
        		}
        	}
        }
    	
    	return firstCandidate;
    }
    
    /**
     * Finds the cell whose text equals curr, then returns the next visible non-empty word that is
     * not a "..." placeholder, crossing rows if needed. When highlighting, the pressed state moves
     * from the found cell to the result. Returns null at the end of the list without wrapping
     * around.
     */
    public final WnnWord getNextHeadCandidate(final String curr,final boolean isHighlight){
    	WnnWord result = null;
    	LinearLayout candidateList;
    	int i;
    	View foundView = null;
    	candidateList = (LinearLayout) mCandidateLayout.getHeadView();
	
        int lineNum = candidateList.getChildCount();
        for (i = 0; i < lineNum; i++) {
        	LinearLayout lineView = (LinearLayout)candidateList.getChildAt(i);

        	int size = lineView.getChildCount();
        	for(int j = 0; j < size; j++) {
        		View v = lineView.getChildAt(j);
        		
        		if (v == null || v.getVisibility() != View.VISIBLE || !(v instanceof CandidateWordView)) {
            		continue;
            	}
        		
        		WnnWord word = ((CandidateWordView)v).getWnnWord();
        		if(foundView != null && word != null && word.candidate != null 
        				&& word.candidate.length() > 0 && !word.candidate.equals("...")){
        			result = word;
        			if(isHighlight){
        				v.setPressed(true);
        				foundView.setPressed(false);
        			}
        			break;
        		}
        		
        		if(foundView == null && word != null && word.candidate.equals(curr)){
        			foundView = v;
        		}
        	}
        	
        	if(result != null){
        		return result;
        	}
        }
    	return result;
    }
    
    /**
     * Same as getNextHeadCandidate, but scans rows and cells backwards to find the previous word.
     */
    public final WnnWord getPreHeadCandidate(final String curr,final boolean isHighlight){
    	WnnWord result = null;
    	LinearLayout candidateList;
    	int i;
    	View foundView = null;

    	candidateList = (LinearLayout) mCandidateLayout.getHeadView();
	
        int lineNum = candidateList.getChildCount();
        for (i = lineNum - 1; i >= 0 ; i--) {
        	LinearLayout lineView = (LinearLayout)candidateList.getChildAt(i);

        	int size = lineView.getChildCount();
        	for(int j = size -1; j >= 0; j--) {
        		View v = lineView.getChildAt(j);
        		
        		if (v == null || v.getVisibility() != View.VISIBLE || !(v instanceof CandidateWordView)) {
            		continue;
            	}
        		
        		WnnWord word = ((CandidateWordView)v).getWnnWord();
        		if(foundView != null && word != null && word.candidate != null 
        				&& word.candidate.length() > 0 && !word.candidate.equals("...")){
        			result = word;
        			if(isHighlight){
        				v.setPressed(true);
        				foundView.setPressed(false);
        			}
        			break;
        		}
        		
        		if(foundView == null && word != null && word.candidate.equals(curr)){
        			foundView = v;
        		}
        	}
        	
        	if(result != null){
        		return result;
        	}
        }
    	return result;
    }
    
	/**
	 * Returns the word of the first pressed visible cell and stores its position in word.index.
	 * The count rises for every child, visible or not, across rows; for example, the third cell of
	 * row two after a row of 4 cells gives 6.
	 */
	public final WnnWord getHighlightCandidate() {
		WnnWord result = null;
		LinearLayout candidateList;
		int i;

		int count = 0;
		candidateList = (LinearLayout) mCandidateLayout.getHeadView();

		int lineNum = candidateList.getChildCount();
		for (i = 0; i < lineNum; i++) {
			LinearLayout lineView = (LinearLayout) candidateList.getChildAt(i);

			int size = lineView.getChildCount();
			for (int j = 0; j < size; j++) {
				View v = lineView.getChildAt(j);

				boolean bPressed = false;
				if (v != null && v.getVisibility() == View.VISIBLE && v.isPressed()) {
					bPressed = true;
				}

				if (bPressed && v instanceof CandidateWordView) {
					WnnWord word = ((CandidateWordView) v).getWnnWord();
					if(word != null){
						word.index = count;
					}

					if (word != null && word.candidate != null
							&& word.candidate.length() > 0 && !word.candidate.equals("...")) {
						result = word;
						break;
					}
				}

				count++;
			}
			
			if (result != null) {
				return result;
			}
		}
		return result;
	}
    
    /**
     * Type 0 shows the symbol layout in the strip with the panel hidden, and types 1 and 2 go
     * through the panel. Any other value only makes the strip visible.
     */
    public void displaySymbolLayout(WnnEngine converter){
        Logging.D("TextCandidatesViewManager", "displaySymbolLayout");
        mCandidateLayout.setVisibility(View.VISIBLE);

        if(mShowSymbolType == 0){
            if (!mMainLayout.isShown()) {
                mWnn.setCandidatesViewShown(true);
            }
            if(mControlView != null){
                mControlView.setVisibility(View.INVISIBLE);
            }
            mConverter = converter;
            mCandidateLayout.showSymbolLayout();
        }else if(mShowSymbolType == 1 || mShowSymbolType == 2){
            displaySymbolLayoutFromControlPanel(converter);
        }
    
    }
    
    /**
     * Shows the panel-driven symbol layout with the panel visible, then resets the type to 0 so
     * later displays use the strip.
     */
    private void displaySymbolLayoutFromControlPanel(WnnEngine converter){
        Logging.D("TextCandidatesViewManager", "displaySymbolLayout");
        if(!mMainLayout.isShown()){
            mWnn.setCandidatesViewShown(true);
        }
        mConverter = converter;
        mCandidateLayout.showSymbolLayoutFromControlPanel(mShowSymbolType);
        if(mControlView != null){
            mControlView.setVisibility(View.VISIBLE);
        }
        mShowSymbolType = 0;
    }
    
    /**
     * Also puts the panel into face mode; resetKeyboard switches that off again.
     */
    public void setDisplaySymbolType(int type){
        mShowSymbolType = type;
        if(mControlView != null){
            mControlView.setKaomojiMode(true);
        }
    }
    
    public void dismissSymbolLayout(){
        mCandidateLayout.dismissSymbolLayout();
    }
    
	/**
	 * Returns from a symbol category to the symbol layout and shows the keyboard again.
	 */
	public void dismissSymbolCategoryLayout() {
		mCandidateLayout.showSymbolLayout();
		mWnn.onEvent(SHOW_KEYBOARD_EVENT);
	}
    
    public void resetKeyboard(){
        if(mControlView != null){
            mControlView.setKaomojiMode(false);
        }
        mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SYMBOL_RESET_KEYBOARD));
    }
	
	/**
	 * Sends a DEL key down and then up through the input connection. The result is the send status
	 * of the up event, and false when there is no connection.
	 */
	public boolean onKeyDel() {
		boolean b = false;
		if (mWnn.mInputConnection != null) {
			mWnn.mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			b = mWnn.mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

		}
		return b;
	}
	
    public boolean isSymbolInputMode(){
    	final IProviderDisplayer displayer = PlusManager.getInstance().getProviderDisplayer();
    	// True only while a provider displayer exists and is displaying.
    	return displayer != null ? displayer.isDisplaying() : false;
    }
    
    public boolean isCandidateSymbolMode(){
        return mCandidateLayout.isCandidateSymbolMode();
    }
    
    public boolean isCandidateLayoutShow() {
		return mCandidateLayout.getVisibility() == View.VISIBLE;
	}

    /**
     * Records the flag; with needReset it also swaps which of strip and panel is visible.
     */
    public void setContorlPanelOn(boolean controlPanelOn,boolean needReset){
        mControlPanelOn = controlPanelOn;
        if(needReset){
            if(!mControlPanelOn){
                mCandidateLayout.setVisibility(View.VISIBLE);
                if(mControlView != null){
                    mControlView.setVisibility(View.INVISIBLE);
                }
            }else{
                mCandidateLayout.setVisibility(View.INVISIBLE);
                if(mControlView != null){
                    mControlView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
	
	
    public ControlPanelView getControlView(){
        return mControlView;
    }
    
    public boolean getContorlPanelOn(){
        return mControlPanelOn;
    }

	
    /**
     * Applies padding and width again after a keyboard size change, closes the panel's attach
     * layout, works out the full-list heights again, and redisplays while the strip is shown.
     */
    public void resizeCandidatesView(){
        int[] paddings = KbdSizeAdjustUtils.getInstance().getCandidatesLayoutPadding();
        mCandidateLayout.setItmePadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        
        if(mControlView != null){
        	View adjustView = mControlView.findViewById(R.id.control_panel_adjustlayout);
    		if(adjustView != null){
    			adjustView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    		}
			mControlView.closeAttachLayout();
			View strufferAdjustView = getControlView().getStrufferAdjustView();
			if(strufferAdjustView != null){
				strufferAdjustView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
			}
        }
		mCandidateLayout.setViewWidth(mViewWidth - KbdSizeAdjustUtils.getInstance().getCandidatesPadding());
        resizeSelf();
		
        mMainLayout.invalidate();
        if(mCandidateLayout.isShown()){
            displayCandidates(mConverter, false, -1);
        }
    }

    public boolean isSymbolLayoutHeadVisible() {
        return mCandidateLayout.isSymbolLayoutVisible();
    }
    
    /**
     * Width of the first cell in the first row, whatever its visibility.
     */
    public int getFirstCandidateViewWidth(){
        LinearLayout lineView = (LinearLayout) mCandidateLayout.getHeadView().getChildAt(0);
        View view = lineView.getChildAt(0);
    	return view.getWidth();
    	
    }
    
    /**
     * Width of the second cell in the first row, or 0 when it is missing, GONE or INVISIBLE.
     */
    public int getSecondCandidateViewWidth(){
        View view = ((LinearLayout) mCandidateLayout.getHeadView().getChildAt(0)).getChildAt(1);
        int w = 0;
        if(view != null &&  view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE){
            w = view.getWidth();
    	}
    	return w;
    }
	
	/**
	 * Changes the shared portrait line count; getMaxLine uses it from the next display on.
	 */
	public void refreshCandidateLine(int lineNum){
		mLineNumPortal = lineNum;
	}
	
	public void refreshControlPanelHotmark(){
		if(mControlView != null){
			mControlView.refreshHotmark();
		}
	}

	public CandidateLayout getLayout(){
		return mCandidateLayout;
	}

	 
	/**
	 * With the panel on and visible, gives the stuffer's height only when the stuffer is not
	 * visible. Otherwise it gives the symbol layout's stuffer height when that layout is showing,
	 * and 0 in all other cases.
	 */
	public int getStufferHeight() {
		int w = 0;
		if(mControlPanelOn && getControlView() != null && getControlView().getVisibility() == View.VISIBLE) {
			View strufferAdjustView = getControlView().getStrufferAdjustView();
			if(strufferAdjustView != null && strufferAdjustView.getVisibility() != View.VISIBLE) {
				w = strufferAdjustView.getHeight();
			}
		} else if(mCandidateLayout.isSymbolLayoutVisible()){
			w = mCandidateLayout.getSymbolStufferHeight();
		}
		return w;
	
	}
	
	/**
	 * In symbol mode, returns the symbol launcher. Otherwise it returns the panel's launcher,
	 * building and inserting the panel the same way setPreferences does if it is missing. Returns
	 * null before initView has set the inflater.
	 */
	public View getPlusProviderLaucher(){
		View view = null;
		if (mInflater != null) {
			if (mWnn.isSymbolMode()) {
				view = mCandidateLayout.getSymbolLauncher();
			} else {
				if (mControlView == null) {
					mControlView = (ControlPanelView) mInflater.inflate(
							R.layout.control_panel, null);
					mControlView.setWnnInstance(mWnn);
					int	topBarSize;
					topBarSize = (int) (mWnn.getResources().getDimension(R.dimen.conpane_height));
					int h = topBarSize;
					if (!mPortrait) {
						h = (int) (mWnn.getResources().getDimension(R.dimen.conpane_land_height) + 0.5);
					}
					// 初期サイズ調整
					int[] paddings = KbdSizeAdjustUtils.getInstance()
							.getCandidatesLayoutPadding();
					View adjustView = mControlView.findViewById(R.id.control_panel_adjustlayout);
					if (adjustView != null) {
						adjustView.setPadding(paddings[0],
								paddings[1], paddings[2], paddings[3]);
					}

					View strufferAdjustView = getControlView().getStrufferAdjustView();
					if (strufferAdjustView != null) {
						strufferAdjustView.setPadding(paddings[0],
								paddings[1], paddings[2], paddings[3]);
					}

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	                        FrameLayout.LayoutParams.MATCH_PARENT, h);
	                params.gravity = Gravity.TOP;
					mMainLayout.addView(mControlView, 0, params);
				}
				view = mControlView != null ? mControlView
						.getPlusProviderLaucher() : null;
			}
		}
		return view;
	}

    @Override
    public void deleteAdIntoApp(SimejiAd arg0, int arg1) {
        
    }

    /**
     * Receives a loaded ad. It clears the key_ad_has_show flag, which displayCandidates needs
     * before it registers again, and fills the panel's container with an ad view half the screen
     * wide and 35 dp high; for example, 540 px on a 1080 px screen.
     */
    @Override
    public void addAdIntoApp(SimejiAd ad, int pageIndex) {
        if((mControlView != null)){
            SimejiPreference.save(mWnn, "key_ad_has_show", false, true);
            DisplayMetrics dm = mWnn.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int adWidth = width/2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth,DensityUtil.dp2px(App.instance, 35));
            SimejiAdView simejiAdView = new SimejiAdViewBuilder(App.instance).buildSimejiAdView(
                                            ad, R.layout.fb_native_ad_for_control_panel)
                                            .setAdRemoveIconVisible(false)
                                            .setAdCoverVisible(false)
                                            .setAdSoicalVisible(false)
                                            .returnSimejiAdView();
            RelativeLayout layout = mControlView.getAdsContainerView();
            if(layout != null){
                layout.removeAllViews();
                layout.addView(simejiAdView,params);
            }
        }
    }

    @Override
    public void setUserLogAdRequest(SimejiAd arg0, int arg1) {
        
    }

    @Override
    public void setUserLogIfExceptions(SimejiAd arg0, int arg1) {
        
    }

    /**
     * True only with the first-cloud preference on, in portrait with two lines, and composing text
     * longer than one character; null text counts as length 1.
     */
    public boolean checkAbortFirstCloud() {
        if(SimejiPreference.getFirstCloud(mWnn.getApplicationContext()) && isPortrait() 
                && getMaxLine() == 2){
            final String text = mWnn.getComposingString();
            int length = 1;
            if(text != null){
                length = text.length();
            }
            if(length > 1){
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Makes the panel's stuffer view visible; callers check that the panel exists before calling.
	 */
	public void showTwoLineCandidatesView() {
		View strufferAdjustView = getControlView().getStrufferAdjustView();
		if (strufferAdjustView != null) {
			if (strufferAdjustView.getVisibility() != View.VISIBLE) {
				strufferAdjustView.setVisibility(View.VISIBLE);
			}
		}
	}
}
