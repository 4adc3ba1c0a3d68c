/*
 * Lets the user pick an image filter and a mask alpha for the skin preview held by a parent
 * NewKbdSkinPreviewFragment. Each filter button maps to a numeric code passed to the parent's
 * onSelectedFilter, with -1 for no filter; some buttons also add a UserLog count on every click.
 * The clicked button then becomes the single highlighted one. Seek bar moves are turned into an
 * alpha of progress / 1000 and sent to onMaskAlphaSelected, and only the first move per instance
 * is counted, tracked by hasLog across saved state.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

public class NewKbdSkinPreviewSettingImageFilterFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The current highlight. It is a field, so a re-created view of the same instance highlights
     * the last choice. It is not saved in the instance state, so a restored fragment starts again
     * at filter_none.
     */
    private int seletedId = R.id.filter_none;
    private SeekBar maskAlphaSeekbar;
    private Context mContext;
    private View rootView;

    private boolean hasLog = false;
    private static final String SAVE_HAS_LOG = "save_has_log";


    public NewKbdSkinPreviewSettingImageFilterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Needs the parent fragment already attached, since getAppContext casts getParentFragment.
        mContext = getAppContext();
        rootView = inflater.inflate(R.layout.fragment_new_kbd_skin_preview_setting_image_filter, container, false);
        // set Listener
        rootView.findViewById(R.id.filter_none).setOnClickListener(this);
        rootView.findViewById(R.id.filter_block).setOnClickListener(this);
        rootView.findViewById(R.id.filter_gaussian_blur).setOnClickListener(this);
        rootView.findViewById(R.id.filter_lomo).setOnClickListener(this);
        rootView.findViewById(R.id.filter_old_photo).setOnClickListener(this);
        rootView.findViewById(R.id.filter_pixelate).setOnClickListener(this);
        rootView.findViewById(R.id.filter_average_blur).setOnClickListener(this);
        rootView.findViewById(R.id.filter_gotham).setOnClickListener(this);
        rootView.findViewById(R.id.filter_gray).setOnClickListener(this);
        rootView.findViewById(R.id.filter_hdr).setOnClickListener(this);
        rootView.findViewById(R.id.filter_invert).setOnClickListener(this);
        rootView.findViewById(R.id.filter_light).setOnClickListener(this);
        rootView.findViewById(R.id.filter_motion_blur).setOnClickListener(this);
        rootView.findViewById(R.id.filter_neon).setOnClickListener(this);
        rootView.findViewById(R.id.filter_oil).setOnClickListener(this);
        rootView.findViewById(R.id.filter_relief).setOnClickListener(this);
        rootView.findViewById(R.id.filter_sharpen).setOnClickListener(this);
        rootView.findViewById(R.id.filter_sketch).setOnClickListener(this);
        rootView.findViewById(R.id.filter_soft_glow).setOnClickListener(this);
        rootView.findViewById(R.id.filter_tv).setOnClickListener(this);
        maskAlphaSeekbar = (SeekBar) rootView.findViewById(R.id.mask_alpha_seekbar);
        maskAlphaSeekbar.setOnSeekBarChangeListener(this);

        // Called with the current id, so it clears and then re-sets the same view, marking the
        // remembered choice on the new view.
        refreshSelectedStatus(seletedId);
        return rootView;
    }

    /**
     * Must run after rootView is inflated; both ids must exist in that layout, or findViewById
     * returns null.
     */
    private void refreshSelectedStatus(int nextId) {
        rootView.findViewById(seletedId).setSelected(false);
        seletedId = nextId;
        rootView.findViewById(seletedId).setSelected(true);
    }

    private Context getAppContext() {
        return getHolderFragment().getAppContext();
    }

    private NewKbdSkinPreviewFragment getHolderFragment() {
        return (NewKbdSkinPreviewFragment) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        // Codes are passed to the parent as given. Only filter_none, old_photo, lomo,
        // gaussian_blur, gray, soft_glow and light also add a UserLog count, and each click
        // counts, not just the first.
        switch (v.getId()) {
            case R.id.filter_none:
                getHolderFragment().onSelectedFilter(-1);
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FILTER_0);
                break;
            case R.id.filter_old_photo:
                getHolderFragment().onSelectedFilter(10);
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FILTER_1);
                break;
            case R.id.filter_lomo:
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FILTER_2);
                getHolderFragment().onSelectedFilter(13);
                break;
            case R.id.filter_pixelate:
                getHolderFragment().onSelectedFilter(6);
                break;
            case R.id.filter_block:
                getHolderFragment().onSelectedFilter(9);
                break;
            case R.id.filter_gaussian_blur:
                getHolderFragment().onSelectedFilter(15);
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FILTER_3);
                break;
            case R.id.filter_average_blur:
                getHolderFragment().onSelectedFilter(3);
                break;
            case R.id.filter_gotham:
                getHolderFragment().onSelectedFilter(19);
                break;
            case R.id.filter_gray:
                getHolderFragment().onSelectedFilter(1);
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FILTER_4);
                break;
            case R.id.filter_hdr:
                getHolderFragment().onSelectedFilter(14);
                break;
            case R.id.filter_invert:
                getHolderFragment().onSelectedFilter(8);
                break;
            case R.id.filter_motion_blur:
                getHolderFragment().onSelectedFilter(18);
                break;
            case R.id.filter_neon:
                getHolderFragment().onSelectedFilter(5);
                break;
            case R.id.filter_oil:
                getHolderFragment().onSelectedFilter(4);
                break;
            case R.id.filter_relief:
                getHolderFragment().onSelectedFilter(2);
                break;
            case R.id.filter_sharpen:
                getHolderFragment().onSelectedFilter(11);
                break;
            case R.id.filter_sketch:
                getHolderFragment().onSelectedFilter(17);
                break;
            case R.id.filter_soft_glow:
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FILTER_5);
                getHolderFragment().onSelectedFilter(16);
                break;
            case R.id.filter_tv:
                getHolderFragment().onSelectedFilter(7);
                break;
            case R.id.filter_light:
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FILTER_6);
                getHolderFragment().onSelectedFilter(12);
                break;
            default:
                break;
        }

        // Runs for every click, after the parent is told, so the highlight follows the last button
        // pressed.
        refreshSelectedStatus(v.getId());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same reset-then-restore rule as the flick fragment: a fresh instance logs its first
        // alpha change again.
        hasLog = false;
        if (savedInstanceState != null){
            hasLog = savedInstanceState.getBoolean(SAVE_HAS_LOG, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_HAS_LOG, hasLog);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for any progress change, including ones not made by the user, since fromUser is not
        // checked.
        if (!hasLog) {
            UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_ALPHA);
            hasLog = true;
        }
        // Progress 250 gives 0.25f and 1000 gives 1.0f.
        float alpha = (float) progress / 1000f;
        getHolderFragment().onMaskAlphaSelected(alpha);
    }

    /**
     * Tracking start and stop need no handling, because every progress step is already sent to the
     * parent.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
