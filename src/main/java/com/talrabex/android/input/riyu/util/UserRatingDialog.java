/*
 * Builds a rating prompt as a standard AlertDialog. The Builder adds a message, a positive button
 * that opens this app's store listing and counts the rating through UserLog, and a negative button
 * that only closes the dialog.
 */
package com.talrabex.android.input.riyu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.util.Util;

public class UserRatingDialog extends AlertDialog {

    /**
     * Protected, so outside code gets instances through Builder.create() instead of constructing
     * them directly.
     */
    protected UserRatingDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {

        private Context mContext;

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public AlertDialog create() {
            // Running init inside create gives every dialog from this builder the message and both
            // buttons. Calling create again re-applies them.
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
                // Uses the store app's market scheme when it exists and falls back to the web
                // listing otherwise. Both are launched as new tasks because mContext need not be
                // an Activity.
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
                UserLog.addCount(mContext, UserLog.INDEX_RATEOKUU);
            }
        };
    }
}
