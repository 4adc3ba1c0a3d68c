/*
 * Shows a short encyclopedia preview for the word or reading being typed, in a popup placed
 * against the candidates view. Load requests are put into a one-slot map and sent one at a time.
 * An AsyncTask builds the query URL, parses the JSON reply into a WikiInfo, and then either shows
 * the popup or dismisses it. mCanLoadWiki gates the sending: loadProcess clears it before a fetch,
 * and onPostExecute or cancelWiki set it again, after which the newest pending request goes out. A
 * shared click listener switches the popup between a one-line small view and an expanded big view,
 * tracked by mSmallWindow.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.net.URLEncoder;
import java.util.HashMap;

import jp.obdanor.simeji.ad.ydn.YdnAdFacade;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.util.CharsetUtil;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.Util;
import jp.obdanor.simeji.util.WebTools;

import org.json.JSONException;
import org.json.JSONObject;

public class WikiPlus extends AbstractPlus {

	/**
	 * Set by updateData from three preferences and portrait orientation, then narrowed by
	 * checkInputInGoogle and onStartInputView to one host package; canShowWiki returns it.
	 */
	public boolean mFlag; // wiki是否允许
	/**
	 * Created once by getInstance; after that, the plus manager passed on later calls is ignored.
	 */
	private static WikiPlus sInstance;
	private WikiInfo mWikiInfo;

	/**
	 * A pending request; an empty word marks a lookup by reading only.
	 */
	class LoadMsg {
		String word, pron;
		WikiInfo info;
		boolean showCahce = false;
	}

	/**
	 * Clicking dismisses the popup first, then opens the stored text as a URI;
	 * FLAG_ACTIVITY_NEW_TASK is needed because the plus manager's context may not be an activity.
	 */
	class WikiClickSpan extends ClickableSpan {

		String text;
				
		public WikiClickSpan(String str) {
			super();
			text = str;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(true);
		}
		
		public void onClick(View tv) {
			// Clicks are ignored if the popup was never created.
			if (mWikiWindow != null) {
				cancelWiki();
				if (text != null){
					try {
						Uri uri = Uri.parse(text);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getPlusManager().getContext().startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	public class WikiInfo {
		public String url;
		public String word;
		public String preview;

		public WikiInfo(String url, String word, String preview) {
			this.url = url;
			this.word = word;
			this.preview = preview;
		}
	}

	/**
	 * The only key used in mHashMap, so it holds at most one pending request, and a newer call
	 * overwrites an older unsent one.
	 */
	private static final String KEY_LOAD = "key_load";

	public static final int DEFAULT_DAY = 30;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	public static final long TIME = 24 * 60 * 60 * 1000; // 一天的毫秒数

	private PopupWindow mWikiWindow;
	private View view;
	private TextView mTv;
	private TextView mWikiContactTv;
	/**
	 * Layout params of the inflated view; replaced on every size change.
	 */
	private FrameLayout.LayoutParams mViewParams;
	private AsyncTask<String, Void, WikiInfo> mWikiTask;

	public static final String WIKI_WORD_URL = "https://cloud.ime.example/wiki?word=";
	public static final String WIKI_PRON_URL = "https://cloud.ime.example/wiki?pron=";
	public static final String WIKIURL = "http://smallapp.example/smallapp/wikiDict/android/copyright?word=";

	private boolean mCanLoadWiki = true;
	private FrameLayout mContainer;
	private String mUserId;
	private ImageView mGobackIv;
	private boolean mSmallWindow = true;
	private HashMap<String, LoadMsg> mHashMap = new HashMap<String, WikiPlus.LoadMsg>();

	private static final int BASE_LINE = 6;
	public static Boolean mIsNormalInput = true;

	private WikiPlus(IPlusManager plusManager) {
		super(plusManager);
		mCanLoadWiki = true;
	}

	public static WikiPlus getInstance(IPlusManager plusManager) {
		if (sInstance == null) {
			synchronized (WikiPlus.class) {
				if (sInstance == null) {
					sInstance = new WikiPlus(plusManager);
				}
			}
		}

		return sInstance;
	}

	/**
	 * All four conditions must hold; since the agreement flag defaults to false, nothing is shown
	 * until it is set. The user id is read once and reused as the iid parameter of every query.
	 */
	public void updateData() {
		boolean inputWikiOn = SimejiPreference.getBooleanPreference(App.instance, "opt_input_wiki", true);
		boolean wikiWordShow = SimejiPreference.getBooleanPreference(App.instance, "key_wiki_word_show", true);
		boolean hasAgreedShow = SimejiPreference.getBooleanPreference(App.instance, "key_has_agree_show_wiki", false);
		boolean orientationPortraitShowFlag = !Util.isLand(App.instance);
		mFlag = inputWikiOn && wikiWordShow && hasAgreedShow && orientationPortraitShowFlag;
		if (mUserId == null || mUserId.equals("")) {
			mUserId = SimejiPreference.getUserId(App.instance);
		}
	}
	
	public boolean isShowing(){
		boolean showing = false;
		if (mWikiWindow != null){
			showing = mWikiWindow.isShowing();
		}
		return showing;
	}

	/**
	 * The popup is created once and reused, but its content view is inflated again on every call.
	 * The window is conpane_land_height tall, screen-wide, and offset by minus that height from
	 * the candidates view.
	 */
	public void showWiki(WikiInfo info, String word) {
		Logging.D("wiki_plus", "showWiki");
		UserLog.addCount(UserLog.INDEX_WIKI_WORD_CORRECT);
		mSmallWindow = true;
		mWikiInfo = info;
		Context context = getPlusManager().getContext();
		if (context == null)
			return;
		SearchAdPlus.getInstance(getPlusManager()).release();
		YdnAdFacade.getInstance().cancelYdn();
		int height = context.getResources().getDimensionPixelOffset(R.dimen.conpane_land_height);
		// The container's click listener collapses the big view when its dimmed background is
		// tapped.
		if (mWikiWindow == null) {
			mContainer = new FrameLayout(context);
			mContainer.setClickable(false);
			mContainer.setFocusable(false);
			mContainer.setFocusableInTouchMode(false);
			mContainer.setBackgroundColor(Color.TRANSPARENT);
			mContainer.setOnClickListener(listener);
			mWikiWindow = new PopupWindow(mContainer, context.getResources().getDisplayMetrics().widthPixels, height,
					false);
		}
		// The new view replaces the old one in the container, and initView overwrites mTv,
		// mGobackIv and mWikiContactTv to point into it.
		view = LayoutInflater.from(context).inflate(R.layout.wiki_container_view, null);
		initView(context, info, word);
		
		if (mContainer != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mContainer.removeAllViews();
			mContainer.addView(view, params);
		}
		// If the popup is already showing it is only resized; otherwise the size is set before
		// showing it.
		if (mWikiWindow.isShowing()) {
			mWikiWindow.update(context.getResources().getDisplayMetrics().widthPixels, height);
		} else {
			mWikiWindow.setWidth(context.getResources().getDisplayMetrics().widthPixels);
			mWikiWindow.setHeight(height);
			mWikiWindow.showAtLocation(OpenWnnSimeji.getInstance().getCandidatesViewManager().getCurrentView(),
					Gravity.NO_GRAVITY, 0, -height);
		}
	}

	private void initView(Context context, WikiInfo info, String word) {
		mWikiContactTv = (TextView) view.findViewById(R.id.wikiTv);
		mWikiContactTv.setMovementMethod(LinkMovementMethod.getInstance());

		// Starts from empty text so that after the append below the view holds only the linked
		// span.
		StringBuffer sb = new StringBuffer();
		mWikiContactTv.setText(sb.toString());
		String text = "\u30e9\u30a4\u30bb\u30f3\u30b9\u60c5\u5831";
		SpannableString ss = new SpannableString(text);
		StringBuffer buffer = new StringBuffer();
		// License link: WIKIURL plus the URL-encoded query word, is_pro=0 and the app version.
		buffer.append(WIKIURL).append(URLEncoder.encode(word)).append("&is_pro=0").append("&app_version=")
				.append(App.sVersionName);
		ss.setSpan(new WikiClickSpan(buffer.toString()), 0, text.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mWikiContactTv.append(ss);
		// Hidden in the small view; showBigView makes it visible.
		mWikiContactTv.setVisibility(View.GONE);

		mTv = (TextView) view.findViewById(R.id.tv);
		// The view starts 35dp tall; showSmallView later sets it to the pane height instead.
		mViewParams = new FrameLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
				DensityUtil.dp2px(context, 35));
		view.setLayoutParams(mViewParams);
		view.setBackgroundColor(Color.WHITE);

		Animation show_anim = AnimationUtils.loadAnimation(context, R.anim.wiki_show_small_view);
		view.setAnimation(show_anim);

		mTv.setMaxLines(1);
		mTv.setSingleLine(true);
		mTv.setTextSize(17.0f);
		mTv.setTextColor(Color.BLACK);
		mTv.setEllipsize(TextUtils.TruncateAt.END);
		// info must be non-null; onPostExecute only calls showWiki with a non-null result.
		mTv.setText(info.preview);
		mTv.setOnClickListener(listener);
		mTv.setMovementMethod(LinkMovementMethod.getInstance());

		mGobackIv = (ImageView) view.findViewById(R.id.goback);
		mGobackIv.setOnClickListener(listener);
		mGobackIv.setVisibility(View.GONE);

	}

	/**
	 * Container taps only matter in the big view, taps on the preview text expand, and the back
	 * image collapses. Each branch checks mSmallWindow, so repeated taps are not counted twice.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof FrameLayout) {
				if (!mSmallWindow) {
					mSmallWindow = true;
					UserLog.addCount(UserLog.INDEX_WIKI_SHOW_SMALL_WINDOW);
					showSmallView();
				}
			} else {
				switch (v.getId()) {
				case R.id.tv:
					if (mSmallWindow) {
						mSmallWindow = false;
						UserLog.addCount(UserLog.INDEX_WIKI_SHOW_BIG_WINDOW);
						showBigView();
					}
					break;
				case R.id.goback:
					if (!mSmallWindow) {
						mSmallWindow = true;
						UserLog.addCount(UserLog.INDEX_WIKI_SHOW_SMALL_WINDOW);
						showSmallView();
					}
					break;
				}
			}
		}
	};

	private void showBigView() {
		Context context = getPlusManager().getContext();
		if (context == null)
			return;
		mContainer.setBackgroundColor(0x66000000);
		int height = context.getResources().getDimensionPixelOffset(R.dimen.conpane_land_height);
		float w = mTv.getPaint().measureText(mWikiInfo.preview);
		// Estimates wrapped lines from the measured text width; for example, 2500px of text on a
		// 1080px screen with 12dp = 36px gives 2500 / 1044 = 2, plus 1 = 3 lines.
		int line = (int) w / (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(context, 12)) + 1;
		int onelineHeight = mTv.getLineHeight();
		// How many lines fit in the keyboard height plus the pane height, less 83dp.
		int count = (KbdSizeAdjustUtils.getInstance().getKbdTotalHeight() + height - DensityUtil.dp2px(context, 83))
				/ onelineHeight;
		mTv.setSingleLine(false);
		// If the lines plus two spare lines reach that limit, the view takes the full
		// keyboard-plus-pane height with effectively no line cap. Otherwise it is (line + 2) line
		// heights plus 95dp tall.
		if (line + 2 >= count) {
			mViewParams = new FrameLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
					KbdSizeAdjustUtils.getInstance().getKbdTotalHeight() + height);
			mTv.setMaxLines(1024);
		} else {
			mViewParams = new FrameLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
					(line + 2) * mTv.getLineHeight() + DensityUtil.dp2px(context, 95));
			mTv.setMaxLines(line + 2);
		}
		view.setLayoutParams(mViewParams);
		mTv.setEllipsize(null);
		mTv.setGravity(Gravity.TOP | Gravity.LEFT);
		// The window grows to three pane heights plus the keyboard height, but only while it is
		// showing.
		if (mWikiWindow != null && mWikiWindow.isShowing()) {
			mWikiWindow.update(context.getResources().getDisplayMetrics().widthPixels,
					height * 3 + KbdSizeAdjustUtils.getInstance().getKbdTotalHeight());
		}
		mGobackIv.setVisibility(View.VISIBLE);
		mWikiContactTv.setVisibility(View.VISIBLE);
	}

	private void showSmallView() {
		Context context = getPlusManager().getContext();
		if (context == null)
			return;
		// Reverses showBigView: transparent background, a single ellipsized line at pane height,
		// and hidden back and license views.
		mContainer.setBackgroundColor(Color.TRANSPARENT);
		int height = context.getResources().getDimensionPixelOffset(R.dimen.conpane_land_height);
		mViewParams = new FrameLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, height);
		view.setLayoutParams(mViewParams);
		mTv.setSingleLine(true);
		mTv.setMaxLines(1);
		mTv.setEllipsize(TextUtils.TruncateAt.END);
		mTv.setGravity(Gravity.CENTER_VERTICAL);
		mTv.setText(mWikiInfo.preview);
		mGobackIv.setVisibility(View.GONE);
		mWikiContactTv.setVisibility(View.GONE);
		if (mWikiWindow != null && mWikiWindow.isShowing()) {
			mWikiWindow.update(context.getResources().getDisplayMetrics().widthPixels, height);
		}
	}

	/**
	 * Interrupts an unfinished fetch and reopens the gate, so the next request is sent at once.
	 * mHashMap is not cleared here.
	 */
	public void cancelWiki() {
		Logging.D("wiki_plus", "cancelWiki");
		if (mWikiTask != null && mWikiTask.getStatus() != AsyncTask.Status.FINISHED)
			mWikiTask.cancel(true);
		mCanLoadWiki = true;
		if (mWikiWindow != null && mWikiWindow.isShowing()) {				
			mWikiWindow.dismiss();
		}
	}

	public boolean canShowWiki() {
		return mFlag;
	}

	public boolean checkInputInGoogle(EditorInfo attribute) {
		
		this.cancelWiki();

		// True only for the editor of one fixed package; mFlag is narrowed to match.
		boolean isGoogle = attribute.packageName.equals("com.google.android.googlequicksearchbox");
		
		mFlag = mFlag && isGoogle;

		return isGoogle;
	}

	public void loadPronWikiResource(String pron) {
		Logging.D("wiki_plus", "loadPronWikiResource");
		// An empty reading dismisses the popup instead of querying.
		if ("".equals(pron)) {
			this.cancelWiki();
		} else {
			LoadMsg msg = new LoadMsg();
			// An empty word makes doInBackground query by reading only.
			msg.word = "";
			msg.pron = pron;
			mHashMap.put(KEY_LOAD, msg);
			loadProcess();
		}
	}

	/**
	 * If a fetch is running, the request just stays in the map; onPostExecute calls back here when
	 * the fetch finishes, so only the latest pending request is sent.
	 */
	private void loadProcess() {
		if (mCanLoadWiki) {
			mCanLoadWiki = false;
			LoadMsg msg = mHashMap.get(KEY_LOAD);
			if (msg == null) return;
			UserLog.addCount(UserLog.INDEX_WIKI_REQUEST_COUNT);
			loadWikiResource(msg.word, msg.pron);
			// Cleared after the fetch starts, so a request arriving during the fetch is the next
			// one in the slot.
			mHashMap.clear();
		}
	}

	public void loadWordWikiResource(String word, String pron) {
		Logging.D("wiki_plus", "loadWordWikiResource");
		LoadMsg msg = new LoadMsg();
		msg.pron = pron;
		msg.word = word;
		mHashMap.put(KEY_LOAD, msg);
		loadProcess();
	}

	private void loadWikiResource(final String word, final String pron) {
		// Any unfinished earlier fetch is cancelled before a new one starts.
		if (mWikiTask != null && mWikiTask.getStatus() != AsyncTask.Status.FINISHED) {
			mWikiTask.cancel(true);
		}
		mWikiTask = new AsyncTask<String, Void, WikiInfo>() {

			@Override
			protected WikiInfo doInBackground(String... arg0) {
				String url = "";
				String word = arg0[0];
				String pron = arg0[1];
				WikiInfo info = null;
				try {
					StringBuffer sb = new StringBuffer();
					// Reading-only queries use WIKI_PRON_URL; otherwise the word and its reading
					// are both sent.
					if (word.equals("")) {
						sb.append(WIKI_PRON_URL).append(URLEncoder.encode(pron));
					} else {
						sb.append(WIKI_WORD_URL).append(URLEncoder.encode(word))
								// 词
								.append("&pron=").append(URLEncoder.encode(pron));
					}
					sb.append("&iid=").append(mUserId);
					String content = WebTools.getHttpString(sb.toString());
					if (content != null) {
						JSONObject json = new JSONObject(content);
						// A missing errno reads as -1 and counts as failure; only 0 builds a
						// WikiInfo.
						int errCode = json.optInt("errno", -1);
						if (errCode == 0) {
							url = json.optString("url", "");

							String preview = json.optString("abstract", "");
							preview = CharsetUtil.convertUnicode2Utf8(preview);

							String wikiWord = json.optString("word", "");
							wikiWord = CharsetUtil.convertUnicode2Utf8(wikiWord);
							info = new WikiInfo(url, wikiWord, preview);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stays null on any failure, which onPostExecute turns into cancelWiki.
				return info;
			}

			@Override
			protected void onPostExecute(WikiInfo result) {
				super.onPostExecute(result);
				// The gate is reopened before the map is checked, so loadProcess below can send
				// again.
				mCanLoadWiki = true;
				if (result != null) {
					Logging.D("wiki_plus", "onPostExecute:showWiki");
					// Passes the requested word, not the word from the reply, so the license link
					// uses the query word.
					showWiki(result, word);
				} else {
					Logging.D("wiki_plus", "onPostExecute:cancelWiki");
					cancelWiki();
				}
				// A request that arrived during this fetch is sent now.
				LoadMsg msg = mHashMap.get(KEY_LOAD);
				if (msg != null) {
					loadProcess();
				}
			}
		};
		mWikiTask.execute(word, pron);
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		cancelWiki();
		boolean isGoogleInput = this.checkInputInGoogle(attribute);
		mFlag = mFlag && isGoogleInput;
	}

}
