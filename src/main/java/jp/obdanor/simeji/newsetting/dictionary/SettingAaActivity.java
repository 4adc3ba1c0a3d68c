/*
 * Shows the text-stamp list in a settings screen and opens DialogAddAa to add or edit entries. The
 * adapter is filled from a TextstampManager. The action-bar add button opens the dialog with index
 * -1, and a row click opens it with the row's index from the view tag. Each dialog gets a Runnable
 * that calls refreshList to rebuild the list after a change.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;

import java.util.LinkedList;

import jp.obdanor.simeji.newsetting.SimejiPreferenceActivity;

public class SettingAaActivity extends SimejiPreferenceActivity {
	private ListView mListView;
	private DictionaryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dictionary_textstamp_f);
		mListView = (ListView) findViewById(R.id.textstamp_list_view);
		mAdapter = new DictionaryAdapter(this, mClickAa);
		mListView.setAdapter(mAdapter);
		setAas();

		View v = findViewById(R.id.textstamp_dict_actionbar_add);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Context context = getApplicationContext();
				if (context != null) {
					// -1 opens the dialog for a new item
					DialogAddAa t = new DialogAddAa(SettingAaActivity.this, -1);
					t.init(new Runnable() {
						@Override
						public void run() {
							refreshList();
						}
					});
					t.show();
				}
			}
		});	
		
		initTop(R.string.conpane_aa_edit, R.drawable.conpane_icon_aa_logo);
	}

	private View.OnClickListener mClickAa = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Context context = getApplicationContext();
			if (context != null) {
				// The clicked row's tag is cast to Integer, so rows must carry their list index as
				// their tag.
				int index = (Integer) view.getTag();
				DialogAddAa t = new DialogAddAa(SettingAaActivity.this, index);
				t.init(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
				t.show();
			}
		}
	};

	private TextstampManager sTextstampMan;

	/**
	 * The current manager is refreshed, then setAas builds a new TextstampManager and swaps its
	 * list into the adapter.
	 */
	public void refreshList() {
		sTextstampMan.refresh();
		setAas();
	}

	private void setAas() {
		// A new manager is created on every call, and this field keeps the latest one for
		// refreshList.
		sTextstampMan = new TextstampManager(getApplicationContext());
		LinkedList<String> aas = sTextstampMan.getAaList();
		mAdapter.swapData(aas);
	}
}
