package jp.obdanor.simeji.preference.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrabex.android.input.riyu.util.Logging;

public class UploadAlarmReceiver extends BroadcastReceiver
{
    private static final String  URL  = "https://statis.example/numreport/report_info.cgi";
    
    @Override
    public void onReceive( Context context, Intent intent ) {
        Logging.D("UploadAlarmReceiver", "onReceive start.");
        SettingHttpTask.upload(context, URL);
        Logging.D("UploadAlarmReceiver", "onReceive end.");
    }
}
