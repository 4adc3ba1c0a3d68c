/*
 * Shows messages through one reused Toast held by a lazily created singleton, and can schedule
 * that toast's cancellation via a Handler message.
 */
package jp.obdanor.simeji.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;

public class ToastShowHandler {
	public static final int AIRPLAY_MESSAGE_HIDE_TOAST = 1;
	
	private static ToastShowHandler _singleInstance;
	private Toast mToast;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AIRPLAY_MESSAGE_HIDE_TOAST:
				{
					cancelToast();
				}
				break;
			default:
				break;
			}
			return;
		}
	};
	
	private ToastShowHandler()
	{
		
	}
	
	public static ToastShowHandler getInstance()
	{
		if( _singleInstance == null )
		{
			_singleInstance = new ToastShowHandler();
		}
		
		return _singleInstance;
	}
	
	public void showToast( int id )
	{
		// The first call creates the Toast with LENGTH_LONG from App.instance. Later calls reuse
		// it with new text and LENGTH_SHORT, replacing the shown toast rather than stacking a new
		// one.
		if( mToast == null ){
			mToast = Toast.makeText(App.instance, id, Toast.LENGTH_LONG);
		}else{
			mToast.setText(id);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	public void cancelToast()
	{
		if(mToast != null)
		{
			if(mToast != null)
			{
				mToast.cancel();
			}
		}
	}
	
	public void setShowTime(long time){
		// Earlier pending hide messages are not removed, so each call queues one more cancel after
		// time milliseconds.
		Message delayMsg = mHandler.obtainMessage(ToastShowHandler.AIRPLAY_MESSAGE_HIDE_TOAST);
		mHandler.sendMessageDelayed(delayMsg, time);
	}

}
