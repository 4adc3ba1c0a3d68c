package com.baidu.passport.connector.google;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.passport.net.HttpUtil;
import com.baidu.passport.ui.LoginDialog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flow: the start method opens the account picker, and onActivityResult stores the email.
 * GetUsernameTask then fetches a token off the UI thread and requests the profile. The callback
 * runs on the UI thread with the result, which is null on any failure.
 */
public class GoogleSession {

    private static final String TAG = "GoogleSession";

    /**
     * The "oauth2:" prefix makes GoogleAuthUtil.getToken return an OAuth2 access token for this
     * scope.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    /** 获取 userinfo */
    private static final String GET_USER_INFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo?alt=json&access_token=";

    String mEmail; // Picked via the account picker; passed to getToken()

    private Activity mActivity;

    public interface Callback {
        void result(UserInfo userInfo, String message);
    }

    public class UserInfo {
        /**
         * api userid
         */
        String id;
        /**
         * username
         */
        String name;
        /**
         * http://image
         */
        String picture;
        /**
         * google token
         */
        String token;
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public GoogleSession(Activity activity) {
        mActivity = activity;
    }

    // These are the Activity Request codes
    static final int REQUEST_CODE_PICK_ACCOUNT = 1900;
    /**
     * Results with any other request code are ignored, so these codes must not clash with other
     * requests started on the same Activity.
     */
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1901;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "request Code" + requestCode + "   result Code:" + resultCode);
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == Activity.RESULT_OK) {
                // If the picker returns no account name, mEmail stays null and getUsername reopens
                // the picker.
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // With the account name acquired, go get the auth token
                Log.d(TAG, mEmail);
                getUsername();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an
                // account.
                // Notify users that they must pick an account to proceed.
                if (mCallback != null) {
                    mCallback.result(null, "The account picker dialog closed without selecting an account. " +
                            "Notify users that they must pick an account to proceed.");
                }
            }
        } else if (requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            // Receiving a result that follows a GoogleAuthException, try auth
            // again
            if (resultCode == Activity.RESULT_OK) {
                // A successful recovery restarts from the account picker instead
                // of retrying the token for the current email.
                pickUserAccount();
            } else {
                if (mCallback != null) {
                    mCallback.result(null, "Unable to authenticate, such as when the user has not yet" +
                            " granted the app access to the account ");
                }
            }
        }
    }

    /** 开始获取用户信息 */
    public void start() {
        pickUserAccount();
    }

    private void pickUserAccount() {
        String[] accountTypes = new String[]{"com.google"};
        // Lists only Google accounts with nothing preselected. With alwaysPromptForAccount false,
        // the chooser appears only when there is more than one account.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null,
                null, null);

        try {
            // If no activity can show the picker, the callback fires with a null result.
            mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        } catch (ActivityNotFoundException e) {
            // No activity can show the account picker; report it through the callback.
            if (mCallback != null) {
                mCallback.result(null, "No activity can show the account picker.");
            }
        }
    }

    private void getUsername() {
        if (mEmail == null) {
            pickUserAccount();
        } else {
            // A new task is created per attempt. It captures the current callback, so a later
            // setCallback does not affect a task already running.
            new GetUsernameTask(mActivity, mEmail, SCOPE, mCallback).execute();
        }
    }

    public String getEmail() {
        return mEmail;
    }

    public class GetUsernameTask extends AsyncTask<Void, Void, UserInfo> {
        Activity mActivity;

        String mScope;
        /**
         * Set by fetchToken when recovery UI was launched. onPostExecute then stays silent,
         * because the outcome arrives later through onActivityResult.
         */
        boolean handleAuth = false;
        String mEmail;
        Callback mCallback;

        LoginDialog loadingDialog;

        GetUsernameTask(Activity activity, String email, String scope, Callback callback) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = email;
            this.mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // token and profile fetch.
            if (loadingDialog == null)
                loadingDialog = new LoginDialog(mActivity);
            loadingDialog.show();
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            try {
                // Null when recovery UI was started or a fatal auth error occurred. The task then
                // ends with a null result.
                String token = fetchToken();
                if (token != null) {
                    // Use the token to access the user's Google data.

                    Log.d(TAG, "token fetched");
                    return getUserData(token);
                }
            } catch (IOException e) {
                // The fetchToken() method handles Google-specific exceptions,
                // so this indicates something went wrong at a higher level.
                // Examples are a Google Play services issue, a network problem,
                // or unsupported authorization scopes.
                Log.d(TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            // The dialog is dismissed before the callback runs, including on a null result.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (!handleAuth & mCallback != null) {

                mCallback.result(result, "return userInfo");
            }
            // Reset so the flag does not carry into a later execution.
            handleAuth = false;
        }

        private UserInfo getUserData(String token) {
            try {
                // The token is appended unencoded as the access_token query parameter.
                String url = GET_USER_INFO_URL + token;
                String json = HttpUtil.doHttpGet(url);
                Log.d(TAG, json);
                if (json != null) {
                    try {
                        UserInfo userInfo = new UserInfo();
                        JSONObject jo = new JSONObject(json);

                        // optString returns "" for missing keys, so these fields are never null
                        // after a successful parse.
                        userInfo.id = jo.optString("id");
                        userInfo.name = jo.optString("name");
                        userInfo.picture = jo.optString("picture");
                        // The token is kept so the connector can store it as its access token.
                        userInfo.token = token;
                        return userInfo;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Gets an authentication token from Google and handles any GoogleAuthException that occurred.
         * This is called on a background thread. It should not be executed from the main thread where it can block the UI.
         * If you do so, you will get an ANR dialog.
         * */
        protected String fetchToken() throws IOException {
            try {
                return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            } catch (UserRecoverableAuthException userRecoverableException) {
                // GooglePlayServices.apk is either old, disabled, or not
                // present
                // so we need to show the user some UI in the activity to
                // recover.
                handleException(userRecoverableException);
                // The recovery UI is already posted to the UI thread. Its result comes back with
                // REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR.
                handleAuth = true;
                Log.d(TAG, userRecoverableException.getMessage());
            } catch (GoogleAuthException fatalException) {
                // Some other type of unrecoverable exception has occurred.
                Log.d(TAG, fatalException.getMessage());
            }
            return null;
        }

        public void handleException(final Exception e) {
            // Because this call comes from the AsyncTask, we must ensure that the following
            // code instead
            // executes on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // GooglePlayServicesAvailabilityException extends
                    // UserRecoverableAuthException, so it must be tested first or the Play
                    // services dialog would never be shown.
                    if (e instanceof GooglePlayServicesAvailabilityException) {
                        // The Google Play services APK is old, disabled, or not
                        // present.
                        // Show a dialog created by Google Play services that allows
                        // the user to update the APK
                        int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, mActivity,
                                REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                        dialog.show();
                    } else if (e instanceof UserRecoverableAuthException) {
                        // Unable to authenticate, such as when the user has not yet granted
                        // the app access to the account, but the user can fix this.
                        // Forward the user to an activity in Google Play services.
                        Intent intent = ((UserRecoverableAuthException) e).getIntent();
                        // Success comes back as -1 and restarts the flow from the account picker.
                        mActivity.startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    }
                }
            });
        }
    }

}
