/*
 * Runs the settings screen for syncing the user dictionary with the cloud. It shows whether a
 * session id and a paid status are present, lets the user switch auto-sync on or off, and starts
 * manual syncs. onResume calls checkStatus, which rebuilds the status button, the checkbox and the
 * details panel from stored preferences. doSync sets mOnSync to guard against overlapping runs,
 * opens a progress dialog whose bar mHandler advances by timer, and passes custom.dat to
 * DicSyncHttpTask.upload with mDicUploadManager as the callback. onResult unpacks the returned
 * dictionary, reloads it into the native engine and stores the sync time, while onComplete closes
 * the dialog and reports failure.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import android.util.Base64;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.passport.SessionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.simeji.cloudservices.CloudServicesLoginActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.newsetting.SettingTopView;

import org.json.JSONObject;

/**
 * 云备份（云同步）
 * 
 */
public class SettingDictSyncActivity extends Activity {
    /**
     * Message code for the progress tick; only mHandler handles it, and updateProgressBar posts
     * it.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private CheckBox mDicSyncCheckBox;
    private TextView mLastSyncTimeView;
    private TextView mSyncItemView;

    /**
     * Preference key that holds the auto-sync checkbox state. If the key is absent, the user has
     * never toggled the checkbox, and the click handler uses that to run one sync at once.
     */
    public static final String KEY_AUTO_UPDATE = "opt_dictsync_autoupdate";
    /**
     * Preference key that holds the time of the last successful sync, formatted as yyyy-MM-dd
     * HH:mm:ss. An empty value means no sync has been recorded, so onSyncStatusChange leaves the
     * time and count texts as they are.
     */
    public static final String KEY_UPDATE_ACTION_DATE = "opt_dictsync_actionupdate";

    /**
     * Session id that each isLogin call refreshes and that doSync sends to the upload. Null means
     * there is no session.
     */
    private String mBdUss;
    private View mDicSyncDetailLayout;
    private TextView mStatusView;

    /**
     * Set in onCreate to files/dict/custom.dat under app storage. The upload reads this file,
     * while mDictDir is the folder the native engine reloads.
     */
    private String mDictPath;
    private String mDictDir;
    private SettingTopView mTop;

    /**
     * Created while the activity is built, so it uses the main thread's looper and its ticks can
     * change views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                if (mProgressbar != null) {
                    // Each 80 ms tick adds 10 and stops at 90: 0, 10, 20, … reaches 90 after nine
                    // ticks, about 720 ms, and then stays there. Only updateProgressBar(true) can
                    // show 100.
                    int progress = mProgressbar.getProgress() + 10;
                    if (progress > 90) {
                        progress = 90;
                    }
                    mProgressbar.setProgress(progress);
                }
                // Reposts itself, so the tick repeats every 80 ms while a sync is running.
                if (mOnSync) {
                    updateProgressBar(false);
                }
                break;
            default:
                break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Always true, so the call below in effect passes the checkbox's new state.
            boolean enabled = true;
            switch (v.getId()) {
            case R.id.setting_dic_sync_open_bt:
                openCloudService();
                break;
            case R.id.dic_sync_checkbox_layout:
                // The checkbox stays inside the clickable layout even when checkStatus hides it
                // for users who are not logged in. This visibility check is what stops those users
                // from toggling it.
                if (mDicSyncCheckBox.getVisibility() == View.VISIBLE) {
                    // Must be read before the save below, because that save makes the key present.
                    boolean isFirst = !PreferenceManager.getDefaultSharedPreferences(SettingDictSyncActivity.this)
                            .contains(KEY_AUTO_UPDATE);
                    boolean flag = mDicSyncCheckBox.isChecked();
                    SimejiPreference.save(SettingDictSyncActivity.this, KEY_AUTO_UPDATE, !flag);
                    mDicSyncCheckBox.setChecked(!flag);
                    // flag is the old state, so this passes the new one: checking shows the
                    // details panel and unchecking hides it.
                    onSyncStatusChange(flag ? false : enabled);
                    // checkStatus loads the checkbox with a default of false, so the first toggle
                    // ever always turns sync on, and it syncs at once.
                    if (isFirst) {
                        doSync();
                    }
                }
                break;
            case R.id.dic_sync_detail_show_layout:
                Intent intent = new Intent(SettingDictSyncActivity.this, SettingDicSyncResultActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_dic_sync_manual_layout:
                UserLog.addCount(SettingDictSyncActivity.this, 763);
                doSync();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dictionary_sync);

        initTop();

        initView();
        // Gives <filesDir>/dict as mDictDir and <filesDir>/dict/custom.dat as mDictPath.
        File dir = new File(getFilesDir(), "dict");
        mDictDir = dir.getPath();
        mDictPath = mDictDir + File.separator + "custom.dat";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so that a sign-in finished in the login screen opened by
        // openCloudService shows up when the user returns.
        checkStatus();
    }

    /**
     * true sets the bar to 100. false removes any pending tick and then schedules one tick 80 ms
     * later, so only one tick is ever queued and repeated calls do not make the bar move faster.
     */
    private void updateProgressBar(boolean complete) {
        if (complete) {
            if (mProgressbar != null) {
                mProgressbar.setProgress(100);
            }
        } else {
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 80);
        }
    }

    private void initView() {
        mStatusView = (TextView) findViewById(R.id.setting_dic_sync_open_bt);
        mStatusView.setOnClickListener(mOnClickListener);

        View layout = findViewById(R.id.dic_sync_checkbox_layout);
        mDicSyncCheckBox = (CheckBox) layout.findViewById(R.id.dic_sync_checkbox);
        layout.setOnClickListener(mOnClickListener);

        mDicSyncDetailLayout = findViewById(R.id.dic_sync_detail_layout);
        findViewById(R.id.dic_sync_detail_show_layout).setOnClickListener(mOnClickListener);
        mLastSyncTimeView = (TextView) findViewById(R.id.dic_sync_detail_time);
        mSyncItemView = (TextView) findViewById(R.id.dic_sync_item_show);
        findViewById(R.id.setting_dic_sync_manual_layout).setOnClickListener(mOnClickListener);
    }

    private void checkStatus() {
        // Never changes, so the call at the end reduces to cloudOpenStatus && syncCheckboxStatus:
        // the details show only for a logged-in user with auto-sync stored as on.
        boolean syncOn = false;
        boolean cloudOpenStatus = isLogin();
        if (cloudOpenStatus) {
            mStatusView.setText(R.string.setting_dictionary_sync_purchased);
            mStatusView.setBackgroundResource(R.drawable.cloudservices_btn_status_open);
            Drawable drawable = getResources().getDrawable(R.drawable.setting_dic_opened_icon);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
            // set to its own size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mStatusView.setCompoundDrawables(drawable, null, null, null);
            mDicSyncCheckBox.setVisibility(View.VISIBLE);

        } else {
            mStatusView.setText(R.string.setting_dictionary_sync_unpurchase);
            mStatusView.setBackgroundResource(R.drawable.cloudservices_btn_opencloud);
            mStatusView.setCompoundDrawables(null, null, null, null);
            mDicSyncCheckBox.setVisibility(View.INVISIBLE);
        }

        boolean syncCheckboxStatus = SimejiPreference.getBooleanPreference(this, KEY_AUTO_UPDATE, false);
        mDicSyncCheckBox.setChecked(syncCheckboxStatus);
        onSyncStatusChange(cloudOpenStatus && syncCheckboxStatus ? true : syncOn);

    }

    /**
     * Needs both a non-null session id and the paid flag. As a side effect it refreshes mBdUss,
     * which doSync later sends to the upload.
     */
    private boolean isLogin() {
        boolean isPurchased = UserInfoHelper.isPayed(getApplicationContext());
        mBdUss = SessionManager.getSession(this).getSessionId();
        return (mBdUss != null) && isPurchased;
    }

    private void doSync() {
        // Stops a second upload from starting on repeated taps. onComplete and onResult clear the
        // flag, and the handler's self-posting tick stops with it.
        if (!mOnSync) {
            mOnSync = true;
            showProgressDialog();
            updateProgressBar(false);
            DicSyncHttpTask.upload(getApplicationContext(), mDictPath, mDicUploadManager, mBdUss);
        }
    }

    private void onSyncStatusChange(boolean isChecked) {
        if (isChecked) {
            mDicSyncDetailLayout.setVisibility(View.VISIBLE);
            String updateDate = SimejiPreference.getPreference(this, KEY_UPDATE_ACTION_DATE, "");
            // When no sync date is stored, the panel is shown but its time and item-count texts
            // are left as the layout gives them.
            if (updateDate.length() > 0) {
                mLastSyncTimeView.setText(getString(R.string.setting_dictionary_sync_time) + updateDate);
                int size = UserDicSyncUtils.getUserWords().size();
                mSyncItemView.setText(size + getString(R.string.setting_dictionary_sync_itme));
            }
        } else {
            mDicSyncDetailLayout.setVisibility(View.GONE);
        }
    }

    private void openCloudService() {
        // Does nothing when already logged in. If both entry flags are set, the settings flag wins
        // over the ad flag.
        if (!isLogin()) {
            UserLog.addCount(this, 747);
            Intent intent = new Intent(this, CloudServicesLoginActivity.class);
            if (getIntent() != null) {
                if (getIntent().getBooleanExtra("key_isfromsetting", false)) {
                    intent.putExtra("key_entrance", 3);
                    intent.putExtra("key_isfromsetting", true);
                } else if (getIntent().getBooleanExtra("key_isfromad", false)) {
                    intent.putExtra("key_entrance", 103);
                    intent.putExtra("key_isfromad", true);
                }
            }
            startActivity(intent);
        }
    }

    private boolean mOnSync;
    /**
     * The callbacks post their view work through runOnUiThread, so it runs on the main thread
     * whichever thread calls them.
     */
    private DicSyncHttpTask.IDicUploadManager mDicUploadManager = new DicSyncHttpTask.IDicUploadManager() {

        // Left empty: the bar moves by the handler's timer, not by reports from the task.
        @Override
        public void onProgress(int step) {

        }

        @Override
        public void onComplete(int stateCode) {
            mOnSync = false;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // Only -1 shows the failure toast and log count. Any other code just closes
                    // the dialog.
                    if (stateCode == -1) {
                        Toast.makeText(SettingDictSyncActivity.this, R.string.setting_dictionary_sync_fail,
                                Toast.LENGTH_LONG).show();
                        UserLog.addCount(SettingDictSyncActivity.this, 764);
                    }
                }
            });

        }

        @Override
        public void onResult(String result) {
            // Clearing the flag also stops the progress ticks after their next run.
            mOnSync = false;
            int errno;
            try {
                JSONObject jsonObject = new JSONObject(result);
                errno = jsonObject.getInt("errno");
                if (errno == 12) {// token失效
                    // Closes the stored session and finishes the activity, skipping the reload,
                    // the count and the date update.
                    SessionManager.getSession(getApplicationContext()).close();
                    Toast.makeText(SettingDictSyncActivity.this, R.string.setting_dictionary_sync_invalidate,
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } else if (errno == 0) {
                    byte[] dicData = Base64.decode(jsonObject.getString("data"), Base64.DEFAULT);
                    // The decoded payload must be at least 8 bytes long and a multiple of 4. For
                    // example, 10 bytes fails because 10 % 4 = 2, while 12 bytes passes. A
                    // rejected payload returns without a toast, a reload or a date update.
                    if (dicData.length < 8 || (dicData.length % 4 != 0)) {
                        return;
                    }
                    Logging.D("test", "lenth = " + dicData.length);
                    UserDicSyncUtils.extractDict(SettingDictSyncActivity.this, dicData);
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(SettingDictSyncActivity.this, R.string.setting_dictionary_sync_fail,
                                Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            // errno was set in the try block; this branch is reached only when parsing succeeded.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 0 reloads the native dictionary from mDictDir after extractDict has run. 31
                    // skips the reload but is still recorded as a success. Any other value shows
                    // the failure toast and keeps the old sync date.
                    if (errno == 0) {
                        BaiduImeEngineJni.CustomDictReload(mDictDir);
                    } else if (errno != 31) {
                        Toast.makeText(SettingDictSyncActivity.this, R.string.setting_dictionary_sync_fail,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The word count is read again after the reload, so the panel shows the merged
                    // total.
                    int size = UserDicSyncUtils.getUserWords().size();
                    mSyncItemView.setText(size + getString(R.string.setting_dictionary_sync_itme));

                    // Uses the same format as the stored value that onSyncStatusChange shows
                    // later.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = dateFormat.format(new Date());
                    SimejiPreference.save(SettingDictSyncActivity.this, KEY_UPDATE_ACTION_DATE, date);
                    mLastSyncTimeView.setText(getString(R.string.setting_dictionary_sync_time) + date);
                    Toast.makeText(SettingDictSyncActivity.this, R.string.setting_dictionary_sync_success,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    private Dialog mProgressDialog;
    private ProgressBar mProgressbar;

    private void initTop() {
        mTop = (SettingTopView) findViewById(R.id.top);
        if (mTop != null) {
            View v = mTop.findViewById(R.id.setting_title_left);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    private void showProgressDialog() {
        // The dialog and its bar are built only once and then reused for every sync, and the bar
        // is reset to 0 each time.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.dialogNoTitleDialogInstructionClose);
            mProgressDialog.setContentView(R.layout.setting_dic_sync_progress_dialog);
            mProgressbar = (ProgressBar) mProgressDialog.findViewById(R.id.setting_dic_sync_progress);

            Window window = mProgressDialog.getWindow();
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            // Makes the dialog window an attached-dialog type, placed over this activity's window.
            lp.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
        }
        // Any exception from setProgress or show is ignored, so doSync still goes on to schedule
        // the ticks and start the upload.
        try {
            mProgressbar.setProgress(0);
            mProgressDialog.show();
        } catch (Exception e) {
        }
    }

}
