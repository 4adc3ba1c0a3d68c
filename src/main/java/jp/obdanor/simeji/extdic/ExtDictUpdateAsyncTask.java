/*
 * Downloads each extension dictionary whose local file is missing or does not match the expected
 * MD5, reporting percent progress to an optional ProgressBar and TextView. Each file is written
 * under its MD5 string as a temporary name, verified, and then copied over its real path. A
 * verified entry is marked downloaded and selected and saved to preferences. If anything changed,
 * the engine's dictionaries are reloaded once at the end. The ICloudDictFinish callback runs on
 * the UI thread when the batch ends, whether or not any download succeeded.
 */
package jp.obdanor.simeji.extdic;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExtDictUpdateAsyncTask extends AsyncTask<ExtendDictionary, Integer, String> {

    private static final String TEST_DOMAIN = "https://203.0.113.11:8443/";
    private static final String RELEASE_DOMAIN = "https://cloud.ime.example/";
    private static final String DOMAIN = RELEASE_DOMAIN;
    private ProgressBar progressBar;
    private ICloudDictFinish finish;
    private TextView textView;
    private Context mContext;

    public ExtDictUpdateAsyncTask(Context context, ProgressBar progressBar,
            TextView textView, ICloudDictFinish finish) {
        this.progressBar = progressBar;
        this.textView = textView;
        this.finish = finish;
        this.mContext = context;
    }

    @Override
    protected String doInBackground(ExtendDictionary... params) {
        boolean isNeedReload = false;
        for (ExtendDictionary tmpcd : params) {
            // A dictionary whose file already matches its MD5 is skipped. A missing file also
            // fails the check, so it is downloaded.
            if (!ExtendDictUtils.checkMd5(tmpcd.getMd5(), ExtendDictUtils.DICT_DIR+tmpcd.getFilepath())) {
                String url = DOMAIN + tmpcd.getFilepath();
                if (mContext != null) {
                    // The file path has no query of its own, so the version parameter starts it
                    // with '?'.
                    url += "?version=" + SimejiPreference.getVersionCodeForApp(mContext);
                }
                // Makes up to three attempts per dictionary. Download errors are swallowed, and
                // the loop ends early only once a verified copy is in place.
                for (int i = 0; i < 3; i++) {
                    try {
                        ExtendDictUtils.downFile(url, ExtendDictUtils.DICT_DIR, tmpcd.getMd5(), new ICloudDictUpdate() {
                            @Override
                            public void updateStatus(int percent) {
                                publishProgress(percent);
                            }
                        });
                    } catch (Exception e) {
                        // do nothing, continue
                    }

                    // The download lands at DICT_DIR plus the MD5 string, so a partial or corrupt
                    // file never overwrites the dictionary in use.
                    File file = new File(ExtendDictUtils.DICT_DIR + tmpcd.getMd5());
                    if (file.exists()) {
                        if (ExtendDictUtils.checkMd5(tmpcd.getMd5(),file.getAbsolutePath())) {
                            ExtendDictUtils.copyFile(ExtendDictUtils.DICT_DIR + tmpcd.getMd5(), ExtendDictUtils.DICT_DIR + tmpcd.getFilepath(), true);
                            tmpcd.setDownload(true);
                            tmpcd.setSelected(true);
                            tmpcd.setNeedDown(true);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            tmpcd.setTime(formatter.format(new java.util.Date()));
                            ExtendDictUtils.saveExtDict(mContext, tmpcd);
                            isNeedReload = true;
                            break;
                        } else {
                            // A mismatched temporary file is removed so the next attempt starts
                            // from nothing.
                            file.delete();
                        }
                    }
                }
            }
        }
        if (isNeedReload) {
            // Reloads only once after all dictionaries, because loadExtDict unloads and reloads
            // every selected dictionary.
            ExtendDictUtils.loadExtDict(mContext);
        }

        return null;
    }

    /**
     * Runs on the UI thread with the percent passed to publishProgress. Either view may be null,
     * and autoUpdate passes both as null.
     */
    protected void onProgressUpdate(Integer... progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress[0]);
        }
        if (textView != null) {
            textView.setText(progress[0] + "%");
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (finish != null) {
            finish.finish();
        }
    }

    public interface ICloudDictFinish {
        public void finish();
    }

    public interface ICloudDictUpdate {
        public void updateStatus(int percent);
    }

    /**
     * Used by autoUpdate to choose which stored dictionaries are handed to this task.
     */
    public interface IExtDictFilter {
        public boolean isAdd(ExtendDictionary cd);
    }
}
