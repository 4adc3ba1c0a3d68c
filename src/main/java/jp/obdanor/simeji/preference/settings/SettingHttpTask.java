package jp.obdanor.simeji.preference.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;

import java.util.Iterator;
import java.util.Map;

import jp.obdanor.simeji.preference.net.HttpManager;
import jp.obdanor.simeji.preference.net.HttpNet;
import jp.obdanor.simeji.preference.net.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingHttpTask extends HttpTask implements HttpTask.HttpTaskListener
{
    private static final String TAG              = "SettingHttpTask";
    private static final int    NETWORKTIMEOUT   = 25000;
    private Context             mContext         = null;
    private static final String BOUND            = "3E41EF4250614287A4A4490906628B5E";
    private static final String SPLIT           = "\n";
    private static final String BOUND_START      = "--" + BOUND + "\r\n";
    private static final String BOUND_END        = "--" + BOUND + "--\r\n";
    
    public SettingHttpTask( Context context,String url )
    {
        mContext = context;
        setUrl(url);
        setListener(this);
    }
    
    private byte[] formRequestBody ()
    {
        String data = BOUND_START;
        data += "Content-Disposition: form-data; name=\"ufile01\"; filename=\"setting\"\r\n";
        data += "Content-Type: application/octet-stream\r\n\r\n";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Map<String, ?> map = pref.getAll();
        Iterator<String> it = map.keySet().iterator();
        JSONObject jsonObj = new JSONObject();
        String uid  = "";
        while( it.hasNext() )
        {
            String key = it.next();
            Object obj = map.get(key);
            if( TextUtils.isEmpty(key) || obj == null )continue;
            String value = null;
            if( obj instanceof String )
            {
                value = (String) obj;
            }else
            {
                value = String.valueOf(obj);
            }
            if( key.equals("key_user_id") ){
                uid = value;
            }else
            {
                if( key.equals("key_extdict_loading_ids") || value.length() <= 50 ){
                    try
                    {
                        if (!TextUtils.isEmpty(value)) {
                            jsonObj.put(key, value);
                        }
                    }catch(JSONException e){}
                }
                
            }
        }
        JSONObject com = new JSONObject();
        try
        {
            com.put("id", uid);
            com.put("prod", "simeji");
            com.put("ver", "" + App.sVersionName);
        }catch(JSONException e){};
        
        JSONObject json = new JSONObject();
        try
        {
            json.put("com", com);
            json.put("status", jsonObj);
        }catch(JSONException e){}
        String settingdata = json.toString() + SPLIT;
        Logging.D(TAG, "setting data:" + settingdata);
        data += "3" + SPLIT;
        data += SettingEncoder.encoder(settingdata) + "\r\n";
        
        data += BOUND_END;
        Logging.D(TAG, "post data:" + data);
        return data.getBytes();
    }
    
    @Override
    public void onResult( String result )
    {
        //do nothing
    }
    
    @Override
    public void onReqeustSuccess()
    {
        Logging.D(TAG, "onReqeustSuccess");
    }
    
    @Override
    public void onRequestFail()
    {
        Logging.D(TAG, "onRequestFail");
    }
    
    @Override
    public void onReceivedData( byte[] data )
    {
        Logging.D(TAG, "onReceivedData");
    }
    
    @Override
    protected void onSetup( HttpTask httpTask )
    {
        httpTask.setMethod(HttpNet.HttpMethod.METHOD_POST);
        httpTask.addHeaders("Connection", "Keep-Alive");
        httpTask.addHeaders("Content-Type", "multipart/form-data;boundary=" + BOUND);
        httpTask.setConnectionTimeOut(NETWORKTIMEOUT);
        httpTask.setReadTimeOut(NETWORKTIMEOUT);
        byte[] body = formRequestBody();
        httpTask.setContent(body);
    }
    
    @Override
    protected boolean onParse( String data )
    {
        Logging.D(TAG, "data:" + data);
        return false;
    }
    
    public static void upload( Context context,String url )
    {
        SettingHttpTask uploadTask = new SettingHttpTask(context, url);
        HttpManager.getInstance().startHttpTask(uploadTask, 1);
    }
}
