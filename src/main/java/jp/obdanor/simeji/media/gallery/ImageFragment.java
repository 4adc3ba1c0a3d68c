/*
 * Builds the grid in code, then LoadTask queries the external images table off the main thread,
 * filtered to one bucket when one is given and sorted by date taken, newest first, and turns the
 * rows into items through toItems. onPostExecute replaces mItems and refreshes the adapter, which
 * builds each cell as an image over a label and passes the decoding to ThumbnailTask. Subclasses
 * override getColumns, getProjection, toItems, getLabel and onItemClick to show other kinds of
 * items.
 */
package jp.obdanor.simeji.media.gallery;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one folder (argument EXTRA_BUCKET_ID; all without it) as a grid, newest first; a
 * tap hands an intent whose data is the picture's media store URI to the activity.
 * BucketImageFragment shows the folders through the same grid.
 */
public class ImageFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Argument key for the bucket filter; BucketImageFragment uses the same key in the bundle it
     * hands to the activity.
     */
    static final String EXTRA_BUCKET_ID = "bucket_id";

    public interface OnImageSelectedListener {
        void onImageSelected(Intent data);
    }

    /**
     * Package-visible so that subclasses' onItemClick can read the tapped item; it is replaced
     * only in onPostExecute, on the main thread.
     */
    final List<MediaModel> mItems = new ArrayList<MediaModel>();
    private ItemAdapter mAdapter;
    private TextView mEmptyView;
    /**
     * Side of a cell in pixels: screen width over the column count, for example 1080 / 3 = 360; it
     * is used as the image height and as the thumbnail target size.
     */
    private int mCellSize;

    int getColumns() {
        return 3;
    }

    /** Media store columns read; toItems reads them by index. */
    String[] getProjection() {
        // Order matters: toItems reads the id at index 0 and the file path at index 1.
        return new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
    }

    /** The grid's items from the rows, newest first. */
    List<MediaModel> toItems(Cursor cursor) {
        List<MediaModel> images = new ArrayList<MediaModel>();
        while (cursor.moveToNext()) {
            MediaModel model = new MediaModel(cursor.getString(1), false);
            model.mediaID = cursor.getInt(0);
            images.add(model);
        }
        return images;
    }

    /** Text under an item's picture; null for none. */
    String getLabel(MediaModel item) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCellSize = getResources().getDisplayMetrics().widthPixels / getColumns();
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(getColumns());
        mAdapter = new ItemAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        mEmptyView = new TextView(getActivity());
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.chooser_please_wait_text);
        // The grid hides itself and shows this text while the adapter is empty.
        grid.setEmptyView(mEmptyView);
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(grid);
        root.addView(mEmptyView);
        Bundle args = getArguments();
        // The load starts on every onCreateView, so a recreated view queries again.
        new LoadTask(args != null ? args.getString(EXTRA_BUCKET_ID) : null).execute();
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The activity must implement OnImageSelectedListener, or the cast below throws
        // ClassCastException.
        data.setData(mItems.get(position).getUri());
        ((OnImageSelectedListener) getActivity()).onImageSelected(data);
    }

    private class LoadTask extends AsyncTask<Void, Void, List<MediaModel>> {
        /**
         * Taken when the task is built on the main thread, while getActivity() is non-null, so
         * doInBackground does not need the activity.
         */
        private final ContentResolver mResolver = getActivity().getContentResolver();
        private final String mBucketId;

        LoadTask(String bucketId) {
            mBucketId = bucketId;
        }

        @Override
        protected List<MediaModel> doInBackground(Void... params) {
            // Without a bucket id there is no selection, so every image is returned.
            String selection = mBucketId != null ? MediaStore.Images.Media.BUCKET_ID + " = ?" : null;
            String[] args = mBucketId != null ? new String[] { mBucketId } : null;
            Cursor cursor = null;
            try {
                // The newest-first order is what makes the first row of each bucket its cover in
                // BucketImageFragment.
                cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getProjection(), selection, args,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                if (cursor != null) {
                    return toItems(cursor);
                }
            } catch (RuntimeException e) {
                // no media store: no pictures
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A null cursor or a failed query yields an empty list, so onPostExecute is never
            // handed null.
            return new ArrayList<MediaModel>();
        }

        @Override
        protected void onPostExecute(List<MediaModel> result) {
            // The result replaces the list rather than being appended to it.
            mItems.clear();
            mItems.addAll(result);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mEmptyView != null) {
                // After the first load, an empty grid reads as having no media instead of still
                // waiting.
                mEmptyView.setText(R.string.chooser_no_media_file_available);
            }
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused cells were built by this method: child 0 is the image and child 1 the label.
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = new LinearLayout(parent.getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mCellSize));
                TextView label = new TextView(parent.getContext());
                label.setGravity(Gravity.CENTER);
                item.addView(label);
            }
            MediaModel model = mItems.get(position);
            // load clears the old picture and retags the view first, so a recycled cell never
            // keeps an earlier item's thumbnail.
            ThumbnailTask.load((ImageView) item.getChildAt(0), model.url, mCellSize);
            String label = getLabel(model);
            ((TextView) item.getChildAt(1)).setText(label);
            // Items without a label give no empty text row.
            item.getChildAt(1).setVisibility(label != null ? View.VISIBLE : View.GONE);
            return item;
        }
    }
}
