package jp.obdanor.simeji.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.obdanor.simeji.skin.SkinStoreActivity;

/**
 * Started when the user backs out of a skin detail that a notification or a link opened on its
 * own: it opens the skin store's main page in its place and finishes.
 */
public class GCMDummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SkinStoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
