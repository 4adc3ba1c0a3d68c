/*
 * Shows a custom update prompt whose OK button sends the user to this app's store page and whose
 * cancel button only closes it, counting each choice through UserLog. The constructor inflates the
 * layout, fills in the message and attaches one shared click listener to both buttons, and the
 * listener branches on the view id. The nested Builder is a separate AlertDialog-based rating
 * prompt that adds its message and buttons each time create() runs.
 */
package com.talrabex.android.input.riyu.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.util.Util;

public class UpdateDialog extends Dialog {

    /**
     * Kept so the click listener can check for the store app, read the package name and start
     * activities after construction.
     */
    private Context mContext = null;

    public UpdateDialog(Context context) {
        // Delegates with an empty message, so the message view shows no text.
        this(context, "");
    }

    public UpdateDialog(Context context, String msg) {
        super(context, R.style.popupSettingdialogNoTitleDialog);
        mContext = context;
        // setContentView must run before the findViewById calls, or they return null and the
        // setText and listener calls throw.
        setContentView(R.layout.dialog_update);
        TextView messageView = (TextView) this.findViewById(R.id.message);
        messageView.setText(msg);

        Button ok = (Button) this.findViewById(R.id.ok);
        ok.setOnClickListener(mClick);
        Button cancel = (Button) this.findViewById(R.id.cancel);
        cancel.setOnClickListener(mClick);
    }

    /**
     * Field initializers run after super() and before the constructor body, so mClick is already
     * set when the constructor attaches it to the buttons.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.ok:
                UserLog.addCount(UserLog.INDEX_UPDATA_GUIDE_CLICKOK);
                // With the store app installed, the market scheme opens it directly. Otherwise the
                // same listing opens as a web page in whatever handles the https link.
                boolean result = Util.isGooglePlayExist(mContext);
                if (result) {
                    String packageName = mContext.getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK is needed because mContext may be a non-Activity context, and
                    // starting an activity from one without this flag fails.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    String packageName = mContext.getPackageName();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                // The dialog is dismissed only after startActivity returns, so an exception there
                // leaves it open.
                UpdateDialog.this.dismiss();
                break;

            case R.id.cancel:
                UserLog.addCount(UserLog.INDEX_UPDATA_GUIDE_CLICKCANCEL);
                UpdateDialog.this.dismiss();
                break;

            default:
                break;
            }
        }
    };

    public static class Builder extends AlertDialog.Builder {

        private Context mContext;

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public AlertDialog create() {
            // init must run before super.create so the message and buttons are part of the dialog
            // that gets built.
            init();
            return super.create();
        }

        private void init() {
            this.setMessage(R.string.userrating_content).setPositiveButton(R.string.userrating_ok, mUserRatingListener)
                    .setNegativeButton(R.string.userrating_cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        private final OnClickListener mUserRatingListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean result = Util.isGooglePlayExist(mContext);
                if (result) {
                    String packageName = mContext.getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    String packageName = mContext.getPackageName();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                // The rating count is recorded after the store intent starts, so nothing is
                // counted if startActivity throws.
                UserLog.addCount(mContext, UserLog.INDEX_RATEOKUU);
            }
        };
    }
}
