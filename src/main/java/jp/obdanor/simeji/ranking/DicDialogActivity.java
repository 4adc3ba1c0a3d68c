package jp.obdanor.simeji.ranking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.newsetting.dictionary.DialogAddUserDictionary;
import jp.obdanor.simeji.newsetting.dictionary.DialogDismissListener;
import jp.obdanor.simeji.newsetting.dictionary.DialogMinaAgreement;
import jp.obdanor.simeji.newsetting.dictionary.DialogMinaCloud;

public class DicDialogActivity extends Activity implements View.OnKeyListener, DialogDismissListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isPassMina = SimejiPreference.getIsPassMina(this);
        if(isPassMina){
            if(!SimejiPreference.getIsCloud(this)){
                showCloud();
            }else{
                openDialog();
            }
        }else{
            showAgreement();
        }
    }
    
    private void showAgreement(){
        DialogMinaAgreement minaAgreement = new DialogMinaAgreement(this); //第一次弹出框，Mina使用说明
        minaAgreement.setOnDialogDismissListener(DicDialogActivity.this);
        minaAgreement.show();
    }
    
    private void showCloud(){
        DialogMinaCloud cloudDialog = new DialogMinaCloud(DicDialogActivity.this); //上传至cloud
        cloudDialog.setOnDialogDismissListener(DicDialogActivity.this);
        cloudDialog.show();
    }
    
    private void openDialog(){
        DialogAddUserDictionary addDialog = new DialogAddUserDictionary(DicDialogActivity.this, true);
        addDialog.setIsFromRanking();
        addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DicDialogActivity.this.finish();
            }
        });
        addDialog.show();
        if(addDialog.isShowing()){
            addDialog.changeToFistUploadToCloud();
        }
    }

    @Override
    public void onDismiss(int id) {
        Context context = getApplicationContext();
        if(context == null){
            return;
        }
        if(id == R.id.mina_agree_agree){
            if(!SimejiPreference.getIsCloud(context)){
                showCloud();
            }else{
                openDialog();
            }
        }else if(id == R.id.cloud_yes){
            openDialog();
        }else if(id == R.id.cloud_no){
            Toast.makeText(context, R.string.mina_toast_need_cloud, Toast.LENGTH_SHORT).show();
            finish();
        }else if(id == R.id.mina_agree_NOTagree){
            finish();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }
}
