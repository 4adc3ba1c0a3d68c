/*
 * Runs the main settings screen, which has a fixed header of six tappable rows above a list of
 * further entries. onCreate lays out the views and calls init, which wires the header rows to the
 * shared mClick listener, fills the SettingListAdapter from getList and may start loading a native
 * ad into that list. Each onResume re-arms the click gate, runs preInit (which can send the user
 * to InstructionActivity and finish this screen), may offer the input-method picker and then calls
 * initToolbox to switch the mushroom row between toolbox and manual modes. Fields such as
 * mAdapter, mManualItem, mShowToolbox and isClickEnable carry state between these lifecycle steps
 * and the click handlers, so init must run before the first initToolbox.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SlideInfoActivity;
import com.talrabex.android.input.riyu.controlpanel.ControlpanelUtil;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.RecommendationUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ad.ToolboxFacade;
import jp.obdanor.simeji.ad.mobula.IAdEvent;
import jp.obdanor.simeji.ad.mobula.MobulaAdProvider;
import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.install.InstructionActivity;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.newsetting.keyboard.SettingKeyboardActivity;
import jp.obdanor.simeji.ranking.RankingActivity;
import jp.obdanor.simeji.redmark.BadgeView;
import jp.obdanor.simeji.redmark.RedMarkManager;
import jp.obdanor.simeji.skin.SimejiWebViewActivity;
import jp.obdanor.simeji.skin.SkinStoreActivity;
import jp.obdanor.simeji.stamp.StampManagerActivity;
import jp.obdanor.simeji.util.Util;

public class SettingMainActivity extends Activity {
    /**
     * Tag passed to Logging for this screen's debug output.
     */
    public static final String TAG = "SettingMainActivity";
    private Dialog mDialog;
    /**
     * Created on first use by openFeedbackDialog and then reused, so it keeps its window between
     * requests.
     */
    private DialogFeedback mFeedbackDialog;
    private SettingListAdapter mAdapter;
    private ListView mListView;
    /**
     * Built once by showInputMethodPicker and reused on later resumes; onDestroy dismisses it if
     * it is still showing.
     */
    private Dialog mSelectInputDialog;
    /**
     * Extra list row that exists only while the toolbox takes over the mushroom header row;
     * initToolbox treats null as "not added", so the row is never added twice.
     */
    private SettingListItem mManualItem;

    /**
     * Message code posted to mHandler by the picker dialog's positive button.
     */
    public static final int WHAT_SHOW_INPUT_METHOD_PICKER = 0;
    /**
     * One-shot gate for mClick: the first header tap sets it false and onResume sets it true
     * again, so quick repeated taps before the next screen appears start only one activity.
     */
    private boolean isClickEnable = true;

    private int prefCode;

    /**
     * Created in init only when SDK_INT is above 8; onDestroy releases it and sets it to null,
     * which the ad callbacks check.
     */
    private MobulaAdProvider mAdProvider;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_INPUT_METHOD_PICKER:
                    // The system picker is opened from here, after the 100 ms delay posted by the
                    // dialog button, and the toast tells the user which entry to choose.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showInputMethodPicker();
                    Util.showToast(getApplicationContext(), R.string.user_guide_select_simeji_default);
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * onDestroy removes its children and drops the reference when it is non-null.
     */
    private RelativeLayout mAdLayout;
    private int versionCode;

    private ImageView mSkin;
    /**
     * Child index 1 of this container is read as a BadgeView; getChildAt returns null when there
     * are fewer than two children, which is why each use checks for null.
     */
    private FrameLayout skinContainer;

    /**
     * Shared listener for the six header rows; it picks a target from the view id, logs a usage
     * count and then starts the chosen activity.
     */
    private OnClickListener mClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isClickEnable) {
                // Each known id fills this intent with its target class; the mushroom branch may
                // replace it with a new intent.
                Intent intent = new Intent();
                isClickEnable = false;
                switch (v.getId()) {

                    case R.id.setting_main_keyboard:
                        UserLog.addCount(231);
                        intent.setClass(getApplicationContext(), SettingKeyboardActivity.class);
                        break;

                    case R.id.setting_main_skin:
                        UserLog.addCount(277);
                        // Clearing key_markshow stops init from showing the skin badge again on
                        // the next launch, and the calls below also drop the matching red mark and
                        // badge entries.
                        SimejiPreference.save(getApplicationContext(), "key_markshow", false);
                        BadgeView mark = (BadgeView) skinContainer.getChildAt(1);
                        if (mark != null) {
                            mark.hide();
                        }
                        intent.setClass(getApplicationContext(), SkinStoreActivity.class);
                        RedMarkManager.getInstance().refreshSlideMark(getApplicationContext(), 0);
                        RedMarkManager.getInstance().removeId(getApplicationContext(), R.id.gallery_icon);
                        BadgeManager.getInstance().remove("BADGE_KEY_SKIN_SYSTEM");
                        BadgeManager.getInstance().removePushBadge("gallery_icon");
                        break;

                    case R.id.setting_main_dict:
                        UserLog.addCount(223);
                        intent.setClass(getApplicationContext(), SettingConvertActivity.class);
                        break;
                    case R.id.setting_main_assist:
                        UserLog.addCount(221);
                        intent.setClass(getApplicationContext(), SettingInputActivity.class);
                        break;
                    case R.id.setting_main_mushroom:
                        // With the toolbox enabled the tap opens the wall screen and returns at
                        // once, skipping the badge cleanup and startActivity below; otherwise it
                        // builds a web view intent for the manuals page.
                        if (mShowToolbox) {
                            ToolboxFacade.showFbWallApp(getApplicationContext());
                            UserLog.addCount(923);
                            return;
                        } else {
                            intent = new Intent(SettingMainActivity.this, SimejiWebViewActivity.class);
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setData(Uri.parse("http://keyboard-app.example/blog/manuals_android"));
                            UserLog.addCount(659);
                            break;
                        }
                    case R.id.setting_main_about:
                        UserLog.addCount(229);
                        intent.setClass(getApplicationContext(), SettingAboutActivity.class);
                        break;
                    default:
                        break;
                }

                // The badge is looked up inside the tapped row; removing the row id from
                // RedMarkManager keeps the mark hidden after the screen is rebuilt.
                View badge = v.findViewById(R.id.badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    RedMarkManager.getInstance().removeId(getApplicationContext(), v.getId());
                }
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init finds every header view and the list by
        // id.
        setContentView(R.layout.activity_setting_main);
        UserLog.addCount(386);
        init();

        // Usage count 384 is logged both when there is no intent and when its extras lack the
        // extra_launchsetting string.
        Intent intent = this.getIntent();
        if (intent == null) {
            UserLog.addCount(384);
        } else {
            // Asks for the feedback dialog at launch; onNewIntent handles the same extra when the
            // activity is already running.
            if (intent.getBooleanExtra(EXTRA_OPEN_FEEDBACK, false)) {
                openFeedbackDialog();
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null || bundle.getString("extra_launchsetting") == null) {
                UserLog.addCount(384);
            }
        }

    }

    /**
     * Boolean intent extra that makes onCreate or onNewIntent open the feedback dialog.
     */
    public static final String EXTRA_OPEN_FEEDBACK = "extra_open_feedback";

    /**
     * Set by initToolbox on every resume and read by mClick when the mushroom row is tapped.
     */
    private boolean mShowToolbox = false;

    @Override
    protected void onResume() {
        // Re-arms the header click gate that the last tap closed.
        isClickEnable = true;
        // preInit runs before super.onResume; if it calls startInstruction the activity is
        // finishing, but the rest of this method still runs.
        preInit();
        super.onResume();

        // The picker prompt is skipped on first use, since preInit has already sent first-time
        // users to the instruction screen.
        if (!SimejiPreference.isFirstUse(this)) {
            showInputMethodPicker();
        }
        AdFilterHelper.getInstance().updateData();

        // When a provider exists and filter() returns false, addAd gets a null view and position
        // -1, the same call onDestroy makes.
        if (mAdProvider != null && !mAdProvider.filter() && mAdapter != null) {
            mAdapter.addAd(null, -1);
        }

        // Runs last because it adds or removes a row in mAdapter, which init has already created.
        initToolbox();
    }

    /**
     * Rechecks on each resume whether the toolbox may show and updates the mushroom header icon
     * and text to match. In toolbox mode the manual page moves into the list as mManualItem: a
     * first resume with true adds the row, a second resume with true sees a non-null item and adds
     * nothing, and a resume with false removes it and resets it to null.
     */
    private void initToolbox() {
        mShowToolbox = ToolboxFacade.canShowInSetting(getApplicationContext());
        ImageView image = (ImageView) findViewById(R.id.setting_main_mushroom_icon);
        TextView text = (TextView) findViewById(R.id.activity_setting_main_mushroom);
        if (mShowToolbox) {
            image.setImageResource(R.drawable.activity_setting_main_toolbox_icon);
            text.setText(R.string.ad_toolbox_setting_text);
            if (mManualItem == null) {
                mManualItem = new SettingListItem();
                mManualItem.title = getString(R.string.preference_mushroom_menu);
                mManualItem.iconLeft = R.drawable.setting_icon_about20;
                mManualItem.click = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SettingMainActivity.this, SimejiWebViewActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.setData(Uri.parse("http://keyboard-app.example/blog/manuals_android"));
                        UserLog.addCount(659);
                        SettingMainActivity.this.startActivity(intent);
                    }
                };
                mAdapter.addSettingData(mManualItem);
            }
            UserLog.addCount(922);
        } else {
            image.setImageResource(R.drawable.activity_setting_main_mushroom_icon);
            text.setText(R.string.preference_mushroom_menu);
            if (mManualItem != null) {
                mAdapter.removeSettingData(mManualItem);
                mManualItem = null;
            }
        }
    }

    private void init() {
        // Every header row uses the same mClick listener, which tells them apart by view id.
        LinearLayout ll = (LinearLayout) findViewById(R.id.setting_main_keyboard);
        ll.setOnClickListener(mClick);
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.setting_main_skin);
        ll1.setOnClickListener(mClick);
        skinContainer = (FrameLayout) findViewById(R.id.setting_main_skin_container);
        mSkin = (ImageView) findViewById(R.id.gallery_icon);
        // MODE_MULTI_PROCESS makes the preference file reload values written by other processes of
        // the app.
        SharedPreferences baiduPreferences = getSharedPreferences("SHARED_PROCESS_PREFERENCE_NAME", Context.MODE_MULTI_PROCESS);
        // A missing flag counts as true. When it is false the skin mark is cleared for good; when
        // true, the badge shows only while key_markshow is still true, so a fresh install shows it
        // and a skin tap later hides it.
        boolean first = baiduPreferences.getBoolean("MYSKIN_LOCALSKIN_HOT_MARK", true);
        if (!first) {
            SimejiPreference.save(getApplicationContext(), "key_markshow", false);
        } else {

            if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_markshow", true)) {
                BadgeView mark = (BadgeView) skinContainer.getChildAt(1);
                if (mark != null) {
                    mark.show();
                }
            }
        }

        LinearLayout ll2 = (LinearLayout) findViewById(R.id.setting_main_dict);
        ll2.setOnClickListener(mClick);
        LinearLayout ll3 = (LinearLayout) findViewById(R.id.setting_main_assist);
        ll3.setOnClickListener(mClick);
        LinearLayout ll4 = (LinearLayout) findViewById(R.id.setting_main_mushroom);
        ll4.setOnClickListener(mClick);
        LinearLayout ll5 = (LinearLayout) findViewById(R.id.setting_main_about);
        ll5.setOnClickListener(mClick);

        mListView = (ListView) findViewById(R.id.activity_setting_main_list);
        mAdapter = new SettingListAdapter(getApplicationContext());
        mListView.setAdapter(mAdapter);
        // getList runs on the UI thread here and builds the rows with their current new-mark
        // states.
        mAdapter.setData(getList());

        // Concatenating with an empty string turns the boolean result into the logged text.
        Logging.D(TAG, ""
                + SimejiPreference.load(App.instance, "cloud_fb_ad_switch_setting", true, true));
        // On SDK 8 and below the method returns before any ad setup, so mAdProvider stays null and
        // the ad steps in onResume and onDestroy are skipped.
        if (Build.VERSION.SDK_INT <= 8) {
            return;
        }

        mAdProvider = new MobulaAdProvider(this, 10098);

        // The load listener is registered only when filter() returns true; otherwise the provider
        // is kept without loading, and onDestroy still releases it.
        if (mAdProvider == null || !mAdProvider.filter()) {
            return;
        }

        // Results that are not a NativeAd are ignored; the view work is posted with runOnUiThread
        // because the adapter and views must be changed on the UI thread.
        mAdProvider.registLoadedEvent(new IAdEvent() {
            @Override
            public void event(final Object ad) {
                if (!(ad instanceof NativeAd)) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecks the provider because onDestroy may have released it and set it
                        // to null before this runnable runs.
                        if (mAdProvider != null) {
                            View view = mAdProvider.buildAdView();
                            if (view != null && mAdapter != null) {
                                mAdProvider.showAd(view);
                                // The ad view goes into the list at position 1, below the first
                                // row.
                                mAdapter.addAd(view, 1);
                            }
                        }
                    }
                });
            }
        });

        // Loading starts only after the listener is registered, so the loaded event has a
        // receiver.
        mAdProvider.loadAd();
    }

    /**
     * Builds a hidden, full-width container with a light grey background; it uses
     * AbsListView.LayoutParams because views inside a ListView need that params type.
     */
    private RelativeLayout getAdContainerView() {
        RelativeLayout ad = new RelativeLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        ad.setLayoutParams(params);
        ad.setBackgroundColor(0xFFF2F2F2);
        ad.setVisibility(View.GONE);

        return ad;
    }

    private void preInit() {
        KbdSizeAdjustUtils.getInstance(getApplicationContext());

        // Reaching the success point marks the guide as passed, so the isGuidePass check below
        // lets the user stay on this screen.
        if (SimejiPreference.isPassedSuccessPoint(getApplicationContext())) {
            SimejiPreference.setGuidePass(getApplicationContext());
        }
        // First use sets the static first-user flags, the flick toggle defaults and the last use
        // day. If no key_user_id is stored yet, flick_toggle is also turned on, and then the
        // instruction screen replaces this one.
        if (SimejiPreference.isFirstUse(this)) {
            ControlpanelUtil.mIsFirstUser = true;
            SimejiPreference.mIsFirstUser = true;
            SimejiPreference.setFlickToggleDuration(getApplicationContext(), 1000);
            SimejiPreference.setNewLongFlickToggleUser(getApplicationContext(), true);
            SimejiPreference.setLastUseDay(this);
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(SettingMainActivity.this);
            String uid = pref.getString("key_user_id", null);
            if (uid == null) {
                SharedPreferences.Editor editorPref = pref.edit();
                editorPref.putBoolean("flick_toggle", true);
                // commit writes the preference synchronously, before startInstruction finishes
                // this activity.
                editorPref.commit();
            }
            startInstruction();
        }
        else if (!SimejiPreference.isGuidePass(this)) {
            startInstruction();
        }
        //for UU
        else {
            // Only users who stay on this screen reach this branch, which records the UU value and
            // applies the red marks to the main layout.
            UserLog.setUU(38);
            LinearLayout main = (LinearLayout) findViewById(R.id.activity_setting_main);
            RedMarkManager.getInstance().mark(getApplicationContext(), main);
        }
    }

    /**
     * Starts the instruction screen and finishes this one, so Back does not return to settings;
     * preInit checks again the next time settings opens.
     */
    private void startInstruction() {
        Intent it = new Intent();
        it.setClass(this, InstructionActivity.class);
        startActivity(it);
        finish();
    }

    private void showInputMethodPicker() {
        // The prompt appears only when the static check in the util class returns false.
        if (!BaiduSimeji.isSimejiInputMethod(this)) {
            if (mSelectInputDialog == null) {
                AlertDialog.Builder builder;
                // The builder constructor that takes a theme exists only from API 11, so SDK 10
                // and below use the plain one.
                if (Build.VERSION.SDK_INT <= 10) {
                    builder = new AlertDialog.Builder(this);
                } else {
                    builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                }
                mSelectInputDialog = builder.setTitle(getString(R.string.method_picker_popup_title))
                        .setMessage(getString(R.string.method_picker_popup_content))
                        .setNegativeButton(
                                getString(R.string.method_picker_popup_nagetivebutton),
                                new DialogInterface.OnClickListener() {
                                    // The negative button does nothing beyond the dialog's default
                                    // dismissal.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .setPositiveButton(
                                getString(R.string.method_picker_popup_positivebutton),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The system picker is posted with a 100 ms delay, which
                                        // handleMessage then opens on the UI thread.
                                        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_INPUT_METHOD_PICKER, 100);
                                        UserLog.addCount(91);
                                    }
                                }).create();
            }
            // The isShowing check stops a second show on repeated resumes; any exception thrown by
            // show is printed and the activity carries on.
            if (!mSelectInputDialog.isShowing()) {
                UserLog.addCount(89);
                try {
                    mSelectInputDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds the seven list rows in a fixed order: cloud services, stamps, ranking, cloud
     * conversion, user agreement, feedback and info. A row's new mark comes from a preference
     * flag, a BadgeManager count or a RedMarkManager entry; its click clears that source, sets
     * isShowNewMark false and calls notifyDataSetInvalidated to redraw. Rows are final locals so
     * their listeners can change their own mark.
     */
    private java.util.List<SettingListItem> getList() {
        java.util.List<SettingListItem> list = new ArrayList<SettingListItem>();
        final SettingListItem cloudServiceli = new SettingListItem();
        cloudServiceli.title = getString(R.string.setting_cloud_services);
        cloudServiceli.iconLeft = R.drawable.setting_icon_cloudservices_2;
        // While the cloud-services first-in flag is still set, this row shows its mark and the
        // ranking first-in flag is saved false before the ranking row reads it below.
        if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_cloud_services_first_in_flag", true)) {
            cloudServiceli.isShowNewMark = true;
            SimejiPreference.save(getApplicationContext(), "key_ranking_first_in_flag", false);
        }
        cloudServiceli.click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(SettingMainActivity.this, 771);
                if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_cloud_services_first_in_flag", true)) {
                    SimejiPreference.save(getApplicationContext(), "key_cloud_services_first_in_flag", false);
                }
                Intent intent = new Intent(SettingMainActivity.this, SimejiCloudServicesActivity.class);
                intent.putExtra("key_isfromsetting", true);
                startActivity(intent);
                cloudServiceli.isShowNewMark = false;
                mAdapter.notifyDataSetInvalidated();
            }
        };
        list.add(cloudServiceli);

        SettingListItem stampItem = new SettingListItem();
        stampItem.title = getString(R.string.stamp_title);
        stampItem.iconLeft = R.drawable.setting_icon_stamp;
        stampItem.click = new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLog.addCount(1113);
                startActivity(new Intent(SettingMainActivity.this, StampManagerActivity.class));

            }
        };
        list.add(stampItem);

        final SettingListItem rankingli = new SettingListItem();
        rankingli.title = getString(R.string.setting_ranking_title);
        rankingli.iconLeft = R.drawable.setting_icon_ranking20;
        rankingli.summary = getString(R.string.setting_ranking_summary);

        // The ranking mark shows if its first-in flag is still true or the ranking badge count is
        // above zero.
        if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_ranking_first_in_flag", true)
                || BadgeManager.getInstance().get("BADGE_KEY_RANKING_SYSTEM") > 0) {
            rankingli.isShowNewMark = true;
        }

        rankingli.click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(451);
                if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_ranking_first_in_flag", true)) {
                    SimejiPreference.save(getApplicationContext(), "key_ranking_first_in_flag", false);
                }
                // The click clears the first-in flag, the mark and the badge, then sets the
                // keyboard refresh flag.
                Intent intent = new Intent(SettingMainActivity.this, RankingActivity.class);
                intent.putExtra("currentPage", 0);
                rankingli.isShowNewMark = false;
                mAdapter.notifyDataSetInvalidated();
                startActivity(intent);
                BadgeManager.getInstance().remove("BADGE_KEY_RANKING_SYSTEM");
                SimejiPreference.setIsKeyboardRefresh(getApplicationContext(), true);
            }
        };
        list.add(rankingli);

        final SettingListItem sli = new SettingListItem();
        sli.title = getString(R.string.setting_convert_cloud);
        sli.summary = getString(R.string.setting_convert_cloudsummary);
        sli.iconLeft = R.drawable.setting_icon_cloud20;
        // The mark is stored in RedMarkManager under the cloud_icon id, which the click removes.
        if (RedMarkManager.getInstance().isSettingMainListShowMark(getApplicationContext(), R.id.cloud_icon)) {
            sli.isShowNewMark = true;
        }
        sli.click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(344);
                Intent intent = new Intent(SettingMainActivity.this, SettingCloudActivity.class);
                intent.putExtra("key_isfromsetting", true);
                startActivity(intent);
                sli.isShowNewMark = false;
                mAdapter.notifyDataSetInvalidated();
                RedMarkManager.getInstance().removeId(getApplicationContext(), R.id.cloud_icon);
            }
        };
        list.add(sli);

        final SettingListItem agreementsli = new SettingListItem();
        agreementsli.iconLeft = R.drawable.setting_icon_termsofuser;
        agreementsli.title = getString(R.string.setting_user_agreement);
        agreementsli.iconRight = R.drawable.setting_mark_outside;
        // A missing flag counts as true, so the agreement row is marked until it is first opened.
        if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_user_agreements_first_in_flag", true)) {
            agreementsli.isShowNewMark = true;
        }

        agreementsli.click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(1111);

                if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_user_agreements_first_in_flag", true)) {
                    SimejiPreference.save(getApplicationContext(), "key_user_agreements_first_in_flag", false);
                }
                agreementsli.isShowNewMark = false;
                mAdapter.notifyDataSetInvalidated();

                Intent intent = new Intent(getApplicationContext(), SimejiWebViewActivity.class);
                intent.setData(Uri.parse("http://keyboard-app.example/privacy/termofuse.html"));
                startActivity(intent);
            }
        };
        list.add(agreementsli);

        final SettingListItem feedbackSli = new SettingListItem();
        feedbackSli.title = getString(R.string.setting_about_feedback_title);
        feedbackSli.iconLeft = R.drawable.setting_icon_feedback20;
        // Uses the feedback_icon red mark, which the click removes after opening the feedback
        // dialog.
        if (RedMarkManager.getInstance().isSettingMainListShowMark(getApplicationContext(), R.id.feedback_icon)) {
            feedbackSli.isShowNewMark = true;
        }
        feedbackSli.click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(387);
                openFeedbackDialog();
                feedbackSli.isShowNewMark = false;
                mAdapter.notifyDataSetInvalidated();
                RedMarkManager.getInstance().removeId(getApplicationContext(), R.id.feedback_icon);
            }
        };
        list.add(feedbackSli);
        final SettingListItem funInfosli = new SettingListItem();
        funInfosli.iconLeft = R.drawable.setting_icon_about20;
        funInfosli.title = getString(R.string.behind_menu_ad_info);
        funInfosli.summary = getString(R.string.setting_mushroom_adsummary);
        funInfosli.iconRight = R.drawable.setting_mark_outside;
        // The info mark shows if the app recommendation preference is set or the info badge count
        // is above zero.
        if (SimejiPreference.getAppRecommendation(getApplicationContext())
                || BadgeManager.getInstance().get("BADGE_KEY_INFO_SYSTEM") > 0) {
            funInfosli.isShowNewMark = true;
        }
        funInfosli.click = new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLog.addCount(388);
                Intent intent = new Intent(SettingMainActivity.this, SlideInfoActivity.class);
                // The click clears the recommendation preference, the feature flag, the mushroom
                // status and the info badge, then sets the keyboard refresh flag.
                SimejiPreference.setAppRecommendation(getApplicationContext(), false);
                if (SimejiPreference.getBooleanPreference(getApplicationContext(), "key_app_recommendation_feature_flag", false)) {
                    SimejiPreference.save(getApplicationContext(), "key_app_recommendation_feature_flag", false);
                    SimejiPreference.setAppRecommendationFeature(getApplicationContext(), false);
                }
                RecommendationUtil.updateMushroomStatus(false);
                funInfosli.isShowNewMark = false;
                mAdapter.notifyDataSetInvalidated();
                SettingMainActivity.this.startActivity(intent);
                funInfosli.isShowNewMark = false;
                mAdapter.notifyDataSetInvalidated();
                BadgeManager.getInstance().remove("BADGE_KEY_INFO_SYSTEM");
                SimejiPreference.setIsKeyboardRefresh(getApplicationContext(), true);
            }
        };
        list.add(funInfosli);
        return list;
    }

    @Override
    protected void onDestroy() {
        // Releases and nulls the ad provider, so a loaded-ad runnable that runs later finds null
        // and adds nothing.
        if (mAdLayout != null) {
            mAdLayout.removeAllViews();
            mAdLayout = null;
        }

        if (mAdProvider != null) {
            mAdProvider.releaseAd();
            mAdProvider = null;
        }

        if (mAdapter != null) {
            mAdapter.addAd(null, -1);
        }

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (mSelectInputDialog != null && mSelectInputDialog.isShowing()) {
            mSelectInputDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_OPEN_FEEDBACK, false)) {
            openFeedbackDialog();
        }
    }

    /**
     * Makes the dialog on first use with the setting_dialog style. clear and show run only when it
     * is not already showing, so a second request, such as a repeat intent, keeps what the user
     * has typed.
     */
    private void openFeedbackDialog() {
        if (mFeedbackDialog == null) {
            mFeedbackDialog = new DialogFeedback(this, R.style.setting_dialog);
        }

        if (!mFeedbackDialog.isShowing()) {
            mFeedbackDialog.clear();
            mFeedbackDialog.show();
        }
    }

    /**
     * Builds the rows with getList in doInBackground and hands them to the adapter in
     * onPostExecute, which runs on the UI thread.
     */
    public class SettingListTask extends AsyncTask<String, Void, java.util.List<SettingListItem>> {
        @Override
        protected java.util.List<SettingListItem> doInBackground(String... params) {
            return getList();
        }

        @Override
        protected void onPostExecute(java.util.List<SettingListItem> result) {
            mAdapter.setData(result);
        }
    }

}
