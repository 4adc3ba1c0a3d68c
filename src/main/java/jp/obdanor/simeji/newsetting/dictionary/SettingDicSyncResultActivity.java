/*
 * Shows the dictionary's synced user words as a list of stroke and candidate pairs. onCreate
 * inflates the layout and makes the title's left button finish the activity. It then creates
 * DictionaryListViewAdapter, which loads words from UserDicSyncUtils.getUserWords through
 * getWords. getWords also copies the words into mSortData sorted by stroke, while the adapter
 * shows them in the order getWords returned. refreshData reloads from the source, whereas
 * updateList only redraws the current data.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.co.cymera.openwnn.WnnWord;

public class SettingDicSyncResultActivity extends Activity {
	private SettingTopView mTop;

	protected ImageButton mNewBtn;
	protected ImageButton mRightBtn;
	protected ImageButton mLeftBtn;
	protected ImageButton mDelBtn;
	protected ImageButton mMinaBtn;
	protected DictionaryListViewAdapter mAdapter;
	protected ListView mListView;
	private int mIndex;
	protected WnnWord[] mSortData;
	private static boolean mIsJp = true;

	public int getShownIndex() {
		return mIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dic_sync_result);
        initTop();
        initValueAndAction();
    }
	
	private void initTop() {
		mTop = (SettingTopView) findViewById(R.id.top);
		if (mTop != null) {
			View settingTitleLeft = mTop.findViewById(R.id.setting_title_left);
			if (settingTitleLeft != null) {
				settingTitleLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						SettingDicSyncResultActivity.this.finish();
					}
				});
			}
		}
	}

	protected void initValueAndAction() {
		mListView = (ListView) findViewById(R.id.dictionary_listview);
		Context context = getApplicationContext();
		// With no application context, no adapter is set and mAdapter stays null.
		if (context != null) {
			mAdapter = new DictionaryListViewAdapter(context);
			mListView.setAdapter(mAdapter);
		}
	}

	class DictionaryListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<WnnWord> mList;

		public DictionaryListViewAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = getWords();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows get a Holder stored as their tag, so recycled rows reuse the looked-up
			// TextViews instead of searching again.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dic_sync_result_listview_item, null);
				holder = new Holder();
				holder.stroke = (TextView) convertView
						.findViewById(R.id.dictionary_item_stroke);
				holder.candidate = (TextView) convertView
						.findViewById(R.id.dictionary_item_candidate);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A position past the end of the list hides the row with GONE instead of reading out
			// of range.
			if (position < mList.size()) {
				convertView.setVisibility(View.VISIBLE);
				WnnWord temp = mList.get(position);
				holder.stroke.setText(temp.stroke);
				holder.candidate.setText(temp.candidate);
			} else {
				convertView.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Re-reads the words, which also rebuilds mSortData, before notifying the list view.
		 */
		public void refreshData() {
			mList = getWords();
			notifyDataSetChanged();
		}

		private class Holder {
			TextView stroke;
			TextView candidate;
		}
	}

	private List<WnnWord> getWords() {
		List<WnnWord> list = UserDicSyncUtils.getUserWords();
		compareTo(list);
		return list;
	}

	/**
	 * Copies the list into a new array and sorts only that copy by stroke. For example, strokes
	 * "b","a" give mSortData "a","b" while the list stays "b","a".
	 */
	protected void compareTo(List<WnnWord> array) {
		mSortData = new WnnWord[array.size()];
		array.toArray(mSortData);
		Arrays.sort(mSortData, new ListComparator());
	}

	protected class ListComparator implements Comparator<WnnWord> {
		@Override
		public int compare(WnnWord object1, WnnWord object2) {
			// Uses String.compareTo, so the order follows UTF-16 code units, not a language-aware
			// collation.
			return object1.stroke.compareTo(object2.stroke);
		}
	}

	/**
	 * Only redraws. To pick up new synced words, call the adapter's refreshData instead.
	 */
	public void updateList() {
		mAdapter.notifyDataSetChanged();
	}
}
