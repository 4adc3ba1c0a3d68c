/*
 * Holds fixed path, directory-name and package constants for storage and dictionaries. Names such
 * as BANNER_DIR, STAMP_DIR or SKIN_CACHE are single segments starting with a slash and carry no
 * base directory of their own. The dictionary and log-session paths are absolute under the
 * package's data directory.
 */
package com.talrabex.android.input.riyu;

/**
 * ファイル・ディレクトリ設定クラス
 */
public final class P {

    /** Simejiディレクトリ */
    public static final String SIMEJI_DIR = "/Simeji";
    /** ログセッションのディレクトリ */
    public static final String SIMEJI_LOGSESSION_DIR = "/data/data/com.talrabex.android.input.riyu/";
    /** ログセッションのディレクトリ（SDカード） */
    public static final String SIMEJI_LOGSESSION_SDCARD_DIR = "//Simeji/";
    /** アクティビティHTML（日本語） */
    public static String SIMEJI_ACTIVITY_HTML_FILE_JA =
            "file:///android_asset/activity_ja.html";
    /** アクティビティHTML（英語） */
    public static String SIMEJI_ACTIVITY_HTML_FILE_EN =
            "file:///android_asset/activity_en.html";

    /** バナーキャッシュディレクトリ */
    public static final String BANNER_DIR = "/banners";
    /** 画像キャッシュディレクトリ */
    public static final String IMAGE_CACHE = "/image_cache";
    public static final String ONLINE_CACHE_DIR = "/online_caches";

    public static final String TEHEM_DIR = "/themes";

	public static final String STAMP_DIR = "/stamps";
	
	public static final String SKIN_DIR = "/skins";
	public static final String SKIN_CACHE = "/cache";
    /** Simejiユーザー辞書 */
    public static final String SIMEJI_DIC = "/Simeji/simeji_user_dic.txt";

    /** 学習辞書、ユーザー辞書 */
    public static final String LEARN_AND_USER_DICT = "dict";
    /** 日本語変換辞書 */
    public static final String WNN_JPN_DIC =
            "/data/data/com.talrabex.android.input.riyu/lib/libWnnJpnDic.so";
    /** 英語変換辞書 */
    public static final String WNN_ENG_DIC =
            "/data/data/com.talrabex.android.input.riyu/lib/libWnnEngDic.so";
    /** 日本語書き込み可能辞書 */
    public static final String WRITABLE_JAJP_DIC =
            "/data/data/com.talrabex.android.input.riyu/writableJAJP.dic";
    /** 英語書き込み可能辞書 */
    public static final String WRITABLE_EN_DIC =
            "/data/data/com.talrabex.android.input.riyu/writableEN.dic";
    
    /**
     * The absolute paths above spell this package name out literally instead of building on this
     * constant, so renaming the package means editing each of them.
     */
    public static final String SIMEJI_PACKAGE_NAME = "com.talrabex.android.input.riyu";
    
    /**
     * As a constant true, any test on this flag is fixed when the code is compiled.
     */
    public static final boolean NORA_SIMEJI = true;
}
