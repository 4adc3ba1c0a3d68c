/*
 * Builds the keyboard's quick-settings panel as a grid of SettingItem tiles, four to a row.
 * getInputView inflates the layout, fills mItems through loadSettingItems, wraps them in
 * SettingMenuAdapter and lets loadData place each adapter view into horizontal rows of
 * mSettingMenu. A tile either flips a stored boolean preference (StatusSettingItem) or runs an
 * action. Most actions built here call finish() to close the panel, then act on the OpenWnn
 * service reached through the plus manager's connector. A second launch while the panel is showing
 * closes it. The pushed badge and the fake translation badge are cleared through onClicked, which
 * a preference-change listener can also trigger.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractLaunchableProvider;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.IProviderDisplayer;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.IStatistic;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.simeji.cloudinput.translation.CloudTranslationManager;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.newsetting.DialogConfirm;
import jp.obdanor.simeji.newsetting.SettingMainActivity;
import jp.obdanor.simeji.newsetting.dictionary.SettingDictionaryActivity;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class SettingProvider extends AbstractLaunchableProvider implements SharedPreferences.OnSharedPreferenceChangeListener, IStatistic {

    /**
     * Identifies this provider to the base class, which receives it in the constructor.
     */
    public final static String KEY = "com.talrabex.android.input.riyu.plus.provider.setting";

    /**
     * Tiles per row in loadData. The last row is padded with empty views up to this count, so its
     * tiles keep the same width as the tiles in full rows.
     */
    private static final int COUNT_ROW_ITEM = 4;
    /**
     * Tiles in display order. Rebuilt on every getInputView call and read by the adapter and
     * onUpdateTheme.
     */
    private List<SettingItem> mItems;
    private BaseAdapter mAdapter;
    private View mRootView;
    /**
     * Handed, together with mQuickContent, to each item's getView through the adapter.
     */
    private ViewGroup mSettingMain;
    private LinearLayout mSettingMenu;
    private ViewGroup mQuickContent;

    public SettingProvider(IPlusManager plusManager) {
        super(plusManager, KEY);
        // Asks the displayer for the small window size.
        setWindownSizeFlag(IProviderDisplayer.WINDOWN_FLAG_SMALL_SIZE);
    }

    public Drawable getLauncherIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.compane_setting);
    }

    public CharSequence getLauncherLabel(Context context) {
        return null;
    }

    /**
     * Key of the server-pushed badge. onClicked removes it and getBadgeCount checks it.
     */
    public static final String SERVER_PUSH_BADGE_KEY = "compane_setting";

    @Override
    public void onClicked() {
        // The pushed badge is always removed. The badge animation is cleared only when the fake
        // translation badge is not due, so that badge stays visible while the preference still
        // asks for it.
        BadgeManager.getInstance().removePushBadge(SERVER_PUSH_BADGE_KEY);

        if (!SimejiPreference.showFakeTranslactionBadge(getPlusManager().getContext())) {
            // The badge view is held through a reference that may itself be null or already
            // cleared, so both are checked.
            if (getBadgeViewRef() != null && getBadgeViewRef().get() != null) {
                getBadgeViewRef().get().setBadgeAnimation(null, 0);
            }
        }
    }

    /**
     * Inflates a new view tree on every call and replaces the stored views and item list, so
     * onUpdateTheme only restyles the latest tree.
     */
    public View getInputView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.provider_setting, null);
        mSettingMain = (ViewGroup) mRootView.findViewById(R.id.setting_main);
        mSettingMenu = (LinearLayout) mRootView.findViewById(R.id.setting_menu);
        mQuickContent = (ViewGroup) mRootView.findViewById(R.id.quick_content);
        mRootView.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getQuickSettingBackgroundColor(getPlusManager().getContext()));
        // Items must exist before the adapter is built, because loadData reads the adapter's count
        // immediately.
        loadSettingItems(getPlusManager());
        mAdapter = new SettingMenuAdapter();
        loadData(mSettingMenu, mAdapter);
        return mRootView;
    }

    @Override
    public void onLaunch() {
        // If the displayer already shows this provider, launching again acts as a toggle and
        // closes it; otherwise the base class opens it.
        IProviderDisplayer displayer = PlusManager.getInstance().getProviderDisplayer();
        if (displayer != null && displayer.getCurrentProvider() == this) {
            PlusManager.getInstance().closeCurrentProvider();
        } else {
            super.onLaunch();
        }
    }

    /**
     * Lays the tiles out by hand in rows of COUNT_ROW_ITEM. For example, with 10 items, indexes 0,
     * 4 and 8 each start a new row, giving three rows; the last row holds two tiles plus two blank
     * views.
     */
    private void loadData(ViewGroup setting_menu, BaseAdapter adapter) {
        // Without a menu or an adapter nothing is added.
        if (setting_menu == null || adapter == null)
            return;
        // A width of zero with weight 1 splits each row evenly among its children.
        LinearLayout.LayoutParams item_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        item_param.weight = 1;
        int count = adapter.getCount();
        LinearLayout row = null;
        for (int index = 0; index < count; index++) {
            // Index 0 always starts a row, so row is set before the first addView below.
            if (index % COUNT_ROW_ITEM == 0) {
                row = new LinearLayout(setting_menu.getContext());
                setting_menu.addView(row);
            }
            // No convertView is passed, so every tile view is created fresh.
            View item = adapter.getView(index, null, row);
            row.addView(item, item_param);
        }
        // row stays null when the adapter is empty, and then no padding is added.
        if (row != null) {
            int size = row.getChildCount();
            for (int i = size; i < COUNT_ROW_ITEM; i++) {
                View holder = new View(setting_menu.getContext());
                row.addView(holder, item_param);
            }
        }
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    protected int getBadgeCount() {
        // Returns 1 whenever the pushed badge is active. Otherwise it returns 1 only when the fake
        // translation badge preference is set and translation is not paid. In that case it
        // registers this provider for preference changes, so onSharedPreferenceChanged can later
        // clear the badge. Every other case yields 0.
        int count = 0;

        if (!BadgeManager.getInstance().isFromBadge(SERVER_PUSH_BADGE_KEY)) {
            if (SimejiPreference.showFakeTranslactionBadge(getPlusManager().getContext())) {
                if (!CloudTranslationManager.getInstance().isPayed()) {
                    count = 1;
                    SimejiPreference.registerOnSharedPreferenceChangeListener(getPlusManager().getContext(), this);
                }
            }
        } else {
            count = 1;
        }
        return count;
    }


    /**
     * Rebuilds mItems in the order the grid shows them. Each listener captures plusManager and
     * context, and looks up OpenWnn again at click time because the service may be absent.
     */
    private void loadSettingItems(final IPlusManager plusManager) {
        final Context context = plusManager.getContext();
        mItems = new ArrayList<>();

        // Cloud input tile, stored under opt_cloud_engine with default false. Its third argument
        // is the negated opt_secret_mode flag, so it is false while secret mode is on. The last
        // argument is a toast text resource.
        mItems.add(new DisableTipStatusSettingItem(R.drawable.con_setting_cloud, R.string.provider_setting_item_title_cloud_input, !SimejiPreference.getBooleanPreference(context, "opt_secret_mode", false), "opt_cloud_engine", false, R.string.safe_toast_disable_text).setOnStatusChangedListener(new StatusSettingItem.IOnStatusChangedListener() {
            @Override
            public void onStatusChanged(StatusSettingItem item, boolean status) {
                // Both branches set the static cloud flag that candidate views read. They refresh
                // the engine environment with the current editor's package name and the word log
                // state, but only when an editor is attached.
                if (status) {
                    UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_CLOUD);
                    UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_CLOUD_INPUT_ON);
                    TextCandidatesViewManager.mCloudEngine = true;
                    OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                    if (openWnn != null && openWnn.getCurrentInputEditorInfo() != null) {
                        BaiduImeEngine.setEnvironment(openWnn.getCurrentInputEditorInfo().packageName, true, openWnn.mWordLog.isLogOn());
                    }
                    Toast.makeText(context, R.string.provider_setting_toast_cloud_input_on, Toast.LENGTH_SHORT).show();
                } else {
                    UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_CLOUD_OFF);
                    UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_CLOUD_INPUT_OFF);
                    TextCandidatesViewManager.mCloudEngine = false;
                    OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                    if (openWnn != null && openWnn.getCurrentInputEditorInfo() != null) {
                        BaiduImeEngine.setEnvironment(openWnn.getCurrentInputEditorInfo().packageName, false, openWnn.mWordLog.isLogOn());
                    }
                    Toast.makeText(context, R.string.provider_setting_toast_cloud_input_off, Toast.LENGTH_SHORT).show();
                }
                // Closes the panel after every toggle, whichever way it went.
                finish();
            }
        }));


        mItems.add(new KeyboardSettingItem());

        // Keep "flick_only" as the inverse of "flick_toggle"
        SimejiPreference.save(context, "flick_only", !SimejiPreference.getBooleanPreference(context, "flick_toggle", true));

        // Flick-only tile. The listener writes the opposite value to flick_toggle and sends
        // CHANGE_KEYBOARD so the keyboard reloads in the new mode. For example, turning the tile
        // off (status false) saves flick_toggle as true. Both the save and the event need a live
        // OpenWnn.
        mItems.add(new StatusSettingItem(R.drawable.con_setting_flick, R.string.provider_setting_item_title_flick_only, true, "flick_only", false).setOnStatusChangedListener(new StatusSettingItem.IOnStatusChangedListener() {
            @Override
            public void onStatusChanged(StatusSettingItem item, boolean status) {
                if (status) {
                    // fromFlickToggleGuide is read at tap time, so it must be set before the user
                    // taps.
                    if (fromFlickToggleGuide)
                        UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY_FROM_GUIDE);

                    UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY);
                    OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                    if (openWnn != null) {
                        SimejiPreference.save(openWnn, "flick_toggle", false);
                        openWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
                    }
                    Toast.makeText(context, R.string.provider_setting_toast_flick_only_on, Toast.LENGTH_SHORT).show();
                    UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_FLICK_ONLY_ON);
                } else {
                    if (fromFlickToggleGuide)
                        UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY_FROM_GUIDE);

                    UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY);
                    OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                    if (openWnn != null) {
                        SimejiPreference.save(openWnn, "flick_toggle", true);
                        openWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
                    }
                    Toast.makeText(context, R.string.provider_setting_toast_flick_only_off, Toast.LENGTH_SHORT).show();
                    UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_FLICK_ONLY_OFF);
                }
                finish();
            }

        }));

        // Width tile. It does anything only in portrait: if align mode is 0 it enters
        // right-aligned mode, and any other value returns the keyboard to full width.
        mItems.add(new SettingItem(R.drawable.con_setting_width, R.string.provider_setting_item_title_left_right, true, new View.OnClickListener() {
            public void onClick(View v) {
                UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_WIDTH);
                OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                if (openWnn != null) {
                    int orientation = openWnn.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The panel is closed before the keyboard layout changes.
                        finish();
                        UserLog.addCount(UserLog.INDEX_POPUPSETTING_PLACE);
                        if (KbdSizeAdjustUtils.getInstance().getKbdAlignMode() == 0) {
                            enterKbdAlignMode(openWnn);
                        } else {
                            leaveKbdAlignMode(openWnn);
                        }
                    }
                }
            }
        }));
        // Dictionary tile. NEW_TASK is required because the activity is started from the input
        // method service rather than from an activity.
        mItems.add(new SettingItem(R.drawable.con_setting_userdictionary, R.string.provider_setting_item_title_dictionary, true, new View.OnClickListener() {
            public void onClick(View v) {
                UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_CUSTOME_DICTIONARY);
                OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                if (openWnn != null) {
                    finish();
                    Intent intent = new Intent(openWnn.getApplicationContext(), SettingDictionaryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openWnn.startActivity(intent);
                }
            }
        }));

        // Height tile. If align mode is active, the default height is restored and align mode is
        // left first, so the size adjuster opens on a full-width keyboard.
        mItems.add(new SettingItem(R.drawable.con_setting_height, R.string.provider_setting_item_title_height, true, new View.OnClickListener() {
            public void onClick(View v) {
                OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                if (openWnn == null)
                    return;

                finish();
                UserLog.addCount(UserLog.INDEX_POPUPSETTING_KEYBOARDSIZE);
                UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_HEIGHT);
                int aligmode = KbdSizeAdjustUtils.getInstance().getKbdAlignMode();
                if (aligmode != 0) {
                    KbdSizeAdjustUtils.setDefaultHeight(openWnn.getApplicationContext());
                    leaveKbdAlignMode(openWnn);
                }
                openWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.OPEN_ADJSUT_KBD_SIZE));
            }
        }));

        // Kaomoji tile, default true. Turning it off shows a confirmation dialog only the first
        // time; its flag is saved as false before the dialog opens, so later turn-offs show a
        // toast instead.
        mItems.add(new StatusSettingItem(R.drawable.setting_kao_switch_icon, R.string.setting_kaomoji_switch, true, "opt_input_kaomoji", true).setOnStatusChangedListener(new StatusSettingItem.IOnStatusChangedListener() {
            @Override
            public void onStatusChanged(StatusSettingItem item, boolean status) {
                UserLog.addCount(UserLog.INDEX_SETTING_SWITCH_KAOMOJI);
                OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                if (openWnn != null) {
                    if (status) {
                        Toast.makeText(context, R.string.setting_kaomoji_toast_on, Toast.LENGTH_SHORT).show();
                    } else {
                        boolean showKaoConfirmDialog = SimejiPreference.getBooleanPreference(context, "key_show_kaomoji_confirm_dialog", true);
                        if (showKaoConfirmDialog) {
                            SimejiPreference.save(context, "key_show_kaomoji_confirm_dialog", false);
                            DialogConfirm dialogConfirm = DialogConfirm.buildKaomojiDialog(context);
                            // With no activity available, the dialog window is attached to the
                            // keyboard view's window token as an attached dialog.
                            // FLAG_ALT_FOCUSABLE_IM inverts how the window interacts with the
                            // input method.
                            Window window = dialogConfirm.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.token = openWnn.getInputViewManager().getKeyboardView().getWindowToken();
                            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                            window.setAttributes(lp);
                            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialogConfirm.show();

                        } else {
                            Toast.makeText(context, R.string.setting_kaomoji_toast_off, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Inside the OpenWnn check, so the panel stays open when no service is
                    // connected.
                    finish();
                }
            }
        }));

        // Same pattern as the kaomoji tile, with its own one-time confirmation flag.
        mItems.add(new StatusSettingItem(R.drawable.setting_funny_convert_switch_icon, R.string.setting_funny_convert_switch, true, "opt_input_funny_convert", true).setOnStatusChangedListener(new StatusSettingItem.IOnStatusChangedListener() {
            @Override
            public void onStatusChanged(StatusSettingItem item, boolean status) {
                UserLog.addCount(UserLog.INDEX_SETTING_SWITCH_FUNNY_CONVERT);
                OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                if (openWnn != null) {
                    if (status) {
                        Toast.makeText(context, R.string.setting_funny_convert_toast_on, Toast.LENGTH_SHORT).show();
                    } else {
                        boolean showFunnyConfirmDialog = SimejiPreference.getBooleanPreference(context, "key_show_funny_convert_confirm_dialog", true);
                        if (showFunnyConfirmDialog) {
                            SimejiPreference.save(context, "key_show_funny_convert_confirm_dialog", false);
                            DialogConfirm dialogConfirm = DialogConfirm.buildFunnyConvertDialog(context);
                            Window window = dialogConfirm.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.token = openWnn.getInputViewManager().getKeyboardView().getWindowToken();
                            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                            window.setAttributes(lp);
                            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialogConfirm.show();

                        } else {
                            Toast.makeText(context, R.string.setting_funny_convert_toast_off, Toast.LENGTH_SHORT).show();
                        }
                    }
                    finish();
                }
            }
        }));

        mItems.add(new KeyTopColorSettingItem());

        // The translation tile is chosen from the paid state when the list is built; it changes
        // only when the list is rebuilt.
        loadTranslatctionSettingItem();

        // Share tile. It opens the installed client found by findTwitterClient, or falls back to
        // viewing BROWSER_URL in a browser when no client matches.
        mItems.add(new SettingItem(R.drawable.con_setting_twitter, R.string.provider_setting_item_title_twitter, true, new View.OnClickListener() {
            private static final String BROWSER_URL = "https://twitter.com/intent/tweet?related=simeji&text=Simeji\u306b\u5bfe\u3057\u3066\u3001\u7279\u5225\u306a\u611f\u60c5\u3092\u62b1\u3044\u3066\u3044\u307e\u3059\u3002&tw_p=tweetbutton&url=https:%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.talrabex.android.input.riyu%26referrer%3Dsimeji_twitter_001";
            private static final String SHARE_URL = "https:%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.talrabex.android.input.riyu%26referrer%3Dsimeji_twitter_001";

            @Override
            public void onClick(View v) {
                // The share activity is started before finish closes the panel.
                initShareIntent();
                finish();
                UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_TWITTER);
                UserLog.addCount(UserLog.INDEX_POPUPSETTING_TWEET);
            }

            private void initShareIntent() {
                Intent share = findTwitterClient();
                if (share == null) {
                    Uri uri = Uri.parse(BROWSER_URL);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    boolean found = true;
                    share.putExtra(Intent.EXTRA_SUBJECT, "Tweet");
                    // The client receives the message text with the store link appended.
                    share.putExtra(Intent.EXTRA_TEXT, "Simeji\u306b\u5bfe\u3057\u3066\u3001\u7279\u5225\u306a\u611f\u60c5\u3092\u62b1\u3044\u3066\u3044\u307e\u3059\u3002" + "https://play.google.com/store/apps/details?id=com.talrabex.android.input.riyu&referrer=simeji_twitter_001");

                    if (found) {
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(share);
                    }
                }
            }

            // Queries the activities that accept ACTION_SEND for image/jpeg, and pins the intent
            // to the first one whose package starts with a listed prefix. The outer loop runs over
            // prefixes, so the order of the array sets the priority. Returns null when nothing
            // matches.
            private Intent findTwitterClient() {
                final String[] twitterApps = {
                        "com.twitter.android",
                };
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.setType("image/jpeg");

                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (int i = 0; i < twitterApps.length; i++) {
                    for (ResolveInfo resolveInfo : list) {
                        String p = resolveInfo.activityInfo.packageName;
                        if (p != null && p.startsWith(twitterApps[i])) {
                            tweetIntent.setPackage(p);
                            return tweetIntent;
                        }
                    }
                }
                return null;
            }
        }));

        // Detail settings tile. It goes through an OpenWnn event when the service is present, and
        // otherwise starts SettingMainActivity directly with NEW_TASK.
        mItems.add(new SettingItem(R.drawable.con_setting_detail, R.string.provider_setting_item_title_setting_detail, true, new View.OnClickListener() {
            public void onClick(View v) {
                OpenWnn openWnn = plusManager.getPlusConnector().getOpenWnn();
                finish();
                UserLog.addCount(UserLog.INDEX_SETTING_PROVIDER_DETIAL_SETTING);
                if (openWnn != null) {
                    openWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.LAUNCH_SETTINGS));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(plusManager.getContext(), SettingMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    plusManager.getContext().startActivity(intent);
                }
            }
        }));

    }

    /**
     * The paid check picks the real translation tile or the fake one.
     */
    private void loadTranslatctionSettingItem() {
        if (CloudTranslationManager.getInstance().isPayed()) {
            mItems.add(new TranslationSettingItem());
        } else {
            mItems.add(new FakeTranslationSettingItem());
        }
    }

    /**
     * Stores right alignment, refreshes the keyboard so it picks up the stored mode, then opens
     * the align layout. leaveKbdAlignMode mirrors this with full alignment and the close event.
     */
    private void enterKbdAlignMode(OpenWnn openWnn) {
        KbdSizeAdjustUtils.alignRight(openWnn.getApplicationContext(), true);
        KbdSizeAdjustUtils.refreshKbd(openWnn);
        openWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.OPEN_ALIGN_KBD_LAYOUT));
    }

    private void leaveKbdAlignMode(OpenWnn openWnn) {
        KbdSizeAdjustUtils.alignFull(openWnn.getApplicationContext());
        KbdSizeAdjustUtils.refreshKbd(openWnn);
        openWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CLOSE_ALIGN_KBD_LAYOUT));
    }

    /**
     * Reapplies the theme background, then has each item restyle its own views through
     * updateTheme, because loadData placed the tiles directly into rows.
     */
    public void onUpdateTheme() {
        super.onUpdateTheme();
        if (mRootView != null) {
            mRootView.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getQuickSettingBackgroundColor(getPlusManager().getContext()));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mItems != null) {
                Context context = getPlusManager().getContext();
                for (SettingItem settingItem : mItems) {
                    settingItem.updateTheme(context);
                }
            }
        }
    }


    /**
     * Serves mItems to loadData. Each item builds its own view from the stored panel views, and
     * every position reports id 0.
     */
    private class SettingMenuAdapter extends BaseAdapter {

        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        public SettingItem getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SettingItem item = getItem(position);
            return item.getView(convertView, parent, mSettingMain, mQuickContent);
        }

    }

    // True when the flick-only setting was opened from the flick guide
    protected boolean fromFlickToggleGuide = false;

    @Override
    public void statistic() {
        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH);
    }

    /**
     * When key_is_fake_translaction changes, this reruns onClicked, which removes the pushed badge
     * and clears the animation if the fake badge no longer applies.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("key_is_fake_translaction".equals(key)) {
            onClicked();
        }
    }
}
