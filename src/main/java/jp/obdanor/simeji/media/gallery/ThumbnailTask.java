/*
 * load tags the view with the path and clears it, then starts a task on the thread pool so several
 * thumbnails decode at once. The task reads only the bounds, picks a power-of-two sample size and
 * decodes. onPostExecute sets the bitmap only if the tag still equals the path, because grid cells
 * are recycled.
 */
package jp.obdanor.simeji.media.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes a small copy of a picture file off the main thread into an ImageView, unless the view
 * has been given another path meanwhile (its tag).
 */
class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView mView;
    private final String mPath;
    private final int mSize;

    static void load(ImageView view, String path, int size) {
        // A null path leaves the cell blank with no task started.
        view.setTag(path);
        view.setImageDrawable(null);
        if (path == null) {
            return;
        }
        new ThumbnailTask(view, path, size).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ThumbnailTask(ImageView view, String path, int size) {
        mView = view;
        mPath = path;
        mSize = Math.max(1, size);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, opts);
        int sample = 1;
        // Doubles while both halved sides stay at least mSize. Example: 4000x3000 with size 360
        // goes 2, 4, 8; at 16 the width would be 250, so it stops at 8 and decodes 500x375. An
        // unreadable file leaves sample at 1 and decoding gives null.
        while (opts.outWidth / (sample * 2) >= mSize && opts.outHeight / (sample * 2) >= mSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(mPath, opts);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Drops the result if the view was retagged for another picture meanwhile.
        if (bitmap != null && mPath.equals(mView.getTag())) {
            mView.setImageBitmap(bitmap);
        }
    }
}
