/*
 * Shows the cloud input settings screen: a custom toggle button that stores the opt_cloud_engine
 * preference, a link that opens DictDetailActivity, and a text that opens an instruction URL.
 * onCreate inflates the layout and shows a "new" badge if flagged. It then calls
 * initValueAndAction, which records where the screen was launched from, binds the views and paints
 * the toggle from the stored preferences. One shared listener, mClick, serves both the toggle and
 * the URL text, and refuses both while opt_secret_mode is true. The toggle's selected state
 * doubles as the on/off state that mClick reads, so painting and saving must keep the two in step.
 */
package jp.obdanor.simeji.newsetting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.cloudservices.DictDetailActivity;

public class SettingCloudActivity extends SimejiPreferenceActivity
{
    private ViewGroup mBtnUseCloud;
    private ImageView mBtnImageView;
    private TextView mButtonTextView;
    /**
     * These launch-source flags are set only in initValueAndAction and read only when the toggle
     * is switched on, to decide whether to record an extra counter.
     */
    private boolean mIsLaunchFromSettings = false;
    private boolean mIsLaunchFromAbout = false;
    private View cloudServiceButton;
    /**
     * KEY_ISFROMSETTING is read as a boolean extra, while KEY_ISFROMABOUT is compared against the
     * whole data URI string.
     */
    public static final String KEY_ISFROMSETTING = "key_isfromsetting";
    public static final String KEY_ISFROMABOUT = "from_about";
    private TextView mUrlTextView;

    /**
     * Assigned only when the badge is shown; otherwise it stays null, which the cloud service
     * click handler checks.
     */
    private View badgeNewView;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.setting_cloud_f );
        if( SimejiPreference.isShowCloudInputNew( this ) )
        {
            badgeNewView = findViewById( R.id.news_badge );
            badgeNewView.setVisibility( View.VISIBLE );
        }
        initValueAndAction();
        initTop();
    }

    private void initValueAndAction()
    {
        Intent i = getIntent();
        if( i != null )
        {
            Uri uri = i.getData();
            // The about-launch test wins: when the data URI equals "from_about", the extra is
            // never read and mIsLaunchFromSettings stays false.
            if( uri != null && KEY_ISFROMABOUT.equals( uri.toString() ) )
            {
                mIsLaunchFromAbout = true;
                UserLog.addCount( 431 );
            }
            else
            {
                mIsLaunchFromSettings = i.getBooleanExtra( KEY_ISFROMSETTING, false );
            }
        }

        mBtnUseCloud = (ViewGroup)findViewById( R.id.btnusecloud );
        mBtnUseCloud.setOnClickListener( mClick );
        cloudServiceButton = findViewById( R.id.cloud_service );
        cloudServiceButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                Intent i = new Intent( SettingCloudActivity.this, DictDetailActivity.class );
                startActivity( i );
                // The badge is dismissed for good, via the stored preference, only once the detail
                // screen has been opened while it was showing.
                if( badgeNewView != null )
                {
                    badgeNewView.setVisibility( View.GONE );
                    SimejiPreference.dismissCloudInputNew( SettingCloudActivity.this );
                }
            }
        } );
        mUrlTextView = (TextView)findViewById( R.id.id_url_cloud );
        mUrlTextView.setOnClickListener( mClick );
        mButtonTextView = (TextView)mBtnUseCloud.findViewById( R.id.cloudButtonText );
        mBtnImageView = (ImageView)mBtnUseCloud.findViewById( R.id.cloudCheckbox );
        // Initial painting covers three states: secret mode gives the disabled look and
        // unselected; cloud enabled gives the checked look, selected, and shows the cloud service
        // entry; otherwise unchecked and unselected. In secret mode the cloud service entry keeps
        // its inflated visibility.
        if( SimejiPreference.getBooleanPreference( getApplicationContext(), "opt_secret_mode", false ) )
        {
            mButtonTextView.setText( R.string.cloud_guide_button_disable_text );
            mBtnImageView.setImageResource( R.drawable.setting_icon_secret_w );
            mBtnUseCloud.setBackgroundResource( R.drawable.pop_cloud_normal_selector );
            mBtnUseCloud.setSelected( false );
        }
        else
        {
            if( SimejiPreference.getBooleanPreference( getApplicationContext(), "opt_cloud_engine", false ) )
            {
                mButtonTextView.setText( R.string.cloud_guide_button_tapped_text );
                mBtnImageView.setImageResource( R.drawable.button_marks_check_white );
                mBtnUseCloud.setBackgroundResource( R.drawable.pop_cloud_tapped_selector );
                mBtnUseCloud.setSelected( true );
                cloudServiceButton.setVisibility( View.VISIBLE );
            }
            else
            {
                mButtonTextView.setText( R.string.instruction_cloud_use );
                mBtnImageView.setImageResource( R.drawable.checkbox_off );
                mBtnUseCloud.setBackgroundResource( R.drawable.pop_cloud_normal_selector );
                mBtnUseCloud.setSelected( false );
            }
        }
    }

    /**
     * Handles both the toggle button and the URL text, telling them apart by view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Context context = getApplicationContext();
            // The opt_secret_mode check comes first, so neither the toggle nor the URL does
            // anything except show a toast while it is true.
            if( SimejiPreference.getBooleanPreference( context, "opt_secret_mode", false ) )
            {
                Toast.makeText( v.getContext(), R.string.safe_toast_disable_text, Toast.LENGTH_SHORT ).show();
            }
            else
            {
                switch( v.getId() )
                {
                    case R.id.btnusecloud:
                        // A selected button means cloud input is currently on, so this branch
                        // turns it off; the view state, the cloud service entry and the saved
                        // preference change together.
                        if( v.isSelected() )
                        {
                            mButtonTextView.setText( R.string.instruction_cloud_use );
                            mBtnImageView.setImageResource( R.drawable.checkbox_off );
                            mBtnUseCloud.setBackgroundResource( R.drawable.pop_cloud_normal_selector );
                            mBtnUseCloud.setSelected( false );
                            cloudServiceButton.setVisibility( View.GONE );
                            SimejiPreference.save( context, "opt_cloud_engine", false );
                            UserLog.addCount( 348 );
                        }
                        else
                        {
                            mButtonTextView.setText( R.string.cloud_guide_button_tapped_text );
                            mBtnImageView.setImageResource( R.drawable.button_marks_check_white );
                            mBtnUseCloud.setBackgroundResource( R.drawable.pop_cloud_tapped_selector );
                            mBtnUseCloud.setSelected( true );
                            SimejiPreference.save( context, "opt_cloud_engine", true );
                            UserLog.addCount( 346 );
                            // The extra counter is recorded only when the screen was opened
                            // neither from settings nor from about, for example through an intent
                            // without the extra or the "from_about" data.
                            if( !mIsLaunchFromSettings && ! mIsLaunchFromAbout )
                            {
                                UserLog.addCount( 347 );
                            }
                            cloudServiceButton.setVisibility( View.VISIBLE );
                        }
                        break;
                    case R.id.id_url_cloud:
                        String url = getString( R.string.instruction_cloud_url );
                        Uri uri = Uri.parse( url );
                        Intent it = new Intent( Intent.ACTION_VIEW, uri );
                        // The URL is opened with FLAG_ACTIVITY_NEW_TASK, so the viewer starts in
                        // its own task.
                        it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( it );
                        break;
                }
            }
        }
    };
}
