/*
 * Runs the setup wizard for this input method. onCreate reads two intent flags, builds a paged
 * view through one of two InstructionCreator implementations, adds it to the container and jumps
 * to an opening page chosen from stored preferences. Pages move through the IPage methods and
 * leave through close(). In the default flow, close() goes through a confirmation dialog that logs
 * the page reached and may switch input method or open the skin store. One click listener, shared
 * with the pages, handles the enable, ad close and ad skin buttons, while UserLog and BaiduSimeji
 * record and send usage at creation, pause and close.
 */
package jp.obdanor.simeji.install;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.skin.SkinStoreActivity;

public class InstructionActivity extends Activity implements IPage {
    public static final String KEY_FROMONSTARTINOUTVIEW = "key_fromonstartinputview";
    public static final String KEY_ISNOTDEFAULT = "key_isnotdefault";
    public static final String KEY_ISNOTDEFAULT_RETURN = "key_isnotdefault_return";

    private SimejiViewPager mViewPager;
    private LinearLayout mContainer;
    /**
     * Built once in onCreate and reused by every tap on the enable button to start EnableService.
     */
    private Intent mEnableIntent;
    /**
     * Holds the latest close dialog so onDestroy and the dialog's own buttons can dismiss it; each
     * showCloseDialog call replaces it with a new one.
     */
    private Dialog mDialog;

    private boolean mIsFromOnStartinputView = false;
    /**
     * Selects the creator, makes close() finish without asking, and moves the logged close index
     * from base 205 to base 443.
     */
    private boolean mIsNotDefault = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserLog.setUU(UserLog.INDEX_INSTRUCTIONPAGE1);

        setContentView(R.layout.startup_instruction);

        Intent it = getIntent();
        if (it != null) {
            mIsNotDefault = it.getBooleanExtra(KEY_ISNOTDEFAULT, false);
            mIsFromOnStartinputView = it.getBooleanExtra(KEY_FROMONSTARTINOUTVIEW, false);
        }

        if (mIsFromOnStartinputView) {
            UserLog.addCount(UserLog.INDEX_INSTRUCTION_ONSTARTINPUT);
        }

        mEnableIntent = new Intent(getApplicationContext(), EnableService.class);

        InstructionCreator instructionCreator = null;
        // In not-default mode the creator gets the application context; otherwise it gets this
        // activity as its context.
        if (mIsNotDefault) {
            instructionCreator = new NotDefaultInstructionCreator(getApplicationContext(), this, mClick);
        } else {
            instructionCreator = new InputInstructionCreator(this, this, mClick);
        }

        mContainer = (LinearLayout) findViewById(R.id.container);

        // The pager must exist and be attached before setPage below, which moves it to the opening
        // item.
        mViewPager = instructionCreator.create();
        mContainer.addView(mViewPager);

        setPage();

        // send once, 3 minutes after the first launch
        if (!SimejiPreference.getBooleanPreference(getApplicationContext(), "opt_upload_three_minutes", false)) {
            SimejiPreference.save(getApplicationContext(), "opt_upload_three_minutes", true);
            BaiduSimeji.sendUuInBackground(getApplicationContext(), -1, 180000L, UserLog.INDEX_UPLOADUU_IN_THREE_MINUTES);
        }

        BaiduSimeji.sendUserLogInBackground(getApplicationContext());

        // Reached only when setPage left the pager on item 0, which happens only on first use; the
        // not-default flow then replaces the page-one mark set at the top of onCreate.
        if (mViewPager.getCurrentItem() == 0) {
            if (mIsNotDefault) {
            	UserLog.setUU(UserLog.INDEX_NOTDEFAULT_IN);
            } else {
            	UserLog.setUU(UserLog.INDEX_INSTRUCTIONPAGE1);
            }
        }
		SimejiPreference.save(App.instance, "key_first_into_skin", true, true);
    }

    protected void onPause() {
        // Queues a background send each time the wizard leaves the foreground, not only when it
        // closes.
        BaiduSimeji.sendUuInBackground(getApplicationContext(), -1, -1L);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the pager makes the null checks in nextPage, prevPage and setPage(int) turn
        // late calls from pages into no-ops.
        mViewPager = null;
        // A dialog still showing is dismissed here so it does not outlive its activity.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        mDialog = null;
    }

    /**
     * Back never finishes directly: even in not-default mode, where close() would finish at once,
     * it opens the confirmation dialog without the skin-store jump.
     */
    public void onBackPressed() {
        showCloseDialog(false);
    }

    @Override
    public void nextPage() {
        if (mViewPager != null) {
            mViewPager.nextPage();
        }
    }

    @Override
    public void prevPage() {
        if (mViewPager != null) {
            mViewPager.prevPage();
        }
    }

    @Override
    public void setPage(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Shared with both creators and, through them, with the pages; it dispatches on the clicked
     * view's id and ignores any id not listed.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnenable:
                    startEnableIntent();
                    break;
                case R.id.instruction_ad_close_button:
                    UserLog.addCount(UserLog.INDEX_INTRODUCTION_AD_CLOSE_BUTTON);
                    finish();
                    break;
                case R.id.instruction_ad_skin_button:
                    UserLog.addCount(UserLog.INDEX_INTRODUCTION_AD_SKIN_BUTTON);
                    Bundle bundle = new Bundle();

                    Intent it = new Intent(getApplicationContext(), SkinStoreActivity.class);
                    // The activity is started through the application context, which is not an
                    // Activity, so FLAG_ACTIVITY_NEW_TASK is required; the bundle carries no
                    // extras.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtras(bundle);
                    getApplicationContext().startActivity(it);
                    finish();
                    break;
            }
        }
    };

    private void startEnableIntent() {
        // EnableService is started before the settings screen opens, so it is already running
        // while the user is away in settings.
        getApplicationContext().startService(mEnableIntent);
        Intent it = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // If no activity answers the standard input-method settings action, this falls back to
        // naming the system LanguageSettings screen directly.
        if (getApplicationContext().getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            it = new Intent(Intent.ACTION_MAIN);
            it.setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"));
        }
        startActivity(it);
    }

    /**
     * Called by pages to leave; isGoSetting only matters in the default flow, where it makes the
     * dialog's OK button open the skin store.
     */
    public void close(boolean isGoSetting) {
        if (mIsNotDefault) {
            finish();
        } else {
            showCloseDialog(isGoSetting);
        }
    }

    /**
     * Chooses the opening item: 0 on first use; when OpenWnnSimeji.isUsed is true, 2 without the
     * cloud engine and 4 with it; otherwise 1. For example, a returning user who tapped use on
     * PageCloud has opt_cloud_engine true and starts at item 4.
     */
    private void setPage() {
        if (SimejiPreference.isFirstUse(getApplicationContext())) {
            mViewPager.setCurrentItem(0);
        } else if (OpenWnnSimeji.isUsed(getApplicationContext())) {
            if (!SimejiPreference.getBooleanPreference(getApplicationContext(), "opt_cloud_engine", false)) {
                mViewPager.setCurrentItem(2);
            } else {
                mViewPager.setCurrentItem(4);
            }
        } else {
            mViewPager.setCurrentItem(1);
        }
    }

    private void showCloseDialog(boolean isGoSetting) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.instruction_close_dialog, null);

        final boolean flag = isGoSetting;
        Button btnOK = (Button) v.findViewById(R.id.btnInstructionCloseOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                if (flag) {
                    Intent intent = new Intent(getApplicationContext(), SkinStoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Switching away only happens when the dialog was opened from page index 0 and the
                // activity was launched with the onStartInputView flag.
                if (mViewPager.getPageIndex() < 1 && mIsFromOnStartinputView) {
                    changeInputMethod();
                }
                // The logged index is a base plus the page index, so closing from page 2 logs 207
                // in the default flow and 445 in not-default mode.
                if (mIsNotDefault) {
                    UserLog.addCount(443 + mViewPager.getPageIndex());
                } else {
                    UserLog.addCount(205 + mViewPager.getPageIndex());
                }
                finish();
            }
        });
        Button btnCancel = (Button) v.findViewById(R.id.btnInstructionCloseCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            }
        });

        TextView txvContent = (TextView) v.findViewById(R.id.txvInstructionClose);
        // The message depends on the page index: below 2 shows popup1, 3 or more shows popup2, and
        // exactly 2 shows popup3.
        if (mViewPager.getPageIndex() < 2) {
            txvContent.setText(getString(R.string.instruction_close_popup1));
        } else if (mViewPager.getPageIndex() >= 3) {
            txvContent.setText(getString(R.string.instruction_close_popup2));
        } else {
            txvContent.setText(getString(R.string.instruction_close_popup3));
        }

        mDialog = new Dialog(InstructionActivity.this, R.style.dialogNoTitleDialogInstructionClose);
        mDialog.setContentView(v);

        mDialog.show();
    }

    /**
     * Picks the last enabled IME whose id contains neither this package nor the voice-search service.
     * If none matches, id stays empty and nothing is switched. The switch also needs a live
     * OpenWnnSimeji instance.
     */
    private void changeInputMethod() {
        String id = "";

        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methods = imeManager.getEnabledInputMethodList();
        for (InputMethodInfo imi : methods) {
            String idTemp = imi.getId();
            if (idTemp != null) {
                if (!idTemp.contains(getPackageName()) && !idTemp.contains("com.google.android.voicesearch.ime.VoiceInputMethodService") && !"".equals(idTemp)) {
                    id = imi.getId();
                }
            }
        }

        OpenWnnSimeji simeji = OpenWnnSimeji.getInstance();
        if (simeji != null && !"".equals(id)) {
            simeji.switchInputMethod(id);
        }
    }

}
