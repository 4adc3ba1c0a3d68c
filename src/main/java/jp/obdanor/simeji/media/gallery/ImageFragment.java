package jp.obdanor.simeji.media.gallery;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one folder (arguments from BucketImageFragment) as a grid, newest first; a tap
 * hands an intent whose data is the picture's media store URI to the activity.
 */
public class ImageFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final int COLUMNS = 3;

    public interface OnImageSelectedListener {
        void onImageSelected(Intent data);
    }

    private OnImageSelectedListener mListener;
    private final List<MediaModel> mImages = new ArrayList<MediaModel>();
    private ImageAdapter mAdapter;
    private TextView mEmptyView;
    private int mCellSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnImageSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        mEmptyView = new TextView(getActivity());
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.chooser_please_wait_text);
        grid.setEmptyView(mEmptyView);
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(grid);
        root.addView(mEmptyView);
        Bundle args = getArguments();
        new LoadTask(args != null ? args.getString(BucketImageFragment.EXTRA_BUCKET_ID) : null).execute();
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.setData(mImages.get(position).getUri());
        if (mListener != null) {
            mListener.onImageSelected(data);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, List<MediaModel>> {
        private final ContentResolver mResolver = getActivity().getContentResolver();
        private final String mBucketId;

        LoadTask(String bucketId) {
            mBucketId = bucketId;
        }

        @Override
        protected List<MediaModel> doInBackground(Void... params) {
            List<MediaModel> images = new ArrayList<MediaModel>();
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
            String selection = mBucketId != null ? MediaStore.Images.Media.BUCKET_ID + " = ?" : null;
            String[] args = mBucketId != null ? new String[] { mBucketId } : null;
            Cursor cursor = null;
            try {
                cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    MediaModel model = new MediaModel(cursor.getString(1), false);
                    model.mediaID = cursor.getInt(0);
                    images.add(model);
                }
            } catch (RuntimeException e) {
                // no media store: no pictures
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<MediaModel> result) {
            mImages.clear();
            mImages.addAll(result);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mEmptyView != null) {
                mEmptyView.setText(R.string.chooser_no_media_file_available);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
            }
            ThumbnailTask.load(image, mImages.get(position).url, mCellSize);
            return image;
        }
    }
}
