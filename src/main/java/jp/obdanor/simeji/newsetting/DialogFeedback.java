/*
 * Shows a feedback form with a required message field, an optional contact field, a privacy link
 * and a shortcut for sharing to Twitter. Sending copies both fields into mContent and mContact and
 * posts them, with device and app details, as a URL-encoded form on a worker thread. mHandler
 * reports the result with a toast, and on failure it appends the text to stored preferences. The
 * static sendMsg resends such stored text and clears it after an HTTP 200. Every button click
 * dismisses the dialog and resets gShow, which show() sets.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.passport.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DialogFeedback extends Dialog {

    /**
     * Preference keys under which unsent feedback text and contact build up, one entry per line.
     */
    public static final String KEY_FEEDBACK_CONTENT = "key_feedback_content";
    public static final String KEY_FEEDBACK_CONTACK = "key_feedback_contact";
    private static final String POST_URL = "https://stat.kbd-vendor.example/fb/feedback.php";
    private static final String RELEASE_URL = POST_URL;
    private static final String TEST_URL = "https://10.252.26.41:8443/fb/feedback.php";
    private static final String BROWSER_URL = "https://twitter.com/intent/tweet?related=kbdvendor&tw_p=tweetbutton";
    /**
     * Set true by show() and false after any button click; closing the dialog by other means
     * leaves it unchanged.
     */
    public static boolean gShow;
    private String mVerson;
    private String mUID;
    private String mSessID;
    public EditText mContactEditText;
    /**
     * Snapshot taken by sendMsg(), so the worker and the failure handler use the text as it was at
     * send time.
     */
    private String mContent;
    private String mContact;
    private Button mBtnOK;
    public EditText mContentEditText;
    private RelativeLayout mTwitter;
    private TextView mTextViewPrivacy;
    private static final int MSG_SEND_SUCCESS = 1;
    private static final int MSG_SEND_FILED = 2;

    private Context mContext;

    /**
     * The dismissal after the switch runs for every id, so OK, cancel and the Twitter row all
     * close the dialog; for OK the send has only started.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.feedback_ok:
                    sendMsg();
                    break;
                case R.id.feedback_twitter:
                	initShareIntent();
                    UserLog.addCount(449);
                    break;

                default:
                    break;
            }
            dismiss();
            DialogFeedback.gShow = false;
        }
    };

    private TextWatcher mWatcher = new TextWatcher() {
        public void afterTextChanged(final Editable s) {

		}
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

		}
        // Enables OK only while the message field is non-empty. The contact field is not checked,
        // so feedback can go without it.
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			if (!"".equals(mContentEditText.getText().toString())
					&& mContentEditText.getText().toString() != null) {
                mBtnOK.setClickable(true);
                mBtnOK.setEnabled(true);
			} else {
                mBtnOK.setClickable(false);
                mBtnOK.setEnabled(false);
			}
		}
	};

    public DialogFeedback(final Context context, final int theme) {
        super(context, theme);
        mContext = context;
        initValueAndAction();
    }

    public void initValueAndAction() {
        View v = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feedback, null);

        Button btn = (Button) v.findViewById(R.id.feedback_cancel);
        btn.setOnClickListener(mClick);
        mBtnOK = (Button) v.findViewById(R.id.feedback_ok);
        mBtnOK.setOnClickListener(mClick);
        // OK starts disabled because the message field is empty until the watcher sees text.
        mBtnOK.setClickable(false);
        mBtnOK.setEnabled(false);

        mContentEditText = (EditText) v.findViewById(R.id.feedback_content);
        mContentEditText.addTextChangedListener(mWatcher);
        mTwitter = (RelativeLayout) v.findViewById(R.id.feedback_twitter);
        mTwitter.setOnClickListener(mClick);
        mContactEditText = (EditText) v.findViewById(R.id.feedback_contact);

        mTextViewPrivacy = (TextView) v.findViewById(R.id.feedback_privacy);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
			public void onClick(final View widget) {
            	Uri uri = Uri.parse("http://kbd-vendor.example/privacy/termofuse.html");  
            	Intent i = new Intent(Intent.ACTION_VIEW,uri);
            	mContext.startActivity(i);
            }
        };

        // the link covers a fixed range near the end of the localized text
        String privacy = mContext.getString(R.string.feedback_privacy);
        // Picks the link range by whether the localized string contains the word privacy. For a
        // 40-character text the first branch links characters 20 to 34 and the second 26 to 30.
        // The string must be at least 20 or 14 characters long, or setSpan rejects the negative
        // start.
        if (privacy.contains("privacy")){
            setClickableSpanForTextView(mTextViewPrivacy, clickableSpan, privacy,privacy.length() - 20,privacy.length() - 6);
        }else {
            setClickableSpanForTextView(mTextViewPrivacy, clickableSpan, privacy,privacy.length() - 14,privacy.length() - 10);
        }

        // Values sent with each post are read once when the dialog is built, not at send time.
        mVerson = BaiduSimeji.version(mContext , "");
        mUID = SimejiPreference.getUserId(mContext);
        mSessID = SessionManager.getSessionIDWithoutLogin();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(v, params);
    }

    /**
     * Wraps the text in a SpannableString so only the range from start up to end is clickable;
     * LinkMovementMethod routes touches on the span to its onClick.
     */
    private void setClickableSpanForTextView(TextView tv, ClickableSpan clickableSpan, String text,int start,int end){
        SpannableString sp = new SpannableString(text);
        sp.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Called after setMovementMethod, which can make the view focusable and clickable; these
        // calls reset those flags so only the span reacts.
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
    }

    /**
     * Reads both fields on the calling thread before the worker starts, since views belong to the
     * UI thread.
     */
    private void sendMsg() {
        mContent = mContentEditText.getText().toString();
        mContact = mContactEditText.getText().toString();
        // Each call starts its own thread; the outcome reaches the UI only as a MSG_SEND_SUCCESS
        // or MSG_SEND_FILED message.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	HttpPost httpRequest =new HttpPost(POST_URL);  
            	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
            	params.add(new BasicNameValuePair("content", mContent)); 
            	params.add(new BasicNameValuePair("contact", mContact));  
            	params.add(new BasicNameValuePair("system", android.os.Build.VERSION.SDK));  
            	params.add(new BasicNameValuePair("device", android.os.Build.MODEL));  
            	params.add(new BasicNameValuePair("version", mVerson));  
            	params.add(new BasicNameValuePair("uid", mUID));  
            	params.add(new BasicNameValuePair("sessid", mSessID));  
        		HttpClient httpclient = new DefaultHttpClient();
        		try {
        			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
					httpRequest.setEntity(httpentity);
	        		HttpResponse httpResponse = httpclient.execute(httpRequest); 
	        		// Only status 200 counts as success. Any other status, or an exception while
	        		// encoding or executing, is reported as failure.
	        		if (httpResponse.getStatusLine().getStatusCode() == 200) {
		            	mHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
	        		} else {
		            	mHandler.sendEmptyMessage(MSG_SEND_FILED);
	        		}
				} catch (Exception e) {
	            	mHandler.sendEmptyMessage(MSG_SEND_FILED);
				} finally {
					// Runs in finally, so the client's connections are released whatever the
					// outcome.
					httpclient.getConnectionManager().shutdown();
				}  
            }
        }).start();
    }

    /**
     * Resends stored feedback with the text and identifiers passed in explicitly, so it needs no
     * dialog or view. A 200 response removes both stored keys. Any other status or exception is
     * swallowed, and the stored text stays in preferences.
     */
    public static void sendMsg(final Context context, final String content, final String contact, final String version, final String uuid, final String sessid) {
        new Thread(new Runnable() {
            @Override
			public void run() {
            	HttpPost httpRequest =new HttpPost(POST_URL);  
            	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
            	HttpClient httpclient = new DefaultHttpClient();
            	try {
                	params.add(new BasicNameValuePair("content", content));  
                	params.add(new BasicNameValuePair("contact", contact));  
                	params.add(new BasicNameValuePair("system", android.os.Build.VERSION.SDK));  
                	params.add(new BasicNameValuePair("device", android.os.Build.MODEL));  
                	// String.valueOf turns a null version into the text null instead of leaving
                	// the field out.
                	params.add(new BasicNameValuePair("version", String.valueOf(version)));  
                	params.add(new BasicNameValuePair("uid", uuid));  
                	params.add(new BasicNameValuePair("sessid", sessid));  
	    			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
					httpRequest.setEntity(httpentity);
            		HttpResponse httpResponse = httpclient.execute(httpRequest); 
            		if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    	SimejiPreference.remove(context, KEY_FEEDBACK_CONTENT);
                    	SimejiPreference.remove(context, KEY_FEEDBACK_CONTACK);
            		}
				} catch (Exception e) {
				} finally {
					httpclient.getConnectionManager().shutdown();
				}  
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that built
     * the dialog; the toasts and preference writes happen there, not on the worker.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(final Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_SEND_SUCCESS:
                    Toast.makeText(mContext, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    UserLog.addCount(195);
                    break;
                case MSG_SEND_FILED:
                	Toast.makeText(mContext, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
                	
                	// Appends the unsent text to what is already stored, separated by a newline:
                	// stored a plus failed b becomes a, newline, b.
                	String tmpContent = SimejiPreference.getPreference(mContext, KEY_FEEDBACK_CONTENT);
                	String tmpContact = SimejiPreference.getPreference(mContext, KEY_FEEDBACK_CONTACK);
                	SimejiPreference.save(mContext, KEY_FEEDBACK_CONTENT, tmpContent + "\n" + mContent);
                	SimejiPreference.save(mContext, KEY_FEEDBACK_CONTACK, tmpContact + "\n" + mContact);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void show() {
        super.show();
        DialogFeedback.gShow = true;
        UserLog.addCount(193);
    }
    
    /**
     * Puts a fixed account mention before the message, or uses the mention alone when the field is
     * empty. The text goes to an installed Twitter client if one is found, and otherwise into the
     * tweet web intent URL, URI-encoded.
     */
    private void initShareIntent(){
        Intent share = findTwitterClient();
        String text = mContentEditText.getText().toString();
        if (!"".equals(text) && text != null) {
        	text = "@KbdVendor_jp " + text;
        }
        else {
        	text = "@KbdVendor_jp ";
        }
        boolean found = true;
        
        // With no matching app, opens the web intent in a browser; NEW_TASK lets the start work
        // from the dialog's context even when it is not an activity.
        if(share == null){
        	Uri uri = Uri.parse(BROWSER_URL + "&text=" + Uri.encode(text));  
        	Intent i = new Intent(Intent.ACTION_VIEW,uri);
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	getContext().startActivity(i);
        }else{
        	share.putExtra(Intent.EXTRA_SUBJECT, "Tweet");
            share.putExtra(Intent.EXTRA_TEXT,text);
            if (!found)
                return;
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(share);
        }
    }
    
    
    /**
     * Asks PackageManager for activities that accept an image/jpeg ACTION_SEND. It returns the
     * intent pinned to the first package that starts with an entry of twitterApps, or null when
     * none does. The image type is used for matching and stays on the returned intent.
     */
    private Intent findTwitterClient() {
        final String[] twitterApps = {
                "com.twitter.android"
        };
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("image/jpeg");
        
        PackageManager packageManager = getContext().getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (int i = 0; i < twitterApps.length; i++) {
        	for (ResolveInfo resolveInfo : list) {
                String p = resolveInfo.activityInfo.packageName;
                if (p != null && p.startsWith(twitterApps[i])) {
                    tweetIntent.setPackage(p);
                    return tweetIntent;
                }
            }
        }

        return null;
    }
    
    
    /**
     * Empties both fields; the resulting text change runs the watcher, which disables OK again.
     */
    public void clear() {
		if (mContentEditText != null) {
			mContentEditText.setText("");
		}
		if (mContactEditText != null) {
			mContactEditText.setText("");
		}
    }
}
