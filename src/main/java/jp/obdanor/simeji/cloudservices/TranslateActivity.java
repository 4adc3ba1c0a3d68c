/*
 * Shows the cloud translation settings screen: a header with purchase status, a translation switch
 * and a buy button, above a list of three target languages. Settings are read and written through
 * a bound IUpdateConfig service, which onResume binds and onPause unbinds. Until
 * onServiceConnected sets mService, writes are dropped and reads fall back. refreshPurchaseText
 * and initItem run both on resume and on connection, so the header state and language rows are
 * rebuilt once the service values can be reached. Pay status comes from UserInfoHelper, and the
 * buy button hands off to the login activity.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.aidl.IUpdateConfig;
import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.newsetting.keyboard.ConfigChangeListener;

public class TranslateActivity extends Activity implements ConfigChangeListener{
    private ListView mList;
    private Button mBuyButton;
    private View mCheckView;
    private View mHeader;
    private TextView mPurchaseText;
    private CheckBox mTranslateCheckbox;
    /**
     * Rebuilt from scratch by initItem, which clears it first so repeated calls from onResume and
     * onServiceConnected never add the three languages twice.
     */
    private List<CloudTranslateListAdapter.LanguageItem> mLanguageList = new ArrayList<CloudTranslateListAdapter.LanguageItem>();
    private CloudTranslateListAdapter listAdapter;
    /**
     * Cached pay state, refreshed from UserInfoHelper on every initItem call.
     */
    private boolean mIsPayed = false;
    /**
     * Null until onServiceConnected and again after disconnection; the update and get methods that
     * reach the service check it before each remote call.
     */
    private IUpdateConfig mService = null;
    /**
     * Language rows carry their LanguageItem as the view tag, and clicks with any other tag are
     * ignored. The choice is marked in the adapter and saved under key_cloud_service_language, a
     * write that is dropped while the service is unbound.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object=v.getTag();
            if(object instanceof CloudTranslateListAdapter.LanguageItem) {
                CloudTranslateListAdapter.LanguageItem item = (CloudTranslateListAdapter.LanguageItem) object;
                listAdapter.setCheck(item);
                TranslateActivity.this.updateString("key_cloud_service_language", item.language);
            }
        }
    };
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Once connected, the header and list are rebuilt so they reflect the values stored
            // behind the service rather than the fallbacks used at resume time.
            mService = IUpdateConfig.Stub.asInterface(service);
            refreshPurchaseText();
            initItem();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudservice_translate);
        SettingTopView top =(SettingTopView)findViewById(R.id.top);
        top.setLeftIconClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = (ListView) findViewById(R.id.translate_list);

        // initHeadView must run before refreshPurchaseText, which uses the header's text,
        // checkbox, button and overlay views.
        initHeadView();
        refreshPurchaseText();
        // The header is attached here, before initItem later calls setAdapter.
        mList.addHeaderView(mHeader);


        // Only the adapter and its click listener are set up here; data and setAdapter come from
        // initItem on resume.
        listAdapter = new CloudTranslateListAdapter(this);
        listAdapter.setOnLanClickListener(mOnClickListener);
    }

    private void initItem() {
        mIsPayed = UserInfoHelper.isPayed(getApplicationContext());
        mLanguageList.clear();
        // Rows are marked as paid only when the switch is on and the user is paid; for example, a
        // paid user with the switch off gets false for all three.
        boolean isPayed=mTranslateCheckbox.isChecked() && mIsPayed;
        // Falls back to english when the service is unbound or has no value; every item is given
        // this selected code.
        String lan=getString("key_cloud_service_language","english");
        // All three rows share the same first label resource and differ only in language code and
        // second label.
        mLanguageList.add(new CloudTranslateListAdapter.LanguageItem("english", R.string.tran_lan_jp, R.string.tran_lan_en,isPayed,lan));
        mLanguageList.add(new CloudTranslateListAdapter.LanguageItem("chinese", R.string.tran_lan_jp, R.string.tran_lan_ch,isPayed,lan));
        mLanguageList.add(new CloudTranslateListAdapter.LanguageItem("korea", R.string.tran_lan_jp, R.string.tran_lan_kr,isPayed,lan));
        listAdapter.setData(mLanguageList);
        mList.setAdapter(listAdapter);
    }

    private void initHeadView() {
        mHeader = getLayoutInflater().inflate(R.layout.cloudservice_translate_head, null);
        mPurchaseText = (TextView) mHeader.findViewById(R.id.cs_purchase);
        mCheckView=mHeader.findViewById(R.id.translate_checkview);

        // The overlay covers the checkbox while the checkbox is not clickable. The first tap
        // records that the confirmation was shown, removes the overlay, enables the checkbox and
        // shows TranslateConfirmDialog.
        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBoolean("key_cloud_service_translation_dialog",false);
                mCheckView.setVisibility(View.GONE);
                mTranslateCheckbox.setClickable(true);
                TranslateConfirmDialog translateDialog = new TranslateConfirmDialog(TranslateActivity.this);
                translateDialog.show();
            }
        });
        mTranslateCheckbox=(CheckBox)mHeader.findViewById(R.id.translate_checkbox);
        // Toggling writes the same value to both the translation switch key and
        // single_candidates_line, and tells the adapter whether to show check marks.
        mTranslateCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listAdapter.setShowCheck(isChecked);
                updateBoolean("key_cloud_service_translation_switch",isChecked);
                updateBoolean("single_candidates_line",isChecked);
            }
        });
        mBuyButton = (Button) mHeader.findViewById(R.id.cs_buybtn);
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLog.addCount(TranslateActivity.this, 749);
                Intent intent = new Intent(TranslateActivity.this, CloudServicesLoginActivity.class);
                // Entry extras are forwarded only when this screen was opened with one of them.
                // key_isfromsetting wins if both are set, and with neither the login activity gets
                // no extras.
                if (TranslateActivity.this.getIntent() != null) {
                    if (TranslateActivity.this.getIntent().getBooleanExtra("key_isfromsetting", false)) {
                        intent.putExtra("key_entrance", 4);
                        intent.putExtra("key_isfromsetting", true);
                    }else if(TranslateActivity.this.getIntent().getBooleanExtra("key_isfromad",false)){
                        intent.putExtra("key_entrance", 104);
                        intent.putExtra("key_isfromad", true);
                    }
                }
                startActivity(intent);
            }
        });
    }

    private void refreshPurchaseText() {
        // Paid users see the purchase text in place of the buy button.
        if (UserInfoHelper.isPayed(getApplicationContext())) {
            mPurchaseText.setVisibility(View.VISIBLE);
            mBuyButton.setVisibility(View.GONE);
            boolean isShowDialog = getBoolean("key_cloud_service_translation_dialog", true);
            boolean isSwitch = getBoolean("key_cloud_service_translation_switch", false);
            // The overlay appears only while the confirmation flag is still set and the switch is
            // off, and it keeps the checkbox unclickable so the first tap lands on the overlay.
            if (isShowDialog&&!isSwitch) {
                mCheckView.setVisibility(View.VISIBLE);
                mCheckView.setClickable(true);
                mTranslateCheckbox.setClickable(false);
            } else {
                mTranslateCheckbox.setClickable(true);
                // Restores the saved switch; setChecked fires the checkbox listener only when the
                // state actually changes.
                mTranslateCheckbox.setChecked(isSwitch);
            }

        } else {
            mPurchaseText.setVisibility(View.GONE);
            mBuyButton.setVisibility(View.VISIBLE);
            // Unpaid users cannot toggle the switch. Unchecking a box that was checked fires the
            // listener, which writes false to both keys.
            mTranslateCheckbox.setClickable(false);
            mTranslateCheckbox.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is bound on every resume and unbound on pause. The views are refreshed here
        // with fallback values and again in onServiceConnected.
        Intent intent = new Intent(IUpdateConfig.class.getName());
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        refreshPurchaseText();
        initItem();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each resume's binding is released here, so the next resume binds afresh.
        unbindService(mConnection);
    }

    @Override
    public void updateInt(String key, int value) {

    }

    @Override
    public void updateBoolean(String key, boolean value) {
        // Writes made while unbound are dropped, not queued, and a RemoteException is only logged.
        if (mService == null) {
            return;
        }
        try {
            mService.updateBoolean(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateString(String key, String value) {
        if (mService == null) {
            return;
        }
        try {
            mService.updateString(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateFloat(String key, float value) {

    }

    @Override
    public int getInt(String key, int default_value) {
        return 0;
    }

    @Override
    public float getFloat(String key, float default_value) {
        return 0;
    }

    @Override
    public String getString(String key, String default_value) {
        // The default is returned when unbound, when key is null, or when the remote call throws.
        String ret = default_value;
        if (mService != null && key != null) {
            try {
                ret = mService.getString(key, default_value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean getBoolean(String key, boolean default_value) {
        boolean ret = false;
        if (mService != null && key != null) {
            try {
                ret = mService.getBoolean(key, default_value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void updatePlace(int place) {

    }
}
