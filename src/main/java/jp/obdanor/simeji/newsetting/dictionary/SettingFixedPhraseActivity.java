/*
 * Lists the user's fixed phrases and opens an add-or-edit dialog for them, with FixedPhraseManager
 * (obtained through getInstance) holding the data. onResume loads the phrases from file and
 * registers this screen as the change listener, and onPause saves to file and removes the
 * listener, so change callbacks arrive only while the screen is in front. The add button opens the
 * dialog with -1 and a tapped row opens it with that row's Integer tag. onDestroy releases the
 * manager and clears the reference, which the null checks in the other callbacks rely on.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

import jp.obdanor.simeji.newsetting.SettingTopView;

public class SettingFixedPhraseActivity extends Activity
        implements View.OnClickListener, FixedPhraseManager.Callback {

    /**
     * Boolean extra, false when absent, that is passed to the manager through setFromPage.
     */
    public static final String EXTRA_FROM_PAGE = "extra_from_page";

    private FixedPhraseManager mFixedPhraseManager;
    private boolean mFromPage;

    private ListView mSlideListView;
    private List<String> mData;
    private DictionaryAdapter mAdapter;
    protected SettingTopView mTop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFromPage = getIntent().getBooleanExtra(EXTRA_FROM_PAGE, false);
        mFixedPhraseManager = FixedPhraseManager.getInstance(this);
        // The from-page flag is given to the manager before any data is loaded in onResume.
        mFixedPhraseManager.setFromPage(mFromPage);
        setContentView(R.layout.setting_dictionary_fixed_phrase);
        initListView();
        findViewById(R.id.fixed_phrase_dict_add).setOnClickListener(this);
        // Must follow setContentView, since the top view is looked up in that layout.
        initTop(R.string.dictionary_fixed_phrase_title, R.drawable.compane_icon_quote);
    }

    protected void initTop(int titleId, int iconId){
        mTop = (SettingTopView) findViewById(R.id.top);
        if (null != mTop) {
            // An id of zero or less skips setting that part, so callers can set just the title or
            // just the icon.
            if (titleId > 0) {
                mTop.setTitle(titleId);
            }
            if (iconId > 0) {
                mTop.setIcon(iconId);
            }
        }
        // The back control is wired only when both the top view and its left child exist; tapping
        // it simply finishes.
        if (null != mTop) {
            View left = mTop.findViewById(R.id.setting_title_left);
            if (null != left) {
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
            }
        }
    }

    // --------------------------------------
    // These methods are designed for UI.

    private void initListView(){
        mSlideListView = (ListView) findViewById(R.id.fixed_phrase_grid_view);
        View empty = findViewById(R.id.fixed_phrase_empty_view);
        // The ListView shows this view in place of the rows whenever the adapter is empty.
        mSlideListView.setEmptyView(empty);
        // mWordClickListener is an instance field initializer, so it is already set when onCreate
        // passes it to the adapter.
        mAdapter = new DictionaryAdapter(this, mWordClickListener);
        mSlideListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFixedPhraseManager == null) {
            mFixedPhraseManager = FixedPhraseManager.getInstance(this);
        }
        // Reloading on each resume makes the list match the file whenever the screen comes back to
        // the front.
        mFixedPhraseManager.loadDataFromFile();
        mFixedPhraseManager.setOnDataChangeListener(this);
        mData = mFixedPhraseManager.getUserDictionary();

        mAdapter.swapData(mData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFixedPhraseManager != null) {
            // Saving here writes edits to file before the screen leaves the front, and clearing
            // the listener stops callbacks to a paused screen.
            mFixedPhraseManager.saveDataToFile();
            mFixedPhraseManager.setOnDataChangeListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFixedPhraseManager != null) {
            mFixedPhraseManager.release();
            mFixedPhraseManager = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fixed_phrase_dict_add:
                // -1 asks the dialog for a new phrase rather than an edit of an existing index.
                openFixedPhraseAddDialog(-1);
                break;
            default:
                break;
        }
    }

    private void openFixedPhraseAddDialog(int wordID) {
        DialogAddFixedPhrase dialog = new DialogAddFixedPhrase(this, mFixedPhraseManager, wordID);
        dialog.show();
    }


    private View.OnClickListener mWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only Integer tags are used, as the index of the phrase to edit; any other tag is
            // ignored.
            if (tag instanceof Integer) {
                openFixedPhraseAddDialog((Integer) tag);
            }
        }
    };

    @Override
    public void onDataChanged() {
        // The reference is null after onDestroy, and then no refresh happens.
        if (mFixedPhraseManager != null) {
            mData = mFixedPhraseManager.getUserDictionary();
            mAdapter.swapData(mData);
        }
    }
}
