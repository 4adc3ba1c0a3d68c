package jp.obdanor.simeji.install;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

/**
 * Short-lived service. On creation it waits in the background until this IME is enabled, at most
 * MAX_WAIT_MS, opens the instruction screen if it is, then stops itself.
 */
public class EnableService extends Service {

	// How long the check waits for the user to enable this IME
	private static final long MAX_WAIT_MS = 5 * 60 * 1000;

	private volatile long mStartTime;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mStartTime = System.currentTimeMillis();
		// Its own pool thread, so the wait holds up no other AsyncTask of the app
		new AsyncEnableCheck().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private final class AsyncEnableCheck extends AsyncTask<Void, Void, Void> {
		// Polls until this IME has been enabled by the user
		private void checkEnable(Context context) {
			// Checks every 300 ms for up to MAX_WAIT_MS from the start. It leaves earlier when the IME
			// shows as enabled or the sleep is interrupted.
			while (System.currentTimeMillis() - mStartTime < MAX_WAIT_MS) {
				if (InstallUtil.isIMEEnable(getApplicationContext())) {
					break ;
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			checkEnable(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Checked again because the loop also ends on interruption or after MAX_WAIT_MS, which
			// does not mean the IME was enabled.
			if (InstallUtil.isIMEEnable(getApplicationContext())) {
				Intent intent = new Intent(getApplicationContext(), InstructionActivity.class);
				// NEW_TASK is required because the start comes from the application, not from an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(intent);							
			}
			EnableService.this.stopSelf();
		}

	}

}
