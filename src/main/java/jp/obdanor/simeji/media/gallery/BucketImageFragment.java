/*
 * Reuses ImageFragment's grid and loading, but asks the media store for bucket id, bucket name and
 * file path and folds the rows into one item per bucket. Because the parent query sorts by date
 * taken, newest first, the first row seen for a bucket is its newest picture and becomes the
 * cover.
 */
package jp.obdanor.simeji.media.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The picture folders (media store buckets) as a grid, each with its newest picture and its
 * count; a tap hands the folder (EXTRA_BUCKET_ID) to the activity.
 */
public class BucketImageFragment extends ImageFragment {

    public interface OnBucketImageSelectedListener {
        void onBucketImageSelected(Bundle bundle);
    }

    // A folder: its newest picture is the model's url.
    private static class Bucket extends MediaModel {
        String id;
        String name;
        int count;

        Bucket(String cover) {
            super(cover, false);
        }
    }

    @Override
    int getColumns() {
        return 2;
    }

    @Override
    String[] getProjection() {
        return new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA };
    }

    @Override
    List<MediaModel> toItems(Cursor cursor) {
        // A LinkedHashMap keeps buckets in order of first appearance, that is, by their newest
        // picture; rows A, B, A give A with count 2, then B with count 1.
        LinkedHashMap<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            Bucket bucket = buckets.get(id);
            if (bucket == null) {
                bucket = new Bucket(cursor.getString(2));
                bucket.id = id;
                bucket.name = cursor.getString(1);
                buckets.put(id, bucket);
            }
            bucket.count++;
        }
        return new ArrayList<MediaModel>(buckets.values());
    }

    @Override
    String getLabel(MediaModel item) {
        Bucket bucket = (Bucket) item;
        // For example "Camera (12)".
        return bucket.name + " (" + bucket.count + ")";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The activity must implement OnBucketImageSelectedListener; otherwise the cast throws
        // ClassCastException.
        bundle.putString(EXTRA_BUCKET_ID, ((Bucket) mItems.get(position)).id);
        ((OnBucketImageSelectedListener) getActivity()).onBucketImageSelected(bundle);
    }
}
