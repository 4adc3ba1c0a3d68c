/*
 * Shows a skin image, plays an install animation on it, then opens a share chooser or shows a
 * toast, and finishes. onCreate takes the bitmap from a bundled drawable when the intent's
 * is_default extra is true, or otherwise from the app-private file port_bg.png. It scales the
 * bitmap to the screen width and the kb_height dimension and hands it to install. install only
 * places the image, hidden, and attaches the listener. The animation starts in
 * onWindowFocusChanged, and its end callback shares or toasts, releases the bitmap and finishes
 * the activity.
 */
package com.talrabex.android.input.riyu.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Installing the skin
 */
public class InstallSkinActivity extends Activity {

    private ImageView mSkin;
    /**
     * Created in install and started in onWindowFocusChanged. It stays null when no bitmap loaded,
     * so the animation never starts in that case.
     */
    private Animation mAnim;
    /**
     * Read from intent extras. A null skin name suppresses the share chooser, and the id is added
     * to the share text only when it is non-empty.
     */
    private String mSkinName;
    private String mSkinId;

    /**
     * Overwritten in onCreate by the share_skin preference, which defaults to true.
     */
    private boolean mShareSkin = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_skin_activity);

        mSkin = (ImageView)findViewById(R.id.skin_iv);

        mShareSkin = PreferenceManager.getDefaultSharedPreferences(this)
                                      .getBoolean("share_skin", true);
                                      
        Intent it = getIntent();
        boolean isDefault = it.getBooleanExtra("is_default", false);
        mSkinName = it.getStringExtra("skin_name");
        mSkinId = it.getStringExtra("skin_id");
        Bitmap bit = null;
        // A missing port_bg.png leaves bit null. install is then never called, so the activity
        // neither animates nor finishes by itself.
        if (isDefault) {
            Resources res = getResources();
            bit = BitmapFactory.decodeResource(res, R.drawable.keybg_default_bg);
        } else {
            FileInputStream fi = null;
            try {
                fi = this.openFileInput("port_bg.png");
                bit = BitmapFactory.decodeStream(fi);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Scale the skin image to the keyboard size
        if (bit != null) {
            // Example: with a screen 1080 pixels wide and kb_height resolving to 600 px, the
            // bitmap becomes 1080 x 600, whatever its own aspect ratio.
            int dstWidth = this.getResources().getDisplayMetrics().widthPixels;
            int dstHeight = getResources().getDimensionPixelSize(R.dimen.kb_height);

            Bitmap newBit = Bitmap.createScaledBitmap(bit, dstWidth, dstHeight, true);
            // Only the scaled copy is used from here on, so the source bitmap is recycled
            // unless scaling returned the same bitmap.
            if (newBit != bit) {
                bit.recycle();
            }

            // Install Skins
            install(newBit);
        }
    }

    /**
     * Takes ownership of the bitmap: it is recycled in the animation's end callback, so the caller
     * must not use it afterwards.
     */
    private void install(final Bitmap bit) {
        if (mSkin != null) {
            mSkin.setImageBitmap(bit);
            // Kept hidden until onWindowFocusChanged starts the animation, so the image first
            // appears together with the animation.
            mSkin.setVisibility(View.INVISIBLE);

            mAnim = AnimationUtils.loadAnimation(this, R.anim.install);
            mAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation aAnimation) {

                    if (mShareSkin && mSkinName != null) {
                        // Offer to share the installed skin
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        final String fmt = getString(R.string.share_skin);
                        String install = String.format(fmt, mSkinName);
                        // Example: with skin id 42, the text is the formatted share_skin string
                        // followed directly by the link base and 42, with no separator, then a
                        // space and #simeji.
                        if (mSkinId != null && mSkinId.length() > 0) {
                            install += "http://skins.example/" + mSkinId;
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, install + " #simeji");

                        // If no app handles the send intent, a long toast replaces the chooser,
                        // and the activity still finishes below.
                        try {
                            startActivity(Intent.createChooser(intent, "Share your skin"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(),
                                           "client not found", Toast.LENGTH_LONG)
                             .show();
                        }
                    } else {
                        // Otherwise only report the installation
                        Toast.makeText(InstallSkinActivity.this, R.string.success_install, Toast.LENGTH_SHORT)
                             .show();
                    }

                    // The view drops the bitmap before it is recycled, so it is never asked to
                    // draw a recycled bitmap. Both branches reach finish.
                    mSkin.setImageBitmap(null);
                    bit.recycle();
                    finish();

                }

                public void onAnimationRepeat(Animation aAnimation) {
                }

                public void onAnimationStart(Animation aAnimation) {
                }

            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus can change several times. hasStarted keeps the animation from restarting after its
        // first run, and the null check covers a skin that failed to load.
        if (hasFocus && mSkin != null && mAnim != null && !mAnim.hasStarted()) {
            mSkin.startAnimation(mAnim);
            mSkin.setVisibility(View.VISIBLE);
        }
    }
}
