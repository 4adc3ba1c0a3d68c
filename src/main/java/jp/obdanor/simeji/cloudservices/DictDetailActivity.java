/*
 * Lists cloud dictionaries for the current session and lets the user switch each one on or off.
 * onResume refreshes the header from the login and payment state, then requests the list through a
 * CloudServicesManager and attaches mViewDataListening for the results. A progress view and a
 * network-error stub take turns while the list loads. A checkbox click marks its row as loading
 * and requests the opposite status; the update callback then keeps or reverts that status and
 * redraws the row. Tapping a row opens a detail dialog, which sends signed-out users to the login
 * screen for a result.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.passport.SessionManager;

import java.util.LinkedList;

import jp.obdanor.simeji.newsetting.SettingTopView;

public class DictDetailActivity extends Activity {

    /**
     * Result code set when the back icon in the top bar closes this screen.
     */
    public static final int DICTDETAIL_RESULT_CODE = 25;

    private ListView mList;
    private View mHeader;
    private ViewGroup mOpenStatus;
    private Button mBtnOpen;

    private CloudDataAdapter mAdapter;
    private CloudServicesListener mListener;
    private LinkedList<CloudDataListItem> mDataList;

    private String sBduss;
    private String loginType;

    /**
     * Whether rows show their switches. initStatus sets it from the session and pay status, and
     * onRefreshList passes it to the adapter.
     */
    private boolean showCheck = true;

    private ViewStub networkErrorStub;
    private View progressView;

    /**
     * Request code used when the detail dialog starts the login screen; onActivityResult does not
     * check it.
     */
    public final static int REQUEST_CODE = 100;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is expected to be the row's CloudDataListItem; a view without one is
            // ignored.
            CloudDataListItem data = (CloudDataListItem) v.getTag();

            if (data != null) {
                int status = data.status;
                mAdapter.setCloudItemLoading(data);

                // A new item holding only the id and the flipped status is sent, and data itself
                // is not changed here. For example, a row with status 0 requests 1.
                CloudDataListItem listItem = new CloudDataListItem();
                listItem.id = data.id;
                // request the opposite status
                if (status == 0) {
                    listItem.setStatus(1);
                } else {
                    listItem.setStatus(0);
                }

                mListener.updateCloudDataStatus(listItem, SessionManager.getSession(getApplicationContext()).getSessionId(), loginType);
            }
        }
    };

    /**
     * Builds an intent for SimejiCloudServicesActivity with FLAG_ACTIVITY_CLEAR_TOP. If an
     * instance of it is already in the task, that instance is reused and the activities above it
     * are closed.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SimejiCloudServicesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloudservice_dictdetail_layout);
        SettingTopView v = (SettingTopView) findViewById(R.id.top);
        v.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictDetailActivity.this.setResult(DICTDETAIL_RESULT_CODE, null);
                finish();
            }
        });

        initNetProgressView();

        // The header is inflated without a parent and added before setAdapter. It therefore sits
        // at list position 0 and shifts each data row down by one.
        mHeader = LayoutInflater.from(this).inflate(R.layout.cloudservice_dictdetail_header, null);
        mOpenStatus = (ViewGroup) mHeader.findViewById(R.id.dictopenstatus);
        mBtnOpen = (Button) mHeader.findViewById(R.id.cs_buybtn);

        mListener = new CloudServicesManager();
        mList = (ListView) findViewById(R.id.list);
        mAdapter = new CloudDataAdapter(getApplicationContext());
        mAdapter.setCheckedChangeListener(mOnClickListener);

        mList.addHeaderView(mHeader);
        mList.setAdapter(mAdapter);
        // A tap on the header maps to -1 and is ignored. For example, position 3 opens the dialog
        // for mDataList index 2.
        mList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the header occupies position 0
                        int position_list = position - 1;
                        if (position_list >= 0 && position_list < mDataList.size()) {
                            CloudDataListItem clickedData = mDataList.get(position - 1);
                            showDictDialog(clickedData);
                        }
                    }
                });
    }

    /**
     * With internet access, shows the progress view and requests the list for the current session
     * id. Without it, shows the error stub, whose refresh button calls this method again.
     */
    private void checkNetwork() {
        if (BaiduSimeji.enableInternetAccess(this)) {
            setProgressViewVisibility(View.VISIBLE);
            mListener.getCloudServicesData(SessionManager.getSession(getApplicationContext()).getSessionId(), loginType);
        } else {
            setNetworkErrorViewVisibility(View.VISIBLE);
        }
    }

    private void initNetProgressView() {
        networkErrorStub = (ViewStub) findViewById(R.id.network_error_vs);
        progressView = findViewById(R.id.progressview);
        progressView.setClickable(false);

    }

    /**
     * The progress view and the error stub exclude each other: showing one calls the other method
     * with GONE, which hides without calling back, so the calls do not recurse.
     */
    public void setProgressViewVisibility(int visibility) {
        if (progressView != null) {
            if (visibility == View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
                setNetworkErrorViewVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    public void setNetworkErrorViewVisibility(int visibility) {
        if (networkErrorStub != null) {
            if (visibility == View.VISIBLE) {
                setProgressViewVisibility(View.GONE);

                // Making a ViewStub visible inflates it the first time, so the refresh button can
                // only be found after this line. Its listener is attached again on every call.
                networkErrorStub.setVisibility(View.VISIBLE);
                Button refrehBtn = (Button) findViewById(R.id.refresh);
                refrehBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkNetwork();
                    }
                });
            } else {
                networkErrorStub.setVisibility(visibility);
            }
        }
    }

    private void showDictDialog(CloudDataListItem data) {
        // The dialog's listener acts only for signed-out users. It closes the dialog and starts
        // the login screen for a result. The entrance is 2 with the setting flag or 102 with the
        // ad flag, and the setting flag is checked first.
        final DictDetailDialog dialog = new DictDetailDialog(this, R.style.setting_dialog, data);
        dialog.show();
        dialog.setListener(new DictDetailDialog.DetailDialogListener() {
            @Override
            public void onClick(View v) {
                if (!SessionManager.getSession(getApplicationContext()).isOpened()) {
                    dialog.dismiss();

                    UserLog.addCount(DictDetailActivity.this, 745);
                    Intent intent = new Intent(DictDetailActivity.this, CloudServicesLoginActivity.class);
                    if (getIntent() != null) {
                        if (getIntent().getBooleanExtra("key_isfromsetting", false)) {
                            intent.putExtra("key_entrance", 2);
                            intent.putExtra("key_isfromsetting", true);
                        } else if (getIntent().getBooleanExtra("key_isfromad", false)) {
                            intent.putExtra("key_entrance", 102);
                            intent.putExtra("key_isfromad", true);
                        }
                    }
                    startActivityForResult(intent, REQUEST_CODE);
                } else if (!UserInfoHelper.isPayed(getApplicationContext())) {
                }
            }
        });
    }

    /**
     * Maps the pay status onto the header. Status -1 and 1 show the status area and hide switches;
     * 0 shows switches. Any other value leaves showCheck and the views as they were. Signed-out
     * users see the status area and a button that opens the login screen.
     */
    private void initStatus() {
        if (SessionManager.getSession(getApplicationContext()).isOpened()) {
            switch (UserInfoHelper.getPayStatus(getApplicationContext())) {
                case -1:
                    showCheck = false;
                    mOpenStatus.setVisibility(View.VISIBLE);
                    mBtnOpen.setText(R.string.cs_detail_dict_status2);
                    mBtnOpen.setVisibility(View.GONE);
                    break;
                case 0:
                    showCheck = true;
                    mBtnOpen.setVisibility(View.GONE);
                    break;
                case 1:
                    showCheck = false;
                    mOpenStatus.setVisibility(View.VISIBLE);
                    mBtnOpen.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            showCheck = false;
            mOpenStatus.setVisibility(View.VISIBLE);
            mBtnOpen.setText(R.string.cs_detail_dict_status1);
            // Uses the same entrance extras as showDictDialog, but starts the login screen with
            // startActivity. onActivityResult therefore does not run for it, and the header
            // updates on the next onResume.
            mBtnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserLog.addCount(DictDetailActivity.this, 744);
                    Intent intent = new Intent(DictDetailActivity.this, CloudServicesLoginActivity.class);
                    if (getIntent() != null) {
                        if (getIntent().getBooleanExtra("key_isfromsetting", false)) {
                            intent.putExtra("key_entrance", 2);
                            intent.putExtra("key_isfromsetting", true);
                        } else if (getIntent().getBooleanExtra("key_isfromad", false)) {
                            intent.putExtra("key_entrance", 102);
                            intent.putExtra("key_isfromad", true);
                        }
                    }
                    startActivity(intent);
                }
            });
        }
    }

    private CloudServicesListener.CloudDataListening mViewDataListening = new CloudServicesListener.CloudDataListening() {

        @Override
        public void onRefreshList(String sBduss, String logintype, LinkedList<CloudDataListItem> datas) {

            // An empty list is handled like a network failure and shows the error stub with its
            // refresh button. A non-empty list replaces mDataList, which onItemClick reads by
            // index.
            if (datas.size() != 0) {
                setProgressViewVisibility(View.GONE);
                mDataList = datas;
                mAdapter.setData(datas);
                // showCheck has already been set at this point, because onResume runs initStatus
                // before sending the request.
                mAdapter.showCheck(showCheck);
                mAdapter.notifyDataSetChanged();
            } else {
                setNetworkErrorViewVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailDownload() {
            Toast.makeText(getApplicationContext(), R.string.preference_fail_download, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUpdateCloudItem(String sBduss, String logintype, boolean success, CloudDataListItem data) {
            // data is taken to carry the requested status, so a failure flips it back; for
            // example, a failed request for 1 leaves 0. The adapter redraws the row in both cases.
            if (!success) {
                // revert the status on failure
                data.status = (data.status == 0) ? 1 : 0;
            }

            mAdapter.setCloudItemCheck(data);
        }
    };

    /**
     * Runs initStatus for every result, whatever the request or result code, so coming back from
     * the login screen updates the header. onResume then runs it again and sends a fresh request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initStatus();
    }

    /**
     * The listener is attached after the request is sent. This works because the manager reads its
     * listener only when a result comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initStatus();

        checkNetwork();
        mListener.setDataListening(mViewDataListening);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
