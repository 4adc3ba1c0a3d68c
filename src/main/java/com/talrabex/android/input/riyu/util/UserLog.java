/*
 * Counts keyboard use and periodically uploads the counts as one binary packet. State is two
 * static int arrays: a 1120-slot log array bumped by the addCount-style methods during typing and
 * UI events, and a 12-slot status array written by setStatue. runSend checks a one-day interval.
 * sendlog then refreshes setting snapshots, packs a header, an id block and address/value pairs,
 * POSTs them, and clears the log array only on HTTP 200. saveData writes both arrays to a JSON
 * file and clears the log array; getDataFromFile merges the file back and deletes it, so a load
 * must come before the next save. Nothing here is synchronized.
 */
package com.talrabex.android.input.riyu.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.ime.engine.CustomTerm;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.util.WordUtil;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller in the process shares one set of counters and flags,
 * and no instance is ever needed to record or upload anything.
 */
public class UserLog {
    /**
     * Keyboard modes that updateuserinfo compares against gKeyboardMode. Modes 1 and 4 feed the
     * English on-screen pair. Modes 0, 3 and 6 go through the Japanese conversion and
     * candidate-type counters. Modes 2, 5 and 7 match neither branch, so a word committed in them
     * only settles the has-mark counters.
     */
    public static final int KEYMODE_JA_FULL_HIRAGANA = 0;
    public static final int KEYMODE_JA_FULL_ALPHABET = 1;
    public static final int KEYMODE_JA_FULL_NUMBER = 2;
    public static final int KEYMODE_JA_FULL_KATAKANA = 3;
    public static final int KEYMODE_JA_HALF_ALPHABET = 4;
    public static final int KEYMODE_JA_HALF_NUMBER = 5;
    public static final int KEYMODE_JA_HALF_KATAKANA = 6;
    public static final int KEYMODE_JA_HALF_PHONE = 7;

    public static final int KEYBOARD_QWERTY = 0;
    public static final int KEYBOARD_12KEY = 1;

    public static final int LANG_EN = 0;
    public static final int LANG_JA = 1;
    public static final int LANG_CN = 2;

    /**
     * Preference key under which sendlog stores the day of year, 1 to 366, of the last upload
     * answered with 200. canUpload reads it with default 0, so a device that has never uploaded
     * compares today's day, which is at least 1, against 0 and is allowed to upload.
     */
    public static final String KEY_UPLOADDAY = "userlog_uploadday";

    private static final String RELEASE_SERVER = "http://stats.example/numreport/get_statistic_info.cgi";

    @SuppressWarnings("unused")
    private static final String TEST_SERVER = "http://203.0.113.30:8888/wsgi/user_test.wsgi";

    private static final String URL = RELEASE_SERVER;

    /**
     * Average threshold that setUploadData applies to the cloud timing totals, in whatever unit
     * callers pass to setWifiCloudTotalTime and setGprsCloudTotalTime. The division is an integer
     * one. A total of 12000 over 2 requests averages 6000, reaches 5000, and both total and
     * request count are zeroed before upload; 9000 over 2 averages 4500 and is sent unchanged.
     */
    private static final long MAX_CLOUDTIME = 5 * 1000;
    /**
     * Minimum number of days between uploads as canUpload measures them. With 1, a second upload
     * on the same day of year is refused and any later day is accepted.
     */
    private static int INTERVAL = 1;
    /**
     * Base added to a log index to form the key used both on the wire and in the JSON file. Index
     * 0 becomes 0x05001001 (83890177) and the last index, 1119, becomes 83891296. Both lie below
     * STATUS_ORIGIN (84000000), and getDataFromFile relies on that ordering to tell log keys from
     * status keys.
     */
    private static int ORIGIN_ADDRESS = 0x05001001;
    private static final String TAG = "UserLog";

    public static String uuid;

    /**
     * One-shot latches for addCount. While set, further INDEX_SUBSECTIONLEARNSHOW or
     * INDEX_CORRECTSHOW calls do not bump their counters. Only resetSubsectionAndCorrected clears
     * them, so each of those two counters moves at most once between its calls.
     */
    private static boolean gIsCorrectedCounted = false;
    private static boolean gIsSubSectionCounted = false;

    /**
     * Per-commit marks that addCount raises whenever a correction, learned-segment or first-cloud
     * show is reported, even when a latch suppressed the counter bump. updateuserinfo turns each
     * raised mark into one INDEX_HAS* increment and then clears all three through resetHasMark.
     */
    private static boolean gHasCorrectedCandidate = false;
    private static boolean gHasSubSectionCandidate = false;
    private static boolean gHasFirstCloudCandidate = false;

    /**
     * Fixed path inside this package's private data directory. saveData truncates and rewrites it
     * with one JSON object; getDataFromFile reads it, merges it into memory and deletes it.
     */
    private static final String FILENAME = "/data/data/com.talrabex.android.input.riyu/userxml.xml";

    public static final int PORTRAIT = 0;

    public static final int LANDSCAPE = 1;

    public static final int TOGGLESTATUS_FLICKTOGGLE_OFF = 1;
    public static final int TOGGLESTATUS_FLICKTOGGLE_ON = 2;
    public static int TOGGLESTATUS_TOGGLE = 0;

    /**
     * Byte lengths compared against the stored port_bg.png in updateStatus. If the file's length
     * equals one of these four, or the file is missing or empty (length 0), INDEX_SKINUU is
     * recorded as 0; any other length records 1.
     */
    private static final long RED_SKIN = 250862;
    private static final long BLUE_SKIN = 254701;
    private static final long GREEN_SKIN = 277361;
    private static final long NORMAL_SKIN = 247625;

    /**
     * Stride of the two symbol grids. addNewSymbolCount maps (main, sub) to 484 + main*30 + sub,
     * and addKeyboardSymbolCount maps it to 977 + main*30 + sub. sub has to stay within 0..29 or
     * the count lands in the next main block. The first grid ends at INDEX_SYMBOL_END, 603 = 484 +
     * 3*30 + 29, and the second at 1036.
     */
    private static final int SYMBOL_COUNT = 30;

    private static int gLanguage = 0;
    private static int gScreenType = 0;
    private static int gKeyboardType = 0;
    private static int gKeyboardMode = 0;
    private static int gConvertType = 0;

    /**
     * convtype values for updateuserinfo and inputStatistic. CONVERT_TYPE_RENBUN sends a commit to
     * the conversion counters and keeps it out of the prediction statistics; the other values do
     * not change either method's path.
     */
    public static final int CONVERT_TYPE_NONE = 0;
    public static final int CONVERT_TYPE_RENBUN = 1;
    public static final int CONVERT_TYPE_EISU_KANA = 2;
    public static final int CONVERT_TYPE_ON_SCREEN = 3;

    /**
     * Event ids built as a chain starting at 604: each field is the previous one plus 1, up to 633
     * for KEYBOARD_BEHIND_PANNEL_SLIDE_TO_BOTTOM. The explicit 634 and 635 then continue the run
     * up to INDEX_ClOUD_NONETWORK_COUNT at 636. Inserting or removing a field in the chain shifts
     * every later id, and with it the address each one is uploaded under.
     */
    public static int SKIN_TAB_GALLERY = 604;
    public static int SKIN_TAB_MYBOX = SKIN_TAB_GALLERY + 1;
    public static int SKIN_GALLERY_CATEGORY_MORE_0 = SKIN_TAB_MYBOX + 1;
    public static int SKIN_GALLERY_CATEGORY_MORE_1 = SKIN_GALLERY_CATEGORY_MORE_0 + 1;
    public static int SKIN_GALLERY_CATEGORY_MORE_2 = SKIN_GALLERY_CATEGORY_MORE_1 + 1;
    public static int SKIN_DETAIL_IN = SKIN_GALLERY_CATEGORY_MORE_2 + 1;
    public static int SKIN_DETAIL_BACK = SKIN_DETAIL_IN + 1;
    public static int SKIN_DETAIL_BUY = SKIN_DETAIL_BACK + 1;
    public static int SKIN_DETAIL_APPLY = SKIN_DETAIL_BUY + 1;
    public static int SKIN_DETAIL_PRIEVEW_CLICK = SKIN_DETAIL_APPLY + 1;
    public static int SKIN_DETAIL_PRIEVEW_SCROLL = SKIN_DETAIL_PRIEVEW_CLICK + 1;
    public static int SKIN_PREVIEW_IN = SKIN_DETAIL_PRIEVEW_SCROLL + 1;
    public static int SKIN_PREVIEW_BACK = SKIN_PREVIEW_IN + 1;
    public static int SKIN_PREVIEW_BUY = SKIN_PREVIEW_BACK + 1;
    public static int SKIN_PREVIEW_APPLY = SKIN_PREVIEW_BUY + 1;
    public static int SKIN_PREVIEW_APPLY_FOR_CUSTOM = SKIN_PREVIEW_APPLY + 1;
    public static int SKIN_PREVIEW_COLOR_WHITE = SKIN_PREVIEW_APPLY_FOR_CUSTOM + 1;
    public static int SKIN_PREVIEW_COLOR_GRAY = SKIN_PREVIEW_COLOR_WHITE + 1;
    public static int SKIN_PREVIEW_COLOR_BLACK = SKIN_PREVIEW_COLOR_GRAY + 1;
    public static int SKIN_PREVIEW_COLOR_RED = SKIN_PREVIEW_COLOR_BLACK + 1;
    public static int SKIN_PREVIEW_COLOR_ORANGE = SKIN_PREVIEW_COLOR_RED + 1;
    public static int SKIN_PREVIEW_COLOR_BLUE = SKIN_PREVIEW_COLOR_ORANGE + 1;
    public static int SKIN_SHARE_IN = SKIN_PREVIEW_COLOR_BLUE + 1;
    public static int SKIN_SHARE_BACK = SKIN_SHARE_IN + 1;
    public static int SKIN_SHARE_TWITTER = SKIN_SHARE_BACK + 1;
    public static int SKIN_SHARE_OTHER = SKIN_SHARE_TWITTER + 1;
    public static int SETTING_EXT_KEYBOARD_ON = SKIN_SHARE_OTHER + 1;
    public static int SETTING_EXT_KEYBOARD_OFF = SETTING_EXT_KEYBOARD_ON + 1;
    public static int KEYBOARD_BEHIND_PANNEL_EX_ENGLISH_KEYBOARD = SETTING_EXT_KEYBOARD_OFF + 1;
    public static int KEYBOARD_BEHIND_PANNEL_SLIDE_TO_BOTTOM = KEYBOARD_BEHIND_PANNEL_EX_ENGLISH_KEYBOARD + 1;
    public static int INSTALLED_EX_ENGLISH_KEYBOARD = 634;
    public static int UNINSTALLED_EX_ENGLISH_KEYBOARD = 635;

    /**
     * Slot count of the log array. The highest declared index is 1119, so a new index at 1120 or
     * above needs this raised, or addCount throws ArrayIndexOutOfBoundsException. saveData writes
     * every one of these slots, zeros included.
     */
    private static int LOG_LENGTH = 1120;
    /**
     * Per-index log values of three kinds: counters bumped since the last reset, 0/1 UU flags, and
     * setting snapshots that updateStatus overwrites before each upload. resetdata zeroes the
     * whole array at once.
     */
    private static int[] gUserLogData = new int[LOG_LENGTH];
    /**
     * Base for status keys: status index i travels as 84000000 + i, so slot 11 is sent and saved
     * as 84000011.
     */
    private static int STATUS_ORIGIN = 84000000;
    public static int STATUS_TEST = 0;
    private static int STATUS_LENGTH = 12;
    /**
     * Status values, reached through setStatue by the STATUS_* indexes and the small
     * INDEX_CLOUDSERVICE_* and INDEX_SYNC_CONTACTS_* indexes. Unlike the log array it is never
     * cleared. Every upload sends all 12 entries, saveData keeps them in memory, and
     * getDataFromFile overwrites them from the file instead of adding.
     */
    private static int[] gStatusData = new int[STATUS_LENGTH];

    /**
     * Number of candidates inputStatistic treats as the first screen: a pick whose index is below
     * it counts as a first-screen pick. It starts at 0, so until a caller raises it no candidate
     * with index 0 or above is counted there.
     */
    public static int firstScreenCount = 0;

    public static final int INDEX_PREDICTBEFULLMATCHONSCREENCOUNTS    = 0;
    public static final int INDEX_PREDICTBEFULLMATCHONSCREENCHARS     = 1;

    public static final int INDEX_CONVERTONSCREENCOUNT                = 4;
    public static final int INDEX_CONVERTONSCREENCHARS        = 5;
    public static final int INDEX_DIRECTONSCREENCOUNT         = 6;
    public static final int INDEX_DIRECTONSCREENCHARS         = 7;
    public static final int INDEX_CHANGEMODE                          = 42;
    public static final int INDEX_SYMBOLMODESTATUS                    = 43;
    public static final int INDEX_TOGGLESTATUS                        = 44;
    public static final int INDEX_LOGSESSIONSTATUS                    = 45;
    public static final int INDEX_WIFICLOUDTOTALTIME          = 46;
    public static final int INDEX_WIFICLOUDTIMES                      = 47;
    public static final int INDEX_GPRSCLOUDTOTALTIME          = 48;
    public static final int INDEX_GPRSCLOUDTIMES                      = 49;
    public static final int INDEX_MUSHROOMCOUNT                       = 39;
    public static final int INDEX_FIRSTSCREENONSCREEN                 = 50;

    public static final int INDEX_PREDICTBEONSCREENCOUNT      = 32;
    public static final int INDEX_PREDICTBEONSCREENCHARS      = 33;
    public static final int INDEX_PREDICTBEONSCREENINPUTCHARS = 34;

    public static final int INDEX_PREDICTLEARNONSCREENCOUNT = 35;
    public static final int INDEX_PREDICTLEARNONSCREENCHARS = 36;
    public static final int INDEX_PREDICTLEARNONSCREENINPUTCHARS = 37;

    public static final int INDEX_PREDICTCLOUDONSCREENCOUNT = 10;
    public static final int INDEX_PREDICTCLOUDONSCREENCHARS = 11;
    public static final int INDEX_PREDICTLEARNFULLMATCHONSCREENCOUNT  = 12;
    public static final int INDEX_PREDICTLEARNFULLMATCHONSCREENCHARS = 13;
    public static final int INDEX_PREDICTFEALADINGCOUNT               = 14;
    public static final int INDEX_PREDICTFEALADINGCHARS               = 15;
    public static final int INDEX_SOCIALONSCREENCOUNT         = 16;
    public static final int INDEX_SOCIALONSCREENCHARS         = 17;

    public static final int INDEX_SYMBOLONSCREENUU            = 64;
    public static final int INDEX_SYMBOLONSCREENCOUNT         = 65;
    public static final int INDEX_SYMBOLONSCREENCHARS         = 66;
    public static final int INDEX_CONVERTCOUNT                = 67;
    public static final int INDEX_CONVERTONSCREENUU           = 68;
    public static final int INDEX_JPONSCREENPREDICTLEARNCOUNT = 69;
    public static final int INDEX_JPONSCREENPREDICTLEARNCHARS = 70;
    public static final int INDEX_JPONSCREENPREDICTBECOUNT    = 71;
    public static final int INDEX_JPONSCREENPREDICTBECHARS    = 72;

    public static final int INDEX_NUMBERICPANELCOUNT          = 41;

    // SECTION ABOUT UU
    public static final int INDEX_SETTINGUU                   = 38;
    public static final int INDEX_MUSHROOMUU                  = 51;
    public static final int INDEX_VIRTUALKEYBOARDUU           = 52;
    public static final int INDEX_SOCIALIMEUU                 = 53;
    public static final int INDEX_KAOMOJIUU                   = 57;
    public static final int INDEX_EMOJIUU                     = 55;
    public static final int INDEX_JPSYMBOLUU                  = 59;
    public static final int INDEX_NUMSYMBOLUU                 = 61;
    public static final int INDEX_ENSYMBOLUU          = 63;
    public static final int INDEX_ONELINECANDIDATEUU          = 74;
    public static final int INDEX_KANAUU              = 77;
    public static final int INDEX_VOICEINPUTUU                = 76;
    public static final int INDEX_USERDICTIONARYUU = 81;
    public static final int INDEX_RECORDUU            = 83;
    public static final int INDEX_CHANGEIMEPOPUPSHOWUU        = 90;
    public static final int INDEX_CHANGEIMEPOPUPSHOWNEXTUU = 92;
    public static final int INDEX_SETTINGSOCIALUU             = 93;
    public static final int INDEX_SKINUU = 73;
    public static final int INDEX_LOCALSKINNEWCOUNTUU = 131;
    public static final int INDEX_NEWMUSHROOMUU               = 113;
    public static final int INDEX_SLIDEAAUU           = 115;
    public static final int INDEX_SLIDEVOICEUU                = 117;
    public static final int INDEX_SLIDERECORDUU               = 119;
    public static final int INDEX_SLIDESKINUU         = 121;
    public static final int INDEX_SLIDESETTINGUU              = 123;
    public static final int INDEX_SLIDENUMICUU                = 125;
    public static final int INDEX_LOCALSKINUU         = 126;
    public static final int INDEX_LOCALSKINNEWUU              = 127;
    public static final int INDEX_LOCALSKINEDITUU             = 128;
    public static final int INDEX_FEEDBACKUU          = 194;
    public static final int INDEX_FEEDBACKSUCCESSUU           = 196;
    public static final int INDEX_ONLINEMANUALUU              = 203;
    public static final int INDEX_RATESHOWUU          = 201;
    public static final int INDEX_RATEOKUU                    = 202;
    public static final int INDEX_INSTRUCTIONJPUU             = 103;
    public static final int INDEX_INSTRUCTIONENUU             = 107;
    public static final int INDEX_INSTRUCTIONSKINUU           = 109;
    public static final int INDEX_SETTINGEDITJPDICUU  = 216;
    public static final int INDEX_SETTINGIMPORTJPDICUU        = 217;
    public static final int INDEX_SETTINGEXPORTJPDICUU        = 218;
    public static final int INDEX_USERDICONSCREENUU           = 220;
    public static final int INDEX_SETTINGMAIN_BASICSETTINGUU  = 222;
    public static final int INDEX_SETTINGMAIN_CONVERTSIONUU   = 224;
    public static final int INDEX_SETTINGMAIN_DICTIONARYUU    = 226;
    public static final int INDEX_SETTINGMAIN_MUSHROOMUU      = 228;
    public static final int INDEX_SETTINGMAIN_ABOUTUU = 230;
    public static final int INDEX_SETTINGMAIN_KEYBOARDUU      = 232;

    public static final int INDEX_CORRECTSHOW = 199;
    public static final int INDEX_CORRECTSELECT = 200;

    public static final int INDEX_SUBSECTIONLEARNSHOW = 197;
    public static final int INDEX_SUBSECTIONLEARNSELECT = 198;

    public static final int INDEX_USERDICTIONARY = 82;

    public static final int INDEX_RIGHT = 86;
    public static final int INDEX_LEFT = 85;

    // SECTION ABOUT AA
    public static final int INDEX_AAUU = 79;
    public static final int INDEX_AA = 80;
    public static final int INDEX_AA_HISTORY     =         679;
    public static final int INDEX_AA_LOVE        =         680;
    public static final int INDEX_AA_GREETING          =   681;
    public static final int INDEX_AA_GLANCE       =        682;
    public static final int INDEX_AA_THANKS              = 683;
    public static final int INDEX_AA_MOOD                   = 684;
    public static final int INDEX_AA_HAPPY                =  685;
    public static final int INDEX_AA_ATTACK               = 686;
    public static final int INDEX_AA_DAZE                = 687;
    public static final int INDEX_AA_LONESOME      =       688;
    public static final int INDEX_AA_SURPRISE       =      689;
    public static final int INDEX_AA_FUNNY          =      690;
    public static final int INDEX_AA_ANIMAL1            =  691;
    public static final int INDEX_AA_ANIMAL2            =  692;
    public static final int INDEX_AA_ANIMAL3            =  693;
    public static final int INDEX_AA_ANIMAL4            =  694;
    public static final int INDEX_AA_CROWDED     =         695;
    public static final int INDEX_AA_FLUFFY       =        696;
    public static final int INDEX_AA_SCENERY      =        697;
    public static final int INDEX_AA_DICTIONARY   =        698;

    // SECTION ABOUT KAOMOJI
    public static final int INDEX_START_KAOMOJI_FROM_KEYBOARD = 699;
    public static final int INDEX_START_KAOMOJI_FROM_QWERTY_KEYBOARD = 700;

    // SECTION ABOUT BACKSPACE
    public static final int INDEX_BACKSPACE = 25;

    // SECTION ABOUT CUSTOMER DICTIONARY
    public static final int INDEX_ADDDICTIONARY=280;
    public static final int INDEX_ADDMINACHECKBOX=281;
    public static final int INDEX_DICTIONARYMINACLICK=282;

    // SECTION ABOUT SETTING MAIN
    public static final int INDEX_SETTINGMAIN_CONVERTSION = 223;
    public static final int INDEX_SETTINGMAIN_KEYBOARD = 231;
    public static final int INDEX_SETTINGMAIN_CLOUDSETTING                    = 344;
    public static final int INDEX_SETTINGMAIN_CLOUDSETTINGUU = 345;
    public static final int INDEX_SETTINGMAIN_DICTIONARY = 225;
    public static final int INDEX_SETTINGMAIN_BASICSETTING = 221;
    public static final int INDEX_SETTINGMAIN_ABOUT = 229;
    public static final int INDEX_SETTINGMAIN_MUSHROOM = 227;
    public static final int INDEX_SETTING_SECRET = 382;

    public static final int INDEX_QWERTY_FLICK = 365;
    public static final int INDEX_QWERTY_LONGCLICK = 366;
    public static final int INDEX_QWERTY_FLICK_STATUS = 367;

    public static final int INDEX_NUMSYMBOLCOUNT = 60;
    public static final int INDEX_ENSYMBOLCOUNT          = 62;
    public static final int INDEX_KAOMOJICOUNT                = 56;
    public static final int INDEX_JPSYMBOLCOUNT                = 58;
    public static final int INDEX_EMOJICOUNT                = 54;

    public static final int INDEX_SLIDEAA        = 114;
    public static final int INDEX_SLIDERECORD   =  118;
    public static final int INDEX_SLIDESKIN   =  120;
    public static final int INDEX_SLIDESETTING = 122;
    public static final int INDEX_SLIDENUMIC     = 124;
    public static final int INDEX_SLIDEVOICE     = 116;
    @Deprecated
    public static final int INDEX_MYSKIN_TOP_BUTTON_GOTO_SKIN_GALLERY_COUNT = 258;
    @Deprecated
    public static final int INDEX_MYSKIN_TOP_BUTTON_GOTO_LOCAL_SKIN_COUNT = 259;
    @Deprecated
    public static final int INDEX_MYSKIN_TOP_BUTTON_GOTO_ADD_NEW_LOCAL_SKIN_COUNT = 260;

    /**
     * First slot of the keyboard symbol grid. addKeyboardSymbolCount fills 977 through 1036 (977 +
     * 1*30 + 29), the value of INDEX_KEYBOARD_STYBOL_COUNT_END.
     */
    public static final int INDEX_KEYBOARD_SYMBOL_COUNT = 977;
    public static final int INDEX_KEYBOARD_STYBOL_COUNT_END = 1036;

    public static final int INDEX_RECORD                         =      84;
    public static final int INDEX_COLOR_BROWN                    =      322;
    public static final int INDEX_COLOR_PINK                     =      323;
    public static final int INDEX_COLOR_BLUE                     =      324;
    public static final int INDEX_COLOR_SELECTED                 =      325;

    public static final int INDEX_KEYBOARD_JA_PORT_STATUS        =      290;
    public static final int INDEX_KEYBOARD_JA_LAND_STATUS        =      291;
    public static final int INDEX_KEYBOARD_JA_LAND_LAYOUT_STATUS =      292;
    public static final int INDEX_KEYBOARD_EN_PORT_STATUS        =      293;
    public static final int INDEX_KEYBOARD_EN_LAND_STATUS        =      294;
    public static final int INDEX_KEYBOARD_EN_LAND_LAYOUT_STATUS =      295;
    public static final int INDEX_FLICKTOGGLEDURATION            =      296;
    public static final int INDEX_NEWFLICKTOGGLEUSER             =      297;

    public static final int INDEX_ClOUD_NONETWORK_COUNT          =      636;
    public static final int INDEX_ClOUD_PARSEERROR_COUNT         =      637;
    public static final int INDEX_ClOUD_STROKEERROR_COUNT        =      638;
    public static final int INDEX_ClOUD_CONNECTTIMEOUT_COUNT     =      639;
    public static final int INDEX_ClOUD_SOCKETTIMEOUT_COUNT      =      640;
    public static final int INDEX_ClOUD_RESPONSE_1_COUNT         =      641;
    public static final int INDEX_ClOUD_RESPONSE_2_COUNT         =      642;
    public static final int INDEX_ClOUD_RESPONSE_3_COUNT         =      643;
    public static final int INDEX_ClOUD_RESPONSE_4_COUNT         =      644;

    public static final int INDEX_FIRSTSCREEN_TOTAL_COUNT        =      645;
    public static final int INDEX_MATCHSECTION                   =      646;
    public static final int INDEX_PREDICT_STRING_LENGHT          =      647;
    public static final int INDEX_STROKE_STRING_LENGHT           =      648;
    public static final int INDEX_INPUT_STRING_LENGHT            =      649;
    public static final int INDEX_CONVERT_COUNT                  =      650;
    public static final int INDEX_PREDICT_COUNT                  =      651;

    public static final int INDEX_SETTINGMAIN_KEYBOARD_EN_SWITCH           =   289;
    public static final int INDEX_SETTINGMAIN_KEYBOARD_JA_SWITCH           =   288;
    public static final int INDEX_SETTINGMAIN_KEYBOARD_EN_STYLE            =   287;
    public static final int INDEX_SETTINGMAIN_KEYBOARD_JA_STYLE            =   286;
    public static final int INDEX_TEXTSTAMP_RED_USED           =   285;
    public static final int INDEX_TEXTSTAMP_RED_CLICK          =   284;
    public static final int INDEX_TEXTSTAMP_RED_SHOW           =   283;

    public static final int INDEX_KEYBOARD_PREVIEW_WHITE_COLOR_COUNT           =   263;
    public static final int INDEX_KEYBOARD_PREVIEW_GRAY_COLOR_COUNT            =   264;
    public static final int INDEX_KEYBOARD_PREVIEW_BLACK_COLOR_COUNT           =   265;
    public static final int INDEX_KEYBOARD_PREVIEW_LOCALSKIN_SHARE_COUNT       =   266;
    public static final int INDEX_KEYBOARD_PREVIEW_ONLINE_CACHE_SHARE_COUNT    =   267;
    public static final int INDEX_KEYBOARD_SETTINGS_COLOR_SETTING_COUNT     = 268;
    public static final int INDEX_KEYBOARD_PREVIEW_DROPDOWN_MENU_COUNT            =   269;
    public static final int INDEX_KEYBOARD_PREVIEW_PORT_SKIN_SELECT_COUNT            =   270;
    public static final int INDEX_KEYBOARD_PREVIEW_LAND_SKIN_SELECT_COUNT            =   271;
    public static final int INDEX_LOCALSKIN_ONLINE_CACHE_CLICK_COUNT = 272;

    public static final int INDEX_POPSWITCH_UU = 273;

    public static final int INDEX_STARTUP_INSTRUCTION_FROM_NOTIFICATION = 278;
    public static final int INDEX_ISSERVERSET = 279;

    public static final int INDEX_CLOUD_CACHE_HIT_COUNT                =   298;
    public static final int INDEX_CLOUD_CACHE_QUERY_COUNT              =   299;
    public static final int INDEX_CLOUD_CACHE_ONSCREEN_COUNT           =   300;
    public static final int INDEX_MANAGE_SPACE_COUNT                   =   301;
    public static final int INDEX_CLEAR_CLOUD_CACHE_COUNT              =   302;
    public static final int INDEX_CLEAR_SKIN_CACHE_COUNT               =   303;
    public static final int INDEX_CLEAR_INPUT_HISTORY_COUNT            =   304;
    public static final int INDEX_CLEAR_RESET_SETTINGS_COUNT           =   305;

    // banner ads show count, click count and type
    public static final int INDEX_BANNER_ADS_SHOWING_COUNT             =   306;
    public static final int INDEX_BANNER_ADS_CLICK_COUNT               =   307;
    public static final int INDEX_BANNER_ADS_TYPE                      =   312;

    public static final int INDEX_USER_GUIDE_NOTI_PUSH_COUNT           =   310;
    public static final int INDEX_USER_GUIDE_NOTI_CLICK_COUNT          =   311;

    public static final int INDEX_SETTING_9QWERT    = 276;
    public static final int INDEX_CLOSE_POPSWITCH  = 274;
    public static final int INDEX_SETTING_QWERT9 = 275;
    public static final int INDEX_SETTING_MYSKIN = 277;

    public static final int INDEX_KEYBOARD_HEIGHT = 313;
    public static final int INDEX_KEYBOARD_HEIGHT_LAND = 326;

    // popup setting show
    public static final int INDEX_POPUPSETTING_SHOW_PORT = 314;
    public static final int INDEX_POPUPSETTING_SHOW_LAND = 315;

    // popup setting ActivityItem click
    public static final int INDEX_POPUPSETTING_KEYBAORD = 316;
    public static final int INDEX_POPUPSETTING_KEYBOARDSIZE = 317;
    public static final int INDEX_POPUPSETTING_PLACE = 318;
    public static final int INDEX_POPUPSETTING_COLOR = 319;
    public static final int INDEX_POPUPSETTING_SETTING = 320;
    public static final int INDEX_POPUPSETTING_TWEET = 321;
    public static final int INDEX_POPUPSETTING_INPUTMETHOD = 362;

    public static final int INDEX_CANDIDATE_SETTING_CLICKED = 786;

    public static final int INDEX_CLOUDDICTIONARY = 398;
    public static final int INDEX_CLOUDIMEKEYCOUNT = 343;
    public static final int INDEX_EXTDICT_AUTOUPDATE_STATUS = 405;
    public static final int INDEX_EXTDICT_MANUPDATE = 404;

    public static final int IDNEX_NOTIFICATION_CLICK = 874;
    public static final int IDNEX_PANEL_ITEM_FB_AD_REQUEST = 779;
    public static final int IDNEX_PANEL_ITEM_FB_AD_SHOW = 780;
    public static final int IDNEX_PANEL_ITEM_NEND_AD_REQUEST = 782;
    public static final int IDNEX_RANKING_LAST_VERSION_CLICK = 452;
    public static final int INDEX_ABOUTRATE = 435;
    public static final int INDEX_ADD_WORD_CLICK = 482;
    public static final int INDEX_ADJUST_CENTER = 336;
    public static final int INDEX_ADJUST_LEFT = 334;
    public static final int INDEX_ADJUST_MINUS = 337;
    public static final int INDEX_ADJUST_RIGHT = 335;
    public static final int INDEX_ADS_MC_OTHER_CLICK = 728;
    public static final int INDEX_ADS_MC_OTHER_NOACTION = 729;
    public static final int INDEX_ADS_MC_OTHER_SHOW = 727;
    public static final int INDEX_ADS_MC_SNSSEND_CLICK = 725;
    public static final int INDEX_ADS_MC_SNSSEND_NOACTION = 726;
    public static final int INDEX_ADS_MC_SNSSEND_SHOW = 724;
    public static final int INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_CLICK = 868;
    public static final int INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_FAIL = 869;
    public static final int INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_REQUEST = 870;
    public static final int INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_SHOW = 867;
    public static final int INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_SHOW2 = 872;
    public static final int INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_TO_FB = 871;
    public static final int INDEX_AD_ERR_NETWORK_AA = 971;
    public static final int INDEX_AD_ERR_NETWORK_CTRL = 965;
    public static final int INDEX_AD_ERR_NETWORK_PNL = 968;
    public static final int INDEX_AD_ERR_NETWORK_SEARCH = 974;
    public static final int INDEX_AD_ERR_NETWORK_SETTING = 962;
    public static final int INDEX_AD_ERR_NOFILL_AA = 972;
    public static final int INDEX_AD_ERR_NOFILL_CTRL = 966;
    public static final int INDEX_AD_ERR_NOFILL_PNL = 969;
    public static final int INDEX_AD_ERR_NOFILL_SEARCH = 975;
    public static final int INDEX_AD_ERR_NOFILL_SETTING = 963;
    public static final int INDEX_AD_ERR_TOOFREQUENTLY_AA = 973;
    public static final int INDEX_AD_ERR_TOOFREQUENTLY_CTRL = 967;
    public static final int INDEX_AD_ERR_TOOFREQUENTLY_PNL = 970;
    public static final int INDEX_AD_ERR_TOOFREQUENTLY_SEARCH = 976;
    public static final int INDEX_AD_ERR_TOOFREQUENTLY_SETTING = 964;
    public static final int INDEX_AD_FB_WALL_EXIT = 929;
    public static final int INDEX_AD_FB_WALL_ITEM_CLICK = 930;
    public static final int INDEX_AD_FB_WALL_LOAD = 926;
    public static final int INDEX_AD_FB_WALL_LOAD_FAIL = 928;
    public static final int INDEX_AD_FB_WALL_LOAD_SUCCESS = 927;
    public static final int INDEX_AD_PANEL_CLICK = 735;
    public static final int INDEX_AD_PANEL_CLICK_A = 829;
    public static final int INDEX_AD_PANEL_CLICK_B = 831;
    public static final int INDEX_AD_PANEL_CLICK_FAIL = 736;
    public static final int INDEX_AD_PANEL_NEND_CLICK_A = 833;
    public static final int INDEX_AD_PANEL_NEND_CLICK_B = 835;
    public static final int INDEX_AD_PANEL_NEND_SHOW_A = 832;
    public static final int INDEX_AD_PANEL_NEND_SHOW_B = 834;
    public static final int INDEX_AD_PANEL_SHOW = 734;
    public static final int INDEX_AD_PANEL_SHOW_A = 828;
    public static final int INDEX_AD_PANEL_SHOW_B = 830;
    public static final int INDEX_AD_SEARCH_CLICK = 960;
    public static final int INDEX_AD_SEARCH_FILLED = 957;
    public static final int INDEX_AD_SEARCH_REQUEST = 956;
    public static final int INDEX_AD_SEARCH_SHOW = 958;
    public static final int INDEX_AD_SEARCH_SHOW_NOCACHE = 959;
    public static final int INDEX_AD_TOOLBOX_PANEL_CLICK = 925;
    public static final int INDEX_AD_TOOLBOX_PANEL_SHOW = 924;
    public static final int INDEX_AD_TOOLBOX_SETTING_CLICK = 923;
    public static final int INDEX_AD_TOOLBOX_SETTING_SHOW = 922;
    public static final int INDEX_ALL_FB_REQ = 851;
    public static final int INDEX_APPICON = 211;
    public static final int INDEX_APPICONUU = 212;
    public static final int INDEX_APPLOG_UPLOADCOUNT = 438;
    public static final int INDEX_APPLOG_UPLOADFAIL = 441;
    public static final int INDEX_APPLOG_UPLOADNETWORK = 440;
    public static final int INDEX_APPLOG_UPLOADSUCCESS = 439;
    public static final int INDEX_ASYNCTASK_EXTDICT_EXC = 430;
    public static final int INDEX_BAIDUENGINE_INIT_FAIL = 433;
    public static final int INDEX_BAIDUENGINE_PREF_NULL = 432;
    public static final int INDEX_BAIDUENGINE_WORDLIST_EMPTY = 434;
    public static final int INDEX_BEHIND_PANNEL_CONTACT_PICKER = 660;
    public static final int INDEX_BEHIND_PANNEL_OPERATION_CLICKED = 676;
    public static final int INDEX_BUTTONSKIN = 393;
    public static final int INDEX_BUTTONSKIN_1 = 394;
    public static final int INDEX_BUTTONSKIN_2 = 395;
    public static final int INDEX_BUTTONSKIN_3 = 396;
    public static final int INDEX_BUTTONSKIN_STATUS = 397;
    public static final int INDEX_CAPITALIZED = 363;
    public static final int INDEX_CHANGEIMEPOPUPSHOW = 89;
    public static final int INDEX_CHANGEIMEPOPUPSHOWNEXT = 91;
    public static final int INDEX_CHILD_CLICK = 719;
    public static final int INDEX_CHILD_EXCEPTION = 718;
    public static final int INDEX_CHILD_FAIL = 716;
    public static final int INDEX_CHILD_REQUEST = 715;
    public static final int INDEX_CHILD_SUCCESS = 717;
    public static final int INDEX_CLOUDCANDIDATECOUNT = 111;
    public static final int INDEX_CLOUDINPUT_STATUS = 338;
    public static final int INDEX_CLOUDSERVICE_AD = 750;
    /**
     * These status-array indexes (4 to 8 here, 9 to 11 in INDEX_SYNC_CONTACTS_*) share numbers
     * with log indexes such as INDEX_CONVERTONSCREENCOUNT (4) and INDEX_PREDICTCLOUDONSCREENCOUNT
     * (10). In this class they are passed only to setStatue, so they address gStatusData and do
     * not touch those log counters.
     */
    public static final int INDEX_CLOUDSERVICE_AD_STATUS = 6;
    public static final int INDEX_CLOUDSERVICE_BCELLDICT = 757;
    public static final int INDEX_CLOUDSERVICE_BSYNC = 758;
    public static final int INDEX_CLOUDSERVICE_BTRAN = 759;
    public static final int INDEX_CLOUDSERVICE_BUY_APPLY = 754;
    public static final int INDEX_CLOUDSERVICE_BUY_CANCEL = 753;
    public static final int INDEX_CLOUDSERVICE_BUY_ENTRANCE = 8;
    public static final int INDEX_CLOUDSERVICE_CELLDICT = 743;
    public static final int INDEX_CLOUDSERVICE_CELLDICTBUY = 744;
    public static final int INDEX_CLOUDSERVICE_LOGIN = 742;
    public static final int INDEX_CLOUDSERVICE_LOGIN_FACEBOOK = 751;
    public static final int INDEX_CLOUDSERVICE_LOGIN_GOOGLE = 1115;
    public static final int INDEX_CLOUDSERVICE_LOGIN_TWITTER = 752;
    public static final int INDEX_CLOUDSERVICE_LOGOUT_CANCEL = 761;
    public static final int INDEX_CLOUDSERVICE_LOGOUT_CONFIRM = 760;
    public static final int INDEX_CLOUDSERVICE_REBUY_FAIL = 756;
    public static final int INDEX_CLOUDSERVICE_REBUY_SUCCESS = 755;
    public static final int INDEX_CLOUDSERVICE_RMAD_BOUGHT = 767;
    public static final int INDEX_CLOUDSERVICE_RMAD_CHANGE = 770;
    public static final int INDEX_CLOUDSERVICE_RMAD_NOTBUY = 766;
    public static final int INDEX_CLOUDSERVICE_RMPOPUP_BOUGHT = 769;
    public static final int INDEX_CLOUDSERVICE_RMPOPUP_NOTBUY = 768;
    public static final int INDEX_CLOUDSERVICE_SETTING_ENTER = 771;
    public static final int INDEX_CLOUDSERVICE_SKIN_LOGIN = 1079;
    public static final int INDEX_CLOUDSERVICE_SKIN_NOPAID = 1077;
    public static final int INDEX_CLOUDSERVICE_SKIN_PAID = 1078;
    public static final int INDEX_CLOUDSERVICE_SYNC = 746;
    public static final int INDEX_CLOUDSERVICE_SYNCBUY = 747;
    public static final int INDEX_CLOUDSERVICE_SYNC_AUTO_FAIL = 765;
    public static final int INDEX_CLOUDSERVICE_SYNC_STATUS = 4;
    public static final int INDEX_CLOUDSERVICE_SYNC_USER = 763;
    public static final int INDEX_CLOUDSERVICE_SYNC_USER_FAIL = 764;
    public static final int INDEX_CLOUDSERVICE_TRAN = 748;
    public static final int INDEX_CLOUDSERVICE_TRANBUY = 749;
    public static final int INDEX_CLOUDSERVICE_TRANLAN = 7;
    public static final int INDEX_CLOUDSERVICE_TRANWORD = 762;
    public static final int INDEX_CLOUDSERVICE_TRAN_STATUS = 5;
    public static final int INDEX_CLOUDSETTING_CLOUD_CLOSE = 348;
    public static final int INDEX_CLOUDSETTING_CLOUD_OPEN = 346;
    public static final int INDEX_CLOUDSETTING_CLOUD_OPEN_FROM_CANDIDATE = 347;
    public static final int INDEX_CLOUD_DIFF = 772;
    public static final int INDEX_CLOUD_GUIDE_ENABLE = 342;
    public static final int INDEX_CLOUD_GUIDE_SHOW = 341;
    public static final int INDEX_CLOUD_NEW_KAOMOJI_COUNT = 457;
    public static final int INDEX_CLOUD_NEW_KAOMOJI_SHOW = 456;
    public static final int INDEX_CLOUD_SERVICE_CLOUDWORD_DIALOG_OK = 1083;
    public static final int INDEX_CLOUD_SERVICE_CLOUDWORD_DIALOG_SHOW = 1082;
    public static final int INDEX_CLOUD_SERVICE_FREE_DIALOG_OK = 1114;
    public static final int INDEX_CLOUD_SERVICE_KEYBOARD_DIALOG_OK = 1042;
    public static final int INDEX_CLOUD_SERVICE_KEYBOARD_DIALOG_SHOW = 1041;
    public static final int INDEX_CLOUD_SERVICE_PANNEL_ITEM = 921;
    public static final int INDEX_CLOUD_SERVICE_USERDICT_DIALOG_OK = 1081;
    public static final int INDEX_CLOUD_SERVICE_USERDICT_DIALOG_SHOW = 1080;
    public static final int INDEX_CLOUD_SHOW = 773;
    public static final int INDEX_CONTROLPANEL_FB_AD_CLICK = 778;
    public static final int INDEX_CONTROLPANEL_FB_AD_SHOW = 777;
    public static final int INDEX_CONTROL_AA = 308;
    public static final int INDEX_CONTROL_CLOSE = 241;
    public static final int INDEX_CONTROL_CLOSEKEYBOARD = 240;
    public static final int INDEX_CONTROL_COPYPASTE = 234;
    public static final int INDEX_CONTROL_EMOJI = 483;
    public static final int INDEX_CONTROL_ENMODE = 237;
    public static final int INDEX_CONTROL_ENMODE_SELECT = 238;
    public static final int INDEX_CONTROL_JPMODE = 235;
    public static final int INDEX_CONTROL_JPMODE_SELECT = 236;
    public static final int INDEX_CONTROL_KAOMOJI = 450;
    public static final int INDEX_CONTROL_OPEN = 242;
    public static final int INDEX_CONTROL_QUICKSWITCH = 378;
    public static final int INDEX_CONTROL_QUICKSWITCH_CLOUD = 380;
    public static final int INDEX_CONTROL_QUICKSWITCH_CLOUD_OFF = 422;
    public static final int INDEX_CONTROL_QUICKSWITCH_FLICK = 379;
    public static final int INDEX_CONTROL_QUICKSWITCH_FLICK_OFF = 423;
    public static final int INDEX_CONTROL_QUICKSWITCH_NUM_FLICK = 424;
    public static final int INDEX_CONTROL_QUICKSWITCH_NUM_FULL = 425;
    public static final int INDEX_CONTROL_QUICKSWITCH_SETTING = 381;
    public static final int INDEX_CONTROL_RANDOMHIT = 247;
    public static final int INDEX_CONTROL_SETTING = 239;
    public static final int INDEX_CONTROL_SKINGALLERY = 233;
    public static final int INDEX_CONTROL_STATUS = 248;
    public static final int INDEX_CONTROL_VOICE = 309;
    public static final int INDEX_CONVERTLEFT = 87;
    public static final int INDEX_CONVERTRIGHT = 88;
    public static final int INDEX_EGGS1 = 701;
    public static final int INDEX_EGGS10 = 737;
    public static final int INDEX_EGGS11 = 738;
    public static final int INDEX_EGGS12 = 739;
    public static final int INDEX_EGGS13 = 740;
    public static final int INDEX_EGGS14 = 741;
    public static final int INDEX_EGGS2 = 702;
    public static final int INDEX_EGGS3 = 703;
    public static final int INDEX_EGGS4 = 704;
    public static final int INDEX_EGGS5 = 705;
    public static final int INDEX_EGGS6 = 706;
    public static final int INDEX_EGGS7 = 707;
    public static final int INDEX_EGGS8 = 708;
    public static final int INDEX_EGGS9 = 709;
    public static final int INDEX_EMOJI = 950;
    public static final int INDEX_EMOJI_SHOW_COUNT = 1073;
    public static final int INDEX_EMOJI_SHOW_TIMES = 1084;
    public static final int INDEX_ENONSCREENCHARS = 23;
    public static final int INDEX_ENONSCREENCOUNT = 22;
    public static final int INDEX_EXT_INSTALL_CONTACT_PICKER = 669;
    public static final int INDEX_EXT_INSTALL_RECORD_INPUT = 671;
    public static final int INDEX_EXT_UNINSTALL_CONTACT_PICKER = 670;
    public static final int INDEX_EXT_UNINSTALL_RECORD_INPUT = 672;
    public static final int INDEX_FAN_ERROR_INTERNAL = 858;
    public static final int INDEX_FAN_ERROR_NETWORK = 859;
    public static final int INDEX_FAN_ERROR_NOFILL = 856;
    public static final int INDEX_FAN_ERROR_SERVER = 860;
    public static final int INDEX_FAN_ERROR_TOO_FREQUENTLY = 857;
    public static final int INDEX_FAN_ERROR_UNKNOW = 861;
    public static final int INDEX_FBAD_AA_SHOW_NOCACHE = 952;
    public static final int INDEX_FBAD_SETTING_SHOW_NOCACHE = 951;
    public static final int INDEX_FB_AD_REQUEST_STATUS = 776;
    public static final int INDEX_FB_AD_SUCCESS_STATUS = 775;
    public static final int INDEX_FB_INSTALLED = 852;
    public static final int INDEX_FEEDBACK = 193;
    public static final int INDEX_FEEDBACKSUCCESS = 195;
    public static final int INDEX_FEEDBACK_TWITTER = 449;
    public static final int INDEX_FIRSTCANDIDATE = 214;
    public static final int INDEX_FIRSTCLOUDSHOW = 210;
    public static final int INDEX_FIRST_INPUT_TIME_0_200 = 806;
    public static final int INDEX_FIRST_INPUT_TIME_1000_1500 = 811;
    public static final int INDEX_FIRST_INPUT_TIME_1500_2000 = 812;
    public static final int INDEX_FIRST_INPUT_TIME_2000_2500 = 813;
    public static final int INDEX_FIRST_INPUT_TIME_200_400 = 807;
    public static final int INDEX_FIRST_INPUT_TIME_2500_3000 = 814;
    public static final int INDEX_FIRST_INPUT_TIME_3000_4000 = 815;
    public static final int INDEX_FIRST_INPUT_TIME_4000_5000 = 816;
    public static final int INDEX_FIRST_INPUT_TIME_400_600 = 808;
    public static final int INDEX_FIRST_INPUT_TIME_5000 = 817;
    public static final int INDEX_FIRST_INPUT_TIME_600_800 = 809;
    public static final int INDEX_FIRST_INPUT_TIME_800_1000 = 810;
    public static final int INDEX_FIXED_PHRASE_ADD_CLICKED = 787;
    public static final int INDEX_FIXED_PHRASE_ADD_FROM_PAGE = 789;
    public static final int INDEX_FIXED_PHRASE_ADD_FROM_SETTING = 790;
    public static final int INDEX_FIXED_PHRASE_CLICK_AT_TAP_START = 791;
    public static final int INDEX_FIXED_PHRASE_SETTING_CLICKED = 788;
    public static final int INDEX_FIXED_STAMP_CLICKED = 1108;
    public static final int INDEX_FLICK_TOGGLE_CANCEL = 655;
    public static final int INDEX_FLICK_TOGGLE_FLICK_ONLY = 657;
    public static final int INDEX_FLICK_TOGGLE_FLICK_ONLY_FROM_GUIDE = 658;
    public static final int INDEX_FLICK_TOGGLE_SETTING = 656;
    public static final int INDEX_FLICK_TOGGLE_X_BACK_X_BACK = 653;
    public static final int INDEX_FLICK_TOGGLE_X_NEXT_X_NEXT = 652;
    public static final int INDEX_FLICK_TOGGLE_X_X_BACK = 654;
    public static final int INDEX_GIF_COMMIT = 784;
    public static final int INDEX_GIF_COMMIT_OK = 785;
    public static final int INDEX_GIF_TAB_SELECTED = 783;
    public static final int INDEX_GPRS_CLOUDEXCEPTION = 329;
    public static final int INDEX_GPRS_CLOUDTIMEOUT = 327;
    public static final int INDEX_HASCORRECTED = 243;
    public static final int INDEX_HASFIRSTCLOUD = 245;
    public static final int INDEX_HASSUBSECTION = 244;
    public static final int INDEX_HEAD_CLICK = 714;
    public static final int INDEX_HEAD_EXCEPTION = 713;
    public static final int INDEX_HEAD_FAIL = 711;
    public static final int INDEX_HEAD_REQUEST = 710;
    public static final int INDEX_HEAD_SUCCESS = 712;
    public static final int INDEX_HOT_NEWS_CANDIDATE_ICON_CLICK = 1117;
    public static final int INDEX_HOT_NEWS_CANDIDATE_ICON_SHOW = 1116;
    public static final int INDEX_HOT_NEWS_TAG_CLICK_COUNT = 1119;
    public static final int INDEX_HOT_NEWS_VIEW_SHOW_COUNT = 1118;
    public static final int INDEX_IMOBILE_PENNEL_CLICK = 855;
    public static final int INDEX_IMOBILE_PENNEL_REQUEST = 853;
    public static final int INDEX_IMOBILE_PENNEL_SHOW = 854;
    public static final int INDEX_INPUT_ALL = 464;
    public static final int INDEX_INPUT_BACK = 469;
    public static final int INDEX_INPUT_DEL = 478;
    public static final int INDEX_INPUT_DIRECT = 467;
    public static final int INDEX_INPUT_FIRSTSCREEN = 466;
    public static final int INDEX_INPUT_FIRSTSELECT = 465;
    public static final int INDEX_INPUT_HENKAN = 477;
    public static final int INDEX_INPUT_KEY = 468;
    public static final int INDEX_INPUT_WINDOWSHOWN = 721;
    public static final int INDEX_INSTALL_ENKEYBOARDCHANGE = 407;
    public static final int INDEX_INSTALL_JPKEYBOARDCHANGE = 406;
    public static final int INDEX_INSTALL_NUMKEYBOARDCHANGE = 408;
    public static final int INDEX_INSTRUCTIONCLOSE1 = 205;
    public static final int INDEX_INSTRUCTIONCLOSE2 = 206;
    public static final int INDEX_INSTRUCTIONCLOSE3 = 207;
    public static final int INDEX_INSTRUCTIONCLOSE4 = 208;
    public static final int INDEX_INSTRUCTIONCLOSE5 = 209;
    public static final int INDEX_INSTRUCTIONENSELECT = 108;
    public static final int INDEX_INSTRUCTIONGOSKINGALLERY = 106;
    public static final int INDEX_INSTRUCTIONJPSELECT = 104;
    public static final int INDEX_INSTRUCTIONPAGE1 = 98;
    public static final int INDEX_INSTRUCTIONPAGE2 = 99;
    public static final int INDEX_INSTRUCTIONPAGE3 = 100;
    public static final int INDEX_INSTRUCTIONPAGE4 = 101;
    public static final int INDEX_INSTRUCTIONPAGE5 = 102;
    public static final int INDEX_INSTRUCTIONPAGE6 = 356;
    public static final int INDEX_INSTRUCTIONSKINSELECT = 110;
    public static final int INDEX_INSTRUCTION_AGREE = 426;
    public static final int INDEX_INSTRUCTION_CLOUD = 357;
    public static final int INDEX_INSTRUCTION_DETAIL_KEYBOARD = 349;
    public static final int INDEX_INSTRUCTION_DETAIL_SKIN = 350;
    public static final int INDEX_INSTRUCTION_DIALOG_CONFIRM = 1076;
    public static final int INDEX_INSTRUCTION_DIALOG_SHOW = 1075;
    public static final int INDEX_INSTRUCTION_DISAGREE = 427;
    public static final int INDEX_INSTRUCTION_EN = 352;
    public static final int INDEX_INSTRUCTION_ENISFLICKFORBEGINNER = 361;
    public static final int INDEX_INSTRUCTION_EXIT = 359;
    public static final int INDEX_INSTRUCTION_INIT_DETAIL = 355;
    public static final int INDEX_INSTRUCTION_INIT_ENABLE = 353;
    public static final int INDEX_INSTRUCTION_INIT_SELECT = 354;
    public static final int INDEX_INSTRUCTION_ISFLICKFORBEGINNER = 360;
    public static final int INDEX_INSTRUCTION_JA = 351;
    public static final int INDEX_INSTRUCTION_NUM = 358;
    public static final int INDEX_INSTRUCTION_ONSTARTINPUT = 374;
    public static final int INDEX_INSTRUCTION_PAGE5_FINISH = 252;
    public static final int INDEX_INTRODUCTION_AD_CLOSE_BUTTON = 429;
    public static final int INDEX_INTRODUCTION_AD_CONTENT_CLICK = 446;
    public static final int INDEX_INTRODUCTION_AD_PAGE_SHOWED = 428;
    public static final int INDEX_INTRODUCTION_AD_SKIN_BUTTON = 437;
    public static final int INDEX_INTRODUCTION_EXTDICT_OFF = 400;
    public static final int INDEX_INTRODUCTION_EXTDICT_ON = 399;
    public static final int INDEX_INTRODUCTION_GP_BUTTON_CLICK = 447;
    public static final int INDEX_KANA = 78;
    public static final int INDEX_KAOMOJI = 474;
    public static final int INDEX_KAOMOJI_PANNEL_ADD = 1047;
    public static final int INDEX_KAOMOJI_SHOW_COUNT = 1074;
    public static final int INDEX_KAOMOJI_SHOW_TIMES = 1085;
    public static final int INDEX_LOCALSKINEDITDELETECOUNT = 130;
    public static final int INDEX_LOCALSKINNEWCOUNT = 129;
    public static final int INDEX_LOCALSKIN_ABOVE_EXCLAMATION_MARK_COUNT = 261;
    public static final int INDEX_LOCALSKIN_BOTTOM_EXCLAMATION_MARK_COUNT = 262;
    public static final int INDEX_MAIN_ADSERVICE_FB_AA_CLICK = 846;
    public static final int INDEX_MAIN_ADSERVICE_FB_AA_FILLED = 844;
    public static final int INDEX_MAIN_ADSERVICE_FB_AA_REQUEST = 843;
    public static final int INDEX_MAIN_ADSERVICE_FB_AA_SHOW = 845;
    public static final int INDEX_MAIN_ADSERVICE_FB_SETTING_CLICK = 850;
    public static final int INDEX_MAIN_ADSERVICE_FB_SETTING_FILLED = 848;
    public static final int INDEX_MAIN_ADSERVICE_FB_SETTING_REQUEST = 847;
    public static final int INDEX_MAIN_ADSERVICE_FB_SETTING_SHOW = 849;
    public static final int INDEX_MAIN_ADSERVICE_FB_SLIDE_CLICK = 842;
    public static final int INDEX_MAIN_ADSERVICE_FB_SLIDE_FILLED = 840;
    public static final int INDEX_MAIN_ADSERVICE_FB_SLIDE_REQUEST = 839;
    public static final int INDEX_MAIN_ADSERVICE_FB_SLIDE_SHOW = 841;
    public static final int INDEX_MANUAL_CLICK = 659;
    public static final int INDEX_MARK_DIALOG_JUMP_FEEDBACK = 820;
    public static final int INDEX_MARK_DIALOG_JUMP_GP = 819;
    public static final int INDEX_MARK_DIALOG_SHOW = 818;
    public static final int INDEX_MARK_JUMP_FEEDBACK = 822;
    public static final int INDEX_MARK_JUMP_GP = 821;
    public static final int INDEX_MARK_STORE_DIALOG_JUMP_FEEDBACK = 825;
    public static final int INDEX_MARK_STORE_DIALOG_JUMP_GP = 824;
    public static final int INDEX_MARK_STORE_DIALOG_SHOW = 823;
    public static final int INDEX_MARK_STORE_JUMP_FEEDBACK = 827;
    public static final int INDEX_MARK_STORE_JUMP_GP = 826;
    public static final int INDEX_MY_BOX_ADD_BUTTON = 1050;
    public static final int INDEX_MY_BOX_ALPHA = 1063;
    public static final int INDEX_MY_BOX_APPLY = 1064;
    public static final int INDEX_MY_BOX_BANNER_ADD_BUTTON = 1049;
    public static final int INDEX_MY_BOX_CUT_OK_BUTTON = 1051;
    public static final int INDEX_MY_BOX_FILTER_0 = 1056;
    public static final int INDEX_MY_BOX_FILTER_1 = 1057;
    public static final int INDEX_MY_BOX_FILTER_2 = 1058;
    public static final int INDEX_MY_BOX_FILTER_3 = 1059;
    public static final int INDEX_MY_BOX_FILTER_4 = 1060;
    public static final int INDEX_MY_BOX_FILTER_5 = 1061;
    public static final int INDEX_MY_BOX_FILTER_6 = 1062;
    public static final int INDEX_MY_BOX_FLICK_NEXT = 1055;
    public static final int INDEX_MY_BOX_FLICK_SELECT_COLOR = 1054;
    public static final int INDEX_MY_BOX_SHARE_FACEBOOK = 1066;
    public static final int INDEX_MY_BOX_SHARE_INSTAGRAM = 1067;
    public static final int INDEX_MY_BOX_SHARE_LINE = 1068;
    public static final int INDEX_MY_BOX_SHARE_TWITTER = 1065;
    public static final int INDEX_MY_BOX_TEXT_NEXT = 1053;
    public static final int INDEX_MY_BOX_TEXT_SELECT_COLOR = 1052;
    public static final int INDEX_NEWGUIDECOMPLETE = 192;
    public static final int INDEX_NEWGUIDEOPENSIMEJI = 190;
    public static final int INDEX_NEWGUIDESELECTSIMEJI = 191;
    public static final int INDEX_NEWINTRODUCTION_PAGENUM = 421;
    public static final int INDEX_NEWINTRO_CLOUD_ON = 401;
    public static final int INDEX_NEWINTRO_EXTDICT_OFF = 403;
    public static final int INDEX_NEWINTRO_EXTDICT_ON = 402;
    public static final int INDEX_NEWMUSHROOM = 112;
    public static final int INDEX_NEW_POPUP_CLOSEPAGE1 = 416;
    public static final int INDEX_NEW_POPUP_CLOSEPAGE2 = 417;
    public static final int INDEX_NEW_POPUP_CLOSEPAGE3 = 418;
    public static final int INDEX_NEW_POPUP_NEXTPAGE1 = 419;
    public static final int INDEX_NEW_POPUP_NEXTPAGE2 = 420;
    public static final int INDEX_NEW_RANKING_CANCEL_CLICK = 479;
    public static final int INDEX_NOTDEFAULT_BUTTONCLICK = 444;
    public static final int INDEX_NOTDEFAULT_CLOSE = 443;
    public static final int INDEX_NOTDEFAULT_IN = 442;
    public static final int INDEX_NOTDEFAULT_SELECTSIMEJI = 445;
    public static final int INDEX_NOTIFICATION_SHOW_COUNT = 873;
    public static final int INDEX_NOTIFICATION_SKIN_APPLY = 875;
    public static final int INDEX_NO_WORD_DEL = 1112;
    public static final int INDEX_OLD_RANKING_CANCEL_CLICK = 480;
    public static final int INDEX_OLD_RANKING_EXCELLENT_CLICK = 481;
    public static final int INDEX_ONLINEMANUAL = 204;
    public static final int INDEX_ONSCREEN_ALL = 470;
    public static final int INDEX_ONSCREEN_FIRSTSCREEN = 472;
    public static final int INDEX_ONSCREEN_FIRSTSELECT = 471;
    public static final int INDEX_OPERATION_HINT_ARROW_SHOW = 372;
    public static final int INDEX_OPERATION_HINT_ARROW_SHOWED = 373;
    public static final int INDEX_OPERATION_HINT_EN_SHOW = 370;
    public static final int INDEX_OPERATION_HINT_EN_SHOWED = 371;
    public static final int INDEX_OPERATION_HINT_JA2EN_SHOW = 368;
    public static final int INDEX_OPERATION_HINT_JA2EN_SHOWED = 369;
    public static final int INDEX_PANEL_ITEM_FB_AD_CLICK = 781;
    public static final int INDEX_POPIN_CLICK = 940;
    public static final int INDEX_POPIN_POPWND_LOAD = 936;
    public static final int INDEX_POPIN_POPWND_LOAD_FAIL = 938;
    public static final int INDEX_POPIN_POPWND_LOAD_SUCCESS = 937;
    public static final int INDEX_POPIN_POPWND_SHOW = 949;
    public static final int INDEX_POPIN_POWND_ITEM_CLICK = 941;
    public static final int INDEX_POPIN_SHOW = 939;
    public static final int INDEX_POPUP_CLOUD_AGREE = 1039;
    public static final int INDEX_POPUP_CLOUD_CANCLE = 1040;
    public static final int INDEX_POPUP_CLOUD_CLICK = 1038;
    public static final int INDEX_POPUP_CLOUD_COUNT = 1037;
    public static final int INDEX_POPUP_ENKEYBOARDCHANGE = 410;
    public static final int INDEX_POPUP_JPKEYBOARDCHANGE = 409;
    public static final int INDEX_POPUP_NUMKEYBOARDCHANGE = 411;
    public static final int INDEX_PREDICT = 475;
    public static final int INDEX_PREDICTED_UNFOLD = 722;
    public static final int INDEX_PREDICTION_BY_RIGHT = 364;
    public static final int INDEX_RANKING_DIC_CLICK = 453;
    public static final int INDEX_RANKING_EXCELLENT_CLICK = 455;
    public static final int INDEX_RANKING_KAOMOJI_LIKE = 1045;
    public static final int INDEX_RANKING_KAOMOJI_UNLIKE = 1046;
    public static final int INDEX_RANKING_SHARE_CLICK = 454;
    public static final int INDEX_REALFIRSTSCREENONSCREEN = 215;
    public static final int INDEX_REWARD_BANNER_CLICK_COUNT = 661;
    public static final int INDEX_REWARD_DIALOG_OK_COUNT = 667;
    public static final int INDEX_REWARD_DIALOG_SHARE_COUNT = 666;
    public static final int INDEX_REWARD_NOTICE_CONFIRM_CLICK_COUNT = 665;
    public static final int INDEX_REWARD_NOTICE_VIEW_SHOW_COUNT = 664;
    public static final int INDEX_REWARD_PUSH_CLICKED_COUNT = 678;
    public static final int INDEX_REWARD_PUSH_RECIEVED_COUNT = 677;
    public static final int INDEX_REWARD_SKIN_USED_COUNT = 668;
    public static final int INDEX_REWARD_WEBSITE_BUTTON_CLICK_COUNT = 663;
    public static final int INDEX_REWARD_WEBSITE_OPEN_COUNT = 662;
    public static final int INDEX_SCENE_SHOW = 935;
    public static final int INDEX_SEARCH_KBD_POPUP = 961;
    public static final int INDEX_SECRET_STATUS = 383;
    public static final int INDEX_SECURITY_BACK_NUM = 377;
    public static final int INDEX_SECURITY_INPUT_NUM = 376;
    public static final int INDEX_SECURITY_STATUS = 375;
    public static final int INDEX_SELECTED_KAOMOJI_PANNEL = 1048;
    public static final int INDEX_SETTINGABOUT_FACEBOOK_LINK = 249;
    public static final int INDEX_SETTINGABOUT_GOOGLE_PLUS = 250;
    public static final int INDEX_SETTINGCONVERT_CLOUDSETTING = 431;
    public static final int INDEX_SETTINGSKINGALLERY = 213;
    public static final int INDEX_SETTING_AGREEMENT = 1111;
    public static final int INDEX_SETTING_ALL = 386;
    public static final int INDEX_SETTING_ENKEYBOARDCHANGE = 413;
    public static final int INDEX_SETTING_ENKEYBOARDSCREEN = 390;
    public static final int INDEX_SETTING_FEEDBACK = 387;
    public static final int INDEX_SETTING_FROMCONTROL = 385;
    public static final int INDEX_SETTING_FROMICON = 384;
    public static final int INDEX_SETTING_FUNINFO = 388;
    public static final int INDEX_SETTING_JPKEYBOARDCHANGE = 412;
    public static final int INDEX_SETTING_JPKEYBOARDSCREEN = 389;
    public static final int INDEX_SETTING_KEYBOARD_ADJUST = 331;
    public static final int INDEX_SETTING_KEYBOARD_AJUST_STATUS = 333;
    public static final int INDEX_SETTING_KEYBOARD_DETAIL = 391;
    public static final int INDEX_SETTING_KEYBOARD_HEIGHT = 392;
    public static final int INDEX_SETTING_KEYBOARD_SIZE = 332;
    public static final int INDEX_SETTING_NUMKEYBOARDCHANGE = 414;
    public static final int INDEX_SETTING_PROVIDER_CLOUD_INPUT_OFF = 883;
    public static final int INDEX_SETTING_PROVIDER_CLOUD_INPUT_ON = 882;
    public static final int INDEX_SETTING_PROVIDER_CLOUD_SERVICE = 891;
    public static final int INDEX_SETTING_PROVIDER_CLOUD_SERVICE_DIALOG_CANCEL = 893;
    public static final int INDEX_SETTING_PROVIDER_CLOUD_SERVICE_DIALOG_OK = 892;
    public static final int INDEX_SETTING_PROVIDER_COLOR = 896;
    public static final int INDEX_SETTING_PROVIDER_CUSTOME_DICTIONARY = 889;
    public static final int INDEX_SETTING_PROVIDER_DETIAL_SETTING = 895;
    public static final int INDEX_SETTING_PROVIDER_FLICK_ONLY_OFF = 887;
    public static final int INDEX_SETTING_PROVIDER_FLICK_ONLY_ON = 886;
    public static final int INDEX_SETTING_PROVIDER_HEIGHT = 890;
    public static final int INDEX_SETTING_PROVIDER_KEYBOARD_LAYOUT = 884;
    public static final int INDEX_SETTING_PROVIDER_KEYBOARD_LAYOUT_MORE = 885;
    public static final int INDEX_SETTING_PROVIDER_TWITTER = 894;
    public static final int INDEX_SETTING_PROVIDER_WIDTH = 888;
    public static final int INDEX_SETTING_RANKING = 451;
    public static final int INDEX_SETTING_SWITCH_FUNNY_CONVERT = 1044;
    public static final int INDEX_SETTING_SWITCH_KAOMOJI = 1043;
    public static final int INDEX_SHARE_SKIN_CLICK_COUNT = 720;
    public static final int INDEX_SKINDOWNLOAD_STATUS = 415;
    public static final int INDEX_SKIN_PREVIEW_SHARE_COUNT = 463;
    public static final int INDEX_SKIP_BUTTON_ARROW = 459;
    public static final int INDEX_SKIP_BUTTON_EN = 460;
    public static final int INDEX_SKIP_BUTTON_JA2EN = 461;
    public static final int INDEX_SLIDEINFO = 257;
    public static final int INDEX_SLIDEMYSKIN = 246;
    public static final int INDEX_SLIDE_COPYPASTEPANEL = 251;
    public static final int INDEX_SLIDE_MENU_RANKING = 462;
    public static final int INDEX_SOCIALIMEKEYCOUNT = 40;
    public static final int INDEX_STAMP_CLICK_CUSTOM = 1090;
    public static final int INDEX_STAMP_CLICK_CUSTOM_ADD = 1089;
    public static final int INDEX_STAMP_CLICK_CUSTOM_DELETE = 1105;
    public static final int INDEX_STAMP_CLICK_CUSTOM_SELECT_ALL = 1104;
    public static final int INDEX_STAMP_CLICK_DOWNLOAD = 1092;
    public static final int INDEX_STAMP_CLICK_MY_BOX_DELETE = 1103;
    public static final int INDEX_STAMP_CLICK_MY_BOX_SELECT_ALL = 1102;
    public static final int INDEX_STAMP_CLICK_STAMP = 1091;
    public static final int INDEX_STAMP_CLICK_TAB_CUSTOM = 1093;
    public static final int INDEX_STAMP_CLICK_TAB_DOWNLOADED = 1095;
    public static final int INDEX_STAMP_CLICK_TAB_GALLERY = 1097;
    public static final int INDEX_STAMP_CLICK_TAB_INTERNAL = 1094;
    public static final int INDEX_STAMP_CLICK_TAB_MY_BOX = 1098;
    public static final int INDEX_STAMP_CLICK_TAB_RECOMMEND = 1096;
    public static final int INDEX_STAMP_CREATE_CUSTOM = 1086;
    public static final int INDEX_STAMP_DETAIL_DOWNLOAD = 1100;
    public static final int INDEX_STAMP_DIALOG_DOWNLOAD = 1101;
    public static final int INDEX_STAMP_ENTER_FROM_SETTING = 1113;
    public static final int INDEX_STAMP_GALLERY_DOWNLOAD = 1099;
    public static final int INDEX_STAMP_ICON_ENTER = 1087;
    public static final int INDEX_STAMP_ICON_QUIT = 1088;
    public static final int INDEX_STAMP_TAB_GALLERY = 1106;
    public static final int INDEX_STAMP_TAB_MY_BOX = 1107;
    public static final int INDEX_START_INPUT_TIME_0_1 = 897;
    public static final int INDEX_STUDY = 473;
    public static final int INDEX_SUBSECTION = 476;
    public static final int INDEX_SYMBOL_123_CLICK = 730;
    public static final int INDEX_SYMBOL_EMOJI_CLICK = 732;
    public static final int INDEX_SYMBOL_END = 603;
    public static final int INDEX_SYMBOL_FACE_CLICK = 731;
    public static final int INDEX_SYMBOL_KAOMOJI_HOT = 458;
    public static final int INDEX_SYMBOL_KEYBORD_NUMUU = 255;
    public static final int INDEX_SYMBOL_KEYBORD_STATUS = 253;
    public static final int INDEX_SYMBOL_KEYBORD_SYMBOLUU = 256;
    public static final int INDEX_SYMBOL_KEYBORD_UU = 254;
    public static final int INDEX_SYMBOL_NORMAL_CLICK = 733;
    /**
     * First slot of the panel symbol grid used by addNewSymbolCount. Four main blocks of 30 fill
     * 484 through INDEX_SYMBOL_END at 603.
     */
    public static final int INDEX_SYMBOL_START = 484;
    public static final int INDEX_SYNC_CONTACTS_BAD_ITEM_COUNT = 11;
    public static final int INDEX_SYNC_CONTACTS_GOOD_ITEM_COUNT = 10;
    public static final int INDEX_SYNC_CONTACTS_IMPORT_CLICKED = 866;
    public static final int INDEX_SYNC_CONTACTS_ITEM_COUNT = 9;
    public static final int INDEX_SYNC_CONTACTS_MASHROOM_ITEM_CLICKED = 865;
    public static final int INDEX_SYNC_CONTACTS_TIPS_DIALOG_CANCEL = 864;
    public static final int INDEX_SYNC_CONTACTS_TIPS_DIALOG_OK = 863;
    public static final int INDEX_SYNC_CONTACTS_TIPS_DIALOG_SHOW_TIME = 862;
    public static final int INDEX_TERMOFUSE_CLOUD_STATUS = 339;
    public static final int INDEX_TERMOFUSE_LOGSESSION_STATUS = 340;
    public static final int INDEX_TOGGLE_MENU_CLICK_FEEDBACK = 1072;
    public static final int INDEX_TOGGLE_MENU_CLICK_METHOD = 1071;
    public static final int INDEX_TOGGLE_MENU_CLICK_MUSHROOM = 1070;
    public static final int INDEX_TOGGLE_MENU_SHOW = 1069;
    public static final int INDEX_UNFOLDER = 24;
    public static final int INDEX_UNPREDICTED_UNFOLD = 723;
    public static final int INDEX_UPDATA_GUIDE_CLICKCANCEL = 838;
    public static final int INDEX_UPDATA_GUIDE_CLICKOK = 837;
    public static final int INDEX_UPDATA_GUIDE_SHOW = 836;
    public static final int INDEX_UPLOADUU_IN_THREE_MINUTES = 436;
    public static final int INDEX_URL_MORE_THEME_FROM_EXT_APK_CLICK = 448;
    public static final int INDEX_USERDICONSCREEN = 219;
    public static final int INDEX_VOICEINPUT = 75;
    public static final int INDEX_WIFI_CLOUDEXCEPTION = 330;
    public static final int INDEX_WIFI_CLOUDTIMEOUT = 328;
    public static final int INDEX_WIKI_CANCLE_COUNT = 878;
    public static final int INDEX_WIKI_CLICK_ABOUT = 877;
    public static final int INDEX_WIKI_DIALOG_SHOW_COUNT = 876;
    public static final int INDEX_WIKI_OK_ACOUNT = 879;
    public static final int INDEX_WIKI_REQUEST_COUNT = 881;
    public static final int INDEX_WIKI_SHOW_BIG_WINDOW = 1109;
    public static final int INDEX_WIKI_SHOW_SMALL_WINDOW = 1110;
    public static final int INDEX_WIKI_WORD_CORRECT = 880;
    public static final int INEDX_CLOUDSERVICE_DICT_POPUP = 745;
    public static final int FIRSTSCREEN_COUNT = 12;
    public static final int SKINSTORE_TAB_COLLABO = 675;
    public static final int SKINSTORE_TAB_MORE = 674;
    public static final int SKINSTORE_TAB_RECOMMEND = 673;
    public static final int SKIN_MORE_SELF_SKIN = 774;
    public static final int STATUS_EX_ENGLISH = 2;
    public static final int STATUS_FLICK_ONLY = 3;
    public static final int STATUS_RANKING_DOWN_LOADING_COUNT = 1;

    //-------------------------------<set user info function zone>-------------------------------

    /**
     * upload user log if forced or the upload interval has passed
     * @return upload succeeded or not
     */
    public static boolean runSend(Context contx, boolean force) {
        Logging.D(TAG, "runSend");
        // The chain short-circuits in order: the day gate (skipped when force is true), the null
        // check, the internet-access check, then sendlog, which does the network work. Any earlier
        // false returns false without building a packet and leaves every counter in place. True
        // means the server answered 200 and the log array has been cleared.
        return (force || canUpload(contx)) && contx != null && BaiduSimeji.enableInternetAccess(contx)
                && sendlog(contx);
    }

    /**
     * get current day of year
     * @return day of year
     */
    private static int getDay(){
        // Day of year in the default time zone, 1 to 366. It serves both the interval check and
        // the saved upload day, so the two always use the same scale.
        Calendar cd = Calendar.getInstance();
        return cd.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * if can upload log file, should call sendlog when return true
     * @return can upload or not
     */
    public static boolean canUpload(Context context){
        boolean result = false;
        int now = getDay();
        int local = SimejiPreference.getIntPreference(context, KEY_UPLOADDAY, 0);
        // A stored day larger than today is taken to be from the previous year. With the last
        // upload on day 360 and today day 2, now becomes 367 and the difference of 7 passes. An
        // upload earlier today on day 150 gives 150 - 150 = 0, below INTERVAL, so the result stays
        // false.
        if (now < local) {
            now += 365;
        }
        if (now - local >= INTERVAL) {
            result = true;
        }
        return result;
    }

    /**
     * Packs and POSTs one packet. The body is 20 header bytes, 76 id bytes, 52 zero bytes, a
     * 4-byte int count, then the address/value ints from setUploadData. It returns true only on
     * status 200, which is also the only path that clears counters.
     */
    private static boolean sendlog(Context context){
        Logging.D(TAG, "sendlog");

        // Rewrites the snapshot slots and several status entries from current preferences before
        // anything is packed, so the packet carries present settings rather than those of an
        // earlier refresh.
        updateStatus(context);

        boolean result = false;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        short[] head = getfilehead(context);
        char[] comid = getUuid(context);
        // setUploadData may zero the cloud timing slots as a side effect, and those slots stay
        // zeroed even if the request below fails.
        int[]  uploadData = setUploadData(context);
        DefaultHttpClient client = null;
        try{

            // Header of 10 shorts: four version parts, then year, month, day, hour, minute and
            // second. Each is written as 2 little-endian bytes, 20 bytes in all.
            for (int i = 0; i < 10; i++) {
                baos.write(short2byte(head[i]));
            }

            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each of the 76 id
            // chars becomes one byte and a char above 0xFF loses its high byte. The braces and NUL
            // padding from getUuid fill whatever the id does not.
            for (int i = 0; i < 76; i++) {
                baos.write(comid[i]);
            }

            // Fifty-two zero bytes keep the later fields at fixed offsets. 20 header + 76 id + 52
            // padding puts the length field at byte 148 and the first address/value pair at byte
            // 152.
            byte[] fillchars = new byte[52];
            baos.write(fillchars);

            // The count is in ints, not bytes or pairs. With k qualifying log entries the array
            // holds 2k + 24 ints, 24 being the 12 status pairs. For k = 100 that is 224 ints, so
            // the whole body is 152 + 896 = 1048 bytes.
            baos.write(int2byte(uploadData.length));

            for (int i = 0; i < uploadData.length; i++) {
                baos.write(int2byte(uploadData[i]));
            }

            client = new DefaultHttpClient();
            HttpPost request = new HttpPost(URL);
            ByteArrayEntity requestEntity = new ByteArrayEntity(baos.toByteArray());
            request.setEntity(requestEntity);

            // Connect and read timeouts are both 30 s. execute runs synchronously, so the calling
            // thread blocks for up to those limits.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30 * 1000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 30 * 1000);

            HttpResponse response = client.execute(request);

            int code = response.getStatusLine().getStatusCode();
            // Drains the response body, which is otherwise ignored, so the connection can be
            // released before the manager is shut down in finally.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

            // Only a 200 clears the log array and stores today as the upload day. Any other code,
            // or an exception from the request, keeps every counter, so the next attempt sends the
            // accumulated totals. The status array is kept in both cases.
            if (code == 200){
                // success: reset data and remember the upload day
                resetdata();
                int day = getDay();
                SimejiPreference.save(context, KEY_UPLOADDAY, day);
                Logging.D(TAG, "sendlog success");
                result = true;
            } else {
                Logging.D(TAG, "sendlog fail with code: " + code);
                result = false;
            }
        }catch (Exception e){
            Logging.D(TAG, "sendlog Exception: " + e.toString());
            result = false;
        } finally{
            // Each call builds its own client, so shutting down its connection manager here closes
            // everything this upload opened.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            if(baos != null) {
                try{
                    baos.close();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private static short[] getfilehead(Context context){
        short[] head = new short[10];

        // Slots 0 to 3 hold the version parts and stay 0 where the version has fewer than four
        // parts.
        head[0] = 0;
        head[1] = 0;
        head[2] = 0;
        head[3] = 0;

        if (context != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi != null) {
                // Splits versionName at literal dots; the backslashes are there because split
                // takes a regex. "3.5.12" fills head with 3, 5, 12, 0. Each part must parse as a
                // short; a part that does not makes Short.parseShort throw NumberFormatException,
                // and this method is called before sendlog's try block.
                String[] tmpStr = pi.versionName.split("\\.");
                for (int i = 0 ; i < tmpStr.length; i++) {
                    head[i] = Short.parseShort(tmpStr[i]);
                }
            }
        }
        Calendar cd = Calendar.getInstance();
        head[4] = (short) cd.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is sent as 0 and December as 11, while
        // DAY_OF_MONTH starts at 1.
        head[5] = (short) cd.get(Calendar.MONTH);
        head[6] = (short) cd.get(Calendar.DAY_OF_MONTH);
        head[7] = (short) cd.get(Calendar.HOUR_OF_DAY);
        head[8] = (short) cd.get(Calendar.MINUTE);
        head[9] = (short) cd.get(Calendar.SECOND);

        return head;
    }

    /**
     * Builds the flat int array sendlog writes: address, value, address, value, and so on, log
     * pairs first in index order, then the status pairs.
     */
    private static int[] setUploadData(Context context){

        List<Integer> list = new ArrayList<Integer>();

        // Visits every log index once and emits a pair for a nonzero value or for any index listed
        // in UU_INDEX. That way a UU flag of 0 is still reported, while other zero slots are left
        // out and the packet stays short.
        for (int i = 0; i < LOG_LENGTH; i++){

            // The check fires when the loop reaches the total slot (46), before the count slot
            // (47) is visited. If the average reaches MAX_CLOUDTIME, both slots are already 0 when
            // their turns come and neither is emitted. The nonzero-count condition keeps the
            // division from running with a zero divisor.
            if (i == INDEX_WIFICLOUDTOTALTIME && gUserLogData[INDEX_WIFICLOUDTIMES] != 0) {
                if (gUserLogData[INDEX_WIFICLOUDTOTALTIME]/gUserLogData[INDEX_WIFICLOUDTIMES] >= MAX_CLOUDTIME) {
                    gUserLogData[INDEX_WIFICLOUDTOTALTIME] = 0;
                    gUserLogData[INDEX_WIFICLOUDTIMES] = 0;
                }
            }

            // Same rule for slots 48 and 49. A zero request count skips the check, so a total
            // recorded without any counted request is sent as it is.
            if (i == INDEX_GPRSCLOUDTOTALTIME && gUserLogData[INDEX_GPRSCLOUDTIMES] !=0) {
                if (gUserLogData[INDEX_GPRSCLOUDTOTALTIME]/gUserLogData[INDEX_GPRSCLOUDTIMES] >= MAX_CLOUDTIME) {
                    gUserLogData[INDEX_GPRSCLOUDTOTALTIME] = 0;
                    gUserLogData[INDEX_GPRSCLOUDTIMES] = 0;
                }
            }

            if (gUserLogData[i] != 0 || isUUIndex(i)) {
                list.add(getAddress(i));
                list.add(gUserLogData[i]);
            }
        }

        // All 12 status entries follow the log pairs, zeros included, under addresses 84000000 to
        // 84000011.
        for (int i = 0; i < STATUS_LENGTH; i++){
            list.add(getStatusAddress(i));
            list.add(gStatusData[i]);
        }

        int[] retData = new int[list.size()];

        for (int i = 0; i < list.size(); i++){
            retData[i] = list.get(i);
        }

        return retData;
    }

    /**
     * True while the engine-init-failure counter (index 433) has been bumped since the last reset,
     * whether that reset came from a successful upload or from saveData.
     */
    public static boolean isUploadBaiduEngineFailLog(){
        return (gUserLogData[INDEX_BAIDUENGINE_INIT_FAIL]>0);
    }

    /**
     * Out-of-range indexes, negative or 1120 and up, read as 0 instead of throwing, unlike the
     * counter writers, which index the array directly.
     */
    public static int getUserLogDataByIndex(int index){
        if (index >= 0 && index < LOG_LENGTH) {
            return gUserLogData[index];
        }
        return 0;
    }

    /**
     * get upload address of a user log index
     * @return address should be uploaded to server
     */
    private static int getAddress(int index) {
        // Example: INDEX_CHANGEMODE (42) becomes 0x05001001 + 42 = 0x0500102B, and getIndex
        // subtracts the same base to get 42 back.
        return ORIGIN_ADDRESS + index;
    }

    /**
     * get user log index from address
     * @param address
     * @return
     */
    private static int getIndex(int address){
        return address - ORIGIN_ADDRESS;
    }

    private static int getStatusAddress(int index) {
        // Status counterpart of getAddress: index 3 becomes 84000003, and getStatusIndex subtracts
        // the base to recover 3.
        return STATUS_ORIGIN + index;
    }

    private static int getStatusIndex(int address) {
        return address - STATUS_ORIGIN;
    }

    /**
     * get mac of current device wrapped in braces
     * @param context
     * @return mac
     */
    private static char[] getMacAddress(Context context) {
        // Builds a 76-char block: '{' at 0, the text from position 1, '}' right after it, NULs to
        // the end. A 17-char string puts '}' at 18 and zeros in 19 to 75. Without a Wi-Fi service
        // or connection info the text stays empty, and a null address becomes "no address". The
        // text must be at most 74 chars to fit.
        char[] comid = new char[76];
        String macAddress = "";

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null == wifiMgr ? null : wifiMgr.getConnectionInfo();
        if (null != info) {
            macAddress = info.getMacAddress();
            if(macAddress == null) {
                macAddress = "no address";
            }
        }
        int len = macAddress.length();
        macAddress.getChars(0, len, comid, 1);

        comid[0] = '{';
        comid[len+1] = '}';

        for (int i = 75; i > len + 1; i--) {
            comid[i] = 0;
        }
        return comid;
    }

    /**
     * get device id of current device wrapped in braces
     * @param context
     * @return device id
     */
    private static char[] getImei(Context context) {
        char[] comid = new char[76];
        String imei = "";
        // Same braced 76-char layout as getMacAddress, filled from TelephonyManager.getDeviceId. A
        // null id becomes "no imei", and a missing telephony service leaves the text empty.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            imei = tm.getDeviceId();
            if(imei == null) {
                imei = "no imei";
            }
        }
        int len = imei.length();

        imei.getChars(0, len, comid, 1);

        comid[0] = '{';
        comid[len+1] = '}';

        for (int i = 75; i > len + 1; i--) {
            comid[i] = 0;
        }
        return comid;
    }
    /**
     * get user id wrapped in braces to identify who uploads the user log
     * @param context
     * @return user id
     */
    private static char[] getUuid(Context context) {
        char[] comid = new char[76];
        // This stored user id is what sendlog places in the id block. It must be non-null and at
        // most 74 chars, since '{' and '}' take two of the 76 places. A 36-char id puts '}' at 37
        // and NULs in 38 to 75.
        String uuid = SimejiPreference.getUserId(context);
        int len = uuid.length();
        uuid.getChars(0, len, comid, 1);

        comid[0] = '{';
        comid[len+1] = '}';

        for (int i = 75; i > len + 1; i--) {
            comid[i] = 0;
        }
        return comid;
    }

    /**
     * save user log data to file
     */
    public static int saveData(){

        // Returns the number of entries handed to the JSON object: 1132 (1120 log plus 12 status)
        // when all go in. It returns 0 if the file cannot be opened. slength grows before each
        // put, so a failure midway returns the count reached, including the entry that failed.
        int slength = 0;

        File file = new File(FILENAME);
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter with append false truncates the file, so counts from an earlier save that
            // getDataFromFile has not yet merged are replaced, not added to.
            bufferedWriter = new BufferedWriter(
                    new FileWriter(file, false));

            JSONObject json = new JSONObject();
            for (int i = 0; i < LOG_LENGTH; i++) {
                slength++;
                // Every slot is written, zeros included, under its decimal address string; index 0
                // appears as "83890177" and status slot 0 as "84000000".
                json.put(String.valueOf(getAddress(i)), gUserLogData[i]);
            }

            for (int i = 0; i < STATUS_LENGTH; i++) {
                slength++;
                json.put(String.valueOf(getStatusAddress(i)), gStatusData[i]);
            }

            // After the finally block the log array is cleared whether or not this write
            // succeeded, so callers must treat the in-memory counts as gone once saveData returns.
            // The status array keeps its values.
            bufferedWriter.write(json.toString());

        } catch (Exception e) {
            Logging.D(TAG, e.toString());
        }
        finally{
            if (bufferedWriter !=null){
                try {
                    bufferedWriter.close();
                } catch (Exception e){
                    Logging.D(TAG, e.toString());
                }
            }
        }

        //reset data
        resetdata();
        return slength;
    }

    /**
     * Clears the log array only. Status entries, the show latches and the per-commit marks keep
     * their values.
     */
    private static void resetdata(){
        for (int i =0; i < LOG_LENGTH; i++){
            gUserLogData[i] = 0;
        }
    }

    /**
     * load user log data from file, then delete the file
     */
    public static void getDataFromFile(){
        // Merges key by key. Keys below STATUS_ORIGIN map back to log indexes, where UU flags keep
        // the larger value and counters add; status keys overwrite. A counter of 3 in memory and 5
        // in the file gives 8, and a UU flag of 0 in memory and 1 in the file gives 1.
        File file = new File(FILENAME);
        BufferedReader reader = null;
        StringBuffer res = null;
        // data stays empty when no file exists. Building a JSONObject from an empty string then
        // throws JSONException, which is caught, so a missing file leaves memory unchanged.
        String data = "";
        String line = null;

        try {
            if (file.exists() && file.isFile()) {
                reader = new BufferedReader(new FileReader(file));
                res = new StringBuffer();

                while(null != (line = reader.readLine())) {
                    res.append(line);
                }
                data = res.toString();
            }

            JSONObject json = new JSONObject(data);
            for(Iterator<?> iter = json.keys(); iter.hasNext();){
                String key = (String) iter.next();

                // Keys are the decimal address strings saveData wrote. A key whose index falls
                // outside 0..1119 or 0..11 throws ArrayIndexOutOfBoundsException; the generic
                // catch then ends the loop, and keys not yet visited are not merged.
                if (Integer.valueOf(key) < STATUS_ORIGIN) {

                    int index = getIndex(Integer.valueOf(key));

                    if (isUUIndex(index)) {
                        // For 0/1 flags the larger value acts as a logical OR, so merging a saved
                        // flag never produces 2.
                        gUserLogData[index] = gUserLogData[index] > json.getInt(key) ? gUserLogData[index] : json.getInt(key);
                    } else {
                        gUserLogData[index] += json.getInt(key);
                    }
                } else {
                    int index = getStatusIndex(Integer.valueOf(key));
                    gStatusData[index] = json.getInt(key);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        } catch(Exception e) {
            Logging.D(TAG, e.toString());
        }
        finally{

            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logging.D(TAG, e.toString());
                }
            }

            // The file is deleted in finally, even after a parse failure, so an unreadable file is
            // not read again and its counts are not restored.
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * log all user log data
     */
    public static void showData(){
        for (int i = 0; i < gUserLogData.length; i++) {
            Logging.D(TAG, i + ":" + getAddress(i) + ":" + gUserLogData[i]);
        }
    }

    /**
     * update status log
     */
    public static void updateStatus(int lang, int screentype, int kbtype, int keymode){
        // updateuserinfo reads gKeyboardMode to route each committed word, so a mode change has to
        // be reported here before words committed in that mode are recorded.
        gLanguage = lang;
        gScreenType = screentype;
        gKeyboardType = kbtype;
        gKeyboardMode = keymode;
    }

    public static void updatesentenceconvertinfo(int hiralength) {
        // One conversion commit adds 1 to the count slot and the reading length to the chars slot:
        // a hiralength of 4 gives count +1, chars +4. updatedirectword does the same for the
        // direct pair.
        gUserLogData[INDEX_CONVERTONSCREENCOUNT]++;
        gUserLogData[INDEX_CONVERTONSCREENCHARS] += hiralength;
    }

    public static void updatedirectword(int hiralength) {
        gUserLogData[INDEX_DIRECTONSCREENCOUNT]++;
        gUserLogData[INDEX_DIRECTONSCREENCHARS] += hiralength;
    }

    public static void setconvertstatus_onscreen() {
        gConvertType = CONVERT_TYPE_ON_SCREEN;
    }

    public static void setconvertstatus_predict() {
        gConvertType = CONVERT_TYPE_NONE;
    }

    public static void setWifiCloudTotalTime(long time) {
        // The compound assignment narrows the long sum to int, so a total past Integer.MAX_VALUE
        // wraps. The matching request count (index 47 here, 49 for the other network type) is not
        // touched by these setters.
        gUserLogData[INDEX_WIFICLOUDTOTALTIME] += time;
    }

    public static void setGprsCloudTotalTime(long time) {
        gUserLogData[INDEX_GPRSCLOUDTOTALTIME] += time;
    }

    public static void setNewIntroductionPageNum(int num) {
        // Keeps the furthest page reached since the last reset: reports of 1, 3 and 2 leave 3.
        if (num > gUserLogData[INDEX_NEWINTRODUCTION_PAGENUM]) {
            gUserLogData[INDEX_NEWINTRODUCTION_PAGENUM] = num;
        }
    }

    public static void addSymbolCount(int symbolMode) {

        // Codes 4000 to 4004 each pick one per-type counter, and any other code is ignored.
        // updateStatus later turns each of these counters into its UU flag.
        if (symbolMode == 4000) {
            gUserLogData[INDEX_KAOMOJICOUNT]++;
        }else if (symbolMode == 4001) {
            gUserLogData[INDEX_JPSYMBOLCOUNT]++;
        }else if (symbolMode == 4003) {
            gUserLogData[INDEX_ENSYMBOLCOUNT]++;
        }else if (symbolMode == 4004) {
            gUserLogData[INDEX_NUMSYMBOLCOUNT]++;
        }else if (symbolMode == 4002) {
            gUserLogData[INDEX_EMOJICOUNT]++;
        }
    }

    /**
     * Called once per committed word. It routes the word to counters by keyboard mode, conversion
     * type and candidate attribute, then settles the per-commit marks raised since the last
     * commit.
     */
    public static void updateuserinfo(WnnWord selectedWord, int convtype, int inputchars){

        // hiralength is the length of the committed word's reading, or 0 when the word or its
        // reading is missing. The chars slots below add this value, not the candidate text's
        // length.
        int hiralength = 0;

        if (selectedWord != null && !TextUtils.isEmpty(selectedWord.stroke)) {
            hiralength = selectedWord.stroke.length();
        }

        // Routes by the last reported keyboard mode. Alphabet modes count English commits.
        // Hiragana and both katakana modes go through the conversion and candidate-type counters.
        // Number and phone modes skip straight to the mark counters at the end.
        if (gKeyboardMode == KEYMODE_JA_FULL_ALPHABET || gKeyboardMode == KEYMODE_JA_HALF_ALPHABET ) {
            gUserLogData[INDEX_ENONSCREENCOUNT]++;
            gUserLogData[INDEX_ENONSCREENCHARS] += hiralength;
        } else if (gKeyboardMode == KEYMODE_JA_FULL_HIRAGANA || gKeyboardMode == KEYMODE_JA_FULL_KATAKANA || gKeyboardMode == KEYMODE_JA_HALF_KATAKANA) {
            if (convtype == CONVERT_TYPE_RENBUN) {
                gUserLogData[INDEX_CONVERTONSCREENCOUNT]++;
                gUserLogData[INDEX_CONVERTONSCREENCHARS]+= hiralength;
            } else {
                // This branch reads selectedWord's fields, so a null word is only accepted in the
                // alphabet and RENBUN paths. Words predicted after a commit count only for the
                // learned and base attributes; any other attribute records nothing here.
                if(selectedWord.isOnScreenPredict) {
                    if (selectedWord.attribute == TextCandidatesViewManager.LEARN_IME) {
                        gUserLogData[INDEX_JPONSCREENPREDICTLEARNCOUNT]++;
                        gUserLogData[INDEX_JPONSCREENPREDICTLEARNCHARS] += hiralength;
                    } else if (selectedWord.attribute == TextCandidatesViewManager.WORD_BE) {
                        gUserLogData[INDEX_JPONSCREENPREDICTBECOUNT]++;
                        gUserLogData[INDEX_JPONSCREENPREDICTBECHARS] += hiralength;
                    }
                } else {
                    // Index 0 is the top candidate. It is counted before the attribute switch and
                    // in addition to whatever the switch records.
                    if (selectedWord.index == 0) {
                        addCount(INDEX_FIRSTCANDIDATE);
                    }
                    // counters by word attribute
                    switch (selectedWord.attribute) {
                        // Attribute value 0 goes to the INDEX_SOCIALONSCREEN count/chars pair.
                        case 0:
                            gUserLogData[INDEX_SOCIALONSCREENCOUNT]++;
                            gUserLogData[INDEX_SOCIALONSCREENCHARS] += hiralength;
                            break;
                        case TextCandidatesViewManager.WORD_BE:
                            // A full match means the reading is exactly as long as the typed
                            // input. Reading 4 with input 4 adds 1 and 4 to the full-match pair.
                            // Reading 4 with input 2 adds 1, 4 and 2 to the three partial-match
                            // slots.
                            if (hiralength == inputchars) {
                                gUserLogData[INDEX_PREDICTBEFULLMATCHONSCREENCOUNTS]++;
                                gUserLogData[INDEX_PREDICTBEFULLMATCHONSCREENCHARS] += hiralength;
                            } else {
                                gUserLogData[INDEX_PREDICTBEONSCREENCOUNT]++;
                                gUserLogData[INDEX_PREDICTBEONSCREENCHARS] += hiralength;
                                gUserLogData[INDEX_PREDICTBEONSCREENINPUTCHARS] += inputchars;
                            }
                            break;
                        // All three cloud-sourced attributes share one count/chars pair.
                        case TextCandidatesViewManager.CLOUD_IME:
                        case TextCandidatesViewManager.FIRST_CLOUD_IME:
                        case TextCandidatesViewManager.CLOUD_FIRST_CMS_KAOMOJI:
                            gUserLogData[INDEX_PREDICTCLOUDONSCREENCOUNT]++;
                            gUserLogData[INDEX_PREDICTCLOUDONSCREENCHARS] += hiralength;
                            break;
                        case TextCandidatesViewManager.ALADING_FE:
                            gUserLogData[INDEX_PREDICTFEALADINGCOUNT]++;
                            gUserLogData[INDEX_PREDICTFEALADINGCHARS] += hiralength;
                            break;
                        case TextCandidatesViewManager.LEARN_IME:
                            if (hiralength == inputchars) {
                                gUserLogData[INDEX_PREDICTLEARNFULLMATCHONSCREENCOUNT]++;
                                gUserLogData[INDEX_PREDICTLEARNFULLMATCHONSCREENCHARS] += hiralength;
                            } else {
                                gUserLogData[INDEX_PREDICTLEARNONSCREENCOUNT]++;
                                gUserLogData[INDEX_PREDICTLEARNONSCREENCHARS] += hiralength;
                                gUserLogData[INDEX_PREDICTLEARNONSCREENINPUTCHARS] += inputchars;
                            }
                            break;
                        // Learned-segment and user-dictionary picks only bump a counter through
                        // addCount; their lengths are not recorded.
                        case TextCandidatesViewManager.LEARN_SEGMENT:
                            addCount(INDEX_SUBSECTIONLEARNSELECT);
                            break;
                        case TextCandidatesViewManager.LEARN_USERDICT: {
                            addCount(INDEX_USERDICONSCREEN);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }

        // These checks run after every commit whatever the mode, so each raised mark adds exactly
        // 1 however many shows raised it. A correction shown three times before one commit adds 1
        // to INDEX_HASCORRECTED.
        if (gHasCorrectedCandidate) {
            addCount(INDEX_HASCORRECTED);
        }

        if (gHasSubSectionCandidate) {
            addCount(INDEX_HASSUBSECTION);
        }

        if (gHasFirstCloudCandidate) {
            addCount(INDEX_HASFIRSTCLOUD);
        }

        resetHasMark();
    }

    public static void inputStatistic(WnnWord word, boolean isAlphabet, boolean isDirect, int converType) {
        // Delegates with an empty typed stroke and exact-match mode off. INDEX_INPUT_STRING_LENGHT
        // therefore gains 0 from these calls, while the other prediction slots still grow.
        inputStatistic(word, isAlphabet, isDirect, converType, "", false);
    }

    /**
     * Keeps a second, independent set of commit statistics beside updateuserinfo. On-screen
     * predictions go to the ONSCREEN slots; every other pick goes to the INPUT slots and, when it
     * came from the live candidate list, to the match-type and length slots.
     */
    public static void inputStatistic(WnnWord word, boolean isAlphabet, boolean isDirect, int converType, String stroke, boolean isExactMatchMode) {

        // Alphabet input and null words leave every counter untouched.
        if (isAlphabet || word == null) {
            return;
        }

        if(word.isOnScreenPredict) {
            // 上屏后预测上屏数
            gUserLogData[INDEX_ONSCREEN_ALL]++;
            Logging.D("UserLog", "上屏后预测总数:" + gUserLogData[INDEX_ONSCREEN_ALL]);
            if (word.index == 0) {
                // 上屏后预测首选数
                gUserLogData[INDEX_ONSCREEN_FIRSTSELECT]++;
                Logging.D("UserLog", "上屏后预测首选数:" + gUserLogData[INDEX_ONSCREEN_FIRSTSELECT]);
            }
            // Unlike the branch below, index -1 is not excluded here, so a -1 index passes
            // whenever firstScreenCount is 0 or more.
            if (word.index < firstScreenCount) {
                // 上屏后预测首屏数
                gUserLogData[INDEX_ONSCREEN_FIRSTSCREEN]++;
                Logging.D("UserLog", "上屏后预测首屏数:" + gUserLogData[INDEX_ONSCREEN_FIRSTSCREEN]);
            }
        } else {

            // 上屏数
            gUserLogData[INDEX_INPUT_ALL]++;
            Logging.D("UserLog", "总上屏数:" + gUserLogData[INDEX_INPUT_ALL]);

            // 首选数
            if (word.index == 0) {
                gUserLogData[INDEX_INPUT_FIRSTSELECT]++;
                Logging.D("UserLog", "首选数:" + gUserLogData[INDEX_INPUT_FIRSTSELECT]);
            }

            // 首屏数
            if (word.index < firstScreenCount && word.index != -1) {
                gUserLogData[INDEX_INPUT_FIRSTSCREEN]++;
                Logging.D("UserLog", "首屏数:" + gUserLogData[INDEX_INPUT_FIRSTSCREEN]);
            }

            // 直接上屏数
            if (word.index == -1) {
                gUserLogData[INDEX_INPUT_DIRECT]++;
                Logging.D("UserLog", "直接上屏数:" + gUserLogData[INDEX_INPUT_DIRECT]);
            }

            // 颜文字上屏数
            if (word.isKaomoji()) {
                gUserLogData[INDEX_KAOMOJI]++;
                Logging.D("UserLog", "颜文字上屏数:" + gUserLogData[INDEX_KAOMOJI]);
            } else if (word.isEmoji()) {
                gUserLogData[INDEX_EMOJI]++;
                Logging.D("UserLog", "绘文字上屏数:" + gUserLogData[INDEX_EMOJI]);
            }

            // 学习词上屏数
            if (word.attribute == TextCandidatesViewManager.LEARN_IME) {
                gUserLogData[INDEX_STUDY]++;
                Logging.D("UserLog", "学习上屏数:" + gUserLogData[INDEX_STUDY]);
            }

            // Match-type statistics cover only candidates picked from the live list; direct entry,
            // RENBUN conversion and exact-match mode are left out. matchType comes from word.prop,
            // and a type other than the three listed still adds to the total and length slots.
            if (!isDirect && converType != CONVERT_TYPE_RENBUN && !isExactMatchMode) {
                int matchType = WordUtil.matchType(word.prop);
                if (matchType == WnnWord.MATCHTYPE_PREDICTION) {
                    gUserLogData[INDEX_PREDICT]++;
                    Logging.D("UserLog", "预测上屏数:" + gUserLogData[INDEX_PREDICT]);
                } else if (matchType == WnnWord.MATCHTYPE_PREFIX) {
                    gUserLogData[INDEX_SUBSECTION]++;
                    Logging.D("UserLog", "前缀上屏数:" + gUserLogData[INDEX_SUBSECTION]);
                } else if (matchType == WnnWord.MATCHTYPE_EXACT) {
                    gUserLogData[INDEX_MATCHSECTION]++;
                    Logging.D("UserLog", "完整匹配上屏" + gUserLogData[INDEX_MATCHSECTION]);
                }

                gUserLogData[INDEX_PREDICT_COUNT]++;
                Logging.D("UserLog", "即时候选总上屏数:" + gUserLogData[INDEX_PREDICT_COUNT]);
                // Three lengths are recorded per pick: the candidate text, its stored reading and
                // the typed stroke. A 3-char candidate with a 4-char reading, chosen after typing
                // 2 chars, adds 3, 4 and 2. Both candidate and stroke must be non-null on this
                // path.
                gUserLogData[INDEX_PREDICT_STRING_LENGHT] += word.candidate.length();
                Logging.D("UserLog", "即时候选上屏字符数:" + gUserLogData[INDEX_PREDICT_STRING_LENGHT]);
                gUserLogData[INDEX_STROKE_STRING_LENGHT] += word.stroke.length();
                Logging.D("UserLog", "即时候选上屏读音假名数:" + gUserLogData[INDEX_STROKE_STRING_LENGHT]);
                gUserLogData[INDEX_INPUT_STRING_LENGHT] += stroke.length();
                Logging.D("UserLog", "即时候选输入读音假名数:" + gUserLogData[INDEX_INPUT_STRING_LENGHT]);
            }
        }
    }

    /**
     * Runs at the start of every sendlog. It rewrites snapshot slots (toggle state, keyboard
     * types, colors, switches, UU flags derived from counters) and several status entries. These
     * slots are overwritten rather than accumulated, so each reflects the state at upload time
     * only.
     */
    private static void updateStatus(Context context) {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean tmpToggle = defaultSharedPreferences.getBoolean("flick_toggle", false);

        String tmpJaType = defaultSharedPreferences.getString("keyboard_ja_style", "keyboard_simeji_flick");
        boolean tmpFlick = tmpJaType.equals("keyboard_simeji_flick");

        // Flick style with flick_toggle on stores 2 and status 0. Flick with it off stores 1 and
        // status 1. Any other style stores TOGGLESTATUS_TOGGLE and leaves STATUS_FLICK_ONLY at its
        // previous value.
        if (tmpFlick) {
            if (tmpToggle) {
                gUserLogData[INDEX_TOGGLESTATUS] = TOGGLESTATUS_FLICKTOGGLE_ON;
                setStatue(STATUS_FLICK_ONLY, 0);
            } else {
                gUserLogData[INDEX_TOGGLESTATUS] = TOGGLESTATUS_FLICKTOGGLE_OFF;
                setStatue(STATUS_FLICK_ONLY, 1);
            }
        } else {
            gUserLogData[INDEX_TOGGLESTATUS] = TOGGLESTATUS_TOGGLE;
        }

        gUserLogData[INDEX_ONELINECANDIDATEUU]
                = defaultSharedPreferences.getBoolean("single_candidates_line",false) ? 1 : 0;

        gUserLogData[INDEX_LOGSESSIONSTATUS] = SimejiPreference.getLogSessionSetting(context)? 1 : 0;

        // UU
        gUserLogData[INDEX_MUSHROOMUU] = getUu(gUserLogData[INDEX_MUSHROOMCOUNT]);
        gUserLogData[INDEX_VIRTUALKEYBOARDUU] = getUu(gUserLogData[INDEX_NUMBERICPANELCOUNT]);
        gUserLogData[INDEX_SOCIALIMEUU] = getUu(gUserLogData[INDEX_SOCIALIMEKEYCOUNT]);

        gUserLogData[INDEX_KAOMOJIUU] = getUu(gUserLogData[INDEX_KAOMOJICOUNT]);
        gUserLogData[INDEX_EMOJIUU] = getUu(gUserLogData[INDEX_EMOJICOUNT]);
        gUserLogData[INDEX_JPSYMBOLUU] = getUu(gUserLogData[INDEX_JPSYMBOLCOUNT]);
        gUserLogData[INDEX_NUMSYMBOLUU] = getUu(gUserLogData[INDEX_NUMSYMBOLCOUNT]);
        gUserLogData[INDEX_ENSYMBOLUU] = getUu(gUserLogData[INDEX_ENSYMBOLCOUNT]);
        gUserLogData[INDEX_SYMBOLONSCREENUU] = getUu(gUserLogData[INDEX_SYMBOLONSCREENCOUNT]);
        gUserLogData[INDEX_CONVERTONSCREENUU] = getUu(gUserLogData[INDEX_CONVERTONSCREENCOUNT]);

        gUserLogData[INDEX_VOICEINPUTUU] = getUu(gUserLogData[INDEX_VOICEINPUT]);
        gUserLogData[INDEX_KANAUU] = getUu(gUserLogData[INDEX_KANA]);
        gUserLogData[INDEX_AAUU] = getUu(gUserLogData[INDEX_AA]);

        // Taken from the engine at upload time, replacing any earlier value, and then used for its
        // UU flag on the line after. A native method that fails to link yields 0.
        gUserLogData[INDEX_USERDICTIONARY] = getUserDictionaryCount();

        gUserLogData[INDEX_USERDICTIONARYUU] = getUu(gUserLogData[INDEX_USERDICTIONARY]);
        gUserLogData[INDEX_RECORDUU] = getUu(gUserLogData[INDEX_RECORD]);

        // getFileStreamPath resolves the name inside the app's files directory. File.length()
        // returns 0 for a missing file, which lands in the zero case below.
        long nskinFileSize=context.getApplicationContext().getFileStreamPath("port_bg.png").length();
        if(nskinFileSize == RED_SKIN || nskinFileSize == BLUE_SKIN
                || nskinFileSize == GREEN_SKIN || nskinFileSize == NORMAL_SKIN || nskinFileSize ==0 ) {
            gUserLogData[INDEX_SKINUU]=0;
        } else {
            gUserLogData[INDEX_SKINUU]=1;
        }

        gUserLogData[INDEX_CHANGEIMEPOPUPSHOWUU] = getUu(gUserLogData[INDEX_CHANGEIMEPOPUPSHOW]);
        gUserLogData[INDEX_CHANGEIMEPOPUPSHOWNEXTUU] = getUu(gUserLogData[INDEX_CHANGEIMEPOPUPSHOWNEXT]);
        gUserLogData[INDEX_SETTINGSOCIALUU] = SimejiPreference.getSettingSocialIme(context);


        gUserLogData[INDEX_NEWMUSHROOMUU] = getUu(gUserLogData[INDEX_NEWMUSHROOM]);

        gUserLogData[INDEX_SLIDEAAUU] = getUu(gUserLogData[INDEX_SLIDEAA]);
        gUserLogData[INDEX_SLIDEVOICEUU] = getUu(gUserLogData[INDEX_SLIDEVOICE]);
        gUserLogData[INDEX_SLIDERECORDUU] = getUu(gUserLogData[INDEX_SLIDERECORD]);
        gUserLogData[INDEX_SLIDESKINUU] = getUu(gUserLogData[INDEX_SLIDESKIN]);
        gUserLogData[INDEX_SLIDESETTINGUU] = getUu(gUserLogData[INDEX_SLIDESETTING]);
        gUserLogData[INDEX_SLIDENUMICUU] = getUu(gUserLogData[INDEX_SLIDENUMIC]);
        gUserLogData[INDEX_LOCALSKINNEWCOUNTUU] =getUu(gUserLogData[INDEX_LOCALSKINNEWCOUNT]);

        gUserLogData[INDEX_FEEDBACKUU] = getUu(gUserLogData[INDEX_FEEDBACK]);
        gUserLogData[INDEX_FEEDBACKSUCCESSUU] = getUu(gUserLogData[INDEX_FEEDBACKSUCCESS]);

        // UU flags 161..189 mirror counters 132..160
        for (int i=0;i<29;i++) {
            gUserLogData[161+i] = getUu(gUserLogData[132+i]);
        }

        gUserLogData[INDEX_ONLINEMANUALUU] = getUu(gUserLogData[INDEX_ONLINEMANUAL]);
        // Preference booleans are stored as 0/1, defaulting to the value in the call. These slots
        // are not in UU_INDEX, so a 0 is left out of the upload.
        gUserLogData[INDEX_CONTROL_RANDOMHIT] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_control_panel_random_hit", true));
        gUserLogData[INDEX_CONTROL_STATUS] = getUu(SimejiPreference.getBooleanPreference(context,
                "control_panel_kbd", true));

        // The +1 here and on the keyboard-type slots below keeps a setting value of 0 from being
        // stored as 0. setUploadData would skip a 0 in these slots because they are not UU
        // indexes, so type 0 is sent as 1.
        gUserLogData[INDEX_SYMBOL_KEYBORD_STATUS] = SimejiPreference.getSymbolKeyboardType(context) + 1;

        gUserLogData[INDEX_POPSWITCH_UU] = getUu(SimejiPreference.getAppRecommendationFeature(context));

        gUserLogData[INDEX_ISSERVERSET] = getUu(SimejiPreference.getIsServerKeyboardSet(context));

        gUserLogData[INDEX_KEYBOARD_JA_PORT_STATUS] = SimejiPreference.getJaKeyboardType(context, false) + 1;

        gUserLogData[INDEX_KEYBOARD_JA_LAND_STATUS] = SimejiPreference.getJaKeyboardType(context, true) + 1;

        gUserLogData[INDEX_KEYBOARD_JA_LAND_LAYOUT_STATUS] = SimejiPreference.getLandKeyboardLayout(context, false) + 1;

        gUserLogData[INDEX_KEYBOARD_EN_PORT_STATUS] = SimejiPreference.getEnKeyboardType(context, false) + 1;

        gUserLogData[INDEX_KEYBOARD_EN_LAND_STATUS] = SimejiPreference.getEnKeyboardType(context, true) + 1;

        gUserLogData[INDEX_KEYBOARD_EN_LAND_LAYOUT_STATUS] = SimejiPreference.getLandKeyboardLayout(context, true) + 1;

        // Stored as read. A duration of 0 is left out of the upload like any other zero in a
        // non-UU slot.
        gUserLogData[INDEX_FLICKTOGGLEDURATION] = SimejiPreference.getFlickToggleDuration(context);
        Logging.D(TAG, "FlickToggleDuration:" + gUserLogData[INDEX_FLICKTOGGLEDURATION]);

        gUserLogData[INDEX_NEWFLICKTOGGLEUSER] = getUu(SimejiPreference.isNewLongFlickToggleUser(context));
        Logging.D(TAG, "isNewFlickToggleUser:" + gUserLogData[INDEX_NEWFLICKTOGGLEUSER]);

        // Stored as read with default 0, so an unset type is absent from the upload.
        gUserLogData[INDEX_BANNER_ADS_TYPE] = SimejiPreference.getIntPreference(context,
                "key_banner_ads_type", 0);

        gUserLogData[INDEX_QWERTY_FLICK_STATUS] = getUu(SimejiPreference.getBooleanPreference(context,
                "keyboard_qwerty_flick_status", true));

        Resources res = context.getResources();
        // Six reference colors. The one equal to the saved keytop color stores its position plus
        // one, from 1 for white to 6 for blue, so a saved gray stores 2. No match leaves the
        // previous value, 0 after a reset, and then nothing is sent. A missing saved value
        // defaults to Color.WHITE.
        int[] resKeytopColor = new int[]{res.getColor(R.color.keytop_color_white),
                res.getColor(R.color.keytop_color_gray),
                res.getColor(R.color.keytop_color_black),
                res.getColor(R.color.keytop_color_red),
                res.getColor(R.color.keytop_color_orange),
                res.getColor(R.color.keytop_color_blue)};

        // Opened with MODE_MULTI_PROCESS, as is the theme file below, because these values are
        // written by another process and must be reloaded rather than served from a stale
        // in-process copy.
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
        int colorId = pref.getInt("keyboard_preview_keytop_color", Color.WHITE);


        for (int i = 0; i < resKeytopColor.length; i++) {
            if (resKeytopColor[i] == colorId) {
                gUserLogData[INDEX_COLOR_SELECTED] = i + 1;
                break;
            }
        }

        // Alignment plus one, for the same reason as the +1 on the keyboard-type slots: an
        // alignment of 0 is still uploaded.
        gUserLogData[INDEX_SETTING_KEYBOARD_AJUST_STATUS] = KbdSizeAdjustUtils.getAlign(context) + 1;
        gUserLogData[INDEX_CLOUDINPUT_STATUS] = getUu(SimejiPreference.getBooleanPreference(context,
                "opt_cloud_engine", false));
        Logging.D(TAG, "云输入状态:" + gUserLogData[INDEX_CLOUDINPUT_STATUS]);

        gUserLogData[INDEX_CAPITALIZED] = getUu(SimejiPreference.getBooleanPreference(context,
                "auto_caps", true));
        Logging.D(TAG, "首字母状态:" + gUserLogData[INDEX_CAPITALIZED]);

        gUserLogData[INDEX_SECRET_STATUS] = getUu(SimejiPreference.getBooleanPreference(context,
                "opt_secret_mode", false));
        Logging.D(TAG, "隐私模式状态:" + gUserLogData[INDEX_SECRET_STATUS]);

        gUserLogData[INDEX_EXTDICT_AUTOUPDATE_STATUS] = getUu(SimejiPreference.getBooleanPreference(context,
                "opt_extdict_autoupdate", true));
        Logging.D(TAG, "细胞词库自动更新状态:" + gUserLogData[INDEX_EXTDICT_AUTOUPDATE_STATUS]);
        SharedPreferences themepreference = context.getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS);
        if (themepreference != null) {
            // The theme is stored as its ordinal, defaulting to the ordinal of DEFAULT. If the
            // preference object were null the slot would keep its previous value.
            gUserLogData[INDEX_BUTTONSKIN_STATUS] = themepreference.getInt("theme_preference", ThemeManager.THEME_TYPE.DEFAULT.ordinal());
        }
        Logging.D(TAG, "立体键盘:" + gUserLogData[INDEX_BUTTONSKIN_STATUS]);

        // getUu plus 1 gives 1 for false and 2 for true, so both states survive setUploadData's
        // zero filter. The same applies to each of the nine switches and the skin-download flag
        // that follow.
        gUserLogData[INDEX_INSTALL_JPKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_install_jpchange", false)) + 1;

        gUserLogData[INDEX_INSTALL_ENKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_install_enchagne", false)) + 1;

        gUserLogData[INDEX_INSTALL_NUMKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_install_numchange", false)) + 1;

        gUserLogData[INDEX_POPUP_JPKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_popup_jpchange", false)) + 1;

        gUserLogData[INDEX_POPUP_ENKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_popup_enchange", false)) + 1;

        gUserLogData[INDEX_POPUP_NUMKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_popup_numchange", false)) + 1;

        gUserLogData[INDEX_SETTING_JPKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_setting_jpchange", false)) + 1;

        gUserLogData[INDEX_SETTING_ENKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_setting_enchange", false)) + 1;

        gUserLogData[INDEX_SETTING_NUMKEYBOARDCHANGE] = getUu(SimejiPreference.getBooleanPreference(context,
                "key_setting_numchange", false)) + 1;

        gUserLogData[INDEX_SKINDOWNLOAD_STATUS] = getUu(SimejiPreference.isSkinDownload(context)) + 1;

        Logging.D(TAG ,"键盘修改即皮肤下载:"  + gUserLogData[INDEX_INSTALL_JPKEYBOARDCHANGE]+ gUserLogData[INDEX_INSTALL_ENKEYBOARDCHANGE]
                + gUserLogData[INDEX_INSTALL_NUMKEYBOARDCHANGE] + gUserLogData[INDEX_POPUP_JPKEYBOARDCHANGE] + gUserLogData[INDEX_POPUP_ENKEYBOARDCHANGE]
                + gUserLogData[INDEX_POPUP_NUMKEYBOARDCHANGE] + gUserLogData[INDEX_SETTING_JPKEYBOARDCHANGE] + gUserLogData[INDEX_SETTING_ENKEYBOARDCHANGE]
                + gUserLogData[INDEX_SETTING_NUMKEYBOARDCHANGE] + gUserLogData[INDEX_SKINDOWNLOAD_STATUS] );

        // Written to the status array, so these switches are neither cleared by resetdata nor
        // filtered out when 0; every upload carries them.
        setStatue(INDEX_CLOUDSERVICE_SYNC_STATUS,
                getUu(SimejiPreference.getBooleanPreference(context,
                        "opt_dictsync_autoupdate", false)));

        setStatue(INDEX_CLOUDSERVICE_TRAN_STATUS,
                getUu(SimejiPreference.getBooleanPreference(context,"key_cloud_service_translation_switch", false)));

        setStatue(INDEX_CLOUDSERVICE_AD_STATUS,
                getUu(SimejiPreference.getBooleanInMulti(context ,"key_ad_filter", false)));
        // Only "english", "chinese" and "korea" set a value (1, 2 and 3). Any other stored string
        // leaves the previous status value in place.
        String lan = SimejiPreference.getPreference(context,"key_cloud_service_language","english");
        if (lan.equals("english")) {
            setStatue(INDEX_CLOUDSERVICE_TRANLAN,1);
        }
        if (lan.equals("chinese")) {
            setStatue(INDEX_CLOUDSERVICE_TRANLAN,2);
        }
        if (lan.equals("korea")) {
            setStatue(INDEX_CLOUDSERVICE_TRANLAN,3);
        }

        // Stored as read, with the default from the call when the key is absent.
        setStatue(INDEX_CLOUDSERVICE_BUY_ENTRANCE,SimejiPreference.getIntPreference(context,"key_cloud_service_buy_entrance", 1004));

        int total = SimejiPreference.getIntPreference(context ,"key_sync_contacts_item_count", 0);
        int full = SimejiPreference.getIntPreference(context, "key_sync_contacts_full_item_count", 0);
        setStatue(INDEX_SYNC_CONTACTS_ITEM_COUNT, total);
        setStatue(INDEX_SYNC_CONTACTS_GOOD_ITEM_COUNT, full);
        // Bad items are total minus full: 10 total with 7 full stores 3. A full count above the
        // total stores a negative value.
        setStatue(INDEX_SYNC_CONTACTS_BAD_ITEM_COUNT, total - full);
    }

    /**
     * Two overloads share one meaning, 1 for used and 0 for not: a positive count or a true flag
     * both give 1.
     */
    private static int getUu(int num) { return num > 0 ? 1:0; }
    private static int getUu(boolean check) { return check? 1 : 0; }

    /**
     * Sums the lengths of the two arrays the engine returns for the false and true arguments. A
     * null array adds nothing. An UnsatisfiedLinkError, thrown when the native method cannot be
     * linked, yields 0 instead of aborting updateStatus.
     */
    private static int getUserDictionaryCount() {
        int count = 0;
        try {
            CustomTerm[] SystemDictionaryEn = BaiduImeEngineJni.GetAllCustomTerm(
                    false);
            CustomTerm[] SystemDictionaryJa = BaiduImeEngineJni.GetAllCustomTerm(
                    true);

            if (SystemDictionaryEn != null) {
                count += SystemDictionaryEn.length;
            }

            if (SystemDictionaryJa != null) {
                count += SystemDictionaryJa.length;
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        Logging.D(TAG, "getUserDictionaryCount : " + count);
        return count;
    }

    /**
     * increase the count at index
     * @param index: index of user log
     */
    public static void addCount(int index){

        // Learned-segment and correction shows bump their counter once per latch cycle but raise
        // the commit mark every time. A correction shown three times after
        // resetSubsectionAndCorrected adds 1 to INDEX_CORRECTSHOW, and the mark is set on each of
        // the three calls.
        if (index == INDEX_SUBSECTIONLEARNSHOW) {
            if (!gIsSubSectionCounted) {
                gIsSubSectionCounted = true;
                gUserLogData[index]++;
                Logging.D(TAG, "addCount index:" + index + " | value:" + gUserLogData[index]);
            }
            gHasSubSectionCandidate = true;
        } else if (index == INDEX_CORRECTSHOW) {
            if (!gIsCorrectedCounted) {
                gIsCorrectedCounted = true;
                gUserLogData[index]++;
                Logging.D(TAG, "addCount index:" + index + " | value:" + gUserLogData[index]);
            }
            gHasCorrectedCandidate = true;
        } else if (index == INDEX_FIRSTCLOUDSHOW) {
            gUserLogData[index]++;
            gHasFirstCloudCandidate = true;
            Logging.D(TAG, "addCount index:" + index + " | value:" + gUserLogData[index]);
        } else {
            // Every other index is a plain increment; an index outside 0..1119 throws
            // ArrayIndexOutOfBoundsException.
            gUserLogData[index]++;
            Logging.D(TAG, "addCount index:" + index + " | value:" + gUserLogData[index]);

        }
    }

    public static void setStatue(int index, int status){
        // Writes the status array, so index must be 0..11. The value replaces the previous one and
        // is sent on every upload until changed.
        gStatusData[index] = status;
        Logging.D(TAG, "序号:"+index+" 数值:"+status);
    }

    public static void addCount(Context context, int index){
        // Touches neither array. It broadcasts the index under the action
        // "skin_userlog_broadcast", and any counting happens in whichever receiver handles that
        // broadcast. A null context does nothing.
        if (context != null){
            Intent intent = new Intent();
            intent.setAction("skin_userlog_broadcast");
            intent.putExtra("skin_userlog_segment_key", index);
            context.sendBroadcast(intent);
        }
    }

    public static void setUU(int index){
        // Sets the slot to 1, so repeated calls have the same effect as one and the value never
        // counts past 1.
        gUserLogData[index] = 1;
        Logging.D(TAG, "setUU index:" + index + " | value:" + gUserLogData[index]);
    }

    public static void addCount(int index, int count){

        // Either index of a count/chars pair adds 1 to the count and count to the chars slot:
        // addCount(INDEX_ENONSCREENCHARS, 5) adds 1 and 5. The remaining listed indexes are
        // overwritten with count, and an unlisted index is left unchanged.
        switch (index) {
            case INDEX_CONVERTONSCREENCOUNT:
            case INDEX_CONVERTONSCREENCHARS:
                gUserLogData[INDEX_CONVERTONSCREENCOUNT]++;
                gUserLogData[INDEX_CONVERTONSCREENCHARS]+=count;
                break;
            case INDEX_ENONSCREENCOUNT:
            case INDEX_ENONSCREENCHARS:
                gUserLogData[INDEX_ENONSCREENCOUNT]++;
                gUserLogData[INDEX_ENONSCREENCHARS]+=count;
                break;
            case INDEX_SYMBOLONSCREENCOUNT:
            case INDEX_SYMBOLONSCREENCHARS:
                gUserLogData[INDEX_SYMBOLONSCREENCOUNT]++;
                gUserLogData[INDEX_SYMBOLONSCREENCHARS] += count;
                break;
            case INDEX_KEYBOARD_HEIGHT:
                gUserLogData[INDEX_KEYBOARD_HEIGHT] = count;
                break;
            case INDEX_KEYBOARD_HEIGHT_LAND:
                gUserLogData[INDEX_KEYBOARD_HEIGHT_LAND] = count;
                break;
            case INDEX_TERMOFUSE_CLOUD_STATUS:
                gUserLogData[INDEX_TERMOFUSE_CLOUD_STATUS] = count;
                break;
            case INDEX_TERMOFUSE_LOGSESSION_STATUS:
                gUserLogData[INDEX_TERMOFUSE_LOGSESSION_STATUS] = count;
                break;

            case INDEX_INSTRUCTIONJPSELECT:
                gUserLogData[INDEX_INSTRUCTIONJPSELECT] = count;
                break;
            case INDEX_INSTRUCTIONENSELECT:
                gUserLogData[INDEX_INSTRUCTIONENSELECT] = count;
                break;
            case INDEX_INSTRUCTIONSKINSELECT:
                gUserLogData[INDEX_INSTRUCTIONSKINSELECT] = count;
                break;

            case INDEX_INSTRUCTION_JA:
                gUserLogData[INDEX_INSTRUCTION_JA] = count;
                break;

            case INDEX_INSTRUCTION_EN:
                gUserLogData[INDEX_INSTRUCTION_EN] = count;
                break;

            case INDEX_INSTRUCTION_CLOUD:
                gUserLogData[INDEX_INSTRUCTION_CLOUD] = count;
                break;
            case INDEX_INSTRUCTION_NUM:
                gUserLogData[INDEX_INSTRUCTION_NUM] = count;
                break;
            case INDEX_INSTRUCTION_ISFLICKFORBEGINNER:
                gUserLogData[INDEX_INSTRUCTION_ISFLICKFORBEGINNER] = count;
                break;
            case INDEX_INSTRUCTION_ENISFLICKFORBEGINNER:
                gUserLogData[INDEX_INSTRUCTION_ENISFLICKFORBEGINNER] = count;
                break;

            default:
                break;
        }
        Logging.D(TAG, "addCount index:" + index + " | value:" + gUserLogData[index]);
    }

    public static void addNewSymbolCount(int mainIndex, int subIndex) {
        // Main 1, sub 7 gives 484 + 30 + 7 = 521. Keeping the result within 484..603 depends on
        // the caller passing main 0..3 and sub 0..29.
        int idx = (INDEX_SYMBOL_START + mainIndex * SYMBOL_COUNT + subIndex);
        if (idx != -1){
            gUserLogData[idx]++;
            Logging.D(TAG, "addCount index:" + idx + " | value:" + gUserLogData[idx]);
            Logging.D(TAG, "主项:" + mainIndex + " | 子项:" + subIndex);
        }
    }

    public static void addKeyboardSymbolCount(int mainIndex, int subIndex) {
        // Only main blocks 0 and 1 are counted. The largest slot, 977 + 30 + 29 = 1036, is the
        // grid's end index; main 0 with sub 0 lands on 977.
        if (mainIndex <= 1) {
            int idx = ( INDEX_KEYBOARD_SYMBOL_COUNT + mainIndex * SYMBOL_COUNT + subIndex);
            if (idx != -1){
                gUserLogData[idx]++;
                Logging.D(TAG, "addCount index:" + idx + " | value:" + gUserLogData[idx]);
                Logging.D(TAG, "主项:" + mainIndex + " | 子项:" + subIndex);
            }
        }
    }

    public static void resetSubsectionAndCorrected() {
        // Re-arms the show latches used by addCount, so the next correction or segment show after
        // this call bumps its counter again.
        gIsCorrectedCounted = false;
        gIsSubSectionCounted = false;
    }

    public static void resetHasMark() {
        // Clears the three marks so the next commit in updateuserinfo reflects only shows reported
        // after this call.
        gHasCorrectedCandidate = false;
        gHasFirstCloudCandidate = false;
        gHasSubSectionCandidate = false;
    }

    // indexes that hold flags and are uploaded even when zero
    private static final int[] UU_INDEX = new int[] {
        INDEX_SETTINGUU,
        INDEX_MUSHROOMUU,
        INDEX_VIRTUALKEYBOARDUU,
        INDEX_SOCIALIMEUU,
        INDEX_EMOJIUU,
        INDEX_KAOMOJIUU,
        INDEX_JPSYMBOLUU,
        INDEX_NUMSYMBOLUU,
        INDEX_ENSYMBOLUU,
        INDEX_SYMBOLONSCREENUU,
        INDEX_CONVERTONSCREENUU,
        INDEX_SKINUU,
        INDEX_ONELINECANDIDATEUU,
        INDEX_VOICEINPUTUU,
        INDEX_KANAUU,
        INDEX_AAUU,
        INDEX_USERDICTIONARYUU,
        INDEX_RECORDUU,
        INDEX_CHANGEIMEPOPUPSHOWUU,
        INDEX_CHANGEIMEPOPUPSHOWNEXTUU,
        INDEX_SETTINGSOCIALUU,
        INDEX_INSTRUCTIONPAGE1,
        INDEX_INSTRUCTIONPAGE2,
        INDEX_INSTRUCTIONPAGE3,
        INDEX_INSTRUCTIONPAGE4,
        INDEX_INSTRUCTIONPAGE5,
        INDEX_INSTRUCTIONJPUU,
        INDEX_INSTRUCTIONENUU,
        INDEX_INSTRUCTIONSKINUU,
        INDEX_NEWMUSHROOMUU,
        INDEX_SLIDEAAUU,
        INDEX_SLIDEVOICEUU,
        INDEX_SLIDERECORDUU,
        INDEX_SLIDESKINUU,
        INDEX_SLIDESETTINGUU,
        INDEX_SLIDENUMICUU,
        INDEX_LOCALSKINUU,
        INDEX_LOCALSKINNEWUU,
        INDEX_LOCALSKINEDITUU,
        INDEX_LOCALSKINNEWCOUNTUU,
        INDEX_FEEDBACKUU,
        INDEX_FEEDBACKSUCCESSUU,
        INDEX_RATESHOWUU,
        INDEX_RATEOKUU,
        INDEX_ONLINEMANUALUU,
        INDEX_INSTRUCTIONCLOSE1,
        INDEX_INSTRUCTIONCLOSE2,
        INDEX_INSTRUCTIONCLOSE3,
        INDEX_RECORD,
        INDEX_INSTRUCTIONCLOSE4,
        INDEX_INSTRUCTIONCLOSE5,
        INDEX_APPICONUU,
        INDEX_SETTINGEDITJPDICUU,
        INDEX_SETTINGIMPORTJPDICUU,
        INDEX_SETTINGEXPORTJPDICUU,
        INDEX_USERDICONSCREENUU,
        INDEX_SETTINGMAIN_BASICSETTINGUU,
        INDEX_SETTINGMAIN_CONVERTSIONUU,
        INDEX_SETTINGMAIN_DICTIONARYUU,
        INDEX_SETTINGMAIN_MUSHROOMUU,
        INDEX_SETTINGMAIN_ABOUTUU,
        INDEX_SETTINGMAIN_KEYBOARDUU,
        161, 162, 163, 164, 165, 166, 167, 168, 169, 170,
        171, 172, 173, 174, 175, 176, 177, 178, 179, 180,
        181, 182, 183, 184, 185, 186, 187, 188, 189
    };

    /**
     * Linear scan of UU_INDEX. setUploadData calls it for every log index and getDataFromFile for
     * every loaded key.
     */
    private static boolean isUUIndex(int index){
        for(int i = 0; i < UU_INDEX.length; i++) {
            if (index == UU_INDEX[i]) return true;
        }
        return false;
    }

    //-------------------------------<lower level function zone>-------------------------------
    private static byte[] int2byte(int n) {
        // Little-endian, lowest byte first: 0x0500102B becomes 2B 10 00 05. For negative values
        // the arithmetic shift keeps the two's-complement bytes.
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24);
        b[2] = (byte) (n >> 16);
        b[1] = (byte) (n >> 8);
        b[0] = (byte) (n);
        return b;
    }

    private static byte[] short2byte(short n) {
        // Little-endian two-byte form: 300 (0x012C) becomes 2C 01.
        byte[] b = new byte[2];
        b[1] = (byte) (n >> 8);
        b[0] = (byte) (n);
        return b;
    }
}
