/*
 * Hosts two ranking pages in a ViewPager: a kaomoji dictionary list at index 0 and hot news at
 * index 1, with two tab labels and a sliding indicator line. The page to open comes from the
 * "currentPage" extra, is kept in mNeedShowPage and is applied in onResume. The same field follows
 * each page change, so a later resume returns to the page last viewed. Only the starting page's
 * fragment gets an arguments Bundle, which makes it load as soon as its view is created. Tab
 * clicks and swipes both end in onPageSelected, which moves the indicator and toggles the selected
 * label.
 */
package jp.obdanor.simeji.ranking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.widget.ScllorTabView;

public class RankingActivity extends FragmentActivity implements RankingBaseFragment.ProcessListener {

    private TextView mDicRankingTv;

    private TextView mHotNesRankingTv;

    private ScllorTabView mScrollLineView;

    private ViewPager mViewPager;

    private List<Fragment> mFragmentList;

    /**
     * Page shown before the latest selection. onPageSelected compares against it to choose the
     * animation direction, then overwrites it.
     */
    private int mCurrentPage = PAGE_KAOM0JI;

    public static final String TAG = RankingActivity.class.getSimpleName();



    /**
     * Page index to display. It is read from the "currentPage" extra, and Bundle.getInt gives 0,
     * the kaomoji page, when the key is absent. Tab clicks and page selections update it.
     */
    public int mNeedShowPage;

    public static Intent newIntent(Context context) {
        // Uses the application context, so any caller context works; no extras are set, so the
        // activity opens on page 0.
        return new Intent(context.getApplicationContext(), RankingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mNeedShowPage = bundle.getInt("currentPage");
            }
        }

        // The views are looked up before initViewPager, so the page listener, which touches the
        // labels, the indicator and position_one, finds them set.
        initTopViewAction();
        initView();

        initScrollLineView();

        initViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mViewPager != null) {
            // With smoothScroll false the pager jumps directly; if the item changes,
            // onPageSelected still fires and animates the indicator.
            mViewPager.setCurrentItem(mNeedShowPage, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only records the requested page; the switch happens in the onResume that follows.
        super.onNewIntent(intent);

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mNeedShowPage = bundle.getInt("currentPage");
            }
        }

    }


    private void initTopViewAction() {
        SettingTopView topView = (SettingTopView) findViewById(R.id.top);
        final View v = topView.findViewById(R.id.setting_title_left);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTv = (TextView) topView.findViewById(R.id.setting_title_text);
        titleTv.setMaxLines(1);

        topView.setRightIconClickListener(topViewRightIconListenter);
    }


    private View.OnClickListener topViewRightIconListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RankingInfoDialog dialog = new RankingInfoDialog(v.getContext());
            dialog.show();
        }
    };

    /**
     * Horizontal offset in pixels of the indicator under the second tab, half the screen width; a
     * 1080 px wide screen gives 540.
     */
    private int position_one;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            TranslateAnimation animation = null;
            switch (position) {
                case PAGE_KAOM0JI:
                    // Slides from position_one back to 0 only when leaving the news page.
                    if (mCurrentPage == PAGE_NEWS) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        mHotNesRankingTv.setSelected(false);
                    }
                    mDicRankingTv.setSelected(true);
                    break;
                case PAGE_NEWS:
                    // Slides from 0 to position_one (for example 0 to 540) only when coming from
                    // the kaomoji page.
                    if (mCurrentPage == PAGE_KAOM0JI) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                        mDicRankingTv.setSelected(false);
                    }

                    mHotNesRankingTv.setSelected(true);

                    UserLog.addCount(RankingActivity.this, 1118);
                    break;
                default:

                    break;
            }

            mCurrentPage = position;
            mNeedShowPage = position;
            // setFillAfter keeps the indicator at the end offset, because a TranslateAnimation
            // does not move the view's layout position.
            animation.setFillAfter(true);
            animation.setDuration(300);
            mScrollLineView.startAnimation(animation);

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


    private void initView() {
        mDicRankingTv = (TextView) findViewById(R.id.dic_tv);
        mHotNesRankingTv = (TextView) findViewById(R.id.news_tx);

        mDicRankingTv.setOnClickListener(listener);
        mHotNesRankingTv.setOnClickListener(listener);

    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mFragmentList = new ArrayList<Fragment>();
        Fragment fragment1 = DicKaomojiRankingFragment.newInstance();
        Fragment fragment2 = HotNewsRankingFragment.newInstance();

        // Only the starting page's fragment gets this Bundle, which RankingBaseFragment treats as
        // a signal to load right away. Example: currentPage 1 gives the news fragment the Bundle,
        // so it fetches in onCreateContentView. The kaomoji fragment waits for setUserVisibleHint.
        Bundle bulde = new Bundle();
        bulde.putInt("currentPage", mNeedShowPage);
        switch (mNeedShowPage) {
            case PAGE_KAOM0JI:
                fragment1.setArguments(bulde);

                break;
            case PAGE_NEWS:
                fragment2.setArguments(bulde);

                break;
            default:
                break;
        }


        // List order defines the page indices and must match PAGE_KAOM0JI and PAGE_NEWS.
        mFragmentList.add(fragment1);
        mFragmentList.add(fragment2);

        RankingFragmentAdapter viewPagerAdapter = new RankingFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    public static final int PAGE_KAOM0JI = 0;
    public static final int PAGE_NEWS = 1;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dic_tv:
                    // Sets mNeedShowPage before switching; the animated setCurrentItem then
                    // triggers onPageSelected, which sets it as well.
                    mNeedShowPage = PAGE_KAOM0JI;
                    mViewPager.setCurrentItem(PAGE_KAOM0JI);
                    break;
                case R.id.news_tx:
                    Logging.D(TAG, "news tag");
                    mNeedShowPage = PAGE_NEWS;
                    mViewPager.setCurrentItem(PAGE_NEWS);
                    break;
                default:
                    break;
            }

        }

    };

    private void initScrollLineView() {
        mScrollLineView = (ScllorTabView) findViewById(R.id.line);

        // Must run before widthPixels is read below, because both the indicator width and
        // position_one come from it.
        DensityUtil.initDensityConstants(this);

        // The line is half the screen wide, one slot per tab, 8 px tall and pinned to the bottom
        // of its RelativeLayout parent.
        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams((int) DensityUtil.widthPixels / 2, 8);
        layparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mScrollLineView.setLayoutParams(layparam);
        mScrollLineView.setBackgroundResource(R.drawable.skinstore_tab_top_selecter);

        position_one = (int) DensityUtil.widthPixels / 2;
        mScrollLineView.setTabNum(2);
        mScrollLineView.setSelected(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mFragmentList != null) {
            mFragmentList.clear();
            mFragmentList = null;
        }

    }


    @Override
    public void doProcess() {

    }
}
