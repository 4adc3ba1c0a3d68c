/*
 * Shows a progress dialog and, as soon as it is constructed, exports the Japanese and English user
 * dictionaries on a background thread. The thread builds one JSON object holding four arrays, a
 * stroke array and a parallel candidate array for each language, and writes it as a single line to
 * a file under external storage, replacing any file already there. Failures are shown as a toast
 * posted through the caller's Handler. Whether the export succeeds or fails, the handler receives
 * empty message -1 after a short pause.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jp.obdanor.ime.engine.UserDictionaryOperation;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogExportLearn extends Dialog {
	private UserDictionaryOperation mJAOperation;
	private UserDictionaryOperation mENOperation;
	private TextView mMessageText;
	// -1 means no message to show
	private int mMsgId = -1;
	private static final String KEY_MSGID = "key_msgid";
	private ProgressBar mProg;
	private WnnWord[] mSortDataEN;
	private WnnWord[] mSortDataJAJP;
	private static final int MAX_WORD_COUNT = 10000;
	private Handler mHandler;

	public DialogExportLearn(Context context, Handler handler) {
		this(context,R.style.setting_dialog, handler);
	}

	/**
	 * The handler is stored before init(), because init() starts the export thread, which posts to
	 * it.
	 */
	public DialogExportLearn(Context context, int theme, Handler handler) {
		super(context, theme);
		mHandler = handler;
		init();
	}

	private void init() {
		mJAOperation = new UserDictionaryOperation(true);
		mENOperation = new UserDictionaryOperation(false);
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View commonProgressDialog =  mInflater.inflate(R.layout.setting_progress_df, null);
		mMessageText = (TextView)commonProgressDialog.findViewById(R.id.setting_progress_message);

		// getMsgId always returns the same resource, so the message text is always set here.
		mMsgId = getMsgId();
		if(mMsgId != -1)
		{
			mMessageText.setText(mMsgId);
		}

		mProg = (ProgressBar)commonProgressDialog.findViewById(R.id.setting_progress_prog);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addContentView(commonProgressDialog, layoutParams);

		startExportSimejiWithProgress();
	}
	private int getMsgId() {
		return R.string.export_simeji_dictionary_message;
	}

	/**
	 * Replaces the message text and hides the spinner.
	 */
	public void setMessage(int msgId) {
		mMessageText.setText(msgId);
		mProg.setVisibility(View.GONE);
	}

	private synchronized void startExportSimejiWithProgress() {
		new Thread(new Runnable() {
			public void run() {
				// Relative to the external storage root; write() prepends that root.
				final String path = "/Simeji/simeji_user_dic.txt";
				try{
					startExportSimeji(path);
				}catch (final Exception e){
					e.printStackTrace();
					// A failed export is told to the user, as the import tells its errors.
					mHandler.post(new Runnable() {
						public void run() {
							Util.showToast(getContext(), e.getMessage() + ":"
									+ Environment.getExternalStorageDirectory().getPath() + path);
						}
					});
				} finally {
					try {
						// Waits half a second, then sends -1 whether the export finished or threw.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						//do nothing
					}
					mHandler.sendEmptyMessage(-1);

				}
			}
		},"startExportSimejiWithProgress").start();
	}
	public static final String JAJP_KEY = "JAJP_KEY";
	public static final String JAJP_VALUE = "JAJP_VALUE";
	public static final String EN_KEY = "EN_KEY";
	public static final String EN_VALUE = "EN_VALUE";
	/**
	 * Each array is put into the object before it is filled; the object keeps the same array, so
	 * later puts still show up. Example: Japanese words (a, A) and (b, B) give JAJP_KEY ["a","b"]
	 * and JAJP_VALUE ["A","B"], paired by index.
	 */
	private void startExportSimeji(String path) throws IOException, JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonKeys = new JSONArray();
		JSONArray jsonValues = new JSONArray();
		
		jsonObject.put(JAJP_KEY, jsonKeys);
		jsonObject.put(JAJP_VALUE, jsonValues);
		List<WnnWord> wordList = getWordsJAJP();
		int size = wordList.size();
		for (int i = 0; i < size; i++) {
			WnnWord word = wordList.get(i);
			jsonKeys.put(word.stroke);
			jsonValues.put(word.candidate);
		}
		
		// New arrays, so the English entries do not land in the Japanese arrays.
		jsonKeys = new JSONArray();
		jsonValues = new JSONArray();
		
		jsonObject.put(EN_KEY, jsonKeys);
		jsonObject.put(EN_VALUE, jsonValues);
		wordList = getWordsEN();
		size  = wordList.size();
		for (int i = 0; i < size; i++) {
			WnnWord word = wordList.get(i);
			jsonKeys.put(word.stroke);
			jsonValues.put(word.candidate);
		}
		write(path,jsonObject);
		
	}
	private List<WnnWord>  getWordsJAJP() {
		List<WnnWord> array = mJAOperation.getWords();
		compareToJAJP(array);
		return array;
	}
	
	/**
	 * Copies the list into mSortDataJAJP and sorts that array by stroke.
	 */
	private void compareToJAJP(final List<WnnWord> array) {
		mSortDataJAJP = new WnnWord[array.size()];
		array.toArray(mSortDataJAJP);
		Arrays.sort(mSortDataJAJP, getComparatorJAJP());
	}

	/**
	 * Orders words by String.compareTo on stroke, which compares UTF-16 code units; for example,
	 * "ab" comes before "b".
	 */
	private class ListComparator implements Comparator<WnnWord> {
		public int compare(WnnWord word1, WnnWord word2) {
			return word1.stroke.compareTo(word2.stroke);
		} 
	}
	private Comparator<WnnWord> getComparatorJAJP() {
		return new ListComparator();
	}
	
	private List<WnnWord> getWordsEN() {
		List<WnnWord> array = mENOperation.getWords();
		compareToEN(array);
		return array;
	}
	
	private void compareToEN(final List<WnnWord> array) {
		mSortDataEN = new WnnWord[array.size()];
		array.toArray(mSortDataEN);
		Arrays.sort(mSortDataEN, getComparatorEN());
	}
	
	private Comparator<WnnWord> getComparatorEN() {
		return new ListComparator();
	}
	
	/**
	 * Creates the folder if it is missing, deletes any existing file, creates a new one, and
	 * writes the JSON on one line. An IOException goes up to the export thread's catch, which
	 * shows it as a toast.
	 */
	private void write(String path,JSONObject obj) throws IOException {
		File sdcard = Environment.getExternalStorageDirectory();
		String pathSdCard = sdcard.getPath();
		
		File simejiDir = new File(pathSdCard + "/Simeji");
		
		if(!simejiDir.isDirectory()){
			simejiDir.mkdir();
		}

		File text = new File(pathSdCard + path);
		if(text.exists()){
			text.delete();
		}
		text.createNewFile();
		
		PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(text)));
        pw.println(obj.toString());
        pw.close();
	}
}
