/*
 * Builds the About settings screen from a preference XML: it fills the version and system
 * summaries, wires a feedback dialog and a store-rating link, and guards a log checkbox with the
 * opt_secret_mode preference. onCreate loads the preferences before init looks them up by key.
 * init then attaches all listeners once. onResume picks the log checkbox layout again on every
 * return, so it follows the current opt_secret_mode value.
 */
package jp.obdanor.simeji.newsetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.logsession.LogManager;
import jp.obdanor.simeji.util.Util;

public class SettingAboutActivity extends SimejiPreferenceActivity
{
    private Preference mVersion;
    private Preference mSystem;
    private Preference mFeedback;
    private Preference mRate;
    private CheckBoxPreference mLog;

    @Override protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The preferences must be loaded before init runs, because init finds each one by key and
        // calls methods on the result straight away.
        addPreferencesFromResource( R.xml.setting_about2 );

        setContentView( R.layout.activity_setting );

        init();

        initTop( R.string.preference_main_about, R.drawable.setting_icon_aboutsimeji26 );

    }

    /**
     * Each key looked up here must exist in setting_about2; a missing key gives a null preference
     * and the next call on it throws.
     */
    private void init()
    {
        mVersion = getPreferenceScreen().findPreference( "setting_version" );
        mVersion.setSummary( getVersionInfo() );

        mSystem = getPreferenceScreen().findPreference( "setting_system" );
        mSystem.setSummary( getSystemInfo() );

        mFeedback = getPreferenceScreen().findPreference( "setting_about_feedback" );
        mFeedback.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick( Preference arg0 )
            {
                // The dialog takes the activity, not the application context, because a dialog
                // needs a window-backed context to show.
                DialogFeedback dialog = new DialogFeedback( SettingAboutActivity.this, R.style.setting_dialog );
                dialog.show();
                return true;
            }
        } );

        mRate = getPreferenceScreen().findPreference( "setting_rate" );
        mRate.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick( Preference preference )
            {
                boolean result = Util.isGooglePlayExist( SettingAboutActivity.this );
                if( result )
                {
                    String packageName = getApplicationContext().getPackageName();
                    Uri uri = Uri.parse( "market://details?id=" + packageName );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from this activity.
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    getApplicationContext().startActivity( intent );
                }
                else
                {
                    String packageName = getApplicationContext().getPackageName();
                    Uri uri = Uri.parse( "https://play.google.com/store/apps/details?id=" + packageName );
                    Intent i = new Intent( Intent.ACTION_VIEW, uri );
                    i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    // In the web branch, a start failure such as no app able to handle the link is
                    // only printed, and the click still counts as handled.
                    try
                    {
                        getApplicationContext().startActivity( i );
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        } );
        mLog = (CheckBoxPreference)findPreference( "key_logssionsetting" );
        mLog.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange( Preference preference, Object newValue )
                {
                    // While opt_secret_mode is true the change is refused: a toast is shown and
                    // returning false leaves the checkbox and its stored value unchanged.
                    if( SimejiPreference.getBooleanPreference( getApplication(), "opt_secret_mode", false ) )
                    {
                        Toast.makeText( SettingAboutActivity.this, R.string.safe_toast_disable_text, Toast.LENGTH_SHORT ).show();
                        return false;
                    }
                    else
                    {
                        // Unchecking clears the stored logs through LogManager first; returning
                        // true then lets the preference save the new value.
                        if( (boolean)newValue == false )
                        {
                            LogManager.getInstance().clearLog( getApplicationContext() );
                        }
                        return true;
                    }
                }
            } );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The layout is re-chosen on each resume so the checkbox looks disabled exactly when
        // opt_secret_mode is currently true.
        if( SimejiPreference.getBooleanPreference( getApplication(), "opt_secret_mode", false ) )
            mLog.setLayoutResource( R.layout.setting_checkbox_disable );
        else
            mLog.setLayoutResource( R.layout.setting_checkbox );
    }

    private String getVersionInfo()
    {
        // Formats as "<version> (<versionCode>)", for example "3.1 (310)".
        return BaiduSimeji.version( getApplicationContext(), "" ) + " (" + BaiduSimeji.versionCode( getApplicationContext(), "" ) + ")";
    }

    private String getSystemInfo()
    {
        StringBuilder sb = new StringBuilder();

        // Builds "<resource_name>, (width,height), Android<release>, <model>", for example a 1080
        // by 1920 screen on release 9 gives "<resource_name>, (1080,1920), Android9, <model>";
        // note there is no space after "Android".
        sb.append( getString( R.string.resource_name ) ).append( ", " );

        /* 屏幕分辨率 */
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        getDisplayPoint( display, point );
        sb.append( "(" ).append( point.x ).append( "," ).append( point.y ).append( "), " );

        /* 系统版本 */
        String android = "Android" + Build.VERSION.RELEASE;
        sb.append( android ).append( ", " );

        /* 机型 */
        sb.append( Build.MODEL );

        return sb.toString();
    }

    private void getDisplayPoint( Display display, Point point )
    {
        // Display.getSize exists only from API level 13, so older systems read width and height
        // separately; both branches fill the caller's Point in place.
        if( Build.VERSION.SDK_INT < 13 )
        {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        else
        {
            display.getSize( point );
        }
    }

}
