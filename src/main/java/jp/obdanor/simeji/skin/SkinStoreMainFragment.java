/*
 * Hosts two bottom tabs, a skin gallery and the user's own skins, each backed by a child fragment,
 * and records a pair of user-log broadcasts whenever the tab changes. On each resume it may switch
 * tabs from an extra on the launching activity's intent, then calls onResume on the selected child
 * so its content refreshes. It also finishes a pick-then-crop image flow: a pick result starts
 * cropping, and a successful crop opens a preview fragment for a skin carried on the activity
 * intent. mTabHost is created in onCreateContentView and must exist before onResume runs.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.FragmentTabHost;

public class SkinStoreMainFragment extends SkinStoreFragment implements TabHost.OnTabChangeListener {
    private static final String TAG = SkinStoreMainFragment.class.getSimpleName();

    private static final String TAB_ID_HOMEPAGE = "homepage";
    private static final String TAB_ID_MYSKIN = "myskin";

    private FragmentTabHost mTabHost;

    /**
     * Tag of the selected tab, starting at the gallery tab; onResume uses it to find the child
     * fragment to refresh.
     */
    private String curTag = TAB_ID_HOMEPAGE;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab host built here is the whole content view.
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setTabBottom(true);
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.skin_container);
        TextView mTabGallery = (TextView) inflater.inflate(R.layout.skinstore_tab_homepage, null);
        TextView mTabMySkin = (TextView) inflater.inflate(R.layout.skinstore_tab_myskin, null);

        // The lookups by curTag in onTabChanged and onResume rely on each tab's fragment being
        // found under its tab ID.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ID_HOMEPAGE).setIndicator(mTabGallery), SkinStoreGalleryFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ID_MYSKIN).setIndicator(mTabMySkin), SkinStoreMySkinFragment.class, null);

        mTabHost.setOnTabChangedListener(this);

        return mTabHost;
    }

    // Maps the "openskin_from" extra to the tab to open, or -1 to keep the current tab
    private int getCurrentTabIndex() {
        // The default of -1 covers launches without the extra; removing the extra right after
        // reading it means only the first resume after launch forces a tab.
        int openfrom = getActivity().getIntent().getIntExtra("openskin_from", -1);
        getActivity().getIntent().removeExtra("openskin_from");
        int index = -1;
        switch (openfrom) {
            // Skin and theme launches both map to index 0, the gallery tab added first; the
            // local-skin launch maps to index 1, the second tab.
            case OpenWnnSimejiEvent.LAUNCH_SKIN:
            case OpenWnnSimejiEvent.LAUNCH_THEME:
                index = 0;
                break;
            case OpenWnnSimejiEvent.LAUNCH_MYSKIN_LOCALSKIN:
                index = 1;
                break;
            default:
                break;
        }
        return index;
    }

    @Override
    protected boolean useTopBar() {
        return true;
    }

    @Override
    protected void onCreateViewFinished(View rootView) {
        super.onCreateViewFinished(rootView);
        setTopbar(R.drawable.setting_icon_myskin26, getResources().getString(R.string.setting_skin_title));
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
    public void onTabChanged(String tabId) {
        if (TAB_ID_HOMEPAGE.equals(tabId)) {
            // Each tab change sends two log events.
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_MYSKIN_TOP_BUTTON_GOTO_SKIN_GALLERY_COUNT);
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_TAB_GALLERY);
        } else if (TAB_ID_MYSKIN.equals(tabId)) {
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_MYSKIN_TOP_BUTTON_GOTO_LOCAL_SKIN_COUNT);
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_TAB_MYBOX);
        }

        // Stored before the lookup below so a later onResume refreshes this same tab.
        curTag = tabId;

        // The newly shown child's onResume is called directly so switching tabs refreshes its
        // content; this is skipped while the activity is finishing.
        if (!getActivity().isFinishing()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(curTag);
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pick or crop results are ignored entirely.
        if (resultCode != Activity.RESULT_CANCELED) {
            // A finished pick starts the crop step with request code RESULT_CROP_PORT, whose
            // result comes back through this same method.
            if (requestCode == SkinManager.RESULT_PICK_PORT) {
                cropPicture(SkinManager.RESULT_CROP_PORT, data);
            } else if (requestCode == SkinManager.RESULT_CROP_PORT) {
                if (crop(requestCode, data)) {
                    Bundle mDataBag = new Bundle();
                    Intent cropIntent = getActivity().getIntent();
                    // The skin comes from the hosting activity's intent, not from the result data,
                    // and is removed after use so a later crop cannot reuse it.
                    Skin skin = cropIntent.getParcelableExtra("skin");
                    if (skin != null) {
                        // The skin is renamed to the current time in milliseconds as a decimal
                        // string, e.g. 1234567890123 becomes "1234567890123".
                        skin.name = String.valueOf(System.currentTimeMillis());
                        mDataBag.putParcelable("skin", skin);
                        cropIntent.removeExtra("skin");
                        NewKbdSkinPreviewFragment fragment = new NewKbdSkinPreviewFragment();
                        fragment.setArguments(mDataBag);
                        openFragemnt(fragment);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getCurrentTabIndex removes the extra it reads, so later resumes return -1 and keep the
        // current tab.
        int index = getCurrentTabIndex();
        if (index > -1) {
            mTabHost.setCurrentTab(index);
        }

        if (!getActivity().isFinishing()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(curTag);
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }
}
