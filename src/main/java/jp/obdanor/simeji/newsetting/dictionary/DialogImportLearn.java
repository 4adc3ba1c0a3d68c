/*
 * Imports user dictionary entries from a JSON file on external storage into the IME engine's
 * custom dictionary and shows progress in the dialog. Pressing OK switches to the progress layout
 * and starts a worker thread. That thread reads the whole file, pulls parallel reading/word arrays
 * for Japanese and English, and hands each group to the native engine in one batch. The worker
 * never touches views: it posts error text, progress and completion to mHandler, which runs on the
 * thread that built the dialog. The volatile mKill flag is raised by dismiss, the Close button or
 * stopLoading, and the worker polls it so it can stop early.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.ime.engine.CustomTerm;
import jp.obdanor.simeji.util.Util;
import jp.co.cymera.openwnn.WnnWord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * permite al usuario importar los datos de aprendizaje de la IME.
 */

public class DialogImportLearn extends Dialog {
    /**
     * JSON keys in the file: each *_KEY array holds readings, and the matching *_VALUE array holds
     * the words at the same indexes.
     */
    private static final String EN_VALUE = "EN_VALUE";

    private static final String EN_KEY = "EN_KEY";

    private static final String JAJP_VALUE = "JAJP_VALUE";

    private static final String JAJP_KEY = "JAJP_KEY";

    /**
     * Appended straight to the external storage root path, so it must begin with a separator.
     */
    public static final String USER_DIC_PATH = "/Simeji/simeji_user_dic.txt";

    private TextView mMessage;
    private TextView mLocation;
    private TextView mProg;
    private ProgressBar mProgress;
    private Button mOkBtn;
    private Button mCloseBtn;
    /**
     * Written on the UI thread and read by the import thread; volatile makes a stop request
     * visible to the worker without locking.
     */
    private volatile boolean mKill;

    public DialogImportLearn(Context context, int theme) {
        super(context, theme);
        init();
    }

    public DialogImportLearn(Context context) {
        this(context, R.style.setting_dialog);
    }

    /**
     * The flag is raised before dismissing so that a running import stops at its next check.
     */
    @Override
    public void dismiss() {
        mKill = true;
        super.dismiss();
    }

    /**
     * Builds the content from the shared import/export layout and sets the import title and
     * summary. The bar starts at 0 and hidden, so only the message, location and the two buttons
     * show until an import starts.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.setting_dictionary_io_df, null);
        ((TextView) view.findViewById(R.id.setting_dict_io_title)).setText(R.string.preference_import_dictionary_title);
        mMessage = (TextView) view.findViewById(R.id.setting_dict_io_message);
        mMessage.setText(R.string.preference_import_dictionary_summary);
        mLocation = (TextView) view.findViewById(R.id.setting_dict_io_location);

        mProg = (TextView) view.findViewById(R.id.setting_dict_io_progress);
        mProgress = (ProgressBar) view.findViewById(R.id.setting_dict_io_progbar);
        mProgress.setProgress(0);
        mProgress.setVisibility(View.GONE);

        mOkBtn = (Button) view.findViewById(R.id.setting_dict_io_btn_ok);
        mOkBtn.setOnClickListener(mClickToDecide);
        mCloseBtn = (Button) view.findViewById(R.id.setting_dict_io_btn_cancel);
        mCloseBtn.setOnClickListener(mClickToDecide);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, lp);
    }

    /**
     * OK starts an import. Close raises the kill flag before dismissing, which also stops a
     * running import.
     */
    private View.OnClickListener mClickToDecide = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_dict_io_btn_cancel:
                    mKill = true;
                    DialogImportLearn.this.dismiss();
                    break;
                case R.id.setting_dict_io_btn_ok:
                    startImportSimejiWithProgress(USER_DIC_PATH);
                    UserLog.setUU(217);
                    break;
                default:
            }
        }
    };

    /**
     * The bar takes a percentage and the text shows "pro/max"; for example, 30 of 120 gives
     * 30*100/120 = 25 and the text 30/120. max must not be 0, and addDictionaries returns before
     * posting when its total is 0.
     */
    public void setProgress(int pro, int max) {
        mProgress.setProgress((pro * 100) / max);
        StringBuilder sb = new StringBuilder()
                .append(pro)
                .append("/")
                .append(max);
        mProg.setText(sb.toString());
    }

    public void setProgress(String str) {
        mProg.setText(str);
    }

    /**
     * Layout used while importing: hiding OK keeps a second import from being started while one
     * runs, and Close stays available to stop it.
     */
    public void showProgressVisibility() {
        mProgress.setVisibility(View.VISIBLE);
        mProg.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
        mLocation.setVisibility(View.GONE);
        mOkBtn.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.VISIBLE);
    }

    public void showOnlyCloseButton() {
        mOkBtn.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the layout the dialog opens with.
     */
    public void hideProgressVisibility() {
        mProgress.setVisibility(View.GONE);
        mProg.setVisibility(View.GONE);
        mMessage.setVisibility(View.VISIBLE);
        mLocation.setVisibility(View.VISIBLE);
        mOkBtn.setVisibility(View.VISIBLE);
        mCloseBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any kill flag left by an earlier run and switches the layout on the UI thread, then
     * does all file and engine work on a named background thread.
     */
    private void startImportSimejiWithProgress(final String dicPath) {
        mKill = false;
        showProgressVisibility();
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                startImportSimejiOnAnotherThread(dicPath);
            }
        });
        thr.setName("startImportSimejiWithProgress");
        thr.start();
    }

    /**
     * Returns the number of entries passed to the engine, or -1 on a read or JSON error or when
     * stopped. A path that is not a regular file imports nothing and still ends with the
     * completion message, so the dialog shows the finished toast and closes.
     */
    private int startImportSimejiOnAnotherThread(String dicPath) {
        int impCnt = 0;

        File fd = Environment.getExternalStorageDirectory();
        String extPath = fd.getPath();
        File simejiDicFile = new File(extPath + dicPath);
        if (simejiDicFile.isFile()) {
            String jsonStr = null;
            try {
                jsonStr = getFileString(simejiDicFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Message.obtain leaves what at 0, which the handler treats as WHAT_SHOW_TOAST, so
                // the error text appears as a toast.
                Message msg = Message.obtain();
                msg.obj = e.getMessage() + ":" + extPath + USER_DIC_PATH;
                mHandler.sendMessage(msg);
                return -1;
            }

            JSONObject root = null;
            JSONArray jaStrA = null;
            JSONArray jacdA = null;
            JSONArray enStrA = null;
            JSONArray encdA = null;
            // All four arrays are fetched before anything is added, so a file missing either the
            // Japanese or the English arrays aborts without changing the dictionary.
            try {
                root = new JSONObject(jsonStr);
                jaStrA = root.getJSONArray(JAJP_KEY);
                jacdA = root.getJSONArray(JAJP_VALUE);
            } catch (JSONException e) {
                String errmsg = e.getMessage() + ":" + extPath + USER_DIC_PATH;
                Message msg = Message.obtain();
                msg.obj = errmsg;
                mHandler.sendMessage(msg);
                return -1;
            }
            try {
                enStrA = root.getJSONArray(EN_KEY);
                encdA = root.getJSONArray(EN_VALUE);
            } catch (JSONException e) {
                String errmsg = e.getMessage() + ":" + extPath + USER_DIC_PATH;
                Message msg = new Message();
                msg.obj = errmsg;
                mHandler.sendMessage(msg);
                return -1;
            }

            // The progress total counts raw array entries, including ones later skipped, so the
            // final count can stay below it; 80 Japanese and 40 English entries give 120.
            final int len = jaStrA.length() + enStrA.length();
            LinkedList<WnnWord> pairs = new LinkedList<WnnWord>();

            boolean add_ret;
            // Readings and words are paired by index. If the value array lacks an index, getString
            // throws and that entry is skipped. Entries whose reading or word is empty are
            // dropped.
            for (int ii = 0, siz = jaStrA.length(); ii < siz; ii++) {
                String stroke = null;
                String candidate = null;
                try {
                    stroke = jaStrA.getString(ii);
                    candidate = jacdA.getString(ii);
                } catch (JSONException e) {
                    continue;
                }
                if (stroke.length() > 0 && candidate.length() > 0) {
                    WnnWord wd = new WnnWord();
                    wd.stroke = stroke;
                    wd.candidate = candidate;
                    pairs.add(wd);
                }
                if (mKill) {
                    return -1;
                }
            }

            // The Japanese batch is added with is_kana_custom true and progress counted from 0, so
            // 80 valid entries post 80/120.
            add_ret = addDictionaries(pairs, 0, len, true);
            if (!add_ret) {
                return -1;
            }

            // impCnt now holds the Japanese count and becomes the offset for the English progress,
            // giving 120/120 if all 40 English entries are valid.
            impCnt += pairs.size();
            pairs.clear();

            // English entries follow the same pairing and empty-entry rules as the Japanese ones.
            for (int ii = 0, siz = enStrA.length(); ii < siz; ii++) {
                String stroke = null;
                String candidate = null;
                try {
                    stroke = enStrA.getString(ii);
                    candidate = encdA.getString(ii);
                } catch (JSONException e) {
                    continue;
                }
                if (stroke.length() > 0 && candidate.length() > 0) {
                    WnnWord wd = new WnnWord();
                    wd.stroke = stroke;
                    wd.candidate = candidate;
                    pairs.add(wd);
                    if (mKill) {
                        return -1;
                    }
                }
            }

            // The English batch is added with is_kana_custom false.
            add_ret = addDictionaries(pairs, impCnt, len, false);
            if (!add_ret) {
                return -1;
            }
            impCnt += pairs.size();
            pairs.clear();

        }

        mHandler.sendEmptyMessage(WHAT_COMPLETE_LOADING);
        return impCnt;
    }

    /**
     * Stops a running import without dismissing; the worker sees the flag at its next check.
     */
    public void stopLoading() {
        mKill = true;
    }

    /**
     * what codes for mHandler, which the worker uses to hand UI work back to the dialog's thread.
     */
    private final int WHAT_SHOW_TOAST = 0;
    private final int WHAT_UPDATE_PROGRESS = 1;
    private final int WHAT_HIDE_PROGRESS = 2;
    private final int WHAT_COMPLETE_LOADING = 3;

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the dialog, so
     * these cases run there and may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr;
            int what = msg.what;
            switch (what) {
                case WHAT_SHOW_TOAST:
                    msgStr = (String) msg.obj;
                    Util.showToast(getContext(), msgStr);
                    break;
                case WHAT_UPDATE_PROGRESS:
                    setProgress(msg.arg1, msg.arg2);
                    break;
                case WHAT_HIDE_PROGRESS:
                    hideProgressVisibility();
                    break;
                // Any exception from the toast or the dismiss is caught here and does not reach
                // the message loop.
                case WHAT_COMPLETE_LOADING:
                    try {
                        msgStr = getContext().getString(R.string.import_dictionary_finished);
                        Util.showToast(getContext(), msgStr);
                        dismiss();
                    } catch (Exception e) {
                    }
                default:
            }
        }
    };

    /**
     * Joins lines without separators because readLine drops line endings; line breaks between JSON
     * tokens are only whitespace, so parsing still works.
     */
    private String getFileString(File f) throws IOException {
        FileReader fin = new FileReader(f);
        BufferedReader br = new BufferedReader(fin);
        StringBuilder sb = new StringBuilder();
        String t;
        while ((t = br.readLine()) != null) {
            sb.append(t);
        }
        br.close();
        fin.close();
        return sb.toString();
    }

    /**
     * Copies each pair into a CustomTerm, turning a null reading or word into an empty string, and
     * adds the whole array in one native call. It then posts cnt plus the batch size out of totCnt
     * as progress. It returns true in every case. With totCnt 0 it returns before any call or
     * post, which keeps setProgress from dividing by zero.
     */
    private boolean addDictionaries(LinkedList<WnnWord> pairs, int cnt, int totCnt,
                                    boolean is_kana_custom) {
        if (totCnt == 0) {
            return true;
        }

        int impCnt = pairs.size();

        int ii = 0;
        CustomTerm[] customDict = new CustomTerm[pairs.size()];
        for (ii = 0; ii < pairs.size(); ii++) {
            customDict[ii] = new CustomTerm();
            customDict[ii].reading = pairs.get(ii).stroke;
            customDict[ii].word = pairs.get(ii).candidate;
            if (customDict[ii].reading == null) {
                customDict[ii].reading = "";
            }
            if (customDict[ii].word == null) {
                customDict[ii].word = "";
            }
        }
        BaiduImeEngineJni.CustomDictAddArray(customDict, is_kana_custom);

        Message msg = new Message();
        msg.what = WHAT_UPDATE_PROGRESS;
        msg.arg1 = cnt + impCnt;
        msg.arg2 = totCnt;
        mHandler.sendMessage(msg);
        return true;
    }
}
