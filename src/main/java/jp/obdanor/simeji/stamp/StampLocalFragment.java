/*
 * Shows the user's stored stamps: a list header with up to three custom-stamp previews and a
 * count, and below it a list of downloaded stamp packs. Data arrives through the StampDataManager
 * listener callbacks, which are registered in onResume and unregistered in onPause. Custom data
 * fills the header through initHeaderPreview, and download data goes to the nested adapter. A long
 * press on a preview or a row enters a delete mode, where taps toggle selection and a footer
 * offers select-all and delete. Adding a custom stamp takes two activity results: an image pick,
 * then a crop into a temporary file that is renamed and saved through the manager.
 */
package jp.obdanor.simeji.stamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import jp.obdanor.simeji.media.gallery.SimejiGalleryActivity;
import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampImageHelper;
import jp.obdanor.simeji.stamp.widget.StampCustomDialogAdapter;
import jp.obdanor.simeji.util.IntentUtils;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.AbstractHolderAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampLocalFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, StampDataManager.StampDataListener, IntentUtils.IntentCallback {
    /**
     * Request codes that onActivityResult dispatches on. pickCustom starts the image pick with
     * REQUEST_CODE_IMG, and onIntentCreated starts the crop with REQUEST_CODE_CROP.
     */
    private static final int REQUEST_CODE_IMG = 0;
    private static final int REQUEST_CODE_CROP = 1;
    /**
     * Argument key that asks for the image picker to open on resume. onResume resets it to false
     * after one use, so returning from the picker does not open it again.
     */
    private static final String EXTRA_ADD_CUSTOM = "extra_add_custom";
    /**
     * Obtained in onAttach and released in onDetach. onResume, onPause and the delete handler all
     * rely on it being set between those two calls.
     */
    private StampDataManager mManager;
    private ListView mListView;
    private View mHeaderView;
    private View mFooterView;
    private View mDownloadedTitle;
    /**
     * Three header slots for the first three custom stamps. initHeaderPreview tags each preview
     * with its slot index, and tags each cover with that stamp's JSONObject.
     */
    private ImageView[] mPreviews;
    private ImageView[] mPreviewSelects;
    private StampLocalAdapter mAdapter;
    private boolean mIsDeleteMode;
    private StampPreviewDialogFragment mPreviewDialogFragment;
    private StampCustomDialogAdapter mDialogAdapter;
    /**
     * Last array received in onCustomDataChanged; showPreview is given this array together with
     * the tapped slot index.
     */
    private JSONArray mCustomData;

    /**
     * Stores the flag in the fragment arguments rather than in a field, so that onResume can read
     * it from getArguments.
     */
    public static StampLocalFragment obtainFragment(boolean addCustom) {
        StampLocalFragment fragment = new StampLocalFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_ADD_CUSTOM, addCustom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One listener is shared by the header's add, more and preview views and by the footer's two
     * buttons.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.stamp_local_header_more:
                    Intent intent = new Intent(activity, StampCustomActivity.class);
                    startActivity(intent);
                    break;
                // Slot 0 is the add button rather than a stamp, so it starts the pick-and-crop
                // flow.
                case R.id.item_stamp_preview_0:
                    pickCustom();
                    break;
                case R.id.item_stamp_preview_2:
                case R.id.item_stamp_preview_3:
                case R.id.item_stamp_preview_1:
                    // The tag is the slot index set by initHeaderPreview; until custom data has
                    // arrived there is no Integer tag, and the tap does nothing.
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        if (!mIsDeleteMode) {
                            showPreview(mCustomData, (int) (Integer) tag);
                        } else {
                            // In delete mode a tap toggles the cover's selected state, which
                            // buldSelectedCustomStamps later reads to decide what to delete.
                            mPreviewSelects[(int) (Integer) tag].setSelected(!mPreviewSelects[(int) (Integer) tag].isSelected());
                        }
                    }
                    break;
                case R.id.footer_stamp_local_select_all:
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_CLICK_MY_BOX_SELECT_ALL);
                    mAdapter.selectAll();
                    // Marks all three header covers selected, along with every list row.
                    for (int i = 0; i < 3; i++) {
                        mPreviewSelects[i].setSelected(true);
                    }
                    break;
                case R.id.footer_stamp_local_delete:
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_CLICK_MY_BOX_DELETE);
                    // Deletes the selected downloaded items first and then the selected custom
                    // stamps, and finally leaves delete mode, which hides the footer and covers.
                    mManager.deleteOnlineStamp(mAdapter.getSelectedItems());
                    JSONArray array = buldSelectedCustomStamps();
                    if(array != null){
                        mManager.deleteCustomStamp(array);
                    }
                    switchToNormalMode();
                    break;
            }
        }
    };

    /**
     * Collects the JSONObject tags of the selected covers. It returns null only when the header
     * has not been built yet, and an empty array when nothing is selected.
     */
    protected JSONArray buldSelectedCustomStamps() {
        JSONArray result = null;
        if (mPreviewSelects != null) {
             result = new JSONArray();
            for(int i = 0; i< 3; i++){
                if(mPreviewSelects[i].isSelected()){
                    result.put(mPreviewSelects[i].getTag());
                }
            }
        }
        return result;
    }

    /**
     * Creates the dialog and its adapter once and reuses them, refreshing only the data and
     * position. executePendingTransactions flushes pending show or dismiss work, so isAdded is
     * current and a quick second tap does not add the dialog twice.
     */
    protected void showPreview(JSONArray data, int index) {
        if (mPreviewDialogFragment == null) {
            mPreviewDialogFragment = new StampPreviewDialogFragment();
        }
        if (mDialogAdapter == null) {
            mDialogAdapter = new StampCustomDialogAdapter(getActivity());
        }
        mDialogAdapter.setData(data);
        mPreviewDialogFragment.setAdapterAndPosition(mDialogAdapter, index);
        getChildFragmentManager().executePendingTransactions();
        if(!mPreviewDialogFragment.isAdded()){
            mPreviewDialogFragment.show(getChildFragmentManager(), "");
        }
    }

    /**
     * Enters delete mode and then preselects the pressed slot. The order matters because
     * switchToDeleteMode resets every visible cover to unselected. Returning true consumes the
     * press, so no ordinary click follows it.
     */
    private final View.OnLongClickListener mCustomStampLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.item_stamp_preview_1:
                case R.id.item_stamp_preview_2:
                case R.id.item_stamp_preview_3:
                    switchToDeleteMode();
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        mPreviewSelects[(int) (Integer) tag].setSelected(true);
                    }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_stamp_local, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is added before setAdapter, which older ListView versions require.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mHeaderView = createHeaderView();
        mListView.addHeaderView(mHeaderView);

        mFooterView = view.findViewById(R.id.stamp_local_footer);
        mFooterView.findViewById(R.id.footer_stamp_local_select_all).setOnClickListener(mOnClickListener);
        mFooterView.findViewById(R.id.footer_stamp_local_delete).setOnClickListener(mOnClickListener);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // mManager is already set here because onAttach runs before onViewCreated.
        mAdapter = new StampLocalAdapter(getActivity(), mManager);
        mListView.setAdapter(mAdapter);
        switchToNormalMode();
    }

    /**
     * Builds the header and wires slots 1 to 3 into fixed arrays of size three, matching the
     * three-iteration loops elsewhere in this class.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_stamp_local, mListView, false);
        headerView.findViewById(R.id.item_stamp_preview_0).setOnClickListener(mOnClickListener);
        mPreviews = new ImageView[3];
        mPreviewSelects = new ImageView[3];
        mPreviews[0] = (ImageView) headerView.findViewById(R.id.item_stamp_preview_1);
        mPreviews[0].setOnClickListener(mOnClickListener);
        mPreviews[0].setOnLongClickListener(mCustomStampLongClickListener);
        mPreviewSelects[0] = (ImageView) headerView.findViewById(R.id.item_stamp_preview_select_1);
        mPreviews[1] = (ImageView) headerView.findViewById(R.id.item_stamp_preview_2);
        mPreviews[1].setOnClickListener(mOnClickListener);
        mPreviews[1].setOnLongClickListener(mCustomStampLongClickListener);
        mPreviewSelects[1] = (ImageView) headerView.findViewById(R.id.item_stamp_preview_select_2);
        mPreviews[2] = (ImageView) headerView.findViewById(R.id.item_stamp_preview_3);
        mPreviews[2].setOnClickListener(mOnClickListener);
        mPreviews[2].setOnLongClickListener(mCustomStampLongClickListener);
        mPreviewSelects[2] = (ImageView) headerView.findViewById(R.id.item_stamp_preview_select_3);

        headerView.findViewById(R.id.stamp_local_header_more).setOnClickListener(mOnClickListener);
        mDownloadedTitle = headerView.findViewById(R.id.stamp_local_header_download_title);
        return headerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Acquired only when not yet held; onDetach releases it and clears the field, so each
        // attach and detach pair stays balanced.
        if (mManager == null) {
            mManager = StampDataManager.getInstance(activity);
        }
    }

    @Override
    public void onDetach() {
        if (mManager != null) {
            StampDataManager.release();
            mManager = null;
        }
        super.onDetach();
    }

    /**
     * Returns true when it left delete mode and false when the fragment was already in normal
     * mode, so a caller can tell whether the action was used.
     */
    public boolean backToNormalMode() {
        if (mIsDeleteMode) {
            switchToNormalMode();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts until onPause, so data callbacks reach the views only while the
        // fragment is resumed.
        mManager.registerDataListener(this);
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean(EXTRA_ADD_CUSTOM, false)) {
                args.putBoolean(EXTRA_ADD_CUSTOM, false);
                pickCustom();
            }
        }
        // Each resume starts in normal mode, so delete mode never survives leaving the screen.
        switchToNormalMode();
    }

    @Override
    public void onPause() {
        mManager.unregisterDataListener(this);
        super.onPause();
    }

    @Override
    public void onOnlineDataChanged(JSONArray array) {

    }

    /**
     * initHeaderPreview calls length() on the array, so this callback expects a non-null array.
     */
    @Override
    public void onCustomDataChanged(JSONArray array) {
        mCustomData = array;
        initHeaderPreview(array);
    }

    /**
     * The count text shows the full number of stamps. The more button appears only above three:
     * with 5 stamps, slots 1 to 3 show the first three and more is visible; with 2, two slots
     * show, the third is invisible and more is gone. Every cover is hidden on each refresh.
     */
    private void initHeaderPreview(JSONArray cusArray) {
        TextView countView = (TextView) mHeaderView.findViewById(R.id.stamp_local_header_count);
        int count = cusArray.length();
        countView.setText(getActivity().getResources().getString(R.string.stamp_local_count, count));
        if (count > 3) {
            mHeaderView.findViewById(R.id.stamp_local_header_more).setVisibility(View.VISIBLE);
        } else {
            mHeaderView.findViewById(R.id.stamp_local_header_more).setVisibility(View.GONE);
        }
        for (int i = 0; i < 3; i++) {
            ImageView imageView = mPreviews[i];
            ImageView cover = mPreviewSelects[i];
            if (i < count) {
                imageView.setVisibility(View.VISIBLE);
                try {
                    JSONObject obj = cusArray.getJSONObject(i);
                    imageView.setTag(i);
                    cover.setTag(obj);
                    StampImageHelper.loadCustomStamp(getActivity(), obj, imageView);
                } catch (JSONException e) {
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the header layout
                // does not shift.
                imageView.setVisibility(View.INVISIBLE);
            }
            cover.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The downloaded section title shows only for a non-empty array. Passing the array to the
     * adapter also resets its selection flags.
     */
    @Override
    public void onDownloadDataChanged(JSONArray array) {
        if (mDownloadedTitle != null) {
            if (array != null && array.length() > 0) {
                mDownloadedTitle.setVisibility(View.VISIBLE);
            } else {
                mDownloadedTitle.setVisibility(View.GONE);
            }
        }
        if (mAdapter != null) {
            mAdapter.setDownloadData(array);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // A cancelled pick or crop is ignored, as is any result that arrives after the fragment
        // has detached.
        if(activity == null || resultCode == Activity.RESULT_CANCELED){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMG:
                // After the pick, a file named tmp in the stamp directory is ensured and handed to
                // IntentUtils as the crop output. The crop intent comes back through
                // onIntentCreated, or a failure through onError.
                File dir = ExternalStrageUtil.createStampDir();
                File tmpFile = new File(dir, "tmp");
                if (!tmpFile.exists()) {
                    try {
                        tmpFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                IntentUtils.buildCropIntent(activity, data, this, tmpFile.getAbsolutePath());
                break;
            case REQUEST_CODE_CROP:
                UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_CREATE_CUSTOM);
                File dir2 = ExternalStrageUtil.createStampDir();
                File tmpFile2 = new File(dir2, "tmp");
                if (tmpFile2.exists()) {
                    // Renaming tmp to a random UUID .png gives each stamp a unique file and frees
                    // the tmp name for the next crop. Only the file name is passed to the manager.
                    String UUIDStr = UUID.randomUUID().toString() + ".png";
                    tmpFile2.renameTo(new File(dir2, UUIDStr));
                    mManager.saveCustomStamp(UUIDStr);
                }
                break;
        }

    }

    /**
     * Launching with REQUEST_CODE_CROP routes the cropped result to the second branch of
     * onActivityResult.
     */
    @Override
    public void onIntentCreated(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    public void onError(int code) {
        Toast.makeText(getActivity(), R.string.preference_my_skin_no_selected_image_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header rows. With one header, tapping the first row gives 1 -
        // 1 = 0, while the header itself gives -1 and is ignored by the range check.
        position -= mListView.getHeaderViewsCount();
        Context context = getActivity();
        if (context != null && position >= 0 && position < mAdapter.getCount()) {
            if (mIsDeleteMode) {
                mAdapter.select(position);
            } else {
                JSONObject json = mAdapter.getItem(position);
                // Builds a view intent carrying the item's id, which optInt returns as 0 when
                // missing. It is started only if some activity resolves it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("simeji://com.talrabex.android.input.riyu/stamp?id="+ json.optInt("id")));
                if(intent.resolveActivity(context.getPackageManager()) != null){
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same header offset as onItemClick. switchToDeleteMode clears all flags first,
        // so the following select toggles the pressed row on.
        position -= mListView.getHeaderViewsCount();
        if (position >= 0 && position < mAdapter.getCount()) {
            switchToDeleteMode();
            mAdapter.select(position);
        }
        return true;
    }

    /**
     * Clears list selection, shows the footer, and shows and unselects covers only over slots that
     * currently display a stamp. The loop stops early if the fragment has no activity.
     */
    private void switchToDeleteMode() {
        mIsDeleteMode = true;
        mAdapter.setDeleteMode(mIsDeleteMode);
        mAdapter.clearSelect();
        mFooterView.setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            Context context = getActivity();
            if (context == null) {
                break;
            }
            if (mPreviews[i].getVisibility() == View.VISIBLE) {
                mPreviewSelects[i].setVisibility(View.VISIBLE);
                mPreviewSelects[i].setSelected(false);
            }
        }
    }

    /**
     * Hides the footer and any visible covers; the selection flags are left as they are until the
     * next delete mode clears them.
     */
    private void switchToNormalMode() {
        mIsDeleteMode = false;
        mAdapter.setDeleteMode(mIsDeleteMode);
        mFooterView.setVisibility(View.GONE);
        Context context = getActivity();
        if (context != null) {
            for (int i = 0; i < 3; i++) {
                if (mPreviewSelects[i].getVisibility() == View.VISIBLE) {
                    mPreviewSelects[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void pickCustom() {
        Activity activity = getActivity();
        if(activity != null){
            // Without external storage there is nowhere to put the tmp and stamp files, so the
            // flow stops with a toast.
            if(!ExternalStrageUtil.enableExternalStorage()){
                Toast.makeText(App.instance, R.string.stamp_no_sdcard, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Prefers the system image picker and falls back to the app's own gallery activity
            // when no installed app handles ACTION_PICK for images.
            if(intent.resolveActivity(activity.getPackageManager()) != null){
                startActivityForResult(intent, REQUEST_CODE_IMG);
            }else{
                startActivityForResult(SimejiGalleryActivity.newIntent(), REQUEST_CODE_IMG);
            }
        }
    }

    /**
     * Lists downloaded stamp entries from a JSONArray and keeps a parallel array of selection
     * flags that is shown only in delete mode.
     */
    public static class StampLocalAdapter extends AbstractHolderAdapter<StampLocalAdapter.StampLocalViewHolder> {
        private Context mContext;
        private StampDataManager mManager;
        private JSONArray mDownloadData;
        /**
         * Same length as mDownloadData and reallocated, all false, each time setDownloadData is
         * called; null when there is no data.
         */
        private boolean[] mSelected;
        private boolean mIsDeleteMode;

        public class StampLocalViewHolder extends AbstractHolderAdapter.ViewHolder {

            public ImageView icon;
            public ImageView select;
            public TextView title;
            public TextView subtitle;

            public StampLocalViewHolder(View view) {
                super(view);
                icon = (ImageView)view.findViewById(R.id.item_stamp_local_download_icon);
                select = (ImageView) view.findViewById(R.id.item_stamp_local_download_select);
                title = (TextView) view.findViewById(R.id.item_stamp_local_download_title);
                subtitle = (TextView) view.findViewById(R.id.item_stamp_local_download_subtitle);
            }
        }

        public StampLocalAdapter(Context context, StampDataManager manager) {
            mContext = context;
            mManager = manager;
        }

        /**
         * Returns the JSONObjects of flagged rows, skipping any that getItem cannot read. It
         * returns null when no data has been set.
         */
        public JSONArray getSelectedItems(){
            JSONArray array = null;
            if (mSelected != null) {
                array = new JSONArray();
                for(int i = 0 ; i < mSelected.length; i++){
                    if(mSelected[i]){
                        JSONObject item = getItem(i);
                        if(item != null){
                            array.put(item);
                        }
                    }
                }
            }
            return array;
        }

        public void setDownloadData(JSONArray data){
            mDownloadData = data;
            if(mDownloadData != null){
                mSelected = new boolean[mDownloadData.length()];
            }else{
                mSelected = null;
            }
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return mDownloadData != null? mDownloadData.length() : 0;
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when getJSONObject throws, for example when the entry is not an object.
            JSONObject item = null;
            try {
                item = mDownloadData.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        protected StampLocalViewHolder createViewHolder(int position, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_stamp_local_download, parent, false);
            return new StampLocalViewHolder(view);
        }

        @Override
        protected void bindView(StampLocalViewHolder holder, int position) {
            try {
                JSONObject obj = mDownloadData.getJSONObject(position);
                holder.title.setText(obj.optString("title"));
                holder.subtitle.setText(obj.optString("subtitle"));
                StampImageHelper.loadStampIcon(mContext, mManager, obj, holder.icon);
                // The select indicator takes space only in delete mode; outside it, it is GONE so
                // the row layout is unchanged.
                if(mIsDeleteMode){
                    holder.select.setVisibility(View.VISIBLE);
                    holder.select.setSelected(isItemSelected(position));
                }else{
                    holder.select.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setDeleteMode(boolean isDeleteMode) {
            mIsDeleteMode = isDeleteMode;
            notifyDataSetChanged();
        }

        /**
         * Toggles the flag, then updates only that row's indicator through its holder if the base
         * adapter returns one, instead of rebinding the whole list.
         */
        public void select(int position) {
            if (mSelected != null && mSelected.length > position) {
                mSelected[position] = !mSelected[position];
            }
            StampLocalViewHolder holder = getViewHolderAtPosition(position);
            if (holder != null) {
                holder.select.setSelected(isItemSelected(position));
            }
        }

        public void clearSelect() {
            if (mSelected != null) {
                Arrays.fill(mSelected, false);
            }
            notifyDataSetChanged();
        }

        public void selectAll() {
            if (mSelected != null) {
                Arrays.fill(mSelected, true);
            }
            notifyDataSetChanged();
        }

        /**
         * Positions outside the flag array, or a missing array, count as unselected.
         */
        public boolean isItemSelected(int position) {
            return mSelected != null && mSelected.length > position ? mSelected[position] : false;
        }
    }
}
