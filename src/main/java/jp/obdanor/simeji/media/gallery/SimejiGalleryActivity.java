/*
 * Hosts a two-level image picker in one FrameLayout. BucketImageFragment shows first, and choosing
 * a bucket swaps in ImageFragment with the bucket's bundle as its arguments. Choosing an image
 * returns its intent as the activity result. The isFinish flag records which level is showing and
 * survives recreation through saved state. It decides whether back in the top bar closes the
 * picker or returns to the bucket list.
 */
package jp.obdanor.simeji.media.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.newsetting.SettingTopView;

public class SimejiGalleryActivity extends FragmentActivity implements BucketImageFragment.OnBucketImageSelectedListener, ImageFragment.OnImageSelectedListener {
    public static Intent newIntent() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance and clears the activities above it
        // instead of stacking another.
        Intent intent = new Intent(App.instance, SimejiGalleryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private FrameLayout mLayout;
    private SettingTopView mTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isFinish = savedInstanceState.getBoolean(KEY_IS_FINISH, true);
        }
        setContentView(R.layout.activity_setting_gallery_layout);
        mLayout = (FrameLayout) findViewById(R.id.imageLayout);
        mTopView = (SettingTopView) findViewById(R.id.top);
        mTopView.setLeftIconClickListener(clickListener);
        // Only a fresh start adds the bucket fragment; after recreation the fragment manager
        // restores whichever fragment was showing.
        if (mLayout != null && savedInstanceState == null) {
            BucketImageFragment imageFragment = new BucketImageFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.imageLayout, imageFragment).commit();
        }

    }

    /**
     * True while the bucket list shows; this initializer runs at construction, before onCreate can
     * overwrite it from saved state.
     */
    private boolean isFinish = true;

    private static final String KEY_IS_FINISH = "is_finish";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_FINISH, isFinish);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBack();
        }
    };

    private void onBack() {
        if (isFinish) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            isFinish = true;
            BucketImageFragment imageFragment = new BucketImageFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.imageLayout, imageFragment).commit();
        }
    }

    @Override
    public void onImageSelected(Intent data) {
        // A result with no data URI counts as cancelled.
        if (data != null && data.getData() != null) {
            setResult(RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBucketImageSelected(Bundle bundle) {
        ImageFragment imageFragment = new ImageFragment();
        imageFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.imageLayout, imageFragment).commit();
        isFinish = false;
    }
}
