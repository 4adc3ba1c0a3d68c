/*
 * Sends a stamp image from the stamp directory to the app behind the current editor. Both commit
 * overloads build a file path, replace a .png with a .jpg copy on a white background, and hand the
 * result to commitToNormal. commitToNormal rejects listed packages, asks the package manager which
 * activities in the target package take image sends, and launches a chooser over one ACTION_SEND
 * intent per match. Each failure path shows a "not supported" toast, throttled through the shared
 * toastTime to at most one per 3000 ms.
 */
package com.talrabex.android.input.riyu.gif;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.symbol.gif.GifSymbol;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GifCommit {
    /**
     * A package in this array always gets the unsupported toast and never receives a share.
     */
    private static final String[] BLACK_LIST = {"jp.co.nttdocomo.carriermail"};
    
    /**
     * This holds the millisecond time of the last unsupported toast, shared by every call. A toast
     * shows only when more than 3000 ms have passed: a second failure 2500 ms after one that
     * showed a toast stays silent.
     */
    public static long toastTime = 0;
    
    public static void commit(GifSymbol gifSymbol, EditorInfo einfo) {
        if (gifSymbol != null && gifSymbol.path != null) {
            UserLog.addCount(UserLog.INDEX_GIF_COMMIT);
            // Every "/" is removed so the symbol path becomes a single file name, e.g. "a/b.png"
            // becomes "<stamp dir>/ab.png".
            String newGifPath = ExternalStrageUtil.createStampDir().getAbsolutePath() + "/"
                   + gifSymbol.path.replaceAll("\\/", "");
            newGifPath = covertPngToJpg(newGifPath);
            
            // einfo must be non-null because its packageName is read here.
            commitToNormal(App.instance, einfo.packageName, newGifPath);
        }
    }
    
    private static void commitToTwitter(String imgUrl) {
        PlusManager.getInstance().getPlusConnector().commit("http://10.252.81.29:8000/" + imgUrl);
    }
    
    private static void commitToNormal(Context context, String vPackageName, String imgUrl) {
        // One timestamp covers the whole call, and each toast branch compares it with toastTime.
        long nowTime = new Date().getTime();
        for (String black : BLACK_LIST) {
            if (black.equals(vPackageName)) {
                if (nowTime - toastTime > 3000) {
                    toastTime = nowTime;
                    Toast.makeText(context, R.string.gif_no_support, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.setPackage(vPackageName);
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("image/*");
                File f = new File(imgUrl);
                // A missing file still produces an intent, only without EXTRA_STREAM.
                if (f != null && f.exists() && f.isFile()) {
                    Uri u = Uri.fromFile(f);
                    targetedShare.putExtra(Intent.EXTRA_STREAM, u);
                }
                targetedShare.setPackage(vPackageName);
                targetedShareIntents.add(targetedShare);
            }
            if (targetedShareIntents != null && targetedShareIntents.size() > 0) {

                // The first intent becomes the chooser's target and the rest go in as initial
                // intents. With a single match the extra array is empty. NEW_TASK is set because
                // the context is the application object, not an activity.
                Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0), "Select app");
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[]{}));
                try {
                    context.startActivity(chooserIntent);
                    // The success counter is counted only when startActivity returns without
                    // throwing.
                    UserLog.addCount(UserLog.INDEX_GIF_COMMIT_OK);
                } catch (Exception e) {
                    if (nowTime - toastTime > 3000) {
                        toastTime = nowTime;
                        Toast.makeText(context, R.string.gif_no_support, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (nowTime - toastTime > 3000) {
                    toastTime = nowTime;
                    Toast.makeText(context, R.string.gif_no_support, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (nowTime - toastTime > 3000) {
                toastTime = nowTime;
                Toast.makeText(context, R.string.gif_no_support, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The path is taken relative to the stamp directory as given, with no slash stripping, unlike
     * the GifSymbol overload.
     */
    public static void commit(String path, EditorInfo mEditorAttribute) {
        File file = new File(ExternalStrageUtil.createStampDir().getAbsolutePath() + File.separator + path);
        String s = covertPngToJpg(file.getAbsolutePath());
        commitToNormal(App.instance, mEditorAttribute.packageName, s);
    }
    
    /**
     * Non-.png paths come back unchanged, and so does a .png that cannot be decoded. Otherwise
     * "dir/s.png" maps to "dir/s.jpg", and that .jpg path is returned even when an exception was
     * caught while writing.
     */
    public static String covertPngToJpg(String pngPath){
        if(pngPath.endsWith(".png")){
            String jpgPath = pngPath.substring(0,pngPath.length()-".png".length())+".jpg";
            FileOutputStream out = null;
            try {
                Bitmap bmp = BitmapFactory.decodeFile(pngPath);
                if(bmp==null){
                    return pngPath;
                }
                File jpgFile = new File(jpgPath);
                if(!jpgFile.exists()||!jpgFile.isFile()){
                    jpgFile.createNewFile();
                }
                out = new FileOutputStream(jpgPath);
                // RGB_565 and JPEG have no alpha, so the canvas is filled white first and
                // transparent pixels come out white instead of black.
                Bitmap obmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
                Canvas Cavas_Bus= new Canvas(obmp);
                Cavas_Bus.drawColor(Color.WHITE);
                Cavas_Bus.drawBitmap(bmp, 0, 0, null);
                obmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                obmp.recycle();
                bmp.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                // The stream is closed in finally whether compress succeeded or threw.
                if(out!=null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jpgPath;
        }else{
            return pngPath;
        }
    }
}
