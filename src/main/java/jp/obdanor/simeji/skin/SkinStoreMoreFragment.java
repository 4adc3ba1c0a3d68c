/*
 * Shows a list of skins for one category chosen by fragment arguments. loadData starts
 * loadDataRunnable, which picks a SkinStoreFacade loader by category code and returns a list. The
 * result comes back to onPostRun under KEY_LOADDATA, where it either fills the adapter or shows
 * the network error view. The callback is registered in onResume and unregistered in
 * onDestroyView, and the background run is cancelled in onDestroy.
 */
package jp.obdanor.simeji.skin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.IOException;
import java.util.List;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.util.NetUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;

import org.json.JSONException;

public class SkinStoreMoreFragment extends SkinStoreFragment {
    private View mView;
    private ListView mListView;
    private SkinStoreAdapter mAdapter;
    private static final String KEY_LOADDATA = "more";
    private static final String TAG = "SettingSkinMoreSkinsFragment";
    /**
     * Last list loaded; a failed load leaves the previous value in place, which is null until a
     * load succeeds.
     */
    private List<Object> list;
    private String mMoreUrl;
    /**
     * Category code from "key_theme_category"; it chooses both the threading in loadData and the
     * loader in loadDataRunnable, and is 0 when no arguments were given.
     */
    private int mCategoryType;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logging.D(TAG, "onCreateView");
        mView = inflater.inflate(R.layout.skinstore_more, container, false);
        TextView tv = (TextView) mView.findViewById(R.id.setting_skin_more_tv);
        mListView = (ListView) mView.findViewById(R.id.setting_skin_more_list);
        mAdapter = new SkinStoreAdapter(getAppContext(), inflater);
        mListView.setAdapter(mAdapter);
        // The adapter reports item actions back to this fragment.
        mAdapter.setOnLisister(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryType = bundle.getInt("key_theme_category");
            // URL passed to the network-backed loaders; it stays null when the argument is absent.
            mMoreUrl = bundle.getString("key_skin_url");
            String str = bundle.getString("key_more_type");
            if (str != null) {
                // Without a "key_more_type" title the heading is hidden.
                tv.setText(str);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
        return mView;
    }

    @Override
    protected boolean useProgressView() {
        return true;
    }

    @Override
    protected boolean useNetErrorView() {
        return true;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Local categories load immediately; the others need the network
        if (mCategoryType == 3 || mCategoryType == 4 || mCategoryType == 5) {
            ThreadManager.runImmediately(loadDataRunnable);
        } else {
            if (NetUtil.isAvailable()) {
                ThreadManager.runBg(loadDataRunnable);
            } else {
                // When offline, no load is started at all; only the error view is shown.
                setNetworkErrorViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Its key matches the callback registered in onResume and the key checked in onPostRun.
     */
    private SimejiRunnable loadDataRunnable = new SimejiRunnable(KEY_LOADDATA) {
        @Override
        public Object onRunning() {
            try {
                // Codes 3, 4 and 5 read purchased, history and local self-made skins; 8 and 9 load
                // from mMoreUrl; every other code loads by category with an empty first argument.
                if (mCategoryType == 3) {
                    list = SkinStoreFacade.getPurchasedSkinList(App.instance);
                } else if (mCategoryType == 4) {
                    list = SkinStoreFacade.getHistorySkinList(App.instance);
                } else if (mCategoryType == 8) {
                    list = SkinStoreFacade.getSkinCategoryList(App.instance, mMoreUrl);
                } else if (mCategoryType == 9) {
                    list = SkinStoreFacade.getSkinTwoColumnList(App.instance, mMoreUrl, mCategoryType);
                } else if (mCategoryType == 5) {
                    list = SkinStoreFacade.getLocalSelfSkinList(App.instance);
                } else {
                    list = SkinStoreFacade.getSkinListByCategory(App.instance, "", mMoreUrl, mCategoryType);
                }
            } catch (final IOException e) {
                Logging.E(TAG, e.getMessage(), e);
            } catch (final JSONException e) {
                Logging.E(TAG, e.getMessage(), e);
            }
            return list;
        }
    };

    @Override
    public void onResume() {
        // Both are set before super.onResume(), so the base class already sees them during its own
        // resume.
        isMoreFragment = true;
        registerCallback(KEY_LOADDATA, this);
        super.onResume();
        // Redraws existing rows when the fragment comes back.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onResume.
        unRegisterCallback(KEY_LOADDATA);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostRun(final String key, final Object result) {
        super.onPostRun(key, result);
        // A result for this key hides the progress view; a non-null one fills the adapter.
        if (KEY_LOADDATA.equals(key)) {
            setProgressViewVisibility(View.GONE);
            if (result == null) {
                // A null result, such as a failed first load, shows the error view instead of
                // filling the list.
                setNetworkErrorViewVisibility(View.VISIBLE);
            } else if (mAdapter != null) {
                mAdapter.setData((List<Object>) result);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void addAdIntoApp(SimejiAd simejiAd, int position) {

    }

    @Override
    public void setUserLogAdRequest(SimejiAd simejiAd, int position) {

    }

    @Override
    public void setUserLogIfExceptions(SimejiAd simejiAd, int position) {

    }

    @Override
    public void deleteAdIntoApp(SimejiAd simejiAd, int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the load if it is still pending when the fragment is destroyed.
        ThreadManager.cancelBgRun(loadDataRunnable);
    }
}
