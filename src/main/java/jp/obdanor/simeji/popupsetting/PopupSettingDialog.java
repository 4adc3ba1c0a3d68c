/*
 * Builds the input method's popup settings dialog, which swaps a main page, a keyboard page and a
 * color page in and out of one container and sends every page's clicks through one shared
 * listener. A click can forward an event to the OpenWnn instance, change keyboard alignment
 * through KbdSizeAdjustUtils, log a usage count, open a share screen or close the dialog. While
 * the dialog is being built, a background task fetches a share count over HTTP. If that succeeds,
 * the count is shown in shortened form in a badge. The OpenWnn passed in serves as the dialog's
 * context and as the target of its events.
 */
package jp.obdanor.simeji.popupsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;
import com.talrabex.android.input.riyu.util.Web;

import java.io.IOException;
import java.util.List;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.OpenWnnJAJP;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupSettingDialog extends Dialog {
	private static final String TAG = "PopupSettingDialog";

	private LinearLayout mContainer;
	private PopupSettingMainView mMainView;
	private PopupSettingKeyboardView mKeyboardView;
	private PopupSettingColorView mColorView;

	private ImageView mImageViewKbdAlign;
	private TextView mTextViewKbdAlign;
	private RelativeLayout mBtnTweet;
	private TextView mCount;

	/**
	 * Used for sending events, checking modes, reading strings and getting the application
	 * context.
	 */
	private OpenWnn mWnn;

	/**
	 * Already percent-escaped, so the count and browser URLs below can append it directly as a
	 * query value.
	 */
	private static final String SHARE_URL = "https:%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.talrabex.android.input.riyu%26referrer%3Dsimeji_twitter_001";
	private static final String COUNT_URL = "http://urls.api.twitter.com/1/urls/count.json?url=" + SHARE_URL;
	private static final String BROWSER_URL = "https://twitter.com/intent/tweet?related=simeji&text=Simejiに対して、特別な感情を抱いています。&tw_p=tweetbutton&url=" + SHARE_URL;

	public PopupSettingDialog(OpenWnn context) {
		super(context, R.style.popupSettingdialogNoTitleDialog);
		mWnn = context;

		// Must come before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.popupsetting);

		// Only the main page is attached at first; the keyboard and color pages are built now but
		// added only when their entries are clicked.
		mMainView = new PopupSettingMainView(context);
		mMainView.setOnSubViewClickListener(mSubViewClick);
		mContainer = (LinearLayout) findViewById(R.id.popupsetting_container);
		mContainer.addView(mMainView);

		mKeyboardView = new PopupSettingKeyboardView(context);
		mKeyboardView.setOnSubViewClickListener(mSubViewClick);

		mColorView = new PopupSettingColorView(context);
		mColorView.setOnSubViewClickListener(mSubViewClick);

		mImageViewKbdAlign = (ImageView) findViewById(R.id.popupsetting_imageview_kbd_align);
		mTextViewKbdAlign = (TextView) findViewById(R.id.popupsetting_textview_kbd_align);

		mBtnTweet = (RelativeLayout) findViewById(R.id.popupsetting_main_tweet);
		mBtnTweet.setOnClickListener(mClick);

		mCount = (TextView) findViewById(R.id.popupsetting_tweetcount);

		// Started during construction rather than in show; the result reaches the badge later
		// through onPostExecute on the UI thread.
		GetCountTask task = new GetCountTask();
		task.execute();
		
		resetAlignKbdIcon();
	}
	
	/**
	 * When the current mode is ALIGN_CENTER, the entry offers the left-or-right option; in any
	 * other mode it offers the center option.
	 */
	private void resetAlignKbdIcon() {
        if (KbdSizeAdjustUtils.getInstance().getKbdAlignMode() == KbdSizeAdjustUtils.ALIGN_CENTER) {
            setAlignLeftOfRight();
        } else {
            setAlignCenter();
        }
	}
	
	/**
	 * Landscape gets the "off" drawable, matching the control entry, which only acts in portrait.
	 */
	private void setAlignLeftOfRight() {
        if (isPort()) {
            mImageViewKbdAlign.setImageResource(R.drawable.compane_icon_keyboard_width);
        } else {
            mImageViewKbdAlign.setImageResource(R.drawable.compane_icon_keyboard_width_off);
        }
        mTextViewKbdAlign.setText(mWnn.getString(R.string.popupsetting_align_left_or_right));
	}
	
	/**
	 * In landscape the icon and label are the same left-or-right "off" state that
	 * setAlignLeftOfRight shows.
	 */
	private void setAlignCenter() {
        if (isPort()) {
            mImageViewKbdAlign.setImageResource(R.drawable.compane_icon_keyboard_fullwidth);
            mTextViewKbdAlign.setText(mWnn.getString(R.string.popupsetting_align_center));
        } else {
            mImageViewKbdAlign.setImageResource(R.drawable.compane_icon_keyboard_width_off);
            mTextViewKbdAlign.setText(mWnn.getString(R.string.popupsetting_align_left_or_right));
        }
	}

	@Override
	public void show() {
		// Any orientation other than landscape is logged as 315 and landscape as 314. This is
		// counted on every show, before the dialog appears.
		if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			UserLog.addCount(315);
		} else {
			UserLog.addCount(314);
		}

		super.show();
	}

	/**
	 * Receives ids from all three pages; any id not listed here is ignored.
	 */
	private OnSubViewClickListener mSubViewClick = new OnSubViewClickListener() {

		@Override
		public void onSubViewClickListener(final int id) {
			switch (id) {
			case R.id.popupsetting_main_close:
			case R.id.popupsetting_color_close:
				dismiss();
				break;

			// Returns to the main page without dismissing the dialog.
			case R.id.popupsetting_keyboard_cancel:
				mContainer.removeAllViews();
				mContainer.addView(mMainView);
				break;

			// If symbol mode was active, it is sent again after CHANGE_KEYBOARD so the new
			// keyboard opens on the symbol page.
			case R.id.popupsetting_keyboard_ok:
				if (mWnn != null) {
					mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
					if (mWnn.isSymbolMode()) {
						mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_SYMBOL));
					}
				}

				dismiss();
				break;

			case R.id.popupsetting_main_keyboard:
				if (mContainer != null && mWnn != null) {
					mContainer.removeAllViews();
					// initUI runs before setPage. In modes other than alphabet or symbol, the page
					// left by initUI is kept.
					mKeyboardView.initUI();

					if (mWnn.isAlphabetMode()) {
						mKeyboardView.setPage(PopupSettingKeyboardView.INDEX_EN);
					} else if (mWnn.isSymbolMode()) {
						mKeyboardView.setPage(PopupSettingKeyboardView.INDEX_NUM);
					}

					mContainer.addView(mKeyboardView);
					
					UserLog.addCount(316);
				}
				break;

			case R.id.popupsetting_main_color:
				if (mContainer != null) {
					mContainer.removeAllViews();
					mContainer.addView(mColorView);
					
					UserLog.addCount(319);
				}
				break;

			// Only in portrait does this toggle alignment and dismiss; in landscape the click does
			// nothing and the dialog stays open.
			case R.id.popupsetting_main_control:
				if (isPort()) {
					UserLog.addCount(318);
					
                    // From ALIGN_CENTER it enters align mode; from any other mode it returns to
                    // full width.
                    if (KbdSizeAdjustUtils.getInstance().getKbdAlignMode() == KbdSizeAdjustUtils.ALIGN_CENTER) {
                        enterKbdAlignMode(mWnn.getApplicationContext());
                    } else {
                        leaveKbdAlignMode(mWnn.getApplicationContext());
                    }
                    
                    dismiss();
				}
				break;

			case R.id.popupsetting_main_method:
			    UserLog.addCount(362);
				
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showInputMethodPicker();
				
				dismiss();
				break;

			case R.id.popupsetting_main_setting:
				UserLog.addCount(320);
				
				dismiss();
				break;

			// If the keyboard is not in ALIGN_CENTER, the height is reset and full width restored
			// before the size-adjust screen opens.
			case R.id.popupsetting_main_size:
				UserLog.addCount(317);
				
                if (KbdSizeAdjustUtils.getInstance().getKbdAlignMode() != KbdSizeAdjustUtils.ALIGN_CENTER) {
                    KbdSizeAdjustUtils.setDefaultHeight(mWnn.getApplicationContext());
                    leaveKbdAlignMode(mWnn.getApplicationContext());
                }
				mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.OPEN_ADJSUT_KBD_SIZE));
				
				dismiss();
				break;

			// Color choices rebuild the keyboard but, unlike the keyboard OK, leave the dialog
			// open.
			case R.id.setting_keytop_color_white:
			case R.id.setting_keytop_color_gray:
			case R.id.setting_keytop_color_black:
			case R.id.setting_keytop_color_red:
			case R.id.setting_keytop_color_orange:
			case R.id.setting_keytop_color_blue:
				if (mWnn != null) {
					mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
				}

				if (mWnn.isSymbolMode()) {
					mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_SYMBOL));
				}
				break;
			}
		}

	};

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// The activity is started before the count is logged and the dialog dismissed.
			case R.id.popupsetting_main_tweet:
				initShareIntent();
				UserLog.addCount(321);
				dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Checks only that the argument is non-null; the work itself uses mWnn's application context.
	 * The order is: set the alignment, refresh the keyboard, then send the layout event.
	 */
	private void leaveKbdAlignMode(Context context) {
	    if (context != null) {
            // 退出对齐模式
	        KbdSizeAdjustUtils.alignFull(mWnn.getApplicationContext());
	        KbdSizeAdjustUtils.refreshKbd(mWnn);
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CLOSE_ALIGN_KBD_LAYOUT));
	    }
	}
	
	private void enterKbdAlignMode(Context context) {
	    if (context != null) {
            // 进入对齐模式
	    	KbdSizeAdjustUtils.alignRight(mWnn.getApplicationContext(), true);
	    	KbdSizeAdjustUtils.refreshKbd(mWnn);
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.OPEN_ALIGN_KBD_LAYOUT));
	    }
	}

	/**
	 * An undefined or square orientation counts as not portrait, which disables the control entry.
	 */
	private boolean isPort() {
		return mWnn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * When no matching app is found, falls back to the web share page in a browser.
	 * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
	 */
	private void initShareIntent() {
		Intent share = findTwitterClient();
		if (share == null) {
			Uri uri = Uri.parse(BROWSER_URL);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(i);
		} else {
			// The app path puts the text and a plain link in EXTRA_TEXT instead of passing the
			// escaped URL.
			share.putExtra(Intent.EXTRA_SUBJECT, "Tweet");
			share.putExtra(Intent.EXTRA_TEXT,
					"Simejiに対して、特別な感情を抱いています。https://play.google.com/store/apps/details?id=com.talrabex.android.input.riyu&referrer=simeji_twitter_001");

			boolean installed = true;

			if (installed) {
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(share);
			}
		}
	}

	/**
	 * Queries activities that accept ACTION_SEND with type image/jpeg. It returns that intent
	 * pinned to the first resolved package whose name starts with a listed prefix. Outer-loop
	 * order sets priority among prefixes, and null is returned when the list is empty or nothing
	 * matches.
	 */
	private Intent findTwitterClient() {
		final String[] twitterApps = { "com.twitter.android" };
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType("image/jpeg");

		PackageManager packageManager = getContext().getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName != null && packageName.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(packageName);

					return tweetIntent;
				}
			}
		}

		return null;
	}

	/**
	 * Runs doInBackground on a worker thread. A null body, an IOException, or a JSONException
	 * (including a missing "count" key) leaves the result null, and the badge stays hidden.
	 */
	class GetCountTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(final Void... params) {
			String ret = null;

			try {
				String retString = Web.getHttpString(COUNT_URL);
				if (retString != null) {
					JSONObject json = new JSONObject(retString);

					// getString also returns a numeric JSON value as a string.
					ret = json.getString("count");
				}
			} catch (IOException ioe) {
				Logging.D(TAG, ioe.toString());
			} catch (JSONException je) {
				Logging.D(TAG, je.toString());
			}

			return ret;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// The badge becomes visible only after a successful fetch; it is not hidden again on
			// failure.
			if (result != null && mCount != null) {
				mCount.setVisibility(View.VISIBLE);
				mCount.setText(getShowCount(result));
			}
		}
	}

	/**
	 * Worked cases: "12500" gives "9k+"; "9000" is not over 9000, so 9000/1000 gives "9k+"; "2500"
	 * gives "2k+"; "1000" is not over 1000, so it gives "1000". Unparsable text such as "abc"
	 * leaves count at 0 and is returned unchanged, as is "0".
	 */
	private String getShowCount(final String str) {
		String ret = str;

		int count = 0;
		try {
			count = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			Logging.D(TAG, e.toString());
		}

		if (count != 0) {
			if (count > 9000) {
				ret = "9k+";
			} else if (count > 1000) {
				ret = String.valueOf(count / 1000);
				ret += "k+";
			} else {
				ret = String.valueOf(count);
			}
		}

		return ret;
	}
}
