/*
 * Runs a remote conversion query off the main thread and turns the reply into WnnWord candidates
 * for the input method. onPreExecute shows a cancellable progress dialog attached to the keyboard
 * window, doInBackground calls SocialIMEParser and wraps each string, and onPostExecute hands the
 * list to the ResultListener. Cancelling the dialog sets mInterrupt so the listener is skipped,
 * while an empty or failed lookup dismisses the dialog and posts a toast instead.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.cymera.openwnn.WnnWord;

public class SocialIMETask extends AsyncTask<String, Integer, ArrayList<WnnWord>> {
	private final OpenWnnSimeji mWnn;
	private String mTitle;
	private String mMessage;
	/**
	 * Written by the dialog's cancel callback on the main thread and read in onPostExecute.
	 */
	private volatile boolean mInterrupt;
	private ProgressDialog mDialog;
	private String mStroke;
	private ResultListener mOnPostExecute;
    /**
     * Created when the task is constructed, so toasts posted from doInBackground run on the
     * constructing thread's looper.
     */
    private final Handler mHandler = new Handler();
    
	private static final String SOCIAL_IME_BLOCK_WORDS_STROKE = "\u3067\u3076";
	private static final String SOCIAL_IME_BLOCK_WORDS_RESULT = "@sample_user";
    
    public static interface ResultListener {
    	void result(ArrayList<WnnWord> result);
    }
    
    public SocialIMETask(OpenWnnSimeji wnn, String title, String msg, ResultListener onPostExecute) {
    	mWnn = wnn;
    	mTitle = title;
    	mMessage = msg;
    	mOnPostExecute = onPostExecute;
    }

    public SocialIMETask(OpenWnnSimeji wnn, ResultListener onPostExecute) {
    	this(wnn, "Social IME", "Connecting...", onPostExecute);
    }
    
    @Override
    protected void onPreExecute() {
    	mInterrupt = false;
    	
		mDialog = new ProgressDialog(mWnn);

		mDialog.setMessage("Connecting Social IME");
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				mInterrupt = true;
			}
		});
		// The dialog is shown from an input method rather than an activity, so its window borrows
		// the keyboard frame's token and is typed as an attached dialog.
		final Window window = mDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        final IBinder token = mWnn.getKeyboardFrame().getWindowToken();
        lp.token = token;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        window.setAttributes(lp);
		mDialog.show();
    }
    
    @Override
    protected ArrayList<WnnWord> doInBackground(final String... params) {
    	Logging.I(SocialIMETask.class, "doInBackground:" + params);
    	
		int resId = R.string.no_candidate_on_social_ime;
		// An empty stroke skips the lookup and reports the no-candidate message.
		if (params != null && params[0].length() > 0) {
			mStroke = params[0];
			try {
				ArrayList<String> result = SocialIMEParser.parse(mStroke);
        		int size = result.size();
        		
        		if (size > 0) {
        			ArrayList<WnnWord> list = new ArrayList<WnnWord>(size);

        			for (int i = 0; i < size; i++) {
        				final String candidate = result.get(i);
        				// A candidate is dropped only when the stroke is contained in the blocked
        				// stroke and the candidate is contained in the blocked result; if every
        				// candidate is dropped, an empty list is still returned.
        				if (SOCIAL_IME_BLOCK_WORDS_STROKE.contains(mStroke)) {
        					if (SOCIAL_IME_BLOCK_WORDS_RESULT.contains(candidate)) {
        						continue;
        					}
        				}
        				
        				// Each candidate keeps the typed stroke as its reading and is flagged as
        				// an online result.
        				final WnnWord word = new WnnWord(candidate, mStroke);
        				word.attribute = 0;
        				word.stroke = mStroke;
        				word.onlineime = true;
        				
        				list.add(word);
        				Logging.D("-- Web WnnWord[" + i + "]=" + word.candidate);
        			}
        			return list;
        		}
			} catch (IOException e) {
				e.printStackTrace();
				resId = R.string.error_in_social_ime;
			}
		}
		
		// Reached when there are no candidates or the lookup threw; resId then selects the error
		// message instead of the default.
		mDialog.dismiss();
		
        final int res_id = resId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWnn != null) {
                    Toast.makeText(mWnn, res_id, Toast.LENGTH_SHORT).show();
                }
            }
        });
      
		return null;
    }
    
    @Override
    protected void onPostExecute(final ArrayList<WnnWord> result) {
    	if (mInterrupt) {
    		return;
    	}
    	
    	// The listener runs only while the dialog is still showing.
    	if (mDialog != null && mDialog.isShowing()) {  		
    		mDialog.dismiss();

    		if (mOnPostExecute != null) {
    			mOnPostExecute.result(result);
    		}
    		
    	}

    }
}
