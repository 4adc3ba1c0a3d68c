/*
 * Keyboard settings screen that implements ConfigChangeListener by forwarding each get and update
 * to a remote IUpdateConfig service. onResume posts a message that binds the service 50 ms later.
 * Once connected, initValueAndAction builds the tab bar (Japanese, English, number), the
 * portrait/landscape sub-tabs and a KeyboardSettingGalleryView, and initTop wires the header.
 * Until the connection exists, getters return their defaults and updates are dropped. Tab clicks
 * update selection state and call setLanguageAndScreen with a language (0 Japanese, 1 English, 2
 * number) and a screen code (4 portrait, 0 landscape).
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.aidl.IUpdateConfig;
import jp.obdanor.simeji.newsetting.SettingTopView;

public class SettingKeyboardActivity extends Activity implements ConfigChangeListener, KeyboardColorView.OnColorChangeListener {

    /**
     * TOP_INIT is a pseudo-tab for first setup; TOP_JA, TOP_EN and TOP_NUM index mTopBar.
     */
    private static final int TOP_INIT = -1;
    private static final int TOP_JA = 0;
    private static final int TOP_EN = 1;
    private static final int TOP_NUM = 2;
    /**
     * Child indexes inside each sub-tab layout, so the layout must list the portrait child before
     * the landscape child.
     */
    private static final int SUB_PORT = 0;
    private static final int SUB_LAND = 1;
    public static final String KEY_KEYBOARD_STYLE_NUM = "keyboard_num_style";
    private TextView[] mTopBar;
    private LinearLayout mSubJp;
    private LinearLayout mSubEn;
    private Animation mShowSub;
    private Animation mHideSub;
    private LinearLayout mContainer;
    public KeyboardSettingGalleryView mKeyboardSettingGalleryView;
    /**
     * Null until connected and again after a disconnect; every forwarding method checks it first.
     */
    private IUpdateConfig mService = null;
    
    /**
     * Any message, whatever its contents, triggers a bindService with the same connection.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            bindService(new Intent(IUpdateConfig.class.getName()), mConnection,  Context.BIND_AUTO_CREATE);
        };
    };
    
    private ServiceConnection mConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The views are built only after this point, because the gallery gets this activity as
            // its listener and reads stored values through the service.
            mService = IUpdateConfig.Stub.asInterface(service);
            initValueAndAction();
            initTop();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_keyboard);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so each return to the screen issues another bind request after 50
        // ms.
        handler.sendEmptyMessageDelayed(0, 50);
    }
    
    @Override
    protected void onDestroy() {
        if (mKeyboardSettingGalleryView != null) {
            // Detaches the color callback so the gallery cannot call back into a destroyed
            // activity.
            mKeyboardSettingGalleryView.getColorView().setOnColorChangeListener(null);
        }
        // unbindService throws IllegalArgumentException if the connection was never bound, for
        // example when the screen is destroyed before the delayed message runs, so failures are
        // ignored.
        try {
            unbindService(mConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
        // Ends the whole process after destruction.
        System.exit(0);
    }
    
    private void initValueAndAction() {
        // Sized for the three tabs: TOP_JA, TOP_EN and TOP_NUM.
        mTopBar = new TextView[3];
        mTopBar[TOP_JA] = (TextView) findViewById(R.id.setting_keyboard_top_jp);
        mTopBar[TOP_JA].setOnClickListener(mClick);
        mTopBar[TOP_EN] = (TextView) findViewById(R.id.setting_keyboard_top_en);
        mTopBar[TOP_EN].setOnClickListener(mClick);
        mTopBar[TOP_NUM] = (TextView) findViewById(R.id.setting_keyboard_top_num);
        mTopBar[TOP_NUM].setOnClickListener(mClick);
        
        mSubJp = (LinearLayout) findViewById(R.id.setting_keyboard_subjp);
        mSubJp.getChildAt(SUB_PORT).setOnClickListener(mClick);
        mSubJp.getChildAt(SUB_LAND).setOnClickListener(mClick);
        mSubEn = (LinearLayout) findViewById(R.id.setting_keyboard_suben);
        mSubEn.getChildAt(SUB_PORT).setOnClickListener(mClick);
        mSubEn.getChildAt(SUB_LAND).setOnClickListener(mClick);
        
        mShowSub = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.content_show);
        // fillAfter keeps the sub-bar in its shown state after the animation ends.
        mShowSub.setFillAfter(true);
        mHideSub = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.content_hide);
        
        mContainer = (LinearLayout) findViewById(R.id.setting_keyboard_container);
        // Called before the gallery exists; it selects the Japanese tab and the sub-tab that
        // matches the current orientation.
        refreshTopBarStatus(TOP_INIT);
        mKeyboardSettingGalleryView = new KeyboardSettingGalleryView(getApplicationContext(), this);
        // Clears the container so a repeated connection does not stack several galleries.
        mContainer.removeAllViews();
        mContainer.addView(mKeyboardSettingGalleryView);
        mKeyboardSettingGalleryView
                .setLanguageAndScreen(TOP_JA, isLandscape() ? 0 : 4);
        mKeyboardSettingGalleryView.getColorView().setOnColorChangeListener(this);
    }
    
    private View.OnClickListener mClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_keyboard_top_jp:
                    refreshTopBarStatus(TOP_JA);
                    if (isLandscape()) {
                        mKeyboardSettingGalleryView
                                .setLanguageAndScreen(0, 0);
                    } else {
                        mKeyboardSettingGalleryView
                                .setLanguageAndScreen(0, 4);
                    }
                    break;
                case R.id.setting_keyboard_top_en:
                    refreshTopBarStatus(TOP_EN);
                    if (isLandscape()) {
                        mKeyboardSettingGalleryView
                                .setLanguageAndScreen(1, 0);
                    } else {
                        mKeyboardSettingGalleryView
                                .setLanguageAndScreen(1, 4);
                    }
                    break;
                case R.id.setting_keyboard_top_num:
                    refreshTopBarStatus(TOP_NUM);
                    // The number tab always uses portrait code 4, whatever the device orientation.
                    mKeyboardSettingGalleryView
                            .setLanguageAndScreen(2, 4);
                    break;
                case R.id.setting_keyboard_subjp_port:
                    UserLog.addCount(389);
                    refreshSubStatus(TOP_JA, SUB_PORT);
                    mKeyboardSettingGalleryView
                            .setLanguageAndScreen(0, 4);
                    break;
                case R.id.setting_keyboard_subjp_land:
                    UserLog.addCount(389);
                    refreshSubStatus(TOP_JA, SUB_LAND);
                    mKeyboardSettingGalleryView
                            .setLanguageAndScreen(0, 0);
                    break;
                case R.id.setting_keyboard_suben_port:
                    UserLog.addCount(390);
                    refreshSubStatus(TOP_EN, SUB_PORT);
                    mKeyboardSettingGalleryView
                            .setLanguageAndScreen(1, 4);
                    break;
                case R.id.setting_keyboard_suben_land:
                    UserLog.addCount(390);
                    refreshSubStatus(TOP_EN, SUB_LAND);
                    mKeyboardSettingGalleryView
                            .setLanguageAndScreen(1, 0);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * The enabled flag doubles as a "not selected" marker, because the loop at the end disables
     * only the current tab. The switch reads those flags before the loop rewrites them, and hides
     * a sub-bar only when its tab was the one selected.
     */
    private void refreshTopBarStatus(int type) {
        switch (type) {
            case TOP_INIT:
                mSubJp.startAnimation(mShowSub);
                mTopBar[TOP_JA].setEnabled(false);
                mTopBar[TOP_JA].setSelected(true);
                if (isLandscape()) {
                    refreshSubStatus(TOP_JA, SUB_LAND);
                } else {
                    refreshSubStatus(TOP_JA, SUB_PORT);
                }
                break;
            case TOP_JA:
                mSubJp.startAnimation(mShowSub);
                // The empty branch means English was not selected, so only when English was
                // selected is its sub-bar hidden.
                if (mTopBar[TOP_EN].isEnabled())
                    ;
                else
                    mSubEn.startAnimation(mHideSub);
                if (isLandscape()) {
                    refreshSubStatus(TOP_JA, SUB_LAND);
                } else {
                    refreshSubStatus(TOP_JA, SUB_PORT);
                }
                break;
            case TOP_EN:
                if (mTopBar[TOP_JA].isEnabled())
                    ;
                else
                    mSubJp.startAnimation(mHideSub);
                mSubEn.startAnimation(mShowSub);
                if (isLandscape()) {
                    refreshSubStatus(TOP_EN, SUB_LAND);
                } else {
                    refreshSubStatus(TOP_EN, SUB_PORT);
                }
                break;
            case TOP_NUM:
                // The hide animation is reloaded before use here, replacing the instance loaded in
                // initValueAndAction.
                mHideSub = AnimationUtils
                        .loadAnimation(getApplicationContext(), R.anim.content_hide);
                if (mTopBar[TOP_JA].isEnabled()) {
                } else {
                    mSubJp.startAnimation(mHideSub);
                }
                if (mTopBar[TOP_EN].isEnabled()) {
                } else {
                    mSubEn.startAnimation(mHideSub);
                }
                break;
            default:
                break;
        }
        // TOP_INIT selects the Japanese tab, so the loop treats it as TOP_JA and resets the other
        // tabs.
        int current = (type == TOP_INIT) ? TOP_JA : type;
        for (int i = 0; i < mTopBar.length; i++) {
            if (current == i) {
                mTopBar[i].setSelected(true);
                mTopBar[i].setEnabled(false);
            } else {
                mTopBar[i].setSelected(false);
                mTopBar[i].setEnabled(true);
            }
        }
    }

    /**
     * Marks exactly one child of the chosen sub-bar as selected. For example, TOP_EN with SUB_LAND
     * selects child 1 of mSubEn and clears child 0. Any other topBar value does nothing.
     */
    private void refreshSubStatus(int topBar, int subBar) {
        switch (topBar) {
            case TOP_JA:
                for (int i = 0; i < mSubJp.getChildCount(); i++) {
                    if (i == subBar) {
                        mSubJp.getChildAt(i).setSelected(true);
                    } else {
                        mSubJp.getChildAt(i).setSelected(false);
                    }
                }
                break;
            case TOP_EN:
                for (int i = 0; i < mSubEn.getChildCount(); i++) {
                    if (i == subBar) {
                        mSubEn.getChildAt(i).setSelected(true);
                    } else {
                        mSubEn.getChildAt(i).setSelected(false);
                    }
                }
                break;
        }
    }
    
    protected void initTop() {
        SettingTopView top = (SettingTopView) findViewById(R.id.top);
        // The header is optional in the layout; without it there is no back handler.
        if (top != null) {
            top.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
    
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    @Override
    public void onColorChange() {
        // Redraws the gallery items so a new color shows at once.
        if (mKeyboardSettingGalleryView != null
                && mKeyboardSettingGalleryView.mAdapter != null) {
            mKeyboardSettingGalleryView.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateString(String key, String value) {
        if (mService != null) {
            try {
                mService.updateString(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        String ret = defaultValue;
        // Unlike the other getters, this one also returns the default for a null key without
        // calling the service.
        if (mService != null && key != null) {
            try {
                ret = mService.getString(key, defaultValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void updateBoolean(String key, boolean value) {
        if (mService != null) {
            try {
                mService.updateBoolean(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean ret = defaultValue;
        if (mService != null) {
            try {
                ret = mService.getBoolean(key, defaultValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void updateInt(String key, int value) {
        if (mService != null) {
            try {
                mService.updateInt(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        int ret = defaultValue;
        if (mService != null) {
            try {
                ret = mService.getInt(key, defaultValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void updatePlace(int place) {
        if (mService != null) {
            try {
                mService.updatePlace(place);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateFloat(String key, float value) {
        if (mService != null) {
            try {
                mService.updateFloat(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        float ret = defaultValue;
        if (mService != null) {
            try {
                ret = mService.getFloat(key, defaultValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Leaving through the header or by back also ends the process, not only the activity.
     */
    @Override
    public void finish() {
        super.finish();
        System.exit(0);
    }
}
