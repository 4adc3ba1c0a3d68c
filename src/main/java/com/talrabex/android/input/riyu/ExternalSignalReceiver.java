/*
 * Receives broadcasts and dispatches on the intent action through one long if/else chain. Most
 * branches copy extras into preferences and then call a singleton (plus manager, ad facades,
 * red-mark and badge managers) so the new values are picked up. A few branches do the work
 * themselves: they start the heart service, queue an egg request task, answer a theme query with a
 * broadcast, register an external theme package in the local database, or add or remove a
 * user-dictionary word or kaomoji. The receiver keeps no fields besides string constants, so every
 * call starts fresh. All work runs inline in onReceive, except the egg request, which is handed to
 * the task manager.
 */
package com.talrabex.android.input.riyu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.InputViewPlusFactory;
import com.talrabex.android.input.riyu.framework.imp.plus.SearchAdPlus;
import com.talrabex.android.input.riyu.framework.imp.plus.UpdateDialogPlus;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.CloudServicePannelItem;
import com.talrabex.android.input.riyu.symbol.SymbolWord;
import com.talrabex.android.input.riyu.symbol.data.FaceSymbolDataManager;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.RecommendationUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.SkinUtils;
import com.talrabex.android.input.riyu.util.SwitchToSimejiUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obdanor.ime.engine.UserDictionaryOperation;
import jp.obdanor.simeji.AsyncTaskManager;
import jp.obdanor.simeji.ad.NendAdFacade;
import jp.obdanor.simeji.ad.SceneFacade;
import jp.obdanor.simeji.ad.popin.PopinFacade;
import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.ydn.YdnAdFacade;
import jp.obdanor.simeji.cloudservices.GuideToTranslate;
import jp.obdanor.simeji.cloudservices.guide.CloudWordGuider;
import jp.obdanor.simeji.database.SimejiExtAPKThemeDbHelper;
import jp.obdanor.simeji.egg.EggsData;
import jp.obdanor.simeji.egg.EggsRequestTask;
import jp.obdanor.simeji.heartservice.ExternalHeartService;
import jp.obdanor.simeji.logsession.LogUtil;
import jp.obdanor.simeji.redmark.RedMarkManager;
import jp.obdanor.simeji.theme.Theme;
import jp.obdanor.simeji.util.SimejiThemeUtils;

/**
 * Stateless receiver: every field is a string constant, so any broadcast can be handled in
 * isolation by whichever instance the system creates.
 */
public class ExternalSignalReceiver extends BroadcastReceiver {

    private static final String TAG = "ExternalSignalReceiver";

    /**
     * Public so other code can read the same preference keys that the update branch writes. The
     * strings equal the names of the incoming extras, so the flag and message text are stored
     * under the names they arrived with.
     */
    public static final String KEY_APPUPDATE = "key_appupdate";
    public static final String KEY_APPUPDATE_MESSAGE = "key_appupdatemessage";
    /**
     * Same string as the extra that the red-mark branch reads; that branch uses the literal rather
     * than this constant.
     */
    public static final String KEY_REDMARK = "key_markids";

    /**
     * Ask/answer pair: a broadcast with the ask action makes this receiver send the answer action,
     * carrying the current Japanese keyboard style and the simple-keytop setting.
     */
    private static final String ACTION_THEME_ASK = "com.talrabex.android.input.riyu.action.theme_ask";
    private static final String ACTION_THEME_ANSWER = "com.talrabex.android.input.riyu.action.theme_answer";
    /**
     * Its payload is a nested bundle under the extra "bundle", holding the package name, skin name
     * and keytop colour.
     */
    private static final String ACTION_APPLY_SKIN = "com.talrabex.android.input.riyu.action.apply_skin";
    /**
     * System boot broadcast; handled the same way as the start_service action, by starting the
     * heart service.
     */
    private static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
    private static final String ACTION_PACKAGE_ADDED= "android.intent.action.PACKAGE_ADDED";
    /**
     * Like apply_skin, but the theme package must pass the prefix, metadata and ID checks below
     * before the theme is stored and applied.
     */
    private static final String ACTION_APPLY_THEME = "com.talrabex.android.input.riyu.action.apply_theme";

    /**
     * Only packages whose name starts with this prefix are accepted as external theme packages;
     * any other name is dropped before a package lookup is made.
     */
    private static final String EXT_PACKAGENAME_PREX = "com.talrabex.android.input.riyu.";

    /**
     * Same string as the action tested in the local-word branch, so senders can build that intent
     * from this constant.
     */
    public static final String KEY_ADD_LOCALWORD = "com.baidu.input.action.add.localword";


    /**
     * Compares the action with each known string in turn; the first match wins, and an unknown
     * action falls through with no effect. Bundle getters return false, 0 or null for absent keys
     * unless a default is passed, and those fallbacks are usually saved as they are.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Constant-first comparison. The task is registered with the task manager under the name
        // EggsRequestTask, and the manager calls run() later, which starts the task.
        if ("com.baidu.input.action.egg_server_request".equals(action)) {
            final EggsRequestTask task = new EggsRequestTask();
            AsyncTaskManager.getInstance().push("EggsRequestTask", task, new AsyncTaskManager.IAsyncTaskExecute() {
                @Override
                public void run() {
                    task.execute();
                }
            });

        } else  if (action.equals("com.talrabex.android.input.riyu.action.REFRESH_SKIN")) {
            // The null check skips the refresh when no keyboard instance is available.
            OpenWnnSimeji simeji = OpenWnnSimeji.getInstance(context);
            if (simeji != null) {
                simeji.refreshSkin(context);
            }
        } else if (action.equals("com.baidu.input.action.change_cloud_preference")) {
            Bundle b = intent.getExtras();
            // A missing key reads as false, and that false is stored.
            boolean first_cloud = b.getBoolean("key_first_cloud");
            SimejiPreference.setFirstCloud(context, first_cloud);
        } else if (action.equals("com.baidu.input.action.new_skin")) {
            Bundle b = intent.getExtras();
            String content = b.getString("skininfo_content");
            SkinUtils.pushNotification(context, content);
        } else if (action.equals(ACTION_BOOT)) {
            // Calling startService on a service that is already running only delivers another
            // start request to it, so repeated boot or start broadcasts are harmless.
            Intent intentExt = new Intent(context, ExternalHeartService.class);
            context.startService(intentExt);


        } else if (action.equals("com.baidu.input.action.start_service")) {
            Intent intentExt = new Intent(context, ExternalHeartService.class);
            context.startService(intentExt);

        } else if (action.equals("com.baidu.input.action.change_user_rating")) {
            Bundle b = intent.getExtras();
            boolean user_rating = b.getBoolean("key_user_rating");
            SimejiPreference.setUserRating(context, user_rating);
        } else if (action.equals("com.baidu.input.action.recommendation_app")) {
            Bundle b = intent.getExtras();
            boolean recommendation_feature = b.getBoolean("recommendation_feature");
            RecommendationUtil.updateAppRecommendationFeature(context, recommendation_feature);
        } else if (action.equals("com.baidu.input.action.recommendation_app_status")) {
            Bundle b = intent.getExtras();
            boolean recommendation = b.getBoolean("recommendation");
            RecommendationUtil.updateAppRecommendationStatus(context, recommendation);
        } else if (action.equals("com.baidu.input.action.ex_english_keyboard")) {
            Bundle b = intent.getExtras();
            boolean ex_english_keyboard = b.getBoolean("ex_english_keyboard");
            SimejiPreference.setExEnglishKeyboard(context, ex_english_keyboard);
        } else if (action.equals("com.baidu.input.action.operation_content")) {
            Bundle b = intent.getExtras();
            String value = b.getString("value");
            SimejiPreference.setOperationContent(context, value);
        } else if (action.equals("com.baidu.input.action.switch_to_simeji")) {
            Bundle b = intent.getExtras();
            String switch_title = b.getString("switch_title");
            String switch_content = b.getString("switch_content");
            SwitchToSimejiUtil.pushNotification(context, switch_title, switch_content);
        }  else if (action.equals("com.baidu.input.action.set_default_keyboard")) {

            Bundle bundle = intent.getExtras();
            // Defaults when the server omits a key: Japanese keyboard 0, English keyboard 1,
            // beginner 0. Only the value 1 counts as beginner, so 2 is stored as false.
            int defaultJa = bundle.getInt("default_keyboard_ja", 0);
            int defaultEn = bundle.getInt("default_keyboard_en", 1);
            int isBeginner = bundle.getInt("default_keyboard_ja_simple", 0);

            SimejiPreference.setInstructionDefaultJa(context, defaultJa);
            SimejiPreference.setInstructionDefaultEn(context, defaultEn);
            SimejiPreference.setInstructionIsForBeginner(context, isBeginner == 1);

            Logging.D(TAG, "获取服务器默认键盘配置");
            // Marks that server defaults have arrived, even when every value fell back to its
            // default.
            SimejiPreference.setIsReceiveServer(context, true);

		} else if (action.equals(ACTION_APPLY_SKIN)) {

            // The payload sits in a nested bundle, not in the top-level extras; without that
            // bundle the broadcast is ignored.
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                Logging.D(TAG, "test if go to ACTION_APPLY_SKIN");
                String pkgName = bundle.getString("package_name");
                String themeName_p = bundle.getString("skin_name");
                String themeName_l = bundle.getString("skin_name");
                Logging.D(TAG, pkgName);
                // themeName_p and themeName_l both read skin_name, so they are either both null,
                // in which case nothing is applied, or both set.
                if ((themeName_p == null) && (themeName_l == null)) {

                } else {
                    Logging.D(TAG, themeName_p);
                    // An absent colour key reads as 0 and is passed on as 0.
                    int color = bundle.getInt("BUNDLE_KEY_PREVIEW_KEYTOP_COLOR");

                    SimejiThemeUtils.setSkin(context, pkgName, themeName_p, themeName_l, color);
                }
            }

		} else if (action.equals(ACTION_THEME_ASK)) {

			// The answer is a new broadcast, not a result on the incoming intent, so any receiver
			// registered for the answer action receives it.
			Intent i = new Intent(ACTION_THEME_ANSWER);
			Bundle b = new Bundle();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults used when the preferences were never written: keyboard_simeji_flick for the
            // style and true for the simple keytop.
            String jaKeyboardStyle = prefs.getString("keyboard_ja_style", "keyboard_simeji_flick");
            boolean isFlickSimpleKeytop = prefs.getBoolean("flick_simple_keytop", true);

			b.putString("ja_keyboard_style", jaKeyboardStyle);
			b.putBoolean("flick_simple_keytop", isFlickSimpleKeytop);
			i.putExtras(b);
			context.sendBroadcast(i);

		} else if (action.equals("com.baidu.input.action.textstamp")) {
            Bundle b = intent.getExtras();
            boolean textstamp_feature = b.getBoolean("textstamp_feature");
            RecommendationUtil.updateTextstampFeature(context, textstamp_feature);
        } else if (action.equals("com.baidu.input.action.refresh_mushroom")) {
            Bundle b = intent.getExtras();
            boolean mushroom_status = b.getBoolean("mushroom_status");
            // Only a false status is acted on: the live keyboard is refreshed if one exists, and
            // the preference is cleared. A true status changes nothing.
            if (!mushroom_status) {
                OpenWnnSimeji simeji = OpenWnnSimeji.getInstance();
                if (simeji != null) {
                    simeji.refreshMushroomStatus(false);
                }
                SimejiPreference.save(context, "key_mushroom", false);

            }
        } else if (action.equals("com.baidu.input.action.flick_toggle_duration")) {
            Bundle b = intent.getExtras();
            // Defaults to 1000 when absent. It is stored only for users whom the preference marks
            // as new long-flick-toggle users, so other users keep their current duration.
            int duration = b.getInt("flicktoggleduration", 1000);
            Logging.D(TAG, "获取服务器FlickToggle间隔时间:" + duration);
            if (SimejiPreference.isNewLongFlickToggleUser(context)) {
                SimejiPreference.setFlickToggleDuration(context, duration);
            }
        } else if (action.equals("com.baidu.input.action.banner_ads")) {
            Bundle b = intent.getExtras();
            boolean banner_ads_featuer = b.getBoolean("banner_ads_feature");
            SimejiPreference.save(context, "banner_ads_feature",
                    banner_ads_featuer);
        } else if (action.equals(ACTION_APPLY_THEME)) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                String pkgName = bundle.getString("theme_extpackage");
                // The prefix check runs before any package lookup; a bundle whose package name
                // fails it ends the broadcast silently.
                if (pkgName.startsWith(EXT_PACKAGENAME_PREX)) {
                    String theme_name = bundle.getString("theme_name");
                    String theme_id_tmp = bundle.getString("theme_id");
                    String theme_ids;
                    PackageManager pm;
                    ApplicationInfo appInfo = null;
                    try {
                        pm = context.getPackageManager();
                        // Metadata is filled in only with the GET_META_DATA flag. A package that
                        // is not installed throws NameNotFoundException, and the broadcast ends
                        // there.
                        appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A package without a meta-data block is only logged; nothing is stored or
                    // applied.
                    Bundle metaData = appInfo.metaData;
                    if (null != metaData) {
                        // The package lists its accepted theme IDs as one string in meta-data
                        // theme_id. The incoming ID only needs to appear inside that string as a
                        // substring.
                        theme_ids = metaData.getString("theme_id");
                        if (theme_ids == null) {
                            Logging.D(TAG, "no theme_ids");
                            return;
                        }

                        if (!theme_ids.contains(theme_id_tmp)) {
                            Logging.D(TAG, "no theme_ids");

                        } else {

                            // find() needs just eight consecutive hex digits somewhere in the ID;
                            // parseLong then requires the whole string to be hex.
                            Pattern p = Pattern.compile("[A-Fa-f0-9]{8}");
                            Matcher m = p.matcher(theme_id_tmp);
                            if (m.find()) {
                                int theme_id = 0;
                                try {
                                    // Example: "12FF3456" parses to 0x12FF3456. The int cast keeps
                                    // the low 32 bits, so "80FF0000" becomes negative but still
                                    // passes the mask test below. A value past Long.MAX_VALUE or
                                    // any non-hex character throws, and the broadcast is dropped.
                                    theme_id = (int) Long.parseLong(theme_id_tmp, 16);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                Theme theme = new Theme();
                                theme.setTheme_package(pkgName);
                                theme.setTheme_name(theme_name);
                                theme.setId(theme_id);
                                // Only IDs whose bits 16 to 23 are all set, that is hex digits
                                // three and four from the right equal FF, are stored and applied.
                                // 0x12FF3456 passes; 0x12345678 gives idHead 0x340000 and is
                                // ignored.
                                int idHead = theme_id & 0xff0000;
                                if (idHead == 0xff0000) {
                                    Logging.D(TAG, "tset ID " + theme_id_tmp);
                                    SimejiExtAPKThemeDbHelper userDB = new SimejiExtAPKThemeDbHelper(context);
                                    SQLiteDatabase db = userDB.getWritableDatabase();

                                    // The lookup comes first so that a repeated broadcast for the
                                    // same ID does not add a second row.
                                    if (!SimejiExtAPKThemeDbHelper.find(db, theme_id)) {
                                        SimejiExtAPKThemeDbHelper.add(db, theme);
                                    }
                                    // The database is closed before the theme is applied; setTheme
                                    // gets its values straight from the bundle, not from the
                                    // stored row.
                                    db.close();
                                    int color = bundle.getInt("BUNDLE_KEY_PREVIEW_KEYTOP_COLOR");

                                    SimejiThemeUtils.setTheme(context, pkgName, theme_name, theme_id, color);
                                }
                            }

                        }

                    } else {
                        Logging.D(TAG, "not metaData in it");
                    }
                }

            }
        } else if ("com.baidu.input.action.set_logsession_server".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Turning the switch off also deletes the dat0 file that LogUtil resolves under
                // /dat. Turning it on only saves the flag.
                boolean value = bundle.getBoolean("logsession_server");
                Logging.D(TAG, "服务器控制LogSession开关:" + value);
                SimejiPreference.save(context, "key_logsession_server", value);
                if (!value) {
                    File file = LogUtil.getFile(context, "/dat", "simeji.dat0");
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }
        } else if ("com.baidu.input.action.set_wordlog_server".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Same pattern as the log-session branch, but with its own preference key and the
                // dat1 file.
                boolean value = bundle.getBoolean("wordlog_server");
                Logging.D(TAG, "服务器控制LogSession开关:" + value);
                SimejiPreference.save(context, "key_wordlog_server", value);
                if (!value) {
                    File file = LogUtil.getFile(context, "/dat", "simeji.dat1");
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }
        } else if ("com.baidu.input.action.mushroom_justoneplanet".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean value = bundle.getBoolean("mushroom_justoneplanet_feature");
                Logging.D(TAG, "mushroom_justoneplanet_feature:" + value);
                SimejiPreference.save(context, "key_mushroom_justoneplanet", value);
            }
        } else if ("com.baidu.input.action.update".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean value = bundle.getBoolean("key_appupdate");
                String msg = bundle.getString("key_appupdatemessage");
                Logging.D(TAG, "key_appupdate: " + value);
                // Stored under the public keys declared above, so code elsewhere can read the flag
                // and message by those constants.
                SimejiPreference.save(context, KEY_APPUPDATE, value);
                SimejiPreference.save(context, KEY_APPUPDATE_MESSAGE, msg);

                // Each update broadcast registers a new update-dialog plus with the manager under
                // the id 8208.
                PlusManager.getInstance().register(new UpdateDialogPlus(PlusManager.getInstance()),
                        8208);

            }
        } else if ("com.baidu.input.action.redmark".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String greyId = bundle.getString("key_markids");
                // The same id string goes to both the red-mark manager and the badge manager. The
                // keyboard-refresh flag is then set so the keyboard is marked for refresh.
                RedMarkManager.getInstance().addId(context, greyId);

                BadgeManager.getInstance().addPushBadges(context, greyId);
                SimejiPreference.setIsKeyboardRefresh(context, true);

            }
        } else if ("com.baidu.input.action.fb.ad".equals(action)) {

            // Each extra is a string. Only the exact value "on" stores true, any other non-null
            // value stores false, and a missing extra leaves the stored preference unchanged. Some
            // extras are saved under a key that differs from the extra name they were read from.
            String key_80097 = intent.getStringExtra("FB_PLACEMENT_ID_SETTING");
            String key_80098 = intent.getStringExtra("574733579324468_600175020113657");
            String key_80099 = intent.getStringExtra("574733579324468_601090383355454");
            String key_80100 = intent.getStringExtra("574733579324468_601090466688779");
            String key_80101 = intent.getStringExtra("574733579324468_610902279040931");
            String key_80102 = intent.getStringExtra("FB_PLACEMENT_ID_AA_HISTORY");
            String key_80105 = intent.getStringExtra("574733579324468_616817728449386");
            String key_80106 = intent.getStringExtra("574733579324468_616817675116058");
            String key_80192 = intent.getStringExtra("574733579324468_673459569451868");
            String key_80193 = intent.getStringExtra("FB_PLACEMENT_ID_PANEL_ITEM");

            if (key_80097 != null) SimejiPreference.save(context, "sak_10098", key_80097.equals("on"), true);
            if (key_80098 != null) SimejiPreference.save(context, "574733579324468_600175020113657", key_80098.equals("on"), true);
            if (key_80099 != null) SimejiPreference.save(context, "574733579324468_601090383355454", key_80099.equals("on"), true);
            if (key_80100 != null) SimejiPreference.save(context, "574733579324468_601090466688779", key_80100.equals("on"), true);
            if (key_80101 != null) SimejiPreference.save(context, "574733579324468_610902279040931", key_80101.equals("on"), true);
            if (key_80102 != null) SimejiPreference.save(context, "sak_10097", key_80102.equals("on"), true);
            if (key_80192 != null) SimejiPreference.save(context, "574733579324468_673459569451868", key_80192.equals("on"), true);
            if (key_80193 != null) SimejiPreference.save(context, "sak_10096", key_80193.equals("on"), true);

        } else if ("com.baidu.input.action.add.localword".equals(action)) {
            Bundle bundle = intent.getExtras();
            // isAdd chooses between adding and deleting; stroke is the reading, candidate is the
            // word, and mId is an id kept on the symbol entry.
            boolean isAdd = bundle.getBoolean("isAdd");
            String reading = bundle.getString("stroke");
            String id = bundle.getString("mId");
            String word = bundle.getString("candidate");
            UserDictionaryOperation mUserDictionaryOperation;
            // A new dictionary operation object is created for each broadcast, with the
            // constructor flag true passed as it is.
            mUserDictionaryOperation = new UserDictionaryOperation(true);

            SymbolWord symbolWord = new SymbolWord();
            symbolWord.candidate = word;
            symbolWord.ext = id;

            if (isAdd) {//add word to libs and symbol
                // Kaomoji go to the liked-kaomoji list and skip the dictionary; all other words
                // are added with their reading. The delete path uses the same test, so a word must
                // be classified the same way to be removed again.
                if (FaceSymbolDataManager.isKaomoji(word)) {
                    FaceSymbolDataManager.LikeKaomojiDataManager.like(context, symbolWord);
                } else {
                    mUserDictionaryOperation.addWord(reading, word);
                }
            } else {//del word from libs and symbol
                if (FaceSymbolDataManager.isKaomoji(word)) {
                    FaceSymbolDataManager.LikeKaomojiDataManager.dislike(context, symbolWord);
                } else {
                    mUserDictionaryOperation.delWord(reading, word);
                }
            }
        } else if ("com.baidu.input.action.input_eggs".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean value = bundle.getBoolean("key_input_eggs");
                Logging.D(TAG, "key_input_eggs: " + value);
                SimejiPreference.save(context, "key_server_input_eggs", value);
                // updateFlag runs after the save, so any read of this preference inside it sees
                // the new value.
                EggsData.getInstance().updateFlag();
            }
        } else if ("com.baidu.input.action.mobilecore.ad".equals(action)) {
            // 从服务器控制MobileCore开关
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int type = bundle.getInt("key_mc_type", 0);
                int timeperdoc = bundle.getInt("key_mc_time", 0);
                // Defaults when absent: type 0, time 0, delay 2000, multiplier 20.0, interval 24
                // and popin off. The delay is saved under a key naming milliseconds.
                int delaydisplayseconds = bundle.getInt("key_delay_seconds", 2000);
                float multiplytimes = bundle.getFloat("key_multiply_times", 20.0F);
                int intervalhour = bundle.getInt("key_interval_hour", 24);
                boolean showpopin = bundle.getBoolean("key_show_popin", false);

                Logging.D(TAG, "key_mc_type: " + type + ",time:" + timeperdoc);
                SimejiPreference.save(context, "key_server_mcad_type", type);
                SimejiPreference.save(context, "key_server_mcad_time", timeperdoc);
                SimejiPreference.save(context, "key_server_mcad_delay_dispaly_milliseconds", delaydisplayseconds);
                SimejiPreference.save(context, "key_server_mcad_multiply_times", multiplytimes);
                SimejiPreference.save(context, "key_server_mcad_interval_hour", intervalhour);
                SimejiPreference.save(context, "key_server_mcad_show_popin", showpopin);

                // 重置展示策略
                SceneFacade.getInstance().resetData();
                // Both display-policy singletons are reset after all six values are saved.
                PopinFacade.getInstance().reset();
            }
        } else if ("com.baidu.input.action.admods.ad".equals(action)) {
            // 从服务器控制通栏广告开关
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing key saves false.
                boolean skinstore_first = bundle.getBoolean("admods_skinstore_first_in", false);

                Logging.D(TAG, "admods_skinstore_first_in: " + skinstore_first);
                SimejiPreference.save(context, "key_server_admod_skinstore_first_in", skinstore_first);
            }
        }
        else if ("com.baidu.input.action.toolbox.ad".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean toolbox_setting = bundle.getBoolean("toolbox_setting", false);
                Logging.D(TAG, "toolbox_setting: " + toolbox_setting);
                SimejiPreference.save(context, "key_server_toolbox_ad_setting", toolbox_setting);

                boolean toolbox_pannel = bundle.getBoolean("toolbox_pannel", false);
                Logging.D(TAG, "toolbox_pannel: " + toolbox_pannel);
                SimejiPreference.save(context, "key_server_toolbox_ad_pannel", toolbox_pannel);

                // The type is saved only when it is present, so a broadcast without it keeps the
                // previous type. The two switches above it instead fall back to false.
                String toolbox_type = bundle.getString("toolbox_ad");
                if (toolbox_type != null) {
                    Logging.D(TAG, "toolbox_type: " + toolbox_type);
                    SimejiPreference.save(context, "key_server_toolbox_ad_type", toolbox_type);
                }
            }
        } else if ("com.baidu.input.action.ad.panel".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing keys give false for the switch and 0 for the animation value; both are
                // saved before the ad update is requested.
                boolean key_ad_panel = bundle.getBoolean("key_ad_panel");
                Logging.D(TAG, "key_ad_panel: " + key_ad_panel);
                SimejiPreference.save(context, "key_server_ad_panel", key_ad_panel);
                int anime = bundle.getInt("key_ad_panel_anime");
                SimejiPreference.save(context, "key_server_ad_panel_anime", anime);

                // 获取广告更新
                NendAdFacade.getInstance().update();
            }
        }
        else if ("com.baidu.input.action.set_mark_guide".equals(action)) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean value = bundle.getBoolean("mark_guide_value", false);
                Logging.D(TAG, "mark_guide_value: " + value);
                SimejiPreference.save(context, "key_start_mark_dialog_switch", value);

                // After the switch is saved, the factory is asked to register the next plus with
                // the manager; the close_mark branch does the same.
                InputViewPlusFactory.registerNextPlus(PlusManager.getInstance());

            }
        } else if ("com.baidu.input.action.cloud.service".equals((action))) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean value = bundle.getBoolean("cloud_service_value", false);
                boolean dialogValue = bundle.getBoolean("cloud_service_dialog_on", false);
                boolean dictValue = bundle.getBoolean("cloud_service_dict_dialog_on", false);
                boolean cloudword_value = bundle.getBoolean("cloudword_dialog_switch", false);
                Logging.D(TAG, "cloud_service_value: " + value);
                // Four switches, each false when absent, go to four different places: the panel
                // item, the translate guide, a preference, and the cloud word guider.
                CloudServicePannelItem.setCloudServicePannelItemOn(context, value);
                GuideToTranslate.getInstance().setServiceSwitch(context,dialogValue);
                SimejiPreference.save(context,"key_cloud_service_user_dict_dialog_switch",dictValue);
                CloudWordGuider.getInstance().setCloudWordSwitch(context,cloudword_value);
            }
        } else if ("com.baidu.input.action.ydn.ad".equals(action)) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing key passes false to the reset.
                boolean value = bundle.getBoolean("ydn_switch", false);
                Logging.D(TAG, "ydn_value: " + value);
                // 重置YDN广告的显示开关
                YdnAdFacade.getInstance().resetYdnSwitch(context, value);
            }
        } else if ("com.baidu.input.action.set_mark_guide_store".equals(action)) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean value = bundle.getBoolean("mark_guide_value", false);
                Logging.D(TAG, "mark_guide_value: " + value);
                // Uses saveBooleanInMulti rather than save, unlike the other mark switches, which
                // read the same extra name.
                SimejiPreference.saveBooleanInMulti(context,
                        "key_start_mark_store_dialog_switch", value);
            }
        } else if ("com.baidu.input.action.close_mark".equals(action)) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean value = bundle.getBoolean("mark_guide_value", false);
                Logging.D(TAG, "mark_guide_value: " + value);
                SimejiPreference.save(context, "key_close_mark_switch", value);

                // Same follow-up as the set_mark_guide branch, after saving the close switch.
                InputViewPlusFactory.registerNextPlus(PlusManager.getInstance());
            }
        } else if ("com.baidu.input.action.skin_for_old_users".equals(action)) {
            //处理向老用户推送换肤的相关action
            String iconUrl = intent.getStringExtra("iconUrl");
            String coverUrl = intent.getStringExtra("coverUrl");
            String msg = intent.getStringExtra("msg");
            String actionName = intent.getStringExtra("title");
            String skinId = intent.getStringExtra("skinId");
            // The icon, cover, message and skin id must all be present before the notification is
            // sent. The title is not checked and may be passed as null.
            if (iconUrl != null && coverUrl != null && msg != null && skinId != null) {
                SkinUtils.notifyUsersUsePuchashSkin(context, actionName, msg, iconUrl, coverUrl, skinId);
            }
        } else if ("com.baidu.input.action.wiki_word".equals(action)) {
            // Defaults are true for showing and -1 for the time when the extras are absent; both
            // values are saved without condition.
            boolean wikiWordValue = intent.getBooleanExtra("wiki_word_value", true);
            int time = intent.getIntExtra("time",-1);
            SimejiPreference.save(context, "key_wiki_word_show", wikiWordValue);
            SimejiPreference.save(context, "key_time_to_show_dialog_again", time);
        } else if ("com.baidu.input.action.search_ads".equals(action)) {
            boolean searchAdsValue = intent.getBooleanExtra("key_searchad_switch", false);
            SimejiPreference.save(context, "key_searchads_sw", searchAdsValue);
            // After the switch is saved, the search-ad plus is fetched from the plus manager and
            // told to update its data.
            SearchAdPlus.getInstance(PlusManager.getInstance()).updateData();
        } else if ("com.baidu.input.action.ad_pmid".equals(action)) {
            // 获取控制广告位ID,更新广告
           String pid_ctrl =  intent.getStringExtra("ad_pmid_ctrl");
           // An empty or missing id keeps the stored value and skips the refresh;
           // getCtrlPlaceId(true) runs only after a new id has been saved.
           if(!TextUtils.isEmpty(pid_ctrl)){
            SimejiPreference.save(context, "ad_pmid_ctrl",pid_ctrl);
            SimejiAdManager.getInstance().getCtrlPlaceId(true);
           }
        } else if ("com.baidu.input.action.becrash_send".equals(action)) {
            // 获取是否需要开关大量crash上报开关,默认为false
            boolean be_crash_send = intent.getBooleanExtra("be_crash_send", false);
            // An absent extra stores false, which turns the switch off.
            SimejiPreference.save(context, "key_becrash_send", be_crash_send);
        }
    }
}
