/*
 * Lets the user crop an image to a fixed aspect ratio and writes the result to an output path
 * chosen by the caller. onCreate reads the source path or URI, the output path, the aspect and the
 * scale width. init then shows a progress dialog and starts ProcessImageTask, which decodes a
 * screen-sized bitmap off the main thread and hands it to cropImageView. After loading, the ok
 * button runs SaveImageTask, which crops, scales and compresses the image to the output path, then
 * finishes with RESULT_OK. The flags isLoadFinish and isChoose gate saving so it starts only after
 * loading and not twice at once.
 */
package jp.obdanor.simeji.media.cropper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;
import com.squareup.picasso.Picasso;

import java.io.File;

import jp.obdanor.simeji.media.cropper.util.CropUtils;
import jp.obdanor.simeji.newsetting.SimejiPreferenceActivity;

public class CropActivity extends SimejiPreferenceActivity implements View.OnClickListener {
    /**
     * Keys read in onCreate; the source image may be given either as a file path under EXTRA_PATH
     * or as a content URI under EXTRA_URI.
     */
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_OUTPATH = "outpath";
    public static final String EXTRA_ASPECT_X = "aspect_x";
    public static final String EXTRA_ASPECT_Y = "aspect_y";
    public static final String EXTRA_SCALE_WIDTH = "scale_width";
    public static final String EXTRA_URI = "imguri";

    private CropImageView cropImageView;
    private String imagePath;
    private Uri imgUri;
    private String outImgPath;
    private ProgressDialog mDialog;
    /**
     * Set when a save starts and cleared only in SaveImageTask.onPostExecute, so repeated ok taps
     * don't start a second save.
     */
    private boolean isChoose = false;
    /**
     * Set at the end of ProcessImageTask.onPostExecute whether loading succeeded or failed;
     * onChoose refuses to save until then.
     */
    private boolean isLoadFinish = false;
    private int mAspectX;
    private int mAspectY;
    private int mScaleWidth;
    private SaveImageTask saveImageTask;
    /**
     * Replaced in init by the shorter display side in pixels; loaded images are scaled so their
     * shorter side matches it.
     */
    private int mScreenSize = 480;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_crop);
        imagePath = CropUtils.getExtras(savedInstanceState, this).getString(EXTRA_PATH);
        outImgPath = CropUtils.getExtras(savedInstanceState, this).getString(EXTRA_OUTPATH);
        imgUri = CropUtils.getExtras(savedInstanceState, this).getParcelable(EXTRA_URI);
        // When the keys are absent, the aspect defaults to 1:1 and the output width to 1200
        // pixels.
        mAspectX = CropUtils.getExtras(savedInstanceState, this).getInt(EXTRA_ASPECT_X, 1);
        mAspectY = CropUtils.getExtras(savedInstanceState, this).getInt(EXTRA_ASPECT_Y, 1);
        mScaleWidth = CropUtils.getExtras(savedInstanceState, this).getInt(EXTRA_SCALE_WIDTH, 1200);
        init();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before destruction avoids leaking its window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        mDialog.setOwnerActivity(this);
        mDialog.setMessage(getString(R.string.skin_crop_loading_img));
        // Both buttons stay disabled until ProcessImageTask.onPostExecute enables them.
        findViewById(R.id.btn_cancel).setEnabled(false);
        findViewById(R.id.btn_choose).setEnabled(false);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenSize = Math.min(dm.widthPixels, dm.heightPixels);
        // 显示载入子线程
        new ProcessImageTask(this).execute();
        mDialog.show();
    }

    public void onCancel(final View view) {
        finish();
    }

    public void onChoose(final View view) {
        // An AsyncTask can be executed only once, so this guard keeps a second tap from running
        // the single saveImageTask again; the same dialog then shows progress while saving.
        if (!isChoose && isLoadFinish) {
            isChoose = true;
            // 保存选中的图片
            if (saveImageTask == null) {
                saveImageTask = new SaveImageTask(this);
            }
            saveImageTask.execute();
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                UserLog.addCount(this, 1051);
                onChoose(v);
                break;
        }
    }

    // 处理图片
    private class ProcessImageTask extends AsyncTask<String, Integer, Bitmap> {
        protected ProcessImageTask(Context context) {
        }

        /**
         * Tries three decoders in turn and returns the first non-null bitmap: Picasso on the file,
         * then CropUtils.fileToBitmap with one retry, then the content URI; a null result makes
         * onPostExecute close the screen.
         */
        protected Bitmap doInBackground(String... param) {
            if (imgUri != null || !TextUtils.isEmpty(imagePath)) {
                Bitmap b = null;
                try {
                    int[] sizes = CropUtils.getBitmapSize(imagePath);
                    // With positive reported dimensions, the shorter side is scaled to mScreenSize
                    // and the longer side in proportion, e.g. 4000x3000 on a 1080 screen gives
                    // 4000*1080/3000 = 1440 by 1080; otherwise Picasso loads at full size.
                    if (sizes[0] > 0 && sizes[1] > 0) {
                        if (sizes[0] > sizes[1]) {
                            sizes[0] = sizes[0] * mScreenSize / sizes[1];
                            sizes[1] = mScreenSize;
                        } else {
                            sizes[1] = sizes[1] * mScreenSize / sizes[0];
                            sizes[0] = mScreenSize;
                        }
                        b = Picasso.with(CropActivity.this).load(new File(imagePath)).resize(sizes[0], sizes[1]).get();
                    } else {
                        b = Picasso.with(CropActivity.this).load(new File(imagePath)).get();
                    }
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                // Errors, including OutOfMemoryError, are swallowed above so that the next decoder
                // can still be tried.
                if (b != null) {
                    return b;
                }

                try {
                    b = CropUtils.fileToBitmap(imagePath);
                    // A null or empty bitmap gets one more attempt after a one-second sleep.
                    if (b == null || b.getWidth() <= 0 || b.getHeight() <= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        b = CropUtils.fileToBitmap(imagePath);
                    }
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                if (b != null) {
                    return b;
                }

                // Reached only when both file decodes gave null; the URI bitmap goes through
                // fitImageSize with mScreenSize for both bounds, then rotateImage with imagePath.
                if (imgUri != null) {
                    b = CropUtils.getBitmap(CropActivity.this, imgUri);
                    if (b == null) {
                        return null;
                    }
                    b = CropUtils.fitImageSize(b, mScreenSize, mScreenSize);
                    if (b == null) {
                        return null;
                    }
                    b = CropUtils.rotateImage(b, imagePath);
                } else {
                    return null;
                }
                return b;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // On failure the activity finishes and shows a toast, but the code after this branch
            // still runs, enabling the buttons and setting isLoadFinish.
            if (result == null || result.getWidth() <= 0 || result.getHeight() <= 0) {
                CropActivity.this.finish();
                Toast.makeText(CropActivity.this, R.string.skin_crop_loading_photo_fail, Toast.LENGTH_SHORT).show();
            } else {
                cropImageView.setImageBitmap(result);
                // The fixed aspect ratio is applied 50 ms after the bitmap is set, on a later pass
                // of the main looper rather than in the same call.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(mAspectX, mAspectY);
                    }
                }, 50);
            }
            findViewById(R.id.btn_cancel).setEnabled(true);
            findViewById(R.id.btn_choose).setEnabled(true);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            isLoadFinish = true;
        }
    }

    // 保存图片
    private class SaveImageTask extends AsyncTask<String, Integer, String> {
        protected SaveImageTask(Context context) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The result intent carries no data, so the cropped image is available only as the
            // file at outImgPath.
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
            isChoose = false;
        }

        @Override
        protected String doInBackground(String... param) {
            // Runs off the main thread: crops the current selection, scales it using mScaleWidth,
            // compresses it into outImgPath and then recycles the bitmap.
            Bitmap b = cropImageView.getCroppedImage();
            b = CropUtils.scaleImage(b, mScaleWidth);
            File f = new File(outImgPath);
            CropUtils.compressBmpToFile(b, f);
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }

            // onPostExecute does not read the returned path.
            return f.getPath();
        }

    }
}
