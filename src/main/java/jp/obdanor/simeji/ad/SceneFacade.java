/*
 * Decides whether and when an ad or promo view appears above the keyboard, and logs how long the
 * first input took. One shared instance keeps counters and flags between calls. showAds reads the
 * scene type from preferences and asks canShowAds, which advances a persisted display counter. On
 * success it passes the view to delayDisplayAds, which posts it to a Handler that later shows it
 * as hot news, a popin or a plain ad, and every one of those paths resets the counter to 1.
 * setFirstOpenKeyboard must run before showAds for the send scene to display, and resetMaxData
 * makes the limit reload from preferences.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.ad.news.HotNewsFacade;
import jp.obdanor.simeji.ad.popin.PopinFacade;
import jp.obdanor.simeji.widget.gif.GifAnimationDrawable;

public class SceneFacade {
	public static final String TAG = "SceneFacade";
	public static final int MULTIPLY_TIMES = 20;//按配置ad间隔
	public static final int INTERVAL_TIME_HOURS = 24;//保持间隔
	private static final int MSG_SHOW_ADS = 1;
	
	public enum SCENE {NONE, SNS_SEND, OTHRE};
	
	private static SceneFacade instance = null;
	/**
	 * One-shot flag set by setFirstOpenKeyboard; showAds clears it on its next call, so the send
	 * scene can display at most once per open.
	 */
	private boolean isOpenKeyboard1st = false;
    private boolean firstInputStatus = false;
    private long firstInputTime = 0;
	private SCENE mScne = null;
	
	//显示使用
	private int max = -1;
	/**
	 * cur and max hold -1 until loaded from preferences; cur then counts canShowAds calls since
	 * the last display, starting at 1.
	 */
	private int cur = -1;
	private int scenetype = -1;
	
	private boolean mKeyPressed = false; //是否点过键盘
	private boolean mFirstStartInput = false;
	private boolean mHideKeyboard = false;
	private SceneFacade(){}
	public static SceneFacade getInstance(){
		if(instance == null){
			instance = new SceneFacade();
		}
		return instance;
	}
	
	public void setFirstOpenKeyboard(){
		isOpenKeyboard1st = true;
        firstInputStatus = true;
        firstInputTime = System.currentTimeMillis();
	}

    /**
     * Runs once per setFirstOpenKeyboard and logs a count under a bucket index. Below 1000 ms it
     * steps by 200 ms from 806, so 450 ms gives 806 + 2 = 808. Below 3000 ms it steps by 500 ms
     * from 811, so 2200 ms gives 813. Below 5000 ms it steps by 1000 ms from 815. Anything longer
     * uses the fixed 5000 index.
     */
    public void sendSpendTime(){
        if(firstInputStatus){
            firstInputStatus = false;
            long tempTime = System.currentTimeMillis() - firstInputTime;
            Logging.D("UserLog", "sendSpendTime :" + tempTime);
            // An elapsed time of zero or less logs nothing but still consumes the flag.
            if(tempTime > 0){
                if(tempTime < 1000L){
                    UserLog.addCount(806 + (int)(tempTime/200L));
                }else if (tempTime < 3000L){
                    UserLog.addCount(811 + (int)((tempTime - 1000L)/500L));
                }else if (tempTime < 5000L){
                    UserLog.addCount(815 + (int)((tempTime - 3000L)/1000L));
                }else{
                    UserLog.addCount(UserLog.INDEX_FIRST_INPUT_TIME_5000);
                }
            }
        }
    }
	
	/**
	 * Removing the pending message means a key press cancels an ad still waiting out its display
	 * delay.
	 */
	public void setKeyPressed(boolean b){
		mKeyPressed = b;
		mHandler.removeMessages(MSG_SHOW_ADS);
	}
	
	public void setHideKeyboard(boolean b){
		mHideKeyboard = b;
	}
	
	/**
	 * mFirstStartInput becomes true only for the first start after setHideKeyboard(true), and that
	 * hide flag is consumed here.
	 */
	public void resetStartInputViewData(){
		mKeyPressed = false;
		if(mHideKeyboard){
			mHideKeyboard = false;
			mFirstStartInput = true;
		} else {
			mFirstStartInput = false;
		}
	}
	
	/**
	 * Advances the persisted counter and returns true once it has reached max and the shown flag
	 * is false. With max 3 and stored cur 1, the first call makes cur 2, the second makes it 3,
	 * and the third checks the flag. If an ad was already shown, cur restarts at 1 and the
	 * download-again flag is set. Only the display paths reset the counter after a true result.
	 */
	public boolean canShowAds(Context context){
		boolean rtn = false;
		Logging.D(TAG, String.valueOf(cur));
		// max is read once and cached until resetData or resetMaxData sets it back to -1.
		if(max == -1) {
			max = SimejiPreference.getIntPreference(context, "key_server_mcad_time", 0);
			
			//时间固定ads start
			int clicktime = SimejiPreference.getIntPreference(context, "key_ad_controlpannel_clicked_time_hour", 0);
			if(clicktime != 0){//点击过control page ad
				int curhour = (int)(System.currentTimeMillis()/(60 * 60 * 1000));
				int interval_hours = SimejiPreference.getIntPreference(context, "key_server_mcad_interval_hour", INTERVAL_TIME_HOURS);
				float multiply_times = SimejiPreference.getFloatPreference(context, "key_server_mcad_multiply_times", MULTIPLY_TIMES);
				if(curhour - clicktime >= interval_hours){
					SimejiPreference.save(context, "key_ad_controlpannel_clicked_time_hour", 0);
				}else{
					// While the click is recent the interval grows, so base 3 with factor 20 gives
					// max 60. Once interval_hours have passed since the click hour, the click is
					// cleared and the base value is kept.
					max = (int)(max * multiply_times);
				}
			}
			//时间固定ads end
		}
		if(max == 0){
			rtn = false;
		}else if(max == 1){
			rtn = true;
		}else{
			if(cur == -1){
				cur =  SimejiPreference.getIntPreference(context, "key_server_mcad_curtime", 1);
			}
			
			if(cur < max){
				cur++;
				SimejiPreference.save(context, "key_server_mcad_curtime", cur);
			}else{
				boolean hasShow = SimejiPreference.load(context, "key_ad_has_show", true, true);
				if(!hasShow) {
					rtn = true;
				} else { //如果已经显示过，并无点击，继续轮寻显示
					cur = 1;
					SimejiPreference.save(context, "key_server_mcad_curtime", cur);
					SimejiPreference.save(context, "key_ad_download_again", true, true);
				}
			}
		}
		return rtn;
	}
	
	public void resetData(){
		scenetype = -1;
		isOpenKeyboard1st = false;
		max = -1;
		cur = -1;
	}
	
	public void resetMaxData(){//重新同步配置后的时候，reset到-1
		max = -1;
	}
	
	public SCENE getScene(Context context){
		if(scenetype == -1){
			scenetype = SimejiPreference.getIntPreference(context, "key_server_mcad_type", 0);
		}
		
		Logging.D(TAG, "scene:" + scenetype);
		SCENE scene;
		switch(scenetype){
			case 0 : 
				scene = SCENE.NONE;
				break;
			case 1 : 
				scene = SCENE.SNS_SEND;
				break;
			case 2 : 
				scene = SCENE.OTHRE;
				break;
			default : 
				scene = SCENE.NONE;
		}
		return scene;
	}
	
	/**
	 * A null view is ignored. Without a scene or internet access, the view is hidden and the
	 * first-open flag is dropped. The send scene displays only on the call right after
	 * setFirstOpenKeyboard, while OTHRE asks canShowAds on every call.
	 */
	public void showAds(View v){
		if(null != v){
			UserLog.addCount(UserLog.INDEX_SCENE_SHOW);
			SCENE s = getScene(v.getContext());
			if(s != SCENE.NONE && BaiduSimeji.enableInternetAccess(v.getContext())){
				if(s == SCENE.SNS_SEND){
					if(isOpenKeyboard1st){
						isOpenKeyboard1st = false;
						MBAdsFacade.initAds(v.getContext(), v);
						// The short-circuit leaves canShowAds, and so the counter, untouched when
						// mFirstStartInput is set.
						if(mFirstStartInput || !canShowAds(v.getContext())){
							v.setVisibility(View.INVISIBLE);
						}else{
							delayDisplayAds(v);
						}
					}else{
						v.clearAnimation();
						v.setVisibility(View.INVISIBLE);
					}
				}else if(s == SCENE.OTHRE){
					MBAdsFacade.initAds(v.getContext(), v);
					if(canShowAds(v.getContext())){
						delayDisplayAds(v);
					}else{
						v.clearAnimation();
						v.setVisibility(View.INVISIBLE);
					}
				}else{
					v.setVisibility(View.INVISIBLE);
				}
			}else{
				if(isOpenKeyboard1st){
					isOpenKeyboard1st = false;
				}
				if(v.getVisibility() == View.VISIBLE){
					v.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private void displayAds(View v){
		OpenWnnSimeji wnn = OpenWnnSimeji.getInstance();
		if(null != wnn && !wnn.isSymbolMode()){
			v.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.ad_fade_right_in);
			v.startAnimation(animation);
			if(scenetype == 1){
				UserLog.addCount(UserLog.INDEX_ADS_MC_SNSSEND_SHOW);
			}else if(scenetype == 2){
				UserLog.addCount(UserLog.INDEX_ADS_MC_OTHER_SHOW);
			}
			cur = 1;
			SimejiPreference.save(v.getContext(), "key_ad_has_show", true, true);
			SimejiPreference.save(v.getContext(), "key_ad_download_again", true, true);
			SimejiPreference.save(v.getContext(), "key_server_mcad_curtime", cur);
			UserLog.addCount(v.getContext(), 777);
		}
	}
	
	/**
	 * Hides the view until the delay ends (default 2000 ms); removing any earlier message first
	 * leaves at most one display pending.
	 */
	private void delayDisplayAds(View v){
		v.setVisibility(View.INVISIBLE);
		int delaytime = SimejiPreference.getIntPreference(v.getContext(), "key_server_mcad_delay_dispaly_milliseconds", 2000);
		mHandler.removeMessages(MSG_SHOW_ADS);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_ADS, v), delaytime);
	}
	
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case MSG_SHOW_ADS: 
					if(msg.obj != null && msg.obj instanceof View){
						View view = (View)msg.obj;
						// The view's tag picks the display path: hot news is shown and updates the
						// counter and shown flag here, popin goes to showPopin, and any other tag
						// or none goes to displayAds.
						if(view.getTag() != null && "hotNews".equals((String) view.getTag())){
							view.setVisibility(View.VISIBLE);
							HotNewsFacade.showView(view);
							cur = 1;
							SimejiPreference.save(view.getContext(), "key_server_mcad_curtime", cur);
							SimejiPreference.save(view.getContext(), "key_ad_has_show", true, true);
						}else if(view.getTag() != null && "popin".equals((String) view.getTag())){
							showPopin(view);
						}else{
							displayAds(view);
						}
					}
					break;
			}
		}
	};
	/**
	 * Shows the popin only if PopinFacade reports a successful load, adding a one-shot light
	 * animation when the view has light_image; otherwise GONE removes the view from layout.
	 */
	private void showPopin(View v){
		boolean success = PopinFacade.getInstance().loadSuccess();
		if(success){
			Logging.D("SceneFacade", "showPopin");
			v.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView)v.findViewById(R.id.light_image);
			if(iv != null){
				GifAnimationDrawable drawable = new GifAnimationDrawable(v.getContext(), "popin/popin_light_white.gif");
			    drawable.setGifOneShot(true);
			    iv.setImageDrawable(drawable);
			}
			cur = 1;
			SimejiPreference.save(v.getContext(), "key_server_mcad_curtime", cur);
			UserLog.addCount(UserLog.INDEX_POPIN_SHOW);
		} else {
			v.setVisibility(View.GONE);
		}
	}
}
