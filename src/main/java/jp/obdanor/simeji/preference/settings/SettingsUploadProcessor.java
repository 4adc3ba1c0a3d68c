package jp.obdanor.simeji.preference.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.Calendar;
import java.util.Random;

public class SettingsUploadProcessor
{
    private static SettingsUploadProcessor processor = null;
    private long                           time      = 1000 * 60 * 60 * 24 * 7; // 7days              
    private final String                   TIME      = "upload_setting_time";
    
    private static final String  TAG       = "SettingsUploadProcessor";
    public static SettingsUploadProcessor getInstance()
    {
        if (processor == null)
        {
            processor = new SettingsUploadProcessor();
        }
        return processor;
    }
    
    public void upload( Context context )
    {
        getUploadTime(context);
        Intent uploadAlarmIntent = new Intent(context, UploadAlarmReceiver.class);
        PendingIntent  mUploadAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, uploadAlarmIntent, 0);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                getUploadTime(context), time, mUploadAlarmPendingIntent);
        
        Logging.D(TAG, "upload AlarmManager setRepeating.");
    }
    
    public void cancel( Context context )
    {
        Intent uploadAlarmIntent = new Intent(context, UploadAlarmReceiver.class);
        PendingIntent   mUploadAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, uploadAlarmIntent, 0);
        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mUploadAlarmPendingIntent);
    }
    
    private long getUploadTime( Context context )
    {
        long saveTime = 0;
        String str_time = SimejiPreference.getPreference(context,
                TIME, "");
        long curTime = System.currentTimeMillis();
        if( !TextUtils.isEmpty(str_time) )
        {
            saveTime = Long.parseLong(str_time);
            if( saveTime < curTime )
            {
                long temp = curTime - saveTime;
                long interval = temp % time;
                saveTime = curTime + time - interval;
                SimejiPreference.save(context, TIME, ""+saveTime);
                Logging.D(TAG, "changeUploadTime:" + saveTime);
            }
        }else{
            saveTime = getRandomExecTime();
            SimejiPreference.save(context, TIME, ""+saveTime);
            Logging.D(TAG, "new time:" + saveTime);
        }
        Logging.D(TAG, "getUploadTime:" + saveTime + ",curTime:" + curTime);
        return saveTime;
    }
    
    private long getRandomExecTime()
    {
        Calendar cal = Calendar.getInstance();
        // 每周一开始
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        // 时分秒均设为0
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        long startTime = (cal.getTime().getTime() / 1000) * 1000;
        Logging.D(TAG, "start time:" + startTime);
        Random random = new Random();
        long rantime = (long) (random.nextDouble() * time);
        return startTime + rantime;
    }
}
