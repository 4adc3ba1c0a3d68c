/*
 * Asks the system to uninstall the package named in the launching intent. When the uninstall
 * screen returns, it opens the store listing of this input method's own package.
 */
package com.talrabex.android.input.riyu.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talrabex.android.input.riyu.R;

public class UninstallerActivity extends Activity {
    public static final String PACKAGE_NAME_KEY = "packagename";
    private static final int UNINSTALL_CODE = 10;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.I(UninstallerActivity.class, "onCreate");
        setContentView(R.layout.uninstaller_activity);
        String packagename = getIntent().getStringExtra(PACKAGE_NAME_KEY);
        Logging.D("--:" + packagename);
        Uri data = Uri.parse("package:" + packagename);
        Intent it = new Intent(Intent.ACTION_DELETE, data);
        // The request code lets onActivityResult recognise the uninstall screen. The result code
        // is never checked, so the store opens whether the user confirmed or cancelled.
        startActivityForResult(it, UNINSTALL_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logging.I(UninstallerActivity.class, "onActivityResult:" + requestCode);
        switch(requestCode){
            case UNINSTALL_CODE:
                Uri uri = Uri.parse("market://details?id=com.talrabex.android.input.riyu");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
        }

    }
}
