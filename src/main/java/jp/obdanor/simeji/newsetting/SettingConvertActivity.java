/*
 * Runs the conversion and dictionary settings screen from setting_convert. Click handlers open
 * dialogs to clear, export or import learned data, and record a counter for the fixed phrase
 * dictionary. Change listeners refuse learning changes while opt_secret_mode is true. They also
 * ask once, through a confirmation dialog, before kaomoji or funny conversion is turned off. The
 * export dialog is kept in mDialog and handed mHandler, which closes it on any message. isActived,
 * set in onResume and cleared in onPause, makes sure that close only happens while the screen is
 * in the foreground.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.newsetting.dictionary.DialogExportLearn;
import jp.obdanor.simeji.newsetting.dictionary.DialogImportLearn;

public class SettingConvertActivity extends SimejiPreferenceActivity
{
    private Preference mReset;
    private Preference mExport;
    private Preference mImport;
    private CheckBoxPreference mLearn;
    private CheckBoxPreference mKaomoji;
    private CheckBoxPreference mFunnyConvert;

    private Dialog mDialog;
    /**
     * True only between onResume and onPause; mHandler reads it before dismissing the export
     * dialog.
     */
    private boolean isActived = false;

    @Override protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_setting );
        addPreferencesFromResource( R.xml.setting_convert );

        initTop( R.string.setting_convert, R.drawable.setting_icon_dictionary26 );

        getPreferenceScreen().findPreference( "fixed_phrase_dictionary" ).setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick( Preference preference )
            {
                UserLog.addCount( 788 );
                // Returning false marks the click as not handled, so the preference's own click
                // behaviour, such as an intent declared in the XML, still runs after the counter.
                return false;
            }
        } );

        mReset = getPreferenceScreen().findPreference( "key_convert_reset" );
        mReset.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick( Preference preference )
            {
                Dialog dialog = new DialogClearLearn( SettingConvertActivity.this );
                dialog.show();
                return true;
            }
        } );

        mExport = getPreferenceScreen().findPreference( "key_dictionary_export" );
        mExport.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick( Preference preference )
            {
                // Unlike the clear and import dialogs, the export dialog is stored in a field and
                // given mHandler, so a later message can find and dismiss it.
                mDialog = new DialogExportLearn( SettingConvertActivity.this, mHandler );
                mDialog.show();
                return true;
            }
        } );

        mImport = getPreferenceScreen().findPreference( "key_dictionary_import" );
        mImport.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick( Preference preference )
            {
                Dialog dialog = new DialogImportLearn( SettingConvertActivity.this );
                dialog.show();
                return true;
            }
        } );

        mLearn = (CheckBoxPreference)findPreference( "opt_enable_learning" );
        mLearn.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                // While opt_secret_mode is true the toggle is refused with a toast, and returning
                // false keeps the stored learning value.
                if( SimejiPreference.getBooleanPreference( getApplication(), "opt_secret_mode", false ) )
                {
                    showToast( R.string.safe_toast_disable_text );
                    return false;
                }
                return true;
            }
        } );
        mKaomoji = (CheckBoxPreference)findPreference( "opt_input_kaomoji" );
        mKaomoji.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {
            @Override public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                // The confirmation appears only on the first uncheck, because the flag defaults to
                // true and is saved as false here. First uncheck: b false, show true, so the
                // dialog opens. A later uncheck: show is false, so the box is simply set to false.
                // Checking always takes the else branch.
                boolean b = (Boolean)newValue;
                boolean show = SimejiPreference.getBooleanPreference(
                        SettingConvertActivity.this, "key_show_kaomoji_confirm_dialog", true );
                if( b == false && show )
                {
                    // The flag is saved before the dialog opens, so even cancelling means the
                    // dialog never appears again.
                    SimejiPreference.save( SettingConvertActivity.this, "key_show_kaomoji_confirm_dialog", false );
                    final DialogConfirm dialogConfirm = new DialogConfirm( SettingConvertActivity.this );
                    dialogConfirm.setTitleText( R.string.dialog_kaomoji_title ).setContentText( R.string.dialog_kaomoji_content ).setConfirmListener( new DialogConfirm.ConfirmDialogListener()
                    {
                        @Override
                        public void onOk()
                        {
                            mKaomoji.setChecked( false );
                            dialogConfirm.dismiss();
                        }

                        @Override
                        public void onCancel()
                        {
                            // Cancel re-checks the box, undoing the uncheck that the listener
                            // already accepted by returning true.
                            mKaomoji.setChecked( true );
                            dialogConfirm.dismiss();
                        }
                    } );
                    dialogConfirm.show();
                }
                else
                {
                    mKaomoji.setChecked( b );
                }
                return true;
            }
        } );
        mFunnyConvert = (CheckBoxPreference)findPreference( "opt_input_funny_convert" );
        mFunnyConvert.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {
            @Override public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                // Same one-time confirmation as kaomoji, with its own flag key
                // "key_show_funny_convert_confirm_dialog", so each option asks once on its own.
                boolean b = (Boolean)newValue;
                boolean show = SimejiPreference.getBooleanPreference( SettingConvertActivity.this, "key_show_funny_convert_confirm_dialog", true );
                if( b == false && show )
                {
                    SimejiPreference.save( SettingConvertActivity.this, "key_show_funny_convert_confirm_dialog", false );
                    final DialogConfirm dialogConfirm = new DialogConfirm( SettingConvertActivity.this );
                    dialogConfirm.setTitleText( R.string.dialog_funny_convert_title ).setContentText( R.string.dialog_funny_convert_content ).setConfirmListener( new DialogConfirm.ConfirmDialogListener()
                    {
                        @Override
                        public void onOk()
                        {
                            mFunnyConvert.setChecked( false );
                            dialogConfirm.dismiss();
                        }

                        @Override
                        public void onCancel()
                        {
                            mFunnyConvert.setChecked( true );
                            dialogConfirm.dismiss();
                        }
                    } );
                    dialogConfirm.show();
                }
                else
                {
                    mFunnyConvert.setChecked( b );
                }
                return true;
            }
        } );
    }

    /**
     * Created with the activity, so it runs on the main thread. Any message closes the export
     * dialog, and the message content is ignored.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            // All three conditions must hold: a dialog exists, it is showing, and the activity is
            // resumed; otherwise the message is dropped and the dialog stays open.
            if( mDialog != null && mDialog.isShowing() && SettingConvertActivity.this.isActived )
            {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Posts the toast through a new Handler on the calling thread's looper, so it appears after
     * the current listener returns; the calling thread must have a looper, as the main thread
     * does.
     */
    public void showToast( final int testid )
    {
        new Handler().post( new Runnable()
        {
            @Override public void run()
            {
                Toast.makeText( SettingConvertActivity.this, testid, Toast.LENGTH_SHORT ).show();
            }
        } );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The learning checkbox layout is re-chosen on each resume, so it looks disabled exactly
        // when opt_secret_mode is currently true.
        if( SimejiPreference.getBooleanPreference( getApplication(), "opt_secret_mode", false ) )
            mLearn.setLayoutResource( R.layout.setting_checkbox_disable );
        else
            mLearn.setLayoutResource( R.layout.setting_checkbox );
        preferenceRefresh();
        // Set last, after the layout and the refresh, so mHandler only dismisses once resume work
        // is done.
        this.isActived = true;
    }

    @Override protected void onPause()
    {
        super.onPause();
        // Clearing the flag means a message that arrives while paused leaves the export dialog
        // open.
        this.isActived = false;
    }
}
