package jp.obdanor.simeji.media.gallery;

import android.app.Activity;
import android.content.ContentResolver;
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
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The picture folders (media store buckets) as a grid, each with its newest picture and its
 * count; a tap hands the folder (EXTRA_BUCKET_ID, EXTRA_BUCKET_NAME) to the activity.
 */
public class BucketImageFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String EXTRA_BUCKET_ID = "bucket_id";
    public static final String EXTRA_BUCKET_NAME = "bucket_name";

    public interface OnBucketImageSelectedListener {
        void onBucketImageSelected(Bundle bundle);
    }

    private static class Bucket {
        String id;
        String name;
        String cover;
        int count;
    }

    private OnBucketImageSelectedListener mListener;
    private final List<Bucket> mBuckets = new ArrayList<Bucket>();
    private BucketAdapter mAdapter;
    private TextView mEmptyView;
    private int mCellSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnBucketImageSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCellSize = getResources().getDisplayMetrics().widthPixels / 2;
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(2);
        mAdapter = new BucketAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        mEmptyView = new TextView(getActivity());
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.chooser_please_wait_text);
        grid.setEmptyView(mEmptyView);
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(grid);
        root.addView(mEmptyView);
        new LoadTask().execute();
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bucket bucket = mBuckets.get(position);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BUCKET_ID, bucket.id);
        bundle.putString(EXTRA_BUCKET_NAME, bucket.name);
        if (mListener != null) {
            mListener.onBucketImageSelected(bundle);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, List<Bucket>> {
        private final ContentResolver mResolver = getActivity().getContentResolver();

        @Override
        protected List<Bucket> doInBackground(Void... params) {
            LinkedHashMap<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
            String[] projection = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    Bucket bucket = buckets.get(id);
                    if (bucket == null) {
                        bucket = new Bucket();
                        bucket.id = id;
                        bucket.name = cursor.getString(1);
                        bucket.cover = cursor.getString(2);
                        buckets.put(id, bucket);
                    }
                    bucket.count++;
                }
            } catch (RuntimeException e) {
                // no media store: no folders
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new ArrayList<Bucket>(buckets.values());
        }

        @Override
        protected void onPostExecute(List<Bucket> result) {
            mBuckets.clear();
            mBuckets.addAll(result);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mEmptyView != null) {
                mEmptyView.setText(R.string.chooser_no_media_file_available);
            }
        }
    }

    private class BucketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mBuckets.size();
        }

        @Override
        public Object getItem(int position) {
            return mBuckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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
            Bucket bucket = mBuckets.get(position);
            ThumbnailTask.load((ImageView) item.getChildAt(0), bucket.cover, mCellSize);
            ((TextView) item.getChildAt(1)).setText(bucket.name + " (" + bucket.count + ")");
            return item;
        }
    }
}
