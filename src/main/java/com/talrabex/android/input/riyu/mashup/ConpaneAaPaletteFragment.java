/*
 * Shows a list of AA text entries from the fragment's arguments in a ListView through AaAdapter,
 * which reports taps back through aaClick. The launching intent's action picks the mode. In either
 * of two return modes, a tap records the text in a most-recent-first history, writes that history
 * to a private file and returns the text to the calling activity. Otherwise a tap toggles
 * selection, and the activity's save button shares all selected entries as one text. The selection
 * (mItems) and the history (sHistories) are static, so every instance shares them. On the history
 * tab (index 0) and on the tab matching AaAdapter.INDEX_LOVE_POSITION1, loaded ads are placed into
 * a hidden list header or into the list itself.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.SimejiAdListener;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.ad.utils.SimejiAdViewBuilder;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.widget.SimejiAdView;

@Deprecated
public class ConpaneAaPaletteFragment extends Fragment implements AaAdapter.AaClickListener,
        AbstractAdManager.LoadedAdCompleteListener {
    /**
     * Argument key for this tab's index; 0 selects the history tab that setAas handles specially.
     */
    static final String ARG_TITLE_OBJ = "arg_title_obj";
    static final int HISTORY_ID = 0;
    static final int LOVE = 1;
    private RelativeLayout mHistoryHeadView;

    private ListView listView;
    private AaAdapter mAdapter;
    private AbstractAdManager mAdManager;

    private boolean mAsMushroom;
    private boolean mAsDirectMushroom;
    private View mSave;
    
    private View mNoHistoryView;
    
    private int mIndex;
    
    private static final String KEY_AA_ID = "key_aa_id";
    
    /**
     * Selected entries shared by every instance; only onDestroy empties it, and only when the
     * activity is finishing.
     */
    private static final LinkedList<String> mItems = new LinkedList<String>();
    
    /**
     * Written after each entry, both in the shared text and in the history file, so the entries
     * can be told apart.
     */
    private static final String SEPARATOR = "====----****----====";
    /**
     * History kept most recent first; addHistory does not cap its size, so the cap is applied only
     * when it is written out.
     */
    private static final LinkedList<String> sHistories = new LinkedList<String>();

    /**
     * Most entries saveHistories writes; older ones beyond this are left out of the file.
     */
    private static final int HISTORY_LENGTH = 20;
    
    private View.OnClickListener mClickEditting = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conpane_actionbar_save:
                    shareAa();
                    break;
                default:
                    break;
            }
        }

        private void shareAa() {
            StringBuffer sb = new StringBuffer();
            // Two selected entries "A" and "B" give "A\n" + SEPARATOR + "\nB\n" + SEPARATOR +
            // "\n", in the order they were selected.
            for (String v : mItems) {
                sb.append(v).append("\n").append(SEPARATOR).append("\n");
            }
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(it, "Save AAs"));
        }
    };

    private AaAdListener mAaAdListener = new AaAdListener();
    /**
     * Marker stored as a view's tag; toggleSelect reads a non-null tag as "selected".
     */
    private Object SELECTED = new Object();
    private List<Object> aas = new ArrayList<Object>();

    private void clickAa(TextView v) {
        if (null == getActivity() || null == getActivity().getApplicationContext()) {
            return;
        }
        UserLog.addCount(UserLog.INDEX_AA);
        // Direct mode hands the text over through the "replace_key" preference and returns an
        // empty result intent, while the other return mode below puts the text in the result
        // intent itself.
        if (mAsDirectMushroom) {
            Intent data = new Intent();
            String aa = v.getText().toString();
            // The history is updated and written before the activity finishes, in both return
            // modes.
            addHistory(aa);
            saveHistories();
            SimejiPreference.save(getActivity(), "replace_key", aa, true);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else if (mAsMushroom) {
            // mushroom do
            Intent data = new Intent();
            String aa = v.getText().toString();
            addHistory(aa);
            saveHistories();
            data.putExtra("replace_key", aa);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            toggleSelect(v);
        }

    }

    private void toggleSelect(View v) {
        String aa;
        if (null != v.getTag()) {
            // then not selected
            v.setBackgroundResource(R.drawable.conpane_aatext_stateful);
            v.setTag(null);
            aa = ((TextView) v).getText().toString();
            // Only the first equal string is removed, so if two views with the same text are
            // selected, deselecting one leaves the other in the list. The break ends the loop
            // right after the removal, so iteration does not continue over the changed list.
            for (String s : mItems) {
                if (s.equals(aa)) {
                    mItems.remove(s);
                    break;
                }
            }
        } else {
            // select
            v.setBackgroundResource(R.drawable.conpane_aatext_selected);
            v.setTag(SELECTED);
            aa = ((TextView) v).getText().toString();
            mItems.add(aa);
        }
    }

    public ConpaneAaPaletteFragment() {
        super();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_AA_ID, mIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The selection is kept when the fragment is only being recreated, as on a configuration
        // change, and dropped when the activity really closes.
        if (getActivity() != null && getActivity().isFinishing()) {
            mItems.clear();
        }
        // Removing the header's children drops any ad views placed there.
        if (mHistoryHeadView != null) {
            mHistoryHeadView.removeAllViews();
        }
        // Clearing the manager makes AaAdListener ignore ads that load after this point.
        mAdManager = null;
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            mIndex = arg.getInt(ARG_TITLE_OBJ);
            String[] aasTemp = arg.getStringArray("aas");
            if (null != aasTemp) {
                aas.clear();
                Collections.addAll(aas, aasTemp);
            }
            // swap the third and fourth items
            // Only a tab with a fourth entry has items 2 and 3 to swap.
            if (1 == mIndex && aas != null && aas.size() > 3) {
                // For example, [a,b,c,d,e] becomes [a,b,d,c,e]; if either of the two items is
                // null, nothing is swapped.
                Object temp1 = aas.get(2);
                Object temp2 = aas.get(3);
                if (temp1 != null && temp2 != null) {
                    aas.set(2, temp2);
                    aas.set(3, temp1);
                }
            }
        } else {
            // With no arguments the fragment behaves as the history tab.
            mIndex = 0;
        }
        
        // The list is filled here, before onActivityCreated has read the mode from the intent.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.conpane_aa_palette_f, container, false);
        listView = (ListView) viewGroup.findViewById(R.id.aa_listview);
        setAas(mIndex);
        return viewGroup;
    }

    private void forEditting(Activity act) {
        mSave = act.findViewById(R.id.conpane_actionbar_save);
        mSave.setOnClickListener(mClickEditting);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loading state from bundle or intent
        Intent it = getActivity().getIntent();
        if (it != null) {
            // Both flags are reset first, so an action that matches neither string leaves the
            // fragment in selection mode.
            mAsMushroom = false;
            mAsDirectMushroom = false;
            String action = it.getAction();
            if (action != null) {
                if (action.equals("com.talrabex.android.simeji.ACTION_INTERCEPT")) {
                    mAsMushroom = true;
                } else if (action.equals("com.talrabex.android.simeji.ACTION_DIRECT_MUSHROOM")) {
                    mAsDirectMushroom = true;
                }
            }
        }

        if (null != savedInstanceState) {
            int id = savedInstanceState.getInt(KEY_AA_ID);
            // Restores the tab index that onSaveInstanceState stored.
            mIndex = id;
        }

        forEditting(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set the data to adapter by id
     * @param selectedId 
     */
    private void setAas(int selectedId) {
        if (selectedId == 0) {
            if (listView != null) {
                // The header is added before setAdapter, because older ListView versions accept
                // header views only before an adapter is set.
                mHistoryHeadView = getContainerView();
                mHistoryHeadView.removeAllViews();
                listView.addHeaderView(mHistoryHeadView);
            }
            if (sHistories != null) {
                // The history tab fills the in-memory history from the entries it was given,
                // replacing what was there. The cast holds because no ad view has been inserted
                // into aas at this point.
                sHistories.clear();
                if (aas != null) {
                    for (Object s : aas) {
                        sHistories.add((String) s);
                    }
                }

            }
        }
        // The adapter shares the aas list itself, so views that addAdIntoApp inserts into aas show
        // up after notifyDataSetChanged.
        mAdapter = new AaAdapter(App.instance, aas);
        mAdapter.setAaClickListener(this);
        listView.setAdapter(mAdapter);
    }

    private void setNoHistoryDisplay() {
        if (mNoHistoryView == null) {
            mNoHistoryView = getActivity().getLayoutInflater().inflate(R.layout.conpane_aa_no_history, null);
        } else {
            mNoHistoryView.setVisibility(View.VISIBLE);
        }
    }

    private void saveHistories() {
        // An empty history returns early and leaves the existing file as it is.
        if (null == sHistories || 0 == sHistories.size()) {
            return;
        }
        Context context = getActivity().getApplicationContext();
        FileOutputStream fileOut = null;
        OutputStreamWriter writer = null;
        BufferedWriter buffered = null;
        try {
            // MODE_PRIVATE replaces the whole file, so the file always holds just the entries
            // written by this call.
            fileOut = context.openFileOutput("aas_history", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fileOut);
            buffered = new BufferedWriter(writer);
            int count = 0;
            for (String aa : sHistories) {
                buffered.write(aa);
                buffered.write(SEPARATOR);
                buffered.write("\n");
                
                // With 25 entries, writing stops once count reaches 20, so only the 20 newest are
                // kept.
                if (HISTORY_LENGTH == ++count) {
                    break;
                }
            }
            buffered.flush();
            // The in-memory history is emptied only after a write with no exception.
            sHistories.clear();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Each stream is closed in its own try, from the outermost wrapper inwards, so a
            // failed close does not stop the others from closing.
            if (buffered != null) {
                try {
                    buffered.close();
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

    /**
     * Add text to head of list.
     */
    private void addHistory(String text) {
        // A repeated entry moves to the front rather than appearing twice: [x,y,z] with y gives
        // [y,x,z], and a new w gives [w,x,y,z].
        int index = sHistories.indexOf(text);
        if (index < 0) {
            sHistories.addFirst(text);
        } else {
            sHistories.remove(index);
            sHistories.addFirst(text);
        }
    }

    public void aaClick(TextView v) {
        clickAa(v);
    }

    private RelativeLayout getContainerView() {

        // Acts as a list header, hence the AbsListView layout params. It stays GONE until
        // addAdIntoApp puts an ad into it.
        RelativeLayout layout = new RelativeLayout(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(0xFFFFF8DC);
        layout.setVisibility(View.GONE);

        return layout;
    }

    class AaAdListener extends SimejiAdListener {
        @Override
        public void onAdClicked(Ad ad) {
            super.onAdClicked(ad);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            super.onAdLoaded(ad);
            // mSimejiAd comes from SimejiAdListener. The ad's own mIndex decides where
            // addAdIntoApp places it.
            if (mAdManager != null && this.mSimejiAd != null) {
                mAdManager.addAdLasttime(this.mSimejiAd);
                mAdManager.addSimejiAdCache(this.mSimejiAd);
                addAdIntoApp(this.mSimejiAd, this.mSimejiAd.mIndex);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            super.onError(ad, error);
        }
    }

    @Override
    public void addAdIntoApp(SimejiAd mSimejiAd, int index) {
        
        // Index -1 puts the ad in the history header, 8dp in from the sides. On a 1080px-wide
        // screen at density 3, the ad cover is 1080 - 48 = 1032px wide.
        if (-1 == index) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dp2px(App.instance, 8.0F), DensityUtil.dp2px(App.instance, 8.0F),
                    DensityUtil.dp2px(App.instance, 8.0F), 0);

            SimejiAdView view = new SimejiAdViewBuilder(App.instance)
                    .buildSimejiAdView(
                            mSimejiAd,
                            R.layout.fb_native_ad_for_normal_view)
                    .setAdCoverWidth(
                            (int) DensityUtil.widthPixels - DensityUtil.dp2px(App.instance, 16.0F))
                    .returnSimejiAdView();

            mHistoryHeadView.addView(view, params);
            mHistoryHeadView.setVisibility(View.VISIBLE);
        } else if (AaAdapter.INDEX_LOVE_POSITION1 == index) {
            DisplayMetrics dm = App.instance.getResources().getDisplayMetrics();
            // The ad takes half of the screen width minus 16dp: on a 1080px-wide screen at density
            // 3, (1080 - 48) / 2 = 516px.
            int width = (dm.widthPixels - DensityUtil.dp2px(App.instance, 16.0F)) / 2;
            DensityUtil.px2dp(App.instance, width);
            RelativeLayout view = new SimejiAdViewBuilder(App.instance).buildSimejiAdView(mSimejiAd,
                    R.layout.fb_native_ad_for_aa_love)
                    .setAdCoverWidth(width)
                    .setAdIconVisible(false).setAdSoicalVisible(false).returnSimejiAdView();

            if (aas != null) {
                // remove old one
                if (aas.size() > AaAdapter.INDEX_LOVE_POSITION1
                        && aas.get(AaAdapter.INDEX_LOVE_POSITION1) instanceof RelativeLayout) {
                    aas.remove(AaAdapter.INDEX_LOVE_POSITION1);
                }
                // A size equal to the slot index still allows the insert, which then appends the
                // ad. Indices other than -1 and this slot are ignored.
                if (aas.size() >= AaAdapter.INDEX_LOVE_POSITION1) {
                    aas.add(AaAdapter.INDEX_LOVE_POSITION1, view);
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        }

    }

    /**
     * The remaining listener callbacks have empty bodies and do nothing.
     */
    @Override
    public void deleteAdIntoApp(SimejiAd mSimejiAd, int index) {
    }

    @Override
    public void setUserLogIfExceptions(SimejiAd mSimejiAd, int index) {
    }

    @Override
    public void setUserLogAdRequest(SimejiAd mSimejiAd, int index) {
    }
}
