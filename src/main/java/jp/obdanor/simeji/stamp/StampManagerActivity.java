/*
 * Hosts a two-page stamp screen. The first page shows the online stamp list, or a load-error page,
 * and the second shows the local stamp page. onCreate wires the pager, tabs and adapter, then
 * shows a loading view and asks the shared StampDataManager to load online data. Either callback,
 * loadSuccess or loadFail, reveals the main view and builds the pages. The starting page comes
 * from EXTRA_POSITION in the launching intent or from saved state, and it is applied once. The
 * manager obtained in onCreate is released in onDestroy.
 */
package jp.obdanor.simeji.stamp;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.FragmentAdapter;
import jp.obdanor.simeji.widget.ViewPagerTabs;

public class StampManagerActivity extends FragmentActivity implements StampDataManager.StampOnlineDataCallback {
  public static final String EXTRA_ADD_CUSTOM = "extra_add_custom";
  public static final String EXTRA_POSITION = "extra_position";
  /**
   * Tab titles in page order: index 0 for the online page and index 1 for the local page, matching
   * the two-element fragment list built in initViewPager.
   */
  private static final int[] TITLES = {R.string.stamp_gallery, R.string.stamp_mybox};
  private StampLocalFragment mLocalFragment;
  private StampDataManager mDataManager;
  private FragmentAdapter mAdapter;
  private ViewPagerTabs mViewPagerTabs;
  private ViewPager mViewPager;
  private int mPosition;
  private boolean mAddCustom;
  private View mMainView;
  private View mLoadingView;
  /**
   * Forwards adapter data changes to the tabs so they redraw when setData replaces the page list;
   * it is registered in onCreate and unregistered in onDestroy.
   */
  private final DataSetObserver mObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      super.onChanged();
      if (mViewPagerTabs != null) {
        mViewPagerTabs.onViewPagerDataChanged();
      }
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      if (mViewPagerTabs != null) {
        mViewPagerTabs.onViewPagerDataChanged();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (mDataManager == null) {
      mDataManager = StampDataManager.getInstance(this);
    }
    setContentView(R.layout.activity_stamp_manager);
    initTop();
    mMainView = findViewById(R.id.main);
    mLoadingView = findViewById(R.id.loading);
    Intent intent = getIntent();
    if (intent != null) {
      // Page 0 is the default when the extra is absent; mAddCustom is handed to the local page
      // only when that page is first created.
      mPosition = intent.getIntExtra(EXTRA_POSITION, 0);
      mAddCustom = intent.getBooleanExtra(EXTRA_ADD_CUSTOM, false);
    }
    mViewPager = (ViewPager) findViewById(R.id.stamp_manager_view_pager);
    mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.stamp_manager_tabs);
    mViewPagerTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        if(position == 0) {
          UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_TAB_GALLERY);
        } else {
          UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_TAB_MY_BOX);
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    mAdapter = new FragmentAdapter(getSupportFragmentManager(), this);
    mViewPager.setAdapter(mAdapter);
    mViewPagerTabs.init(mViewPager, mAdapter);
    // Registered before loading starts, so the tabs are told when the pages arrive later through
    // setData.
    mAdapter.registerDataSetObserver(mObserver);
    // The pages are built only after a load callback, so until then the main view stays hidden and
    // the pager has no data.
    switchToLoadingView();
  }

  private void switchToLoadingView() {
    mMainView.setVisibility(View.GONE);
    mLoadingView.setVisibility(View.VISIBLE);
    // The callback must be set before the load starts, or loadSuccess and loadFail would not reach
    // this activity.
    mDataManager.setOnlineDataCallback(this);
    mDataManager.loadStampDataOnline();
  }

  private void switchToMainView() {
    mMainView.setVisibility(View.VISIBLE);
    mLoadingView.setVisibility(View.GONE);
    initViewPager();
  }

  private void initTop() {
    View v = findViewById(R.id.setting_title_left);
    if (v != null) {
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }
      });
    }
  }

  @Override
  protected void onDestroy() {
    // Pairs with getInstance in onCreate; nulling the field keeps release from running a second
    // time.
    if (mDataManager != null) {
      StampDataManager.release();
      mDataManager = null;
    }
    if (mAdapter != null) {
      mAdapter.unregisterDataSetObserver(mObserver);
    }
    super.onDestroy();
  }

  private void initViewPager() {
    if (mDataManager != null) {
      List<Fragment> fragments = new ArrayList<Fragment>();
      // For example, after loadFail with no online data, page 0 becomes the error page while page
      // 1 is still the local page.
      if (mDataManager.isOnlineDataAvailable()) {
        fragments.add(StampListFragment.obtainFragment());
      } else {
        fragments.add(StampLoadErrorFragment.obtainFragment());
      }
      // The local fragment is reused across calls, so its mode, which onBackPressed checks, stays
      // on one instance.
      if (mLocalFragment == null) {
        mLocalFragment = StampLocalFragment.obtainFragment(mAddCustom);
      }
      fragments.add(mLocalFragment);
      mAdapter.setData(fragments, TITLES);
      // -1 marks the requested page as already applied. For example, EXTRA_POSITION 1 selects the
      // local page once, and any later call leaves the user's current page alone.
      if (mPosition != -1) {
        mViewPager.setCurrentItem(mPosition);
        mViewPagerTabs.setSelection(mPosition);
      }
      mPosition = -1;
    }
  }

  @Override
  public void onBackPressed() {
    // On the local page (index 1), back first asks the fragment to leave its special mode. The
    // activity handles back as usual only when another page shows, the fragment is absent, or
    // backToNormalMode returns false.
    if (mViewPager.getCurrentItem() != 1 || mLocalFragment == null || !mLocalFragment.backToNormalMode()) {
      super.onBackPressed();
    }
  }

  @Override
  public void loadSuccess() {
    switchToMainView();
  }

  @Override
  public void loadFail() {
    switchToMainView();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mViewPager != null) {
      // Stored under the same key as the intent extra, so onRestoreInstanceState reads it back
      // into mPosition.
      outState.putInt(EXTRA_POSITION, mViewPager.getCurrentItem());
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      mPosition = savedInstanceState.getInt(EXTRA_POSITION, 0);
    }
  }
}
