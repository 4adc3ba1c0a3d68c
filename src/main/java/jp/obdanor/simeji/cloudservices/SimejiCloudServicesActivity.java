/*
 * Shows the cloud-service screen and drives subscription purchase from it. The screen switches
 * between a logged-out banner layout and a logged-in layout whose content depends on the user's
 * pay status. onCreate binds the views and starts a background fetch of the login button text.
 * onStart and every session, user-info, login-text and purchase callback lead into checkStatus,
 * which picks the layout and may open the subscription dialog. Purchases and restores come back
 * through onPurchaseFinish and onQueryPurchase, which report them on a background thread; those
 * results and the login text return through onPostRun, routed by the KEY_ strings.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.passport.ISessionListener;
import com.baidu.passport.SessionManager;
import com.baidu.passport.entity.User;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.cloudservices.billing.GPSubsBilling;
import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.newsetting.dictionary.SettingDictSyncActivity;
import jp.obdanor.simeji.skin.SkinStoreActivity;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;
import jp.obdanor.simeji.util.Util;
import jp.obdanor.simeji.widget.AutoPlayViewPager;

import org.json.JSONException;

/**
 * The activity is itself the session listener, the purchase callback and the runnable listener, so
 * every async result lands on one of its methods and ends in checkStatus or a toast.
 */
public class SimejiCloudServicesActivity extends Activity implements ISessionListener, GPSubsBilling.PurchaseCaller, SimejiRunnable.Listener {
	/**
	 * These keys name the background runnables and route their results in onPostRun; a runnable's
	 * key must be registered with SimejiRunnable.registerCallback before it runs, or its result
	 * never reaches this activity.
	 */
	private static final String KEY_GET_LOGIN_TEXT = "get_login_text";
	private static final String KEY_SEND_TEMP_PURCHASE = "sendTempPurchase";
	private static final String KEY_FETCH_PAYINFO="fetchPurchaseInfo";
	private static final String KEY_BUY_SUCESS="sendPurchaseInfo";

	/**
	 * Stored as the open button's tag only when the fetched login text marks a free trial; the
	 * click handler compares the tag with this value to decide between FreeTrailDialog and the
	 * login screen.
	 */
	private static final String TAG_FREE_TRAIL = "tag_free_trail";

	private ListView mListView;
	private CloudServicesListAdapter mAdapter;
	private Button mBtnOpenCloud;
	private AutoPlayViewPager mViewPager;
	private ProgressBar mLoginProgressBar;
	private ViewGroup mLoginStatus;
	private ViewGroup mLogoutStatus;

	private PagerAdapter mBannerAdapter;

	private ImageView mLoginImage;
	private TextView mUserName;
	private TextView mUserInfo;
	private ImageView mHintCloud;
	private Button mBtnLoginOpen;
	private ViewGroup mOpenStatus;

	private Dialog mLoadingDialog;

	private GPSubsBillingListDialog mGPBillingDialog;

	private ImageView mBanner;

	private LinearLayout mTerminate;
	private TextView mTerminateText;

	/**
	 * Stays 0 unless the starting intent has KEY_ISFROMAD set to true, in which case it becomes
	 * 100; it is read only once, when the list adapter is built.
	 */
	private int entrance;

	/**
	 * Stays false until onPostRun receives the login-text result, even a null one; while it is
	 * false, statusNoLogin shows the progress bar in place of the open button.
	 */
	private boolean mLoginTextLoad = false;
	private String mLoginText;
	private boolean isFree = false;

	public static final String KEY_ENTRANCE = "key_entrance";
	public static final String KEY_ISFROMSETTING = "key_isfromsetting";
	public static final String KEY_ISFROMAD = "key_isfromad";
	public static final String KEY_ISFROMLOGINFAIL = "key_isfromloginfail";

	public static final String TAG = SimejiCloudServicesActivity.class.getName();

	private CloudServicesListener mListenerManager;

	/**
	 * Started in onCreate right after its key is registered, so the returned login text reaches
	 * onPostRun under KEY_GET_LOGIN_TEXT.
	 */
	private SimejiRunnable mGetLoginTextRunnable = new SimejiRunnable(KEY_GET_LOGIN_TEXT) {
		@Override
		public Object onRunning() {
			return NetRequests.getLoginString();
		}
	};

	/**
	 * Reports one purchase to the server in the background, and its return value comes back to
	 * onPostRun under its own key. buyParams is 0 for a fresh purchase from onPurchaseFinish and 1
	 * for a restored one from onQueryPurchase.
	 */
	public class SimejiPurchaseRunnalbe extends SimejiRunnable {

		private Purchase purchase;
		private int buyParams;

		public SimejiPurchaseRunnalbe(String key) {
			super(key);
		}

		public void setPurchase(Purchase purchase) {
			this.purchase = purchase;
		}

		public void setRebuy(int rebuy) {
			this.buyParams = rebuy;
		}
		@Override
		public Object onRunning() {
			try {
				// On an IO or JSON error this returns null; for KEY_SEND_TEMP_PURCHASE, onPostRun
				// treats null the same as false and shows the report-failure toast.
				return NetRequests.sendConsumePurchase(SimejiCloudServicesActivity.this, purchase,buyParams);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Builds a plain explicit intent with no extras; callers add KEY_ISFROMSETTING, KEY_ISFROMAD
	 * or KEY_ENTRANCE themselves when they want the origin tracked.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context.getApplicationContext(), SimejiCloudServicesActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloudservices);
		// Billing is set up before the views are bound. initValueAndAction must run before
		// onStart, because checkStatus and onResume use the views and the adapter it creates.
		GPSubsBilling.getInstance().purchaseInit(this);
		GPSubsBilling.getInstance().gpIdListInit(this);
		initValueAndAction();
		initTopView();
		SessionManager.getSession(this).refreshUserInfo();
		// The callback is registered before the runnable is queued, so a fast result is not lost.
		SimejiRunnable.registerCallback(KEY_GET_LOGIN_TEXT, this);
		ThreadManager.runBg(mGetLoginTextRunnable);
	}

	/**
	 * The billing helper sees every result first. Only a result code of 25 triggers a re-check of
	 * login and pay status here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		GPSubsBilling.getInstance().handleResult(requestCode, resultCode, data);

		//检查user状态
		if(resultCode == 25) {
			checkStatus();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	private void initTopView(){
		SettingTopView t = (SettingTopView)findViewById(R.id.top);
		View v = t.findViewById(R.id.setting_title_left);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Binds all views and click handlers, and for users who have not paid, syncs the ad filter's
	 * default switch with how the screen was opened.
	 */
	private void initValueAndAction() {

		//for ad auto on logic
		//非付费用户才需要该功能
		if(!UserInfoHelper.isPayed(SimejiCloudServicesActivity.this) && getIntent() != null && getIntent().getExtras() != null) {
			boolean fromad = getIntent().getExtras().getBoolean(KEY_ISFROMAD, false);
			boolean adfilter = AdFilterHelper.getInstance().getDefaultOnOff();
			if(fromad) {
				if(!adfilter) {
					AdFilterHelper.getInstance().setDefaultOnOff(true);
				}
			} else {
				if(adfilter) {
					AdFilterHelper.getInstance().setDefaultOnOff(false);
				}
			}
		}

		if(getIntent() != null && getIntent().getBooleanExtra(KEY_ISFROMAD, false)){
			entrance = 100;
		}

		mListView = (ListView)findViewById(R.id.activity_cloudservices_list);
		mAdapter = new CloudServicesListAdapter(getApplicationContext(),entrance);

		mBtnOpenCloud = (Button)findViewById(R.id.btnopencloudservices);
		mBtnOpenCloud.setOnClickListener(mClick);

		mViewPager = (AutoPlayViewPager)findViewById(R.id.bannerpager);

		mLoginProgressBar = (ProgressBar)findViewById(R.id.progressBar);

		mLogoutStatus = (ViewGroup)findViewById(R.id.logoutlayout);
		mLoginStatus = (ViewGroup)findViewById(R.id.loginlayout);
		mLoginImage = (ImageView)mLoginStatus.findViewById(R.id.csuserimage);
		mLoginImage.setOnClickListener(mClick);
		mUserName = (TextView)mLoginStatus.findViewById(R.id.csusername);
		mUserInfo = (TextView)mLoginStatus.findViewById(R.id.csusertext);
		mHintCloud = (ImageView)mLoginStatus.findViewById(R.id.csyun);
		mBtnLoginOpen = (Button)mLoginStatus.findViewById(R.id.btnloginopencloud);
		mBtnLoginOpen.setOnClickListener(mClick);
		mOpenStatus = (ViewGroup) mLoginStatus.findViewById(R.id.openstatus);

		mOpenStatus.setVisibility(View.GONE);

		mBanner = (ImageView)findViewById(R.id.csbanner);
		mBanner.setAdjustViewBounds(true);

		// The footer is inflated with no parent, and its first child is taken as the link text. It
		// is added before setAdapter, the order older ListView versions require for footers.
		mTerminate = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_cloudservices_listviewfoot,null);
		mTerminateText = (TextView) mTerminate.getChildAt(0);
		mTerminateText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTerminateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.openBrower(view.getContext(),"https://support.google.com/googleplay/answer/2476088?hl=ja");
			}
		});
		mListView.addFooterView(mTerminate);
		mListView.setAdapter(mAdapter);

		mListenerManager = new CloudServicesManager();
	}

	/**
	 * Banner autoplay is stopped first and only statusNoLogin restarts it, so the banner plays
	 * only while logged out. When logged in, pay status -1 gives the no-pay layout plus the
	 * subscription dialog, 0 gives the paid layout and closes that dialog, and 1 gives the expired
	 * layout plus the dialog. Any other value changes no layout, but the user name and avatar are
	 * still loaded.
	 */
	private void checkStatus() {
		mViewPager.stopPlay();
		if(!SessionManager.getSession(this).isOpened()) {
			statusNoLogin();
		} else {
			switch (UserInfoHelper.getPayStatus(this)) {
				case -1:
					//非会员
					statusNoPay();
					showGPBillingDialog();
					break;
				case 0:
					//付费用户
					if(mGPBillingDialog != null && mGPBillingDialog.isShowing()) {
						mGPBillingDialog.dismiss();
					}
					statusLoginPayed();
					break;
				case 1:
					//过期用户
					statusOutDate();
					showGPBillingDialog();
					break;
			}
			initUserInfo();
		}
	}

	/**
	 * The banner adapter is created on the first call only and reused after that.
	 */
	private void statusNoLogin() {
		if(mBannerAdapter == null) {
			mBannerAdapter = new CloudBannerAdapter(getApplicationContext());
			mViewPager.setAdapter(mBannerAdapter);
		}
		mViewPager.startPlay();
		mLogoutStatus.setVisibility(View.VISIBLE);
		mLoginStatus.setVisibility(View.GONE);
		if(mLoginTextLoad) {
			mLoginProgressBar.setVisibility(View.INVISIBLE);
			mBtnOpenCloud.setVisibility(View.VISIBLE);
			// The tag is cleared on every call, so a free-trial tag set earlier cannot survive a
			// later text without the free flag. It is set again only when the text is non-empty
			// and isFree is true; an empty or null text falls back to the default string with no
			// tag.
			mBtnOpenCloud.setTag(null);
			if(mLoginText != null && mLoginText.length() > 0) {
				mBtnOpenCloud.setText(mLoginText);
				if(isFree) {
					mBtnOpenCloud.setTag(TAG_FREE_TRAIL);
				}
			}
			else mBtnOpenCloud.setText(R.string.instruction_cloudservices_open);
		} else {
			mLoginProgressBar.setVisibility(View.VISIBLE);
			mBtnOpenCloud.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The three logged-in layouts differ only in the open-status row, the info text and the hint
	 * icon; each of them keeps mBtnLoginOpen invisible and changes only its label.
	 */
	private void statusNoPay() {
		mLogoutStatus.setVisibility(View.GONE);
		mLoginStatus.setVisibility(View.VISIBLE);
		mOpenStatus.setVisibility(View.GONE);
		mBtnLoginOpen.setVisibility(View.INVISIBLE);
		mHintCloud.setVisibility(View.GONE);
		mBtnLoginOpen.setText(R.string.setting_cloud_opensoon);
		mUserInfo.setText(R.string.setting_cloud_openhint);
	}

	private void statusLoginPayed() {
		mLogoutStatus.setVisibility(View.GONE);
		mLoginStatus.setVisibility(View.VISIBLE);
		mOpenStatus.setVisibility(View.VISIBLE);
		mBtnLoginOpen.setVisibility(View.INVISIBLE);
		mBtnLoginOpen.setText(R.string.setting_cloud_renew);
		mUserInfo.setText(UserInfoHelper.getVipEndTime(this));
		mHintCloud.setVisibility(View.VISIBLE);
		mHintCloud.setImageResource(R.drawable.cloudservices_icon_openstatus);
	}

	private void statusOutDate() {
		mLogoutStatus.setVisibility(View.GONE);
		mLoginStatus.setVisibility(View.VISIBLE);
		mOpenStatus.setVisibility(View.GONE);
		mBtnLoginOpen.setVisibility(View.INVISIBLE);
		mBtnLoginOpen.setText(R.string.setting_cloud_renew);
		mUserInfo.setText(R.string.setting_cloud_endhint);
		mHintCloud.setVisibility(View.VISIBLE);
		mHintCloud.setImageResource(R.drawable.cloudservices_icon_hint);
	}

	/**
	 * With a null user, the name and avatar shown before are left in place. Picasso loads the
	 * avatar URL asynchronously into the image view.
	 */
	private void initUserInfo() {
		User user = SessionManager.getSession(this).getUserInfo();
		if(user != null) {
			mUserName.setText(user.userName);
			Picasso.with(this)
					.load(user.avatar)
					.into(mLoginImage);
		}

	}
/**
 * Shared click handler for the open button, the avatar and the logged-in open button, dispatched
 * by view id.
 */
private View.OnClickListener mClick = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnopencloudservices:
				UserLog.addCount(SimejiCloudServicesActivity.this, 742);
				// The open button does nothing once a session is open. Before login, a free-trial
				// tag opens the trial dialog in place of the login screen; otherwise the login
				// screen gets entrance 1 when opened from settings, 101 when opened from an ad,
				// and no entrance otherwise.
				if(!SessionManager.getSession(SimejiCloudServicesActivity.this).isOpened()) {
					//get tag
					Object obj = v.getTag();
					if(obj != null && obj instanceof String && TAG_FREE_TRAIL.equals(obj)) {
						FreeTrailDialog.showDialog(SimejiCloudServicesActivity.this);
						return;
					}
					Intent intent = new Intent(SimejiCloudServicesActivity.this, CloudServicesLoginActivity.class);
					if(getIntent() != null) {
						if(getIntent().getBooleanExtra(KEY_ISFROMSETTING, false)) {
							intent.putExtra(KEY_ENTRANCE, 1);
						} else if(getIntent().getBooleanExtra(KEY_ISFROMAD, false)) {
							intent.putExtra(KEY_ENTRANCE, 101);
						}
					}
					startActivityForResult(addExtra(intent),100);
				}
				break;
			case R.id.csuserimage:
				showLogoutDialog();
				break;
			case R.id.btnloginopencloud:
				// checkStatus may call showGPBillingDialog a second time; the isShowing guard
				// there makes that second call return without stacking another dialog.
				showGPBillingDialog();
				checkStatus();
				break;
		}
		
	}
};
	/**
	 * Confirming logout closes the session and then rebuilds the list, so the ad filter item falls
	 * back to its unpaid state of -1. Cancelling only closes the dialog.
	 */
	private void showLogoutDialog() {
		final LogoutDialog dialog = new LogoutDialog(this, R.style.setting_dialog);
		dialog.setListener(new LogoutDialog.DialogLogoutListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.csbtncancle:
						UserLog.addCount(SimejiCloudServicesActivity.this, 761);
						dialog.dismiss();
						break;
					case R.id.csbtnconfirm:
						UserLog.addCount(SimejiCloudServicesActivity.this, 760);
						SessionManager.getSession(SimejiCloudServicesActivity.this).close();

						dialog.dismiss();

						//update ad auto on logic
						AdFilterHelper.getInstance().updateData();
						mAdapter.setData(getList());

						break;

				}
			}
		});
		dialog.show();
	}

	/**
	 * The dialog is not cancelable, so only its own cancel() closes it, and that also closes the
	 * session. Choosing sku "gp_subs_report" runs an inventory query, whose result returns through
	 * onQueryPurchase; any other sku starts a purchase, which returns through onPurchaseFinish.
	 */
	private void showGPBillingDialog() {
		if(mGPBillingDialog != null && mGPBillingDialog.isShowing()) return;
		mGPBillingDialog = new GPSubsBillingListDialog(this, R.style.setting_dialog);
		mGPBillingDialog.setListener(new GPSubsBillingListDialog.DialogListener() {
			@Override
			public void cancel() {
				mGPBillingDialog.dismiss();
				Toast.makeText(SimejiCloudServicesActivity.this,R.string.login_failure,Toast.LENGTH_LONG).show();
				SessionManager.getSession(SimejiCloudServicesActivity.this).close();
			}

			@Override
			public void apply(String sku, String price) {
				if("gp_subs_report".equals(sku)) {
					try {
						GPSubsBilling.getInstance().queryInventory(getApplicationContext());
						// The loading dialog is shown only after the query call returns; if it
						// throws IllegalStateException, the user sees the account-error toast and
						// no loading dialog.
						showLoadingDialog();
					} catch(IllegalStateException e) {
						Toast.makeText(SimejiCloudServicesActivity.this, R.string.login_buy_google_account_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				} else {
					GPSubsBilling.getInstance().buy(SimejiCloudServicesActivity.this,sku,price);
				}
			}
		});
		mGPBillingDialog.setCancelable(false);
		mGPBillingDialog.show();
	}

	/**
	 * A single loading dialog is created once and reused. An exception thrown by show() is caught
	 * and ignored, and the dialog is closed again in onPostRun or in onQueryPurchase.
	 */
	private void showLoadingDialog() {
		if(mLoadingDialog == null) {
			mLoadingDialog = new Dialog(this, R.style.popupSettingdialogNoTitleDialog);
			mLoadingDialog.setContentView(R.layout.skinstore_progressbar);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		if(!mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.show();
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Builds five feature rows in a fixed order: skin, cloud words, dictionary sync, translate and
	 * ad filter. Each row logs one of two counter ids depending on whether the pay status is 0,
	 * then opens its screen with the origin flag forwarded by addExtra.
	 */
	private List<CloudServicesListItem> getList(){
		List<CloudServicesListItem> list = new ArrayList<CloudServicesListItem>();

		CloudServicesListItem cloudSkin = new CloudServicesListItem();
		cloudSkin.iconLeft = R.drawable.setting_cloud_skin_icon;
		cloudSkin.title = getString(R.string.setting_cloud_skin_title);
		cloudSkin.summary = getString(R.string.setting_cloud_skin_summary);
		cloudSkin.iconRight = R.drawable.setting_icon_arrow;
		cloudSkin.click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserInfoHelper.getPayStatus(SimejiCloudServicesActivity.this) == 0) {
					UserLog.addCount(SimejiCloudServicesActivity.this, 1078);
				} else {
					UserLog.addCount(SimejiCloudServicesActivity.this, 1077);
				}
				Intent intent = new Intent(SimejiCloudServicesActivity.this, SkinStoreActivity.class);
				intent.putExtra("BOOLEAN_FOM_CLOUD_SERVICE", true);
				startActivity(addExtra(intent));
			}
		};
		list.add(cloudSkin);

		CloudServicesListItem cloudwordsli = new CloudServicesListItem();
		cloudwordsli.iconLeft = R.drawable.setting_icon_cloudwords;
		cloudwordsli.title = getString(R.string.setting_cloud_words);
		cloudwordsli.summary = getString(R.string.setting_cloud_words_summary);
		cloudwordsli.iconRight = R.drawable.setting_icon_arrow;
		cloudwordsli.click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserInfoHelper.getPayStatus(SimejiCloudServicesActivity.this) == 0) {
					UserLog.addCount(SimejiCloudServicesActivity.this, 757);
				} else {
					UserLog.addCount(SimejiCloudServicesActivity.this, 743);
				}
				Intent intent = new Intent(SimejiCloudServicesActivity.this, DictDetailActivity.class);
				startActivityForResult(addExtra(intent), 100);
			}
		};
		list.add(cloudwordsli);
		
		CloudServicesListItem cloudsynli = new CloudServicesListItem();
		cloudsynli.iconLeft = R.drawable.setting_icon_cloudsyn;
		cloudsynli.title = getString(R.string.setting_dictionary_sync_title);
		cloudsynli.summary = getString(R.string.setting_dictionary_sync_title_desc);
		cloudsynli.iconRight = R.drawable.setting_icon_arrow;
		cloudsynli.click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserInfoHelper.getPayStatus(SimejiCloudServicesActivity.this) == 0) {
					UserLog.addCount(SimejiCloudServicesActivity.this, 758);
				} else {
					UserLog.addCount(SimejiCloudServicesActivity.this, 746);
				}
				Intent intent = new Intent(SimejiCloudServicesActivity.this, SettingDictSyncActivity.class);
				startActivity(addExtra(intent));
			}
		};
		list.add(cloudsynli);
		
		CloudServicesListItem cloudtranli = new CloudServicesListItem();
		cloudtranli.iconLeft = R.drawable.setting_icon_cloudtran;
		cloudtranli.title = getString(R.string.setting_cloud_tran);
		cloudtranli.summary = getString(R.string.setting_cloud_tran_summary);
		cloudtranli.iconRight = R.drawable.setting_icon_arrow;
		cloudtranli.click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserInfoHelper.getPayStatus(SimejiCloudServicesActivity.this) == 0) {
					UserLog.addCount(SimejiCloudServicesActivity.this, 759);
				} else {
					UserLog.addCount(SimejiCloudServicesActivity.this, 748);
				}
				Intent intent = new Intent(SimejiCloudServicesActivity.this, TranslateActivity.class);
				startActivity(addExtra(intent));
			}
		};
		list.add(cloudtranli);
		
		CloudServicesListItem cloudAdFilter = new CloudServicesListItem();
		cloudAdFilter.iconLeft = R.drawable.ic_removead;
		cloudAdFilter.title = getString(R.string.setting_cloud_removead);
		cloudAdFilter.summary = getString(R.string.setting_cloud_removead_summary);
		cloudAdFilter.iconRight = R.drawable.setting_icon_arrow;
		cloudAdFilter.type = CloudServicesListItem.CSType.Checkbox;
		// The ad filter row is -1 for users who have not paid; for paid users it is 1 or 0, copied
		// from the filter's current default.
		cloudAdFilter.switchStatus = -1;
		if(UserInfoHelper.isPayed(this)) {
			cloudAdFilter.switchStatus = AdFilterHelper.getInstance().getDefaultOnOff()?1:0;
		}
		cloudAdFilter.click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This listener acts only in the -1 state: it turns the filter default on and
				// opens login with entrance 5 from settings or 105 from an ad. For paid users, a
				// tap does nothing here.
				if(cloudAdFilter.switchStatus == -1) {
					UserLog.addCount(SimejiCloudServicesActivity.this, 750);
					AdFilterHelper.getInstance().setDefaultOnOff(true);
					Intent intent = new Intent(SimejiCloudServicesActivity.this, CloudServicesLoginActivity.class);
					if(getIntent() != null) {
						if(getIntent().getBooleanExtra(KEY_ISFROMSETTING, false)) {
							intent.putExtra(KEY_ENTRANCE, 5);
						} else if(getIntent().getBooleanExtra(KEY_ISFROMAD, false)) {
							intent.putExtra(KEY_ENTRANCE, 105);
						}
					}
					startActivityForResult(addExtra(intent), 100);
				}
			}
		};
		list.add(cloudAdFilter);
		return list;
	}


	/**
	 * Forwards where this screen was opened from to the next screen. If both flags are set, only
	 * KEY_ISFROMSETTING is passed on.
	 */
	private Intent addExtra(Intent intent) {
		if(getIntent().getBooleanExtra(KEY_ISFROMSETTING, false)) {
			intent.putExtra(KEY_ISFROMSETTING, true);
		} else if(getIntent().getBooleanExtra(KEY_ISFROMAD, false)) {
			intent.putExtra(KEY_ISFROMAD, true);
		}
		return intent;
	}

	/**
	 * Falls back to 1002 when the intent has no KEY_ENTRANCE extra and to 1003 when there is no
	 * intent; onPurchaseFinish saves the value to preferences.
	 */
	private int getEntranceValue(){
		return getIntent()!=null?getIntent().getIntExtra(KEY_ENTRANCE,1002):1003;
	}


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets later getIntent reads in addExtra, the click handlers and
		// getEntranceValue see the new extras. initValueAndAction does not run again, so entrance
		// and the ad filter default still follow the first intent.
		setIntent(intent);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Matches the registration in onStart, so session changes only reach a visible activity.
		SessionManager.getSession(this).unregisterSessionListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The status is refreshed before the listener is registered, so the first layout does not
		// wait for a session event.
		checkStatus();

		SessionManager.getSession(this).registerSessionListener(this);
	}

	@Override
	protected void onResume() {
		//update ad auto on logic
		AdFilterHelper.getInstance().updateData();
		mAdapter.setData(getList());

		super.onResume();
		if(GPSubsBilling.getInstance().checkConnectAndInit(this)) {
			GPSubsBilling.getInstance().gpIdListInit(this);
		}
	}
	@Override
	public void onPreRun(String key) {

	}

	@Override
	public void onPostRun(String key, Object result) {
		// mLoginTextLoad is set even when the result is null or of another type; statusNoLogin
		// then shows the default open text with no free-trial tag.
		if(KEY_GET_LOGIN_TEXT.equals(key)) {
			mLoginTextLoad = true;
			if(result != null && result instanceof NetRequests.LoginTextData) {
				NetRequests.LoginTextData data = (NetRequests.LoginTextData)result;
				mLoginText = data.text;
				isFree = data.isFree;
			}
			checkStatus();
		} else {
			// Every result other than the login text closes the loading dialog. The purchase
			// report sent under KEY_BUY_SUCESS gets no further handling here.
			if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if(KEY_FETCH_PAYINFO.equals(key)){
				if(result!=null){
					checkStatus();
				}
			}
			if(KEY_SEND_TEMP_PURCHASE.equals(key)){
				// A null or false result from the temp-purchase report shows the failure toast;
				// only true triggers a status refresh.
				Boolean isSuccess = (Boolean) result;
				if(isSuccess!=null&&isSuccess){
					checkStatus();
				}else{
					Toast.makeText(getApplicationContext(), R.string.setting_cloud_purchse_report_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onSessionChanged(int state, Exception exception) {
		checkStatus();
	}

	@Override
	public void onUserInfoChanged(User user) {
		checkStatus();
	}

	@Override
	public void onPurchaseFinish(IabResult result, Purchase info) {

		// Failed or empty purchases are ignored. On success, the entrance and the purchase details
		// are saved before the report is sent with buyParams 0, and the callback is registered
		// before the runnable is queued.
		if (result.isSuccess() && info!=null) {

			Log.d("GPSubsBillingActivity", "signature:"+info.getSignature()+"                    purchase:"+info.getOriginalJson());
			SimejiPreference.save(SimejiCloudServicesActivity.this,"key_cloud_service_buy_entrance",getEntranceValue());
			GPSubsBilling.getInstance().savePurchaseDetails(getApplicationContext(), info);
			SimejiRunnable.registerCallback(KEY_BUY_SUCESS,this);
			SimejiPurchaseRunnalbe purchaseRunnalbe = new SimejiPurchaseRunnalbe(KEY_BUY_SUCESS);
			purchaseRunnalbe.setPurchase(info);
			purchaseRunnalbe.setRebuy(0);
			ThreadManager.runBg(purchaseRunnalbe);
			showLoadingDialog();
		}
	}

	@Override
	public void onQueryPurchase(Purchase info) {

		if (info != null) {
			Logging.D("GPSubsBillingActivity", info.getOriginalJson());
			GPSubsBilling.getInstance().savePurchaseDetails(getApplicationContext(), info);
			SimejiRunnable.registerCallback(KEY_SEND_TEMP_PURCHASE,this);
			SimejiPurchaseRunnalbe refreshPurchaseRunnalbe = new SimejiPurchaseRunnalbe(KEY_SEND_TEMP_PURCHASE);
			refreshPurchaseRunnalbe.setPurchase(info);
			refreshPurchaseRunnalbe.setRebuy(1);
			ThreadManager.runBg(refreshPurchaseRunnalbe);

		} else {
			Logging.D("GPSubsBillingActivity", "null");
			if(mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), R.string.setting_cloud_purchse_report_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void logout(){
		Toast.makeText(this,R.string.login_failure,Toast.LENGTH_LONG).show();
		SessionManager.getSession(this).close();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewPager.stopPlay();
		SessionManager.getSession(getApplicationContext()).refreshUserInfo();
		GPSubsBilling.getInstance().dispose();
		//instance refresh
		mLoginTextLoad = false;
		mLoginText = null;
	}

}
