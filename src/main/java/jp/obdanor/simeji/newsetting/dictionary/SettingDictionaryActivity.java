/*
 * Shows the user dictionary words in pages of 25 rows, lets the user tick words to delete or
 * upload, and opens dialogs to add or edit entries. onCreate builds the UserDictionaryOperation
 * before the adapter, because the adapter loads its word list through getWords as soon as it is
 * constructed. The adapter's delete list is shared state: ticking rows fills it, statusChange
 * reads it to swap the New button for Delete and Mina, delWords empties it, and the Mina upload
 * sends its contents. The Mina button leads through agreement, cloud and upload dialogs, which
 * report the chosen button's id back through onDismiss.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.MinaUploadTask;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jp.obdanor.ime.engine.UserDictionaryOperation;
import jp.obdanor.simeji.newsetting.SimejiPreferenceActivity;
import jp.co.cymera.openwnn.WnnWord;

/**
 * Settings screen for the user dictionary.
 */
public class SettingDictionaryActivity extends SimejiPreferenceActivity implements
        DialogDismissListener {
	/**
	 * Public key constant; no code shown here reads it.
	 */
	public static final String JAPANESE = "dictionary_jp";
	/**
	 * Static language flag passed to the operation and to every add or edit dialog; within this
	 * class it is only assigned at its declaration.
	 */
	private static boolean mIsJp = true;
	protected ImageButton mLeftBtn;
	protected ImageButton mRightBtn;
	protected ImageButton mNewBtn;
	protected ImageButton mDelBtn;
	protected ImageButton mMinaBtn;
	protected ListView mListView;
	protected DictionaryListViewAdapter mAdapter;
	protected UserDictionaryOperation mOperation;
	protected WnnWord[] mSortData;
	/**
	 * Activity-level index returned by getShownIndex; it is a separate field from the adapter's
	 * page index of the same name.
	 */
	private int mIndex;
	/**
	 * Upper bound used only as the denominator of the count text, e.g. 30 words gives "30/10000".
	 */
	private final int MAX_WORD_COUNT = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The operation must exist before initValueAndAction, since the adapter constructor calls
		// getWords, which reads mOperation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dictionary);
		mOperation = new UserDictionaryOperation(mIsJp);
		initValueAndAction();
		// The title bar is set up only for the Japanese dictionary.
		if (mIsJp) {
			initTop(R.string.preference_dictionary_menu_ja,
			        R.drawable.setting_icon_dictionary26);
		}
	}

	public int getShownIndex() {
		return mIndex;
	}

	/**
	 * All five buttons share the single mClick listener, which tells them apart by view id.
	 */
	protected void initValueAndAction() {
		mLeftBtn = (ImageButton) findViewById(R.id.setting_user_dic_btn_left);
		mLeftBtn.setOnClickListener(mClick);
		mRightBtn = (ImageButton) findViewById(R.id.setting_user_dic_btn_right);
		mRightBtn.setOnClickListener(mClick);
		mNewBtn = (ImageButton) findViewById(R.id.setting_user_dic_btn_new);
		mNewBtn.setOnClickListener(mClick);
		mDelBtn = (ImageButton) findViewById(R.id.setting_user_dic_btn_del);
		mDelBtn.setOnClickListener(mClick);
		mMinaBtn = (ImageButton) findViewById(R.id.setting_user_dic_btn_mina);
		mMinaBtn.setOnClickListener(mClick);
		mListView = (ListView) findViewById(R.id.dictionary_listview);
		Context context = getApplicationContext();
		// With no application context the adapter is never created and statusChange is skipped, so
		// the buttons keep their layout visibility.
		if (null == context) {
			return;
		}
		mAdapter = new DictionaryListViewAdapter(context);
		mListView.setAdapter(mAdapter);
		statusChange();
	}

	/**
	 * Recomputes button visibility from adapter state; call it after any change to the ticked
	 * words, the page or the word list.
	 */
	void statusChange() {
		// New is shown only while nothing is ticked; once a word is ticked, Delete and Mina
		// replace it.
		if (mAdapter.isDeleteListEmpty()) {
			mNewBtn.setVisibility(View.VISIBLE);
			mDelBtn.setVisibility(View.INVISIBLE);
			mMinaBtn.setVisibility(View.INVISIBLE);
		} else {
			mNewBtn.setVisibility(View.INVISIBLE);
			mDelBtn.setVisibility(View.VISIBLE);
			mMinaBtn.setVisibility(View.VISIBLE);
		}
		if (mAdapter.isFirstPage()) {
			// getWords re-reads the store here. Example: 30 words on page 0 gives 30 > 25, so the
			// right arrow shows; with 25 or fewer it stays hidden.
			if (getWords().size() <= DictionaryListViewAdapter.PAGE_ITEM) {
				mRightBtn.setVisibility(View.INVISIBLE);
			} else {
				mRightBtn.setVisibility(View.VISIBLE);
			}
			mLeftBtn.setVisibility(View.INVISIBLE);
		} else if (mAdapter.isLastPage()) {
			mRightBtn.setVisibility(View.INVISIBLE);
			mLeftBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
			mLeftBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fetches the current words from the operation and refills mSortData as a side effect of
	 * compareTo.
	 */
	private List<WnnWord> getWords() {
		List<WnnWord> list = mOperation.getWords();
		compareTo(list);
		return list;
	}

	/**
	 * Copies the list into a new array in mSortData and sorts that array by stroke with
	 * ListComparator.
	 */
	protected void compareTo(final List<WnnWord> array) {
		mSortData = new WnnWord[array.size()];
		array.toArray(mSortData);
		Arrays.sort(mSortData, new ListComparator());
	}

	protected class ListComparator implements Comparator<WnnWord> {
		@Override
		public int compare(WnnWord word1, WnnWord word2) {
			// Orders by natural String order of the reading; a null stroke on word1 would throw.
			return word1.stroke.compareTo(word2.stroke);
		}
	}

	class DictionaryListViewAdapter extends BaseAdapter {
		private static final int PAGE_ITEM = 25;
		private LayoutInflater mInflater;
		private List<WnnWord> mList;
		private ArrayList<WnnWord> mDeleteList = new ArrayList<WnnWord>();
		private int mIndex = 0;

		/**
		 * constructor
		 * @param context mContext
		 */
		public DictionaryListViewAdapter(Context context) {
			super();
			mInflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = getWords();
		}

		@Override
		public int getCount() {
			// Always reports a full page of 25 rows; getView hides the rows that fall past the end
			// of the list.
			return PAGE_ITEM;
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
		        ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
				        R.layout.dictionary_listview_item, null);
				holder = new Holder();
				holder.checkbox = (CheckBox) convertView
				        .findViewById(R.id.dictionary_item_checkbox);
				holder.stroke = (TextView) convertView
				        .findViewById(R.id.dictionary_item_stroke);
				holder.candidate = (TextView) convertView
				        .findViewById(R.id.dictionary_item_candidate);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Rows map to absolute positions page * 25 + row. Example: page 2, row 3 reads word
			// 53, and the row is shown only if that index is below the list size.
			if (mIndex * getCount() + position < mList.size()) {
				convertView.setVisibility(View.VISIBLE);
				final WnnWord wnnWord = mList.get(mIndex * getCount()
				        + position);
				holder.stroke.setText(wnnWord.stroke);
				holder.stroke.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the add dialog pre-filled with this word for editing; dismissing
						// it reloads the list but does not call statusChange.
						DialogAddUserDictionary dialog = new DialogAddUserDictionary(
						        SettingDictionaryActivity.this, wnnWord.stroke,
						        wnnWord.candidate, mIsJp);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								mAdapter.refreshData();
							}
						});
						dialog.show();
					}
				});
				holder.candidate.setText(wnnWord.candidate);
				holder.candidate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogAddUserDictionary dialog = new DialogAddUserDictionary(
						        SettingDictionaryActivity.this, wnnWord.stroke,
						        wnnWord.candidate, mIsJp);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								mAdapter.refreshData();
							}
						});
						dialog.show();
					}
				});
				// The listener is attached before setChecked so that setChecked on a recycled row
				// fires this row's listener rather than the previous word's. Because the checked
				// state mirrors mDeleteList, that callback leaves the list unchanged.
				holder.checkbox
				        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					        @Override
					        public void onCheckedChanged(
					                CompoundButton buttonView, boolean isChecked) {
						        if (isChecked) {
							        // The contains check keeps a word from entering the delete
							        // list twice.
							        if (!mDeleteList.contains(wnnWord)) {
								        mDeleteList.add(wnnWord);
							        }
						        } else {
							        mDeleteList.remove(wnnWord);
						        }
						        // Each tick or untick refreshes the buttons so Delete and Mina
						        // appear as soon as one word is ticked.
						        statusChange();
					        }
				        });
				holder.checkbox.setChecked(mDeleteList.contains(wnnWord));
			} else {
				// Rows past the end of the list are hidden rather than removed, because getCount
				// is fixed at 25.
				convertView.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Sets current page index.
		 * @param index mIndex
		 */
		public void setIndex(int index) {
			// Changes the page without calling statusChange, so the arrows keep their old
			// visibility until the next refresh.
			mIndex = index;
			notifyDataSetChanged();
		}

		/**
		 * pageLeft
		 */
		public void pageLeft() {
			if (mIndex > 0) {
				mIndex--;
				notifyDataSetChanged();
				statusChange();
			}
		}

		/**
		 * pageRight
		 */
		public void pageRight() {
			// Advances only if the next page would start inside the list. Example: 50 words on
			// page 1 gives 2 * 25 = 50, which is not below 50, so nothing happens.
			if (((mIndex + 1) * getCount()) < mList.size()) {
				mIndex++;
				notifyDataSetChanged();
				statusChange();
			}
		}

		/**
		 * isFirstPage
		 * @return boolean
		 */
		public boolean isFirstPage() {
			return (mIndex == 0);
		}

		/**
		 * isLastPage
		 * @return boolean
		 */
		public boolean isLastPage() {
			return ((mIndex + 1) * getCount()) >= mList.size();
		}

		/**
		 * use to refresh item
		 */
		public void refreshData() {
			// Reloads from the store; the page index and the delete list are left as they are.
			mList = getWords();
			notifyDataSetChanged();
		}

		/**
		 * @return The dictionary current count.
		 */
		public String getDicCount() {
			return mList.size() + "/" + MAX_WORD_COUNT;
		}

		/**
		 * @return The pager index.
		 */
		public String getIndex() {
			// Shows the 1-based page number, e.g. index 1 gives "- 2 -".
			return "- " + (mIndex + 1) + " -";
		}

		/**
		 * @return True if delete list is empty.
		 */
		public boolean isDeleteListEmpty() {
			return mDeleteList.isEmpty();
		}

		/**
		 * @return The delete list.
		 */
		public ArrayList<WnnWord> getDeleteList() {
			// Returns the live list rather than a copy; onDismiss turns it into the array sent by
			// the upload task.
			return mDeleteList;
		}

		/**
		 * delete words
		 */
		public void delWords() {
			// Deletes each ticked word from the store, skipping nulls, then clears the selection
			// and reloads so the rows and buttons match the store.
			for (int i = 0; i < mDeleteList.size(); i++) {
				WnnWord word = mDeleteList.get(i);
				if (null != word) {
					mOperation.delWord(word);
				}
			}
			mDeleteList.clear();
			refreshData();
			statusChange();
		}

		private class Holder {
			CheckBox checkbox;
			TextView stroke;
			TextView candidate;
		}

	}

	private final View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without an application context no button does anything.
			Context context = getApplicationContext();
			if (null == context) {
				return;
			}
			switch (v.getId()) {
			case R.id.setting_user_dic_btn_left:
				mAdapter.pageLeft();
				break;
			case R.id.setting_user_dic_btn_right:
				mAdapter.pageRight();
				break;
			case R.id.setting_user_dic_btn_new:
				DialogAddUserDictionary addDialog = new DialogAddUserDictionary(
				        SettingDictionaryActivity.this, mIsJp);
				addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mAdapter.refreshData();
					}
				});
				addDialog.show();
				UserLog.addCount(280);
				break;
			case R.id.setting_user_dic_btn_mina:
				// Secret mode blocks the feature with a toast and breaks early, so count 282 is
				// logged only on the other paths.
				if (SimejiPreference.getBooleanPreference(context,
				        "opt_secret_mode", false)) {
					// toast 不能使用此功能
					Toast.makeText(context, R.string.mina_secreton_toast, Toast.LENGTH_SHORT)
					        .show();
					break;
				} else if (SimejiPreference.getIsPassMina(context)) {
					if (SimejiPreference.getIsCloud(context)) {
						DialogMinaMutliUpload mutliUpload = new DialogMinaMutliUpload(
						        SettingDictionaryActivity.this);
						mutliUpload.setOnDialogDismissListener(SettingDictionaryActivity.this);
						mutliUpload.show();
					} else {
						showCloud();
					}
				} else {
					showAgreement();
				}
				UserLog.addCount(282);
				break;
			case R.id.setting_user_dic_btn_del:
				mAdapter.delWords();
				// delWords already calls statusChange, so this second call only repeats it.
				statusChange();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * updateList
	 */
	public void updateList() {
		// Redraws the rows without reloading the words from the store.
		mAdapter.notifyDataSetChanged();
		statusChange();
	}

	/**
	 * delWord
	 * @param stroke Word stroke
	 * @param candi Word candidate
	 */
	public void delWord(String stroke, String candi) {
		// Changes the store, then reloads the adapter and the buttons so the page reflects the
		// change.
		mOperation.delWord(stroke, candi);
		mAdapter.refreshData();
		statusChange();
	}

	/**
	 * addWord
	 * @param stroke Word stroke
	 * @param candi Word candidate
	 */
	public void addWord(String stroke, String candi) {

		mOperation.addWord(stroke, candi);
		mAdapter.refreshData();
		statusChange();
	}

	private void showAgreement() {
		DialogMinaAgreement minaAgreement = new DialogMinaAgreement(this);
		minaAgreement.setOnDialogDismissListener(this);
		minaAgreement.show();
	}

	private void showCloud() {
		DialogMinaCloud dialogCloud = new DialogMinaCloud(this);
		dialogCloud.setOnDialogDismissListener(this);
		dialogCloud.show();
	}

	@Override
	public void onDismiss(int code) {
		Context context = getApplicationContext();
		if (null == context) {
			return;
		}
		// Both confirm buttons upload the words currently ticked in the adapter; the selection is
		// not cleared afterwards.
		if (code == R.id.mina_upload_suru) {
			MinaUploadTask task = new MinaUploadTask(getApplicationContext(),
			        true);
			WnnWord[] words = mAdapter.getDeleteList().toArray(
			        new WnnWord[mAdapter.getDeleteList().size()]);
			task.execute(words);
		} else if (code == R.id.mina_agree_agree) {
			if (!SimejiPreference.getIsCloud(context)) {
				showCloud();
			} else {
				DialogMinaMutliUpload dialogMutli = new DialogMinaMutliUpload(
				        SettingDictionaryActivity.this);
				dialogMutli.setOnDialogDismissListener(this);
				try {
					dialogMutli.show();
				} catch (Exception e) {
				}
			}
		} else if (code == R.id.cloud_yes) {
			MinaUploadTask task = new MinaUploadTask(getApplicationContext(),
			        true);
			WnnWord[] words = mAdapter.getDeleteList().toArray(
			        new WnnWord[mAdapter.getDeleteList().size()]);
			task.execute(words);
		} else if (code == R.id.cloud_no) {
			Toast.makeText(context, R.string.mina_toast_mutli_fail, Toast.LENGTH_SHORT)
			        .show();
		}
	}
}
