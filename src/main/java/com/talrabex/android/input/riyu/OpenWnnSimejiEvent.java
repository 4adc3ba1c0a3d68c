/*
 * Extends OpenWnnEvent with event codes and payload fields for the keyboard's own actions. Except
 * for SYMBOL_RESET_KEYBOARD, each code ORs a small number into 0xf0000000; for example,
 * ADD_CANDIDATES is 0xf0000000 | 50 = 0xf0000032. No two codes in this class share a value, so a
 * new code needs a low number that is not used yet. The payload fields are public. Only list is
 * filled by a constructor, and the others start null and can be assigned directly after
 * construction.
 */
package com.talrabex.android.input.riyu;

import java.util.ArrayList;

import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.WnnWord;

public class OpenWnnSimejiEvent extends OpenWnnEvent {
	/**
	 * 追加候補追加
	 */
	public static final int ADD_CANDIDATES =			0xf0000000 | 50;

	/**
	 * Within this class the low numbers run from 33 to 138; these are unused: 42 to 47, 58 to 63,
	 * 78, 85, 90 to 95, 97, 106 to 111, 116, 122 to 128 and 130.
	 */
	public static final int BREAK_TOGGLE_MODE =			0xf0000000 | 40;

	/**
	 * 本家設定を表示
	 */
	public static final int SHOW_SETTINGS =				0xf0000000 | 48;

	/**
	 * Wifi同期を起動
	 */
	public static final int TOGGLE_SIEMJI_WIFI =		0xf0000000 | 41;
	/**
	 * Bluetooth同期を起動
	 */
	public static final int TOGGLE_SIEMJI_BT =			0xf0000000 | 49;
	/**
	 * モード変更
	 */
	public static final int CHANGE_CURSOR_MODE =		0xf0000000 | 52;
	/**
	 * 学習単語を削除する
	 */
	public static final int DELETE_LEARN_WORD =			0xf0000000 | 51;
	/**
	 * The second hex digit is f, so this value cannot equal any 0xf0000000 | n code with n below
	 * 0x1000000.
	 */
	public static final int SYMBOL_RESET_KEYBOARD =     0xff000002;
	/**
	 * 候補で特殊記号を選んだ際の処理
	 */
	public static final int CHANGE_SYMBOL_IN_CANDIDATES =	0xf0000000 | 34;
	public static final int SET_SYMBOL_CANDIDATE =			0xf0000000 | 35;
	/**
	 * ひらがな→カタカナ
	 */
	public static final int CONVERT_KANA_KATAKANA =			0xf0000000 | 33;

	public static final int INPUT_ALPHABET =				0xf0000000 | 39;
	public static final int ADD_CANDIDATES_IF_SAME_STROKE = 0xf0000000 | 79;

	/**
	 * キーボード拡大縮小を設定
	 */
	public static final int ADJUST_KBD_SIZE =				0xf0000000 | 103;
	/**
	 * The three keyboard-size codes take consecutive numbers: ADJUST is 103, CLOSE is 104 and OPEN
	 * is 105.
	 */
	public static final int OPEN_ADJSUT_KBD_SIZE =			0xf0000000 | 105;
	public static final int COMMIT_ALLTEXT_WITHOUT_PREDICT = 0xf0000000 | 89;
	public static final int ADD_KATAKANA_CANDIDATES_IF_SAME_STROKE	= 0xf0000000 | 82;
	
	/**
	 * コントロールビューを閉じる
	 */
	public final static int CLOSE_CTRL_VIEW =			0xf0000000 | 71;
	/**
	 * キーボードを閉じる
	 */
	public final static int CLOSE_KEYBOARD_VIEW =		0xf0000000 | 69;
	/**
	 * キーボードを消す
	 */
	public final static int GONE_KEYBOARD_VIEW =		0xf0000000 | 70;
	/**
	 * キーボードを強制的に閉じる
	 */
	public static final int CLOSE_KEYBOARD_FORCE_VIEW =	0xf0000000 | 74;
	/**
	 * 本家設定モード起動
	 */
	public final static int LAUNCH_SETTINGS =			0xf0000000 | 72;
	/**
	 * スキンモード起動
	 */
	public final static int LAUNCH_SKIN =				0xf0000000 | 73;
	public final static int CHANGE_INPUT_VIEW_BG =		0xf0000000 | 64;
	public static final int VOICE_INPUT =				0xf0000000 | 67;
	public static final int SHOW_KEYBOARD_VIEW =		0xf0000000 | 68;
	public static final int INVOKE_CANDY =				0xf0000000 | 65;
	public static final int SET_CANDY_CANDIDATE =		0xf0000000 | 66;
	public static final int CLOSE_ADJUST_KBD_SIZE =		0xf0000000 | 104;
	public static final int CHANGE_KEYBOARD =			0xf0000000 | 100;
	
	public static final int SHOW_COPY_KEYBOARD =		0xf0000000 | 98;
	public static final int LAUNCH_MYSKIN_LOCALSKIN =	0xf0000000 | 101;
	public static final int LAUNCH_SLIDE_INFO =			0xf0000000 | 102;
	public static final int PERFORM_SELECTALL_ACTION =	0xf0000000 | 99;
	public static final int SHOW_PLUGIN_VIEW =			0xf0000000 | 129;
	public static final int UPDATE_SYMBOL_VIEW =		0xf0000000 | 118;
	/**
	 * Worked value: 0xf0000000 | 114 gives 0xf0000072.
	 */
	public static final int RESIZE_SLIDE_MENU_ON_SCALE = 0xf0000000 | 114;
	public static final int LAUNCH_THEME =				0xf0000000 | 117;
	public static final int OPEN_ALIGN_KBD_LAYOUT =		0xf0000000 | 113;
	public static final int CLOSE_ALIGN_KBD_LAYOUT =	0xf0000000 | 112;
	
	/**
	 * 出力済みの文字列を再編集
	 */
	public static final int INVOKE_REPLACE_FULL_TEXT =	0xf0000000 | 77;
	public static final int CHANGE_CANDIDATE_FONT_SIZE =	0xf0000000 | 76;
	
	/**
	 * 数字キーボードを出す
	 */
	public static final int SHOW_NUM_KEYBOARD =			0xf0000000 | 96;
	
	public static final int SIMEJI_REVERSE_CHAR =		0xf0000000 | 37;
	public static final int REFRESH_MUSHROOM_DIALOG =	0xf0000000 | 38;
	public static final int INPUT_NUMBER_DIRECT =		0xf0000000 | 84;
	public static final int LOGSESSION_ADD_MORE =		0xf0000000 | 88;
	public static final int LOGSESSION_ADD_CHANGEMODE =	0xf0000000 | 87;
	public static final int RECORD_INPUT =				0xf0000000 | 86;
	public static final int REBOOT_SIMEJI =				0xf0000000 | 75;
	public static final int INVOKE_MUSHROOM =			0xf0000000 | 36;
	public static final int UPDATE_CLOUD_TRANSLATION =	0xf0000000 | 132;
	public static final int UPDATE_PLUS_ATTACH_VIEW =	0xf0000000 | 131;
	public static final int CLOUD_INPUT_TRANSLATION =	0xf0000000 | 133;
	public static final int SELECT_GIF_INPUT =			0xf0000000 | 134;
	public static final int SHOW_FEEDBACK =				0xf0000000 | 136;
	public static final int SHOW_MUSHROOM_SELECTOR =	0xf0000000 | 137;
	public static final int SELECT_TEXT_STAMP =			0xf0000000 | 83;
	public static final int SELECT_STAMP_INPUT =		0xf0000000 | 138;
	/**
	 * The selection codes use 53 and 54, right after CHANGE_CURSOR_MODE at 52; paste, copy and cut
	 * follow at 55, 56 and 57.
	 */
	public static final int PERFORM_STOP_SELECTING_ACTION = 0xf0000000 | 54;
    public static final int PERFORM_START_SELECTING_ACTION =0xf0000000 | 53;
	public static final int SHOW_EMOJI_FROM_CONTROLPANEL =		0xf0000000 | 120;
	//显示绘文字一览
	public static final int SHOW_EXT_EMOJI =					0xf0000000 | 121;
	public static final int SHOW_OPERATION_HINT_EN =			0xf0000000 | 115;
	// open simeji ranking activity
	public static final int OPEN_RANKING_ACTIVITY =				0xf0000000 | 119;
	public static final int PERFORM_COPY_ACTION = 0xf0000000 | 56;
	public static final int PERFORM_PASTE_ACTION = 0xf0000000 | 55;
	public static final int PERFORM_CUT_ACTION = 0xf0000000| 57;
	public static final int SET_CLOUD_INPUT = 0xf0000000 | 80;
	public static final int REMOVE_CLOUD_INPUT = 0xf0000000 | 81;
	/**
	 * 135 fills the gap between SELECT_GIF_INPUT at 134 and SHOW_FEEDBACK at 136.
	 */
	public static final int CANDIDATE_CLEAR = 0xf0000000 | 135;
	/**
	 * These payload fields are public and mutable, and only the two-argument constructor sets one
	 * of them.
	 */
	public ArrayList<String> list;
	public ArrayList<WnnWord> candidates;
	public String stroke;
	public Object obj;
	public OpenWnnSimejiEvent(final int code) {
		super(code);
	}
	
	/**
	 * This is a plain 100 without the 0xf0000000 prefix, so it equals CHANGE_KEYBOARD's low number
	 * but not its value.
	 */
	public static final int SETTINGS_MODE_CLOUD =				100;
	/**
	 * Stores the given reference as list without copying it; candidates, stroke and obj stay null.
	 */
	public OpenWnnSimejiEvent(final int code, final ArrayList<String> list) {
		super(code);
		this.list = list;
	}

}
