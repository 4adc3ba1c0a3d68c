/*
 * Shows a sign-in screen with Facebook, Twitter and Google buttons, and each button reports its
 * outcome back here through the login listener callbacks. A click on any button records a usage
 * count and disables all three buttons. Nothing in this class enables them again before the
 * activity finishes. Every activity result is handed to the session object from SessionManager. On
 * success, a paid user gets result code 26, and any other user is sent to the cloud services
 * screen with the entrance extras copied from this activity's intent. On failure a toast is shown
 * and result code 27 is returned. Both paths finish the activity.
 */
package jp.obdanor.simeji.cloudservices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.passport.SessionManager;
import com.baidu.passport.connector.ILoginListener;
import com.baidu.passport.connector.ILoginable;
import com.baidu.passport.connector.LoginError;
import com.baidu.passport.ui.FacebookLoginButton;
import com.baidu.passport.ui.GoogleLoginButton;
import com.baidu.passport.ui.TwitterLoginButton;

import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.util.Util;

public class CloudServicesLoginActivity extends Activity implements View.OnClickListener, ILoginListener {

    public static final String TAG = CloudServicesLoginActivity.class.getSimpleName();

    /**
     * Public constants for the web sign-in flow: a start URL for each provider, the base URL and
     * the prefix of the post-sign-in URL.
     */
    public static final String URL_TW_LOGIN = "http://auth.example/startauth?pcountry=id&ptype=twitter&pgroup=hiclub";
    public static final String URL_FB_LOGIN = "http://auth.example/startauth?pcountry=id&ptype=facebook&pgroup=hiclub";
    public static final String URL_LOGIN = "http://auth.example";
    public static final String URL_AFTER_LOGIN = "http://auth.example/afterauth?";

    public static final String URI_STR = "uri_str";
    public static final String CALLBACK_URL = "callback_url";

    private FacebookLoginButton mFbBtn;
    private TwitterLoginButton mTwBtn;
    private GoogleLoginButton mGoogleBtn;
    private TextView mBottomlinkLeft;
    private TextView mBottomlinkRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudservices_login);

        initTopView();

        // Each provider button takes this activity in two roles: as login listener it receives the
        // sign-in outcome, and as click listener it logs the click and disables the buttons.
        mFbBtn = (FacebookLoginButton) findViewById(R.id.fb_btn);
        mFbBtn.setOnLoginListener(this);
        mFbBtn.setOnClickListener(this);

        mTwBtn = (TwitterLoginButton) findViewById(R.id.twitter_btn);
        mTwBtn.setOnLoginListener(this);
        mTwBtn.setOnClickListener(this);

        mGoogleBtn = (GoogleLoginButton) findViewById(R.id.google_btn);
        mGoogleBtn.setOnLoginListener(this);
        mGoogleBtn.setOnClickListener(this);

        mBottomlinkLeft = (TextView) findViewById(R.id.login_bottom_left);
        // Paint.setFlags replaces the whole flag set with the underline flag alone, so any other
        // paint flags already on these text views are cleared.
        mBottomlinkLeft.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBottomlinkLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openBrower(v.getContext(), "http://pages.example/static/page/stcl/android/premium/");
            }
        });

        mBottomlinkRight = (TextView) findViewById(R.id.login_bottom_right);
        mBottomlinkRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBottomlinkRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openBrower(v.getContext(), "http://pages.example/static/page/tou/android/premium/");
            }
        });
    }

    /**
     * Only the top bar's left title view is wired here, and it closes the screen without calling
     * setResult, so the caller receives RESULT_CANCELED.
     */
    private void initTopView() {
        SettingTopView mTopView = (SettingTopView) findViewById(R.id.topbar);
        View leftView = mTopView.findViewById(R.id.setting_title_left);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Storing the new intent makes onLoginSuccess read its entrance extras from the latest launch
     * and not from the launch that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Every result is passed to the session object whatever its request code, because this class
     * never calls startActivityForResult itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("testuser", "onActivityResult");
        SessionManager.getSession(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(ILoginable iLoginable) {
        // A paid user only gets a toast and result code 26; anyone else continues to the cloud
        // services screen.
        if (UserInfoHelper.isPayed(this)) {
            Toast.makeText(this, R.string.login_success, Toast.LENGTH_LONG).show();
            setResult(26, null);
        } else {
            Intent intent = SimejiCloudServicesActivity.newIntent(this);
            // key_entrance is copied with a default of 1000, and the setting flag takes precedence
            // over the ad flag. For example, a launch with entrance 2 and key_isfromsetting true
            // passes on 2 and true. With no intent the entrance is 1001.
            if (getIntent() != null) {
                intent.putExtra("key_entrance", getIntent().getIntExtra("key_entrance", 1000));
                if (getIntent().getBooleanExtra("key_isfromsetting", false)) {
                    intent.putExtra("key_isfromsetting", true);
                } else if (getIntent().getBooleanExtra("key_isfromad", false)) {
                    intent.putExtra("key_isfromad", true);
                }
            } else {
                intent.putExtra("key_entrance", 1001);
            }
            startActivity(intent);
        }
        // Finishing on both branches means the caller sees 26 for paid users and RESULT_CANCELED
        // when the cloud services screen was opened instead.
        finish();
    }

    @Override
    public void onLoginFailure(ILoginable iLoginable, LoginError error) {
        // Codes -500 and -400 map to fixed messages. Any other code shows the error's own message,
        // or the generic failure text when that message is null.
        switch (error.getCode()) {
            case -500:
                Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show();
                break;
            case -400:
                Toast.makeText(this, R.string.login_failure, Toast.LENGTH_LONG).show();
                break;
            default:
                if (error != null && error.getMessage() != null) {
                    Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.login_failure, Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Every failure returns 27 and closes the screen, so the buttons disabled in onClick are
        // never reused for a retry.
        setResult(27, null);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The three ids are distinct, so each click adds at most one count.
        if (v.getId() == R.id.fb_btn) {
            UserLog.addCount(this, 751);
        }
        if (v.getId() == R.id.twitter_btn) {
            UserLog.addCount(this, 752);
        }

        if (v.getId() == R.id.google_btn) {
            UserLog.addCount(this, 1115);
        }
        // All three buttons are disabled whichever one was clicked, so only one sign-in can be
        // started from this screen.
        mFbBtn.setEnabled(false);
        mTwBtn.setEnabled(false);
        mGoogleBtn.setEnabled(false);
    }
}
